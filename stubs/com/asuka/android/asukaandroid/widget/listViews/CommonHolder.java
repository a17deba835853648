// Stand-in for the asuka framework's CommonHolder: a row holder whose row view is inflated
// before any subclass field initialiser runs.
package com.asuka.android.asukaandroid.widget.listViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CommonHolder<T> extends RecyclerView.ViewHolder {
    /** The row view is layoutId inflated for parent, not attached to it. */
    public CommonHolder(Context context, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    /** Shows item in this row. */
    public abstract void bindData(T item);
}
