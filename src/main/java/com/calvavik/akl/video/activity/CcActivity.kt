/*
 * Lets the user pick a time range of one video on a VideoCropSeekBar and cuts that range into a
 * new file with ffmpeg. init plays the video, sets the bar's maximum to the full length, and keeps
 * the range label and the player position in step with the bar. processVideo turns the bar's
 * millisecond handle positions into a start and a length in seconds for FfmpegTask.clip, then runs
 * the task into the app's video folder.
 */
package com.calvavik.akl.video.activity

import Jni.NativeUtil
import android.content.Context
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.banma.dtq.tp.R
import com.calvavik.akl.video.App
import com.calvavik.akl.video.util.FileUtils
import com.calvavik.akl.video.util.MediaUtils
import com.calvavik.akl.video.view.VideoCropSeekBar
import ffmpeg.FfmpegRunner
import ffmpeg.FfmpegTask
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * 裁剪视频时长
 */
class CcActivity : VideoProcessActivity() {

    private val videoView by lazy { findViewById<VideoView>(R.id.video_view)!! }
    private val seekBar by lazy { findViewById<VideoCropSeekBar>(R.id.video_crop_seek_bar)!! }

    override fun getLayoutId(): Int = R.layout.activity_cc

    override fun init() {
        initTopBar(findViewById(R.id.top_bar))
        if (checkVideoPath()) {
            playVideo(videoView, videoPath)
            // getDurationUs gives microseconds, so dividing by 1000 gives the milliseconds the bar
            // and the label use: 90,000,000 µs becomes 90,000 ms.
            val duration = NativeUtil.getDurationUs(videoPath) / 1000
            seekBar.setVideoUri(Uri.parse(videoPath))
            seekBar.setCropMaxInterval(duration)
            showRange(0, duration)
            // Each handle move refreshes the label and jumps playback to the left handle, so the
            // preview starts where the cut will start.
            seekBar.setOnSectionChange { _, _ ->
                showRange(seekBar.leftSlideSecond, seekBar.rightSlideSecond)
                videoView.seekTo(seekBar.leftSlideSecond.toInt())
            }
        }
        loadBanner(findViewById<FrameLayout>(R.id.top_banner_container), findViewById(R.id.bottom_banner_container))
    }

    private fun showRange(left: Long, right: Long) {
        findViewById<TextView>(R.id.tv_cc_range)!!.text = "${MediaUtils.formatTime(left)} - ${MediaUtils.formatTime(right)}"
    }

    override fun processVideo() {
        if (videoView.isPlaying) videoView.pause()
        prepareProcess()
        // Keeps the source file's extension, or uses mp4 when it has none: clip.mov gives .mov and
        // clip gives .mp4.
        val outputPath = "${App.getContext().getOutputDir()}/video_${FileUtils.uniqueId()}.${File(videoPath).extension.ifEmpty { "mp4" }}"
        // The seek bar gives milliseconds; the task takes a start and a length in seconds.
        val start = seekBar.leftSlideSecond / 1000f
        val task = FfmpegTask(videoPath)
        // The length is right minus left: handles at 2000 ms and 7500 ms give a start of 2.0 s and
        // a length of 5.5 s.
        task.clip(start, seekBar.rightSlideSecond / 1000f - start)
        FfmpegRunner.execute(task, FfmpegRunner.OutputCallback(outputPath), createProcessCallback(outputPath))
    }

    companion object {
        fun start(context: Context?, path: String) {
            context?.startActivity<CcActivity>("videoPath" to path, "title" to "视频裁剪")
        }
    }
}
