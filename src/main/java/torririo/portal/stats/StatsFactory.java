package torririo.portal.stats;

import torririo.portal.MenuItem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.log.Log;

/**
 * Session-scoped source of globalStats and the stats menu.
 */
@Name("statsFactory")
@Scope(ScopeType.SESSION)
public class StatsFactory implements Serializable {
	@Out(required = false)
	Stats globalStats;
	
	@Out(required = false)
	List<MenuItem> statsMenuItems;
	
	@Logger
    Log log;
	
	/**
	 * Runs once per session, when globalStats is first referenced. The figures are constants, not
	 * queried.
	 */
	@Factory("globalStats")
	public void generateGlobalStats() {
		globalStats = new Stats(42, 101);
		log.info("globalStats = " + globalStats);
	}
	
	/**
	 * Same two entries as StatsDendrolog's menu, so keep both lists in step.
	 */
	@Factory
	public void getStatsMenuItems() {
		statsMenuItems = new LinkedList<MenuItem>();
		statsMenuItems.add(new MenuItem("dendrolog", "statsDendrolog.seam", true));
		statsMenuItems.add(new MenuItem("superdendrolog", "statsSuperdendrolog.seam", false));
	}
}
