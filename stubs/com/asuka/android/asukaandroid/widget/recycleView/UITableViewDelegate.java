// Stand-in for the asuka framework's UITableViewDelegate: makes and fills the rows of its
// RecyclerView widget.
package com.asuka.android.asukaandroid.widget.recycleView;

import android.view.ViewGroup;

public interface UITableViewDelegate {
    androidx.recyclerview.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent,
                                                                           int viewType);

    void onBindData(BaseViewHolder holder, int position);
}
