/*
 * A list view whose rows are filled from a JSONArray through tag-driven binding. show() installs a
 * delegate that inflates layoutItemId for each row and wraps it in a SimpleViewHolder. It binds
 * row i to list.getJSONObject(i) through a DataBindHelper and then calls onItemSetLisenter. Data
 * arrives through setDataSource, or through setNetDataSource, which posts a request and either
 * parses the reply into the list or passes the raw text to onNetDataHandler.
 */
package com.gw.android.fhrm.views.simpleRecyclerView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.utils.FullyGridLayoutManager;
import com.gw.android.fhrm.utils.HttpHelper;

import java.util.List;

/**
 * 简单数据绑定，把list和tag嵌入到视图中，从而同步
 * recyclerview 使用，简便的bind
 *
 *
 * android:tag="text@color@gravity,1@0x@hide @gr"
 * 第一对是组件一些属性，第二对是对应的值，前面都是逗号，后面就是@
 */

public class SimpleRecyclerView extends RecyclerView{

    /**
     * Row data that onBindData reads by index; it is set only through setDataSource or the network
     * reply.
     */
    private JSONArray list;
    int layoutItemId;
    private DataBindHelper dataBind;
    View layoutItemView;
    Context mcontext;
    OnItemSetLisenter onItemSetLisenter;
    OnNetDataHandler onNetDataHandler;
    private int span;

    /**
     * Takes effect only if called before show(), because init hands the current value to the
     * DataBindHelper once.
     */
    public void setBaseShowValue(BaseShowValueImpl baseShowValue) {
        baseShowValueImpl = baseShowValue;
    }

    public void setOnNetDataHandler(OnNetDataHandler onNetDataHandler) {
        this.onNetDataHandler = onNetDataHandler;
    }

    public void setOnItemSetLisenter(OnItemSetLisenter onItemSetLisenter) {
        this.onItemSetLisenter = onItemSetLisenter;
    }

    private LayoutInflater layoutInflater;
    private BaseShowValueImpl baseShowValueImpl;
    /**
     * Reads no XML attributes, so layoutItemId and span keep their default of 0.
     */
    public SimpleRecyclerView(Context context) {
        super(context);
        mcontext=context;
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext=context;
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.simpleRecyclerView);
        // Index 0 is the item layout and index 1 the span, which defaults to 1.
        layoutItemId=typedArray.getResourceId(0,0);
        span=typedArray.getInt(1,1);
        typedArray.recycle();

    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext=context;
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.simpleRecyclerView);
        layoutItemId=typedArray.getResourceId(0,0);
        span=typedArray.getInt(1,1);
        typedArray.recycle();
    }

    @Override
    public void setDataSource(List<?> data) {
        // The data must be a JSONArray, since any other List type fails this cast.
        list = (JSONArray) data;
        // Any span other than 1 installs a new grid layout manager on every call.
        if(span!=1){
            getRecyclerView().setLayoutManager(new FullyGridLayoutManager(mcontext,span));
        }
        super.setDataSource(data);
    }

    public void show() {
        init();
    }

    private void init() {
        // A new helper for each show() call starts with an empty tag cache.
        dataBind = DataBindHelper.getInstance();
        if (baseShowValueImpl == null)
            baseShowValueImpl = new BaseShowValueImpl(mcontext);
        dataBind.setShowValueImpl(baseShowValueImpl);
        setDelegate(new UITableViewDelegate() {

            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // Each new row replaces layoutItemView, so it holds the most recently inflated
                // row.
                layoutItemView = LayoutInflater.from(mcontext).inflate(layoutItemId, parent, false);

                return new SimpleViewHolder(layoutItemView);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int index) {
                JSONObject obj=list.getJSONObject(index);
                dataBind.bind(((SimpleViewHolder) holder).mViews, obj);
                // Runs after binding, so the listener sees the bound values and can overwrite
                // them.
                if (onItemSetLisenter!=null)
                    onItemSetLisenter.onItemSet((SimpleViewHolder) holder,index);
            }
        });

    }

    public void setNetDataSource(Activity activity, String method, final EGRequestParams params) {
        // The activity must be an AsukaActivity for this cast.
        HttpHelper.post((AsukaActivity) activity, method, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // With no handler the reply must parse as a JSON array. With a handler, it gets
                // the raw text and no data is set here.
                if (onNetDataHandler==null) {
                     list = JSON.parseArray(result);
                     setDataSource(list);
                } else{
                    onNetDataHandler.onNetData(result);
                }

            }

            @Override
            public void complete(String complete) {

            }
        });

    }

    public interface OnNetDataHandler {
        void onNetData(String result);
    }
    public interface OnItemSetLisenter{
        void onItemSet(SimpleViewHolder viewHolder, int position);
    }
}
