/*
 * Converts a parse forest into JSON. forestToJSON writes the forest's metadata, start node and
 * statistics, then nodesToJSON walks the nodes recursively from the root and stores each one in a
 * flat object keyed by its id as a string, with children referenced only by nid. Stripping and the
 * selected node decide which alternatives are kept, and collapsed nodes get their words and shared
 * head spans from nodeOrth. Nonterminals with emitted children are stored through unionToMap, so a
 * node reached along several paths has its fields merged.
 */
package torririo.trees.json;

import torririo.trees.Forest;
import torririo.trees.Node;
import torririo.trees.NodeChildren;
import torririo.trees.NonterminalNode;
import torririo.trees.NonterminalNode.ChoiceType;
import torririo.trees.TerminalNode;
import torririo.utils.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeOutputter {

	private static JSONObject startnodeToJSON(Forest forest) throws JSONException {
		JSONObject startnode = new JSONObject();
		startnode.put("label", forest.getStartnodeLabel());
		startnode.put("from", forest.getStartnodeFrom());
		startnode.put("to", forest.getStartnodeTo());
		if (!forest.isEmpty())
			startnode.put("nid", forest.getRoot().getId());
		return startnode;
	}

	private static JSONObject statsToJSON(Forest forest) throws JSONException {
		JSONObject stats = new JSONObject();
		stats.put("trees", forest.getTrees());
		stats.put("nodes", forest.getNodes());
		stats.put("inferences", forest.getInferences());
		stats.put("cputime", forest.getCputime());
		return stats;
	}

	/**
	 * Gives 1 to 5 for the five listed choice types and 0 for any other type, which nodesToJSON
	 * then leaves out.
	 */
	private static int choiceTypeToJSON(NonterminalNode node) {
		ChoiceType type = node.getChoiceType();
		if (type == ChoiceType.NONE)
			return 1;
		else if (type == ChoiceType.MANY_CHILDREN_ONE_SUGGESTED)
			return 2;
		else if (type == ChoiceType.ONE_SUGGESTED_CHILD)
			return 3;
		else if (type == ChoiceType.USER_SUGGESTED)
			return 4;
		else if (type == ChoiceType.USER_NOT_SUGGESTED)
			return 5;
		return 0;
	}

	/**
	 * equals compares both ends, so retainAll in nodeOrth can intersect lists of spans by value.
	 */
	protected static class Segment {
		// as a pseudo-type (structure) is used only as a place to store data
		int from, to;

		public Segment(int from, int to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (!Segment.class.isInstance(obj))
				return false;
			Segment seg = (Segment) obj;
			return this.from == seg.from && this.to == seg.to;
		}
	}

	// for given subtree returns its strings and the head segments common to all its derivations
	protected static Pair<Collection, Collection> nodeOrth(Node node) {
		if (node instanceof TerminalNode) {
			Collection orth = new ArrayList<>();
			orth.add(((TerminalNode) node).getText());
			return new Pair<>(orth, new ArrayList<>());
		}
		// orth comes only from the first alternative, where every child is visited and their word
		// lists are concatenated; later alternatives visit just their head child. allcentres keeps
		// only the spans found in every alternative, and with no alternatives both results stay
		// null.
		Collection orth = null, allcentres = null;
		boolean orthready = false;
		for (NodeChildren ch : ((NonterminalNode) node).getChildren()) {
			List<Node> chlist = ch.getChildren();
			int head = ch.getHead();
			Collection centre = new ArrayList<>();
			for (Node chnode : chlist) {
				// head drops by one per child and reaches -1 right after the head child. With head
				// 1 and children a, b: a sees 1, b sees 0, so b is the head. A head of -1 never
				// hits 0, which leaves that alternative's centre empty.
				if ((head--) == 0 || !orthready) {
					Pair<Collection, Collection> sub = nodeOrth(chnode);
					if (orth == null)
						orth = sub.getF1();
					else if (!orthready)
						orth.addAll(sub.getF1());
					if (head == -1) {
						centre = sub.getF2();
						if (chlist.size() > 1) {
							centre.add(new Segment(chnode.getFrom(), chnode.getTo()));
						}
					}
				}
			}
			orthready = true;
			if (allcentres == null)
				allcentres = centre;
			else
				allcentres.retainAll(centre);
		}
		return new Pair<>(orth, allcentres);
	}

	/**
	 * Stores obj when the key is absent; otherwise copies obj's fields into the stored object,
	 * overwriting same-named fields and keeping the rest.
	 */
	public static void unionToMap(JSONObject map, String key, JSONObject obj) throws JSONException {
		if (!map.has(key)) {
			map.put(key, obj);
		} else {
			map = map.getJSONObject(key);
			for (Iterator<String> i = obj.keys(); i.hasNext(); ) {
				key = i.next();
				map.put(key, obj.get(key));
			}
		}
	}

	// links maps node ids to the ids of their targets
	public static void nodesToJSON(JSONObject map, Node node, int disambNode, Map<Integer, Integer> links, boolean strip, boolean full, boolean leaf) throws JSONException {
		final int id = node.getId();
		boolean doCentre = !full && (node.isDrawLeaf() || node.isLeaf() || leaf);
		// In full mode a node already in the map is emitted once only, even when shared by several
		// parents; otherwise it is rebuilt and merged.
		if (map.has(Integer.toString(id)) && full) return;
		JSONObject obj = new JSONObject();
		obj.put("from", node.getFrom());
		obj.put("to", node.getTo());
		obj.put("nid", id);
		obj.put("subtrees", node.getSubtrees());
		obj.put("leaf", (!full && (node.isDrawLeaf() || node.isLeaf())) || (full && node instanceof TerminalNode));
		// After a draw-leaf in non-full mode, stripping stays on for that whole subtree because
		// the updated flag is passed to every recursive call.
		strip |= (!full && node.isDrawLeaf());
		List<String> order = new ArrayList<>();
		for (Pair<String, String> attr : node.getAttributes())
			order.add(attr.getF1());
		obj.put("attrs", node.getAttributesMap());
		obj.put("attrs_order", order);

		if (links.containsKey(id))
			obj.put("target", links.get(id));
		if (id == disambNode)
			obj.put("selected", true);

		JSONObject properties = new JSONObject();
		if (node instanceof TerminalNode) {
			properties.put("base", ((TerminalNode) node).getBase());
			properties.put("orth", ((TerminalNode) node).getOrth());
			properties.put("interp_id", ((TerminalNode) node).getInterp_id());
			obj.put("terminal", properties);
			map.put(Integer.toString(id), obj);
			return;
		}
		int chtype = choiceTypeToJSON((NonterminalNode) node);
		if (chtype > 0)
			obj.put("chtype", chtype);

		properties.put("category", ((NonterminalNode) node).getCategory());
		obj.put("nonterminal", properties);

		if (doCentre) {
			Pair<Collection, Collection> orth = nodeOrth(node);
			obj.put("orth", orth.getF1());
			JSONArray centre = new JSONArray();
			for (Segment seg : (List<Segment>) (List) orth.getF2())
				centre.put(new int[]{seg.from, seg.to});
			obj.put("centre", centre);
			// A collapsed leaf that is not selected is stored without children; a selected one
			// goes on to list its alternatives.
			if ((node.isDrawLeaf() || node.isLeaf()) && !obj.has("selected")) {
				map.put(Integer.toString(id), obj);
				return;
			}
		}

		Integer chnum = ((NonterminalNode) node).getChosenChildrenNo();
		List<JSONObject> children = new ArrayList<>();
		for (NodeChildren ch : ((NonterminalNode) node).getChildren()) {
			// empty disambiguation (aka pseudo disambiguation, aka stripping)
			if ((obj.has("selected") || !strip) || (chnum == null && ch.getIndex() == 0) || (chnum != null && ch.getIndex() == chnum.intValue())) {
				List<JSONObject> child = new ArrayList<>();
				for (Node chnode : ch.getChildren()) {
					JSONObject chobj = new JSONObject();
					chobj.put("nid", chnode.getId());
					child.add(chobj);
					nodesToJSON(map, chnode, disambNode, links, strip, full, obj.has("selected"));
				}
				JSONObject choice = new JSONObject();
				choice.put("rule", ch.getRule());
				choice.put("child", child);
				if (ch.getHead() != -1)
					choice.put("head", ch.getHead());
				children.add(choice);
			}
		}
		obj.put("children", children);
		// current is written only when all alternatives were emitted; under stripping the single
		// kept choice is already the chosen one.
		if ((obj.has("selected") || !strip) && chnum != null)
			obj.put("current", chnum);

		unionToMap(map, Integer.toString(id), obj);
	}

	public static JSONObject forestToJSON(Forest forest, Node disambNode, Map<Integer, Integer> links, boolean strip, boolean full) throws JSONException {
		JSONObject obj = new JSONObject();
		if (disambNode != null)
			obj.put("disamb_node_id", disambNode.getId());
		obj.put("grammar_no", forest.getGrammar_no());
		obj.put("startnode", startnodeToJSON(forest));
		obj.put("text", forest.getText());
		obj.put("stats", statsToJSON(forest));
		if (forest.isEmpty()) {
			obj.put("empty", true);
			obj.put("node", new JSONObject());
			return obj;
		}
		JSONObject node = new JSONObject();
		nodesToJSON(node, forest.getRoot(), (disambNode == null) ? -1 : disambNode.getId(), links, strip, full, false);
		obj.put("node", node);
		return obj;
	}
}
