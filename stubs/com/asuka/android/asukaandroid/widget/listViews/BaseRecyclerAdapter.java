// Stand-in for the asuka framework's BaseRecyclerAdapter: shows a list, one CommonHolder a row.
package com.asuka.android.asukaandroid.widget.listViews;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<CommonHolder> {
    private List<?> list;

    /** Makes the holder of one row. */
    public abstract CommonHolder setViewHolder(ViewGroup parent);

    /** Shows list (kept, not copied). */
    public void setList(List<?> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        holder.bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
