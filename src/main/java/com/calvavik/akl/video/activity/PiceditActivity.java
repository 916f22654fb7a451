/*
 * init resolves a path and decodes it as a bitmap; if that fails, it asks MediaMetadataRetriever
 * for a frame at time 0. When neither step yields a bitmap, it shows a toast and finishes. The
 * save button writes the current crop through BitmapUtils, has GalleryUtils scan the new file and
 * confirms with a toast.
 */
package com.calvavik.akl.video.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.base.BaseActivity;
import com.calvavik.akl.video.entity.MediaModel;
import com.calvavik.akl.video.util.BitmapUtils;
import com.calvavik.akl.video.util.GalleryUtils;
import com.edmodo.cropper.CropImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Crops the picture given as "picturePath", or the file of the "MediaModel" extra (a video gives
 * its first frame), and saves the cropped part as a new picture in the gallery.
 */
public class PiceditActivity extends BaseActivity {
    private CropImageView cropView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picedit;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("图片编辑");
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = BitmapUtils.saveBitmap(PiceditActivity.this, cropView.getCroppedImage());
                GalleryUtils.scanFile(PiceditActivity.this, path);
                Toast.makeText(PiceditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        cropView = findViewById(R.id.crop_view);

        // picturePath takes priority; the MediaModel extra is read only when that string is
        // absent.
        String path = getIntent().getStringExtra("picturePath");
        if (path == null) {
            MediaModel model = getIntent().getParcelableExtra("MediaModel");
            path = model == null ? null : model.getPath();
        }
        // decodeFile returns null for a file it cannot decode as an image, such as a video, which
        // sends the path on to the frame fallback.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null && path != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime(0);
                retriever.release();
            } catch (Exception e) {
                // Any error while reading the frame is logged and leaves bitmap null, so the check
                // below closes the screen.
                Log.e("PiceditActivity", "no frame: " + path, e);
            }
        }
        if (bitmap == null) {
            Toast.makeText(this, "无法打开该文件", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps setImageBitmap from running without a bitmap.
            return;
        }
        cropView.setImageBitmap(bitmap);
    }
}
