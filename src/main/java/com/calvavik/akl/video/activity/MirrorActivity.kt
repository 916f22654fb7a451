/*
 * Previews a video mirrored horizontally and hands it on to TpActivity, exporting a mirrored copy
 * with ffmpeg first if needed. When the TextureView's surface becomes available, a MediaPlayer is
 * built for it. Once that player is prepared, applyMirrorTransform squares the view, fits the
 * frame into it and records viewSize. The mirror button then flips the shared matrix about that
 * size. The top bar's right button asks for storage permission before exportVideo. Unmirrored,
 * exportVideo sends the original path to TpActivity. Mirrored, it runs an FfmpegTask, and
 * onProcessFinished forwards the stored outputPath and closes this screen.
 */
package com.calvavik.akl.video.activity

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.banma.dtq.tp.R
import com.calvavik.akl.video.App
import com.calvavik.akl.video.util.FileUtils
import com.calvavik.akl.video.util.PermissionUtil
import ffmpeg.FfmpegRunner
import ffmpeg.FfmpegTask
import kotlinx.android.synthetic.main.activity_fun_mirror.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * 镜像视频
 */
class MirrorActivity : VideoProcessActivity(), TextureView.SurfaceTextureListener {

    /**
     * Read from the "path" extra. When it is null or empty, initView is skipped, so no surface
     * listener is set and no player is ever created.
     */
    private var videoPath2: String? = null
    private var mediaPlayer: MediaPlayer? = null
    private var savedPosition: Int = 0
    private var surface: Surface? = null
    private var outputPath = ""
    private val matrix = Matrix()
    /**
     * Starts true, so applyMirrorTransform flips the picture once the player is prepared. Each
     * button tap flips both the flag and the picture.
     */
    private var mirrored = true
    /**
     * Side of the squared view, set only in applyMirrorTransform. Before the player is prepared it
     * is 0, so a button tap would flip about x = 0.
     */
    private var viewSize: Float = 0.toFloat()

    override fun getLayoutId() = R.layout.activity_fun_mirror

    override fun init() {
        // The fixed title set two lines below replaces this one.
        top_bar.setTitle(intent.getStringExtra("title"))
        videoPath2 = intent.getStringExtra("path")
        top_bar.setTitle("镜像视频")
        top_bar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // exportVideo runs only through the callback handed to PermissionUtil for this permission.
        top_bar.addRightTextButton("投屏", R.id.top_bar_right_text).setOnClickListener { requestStoragePermission() }
        if (!videoPath2.isNullOrEmpty()) {
            initView()
        }
        loadBanner(top_banner_container, bottom_banner_container)
    }

    private fun initView() {
        texture_view.surfaceTextureListener = this
        btn_mirror.setColorFilter(ContextCompat.getColor(this, R.color.color1a79))
        btn_mirror.setOnClickListener {
            mirrored = !mirrored
            btn_mirror.setColorFilter(if (mirrored) ContextCompat.getColor(this, R.color.color1a79) else Color.WHITE)
            // postScale composes with the fitted matrix instead of rebuilding it, so two taps
            // return the picture to its prior orientation. The y pivot has no effect because the y
            // scale is 1.
            matrix.postScale(-1f, 1f, viewSize / 2, 0f)
            texture_view.setTransform(matrix)
            texture_view.postInvalidate()
        }
    }

    private fun requestStoragePermission() {
        PermissionUtil.requestPermission(this, { exportVideo() }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * Left empty, since exporting runs through exportVideo from the top bar instead.
     */
    override fun processVideo() {
    }

    private fun exportVideo() {
        // An unmirrored preview needs no new file, so the original path goes straight to
        // TpActivity.
        if (!mirrored) {
            startActivity<TpActivity>("path" to videoPath2, "curitemtype" to 2)
            return
        }
        prepareProcess()
        // Kept in a field because onProcessFinished needs it after the asynchronous run ends. The
        // extension rule is the same: the input's own extension, or mp4 when it has none.
        outputPath = "${App.getContext().getOutputDir()}/video_${FileUtils.uniqueId()}.${File(videoPath2!!).extension.ifEmpty { "mp4" }}"
        val task = FfmpegTask(videoPath2!!)
        task.configure(0, true)
        FfmpegRunner.execute(task, FfmpegRunner.OutputCallback(outputPath), createProcessCallback(outputPath))
    }

    /**
     * Invoked by the base class when processing ends. It opens TpActivity on the exported file and
     * closes this screen.
     */
    override fun onProcessFinished() {
        super.onProcessFinished()
        startActivity<TpActivity>("path" to outputPath, "curitemtype" to 2)
        finish()
    }

    override fun onPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                savedPosition = mediaPlayer!!.currentPosition
                mediaPlayer?.pause()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (mediaPlayer != null) {
            if (!mediaPlayer!!.isPlaying) {
                mediaPlayer?.seekTo(savedPosition)
                mediaPlayer?.start()
            }
        }
    }

    /**
     * Each available surface gets a new player, and the listeners are attached before prepare() is
     * called.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        println("onSurfaceTextureAvailable")
        this.surface = Surface(surface)
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(videoPath2)
        mediaPlayer?.setSurface(this.surface)
        mediaPlayer?.setOnPreparedListener {
            applyMirrorTransform()
            if (!mediaPlayer!!.isPlaying) {
                mediaPlayer?.start()
            }
        }
        // Loops the preview by seeking to the start on completion.
        mediaPlayer?.setOnCompletionListener {
            mediaPlayer?.seekTo(0)
            mediaPlayer?.start()
        }
        mediaPlayer?.prepare()
    }

    // Square the texture view and mirror the video horizontally inside it
    private fun applyMirrorTransform() {
        viewSize = Math.min(texture_view.width, texture_view.height).toFloat()
        // The cast requires the TextureView's parent to be a FrameLayout, and the new width and
        // height take effect on the next layout pass.
        val lp = texture_view.layoutParams as FrameLayout.LayoutParams
        lp.width = viewSize.toInt()
        lp.height = viewSize.toInt()
        texture_view.layoutParams = lp
        val videoW = mediaPlayer!!.videoWidth.toFloat()
        val videoH = mediaPlayer!!.videoHeight.toFloat()
        val scaleW = viewSize / videoW
        val scaleH = viewSize / videoH
        // TextureView stretches the frame to fill the view. preScale restores the video's pixel
        // size and preTranslate centres it. postScale then fits the longer side and mirrors. For a
        // 1920x1080 video in 1080: scaleW 0.5625, scaleH 1, scale 0.5625, giving 1080x607.5
        // centred. The matrix starts afresh for each new player and keeps the button's mirror state.
        matrix.reset()
        matrix.preTranslate((viewSize - videoW) / 2, (viewSize - videoH) / 2)
        matrix.preScale(videoW / viewSize, videoH / viewSize)
        // The smaller ratio fits the longer video side inside the square.
        val scale = if (scaleW >= scaleH) scaleH else scaleW
        matrix.postScale(if (mirrored) -scale else scale, scale, viewSize / 2, viewSize / 2)
        texture_view.setTransform(matrix)
        texture_view.postInvalidate()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        println("onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        println("onSurfaceTextureDestroyed")
        this.surface = null
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            // A paused player is released too; the next available surface builds a new one.
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        println("onSurfaceTextureUpdated")
    }

    companion object Launcher {
        /**
         * Supplies the "path" and "title" extras that init reads.
         */
        fun start(context: Context, path: String, title: String) {
            context.startActivity<MirrorActivity>("path" to path, "title" to title)
        }
    }

}
