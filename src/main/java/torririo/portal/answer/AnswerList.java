/*
 * Session-scoped Seam component that loads three answer lists for the injected user through named
 * Hibernate queries. Each list is wrapped in a PaginatedList of 10 and published as a DataModel
 * holding only the current page. Each factory method runs when its context variable is first
 * needed and again on every "tbpchangestate" event; each run reloads the full list and resets it
 * to page 0. The no-argument getPage reads page_no and list_id from the request to move one list.
 * It needs that list's factory to have run first, because until then the PaginatedList field is
 * null.
 */
package torririo.portal.answer;

import torririo.core.entities.Answer;
import torririo.core.entities.User;
import torririo.portal.PaginatedList;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Observer;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.datamodel.DataModel;
import org.jboss.seam.annotations.web.RequestParameter;

@Name("answerList")
@Scope(ScopeType.SESSION)
public class AnswerList implements Serializable {
	private static final int PAGE_SIZE = 10;
	@In
	Session session;
	
	/**
	 * Each DataModel field holds only the slice for the current page, while the matching PL field
	 * keeps the whole query result that the slices come from.
	 */
	@DataModel
	private List<Answer> answersToConfirm;
	private PaginatedList<Answer> answersToConfirmPL;
	
	@DataModel
	private List<Answer> answersInProgress;
	private PaginatedList<Answer> answersInProgressPL;
	
	@DataModel
	private List<Answer> myAnswers;
	private PaginatedList<Answer> myAnswersPL;
	
	@RequestParameter
	public Integer page_no;
	@RequestParameter
	public String list_id;
	
	@In
	private User user;
	
	@Factory("answersToConfirm")
	@Observer("tbpchangestate")
	public void getAnswersToConfirm() {		
		List<Answer> allAnswersToConfirm = session.getNamedQuery("myAnswersToConfirm")
			.setParameter("user", user)
			.list();
		// Replacing the PaginatedList drops any page the user had moved to, so a state change
		// always shows page 0 again.
		answersToConfirmPL = new PaginatedList<Answer>(allAnswersToConfirm, PAGE_SIZE);
		getPage(0, "answersToConfirm");
	}
	@Factory("answersInProgress")
	@Observer("tbpchangestate")
	public void getAnswersInProgress() {
		List<Answer> allAnswersInProgress = session.getNamedQuery("myAnswersInProgress")
			.setParameter("user", user)
			.list();
		answersInProgressPL = new PaginatedList<Answer>(allAnswersInProgress, PAGE_SIZE);
		getPage(0, "answersInProgress");
	}
	@Factory("myAnswers")
	@Observer("tbpchangestate")
	public void getMyAnswers() {
		List<Answer> allMyAnswers = session.getNamedQuery("myAnswers")
			.setParameter("user", user)
			.list();
		myAnswersPL = new PaginatedList<Answer>(allMyAnswers, PAGE_SIZE);
		getPage(0, "myAnswers");
	}
	
	/**
	 * list_id picks which of the three lists to move, and an id matching none of them changes
	 * nothing. Only the chosen list's DataModel is reassigned, so the other two keep their current
	 * pages.
	 */
	private void getPage(int page, String list_id) {
		if("answersInProgress".equals(list_id)) {
			answersInProgressPL.getPage(page);
			answersInProgress = answersInProgressPL.getCurrentPage();
		}
		if("myAnswers".equals(list_id)) {
			myAnswersPL.getPage(page);
			myAnswers = myAnswersPL.getCurrentPage();
		}
		if("answersToConfirm".equals(list_id)) {
			answersToConfirmPL.getPage(page);
			answersToConfirm = answersToConfirmPL.getCurrentPage();
		}
	}
	/**
	 * page_no is an Integer unboxed into the private method's int parameter, so a request without
	 * page_no throws NullPointerException here.
	 */
	public void getPage() {
		getPage(page_no, list_id);
	}
	
	public PaginatedList<Answer> getAnswersInProgressPL() {
		return answersInProgressPL;
	}
	public PaginatedList<Answer> getAnswersToConfirmPL() {
		return answersToConfirmPL;
	}
	public PaginatedList<Answer> getMyAnswersPL() {
		return myAnswersPL;
	}
}
