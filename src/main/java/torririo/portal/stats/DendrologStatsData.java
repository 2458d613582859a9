/*
 * Value holder tying a user, fixed at construction, to five Long counters whose names match the
 * counts StatsDendrolog computes. Each counter is null until its setter is called.
 */
package torririo.portal.stats;

import torririo.core.entities.User;

public class DendrologStatsData {
	private User user;
	
	/** Przydział zadań */
	private Long myAllAnsNum, 
		myAllDoneAnsNum,
		myFullNum,
		mySpecialNum,
		myCollisionsNum;
	
	
	/**
	 * The user has no setter and cannot be replaced, while every counter can be overwritten
	 * freely.
	 */
	public DendrologStatsData(User user) {
		super();
		this.user = user;
	}

	public Long getMyAllDoneAnsNum() {
		return myAllDoneAnsNum;
	}

	public Long getMyFullNum() {
		return myFullNum;
	}

	public Long getMySpecialNum() {
		return mySpecialNum;
	}

	public Long getMyCollisionsNum() {
		return myCollisionsNum;
	}

	public Long getMyAllAnsNum() {
		return myAllAnsNum;
	}

	public void setMyAllAnsNum(Long myAllAnsNum) {
		this.myAllAnsNum = myAllAnsNum;
	}

	public void setMyAllDoneAnsNum(Long myAllDoneAnsNum) {
		this.myAllDoneAnsNum = myAllDoneAnsNum;
	}

	public void setMyFullNum(Long myFullNum) {
		this.myFullNum = myFullNum;
	}

	public void setMySpecialNum(Long mySpecialNum) {
		this.mySpecialNum = mySpecialNum;
	}

	public void setMyCollisionsNum(Long myCollisionsNum) {
		this.myCollisionsNum = myCollisionsNum;
	}

	public User getUser() {
		return user;
	}

}
