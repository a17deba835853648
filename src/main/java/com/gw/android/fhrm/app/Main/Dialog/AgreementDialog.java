package com.gw.android.fhrm.app.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.gw.android.fhrm.R;

/**
 * The service agreement: a title, the text with its clickable links, and an agree and a decline
 * button whose clicks go to the listener. A second text, when given, follows the first.
 */
public class AgreementDialog extends Dialog {
    private final TextView ok;
    private final TextView no;

    public AgreementDialog(Context context, SpannableString text, SpannableString moreText, String title) {
        super(context);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView content = (TextView) findViewById(R.id.tv_dialog_content);
        content.setText(moreText == null ? text : TextUtils.concat(text, "\n", moreText));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        ok = (TextView) findViewById(R.id.tv_dialog_ok);
        no = (TextView) findViewById(R.id.tv_dialog_no);
    }

    public AgreementDialog setBtName(String okText, String noText) {
        ok.setText(okText);
        no.setText(noText);
        return this;
    }

    public AgreementDialog setOnClickListener(final View.OnClickListener listener) {
        View.OnClickListener handOn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        };
        ok.setOnClickListener(handOn);
        no.setOnClickListener(handOn);
        return this;
    }
}
