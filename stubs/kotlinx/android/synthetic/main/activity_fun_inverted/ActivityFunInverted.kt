// Stand-in for the kotlin-android-extensions synthetic views of activity_fun_inverted (plugin not
// usable): each property looks its view up by R.id.
package kotlinx.android.synthetic.main.activity_fun_inverted

import android.app.Activity
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.VideoView
import com.banma.dtq.tp.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.top_bar: QMUITopBarLayout get() = findViewById<QMUITopBarLayout>(R.id.top_bar)!!
val Activity.video_view: VideoView get() = findViewById<VideoView>(R.id.video_view)!!
val Activity.cb_inverted_audio: CheckBox get() = findViewById<CheckBox>(R.id.cb_inverted_audio)!!
val Activity.cb_inverted_video: CheckBox get() = findViewById<CheckBox>(R.id.cb_inverted_video)!!
val Activity.top_banner_container: FrameLayout get() = findViewById<FrameLayout>(R.id.top_banner_container)!!
val Activity.bottom_banner_container: FrameLayout get() = findViewById<FrameLayout>(R.id.bottom_banner_container)!!
