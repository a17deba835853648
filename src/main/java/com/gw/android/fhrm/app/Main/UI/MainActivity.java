/*
 * Home screen with four bottom tabs built on a FragmentTabHost. Three parallel arrays give each
 * tab its icon, label and fragment class by position, and the label also serves as the tab's tag.
 * initTabHost creates the tabs and selects the first one. It also installs a listener that shows
 * the toolbar only for the second tab and recolors the labels on every switch through
 * updateTabItemView. The push registration ID is read and logged at start.
 */
package com.gw.android.fhrm.app.Main.UI;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.app.Main.Fragment.Fragment1;
import com.gw.android.fhrm.app.Main.Fragment.Fragment2;
import com.gw.android.fhrm.app.Main.Fragment.Fragment3;
import com.gw.android.fhrm.app.Main.Fragment.Fragment4;

@ContentView(R.layout.activity_main)
public class MainActivity extends AsukaActivity {
    @ViewInject(R.id.tabhost)
    private FragmentTabHost mTabHost;
    private LayoutInflater layoutInflater;

    /**
     * The icon, label and fragment arrays are matched by index. The tab loop runs over
     * fragmentArray's length, so the other two arrays need at least as many entries.
     */
    private int mImageViewArray[] = {R.drawable.home_tab1, R.drawable.home_tab2,
            R.drawable.home_tab3, R.drawable.home_tab4};
    private String mTextviewArray[] = {"首页", "监测", "记录", "我的"};
    private Class fragmentArray[] = {Fragment1.class, Fragment2.class, Fragment3.class,
            Fragment4.class};

    @Override
    protected void initView() {
        // The inflater must exist before initTabHost, because getTabItemView uses it for each
        // tab's indicator.
        layoutInflater = LayoutInflater.from(this);
        initTabHost();
        getToolBar().setNavigationIcon(null);
        getToolBar().setVisibility(View.GONE);
        String registerId = JPushInterface.getRegistrationID(this);
        Log.e("registerId", registerId);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String source, JSONObject data) {

    }

    private void initTabHost() {
        // setup must come before any addTab call; R.id.realtabcontent is the container that holds
        // the selected fragment.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < fragmentArray.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(
                    getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // The indicator view exists only after addTab, so its background can be set at child
            // index i within the same pass.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_tbitem);
        }
        mTabHost.setCurrentTabByTag(mTextviewArray[0]);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // The change listener is not yet installed when the first tab is selected, so the label
        // colors are set here once by hand.
        updateTabItemView();
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // Tabs are told apart by the tag passed in, which is the label. The second tab is
                // the only one that shows the toolbar, titled with its own label text.
                if (mTextviewArray[0].equals(s)) {
                    getToolBar().setVisibility(View.GONE);
                } else if (mTextviewArray[1].equals(s)) {
                    getToolBar().setTitle("监测");
                    getToolBar().setVisibility(View.VISIBLE);
                } else if (mTextviewArray[2].equals(s)) {
                    getToolBar().setVisibility(View.GONE);
                } else if (mTextviewArray[3].equals(s)) {
                    getToolBar().setVisibility(View.GONE);
                }
                updateTabItemView();
                invalidateOptionsMenu();
            }
        });
    }

    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.main_tab_home_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(mTextviewArray[index]);
        return view;
    }

    private void updateTabItemView() {
        // Each label turns colorPrimary if its index is the current tab and grey otherwise; with
        // tab 2 selected, indices 0, 1 and 3 are grey.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.name);
            if (mTabHost.getCurrentTab() == i) {
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                textView.setTextColor(Color.parseColor("#bbbbbb"));
            }
        }
    }

    private void uploadApk() {
    }
}
