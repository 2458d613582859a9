/*
 * Session-scoped Seam component that pages three lists of TaskBusinessProcess rows, ten per page,
 * the same way AnswerList pages answers. The named queries take no user parameter, so every
 * session sees the same rows. Each factory reloads its full list on first use and on every
 * "tbpchangestate" event, resetting it to page 0. The no-argument getPage moves one list to the
 * requested page_no, chosen by list_id. It needs that list's factory to have run already, since
 * the PaginatedList field starts as null.
 */
package torririo.portal.collisions;

import torririo.core.entities.TaskBusinessProcess;
import torririo.portal.PaginatedList;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Observer;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.datamodel.DataModel;
import org.jboss.seam.annotations.web.RequestParameter;
import org.jboss.seam.log.Log;

@Name("collisionList")
@Scope(ScopeType.SESSION)
public class CollisionList implements Serializable {
	private static final int PAGE_SIZE = 10;
	@In
	Session session;
	
	@DataModel("collisions")
	private List<TaskBusinessProcess> collisions;
	private PaginatedList<TaskBusinessProcess> collisionsPL;
	
	@DataModel("solvedCollisions")
	private List<TaskBusinessProcess> solvedCollisions;
	private PaginatedList<TaskBusinessProcess> solvedCollisionsPL;
	
	@DataModel("agreements")
	private List<TaskBusinessProcess> agreements;
	private PaginatedList<TaskBusinessProcess> agreementsPL;
	
	@RequestParameter
	public Integer page_no;
	@RequestParameter
	public String list_id;
	
	@Logger
    Log log;
	
	@Factory("collisions")
	@Observer("tbpchangestate")
	public void getCollisions() {		
		List<TaskBusinessProcess> allCollisions = session.getNamedQuery("collisions")
			.list();
		// A new PaginatedList replaces the old one, so any page chosen earlier is lost when the
		// lists are refreshed.
		collisionsPL = new PaginatedList<TaskBusinessProcess>(allCollisions, PAGE_SIZE);
		getPage(0, "collisions");
	}
	@Factory("solvedCollisions")
	@Observer("tbpchangestate")
	public void getSolvedCollisions() {
		List<TaskBusinessProcess> allSolvedCollisions = session.getNamedQuery("solvedCollisions")
			.list();
		solvedCollisionsPL = new PaginatedList<TaskBusinessProcess>(allSolvedCollisions, PAGE_SIZE);
		getPage(0, "solvedCollisions");
	}
	@Factory("agreements")
	@Observer("tbpchangestate")
	public void getAgreements() {
		List<TaskBusinessProcess> allAgreements = session.getNamedQuery("agreements")
			.list();
		agreementsPL = new PaginatedList<TaskBusinessProcess>(allAgreements, PAGE_SIZE);
		getPage(0, "agreements");
	}
	
	/**
	 * Only the list whose id matches is moved and its DataModel reassigned; an unknown list_id
	 * leaves all three lists as they were.
	 */
	private void getPage(int page, String list_id) {
		if("collisions".equals(list_id)) {
			collisionsPL.getPage(page);
			collisions = collisionsPL.getCurrentPage();
		}
		if("solvedCollisions".equals(list_id)) {
			solvedCollisionsPL.getPage(page);
			solvedCollisions = solvedCollisionsPL.getCurrentPage();
		}
		if("agreements".equals(list_id)) {
			agreementsPL.getPage(page);
			agreements = agreementsPL.getCurrentPage();
		}
	}
	/**
	 * A missing page_no request parameter makes the unboxing into int throw NullPointerException.
	 */
	public void getPage() {
		getPage(page_no, list_id);
	}
	
	
	public PaginatedList<TaskBusinessProcess> getAgreementsPL() {
		return agreementsPL;
	}
	
	public PaginatedList<TaskBusinessProcess> getCollisionsPL() {
		return collisionsPL;
	}
	
	public PaginatedList<TaskBusinessProcess> getSolvedCollisionsPL() {
		return solvedCollisionsPL;
	}
}
