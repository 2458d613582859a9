/*
 * Immutable done/total pair, printed as a fraction.
 */
package torririo.portal.stats;

import java.io.Serializable;

/**
 * How many of all the tasks are done.
 */
public class Stats implements Serializable {
	private int done;
	private int total;

	public Stats(int done, int total) {
		this.done = done;
		this.total = total;
	}

	/**
	 * Three done of ten gives "3/10".
	 */
	public String toString() {
		return done + "/" + total;
	}
}
