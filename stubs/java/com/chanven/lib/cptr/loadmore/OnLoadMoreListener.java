// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (not served): load-more callback.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    /** The end of the list was reached; end it with loadMoreComplete(hasMore). */
    void loadMore();
}
