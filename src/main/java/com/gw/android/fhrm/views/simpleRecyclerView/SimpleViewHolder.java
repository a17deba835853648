/*
 * Row holder that collects every view with an id in its item layout into mViews at construction,
 * which DataBindHelper.bind iterates. byId serves from that map and falls back to findViewById,
 * caching what it finds.
 */
package com.gw.android.fhrm.views.simpleRecyclerView;

import android.view.View;
import android.view.ViewGroup;

import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class SimpleViewHolder extends BaseViewHolder {
      public Map<Integer,View> mViews;
    private View itemview;
    public SimpleViewHolder(View itemView) {
        super(itemView);
        itemview=itemView;
        initArray(itemView);

    }

    private void initArray(View itemView) {
        mViews =new HashMap<>();
       traversalView(itemView);
    }

    public View byId(int id) {
        // A miss is stored as well, so an id absent from the layout is kept as null and searched
        // again on the next call.
        View view = mViews.get(id);
        if (view == null) {
            view = itemview.findViewById(id);
            mViews.put(id,view);
        }
        return view;

    }

    /**
     * 遍历所有的view，收集带id的组件
     * @param view
     */
    public void traversalView(View view){
        // Walks the tree depth-first; when two views share an id, the one visited later replaces
        // the earlier in the map.
        if (view instanceof ViewGroup){
            ViewGroup viewGroup=(ViewGroup)view;
            int num=viewGroup.getChildCount();
            if (viewGroup.getId()!=View.NO_ID)
                mViews.put(viewGroup.getId(),viewGroup);
            for (int i = 0; i < num; i++) {
                View childView=viewGroup.getChildAt(i);
                if (childView instanceof ViewGroup)
                    traversalView(childView);
                else {
                    if (childView.getId()!=View.NO_ID)
                    mViews.put(childView.getId(),childView);
                }
            }
        }else{
            if (view.getId()!=View.NO_ID)
                mViews.put(view.getId(),view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long click unconsumed.
        return false;
    }
    @Override
    public void onClick(View view) {

    }
}
