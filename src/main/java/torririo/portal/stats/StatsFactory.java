/*
 * Session-scoped component publishing site-wide progress and the statistics menu. globalStats
 * compares, among TaskBusinessProcess rows flagged current, those in state AUTOACCEPTED or
 * COLLISION_SOLVED against all current rows. It has no event observer, so it is not refreshed
 * later in the session.
 */
package torririo.portal.stats;

import torririo.core.entities.TaskBusinessProcessState;
import torririo.portal.MenuItem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.log.Log;

@Name("statsFactory")
@Scope(ScopeType.SESSION)
public class StatsFactory implements Serializable {
	@Out(required = false)
	Stats globalStats;
	
	@Out(required = false)
	List<MenuItem> statsMenuItems;
	
	@Logger
    Log log;

	@In
	Session session;
	
	/**
	 * Runs once per session, when globalStats is first referenced: the current tasks that are done
	 * of all current tasks.
	 */
	@Factory("globalStats")
	public void generateGlobalStats() {
		// Both counts filter on current = TRUE, and done only narrows that set further, so done
		// can never exceed total.
		Long done = (Long) session.createQuery("select count(tbp) from TaskBusinessProcess tbp where tbp.current = TRUE and (tbp.state = :autoaccepted or tbp.state = :solved)")
				.setParameter("autoaccepted", TaskBusinessProcessState.AUTOACCEPTED)
				.setParameter("solved", TaskBusinessProcessState.COLLISION_SOLVED).uniqueResult();
		Long total = (Long) session.createQuery("select count(tbp) from TaskBusinessProcess tbp where tbp.current = TRUE").uniqueResult();
		// The Long counts are unboxed and narrowed to int; a count above Integer.MAX_VALUE would
		// wrap.
		globalStats = new Stats((int) (long) done, (int) (long) total);
		log.info("globalStats = " + globalStats);
	}
	
	/**
	 * Builds the same two entries as StatsDendrolog's menu, including the same true/false flags,
	 * under the derived name statsMenuItems.
	 */
	@Factory
	public void getStatsMenuItems() {
		statsMenuItems = new LinkedList<MenuItem>();
		statsMenuItems.add(new MenuItem("dendrolog", "statsDendrolog.seam", true));
		statsMenuItems.add(new MenuItem("superdendrolog", "statsSuperdendrolog.seam", false));
	}
}
