// Stand-in for the asuka framework's RefreshCallBack: what AsukaPullRecyclerView asks its owner
// to do.
package com.asuka.android.asukaandroid.widget.listViews;

public interface RefreshCallBack {
    /** The list was pulled down or startRefresh was called. */
    void onRefresh();

    /** The list was scrolled to its end. */
    void onLoadMore();
}
