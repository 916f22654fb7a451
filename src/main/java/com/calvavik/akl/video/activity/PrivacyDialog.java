/*
 * Shows a consent dialog that back presses and outside touches can't close, and whose message has
 * two blue tappable ranges that open PrivacyActivity. onCreate inflates the layout, finds the
 * views, sets the message and wires the buttons, and show() sets the message again once the dialog
 * exists. Accepting stores first=false in the LuckyPrivacy preferences, which showIfFirstLaunch
 * reads to decide whether to show the dialog. Either button tells the listener, then dismisses.
 */
package com.calvavik.akl.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.banma.dtq.tp.R;

public class PrivacyDialog extends Dialog {
    private Button negativeButton;
    private Button positiveButton;
    private TextView messageView;
    /**
     * Receives the user's choice before the dialog is dismissed; it is set by the constructor.
     */
    public PrivacyDialogListener listener;


    public interface PrivacyDialogListener {
        void onPositiveClick();
        void onNegtiveClick();
    }

    public PrivacyDialog(Context context, PrivacyDialogListener _listener) {
        super(context, R.style.CustomDialog);
        listener = _listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        initViews();
        showAgreement();
        bindClickListeners();

    }


    private void initViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        messageView = (TextView) findViewById(R.id.message);
        TextView versionView = (TextView) findViewById(R.id.tv_app_version);


        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");
        ClickableSpan clickableSpan2 = new ClickableSpan(){
            public void onClick(View widget){
                // The first title opens PrivacyActivity with 1, and the second title (below) opens
                // it with 0.
                PrivacyActivity.start(getContext(),1);
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan(){
            public void onClick(View widget){
                PrivacyActivity.start(getContext(),0);
            }
        };
        // Offsets follow the message text: index 8 is the first opening book-title mark, so 9 to
        // 13 (end exclusive) covers the four characters of the first title, and 16 to 20 covers
        // the second; editing the text means recounting these.
        span.setSpan(clickableSpan2, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(clickableSpan1, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(span);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        span.setSpan(fcs2,9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(fcs, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan ranges; without it the blue
        // text would not react.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(span);

    }

    private void bindClickListeners() {
        positiveButton.setOnClickListener(this::handlePositiveClick);
        negativeButton.setOnClickListener(this::handleNegativeClick);
    }

    private void handlePositiveClick(View view) {
        // Only acceptance clears the flag; apply() updates the in-memory preferences at once and
        // writes to disk in the background, so a later showIfFirstLaunch sees false.
        getContext()
                .getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("first", false)
                .apply();
        this.listener.onPositiveClick();
        this.dismiss();
    }

    private void handleNegativeClick(View view) {
        // Declining leaves the flag untouched, so showIfFirstLaunch will show the dialog again
        // next time.
        this.listener.onNegtiveClick();
        this.dismiss();
    }

    private void showAgreement() {
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");
        ClickableSpan clickableSpan2 = new ClickableSpan(){
            public void onClick(View widget){
                PrivacyActivity.start(getContext(),1);
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan(){
            public void onClick(View widget){
                PrivacyActivity.start(getContext(),0);
            }
        };
        span.setSpan(clickableSpan2, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(clickableSpan1, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(span);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        span.setSpan(fcs2,9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(fcs, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(span);
    }

    /**
     * The key defaults to true, so until someone accepts, the dialog is shown and true is
     * returned; afterwards it returns false and shows nothing.
     */
    public static boolean showIfFirstLaunch(Context context, PrivacyDialogListener listener) {
        boolean first = context
                .getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE)
                .getBoolean("first", true);
        if (first) {
            new PrivacyDialog(context, listener).show();
        }
        return first;

    }

    @Override
    public void show() {
        // super.show() creates the dialog on the first call, running onCreate and initViews, so
        // messageView exists before showAgreement uses it; reversing the two would fail on the
        // first show.
        super.show();
        showAgreement();
    }
}
