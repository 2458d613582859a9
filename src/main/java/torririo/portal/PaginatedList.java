/*
 * Generic list pager: getPage copies one slice of the full list into currentPage, and
 * getCurrentPage returns the slice that getPage last computed.
 */
package torririo.portal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list shown a page at a time. Pages are counted from 0; a page past the end is empty.
 */
public class PaginatedList<T> implements Serializable {
    private List<T> all;
    private int pageSize;
    /**
     * Null until getPage has been called once.
     */
    private List<T> currentPage;

    public PaginatedList(List<T> all, int pageSize) {
        this.all = all;
        this.pageSize = pageSize;
    }

    public void getPage(int page) {
        // Both ends are clamped to the list size: with 25 items and page size 10, page 2 gives
        // items 20 to 24 and page 3 gives from = 25 and an empty page. A negative page makes
        // subList throw.
        int from = Math.min(page * pageSize, all.size());
        // The copy keeps the page independent of later changes to the full list.
        currentPage = new ArrayList<T>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    public List<T> getCurrentPage() {
        return currentPage;
    }
}
