/*
 * Session-scoped component that computes one user's statistics and outjects them. These are
 * named-query totals, a Stats of done versus all answers, and per-day answer counts for a month
 * chosen through a DateChoice. actCalendar turns the chosen month and year into a Calendar whose
 * day of month is the last day to show. makeMonthDoneList then runs one count query per day, from
 * the 1st up to that day, and makeNumsList produces the matching day labels 1..n. selectDate
 * rebuilds both lists after the form changes dateChoice.
 */
package torririo.portal.stats;

import torririo.core.entities.User;
import torririo.portal.MenuItem;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Observer;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.faces.FacesMessages;
import org.jboss.seam.log.Log;

@Name("statsDendrolog")
@Scope(ScopeType.SESSION)
public class StatsDendrolog implements Serializable {
	@Out(required = false)
	List<MenuItem> statsDendrologMenuItems;

	@Logger
	Log log;

	@In
	Session session;

	@In
	private User user;

	@Out(required = false)
	Stats userStats;

	@Out(required = false)
	Long myAllAnsNum;

	@Out(required = false)
	Long myAllDoneAnsNum;

	@Out(required = false)
	Long myFullNum;

	@Out(required = false)
	Long mySpecialNum;

	@Out(required = false)
	Long myCollisionsNum;

	@Out(required = false)
	List<Long> monthDoneList;

	@Out(required = false)
	List<Integer> monthDoneNums;

	@Out(required = false)
	DateChoice dateChoice = new DateChoice();

	@In
	FacesMessages facesMessages;

	@Factory("dateChoice")
	public DateChoice getDateChoice() {	
		return this.dateChoice;
	}

	public void setDateChoice(DateChoice dateChoice) {
		this.dateChoice = dateChoice;
	}
	
	/**
	 * The two lists are rebuilt together so the counts and the day labels keep the same length for
	 * the newly chosen month.
	 */
	public void selectDate() {
		if (session != null && user != null) {
			getMonthDoneList();
			getMonthDoneNums();
		} else {
			facesMessages.add("Brak session lub usera!");
		}
	}

	
	/**
	 * Zeroing the time fields makes day i cover the span from its midnight to the next midnight in
	 * the default time zone. Calendar.add carries across month ends. If cal's day of month is 3,
	 * the method runs three queries and returns three counts. It also assigns the monthDoneList
	 * field as a side effect.
	 */
	public List<Long> makeMonthDoneList(Calendar cal, User u, Session s) {

		Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		cal2.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		cal2.set(Calendar.DAY_OF_MONTH, 1);

		monthDoneList = new LinkedList<Long>();
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MILLISECOND, 0);
		int k = cal.get(Calendar.DAY_OF_MONTH); // Liczba dni do pokazania
		Date startDate;
		Date finishDate;
		Long numAns;
		for (int i = 1; i <= k; i++) {
			startDate = new Date(cal2.getTimeInMillis());
			cal2.add(Calendar.DAY_OF_MONTH, 1);

			finishDate = new Date(cal2.getTimeInMillis());

			// The named query's unique result is cast to Long, one per day, so a month of 31 days
			// costs 31 round trips.
			numAns = (Long) s.getNamedQuery("NumAnswersInterval")
					.setParameter("user", u)
					.setTimestamp("startDate", startDate)
					.setTimestamp("finishDate", finishDate).uniqueResult();
			monthDoneList.add(numAns);
		}
		
		return monthDoneList;
	}

	/**
	 * For the current month of the current year it returns now, so days after today are not
	 * queried. Otherwise it sets MONTH to the chosen ordinal plus one and day 1, then steps back
	 * one day to the chosen month's last day. For example, ordinal 3 becomes Calendar month 4, day
	 * 1, minus one day gives day 30. For ordinal 11 the lenient Calendar rolls month 12 into the
	 * next year, and the step back returns to the 31st.
	 */
	Calendar actCalendar(DateChoice dateChoice) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		// Metoda robi calendar act, do którego wpisuje odpowiednią date z
		// choice

		cal.set(Calendar.YEAR, dateChoice.getCurrentYear());
		if (now.get(Calendar.MONTH) != dateChoice.getCurrentMonth().ordinal()
				|| now.get(Calendar.YEAR) != dateChoice.getCurrentYear()) {
			cal.set(Calendar.MONTH, dateChoice.getCurrentMonth().ordinal() + 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);  // Ostatni dzień miesiąca
		}
		
		return cal;
	}

	/**
	 * Also observes "tbpchangestate", so the daily counts are requeried whenever a task state
	 * change event fires.
	 */
	@Factory("monthDoneList")
	@Observer("tbpchangestate")
	public void getMonthDoneList() {
		// Metoda korzysta z choice, generuje listę danych
		Calendar cal = actCalendar(dateChoice);
		
	
		monthDoneList = makeMonthDoneList(cal, user, session);
		
		if (monthDoneList == null){
			log.info("monthDoneList jest null\n");	
		}
	}
	
	/**
	 * Labels run from 1 to cal's day of month, the same count makeMonthDoneList produces for the
	 * same Calendar.
	 */
	public List<Integer> makeNumsList(Calendar cal){
		List<Integer> monthNums = new LinkedList<Integer>();
		for (Integer i = 1; (i <= cal.get(Calendar.DAY_OF_MONTH)); i++) {
			monthNums.add(i);
		}
		return monthNums;
	}

	/**
	 * Not an observer, because the labels depend only on dateChoice and not on answer data.
	 */
	@Factory("monthDoneNums")
	public void getMonthDoneNums() {

		Calendar cal = actCalendar(dateChoice);

		monthDoneNums = makeNumsList(cal);
	}
	


	/**
	 * Neither this count nor the next observes "tbpchangestate". They are still refreshed on that
	 * event because generateUserStats calls both.
	 */
	@Factory("myAllAnsNum")
	public void getMyAllAnsNum() {
		myAllAnsNum = (Long) session.getNamedQuery("myAllAnsNum")
				.setParameter("user", user).uniqueResult();
	}
	
	@Factory("myAllDoneAnsNum")
	public void getMyAllDoneAnsNum() {
		myAllDoneAnsNum = (Long) session.getNamedQuery("myAllDoneAnsNum")
				.setParameter("user", user).uniqueResult();
	}

	@Factory("myFullNum")
	@Observer("tbpchangestate")
	public void getMyFullNum() {
		myFullNum = (Long) session.getNamedQuery("myFullNum")
				.setParameter("user", user).uniqueResult();
	}

	@Factory("mySpecialNum")
	@Observer("tbpchangestate")
	public void getMySpecialNum() {
		mySpecialNum = (Long) session.getNamedQuery("mySpecialNum")
				.setParameter("user", user).uniqueResult();
	}
	
	@Factory("myCollisionsNum")
	@Observer("tbpchangestate")
	public void getMyCollisionsNum() {
	    myCollisionsNum = (Long) session.getNamedQuery("myCollisionsNum")
			.setParameter("user", user).uniqueResult();
	}

	/**
	 * With no name given, Seam derives the context variable name from the getter,
	 * statsDendrologMenuItems.
	 */
	@Factory
	public void getStatsDendrologMenuItems() {
		statsDendrologMenuItems = new LinkedList<MenuItem>();
		statsDendrologMenuItems.add(new MenuItem("dendrolog",
				"statsDendrolog.seam", true));
		statsDendrologMenuItems.add(new MenuItem("superdendrolog",
				"statsSuperdendrolog.seam", false));
	}

	/**
	 * Reruns both count queries, then narrows the Long results to int. A null result would throw
	 * NullPointerException on unboxing, and a count above Integer.MAX_VALUE would wrap. For
	 * example, 7 done of 20 gives new Stats(7, 20).
	 */
	@Factory("userStats")
	@Observer("tbpchangestate")
	public void generateUserStats() {
		getMyAllAnsNum();
		getMyAllDoneAnsNum();
		int total = (int) (long) myAllAnsNum;
		int done = (int) (long) myAllDoneAnsNum;
		
		userStats = new Stats(done, total);
		log.info("userStats = " + userStats);
	}
}
