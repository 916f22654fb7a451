/*
 * Loads the path into tp_picture with Glide. On tp_cast it opens TpActivity with the same path and
 * curitemtype 1, the picture entry of TpActivity's TYPES.
 */
package com.calvavik.akl.video.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.banma.dtq.tp.R;
import com.bumptech.glide.Glide;
import com.calvavik.akl.video.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Shows the picture in "picturePath" and casts it through TpActivity.
 */
public class PiclisttpActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_piclisttp;
    }

    @Override
    protected void init() {
        // A missing extra leaves path null, and that null is still passed to Glide and to
        // TpActivity.
        String path = getIntent().getStringExtra("picturePath");
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle("相片投屏");
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        Glide.with(this).load(path).into((ImageView) findViewById(R.id.tp_picture));
        findViewById(R.id.tp_cast).setOnClickListener(v -> {
            Intent intent = new Intent(this, TpActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("curitemtype", 1);
            startActivity(intent);
        });
    }
}
