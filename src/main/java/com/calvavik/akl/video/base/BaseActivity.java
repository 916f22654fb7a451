/*
 * Common base for the app's screens. onCreate sets the status bar mode, inflates the layout from
 * getLayoutId, binds ButterKnife views and then calls init, so subclasses do their setup in init.
 * It also keeps a single loading dialog, shows short info and error tips, and offers hook methods
 * that do nothing unless a subclass overrides them.
 */
package com.calvavik.akl.video.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * activity, appContext and context all point at this activity; appContext is not the
     * Application.
     */
    protected Activity activity;
    protected Context appContext;
    protected Context context;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = this;
        context = this;
        if (isStatusBarDark()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        enableSlowDraw();
        // setContentView must come before ButterKnife.bind, and init comes last, so both bound
        // fields and findViewById work inside init.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first one.
        startDiscovery();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through handleBackPressed, so a subclass can intercept them and call
        // super only when it wants the default behaviour.
        handleBackPressed();
    }

    protected void handleBackPressed() {
        super.onBackPressed();
    }

    protected void enableSlowDraw() {
    }

    /** true = dark status-bar icons on a light bar. */
    protected boolean isStatusBarDark() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected void startDiscovery() {
    }

    protected void launchTpPage() {
        openTpWithCurrentUrl();
    }

    protected void openTpWithCurrentUrl() {
    }

    protected void triggerAction() {
        performAction();
    }

    protected void performAction() {
    }

    protected void onSaveAction() {
    }

    /** No ad SDK: both banner containers stay empty. */
    protected void loadBanner(FrameLayout top, View bottom) {
    }

    protected void showLoading(String msg) {
        // Dismissing any earlier dialog first keeps at most one loading dialog, so hideLoading
        // always closes the one currently shown.
        hideLoading();
        // create(false) makes the dialog non-cancelable, so only hideLoading closes it.
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    protected void showLoading() {
        showLoading("请稍候");
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showTip(QMUITopBarLayout anchor, String msg) {
        showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }

    protected void showError(QMUITopBarLayout anchor, String msg) {
        showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    private void showTipDialog(View anchor, int iconType, String msg) {
        QMUITipDialog dialog = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create();
        dialog.show();
        // The tip closes itself 1500 ms later through a delayed post on the anchor view.
        anchor.postDelayed(dialog::dismiss, 1500);
    }
}
