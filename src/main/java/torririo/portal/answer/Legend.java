/*
 * Builds a list pairing each NonterminalNode.ChoiceType's description with the fill colour
 * DrawConfig gives it, in enum declaration order. The list is built when "choiceTypes" is first
 * referenced.
 */
package torririo.portal.answer;

import torririo.trees.NonterminalNode;
import torririo.trees.svg.DrawConfig;
import torririo.utils.Pair;

import java.util.LinkedList;
import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.annotations.Scope;

@Name("Legend")
@Scope(ScopeType.SESSION)
public class Legend {
   
    @Out(required=false)
    List<Pair<String,String>> choiceTypes;
   
    @Factory("choiceTypes")
    public void getChoiceTypes() {
    	
    	choiceTypes = new LinkedList<Pair<String,String>>();
    	
    	for (NonterminalNode.ChoiceType c : NonterminalNode.ChoiceType.values())  {
    		choiceTypes.add(new Pair<String,String>(c.getDescription(),
    													DrawConfig.getFillColorByChoiceType(c)));
    	}
	}
}
