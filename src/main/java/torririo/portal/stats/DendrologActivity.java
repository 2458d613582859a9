/*
 * Pairs a user, fixed at construction, with a list of Long counts. The list stays null until
 * setMonthDoneList is called.
 */
package torririo.portal.stats;

import torririo.core.entities.User;

import java.util.List;

public class DendrologActivity {
	private List<Long> monthDoneList;
	User user;
	
	public List<Long> getMonthDoneList() {
		return monthDoneList;
	}

	public User getUser() {
		return user;
	}

	public DendrologActivity(User u) {
		this.user = u;
	}
	
	public void setMonthDoneList(List<Long> monthDoneList) {
		this.monthDoneList = monthDoneList;
	}

}
