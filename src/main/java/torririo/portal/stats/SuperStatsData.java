/*
 * Serializable value holder tying a user, fixed at construction, to two Long collision counters.
 * Both counters stay null until their setters are called.
 */
package torririo.portal.stats;

import torririo.core.entities.User;

import java.io.Serializable;

public class SuperStatsData implements Serializable{
	/**
	 * The two counters are set independently, and nothing here keeps the solved count at or below
	 * the total.
	 */
	private Long superSolvedCollisionsNum, superCollisionsNum;
	private User user;
	
	public SuperStatsData(User user) {
		this.user = user;
	}
	
	public Long getSuperSolvedCollisionsNum() {
		return superSolvedCollisionsNum;
	}

	public void setSuperSolvedCollisionsNum(Long superSolvedCollisionsNum) {
		this.superSolvedCollisionsNum = superSolvedCollisionsNum;
	}

	public Long getSuperCollisionsNum() {
		return superCollisionsNum;
	}

	public void setSuperCollisionsNum(Long superCollisionsNum) {
		this.superCollisionsNum = superCollisionsNum;
	}

}
