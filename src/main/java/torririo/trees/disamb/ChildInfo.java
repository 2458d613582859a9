/*
 * Value holder that keeps a variant child's display data. Of its four fields only the names of the
 * attributes that differ have a getter.
 */
package torririo.trees.disamb;

import torririo.utils.Pair;

import java.util.List;

/**
 * One child of a variant as shown to the user: its symbol, its attributes, the names of the
 * attributes that differ within the variant's group, and the words it covers.
 */
public class ChildInfo {
    private String symbol;
    private List<Pair<String, String>> attributes;
    private List<String> diffAttributes;
    private List<String> words;

    /**
     * The lists are stored as given, not copied, so later changes by the caller show through.
     */
    public ChildInfo(String symbol, List<Pair<String, String>> attributes, List<String> diffAttributes, List<String> words) {
        this.symbol = symbol;
        this.attributes = attributes;
        this.diffAttributes = diffAttributes;
        this.words = words;
    }

    public List<String> getDiffAttributes() {
        return diffAttributes;
    }
}
