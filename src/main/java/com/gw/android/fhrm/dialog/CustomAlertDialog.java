package com.gw.android.fhrm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gw.android.fhrm.R;

/**
 * A question with a left and a right button, whose clicks go to the OnNewClickListener.
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    private TextView content;
    private Button left;
    private Button right;
    private OnNewClickListener listener;

    public CustomAlertDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_custom_alert);
        content = (TextView) findViewById(R.id.tv_alert_content);
        left = (Button) findViewById(R.id.btn_alert_left);
        right = (Button) findViewById(R.id.btn_alert_right);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    public void addContentView(String text) {
        content.setText(text);
    }

    public void setLeftButton(String text) {
        left.setText(text);
    }

    public void setRightButton(String text) {
        right.setText(text);
    }

    public void setOnNewClickListener(OnNewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == left) {
            listener.onLeftClick();
        } else {
            listener.onRightClick();
        }
    }
}
