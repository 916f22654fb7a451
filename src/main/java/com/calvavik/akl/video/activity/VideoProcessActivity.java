/*
 * Base for screens that transform the video named by the videoPath intent extra. initTopBar adds a
 * back button and a save button, and a save click asks PermissionUtil for MANAGE_EXTERNAL_STORAGE
 * with the subclass's processVideo as the callback. prepareProcess shows a blocking progress
 * dialog held in progressDialog, and the listener from createProcessCallback dismisses it on the
 * UI thread. That listener then saves the output to the gallery on success or deletes it on
 * failure, and after a success it calls the onProcessFinished hook.
 */
package com.calvavik.akl.video.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import ffmpeg.FfmpegListener;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.base.BaseActivity;
import com.calvavik.akl.video.entity.MediaModel;
import com.calvavik.akl.video.util.FileUtils;
import com.calvavik.akl.video.util.GalleryUtils;
import com.calvavik.akl.video.util.PermissionUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;

/**
 * 视频处理类
 */
public abstract class VideoProcessActivity extends BaseActivity {

    protected MediaModel mediaModel;

    /**
     * Filled by checkVideoPath from the intent; it is null until that runs.
     */
    protected String videoPath;

    /**
     * Created by prepareProcess and cleared by dismissProgressDialog.
     */
    protected ProgressDialog progressDialog;

    /**
     * 处理视频
     */
    protected abstract void processVideo();

    protected void initTopBar(QMUITopBarLayout topbar) {
        topbar.setTitle(getIntent().getStringExtra("title"));
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackClick(v));
        Button rightBtn = topbar.addRightTextButton("处理并保存", R.id.top_bar_right_text);
        rightBtn.setTextSize(12f);
        rightBtn.setOnClickListener(v -> onSaveClick(v));
    }

    /**
     * Empty by default; it runs on the UI thread after the success toast.
     */
    protected void onProcessFinished() {

    }

    private void onBackClick(View view) {
        finish();
    }


    /**
     * 检查视频路径
     */
    protected boolean checkVideoPath() {
        // A null or empty extra, or a path with no file behind it, shows a toast, finishes and
        // returns false; finish() does not stop the caller, so callers must stop on false.
        videoPath = getIntent().getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(context, "视频有误或不存在！", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    private void onSaveClick(View view) {
        requestPermissionAndProcess();
    }

    protected FfmpegListener createProcessCallback(String dstPath) {
        return new FfmpegListener() {
            @Override
            public void onFailure() {
                System.out.println("onFailure: ");
                // Results go through runOnUiThread because the dialog and toast work belongs on
                // the main thread.
                runOnUiThread(() -> showFailure(dstPath));
            }
            @Override
            public void onSuccess() {
                System.out.println("onSuccess: ");
                runOnUiThread(() -> showSuccess(dstPath));
            }
            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }
            private void showFailure(String dstPath) {
                dismissProgressDialog();
                // Removes the partial output from the media index, the gallery and the disk, in
                // that order.
                GalleryUtils.deleteFromMediaStore(context, dstPath);
                GalleryUtils.deleteFromGallery(context, dstPath);
                FileUtils.deleteFile(dstPath);
                Toast.makeText(context, "处理失败，可能格式不支持或已处理过！", Toast. LENGTH_SHORT).show();
            }
            private void showSuccess(String dstPath) {
                dismissProgressDialog();
                GalleryUtils.saveToGallery(context, dstPath);
                Toast.makeText(context, "处理成功，已保存到相册！", Toast. LENGTH_SHORT).show();
                onProcessFinished();
            }
        };
    }

    protected void playVideo(VideoView player, String path) {
        player.setVideoPath(path);
        // Loops playback: on completion it rewinds to 0 and starts again.
        player.setOnCompletionListener(mp -> {
            player.seekTo(0);
            player.start();
        });
        player.start();
    }

    protected void prepareProcess() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在处理...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Guarded so that a second call, or one before prepareProcess, does nothing; a dialog that
        // exists but is hidden is kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void requestPermissionAndProcess() {
        PermissionUtil.requestPermission(this, () -> processVideo(), Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    protected void requestPermission() {
        PermissionUtil.requestPermission(this, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                // Goes through requestPermissionAndProcess, which asks PermissionUtil for the same
                // permission again before processVideo runs.
                requestPermissionAndProcess();
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }
}
