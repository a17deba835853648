// Stand-in for the asuka framework's AsukaPullRecyclerView: a pull-to-refresh list that asks
// for more rows when scrolled to its end, showing the spinner while either runs.
package com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asuka.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.asuka.android.asukaandroid.widget.listViews.RefreshCallBack;

import java.util.List;

/** A SwipeRefreshLayout around an androidx RecyclerView (linear by default). */
public class AsukaPullRecyclerView extends SwipeRefreshLayout {
    private final RecyclerView recyclerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseRecyclerAdapter adapter;
    private RefreshCallBack callBack;

    public AsukaPullRecyclerView(Context context) {
        this(context, null);
    }

    public AsukaPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (callBack != null) {
                    callBack.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // At the end of a list that was scrolled (not one that fits on screen).
                if (callBack != null && !isRefreshing()
                        && !rv.canScrollVertically(1) && (dy > 0 || rv.canScrollVertically(-1))) {
                    setRefreshing(true);
                    callBack.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    /** Gives the adapter list and redraws the rows. */
    public void setList(List<?> list) {
        adapter.setList(list);
    }

    public void setCallBack(RefreshCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Shows the refreshing state and calls onRefresh, both posted to the main thread so a
     * callback set right after this call is the one used.
     */
    public void startRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (callBack != null) {
                    callBack.onRefresh();
                }
            }
        });
    }

    /** Ends the refreshing or loading-more state. */
    public void endRefresh() {
        setRefreshing(false);
    }
}
