/*
 * Holds the month and year a statistics view is filtered by, plus the options offered for each.
 * The month options are all twelve Months constants, and the year options run from 2009 through
 * the current year. The constructor sets the selection to the current month and year, and setters
 * let a form change it.
 */
package torririo.portal.stats;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

public class DateChoice implements Serializable{
	
	
	
	private List<Months> choiceMonths;
	private List<Integer> choiceYears;
	private Months currentMonth;
	private Integer currentYear;
	
	/**
	 * Ordinal i stands for Calendar.MONTH value i (0 to 11). The constructor's lookup by index and
	 * StatsDendrolog.actCalendar both depend on this declaration order.
	 */
	public enum Months {
		Styczeń,
		Luty,
		Marzec,
		Kwiecień,
		Maj,
		Czerwiec,
		Lipiec,
		Sierpień,
		Wrzesień,
		Październik,
		Listopad,
		Grudzień
	}

	public List<Integer> getChoiceYears() {
		return choiceYears;
	}

	public DateChoice() {
		Calendar now = Calendar.getInstance();

		currentYear = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it can index values() directly.
		currentMonth = Months.values()[now.get(Calendar.MONTH)];
		
		List<Months> monthsList = new LinkedList<Months>();
		// The range runs from the first to the last constant, so the list gets all twelve in
		// declaration order.
		for (Months m : EnumSet.range(Months.Styczeń, Months.Grudzień))
			monthsList.add(m);
		choiceMonths = monthsList;

		choiceYears = new LinkedList<Integer>();

		Integer firstYear = 2009;

		// The upper bound is read from the clock, so the year list grows by one each new year. If
		// the clock reads a year before 2009, the list is empty.
		for (int i = firstYear; i <= now.get(Calendar.YEAR); i++) {
			choiceYears.add(i);

		}

	}

	public void setChoiceYears(List<Integer> choiceYears) {
		this.choiceYears = choiceYears;
	}

	public Months getCurrentMonth() {
		return currentMonth;
	}

	public void setCurrentMonth(Months currentMonth) {
		this.currentMonth = currentMonth;
	}

	public Integer getCurrentYear() {
		return currentYear;
	}

	public void setCurrentYear(Integer currentYear) {
		this.currentYear = currentYear;
	}

	public List<Months> getChoiceMonths() {
		return choiceMonths;
	}

	public void setChoiceMonths(List<Months> choiceMonths) {
		this.choiceMonths = choiceMonths;
	}


}
