// Stand-in for the asuka screen framework's AsukaActivity: a toolbar above the @ContentView
// layout, annotation-driven view binding, titled screen starts and a loading dialog.
package com.asuka.android.asukaandroid;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.comm.AppManager;

/**
 * Base screen. The app theme must have no window action bar, since the toolbar built here
 * becomes the support action bar.
 */
public abstract class AsukaActivity extends AppCompatActivity {
    /** Intent extra holding the title a screen was started with; shown in its toolbar. */
    public static final String EXTRA_TITLE = "title";

    private Toolbar toolbar;
    private Dialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        root.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int layout = Injector.layoutOf(this);
        if (layout != 0) {
            root.addView(getLayoutInflater().inflate(layout, root, false),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        Injector.inject(this, root, AsukaActivity.class);
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    /** The up arrow closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    protected abstract void initView();

    protected abstract void initEvent();

    /** Receives framework messages (none are sent in this app). */
    protected abstract void oberserMsg(String tag, JSONObject data);

    public void startActivity(Class<?> cls, String title) {
        startActivity(cls, title, null);
    }

    /** Starts cls with extras as the intent's extras and title in its toolbar. */
    public void startActivity(Class<?> cls, String title, Bundle extras) {
        startActivity(Injector.intent(this, cls, title, extras));
    }

    public void startActivityForResult(Class<?> cls, String title, Bundle extras) {
        startActivityForResult(Injector.intent(this, cls, title, extras), Injector.REQUEST_CODE);
    }

    /** Shows the loading dialog; callable from any thread. */
    public void showLoging() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading == null) {
                    loading = new AlertDialog.Builder(AsukaActivity.this)
                            .setView(new ProgressBar(AsukaActivity.this))
                            .setCancelable(false)
                            .create();
                }
                loading.show();
            }
        });
    }

    /** Hides the loading dialog; callable from any thread. */
    public void dissmisLoging() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }

    /** Shows msg as a toast; callable from any thread. */
    public void showWarning(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AsukaActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
