/*
 * Edits one video passed in through the Intent: it plays the video on a looping GL surface with a
 * live filter preview, and offers five checkbox tabs (frame crop, filter, graffiti, text tags,
 * stickers) plus a seek bar that picks a time range. On save, requestPermissionAndProcess reads
 * the UI into four flags and starts the first needed export step, in the order filter, mask
 * overlay, time clip, frame crop. Each step's success callback passes its output path to the next
 * needed step and deletes its input unless that input is the original file. The step that ends the
 * chain scans the result into the gallery and finishes the screen. The steps share comproserParams
 * (rotation, duration and audio come from extractVideoMetadata) and mediaModel, whose width and
 * height can be replaced once the player is prepared.
 */
package com.calvavik.akl.video.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.banma.dtq.tp.R
import com.edmodo.cropper.CropImageView
import com.calvavik.akl.video.App
import com.calvavik.akl.video.ViewIds
import com.calvavik.akl.video.adapter.FilterAdapter
import com.calvavik.akl.video.entity.FilterModel
import com.calvavik.akl.video.entity.MediaModel
import com.calvavik.akl.video.util.BitmapUtils
import com.calvavik.akl.video.util.FileUtils
import com.calvavik.akl.video.util.GalleryUtils
import com.calvavik.akl.video.util.KeyboardUtils
import com.calvavik.akl.video.util.MediaUtils
import com.calvavik.akl.video.view.ColorBarView
import com.calvavik.akl.video.view.GraffitiView
import com.calvavik.akl.video.view.VideoCropSeekBar
import com.marvhong.videoeffect.GlVideoView
import com.marvhong.videoeffect.IVideoSurface
import com.marvhong.videoeffect.Resolution
import com.marvhong.videoeffect.composer.ComposerParams
import com.marvhong.videoeffect.composer.VideoComposer
import com.marvhong.videoeffect.filter.FilterConfig
import com.marvhong.videoeffect.filter.VideoFilter
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.calvavik.akl.video.view.TouchView

import ffmpeg.FfmpegDraw
import ffmpeg.FfmpegListener
import ffmpeg.FfmpegRunner
import ffmpeg.FfmpegTask

import org.jetbrains.anko.startActivity

import java.io.File
import java.io.FileOutputStream

import kotlin.concurrent.thread

/**
 * Requires a MediaModel extra; without it the screen closes itself before any view is set up.
 */
class EditActivity : VideoProcessActivity() {

    /**
     * These four flags are recomputed on every save and read again inside each step's callback to
     * choose the next step, so they must not change while an export runs.
     */
    private var hasFilter = false    //是否添加了滤镜
    private var hasMask = false          //是否添加了涂鸦
    private var hasCrop = false     //是否添加了画面裁剪
    private var hasTimeCut = false

    /**
     * Crop rectangle in stored video pixels. computeCropRect fills it and cropVideo passes it to
     * ffmpeg.
     */
    private var cropWidth = 0f
    private var cropHeight = 0f
    private var cropLeft = 0f
    private var cropTop = 0f

    /**
     * Only the filter step's composer is kept here. The ffmpeg steps are not held, so onDestroy
     * cancels only this one.
     */
    private var videoProcessor: VideoComposer? = null
    /**
     * Value of the "FLAG" extra. checkCurrentTab maps it to a tab, and 0 (the default) opens no
     * tab.
     */
    private var tabIndex = 0

    /**
     * Shared export settings. extractVideoMetadata sets rotation, durationUs and hasAudio;
     * exportWithFilter sets the paths, filter and resolution; computeCropRect reads rotation.
     */
    private val comproserParams = ComposerParams()

    private val mediaPlayer = MediaPlayer()
    /**
     * The tab that is open, or null. Each tab listener unchecks the previous tab before recording
     * itself, so at most one tab is open at a time.
     */
    private var activeCheckBox: CheckBox? = null  //选中的视图
    /**
     * Playback time in ms. The tick handler updates it while playing and onPause saves it, so
     * onResume can seek back to it.
     */
    private var playbackPosition = 0
    private val mHandler = PlaybackHandler()
    /**
     * Replaced in initView by the dp_100 dimension. Half of it is taken off the screen height to
     * give the lower drag limit for text tags.
     */
    private var tagMargin = 100
    private var screenHeight = 0
    private var screenWidth = 0

    private lateinit var filterAdapter : FilterAdapter

    /**
     * Back first closes an open tab; only when no tab is open does it leave the screen.
     */
    override fun handleBackPressed() {
        if (activeCheckBox != null) {
            activeCheckBox?.isChecked = false
        } else {
            super.handleBackPressed()
        }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fun_edit
        
    }

    /**
     * Wires the top bar, reads the extras, warns about long videos and builds the views. Both the
     * save button and onSaveAction go through requestPermission.
     */
    override fun init() {

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).apply {
            addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).setOnClickListener { finish() }
            addRightTextButton("处理并保存", R.id.top_bar_right_image).setOnClickListener { requestPermission() }
        }

        //禁用侧滑
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }

        // When the MediaModel extra is missing, the screen finishes and initView is skipped.
        // loadBanner still runs.
        if (loadMediaFromIntent()) {
            // If "FLAG" is absent, the current default of 0 is kept.
            tabIndex = intent.getIntExtra("FLAG", tabIndex)
            //视频时长 大于一分钟
            if (mediaModel.durationV > 60 * 1000) {

                // Shown only when durationV is above 60,000 ms (for example 75,000). The dialog
                // only warns; editing and export stay available.
                val builder = QMUIDialog.MessageDialogBuilder(this)
                builder.setMessage(
                        "视频时长大于一分钟处理时间会有点久哦，建议裁剪时长或者选择小于1分钟的视频！"
                )
                builder.addAction("知道了", DismissListener)
                builder.show()
            }

            initView()
        }
        loadBanner(findViewById<FrameLayout>(ViewIds.fl_banner_left), findViewById<FrameLayout>(ViewIds.fl_banner_right))
    }

    override fun onSaveAction() {
        requestPermission()
    }

    override fun processVideo() {

    }

    /**
     * Flags are derived from what the UI shows right now: filter position 0 counts as no filter,
     * and hasMask is true if there are graffiti paths or text tags. hasCrop is true only while the
     * crop view is visible, which means the crop tab is still open at save time. hasTimeCut
     * compares the sliders with the full length: for a 30,000 ms video with the sliders at 0 and
     * 30,000, no cut is made.
     */
    override fun requestPermissionAndProcess() {
        //如果当前没有任何处理，提示用户
        hasFilter = filterAdapter.selectedPosition != 0
        hasMask = findViewById<GraffitiView>(ViewIds.graffiti_view).pathSum > 0 || findViewById<RelativeLayout>(ViewIds.rl_tag_container).childCount > 0
        hasCrop = findViewById<CropImageView>(ViewIds.crop_view).visibility == View.VISIBLE
        val seekBar = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar)
        hasTimeCut = seekBar.leftSlideSecond > 0 || seekBar.rightSlideSecond < mediaModel.durationV
        // At least one step is set past this point, so the else branch always has a crop to do.
        if (!hasFilter && !hasMask && !hasCrop && !hasTimeCut) {
            showTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "您未做任何操作，无需导出！")
            return
        }

        // Playback is stopped before export starts and is not restarted by the export path.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }

        prepareProcess()

            // Only the first needed step is started here. Every later step is launched from the
            // previous step's success callback, in this same fixed order.
            when {
                hasFilter -> exportWithFilter(mediaModel.path)
                hasMask -> maskVideo(mediaModel.path)
                hasTimeCut -> cutVideoTime(mediaModel.path)
                else -> cropVideo(mediaModel.path)
            }

    }

    /**
     * Stateless listener shared by the long-video dialog; it only dismisses the dialog.
     */
    private object DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Cancels a running filter export before the player is released.
     */
    override fun onDestroy() {
        videoProcessor?.cancel()

        mediaPlayer.release()
        super.onDestroy()
    }

    override fun onPause() {
        playbackPosition = mediaPlayer.currentPosition
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
        super.onPause()
    }

    /**
     * The tick loop ends on its own once playback stops, so it has to be started again here after
     * playback resumes.
     */
    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(playbackPosition)
        mediaPlayer.start()
        mHandler.sendTick()
    }

    /**
     * 第一步：处理滤镜
     */
    private fun exportWithFilter(path: String) {

        // 待处理的视频路径
        comproserParams.srcPath = path
        // 处理输出路径
        comproserParams.destPath = App.getContext().videoDir + "/video_" + BitmapUtils.timeStamp() + ".mp4"
        //添加滤镜
        comproserParams.filter = VideoFilter.current()

        // The output resolution is the source size as held in mediaModel, which the player may
        // have corrected in its prepared callback. The filter comes from the same global
        // FilterConfig selection that the preview uses.
        comproserParams.resolution = Resolution(mediaModel.width, mediaModel.height)

        // The callbacks move to the UI thread with runOnUiThread before they touch views or start
        // the next step.
        val processor = VideoComposer(comproserParams)
        processor.listener(object : VideoComposer.Listener {
            override fun onCompleted() {
                println("doFilter---onCompleted")
                runOnUiThread {

                    // The filtered file becomes the next step's input. Because it differs from
                    // mediaModel.path, that step deletes it after it finishes or fails.
                    when {
                        hasMask -> maskVideo(comproserParams.destPath)
                        hasTimeCut -> cutVideoTime(comproserParams.destPath)
                        hasCrop -> cropVideo(comproserParams.destPath)
                        else -> {
                            dismissProgressDialog()
                            GalleryUtils.scanFile(this@EditActivity, comproserParams.destPath)
                            val toast = Toast.makeText(this@EditActivity, "导出成功~", Toast.LENGTH_SHORT)
                            toast.show()
                            finish()
                        }
                    }
                }
            }

            // Removes the partial output. The source is the original file here, so it is left
            // alone.
            override fun onFailed(exception: Exception) {
                println("doFilter---onFailed()")
                runOnUiThread {
                    dismissProgressDialog()
                    // 删除生成的无用文件
                    FileUtils.deleteFile(comproserParams.destPath)
                    showError(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "Step1-视频导出失败！")
                }
            }

            // Progress is only logged; the progress dialog shows no percentage.
            override fun onProgress(progress: Double) {
                println("doFilter---onProgress: $progress")
            }
        }
        )
        processor.start()
        // Kept so onDestroy can cancel this processor.
        videoProcessor = processor
    }

    /**
     * 第二步：处理涂鸦
     */
    private fun maskVideo(path: String) {
        // Capturing the overlay layer and writing the PNG run on a worker thread. The ffmpeg task
        // is then started from the UI thread.
        thread {
            //把涂鸦View转换成图片
            var bitmap = BitmapUtils.captureView(findViewById<FrameLayout>(ViewIds.fl_mask_layer))

            val matrix = Matrix()
            // Scales the captured layer to the video's pixel size. For example, a 540x960 layer
            // over a 1080x1920 video is scaled by 2.0 on each axis to 1080x1920. The layer was
            // sized to the video's aspect ratio in the prepared callback, so the two factors come
            // out close to equal.
            matrix.postScale(mediaModel.width * 1.0f / bitmap.width, mediaModel.height * 1.0f / bitmap.height)
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            println(bitmap.width.toString() + "x" + bitmap.height)

            //临时图片保存路径
            val screenshotPath = App.getContext().picDir + "/" + BitmapUtils.picName()

            // PNG keeps the alpha channel, so the untouched parts of the layer stay transparent
            // and do not cover the video; the quality value has no effect on PNG.
            FileOutputStream(File(screenshotPath)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println(screenshotPath)

            runOnUiThread {
                val task = FfmpegTask(path)
                //分享的是src宽高。crop的时候会判断横竖屏然后替换宽高
                task.addDraw(FfmpegDraw(screenshotPath, 0, 0, mediaModel.width.toFloat(), mediaModel.height.toFloat(), false))

                // 处理输出路径
                val outputPath = App.getContext().videoDir + "/video_" + BitmapUtils.timeStamp() + ".mp4"
                // The output path is timestamped, so each step writes a new file instead of
                // overwriting its input.
                FfmpegRunner.execute(task, FfmpegRunner.OutputCallback(outputPath), object : FfmpegListener {
                    override fun onSuccess() {
                        println("doMask---onSuccess()")
                        //导出成功 删除临时文件
                        if (path != mediaModel.path) {
                            FileUtils.deleteFile(path)
                        }

                        runOnUiThread {
                            when {
                                // The overlay output is handed on to the time clip first, then to
                                // the crop, matching the order chosen in
                                // requestPermissionAndProcess.
                                hasTimeCut -> cutVideoTime(outputPath)
                                hasCrop -> cropVideo(outputPath)
                                else -> {
                                    dismissProgressDialog()
                                    GalleryUtils.scanFile(this@EditActivity, outputPath)
                                    val toast = Toast.makeText(this@EditActivity, "导出成功~", Toast.LENGTH_SHORT)
                                    toast.show()
                                    finish()
                                }
                            }
                        }
                    }

                    // On failure, both the intermediate input and the incomplete output are
                    // deleted before the error is shown.
                    override fun onFailure() {
                        println("doMask---onFailed()")
                        //删除当前文件
                        if (path != mediaModel.path) {
                            FileUtils.deleteFile(path)
                        }
                        //删除不完整的生成文件
                        FileUtils.deleteFile(outputPath)
                        runOnUiThread {
                            dismissProgressDialog()
                            showError(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "Step2-视频导出失败！")
                        }
                    }

                    override fun onProgress(progress: Float) {
                        println("doMask---onProgress: $progress")

                    }
                })
            }

        }
    }

    /**
     * 第三步：裁剪时长
     */
    private fun cutVideoTime(path: String) {
        val task = FfmpegTask(path)
        // The seek bar works in ms and clip takes seconds. For example, left 2,500 and right
        // 12,500 give clip(2.5, 10.0), which is a start time and a length rather than an end time.
        val left = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).leftSlideSecond / 1000f
        val duration = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).rightSlideSecond / 1000f - left
        task.clip(left, duration)

        // 处理输出路径
        val outputPath = App.getContext().videoDir + "/video_" + BitmapUtils.timeStamp() + ".mp4"
        FfmpegRunner.execute(task, FfmpegRunner.OutputCallback(outputPath), object : FfmpegListener {
            override fun onSuccess() {
                println("doCutTime---onSuccess()")
                //导出成功 删除临时文件
                if (path != mediaModel.path) {
                    FileUtils.deleteFile(path)
                }

                runOnUiThread {
                    // A crop, if needed, is always the last step; otherwise this clip ends the
                    // chain.
                    if (hasCrop) {
                        cropVideo(outputPath)
                    } else {
                        dismissProgressDialog()
                        GalleryUtils.scanFile(this@EditActivity, outputPath)
                        val toast = Toast.makeText(this@EditActivity, "导出成功~", Toast.LENGTH_SHORT)
                        toast.show()
                        finish()
                    }
                }
            }

            override fun onFailure() {
                println("doCutTime---onFailed()")
                //删除当前文件
                if (path != mediaModel.path) {
                    FileUtils.deleteFile(path)
                }
                //删除不完整的生成文件
                FileUtils.deleteFile(outputPath)
                runOnUiThread {
                    dismissProgressDialog()
                    showError(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "Step3-视频导出失败！")
                }
            }

            override fun onProgress(progress: Float) {
                println("doCutTime---onProgress: $progress")
            }
        })
    }

    /**
     * 第四步：裁剪画面
     */
    private fun cropVideo(path: String) {
        // Last step of the chain: success always saves and finishes, and nothing is chained after
        // it.
        computeCropRect()
        val task = FfmpegTask(path)
        task.crop(cropWidth, cropHeight, cropLeft, cropTop)

        // 处理输出路径
        val outputPath = App.getContext().videoDir + "/video_" + BitmapUtils.timeStamp() + ".mp4"
        FfmpegRunner.execute(task, FfmpegRunner.OutputCallback(outputPath), object : FfmpegListener {
            override fun onSuccess() {
                println("doCrop---onFailed()")
                //导出成功 删除临时文件
                if (path != mediaModel.path) {
                    FileUtils.deleteFile(path)
                }

                runOnUiThread {
                    dismissProgressDialog()
                    GalleryUtils.scanFile(this@EditActivity, outputPath)
                    val toast = Toast.makeText(this@EditActivity, "导出成功~", Toast.LENGTH_SHORT)
                    toast.show()
                    finish()
                }
            }

            override fun onFailure() {
                println("doCrop---onFailed()")
                //删除当前文件
                if (path != mediaModel.path) {
                    FileUtils.deleteFile(path)
                }
                //删除不完整的生成文件
                FileUtils.deleteFile(outputPath)
                runOnUiThread {
                    dismissProgressDialog()
                    showError(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "Step4-视频导出失败！")
                }
            }

            override fun onProgress(progress: Float) {
                println("doCrop---onProgress: $progress")
            }
        })
    }

    /**
     * 比较竖直屏幕旋转方向，修改裁剪参数
     */
    private fun computeCropRect() {
        // Maps the crop window from CropImageView pixels to stored video pixels. The view shows
        // the frame upright, so for a rotation of 90 or 270 its width corresponds to the stored
        // height. This relies on the rotation read by extractVideoMetadata.
        val realWidth: Float
        var realHeight = 0f
        if (comproserParams.rotation == 90 || comproserParams.rotation == 270) {
            realWidth = mediaModel.height.toFloat()
            realHeight = mediaModel.width.toFloat()
        } else {
            realWidth = mediaModel.width.toFloat()
            realHeight = mediaModel.height.toFloat()
        }
        val cropImageViewWidth = findViewById<CropImageView>(ViewIds.crop_view).width.toFloat()
        val cropImageViewHeight = findViewById<CropImageView>(ViewIds.crop_view).height.toFloat()
        // Edge coordinates are in view pixels and are scaled to displayed video pixels. For
        // example, a view 540 wide over a realWidth of 1080 turns LEFT = 100 into r1 = 200.
        val r1 = com.edmodo.cropper.cropwindow.edge.Edge.LEFT.coordinate * realWidth / cropImageViewWidth
        val r2 = com.edmodo.cropper.cropwindow.edge.Edge.RIGHT.coordinate * realWidth / cropImageViewWidth
        val t1 = com.edmodo.cropper.cropwindow.edge.Edge.TOP.coordinate * realHeight / cropImageViewHeight
        val t2 = com.edmodo.cropper.cropwindow.edge.Edge.BOTTOM.coordinate * realHeight / cropImageViewHeight

        // Turns the upright rectangle back into the stored frame. With rotation 90, a stored
        // 1920x1080 frame and r1 = 200, r2 = 600, t1 = 400, t2 = 1200, the result is width 800,
        // height 400, left 400 and top 1080 - (400 + 200) = 480.
        when (comproserParams.rotation) {
            90 -> {
                cropWidth = t2 - t1
                cropHeight = r2 - r1
                cropLeft = t1
                cropTop = mediaModel.height.toFloat() - (cropHeight + r1)
            }
            270 -> {
                cropWidth = t2 - t1
                cropHeight = r2 - r1
                cropLeft = mediaModel.width.toFloat() - (cropWidth + t1)
                cropTop = r1
            }
            else -> {
                cropWidth = r2 - r1
                cropHeight = t2 - t1
                cropLeft = r1
                cropTop = t1
            }
        }
    }

    /**
     * 动画隐藏视图
     */
    private fun hideWithAnimation(view: View) {
        // Hidden or already-gone views return at once, so down_out does not play again on them.
        if (view.visibility != View.VISIBLE) {
            return
        }

        view.clearAnimation()
        val animation = AnimationUtils.loadAnimation(this@EditActivity, R.anim.down_out)
        view.startAnimation(animation)
        // Visibility is changed only after a fixed 150 ms, so the view stays in the layout while
        // down_out plays.
        view.postDelayed({
            view.clearAnimation()
            view.visibility = View.GONE
        }, 150)
    }

    /**
     * 进入编辑的某个标签
     */
    private fun checkCurrentTab() {
        // FLAG values do not follow tab numbers: 1 opens crop, 3 text, 4 stickers, 5 graffiti and
        // 6 filter. Any other value, 0 and 2 included, opens nothing.
        val checkBox = when (tabIndex) {
            1 -> findViewById<CheckBox>(ViewIds.cb_edit_tab1)
            3 -> findViewById<CheckBox>(ViewIds.cb_edit_tab4)
            4 -> findViewById<CheckBox>(ViewIds.cb_edit_tab5)
            5 -> findViewById<CheckBox>(ViewIds.cb_edit_tab3)
            6 -> findViewById<CheckBox>(ViewIds.cb_edit_tab2)
            else -> null
        }

        // Checking the box fires the listener from setupTabListeners, so this must run after those
        // listeners are set, as initView does.
        checkBox?.isChecked = true
    }

    private fun extractVideoMetadata() {
        // Runs when the GL surface is created, right after startPlayback. Any exception is only
        // printed, so the export uses whatever values were set before it.
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(mediaModel.path)
            // Rotation is stored in comproserParams.rotation, which computeCropRect reads. A null
            // rotation throws at !!, and the catch leaves it and the fields after it unset.
            comproserParams.rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
            println("orientation=" + comproserParams.rotation)
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            println("duration=$duration")
            if (duration != null) {
                // The metadata duration is in ms and is converted to µs: "15000" becomes
                // 15,000,000.
                comproserParams.durationUs = java.lang.Long.valueOf(duration) * 1000
                println("durationUs=" + comproserParams.durationUs)
            }

            val hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
            println("hasAudio=$hasAudio")

            // Any value other than "yes", null included, counts as no audio.
            comproserParams.hasAudio = "yes" == hasAudio
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaMetadataRetriever.release()
        }

    }

    private fun loadMediaFromIntent(): Boolean {
        // Returns true only if the parcelable "MediaModel" extra is present. Otherwise it shows a
        // toast and finishes, and init skips initView.
        val serializableExtra = this@EditActivity.intent.getParcelableExtra<MediaModel>("MediaModel")
        if (serializableExtra != null) {
            mediaModel = serializableExtra
            return true
        } else {
            Toast.makeText(this@EditActivity, "视频有误！", Toast.LENGTH_SHORT).show()
            finish()
        }
        return false
    }

    private fun startPlayback(texture: SurfaceTexture) {
        try {
            // A failure anywhere in setup only shows a toast, and the screen stays open without
            // playback.
            mediaPlayer.setDataSource(mediaModel.path)
            val surface = Surface(texture)
            mediaPlayer.setSurface(surface)
            surface.release()

            mediaPlayer.isLooping = true
            mediaPlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
                // 调整显示视频大小
                if (mediaModel.height != mp.videoHeight) {
                    mediaModel.width = mp.videoWidth
                    mediaModel.height = mp.videoHeight
                }

                val layoutParams = findViewById<FrameLayout>(ViewIds.fl_video_container).layoutParams
                // Fits the video inside fl_video with its aspect ratio kept. For example, a
                // 1080x1920 video (ratio 0.5625) in a 1080x1500 view (ratio 0.72) fills the
                // height: width 1500 * 0.5625 = 843, height 1500.
                val videoRatio = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()
                val viewRatio = findViewById<FrameLayout>(ViewIds.fl_video).width.toFloat() / findViewById<FrameLayout>(ViewIds.fl_video).height.toFloat()
                //这里判断的是视频与显示视频view的比例，当视频比例大于视频播放view的比例，则应该撑满宽度。否则撑满高度
                if (videoRatio > viewRatio) {
                    layoutParams.width = findViewById<FrameLayout>(ViewIds.fl_video).width
                    layoutParams.height = (findViewById<FrameLayout>(ViewIds.fl_video).width / videoRatio).toInt()
                } else {
                    layoutParams.width = (findViewById<FrameLayout>(ViewIds.fl_video).height * videoRatio).toInt()
                    layoutParams.height = findViewById<FrameLayout>(ViewIds.fl_video).height
                }
                findViewById<FrameLayout>(ViewIds.fl_video_container).layoutParams = layoutParams

                // A blank bitmap the size of the shown video is given to the cropper, so the crop
                // window's bounds match the video area on screen.
                val croppedImage = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888)
                findViewById<CropImageView>(ViewIds.crop_view).setImageBitmap(croppedImage)

            })
            mediaPlayer.prepare()
            mediaPlayer.start()
            // Starts the position ticks that update the play-time label.
            mHandler.sendTick()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "视频有误！", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Runs on the main looper, so views can be updated in handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {

        fun sendTick() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // Stops the loop while paused or stopped; startPlayback and onResume start it again
            // with sendTick.
            if (!mediaPlayer.isPlaying) return
            playbackPosition = mediaPlayer.currentPosition
            findViewById<TextView>(ViewIds.tv_play_time).text = MediaUtils.formatTime(playbackPosition.toLong())
            // Polls every 50 ms by posting a runnable that sends the next message.
            postDelayed(postRunnable, 50)
        }

        private val postRunnable = Runnable { sendTick() }
    }

    /**
     * Each listener, when checked, first unchecks the open tab. That nested call runs the old
     * tab's listener, which sets activeCheckBox to null, and the outer assignment then stores the
     * new box.
     */
    private fun setupTabListeners() {
        findViewById<CheckBox>(ViewIds.cb_edit_tab1).setOnCheckedChangeListener { _, b ->
            activeCheckBox = if (b) {
                activeCheckBox?.isChecked = false
                // The crop overlay is shown only while this tab is checked, and that is the check
                // hasCrop uses at save time.
                findViewById<CropImageView>(ViewIds.crop_view).visibility = View.VISIBLE
                findViewById<CheckBox>(ViewIds.cb_edit_tab1)
            } else {
                findViewById<CropImageView>(ViewIds.crop_view).visibility = View.GONE
                null
            }
        }

        findViewById<CheckBox>(ViewIds.cb_edit_tab2).setOnCheckedChangeListener { _, b ->
            activeCheckBox = if (b) {
                activeCheckBox?.isChecked = false
                findViewById<LinearLayout>(ViewIds.ll_filter)
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
                findViewById<LinearLayout>(ViewIds.ll_filter).visibility = View.VISIBLE
                findViewById<CheckBox>(ViewIds.cb_edit_tab2)
            } else {
                hideWithAnimation(findViewById<LinearLayout>(ViewIds.ll_filter))
                null
            }
        }
        findViewById<CheckBox>(ViewIds.cb_edit_tab3).setOnCheckedChangeListener { _, b ->
            findViewById<GraffitiView>(ViewIds.graffiti_view).setDrawMode(b)
            // Drawing on the graffiti view is turned on only while its tab is checked, so touches
            // do not draw with the panel closed.
            activeCheckBox = if (b) {
                activeCheckBox?.isChecked = false
                findViewById<LinearLayout>(ViewIds.ll_graffiti).visibility = View.VISIBLE
                findViewById<CheckBox>(ViewIds.cb_edit_tab3)
            } else {
                findViewById<LinearLayout>(ViewIds.ll_graffiti).visibility = View.GONE
                null
            }
        }
        findViewById<CheckBox>(ViewIds.cb_edit_tab4).setOnCheckedChangeListener { _, b ->
            activeCheckBox = if (b) {
                activeCheckBox?.isChecked = false
                // The text panel starts just below the screen and slides to y = 0 over 200 ms.
                // Closing slides it back down and sets it GONE when the animation ends.
                findViewById<RelativeLayout>(ViewIds.rl_text).y = screenHeight.toFloat()
                findViewById<RelativeLayout>(ViewIds.rl_text).visibility = View.VISIBLE
                animateTextY(findViewById<RelativeLayout>(ViewIds.rl_text).y, 0f, null)
                findViewById<CheckBox>(ViewIds.cb_edit_tab4)
            } else {
                KeyboardUtils.hideKeyboard(this@EditActivity)
                animateTextY(0f, screenHeight.toFloat(), object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RelativeLayout>(ViewIds.rl_text).visibility = View.GONE
                    }
                })
                null
            }
        }
        findViewById<CheckBox>(ViewIds.cb_edit_tab5).setOnCheckedChangeListener { _, b ->
            activeCheckBox = if (b) {
                activeCheckBox?.isChecked = false
                findViewById<LinearLayout>(ViewIds.ll_sticker)
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
                findViewById<LinearLayout>(ViewIds.ll_sticker).visibility = View.VISIBLE
                findViewById<CheckBox>(ViewIds.cb_edit_tab5)
            } else {
                hideWithAnimation(findViewById<LinearLayout>(ViewIds.ll_sticker))
                null
            }
        }

        // Confirm and cancel both just close the panel, because a filter is applied as soon as its
        // item is tapped.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_filter_cancel).setOnClickListener { findViewById<CheckBox>(ViewIds.cb_edit_tab2).isChecked = false }
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_filter_confirm).setOnClickListener { findViewById<CheckBox>(ViewIds.cb_edit_tab2).isChecked = false }
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_text_cancel).setOnClickListener { findViewById<CheckBox>(ViewIds.cb_edit_tab4).isChecked = false }
        // A tag is added only if the preview text is non-empty. The panel is still VISIBLE during
        // its slide-out, so the preview keeps its size for addTextTag.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_text_confirm).setOnClickListener {
            findViewById<CheckBox>(ViewIds.cb_edit_tab4).isChecked = false
            if (findViewById<TextView>(ViewIds.tv_tag_text).length() > 0) {
                addTextTag()
            }
        }
        // Keeps the tag preview in step with the text input on every edit.
        findViewById<EditText>(ViewIds.et_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ViewIds.tv_tag_text).text = findViewById<EditText>(ViewIds.et_edit_text).text
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_sticker_cancel).setOnClickListener { findViewById<CheckBox>(ViewIds.cb_edit_tab5).isChecked = false }
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_sticker_confirm).setOnClickListener { findViewById<CheckBox>(ViewIds.cb_edit_tab5).isChecked = false }
        findViewById<SeekBar>(ViewIds.seek_bar_graffiti).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Brush width is progress + 5, so progress 0 gives 5.
                findViewById<GraffitiView>(ViewIds.graffiti_view).setNewPaintWidth(findViewById<SeekBar>(ViewIds.seek_bar_graffiti).progress + 5f)
            }
        })
        findViewById<ColorBarView>(ViewIds.color_bar_view).setOnColorChangerListener { color ->
            findViewById<GraffitiView>(ViewIds.graffiti_view).setNewPaintColor(color)
        }
        // After an undo, the seek bar and colour bar are set from the graffiti view's current
        // brush (progress = width - 5), so the controls match it.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_graffiti_undo).setOnClickListener {
            findViewById<GraffitiView>(ViewIds.graffiti_view).backPath()
            findViewById<SeekBar>(ViewIds.seek_bar_graffiti).progress = findViewById<GraffitiView>(ViewIds.graffiti_view).paintWidth - 5
            findViewById<ColorBarView>(ViewIds.color_bar_view).setCurrentColor(findViewById<GraffitiView>(ViewIds.graffiti_view).paintColor)
        }
    }

    private fun animateTextY(startY: Float, endY: Float, animatorListenerAdapter: AnimatorListenerAdapter?) {
        // Animates only rl_text's y. The optional listener lets the caller act when the animation
        // ends.
        val animator = ValueAnimator.ofFloat(startY, endY).setDuration(200)
        animator.addUpdateListener { animation -> findViewById<RelativeLayout>(ViewIds.rl_text).y = animation.animatedValue as Float }
        if (animatorListenerAdapter != null) {
            animator.addListener(animatorListenerAdapter)
        }
        animator.start()
    }

    private fun addTextTag() {
        // Turns the current preview text into a draggable, image-backed tag centred in the tag
        // container. The container's child count then makes hasMask true.
        val tagView = TouchView(applicationContext)

        val layoutParams = RelativeLayout.LayoutParams(
                findViewById<TextView>(ViewIds.tv_tag_text).width,
                findViewById<TextView>(ViewIds.tv_tag_text).height
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        tagView.layoutParams = layoutParams

        // createBitmap needs a width and height above zero, so the preview TextView must already
        // be laid out.
        val bitmap = Bitmap.createBitmap(findViewById<TextView>(ViewIds.tv_tag_text).width, findViewById<TextView>(ViewIds.tv_tag_text).height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        findViewById<TextView>(ViewIds.tv_tag_text).draw(canvas)
        tagView.background = BitmapDrawable(bitmap)

        // Drag limits span the screen width and stop tagMargin / 2 above the bottom of the screen.
        tagView.setLimitsX(0, screenWidth)
        tagView.setLimitsY(0, screenHeight - tagMargin / 2)

        tagView.setOnLimitsListener(object : TouchView.OnLimitsListener {
            override fun OnInnerLimits(x: Float, y: Float) {
                findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.WHITE)
            }

            // Going outside the limits turns the delete label red to show that releasing the tag
            // will remove it.
            override fun OnOutLimits(x: Float, y: Float) {
                findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.RED)
            }
        })

        tagView.setOnTouchListener(object : TouchView.OnTouchListener {
            override fun onDown(view: TouchView, event: MotionEvent) {
                findViewById<TextView>(ViewIds.tv_delete).visibility = View.VISIBLE
            }

            override fun onMove(view: TouchView, event: MotionEvent) {

            }

            // A tag released outside its limits is removed from the container, and so is no longer
            // part of the mask.
            override fun onUp(view: TouchView, event: MotionEvent) {
                findViewById<TextView>(ViewIds.tv_delete).visibility = View.GONE
                if (view.isOutLimits()) {
                    findViewById<RelativeLayout>(ViewIds.rl_tag_container).removeView(view)
                }
            }
        })

        findViewById<RelativeLayout>(ViewIds.rl_tag_container).addView(tagView)
        // Clearing the input also clears the preview through the text watcher.
        findViewById<EditText>(ViewIds.et_edit_text).setText("")
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {

        // Screen sizes are read here for the text panel animation and the tag limits.
        tagMargin = resources.getDimension(R.dimen.dp_100).toInt()
        screenHeight = com.qmuiteam.qmui.util.QMUIDisplayHelper.getScreenHeight(this)
        screenWidth = com.qmuiteam.qmui.util.QMUIDisplayHelper.getScreenWidth(this)

        // Playback and metadata reading wait until the GL view has a SurfaceTexture to render
        // into.
        findViewById<GlVideoView>(ViewIds.video_view).init(object : IVideoSurface {
            override fun onCreated(surfaceTexture: SurfaceTexture) {
                startPlayback(surfaceTexture)
                extractVideoMetadata()
            }
        })

        findViewById<TextView>(ViewIds.tv_total_time).text = " / " + mediaModel.duration
        findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).setVideoUri(Uri.parse(mediaModel.path))
        findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).setCropMaxInterval(mediaModel.durationV)
        // Updates the start and end labels as the range changes. The selected range itself is read
        // again from the seek bar at save time.
        findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).setOnSectionChange { _, _ ->
            val left = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).leftSlideSecond
            val right = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).rightSlideSecond
            // Positions outside 0..durationV leave the labels unchanged.
            if (left >= mediaModel.durationV || right <= 0 || right > mediaModel.durationV) {
                return@setOnSectionChange
            }

            findViewById<TextView>(ViewIds.tv_start_time).text = MediaUtils.formatTime(left)
            findViewById<TextView>(ViewIds.tv_end_time).text = MediaUtils.formatTime(right)
        }

        filterAdapter = FilterAdapter(FilterModel.getModels(this))
        filterAdapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Sets the global filter type that both the preview and VideoFilter.current() read
                // at export. selectedPosition is what hasFilter compares with 0.
                FilterConfig.getInstance().filterType = filterAdapter.getItem(position).type
                findViewById<GlVideoView>(ViewIds.video_view).setFilter(VideoFilter.current())
                filterAdapter.selectedPosition = position
            }
        })
        findViewById<RecyclerView>(ViewIds.recycler_edit_filter).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.recycler_edit_filter).adapter = filterAdapter
        (findViewById<RecyclerView>(ViewIds.recycler_edit_filter).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        //位移精确
        findViewById<LinearLayout>(ViewIds.ll_tab).post {
            // Runs after layout so the tab bar's height is known; the graffiti panel then sits
            // just above it.
            val params = findViewById<LinearLayout>(ViewIds.ll_graffiti).layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = findViewById<LinearLayout>(ViewIds.ll_tab).height
            findViewById<LinearLayout>(ViewIds.ll_graffiti).layoutParams = params
        }

        // The listeners are set before checkCurrentTab so that opening the first tab shows its
        // panel.
        setupTabListeners()
        checkCurrentTab()
    }

    companion object {

        /**
         * A null context does nothing. A null mediaModel still starts the screen, which then shows
         * a toast and closes.
         */
        fun startWithFlag(context: Context?, flag: Int, mediaModel: MediaModel?) {
            if (context == null) return
            context.startActivity<EditActivity>("FLAG" to flag, "MediaModel" to mediaModel)
        }
    }

}
