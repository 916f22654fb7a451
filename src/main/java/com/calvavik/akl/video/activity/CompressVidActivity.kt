/*
 * Compresses a list of videos one after another with an ffmpeg command line. init reads the list
 * from the "list" extra, previews the first file and prints every path. processVideo starts at
 * index 0; each finished or failed run calls next, which compresses the following index on the UI
 * thread until the list ends. Every run reports through a callback that createProcessCallback
 * builds for that run's output path.
 */
package com.calvavik.akl.video.activity

import Jni.NativeUtil
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import com.banma.dtq.tp.R
import com.calvavik.akl.video.App
import com.calvavik.akl.video.entity.MediaModel
import com.calvavik.akl.video.util.FileUtils
import ffmpeg.FfmpegListener
import ffmpeg.FfmpegRunner

/**
 * 压缩视频
 */
class CompressVidActivity : VideoProcessActivity() {

    private var models: List<MediaModel> = emptyList()

    override fun getLayoutId(): Int = R.layout.activity_compress

    override fun init() {
        initTopBar(findViewById(R.id.top_bar))
        // A missing extra becomes an empty list, so the check below ends the screen instead of
        // reading models[0].
        models = intent.getParcelableArrayListExtra<MediaModel>("list") ?: emptyList()
        if (models.isEmpty()) {
            Toast.makeText(this, "视频有误或不存在！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        playVideo(findViewById(R.id.video_view), models[0].path)
        findViewById<TextView>(R.id.tv_compress_list)!!.text = models.joinToString("\n") { it.path }
        loadBanner(findViewById<FrameLayout>(R.id.top_banner_container), findViewById(R.id.bottom_banner_container))
    }

    override fun processVideo() {
        findViewById<VideoView>(R.id.video_view)!!.pause()
        prepareProcess()
        compress(0)
    }

    /**
     * Compresses one video at a time (half the size, a lower quality) and goes on with the next
     * when it is done.
     */
    private fun compress(index: Int) {
        val path = models[index].path
        // The index in the name gives each file of one batch its own output name.
        val outputPath = "${App.getContext().getOutputDir()}/video_${FileUtils.uniqueId()}_$index.mp4"
        val callback = createProcessCallback(outputPath)
        // trunc(iw/4)*2 halves each side and rounds it down to an even number: a width of 1921
        // gives trunc(480.25)*2 = 960. crf 30 with the superfast preset favours speed and size
        // over quality, and the audio bitrate is set to 64k.
        val cmd = "-i $path -vf scale=trunc(iw/4)*2:trunc(ih/4)*2 -crf 30 -preset superfast -b:a 64k $outputPath"
        FfmpegRunner.execute(cmd, NativeUtil.getDurationUs(path), object : FfmpegListener {
            // A failure still moves on to the next file, so one bad file does not stop the rest of
            // the batch.
            override fun onFailure() {
                callback.onFailure()
                next(index)
            }

            override fun onSuccess() {
                callback.onSuccess()
                next(index)
            }

            override fun onProgress(progress: Float) = callback.onProgress(progress)
        })
    }

    private fun next(index: Int) {
        // Does nothing after the last index. Otherwise it switches to the UI thread before calling
        // prepareProcess and compressing the next file.
        if (index + 1 < models.size) runOnUiThread {
            prepareProcess()
            compress(index + 1)
        }
    }

    companion object {
        fun start(context: Context?, list: List<MediaModel>) {
            // The list is copied into an ArrayList because putParcelableArrayListExtra accepts
            // only that type.
            context?.startActivity(Intent(context, CompressVidActivity::class.java)
                    .putParcelableArrayListExtra("list", ArrayList(list))
                    .putExtra("title", "视频压缩"))
        }
    }
}
