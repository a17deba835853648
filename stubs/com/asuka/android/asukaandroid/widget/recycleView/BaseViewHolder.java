// Stand-in for the asuka framework's BaseViewHolder: a row holder that gets its row's clicks
// and long clicks.
package com.asuka.android.asukaandroid.widget.recycleView;

import android.view.View;

public abstract class BaseViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }
}
