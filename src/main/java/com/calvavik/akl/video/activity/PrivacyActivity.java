/*
 * start passes the document type as an int extra. init picks the title and the asset file from
 * that type, reads the file line by line as UTF-8 and shows the text in privacy_text.
 */
package com.calvavik.akl.video.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows one of the two documents shipped in assets: type 1 = 用户协议, 0 = 隐私政策.
 */
public class PrivacyActivity extends BaseActivity {

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void init() {
        // Any type other than 1, including a missing extra, shows the privacy policy.
        boolean agreement = getIntent().getIntExtra("type", 0) == 1;
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle(agreement ? "用户协议" : "隐私政策");
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getAssets().open(agreement ? "user_agreement.txt" : "privacy_policy.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so a newline is added back after each line.
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // If the asset cannot be read, the exception message is shown in place of the
            // document.
            text.append(e.getMessage());
        }
        ((TextView) findViewById(R.id.privacy_text)).setText(text);
    }
}
