/*
 * Edits a chosen video and either saves the result to the gallery or opens it on the cast screen.
 * The intent supplies a MediaModel. The GlVideoView's surface texture drives a looping
 * MediaPlayer, while a main-looper handler keeps the play-time label current. Three CheckBox tabs
 * act as one exclusive group: crop frame, text panel and sticker grid. Text and image stickers
 * land as TouchViews in one container over the video. On export, finishEdit flows into saveEdits,
 * then optionally exportSnapshot (an FFmpeg overlay plus clip pass), then saveVideo (an FFmpeg
 * crop pass or a direct album save). The exportReady flag decides whether performAction casts or
 * exports.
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
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.banma.dtq.tp.R
import com.edmodo.cropper.CropImageView
import com.calvavik.akl.video.App
import com.calvavik.akl.video.ViewIds
import com.calvavik.akl.video.base.BaseActivity
import com.calvavik.akl.video.adapter.StickerAdapter
import com.calvavik.akl.video.entity.MediaModel
import com.calvavik.akl.video.util.BitmapUtils
import com.calvavik.akl.video.util.FileUtils
import com.calvavik.akl.video.util.GalleryUtils
import com.calvavik.akl.video.util.KeyboardUtils
import com.calvavik.akl.video.util.MediaUtils
import com.calvavik.akl.video.view.GraffitiView
import com.calvavik.akl.video.view.TouchView
import com.calvavik.akl.video.view.VideoCropSeekBar
import com.marvhong.videoeffect.GlVideoView
import com.marvhong.videoeffect.composer.VideoComposer
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import ffmpeg.FfmpegDraw
import ffmpeg.FfmpegListener
import ffmpeg.FfmpegRunner
import ffmpeg.FfmpegTask

import org.jetbrains.anko.startActivity

import java.io.File
import java.io.FileOutputStream

class EditvedioActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Returns without doing anything on a null context. FLAG selects the tab opened first, and
         * MediaModel is required by loadMediaFromIntent. A type of 0 opens the screen in cast-only
         * mode; any other value shows the tabs and opens the crop tab.
         */
        fun launch(context: Context?, flag: Int, mediaModel: MediaModel?, type:Int) {
            context ?: return
            context.startActivity<EditvedioActivity>("FLAG" to flag, "MediaModel" to mediaModel, "type" to type)
        }
    }

    /**
     * Holds the one open tab, or null when none is open. Each tab listener unchecks this box
     * before replacing it, so only one panel is ever open at a time. handleBackPressed reads the
     * null case to choose between closing a panel and leaving.
     */
    private var currentTabBox: CheckBox? = null //当前是那个check也功能

    private var screenHeight = 0
    private var screenWidth = 0
    /**
     * initView replaces this default with the dp_100 dimension. It is the side length of image
     * stickers and keeps stickers half a size above the screen bottom.
     */
    private var itemSize = 100       //添加贴纸的Item大小

    /**
     * Recomputed in saveEdits from the graffiti path count and the sticker container's child
     * count.
     */
    private var hasEdits = false     //是否有涂鸦、贴纸、文字，有的话需要导出图片
    /**
     * When true, finishEdit takes the stopPlayback branch instead of saveEdits.
     */
    private var hasOtherEdits = false    //是否有其他编辑，涂鸦，贴纸，文字除外

    /**
     * Set in saveVideo: an open crop tab means the export includes a crop pass.
     */
    private var cropVisible = false   //裁剪的编辑框是否可见

    /* Global variables */
    private var videoRotation = 0
    /**
     * Crop rectangle in video pixels, written by computeCropRect and passed to FfmpegTask.crop.
     */
    private var cropWidth = 0f
    private var cropHeight = 0f
    private var cropX = 0f
    private var cropY = 0f

    /**
     * Every tab listener sets this false, even when unchecking. Only the no-crop branch of
     * saveVideo sets it back to true.
     */
    private var exportReady = true    //true是投屏，false是导出
    private lateinit var submitButton:Button  //标题  投屏 、导出
    /**
     * Starts as the source path. saveVideo replaces it with the saved file, so a later cast sends
     * the exported video.
     */
    private lateinit var videoPath:String
    /**
     * Cancelled in onDestroy when it has been set.
     */
    private var videoEffect: VideoComposer? = null

    protected lateinit var mediaModel: MediaModel
    /**
     * Read from the FLAG extra once media has loaded. 1 or 3 opens text, 5 opens stickers, 6 opens
     * crop, and any other value opens nothing.
     */
    private var flag = 0

    /**
     * The handler loop rewrites this every 50 ms during playback, and onPause rewrites it too.
     * onResume seeks back to it.
     */
    private var playPosition = 0

    /**
     * 视频播放器
     */
    private val mediaPlayer = MediaPlayer()

    /**
     * Each message refreshes the time label and reposts the runnable, which sends the next
     * message, so the loop ticks about every 50 ms. The loop ends as soon as the player is not
     * playing. It must be restarted with requestProgressUpdate after each start, as preparePlayer
     * and onResume do.
     */
    private val playbackHandler = object : Handler(Looper.getMainLooper()) {
        private val progressRunnable = Runnable { requestProgressUpdate() }
        fun requestProgressUpdate() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            if (!mediaPlayer.isPlaying) return
            playPosition = mediaPlayer.currentPosition
            findViewById<TextView>(ViewIds.tv_play_time).text = MediaUtils.formatTime(playPosition.toLong())
            postDelayed(progressRunnable, 50) //延迟50毫秒再次触发handler
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_editvedio

    override fun isStatusBarDark(): Boolean = false

    /**
     * Listeners are bound before the intent is read. The performClick on the crop tab below needs
     * its checked listener already in place to show the crop frame and clear exportReady.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        bindListeners() //绑定事件监听器
        intent.also {
            // Example: type 0 hides the tab bar and labels the button for casting, leaving
            // exportReady true. Type 1 shows the tabs, and the click on the crop tab sets
            // exportReady false, so the same button exports.
            val num = it.getIntExtra("type", 0)
            if(num == 0){
                findViewById<LinearLayout>(ViewIds.ll_tab).visibility = View.GONE
                submitButton = findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("投屏", R.id.top_bar_right_image)
            }else{
                findViewById<LinearLayout>(ViewIds.ll_tab).visibility = View.VISIBLE
                submitButton = findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("处理并保存", R.id.top_bar_right_image)
                findViewById<CheckBox>(ViewIds.cb_edit_tab2).performClick()
            }
        }
        submitButton.setOnClickListener { triggerAction() }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).updateBottomSeparatorColor(0)
        // Turns off swipe-to-go-back, but only when the content root's first child is a
        // SwipeBackLayout.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        if (loadMediaFromIntent()) {
            // Read only after the media loaded; a missing extra keeps the current value, 0, which
            // opens no tab.
            flag = intent.getIntExtra("FLAG", flag)
            // durationV is in milliseconds, so 60000 is the one-minute threshold in the dialog's
            // message.
            if (mediaModel.durationV > 60000)
                com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this).apply {
                    setMessage("视频时长大于一分钟处理时间会有点久哦，建议裁剪时长或者选择小于1分钟的视频！")
                    addAction("知道了") { dialog, _ ->
                        dialog.dismiss()
                    }
                }.show()
            // The banner below loads whether or not the media could be read.
            initView()
        }
        loadBanner(findViewById<FrameLayout>(ViewIds.fl_top_container), findViewById<FrameLayout>(ViewIds.fl_bottom_container))
    }

    /**
     * 读取媒体对象
     */
    private fun loadMediaFromIntent(): Boolean {
        // A missing extra shows a toast and closes the screen. init then skips initView, but
        // loadBanner still runs.
        mediaModel = intent.getParcelableExtra<MediaModel>("MediaModel") ?: run {
            Toast.makeText(this, "视频有误！", Toast.LENGTH_SHORT).show()
            finish()
            return false
        }
        videoPath = mediaModel.path
        return true
    }

    /**
     * 准备播放器
     */
    private fun preparePlayer(mSurfaceTexture: SurfaceTexture?) {
        try {
            mediaPlayer.setDataSource(mediaModel.path)
            val surface = Surface(mSurfaceTexture)
            mediaPlayer.setSurface(surface)
            surface.release() //释放Surface对象
            mediaPlayer.isLooping = true

            //获取视频的宽和高
            mediaPlayer.setOnPreparedListener { mp ->
                val layoutParams = findViewById<FrameLayout>(ViewIds.fl_video_container).layoutParams
                val videoWidth = mp.videoWidth
                val videoHeight = mp.videoHeight

                //根据视频的大小设置surface的宽高
                val videoProportion = videoWidth.toFloat() / videoHeight.toFloat()
                val screenWidth = findViewById<FrameLayout>(ViewIds.fl_video).width.toFloat()
                val screenHeight = findViewById<FrameLayout>(ViewIds.fl_video).height.toFloat()
                val screenProportion = screenWidth / screenHeight
                if (videoProportion > screenProportion) {
                    layoutParams.width = findViewById<FrameLayout>(ViewIds.fl_video).width
                    layoutParams.height = (findViewById<FrameLayout>(ViewIds.fl_video).width.toFloat() / videoProportion).toInt()
                } else {
                    layoutParams.width = (findViewById<FrameLayout>(ViewIds.fl_video).height.toFloat() * videoProportion).toInt()
                    layoutParams.height = findViewById<FrameLayout>(ViewIds.fl_video).height
                }
                findViewById<FrameLayout>(ViewIds.fl_video_container).layoutParams = layoutParams
                // 调整surface和裁剪框的尺寸位置一致
                findViewById<CropImageView>(ViewIds.crop_view).setImageBitmap(Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888))
            }
            mediaPlayer.prepare()
            mediaPlayer.start()
            playbackHandler.requestProgressUpdate()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "视频有误！", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 初始化视图
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        itemSize = resources.getDimension(R.dimen.dp_100).toInt()
        screenHeight = QMUIDisplayHelper.getScreenHeight(this)
        screenWidth = QMUIDisplayHelper.getScreenWidth(this)
        //获取视频的旋转角度
        val mmr = MediaMetadataRetriever()
        // Rotation is needed later by computeCropRect to map the crop frame onto the stored frame.
        mmr.setDataSource(mediaModel.path)
        videoRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
        mmr.release()

        // Player preparation waits for this callback, because the player needs the GL view's
        // texture to draw into.
        findViewById<GlVideoView>(ViewIds.gl_video_view).init { mSurfaceTexture -> preparePlayer(mSurfaceTexture) }  //准备播放器

        findViewById<TextView>(ViewIds.tv_total_time).text = " / " + mediaModel.duration

        // The seek bar's maximum interval is the whole duration. Its left and right slide values,
        // in ms, later become FFmpeg clip arguments.
        findViewById<VideoCropSeekBar>(ViewIds.crop_seek_bar).apply { setVideoUri(Uri.parse(mediaModel.path)) }
                .apply { setCropMaxInterval(mediaModel.durationV) } //设置最大时长
                .apply {
                    setOnSectionChange { currentPosition, currentProgress ->
                        //进度条滑动时间段改变回调
                        val leftSlideSecond = leftSlideSecond
                        val rightSlideSecond = rightSlideSecond
                        // Updates the labels only for a range inside the video. Example: with a
                        // duration of 30000, left 5000 and right 30000 are shown, while right 0 is
                        // skipped.
                        if (leftSlideSecond < mediaModel.durationV && rightSlideSecond > 0 && rightSlideSecond <= mediaModel.durationV) {
                            //显示起止时间
                            this@EditvedioActivity.findViewById<TextView>(ViewIds.tv_start_time).text = MediaUtils.formatTime(leftSlideSecond)
                            this@EditvedioActivity.findViewById<TextView>(ViewIds.tv_end_time).text = MediaUtils.formatTime(rightSlideSecond)
                        }
                    }
                }

        val rvList = MediaUtils.getStickerList()
        val mAdpter: StickerAdapter = StickerAdapter(rvList)
        // Each item is a drawable resource id. Adding a sticker also unchecks tab3, which closes
        // the grid.
        mAdpter.setOnItemClickListener { _, _, position -> //贴纸点击监听器
            val resId = mAdpter.getItem(position) as Int
            addSticker(resId)
            findViewById<CheckBox>(ViewIds.cb_edit_tab3).isChecked = false
        }
        findViewById<RecyclerView>(ViewIds.recycler_edit_sticker).layoutManager = GridLayoutManager(this, 4) //每行4个表情
        findViewById<RecyclerView>(ViewIds.recycler_edit_sticker).adapter = mAdpter

        // Runs last because the tab listeners read screenHeight, set above, and animate panels
        // that must already exist.
        checkCurrentTab()
    }

    /**
     * 绑定事件监听器
     */
    private fun bindListeners() {
        // Order matters in all three listeners. Unchecking the previous tab fires its own
        // listener, which sets currentTabBox to null, and only then is this box stored. Swapping
        // the two lines would leave currentTabBox null while a tab is open.
        findViewById<CheckBox>(ViewIds.cb_edit_tab2).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            exportReady = false
            if (isChecked) {
                currentTabBox?.isChecked = false
                currentTabBox = findViewById<CheckBox>(ViewIds.cb_edit_tab2)
                findViewById<CropImageView>(ViewIds.crop_view).visibility = View.VISIBLE
            } else {
                currentTabBox = null
                findViewById<CropImageView>(ViewIds.crop_view).visibility = View.GONE
            }
        }
        findViewById<CheckBox>(ViewIds.cb_edit_tab1).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            exportReady = false
            if (isChecked) {
                currentTabBox?.isChecked = false
                currentTabBox = findViewById<CheckBox>(ViewIds.cb_edit_tab1)
                // The text panel starts just below the screen and slides to y = 0 over 200 ms.
                // Closing it hides the keyboard, slides it back down, and sets it GONE only when
                // that animation ends.
                findViewById<RelativeLayout>(ViewIds.rl_text).y = screenHeight.toFloat()
                findViewById<RelativeLayout>(ViewIds.rl_text).visibility = View.VISIBLE
                animateTextLayout(findViewById<RelativeLayout>(ViewIds.rl_text).y, 0f, null)
            } else {
                KeyboardUtils.hideKeyboard(this)
                currentTabBox = null
                animateTextLayout(0f, screenHeight.toFloat(), object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RelativeLayout>(ViewIds.rl_text).visibility = View.GONE
                    }
                })
            }
        }
        findViewById<CheckBox>(ViewIds.cb_edit_tab3).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            exportReady = false
            if (isChecked) {
                currentTabBox?.isChecked = false
                currentTabBox = findViewById<CheckBox>(ViewIds.cb_edit_tab3)
                // Opens with the down_in animation. animateHide closes it.
                findViewById<LinearLayout>(ViewIds.ll_sticker).startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
                findViewById<LinearLayout>(ViewIds.ll_sticker).visibility = View.VISIBLE
            } else {
                currentTabBox = null
                animateHide(findViewById<LinearLayout>(ViewIds.ll_sticker)) //隐藏贴纸列表
            }
        }
        // Unchecking the tab runs its listener, which hides the keyboard and slides the panel
        // away.
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_close).setOnClickListener {
            findViewById<CheckBox>(ViewIds.cb_edit_tab1).isChecked = false
            //隐藏键盘
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_done).setOnClickListener {
            findViewById<CheckBox>(ViewIds.cb_edit_tab1).isChecked = false
            // The tab is closed first. A text sticker is made only if the preview holds text, and
            // it snapshots the preview at its current size.
            if (findViewById<TextView>(ViewIds.tv_tag_text).length() > 0) addTextSticker() //添加字幕
        }
        // Mirrors every edit into tv_tag_text. That preview, not the EditText, is what
        // addTextSticker renders.
        findViewById<EditText>(ViewIds.et_edit_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ViewIds.tv_tag_text).text = findViewById<EditText>(ViewIds.et_edit_text).text
            }
        })
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_sticker_close).setOnClickListener {
            findViewById<CheckBox>(ViewIds.cb_edit_tab3).isChecked = false
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_sticker_done).setOnClickListener { findViewById<CheckBox>(ViewIds.cb_edit_tab3).isChecked = false }
    }

    /**
     * 选中的TAB
     */
    private fun checkCurrentTab() {
        // Setting isChecked fires the matching listener, which opens the panel as a user tap
        // would.
        when (flag) {
            1, 3 -> findViewById<CheckBox>(ViewIds.cb_edit_tab1).isChecked = true
            5 -> findViewById<CheckBox>(ViewIds.cb_edit_tab3).isChecked = true
            6 -> findViewById<CheckBox>(ViewIds.cb_edit_tab2).isChecked = true
        }
    }

    override fun performAction() {
        super.performAction()
        // Posted to the top bar's queue, so the choice runs after the current UI work. exportReady
        // true casts the current videoPath with curitemtype 2; false starts the export.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post {
            //打开投屏
            if(exportReady){
                startActivity<TpActivity>("path" to videoPath, "curitemtype" to 2)
            }else{ //导出
                finishEdit()
            }
        }
    }
    /**
     * 完成编辑
     */
    fun finishEdit() {
        // The loading view stays up until a callback in the export chain hides it, either on
        // failure or in saveVideo.
        showLoading()
        if (hasOtherEdits) //有像素处理的，视频必须进行编码，
            stopPlayback(mediaModel.path) //停止播放
        else
            saveEdits(mediaModel.path) //保存图片到视频上
    }

    /**
     * 停止播放
     */
    private fun stopPlayback(outVideoPath: String) {
        if (mediaPlayer.isPlaying) mediaPlayer.stop()
    }

    /**
     * 保存图片到视频上
     */
    private fun saveEdits(outVideoPath: String) {
        // Text and image stickers both live in rl_sticker, so one text sticker gives a childCount
        // of 1. That makes hasEdits true and sends the export through exportSnapshot.
        hasEdits = if (findViewById<GraffitiView>(ViewIds.graffiti_view).pathSum > 0 || findViewById<RelativeLayout>(ViewIds.rl_sticker).childCount > 0) true else false
        if (hasEdits)
            exportSnapshot(outVideoPath) //导出图片
        else
            saveVideo(outVideoPath) //保存视频
    }

    /**
     * 导出快照
     */
    private fun exportSnapshot(outVideoPath: String) {

        // Playback is paused before the layer is captured and the export starts; onResume plays on.
        if (mediaPlayer.isPlaying) mediaPlayer.pause()
        // The edit layer is captured and scaled to the video's stored size. Example: a 1080x607
        // layer for a 1920x1080 video scales by about 1.78 on both axes. The PNG goes to the image
        // directory under a timestamp name. The FFmpeg overlay task is then built on the UI
        // thread.
        object : Thread() {
            override fun run() {
                val bitmap = BitmapUtils.captureView(findViewById<FrameLayout>(ViewIds.fl_edit_layer))
                val matrix = Matrix()
                matrix.postScale(1.0f * mediaModel.width / bitmap.width, 1.0f * mediaModel.height / bitmap.height)
                val scalePic = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                val stickerPath: String = App.getContext().getImageDir() + System.currentTimeMillis() + ".png"
                FileOutputStream(File(stickerPath)).use { scalePic!!.compress(Bitmap.CompressFormat.PNG, 100, it) } //100表示不进行压缩
                runOnUiThread {
                    // The overlay covers the whole frame from 0,0. The clip takes a start and a
                    // length in seconds. Example: slides at 2000 and 12000 ms give clip(2.0,
                    // 10.0).
                    val task = FfmpegTask(outVideoPath).apply { addDraw(FfmpegDraw(stickerPath, 0, 0, mediaModel.width.toFloat(), mediaModel.height.toFloat(), false)) }.apply {
                        val start: Float = findViewById<VideoCropSeekBar>(ViewIds.crop_seek_bar).getLeftSlideSecond() / 1000f
                        clip(start, findViewById<VideoCropSeekBar>(ViewIds.crop_seek_bar).getRightSlideSecond() / 1000f - start)
                    }
                    val videoPath: String = App.getContext().getVideoDir() + "/video_" + FileUtils.getTimeName() + ".mp4"
                    // On failure the partial output is deleted and the user is told. On success
                    // the result is passed on to saveVideo.
                    FfmpegRunner.execute(task, FfmpegRunner.OutputCallback(videoPath), object : FfmpegListener {
                        override fun onFailure() {
                            FileUtils.deleteFile(videoPath) //删除有瑕疵和未完成的文件
                            runOnUiThread {
                                hideLoading() //卸载loading
                                Toast.makeText(this@EditvedioActivity, "视频优化失败！", Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun onSuccess() {
                            if (outVideoPath != mediaModel.path) //背景保存的是原路径，不能删除
                                FileUtils.deleteFile(outVideoPath) //删除中间文件
                            // The overlaid result then goes through saveVideo, so cropping, if the
                            // crop view is open, runs as a second pass on that file, without the range.
                            runOnUiThread { saveVideo(videoPath) }
                        }

                        override fun onProgress(progress: Float) {}
                    })
                }
            }
        }.start()
    }

    /**
     * 保存视频
     */
    private fun saveVideo(videoPath: String) {
        // The crop pass runs only if the crop tab is open when saving.
        cropVisible = findViewById<CropImageView>(ViewIds.crop_view).visibility == View.VISIBLE
        if (cropVisible) { //剪切
            if (mediaPlayer.isPlaying) mediaPlayer.pause()
            computeCropRect()
            // The overlay output of exportSnapshot is already cut to the range: only the opened video is cut here.
            val task = FfmpegTask(videoPath).apply { crop(cropWidth, cropHeight, cropX, cropY) }.apply {
                if (videoPath != mediaModel.path) return@apply
                val start: Float = findViewById<VideoCropSeekBar>(ViewIds.crop_seek_bar).getLeftSlideSecond() / 1000f
                clip(start, findViewById<VideoCropSeekBar>(ViewIds.crop_seek_bar).getRightSlideSecond() / 1000f - start)
            }
            val videoEditPath: String = App.getContext().getVideoDir() + "/video_" + FileUtils.getTimeName() + ".mp4"
            // On success the intermediate input is deleted unless it is the source. The new file
            // is then added to the album and the screen closes. On failure the partial file is
            // deleted and loading is hidden.
            FfmpegRunner.execute(task, FfmpegRunner.OutputCallback(videoEditPath), object : FfmpegListener {
                override fun onFailure() {
                    FileUtils.deleteFile(videoEditPath) //删除有瑕疵和未完成的文件
                    runOnUiThread {
                        hideLoading() //卸载loading
                        Toast.makeText(this@EditvedioActivity, "视频编辑失败！", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onSuccess() {
                    if (videoPath != mediaModel.path) //背景保存的是原路径，不能删除
                        FileUtils.deleteFile(videoPath) //删除中间文件
                    runOnUiThread {
                        hideLoading()
                        GalleryUtils.saveVideoToAlbum(this@EditvedioActivity,videoEditPath)
                        Toast.makeText(this@EditvedioActivity, "导出成功~", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }

                override fun onProgress(progress: Float) {}
            })
        } else { //不剪切
            // Without a crop pass, the given file is saved as it stands. If there are no edits at
            // all, the user is told nothing needs exporting.
            hideLoading()
            if (!hasEdits && !hasOtherEdits) Toast.makeText(this, "您未做任何操作，无需导出！", Toast.LENGTH_SHORT).show()
            else {
                GalleryUtils.saveVideoToAlbum(this, videoPath)
                Toast.makeText(this, "导出成功~", Toast.LENGTH_SHORT).show()
            }
            // Whatever the outcome, the screen switches back to casting mode with this file as the
            // video to cast.
            this.videoPath = videoPath
            submitButton.text="投屏"
            exportReady = true
        }
    }

    /**
     * 计算裁剪区域
     */
    private fun computeCropRect() {
        var videoWidth: Float
        var videoHeight: Float
        if (videoRotation == 90 || videoRotation == 270) {
            videoWidth = mediaModel.height.toFloat()
            videoHeight = mediaModel.width.toFloat()
        } else {
            videoWidth = mediaModel.width.toFloat()
            videoHeight = mediaModel.height.toFloat()
        }
        val viewWidth: Float = findViewById<CropImageView>(ViewIds.crop_view).width.toFloat()
        val viewHeight: Float = findViewById<CropImageView>(ViewIds.crop_view).height.toFloat()
        // Example at rotation 0: a 1920-wide video shown in a 1080-wide view has its left edge at
        // 270, which maps to 270*1920/1080 = 480.
        val left: Float = com.edmodo.cropper.cropwindow.edge.Edge.LEFT.coordinate * videoWidth / viewWidth
        val right: Float = com.edmodo.cropper.cropwindow.edge.Edge.RIGHT.coordinate * videoWidth / viewWidth
        val top: Float = com.edmodo.cropper.cropwindow.edge.Edge.TOP.coordinate * videoHeight / viewHeight
        val bottom: Float = com.edmodo.cropper.cropwindow.edge.Edge.BOTTOM.coordinate * videoHeight / viewHeight
        when (videoRotation) {
            90 -> {
                // Example at rotation 90 with a 1920x1080 stored frame and a 1:1 view scale: left
                // 100, right 500, top 200 and bottom 800 give cropX 200, width 600 and height 400.
                // cropY becomes 1080-(400+100) = 580.
                cropX = top
                cropY = left
                cropWidth = bottom - top
                cropHeight = right - left
                cropY = mediaModel.height - (cropHeight + cropY)
            }
            270 -> {
                // At 270 the y origin stays, and x is mirrored against the stored width instead.
                cropX = top
                cropY = left
                cropWidth = bottom - top
                cropHeight = right - left
                cropX = mediaModel.width - (cropWidth + cropX)
            }
            else -> {
                cropX = left
                cropY = top
                cropWidth = right - left
                cropHeight = bottom - top
            }
        }
    }

    /**
     * 添加贴纸
     */
    private fun addSticker(resId: Int) {
        // Each image sticker is an itemSize square centred in rl_sticker. Example: itemSize 300 px
        // and screenHeight 2000 give a Y limit of 1850. Leaving the limits turns the delete label
        // red, and lifting the finger outside them removes the sticker.
        val touchView = TouchView(this)
        touchView.setBackgroundResource(resId)
        val lp = RelativeLayout.LayoutParams(itemSize, itemSize)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        touchView.layoutParams = lp
        touchView.setLimitsX(0, QMUIDisplayHelper.getScreenWidth(this)) //设置X轴的限制范围
        touchView.setLimitsY(0, screenHeight - itemSize / 2) //设置Y轴的限制范围
        touchView.setOnLimitsListener(object : TouchView.OnLimitsListener { //设置贴纸的限制监听器
            override fun OnInnerLimits(deltaX: Float, deltaY: Float) {
                findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.WHITE)
            }

            override fun OnOutLimits(deltaX: Float, deltaY: Float) {
                findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.RED)
            }
        })
        touchView.setOnTouchListener(object : TouchView.OnTouchListener { //触摸监听器
            override fun onDown(view: TouchView, event: MotionEvent) {
                findViewById<TextView>(ViewIds.tv_delete).visibility = View.VISIBLE
            }

            override fun onMove(view: TouchView, event: MotionEvent) {}
            override fun onUp(view: TouchView, event: MotionEvent) {
                findViewById<TextView>(ViewIds.tv_delete).visibility = View.GONE
                if (view.isOutLimits) findViewById<RelativeLayout>(ViewIds.rl_sticker).removeView(view)
            }
        })
        findViewById<RelativeLayout>(ViewIds.rl_sticker).addView(touchView) //添加到贴纸容器中
    }

    /**
     * 添加文字贴纸
     */
    private fun addTextSticker() {
        // Renders the preview TextView at its laid-out size into a bitmap that becomes the
        // sticker's background. Its drag limits and delete rule match those of image stickers.
        val touchView: TouchView = TouchView(applicationContext)
        val lp = RelativeLayout.LayoutParams(findViewById<TextView>(ViewIds.tv_tag_text).getWidth(), findViewById<TextView>(ViewIds.tv_tag_text).getHeight())
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        touchView.layoutParams = lp
        val bitmap = Bitmap.createBitmap(findViewById<TextView>(ViewIds.tv_tag_text).getWidth(), findViewById<TextView>(ViewIds.tv_tag_text).getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        findViewById<TextView>(ViewIds.tv_tag_text).draw(canvas)
        touchView.background = BitmapDrawable(bitmap)
        touchView.setLimitsX(0, screenWidth) //设置X轴的限制范围
        touchView.setLimitsY(0, screenHeight - itemSize / 2) //设置Y轴的限制范围
        touchView.setOnLimitsListener(object : TouchView.OnLimitsListener { //设置贴纸的限制监听器
            override fun OnInnerLimits(deltaX: Float, deltaY: Float) {

                findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.WHITE)
            }

            override fun OnOutLimits(deltaX: Float, deltaY: Float) {

                findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.RED)
            }
        })
        touchView.setOnTouchListener(object : TouchView.OnTouchListener { //触摸监听器
            override fun onDown(view: TouchView, event: MotionEvent) {
                findViewById<TextView>(ViewIds.tv_delete).visibility = View.VISIBLE
            }

            override fun onMove(view: TouchView, event: MotionEvent) {}
            override fun onUp(view: TouchView, event: MotionEvent) {
                findViewById<TextView>(ViewIds.tv_delete).visibility = View.GONE
                if (view.isOutLimits) findViewById<RelativeLayout>(ViewIds.rl_sticker).removeView(view)
            }
        })
        findViewById<RelativeLayout>(ViewIds.rl_sticker).addView(touchView) //添加到贴纸容器中
        // Clearing the EditText also empties the preview through the watcher, ready for the next
        // sticker.
        findViewById<EditText>(ViewIds.et_edit_text).setText("")
    }

    /**
     * 动画隐藏控件
     */
    private fun animateHide(view: View) {
        // Returns at once if the view is already hidden. Any running animation is cleared first.
        // The view is set GONE by a 150 ms timer, not by an animation callback.
        if (view.visibility != View.VISIBLE) return
        view.clearAnimation() //清上一次的动画
        val animation = AnimationUtils.loadAnimation(this, R.anim.down_out)
        view.startAnimation(animation)
        view.postDelayed({
            view.clearAnimation()
            view.visibility = View.GONE
        }, 150)
    }

    /**
     * 动画移动文本布局
     */
    private fun animateTextLayout(fromY: Float, toY: Float, adapter: AnimatorListenerAdapter?) {
        // Moves rl_text's y on every frame for 200 ms. The optional listener lets callers act when
        // the slide ends, such as hiding the panel.
        val animator = ValueAnimator.ofFloat(fromY, toY).setDuration(200)
        animator.addUpdateListener { animation ->
            val translationY = animation.animatedValue as Float
            findViewById<RelativeLayout>(ViewIds.rl_text).y = translationY
        }
        if (adapter != null) animator.addListener(adapter)
        animator.start()
    }

    /**
     * 按下返回键
     */
    override fun handleBackPressed() {
        // Back first closes an open panel by unchecking its tab. Only when no tab is open does it
        // fall through to the default handling.
        currentTabBox?.let {
            //当页面选中的时候，返回页面关闭
            currentTabBox?.isChecked = false
        } ?: run {
            super.handleBackPressed()
        }
    }

    override fun onPause() {
        // The position is saved before pausing, so onResume can restart at the same place.
        playPosition = mediaPlayer.currentPosition
        if (mediaPlayer.isPlaying) mediaPlayer.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Seeks to the saved position, starts playback, and restarts the progress loop, which
        // ended when playback paused.
        mediaPlayer.seekTo(playPosition)
        mediaPlayer.start()
        playbackHandler.requestProgressUpdate()
    }

    override fun onDestroy() {
        // The player is released here; it cannot be used again after this point.
        videoEffect?.cancel()
        mediaPlayer.release()
        super.onDestroy()
    }
}
