// Stand-in for the asuka framework's RecyclerView widget: a frame holding an androidx
// RecyclerView whose rows come from a UITableViewDelegate.
package com.asuka.android.asukaandroid.widget.recycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.List;

public class RecyclerView extends FrameLayout {
    private final androidx.recyclerview.widget.RecyclerView recyclerView;
    private UITableViewDelegate delegate;
    private List<?> data;

    private final Adapter<ViewHolder> adapter = new Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return delegate.getItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            delegate.onBindData((BaseViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return delegate == null || data == null ? 0 : data.size();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new androidx.recyclerview.widget.RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public androidx.recyclerview.widget.RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setDelegate(UITableViewDelegate delegate) {
        this.delegate = delegate;
        adapter.notifyDataSetChanged();
    }

    /** Shows data, one row per element, through the delegate. */
    public void setDataSource(List<?> data) {
        this.data = data;
        adapter.notifyDataSetChanged();
    }
}
