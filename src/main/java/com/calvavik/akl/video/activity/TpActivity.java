/*
 * init shows the file name and the target device. When App holds a connected device, it creates a
 * ScreeningController, registers this activity as its state listener and starts playback.
 * onStateChanged is the only place that updates the paused flag, the button labels, the buttons'
 * enabled state and the status text. onDestroy stops any cast that was started.
 */
package com.calvavik.akl.video.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.App;
import com.calvavik.akl.video.base.BaseActivity;
import com.calvavik.lib.screening.ScreeningController;
import com.calvavik.lib.screening.listener.PlayStateListener;
import com.calvavik.lib.screening.model.ScreeningDevice;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;

/**
 * Casts the file in "path" to the connected device ("curitemtype" 0 a document, 1 a picture, 2 a
 * video) and shows what plays and where; a video can be paused and resumed, any cast stopped.
 */
public class TpActivity extends BaseActivity implements PlayStateListener {
    /**
     * Indexed by curitemtype, so that extra must be 0, 1 or 2.
     */
    private static final String[] TYPES = {"文档", "图片", "视频"};
    private ScreeningController controller;
    private TextView state;
    private Button pauseButton;
    private Button stopButton;
    private boolean paused;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tp;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle("投屏");
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        String path = getIntent().getStringExtra("path");
        // A missing curitemtype counts as a video.
        int type = getIntent().getIntExtra("curitemtype", 2);
        state = findViewById(R.id.tp_state);
        pauseButton = findViewById(R.id.tp_pause);
        stopButton = findViewById(R.id.tp_stop);
        TextView device = findViewById(R.id.tp_device);
        ((TextView) findViewById(R.id.tp_file)).setText(TYPES[type] + "：" + new File(String.valueOf(path)).getName());
        pauseButton.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        ScreeningDevice target = App.getInstance().getConnectedDevice();
        // Without a device, the method returns before the controller and the button listeners are
        // set. onDestroy then finds controller null, and the buttons do nothing.
        if (target == null) {
            device.setText("投屏设备：未连接");
            state.setText("未连接投屏设备，请先连接设备");
            return;
        }
        device.setText("投屏设备：" + target.getName());
        state.setText("正在投屏…");
        controller = new ScreeningController(this);
        // The listener is set before play, so the first state change already reaches
        // onStateChanged.
        controller.setPlayStateListener(this);
        controller.play(target, path, type);
        pauseButton.setOnClickListener(v -> {
            if (paused) controller.resume();
            else controller.pause();
        });
        stopButton.setOnClickListener(v -> controller.stop());
    }

    @Override
    public void onStateChanged(int s) {
        paused = s == ScreeningController.STATE_PAUSED;
        // Only paused and playing count as live. Stopped shows 已停止投屏, any other state shows 投屏失败,
        // and in both cases the two buttons are disabled.
        boolean live = paused || s == ScreeningController.STATE_PLAYING;
        pauseButton.setText(paused ? "播放" : "暂停");
        pauseButton.setEnabled(live);
        stopButton.setEnabled(live);
        state.setText(live ? (paused ? "已暂停" : "投屏中") : s == ScreeningController.STATE_STOPPED ? "已停止投屏" : "投屏失败");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) controller.stop();
    }
}
