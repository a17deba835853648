/*
 * Shows a short centered toast through ToastUtils using one shared custom layout, where the
 * success and the other variant differ only in the icon drawable placed in it.
 */
package com.gw.android.fhrm.app.JPush;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.gw.android.fhrm.R;
import com.hjq.toast.ToastUtils;

public class ToastHelper {
    
    /**
     * 私有化构造方法
     */
    private ToastHelper() {}
    
    /**
     * 自定义 Toast ok
     */
    public static void showOk(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.d_toast_customs, null);
        
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.d_ic_toast_ok));
        // setView and setGravity change ToastUtils state for every later toast, so each method
        // sets both again before showing instead of relying on an earlier call.
        ToastUtils.setView(view);
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.show(message);
    }
    
    /**
     * 自定义 Toast other
     */
    public static void showOther(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.d_toast_customs, null);
        
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.d_ic_toast_other));
        ToastUtils.setView(view);
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.show(message);
    }
}
