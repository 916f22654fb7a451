// Stand-in for the kotlin-android-extensions synthetic views of activity_fun_mirror (plugin not
// usable): each property looks its view up by R.id.
package kotlinx.android.synthetic.main.activity_fun_mirror

import android.app.Activity
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView
import com.banma.dtq.tp.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.top_bar: QMUITopBarLayout get() = findViewById<QMUITopBarLayout>(R.id.top_bar)!!
val Activity.texture_view: TextureView get() = findViewById<TextureView>(R.id.texture_view)!!
val Activity.btn_mirror: ImageView get() = findViewById<ImageView>(R.id.btn_mirror)!!
val Activity.top_banner_container: FrameLayout get() = findViewById<FrameLayout>(R.id.top_banner_container)!!
val Activity.bottom_banner_container: FrameLayout get() = findViewById<FrameLayout>(R.id.bottom_banner_container)!!
