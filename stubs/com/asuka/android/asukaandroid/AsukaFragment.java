// Stand-in for the asuka screen framework's AsukaFragment: shows its @ContentView layout with
// annotation-driven view binding and starts titled screens.
package com.asuka.android.asukaandroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;

public abstract class AsukaFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(Injector.layoutOf(this), container, false);
        Injector.inject(this, view, AsukaFragment.class);
        initView(view);
        initEvent();
        return view;
    }

    protected abstract void initView(View view);

    protected abstract void initEvent();

    /** Receives framework messages (none are sent in this app). */
    protected abstract void oberserMsg(String tag, JSONObject data);

    public void startActivity(Class<?> cls, String title) {
        startActivity(cls, title, null);
    }

    /** Starts cls with extras as the intent's extras and title in its toolbar. */
    public void startActivity(Class<?> cls, String title, Bundle extras) {
        startActivity(Injector.intent(getActivity(), cls, title, extras));
    }

    /** The result comes back to this fragment's onActivityResult. */
    public void startActivityForResult(Class<?> cls, String title, Bundle extras) {
        startActivityForResult(Injector.intent(getActivity(), cls, title, extras),
                Injector.REQUEST_CODE);
    }
}
