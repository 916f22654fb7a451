/*
 * Plays the chosen video and, on request, writes a reversed copy of it with ffmpeg. The two
 * checkboxes decide whether the picture, the sound or both are reversed, and each choice maps to
 * one ffmpeg command line. That command goes to FfmpegRunner along with the input's duration and a
 * callback built by the base class for the output file. The activity's pause and resume hooks keep
 * the preview's playback position between pauses.
 */
package com.calvavik.akl.video.activity

import Jni.NativeUtil
import android.content.Context
import android.widget.Toast
import com.banma.dtq.tp.R
import com.calvavik.akl.video.App
import com.calvavik.akl.video.util.FileUtils
import ffmpeg.FfmpegRunner
import kotlinx.android.synthetic.main.activity_fun_inverted.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * 倒放视频
 */
class InvertedActivity : VideoProcessActivity() {

    private var savedPosition: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_fun_inverted

    override fun init() {
        initTopBar(top_bar)
        if (checkVideoPath()) {
            playVideo(video_view, videoPath)
        }
        loadBanner(top_banner_container, bottom_banner_container)
    }

    override fun processVideo() {
        // Both boxes cleared would give no reversal at all, so the run is refused before any
        // processing state is set up.
        if (!cb_inverted_audio.isChecked && !cb_inverted_video.isChecked) {
            Toast.makeText(this, "至少有一个视频或音频倒放！", Toast.LENGTH_SHORT).show()
            return
        }
        if (video_view.isPlaying) video_view.pause()
        prepareProcess()

        // The output keeps the extension of the input's file name, ".mp4" when it has none:
        // "/sdcard/clip.mov" gives ".mov".
        val outputPath = "${App.getContext().getOutputDir()}/video_${FileUtils.uniqueId()}.${File(videoPath).extension.ifEmpty { "mp4" }}"
        // Both boxes checked keeps this default, the only command that reverses both streams and
        // sets the x264 preset.
        var cmd = "-i $videoPath -vf reverse -af areverse -preset superfast $outputPath"
        if (cb_inverted_video.isChecked && !cb_inverted_audio.isChecked) {
            cmd = "-i $videoPath -vf reverse $outputPath"
        }
        if (!cb_inverted_video.isChecked && cb_inverted_audio.isChecked) {
            // Audio only: -map 0 keeps every input stream and -c:v copy passes the video through
            // unencoded, so only the audio is rewritten.
            cmd = "-i $videoPath -map 0 -c:v copy -af areverse $outputPath"
        }
        FfmpegRunner.execute(cmd, NativeUtil.getDurationUs(videoPath), createProcessCallback(outputPath))
    }

    override fun onPause() {
        if (video_view.isPlaying) {
            // The position is saved only when the view is playing, so a pause while already
            // stopped keeps the earlier value.
            savedPosition = video_view.currentPosition
            video_view.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts on every resume from savedPosition, which is 0 if the view was never
        // paused while playing.
        if (!video_view.isPlaying) {
            video_view.seekTo(savedPosition)
            video_view.start()
        }
    }

    companion object Launcher {
        fun start2(context: Context, path: String, title: String) {
            context.startActivity<InvertedActivity>("videoPath" to path, "title" to title)
        }
    }

}
