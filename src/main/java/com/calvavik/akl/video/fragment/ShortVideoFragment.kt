/*
 * Runs a vertically paged feed of videos that shares one VideoView, moving it into whichever page
 * is selected, and tracks Wi-Fi state for casting. initViews must create the controller, the
 * player and the preload manager before initViewPager, because the page callbacks use these
 * lateinit fields. Scroll callbacks report the current index and scroll direction to the preload
 * manager, and page selection calls startPlayback. Wi-Fi callbacks and EventBus events fill
 * wifiName, wifiConnected and wifiNameSet, which onFirstShow reads to choose which casting screen
 * to open for the current video.
 */
package com.calvavik.akl.video.fragment

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.banma.dtq.tp.R
import xyz.doikki.videoplayer.player.VideoView
import com.calvavik.akl.video.activity.TouPinConnectActivity
import com.calvavik.akl.video.activity.TpActivity
import com.calvavik.akl.video.base.BaseFragment
import com.calvavik.akl.video.entity.MessageEvent
import com.calvavik.akl.video.entity.VideoModel
import com.calvavik.akl.video.entity.WifiUpdateEvent
import com.calvavik.akl.video.utils.ThisUtils
import com.calvavik.akl.video.toktik.TikTokController
import com.calvavik.akl.video.toktik.VerticalViewPager
import com.calvavik.akl.video.toktik.PreloadManager
import com.calvavik.akl.video.toktik.VideoPagerAdapter
import com.calvavik.akl.video.toktik.VideoViewUtils
import lib.wifi.api.WifiController
import lib.wifi.api.WifiInfo
import lib.wifi.api.WifiListener
import lib.wifi.api.WifiManager
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class ShortVideoFragment : BaseFragment(), WifiListener {

    /**
     * Index of the page that holds the player; startPlayback updates it only when it finds a page
     * view for the requested index.
     */
    private var mCurPos = 0
    /**
     * The first successful attach pauses instead of starting, then clears this flag so later page
     * changes play at once.
     */
    private var firstPlay = true
    private var wifiNameSet = false
    private var wifiConnected = false
    private lateinit var manager: WifiController
    private var wifiName = "未连接"
    private lateinit var mVideoView: VideoView

    private val mVideoList = arrayListOf<VideoModel>()
    private lateinit var adapter: VideoPagerAdapter
    private lateinit var mController: TikTokController
    private lateinit var mPreloadManager: PreloadManager

    private fun initViewPager() {
        mVideoList.addAll(ThisUtils.getVideoList())
        adapter = VideoPagerAdapter(mVideoList)
        requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).adapter = adapter
        requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).overScrollMode = View.OVER_SCROLL_NEVER
        // Keeps up to four pages on each side attached, so startPlayback can find the selected
        // page among the pager's child views.
        requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).offscreenPageLimit = 4
        requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Records the item a drag began on; scrolledBackward becomes true when the pager
            // reports a lower index than that item.
            private var scrollStartItem = 0
            private var scrolledBackward = false
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    scrollStartItem = requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).currentItem
                }
                // Both branches pass mCurPos, which changes only in startPlayback.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.onPageIdle(mCurPos, scrolledBackward)
                } else {
                    mPreloadManager.onPageScrolling(mCurPos, scrolledBackward)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // While the reported position equals the start item, the direction from the
                // previous move is kept.
                if (position == scrollStartItem) {
                    return
                }
                // For example, a drag that starts on item 3 and reports position 2 gives 2 < 3, so
                // scrolledBackward is true.
                scrolledBackward = position < scrollStartItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Selecting the page already playing does nothing, so the player is not reloaded.
                if (position == mCurPos) return
                startPlayback(position)
            }
        })
        // Posting waits until the pager has laid out its children, so page 0 can be found and
        // given the player.
        requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).post { startPlayback(0) }
    }

    private fun startPlayback(newPosition: Int) {
        var i = 0
        val n = requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).childCount

        // Each child view is tagged with its ViewHolder; if no child matches newPosition, nothing
        // changes, not even mCurPos.
        while (i < n) {
            val itemView = requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).getChildAt(i)
            val viewHolder = itemView.tag as VideoPagerAdapter.ViewHolder
            if (viewHolder.position == newPosition) {
                // The single player is released and detached before it is reused in another page's
                // container.
                mVideoView.release()
                VideoViewUtils.detachFromParent(mVideoView) //把videoView从原来的容器中移除
                val videoModel = mVideoList[newPosition]
                onVideoChanged(videoModel)
                // The URL for the model's path comes from the preload manager.
                mVideoView.setUrl(mPreloadManager.getPlayUrl(videoModel.path)) //设置视频地址
                mController.addControlComponent(viewHolder.tiktokView, true)
                val container = viewHolder.container
                // Index 0 places the video beneath the container's other children.
                container.addView(mVideoView, 0)
                // 首次加载只暂停，不自动播放
                if (firstPlay) {
                    mVideoView.pause()
                    firstPlay = false
                } else {
                    mVideoView.start() //开始播放
                }

                mCurPos = newPosition
                break
            }
            i++
        }
    }

    private fun onVideoChanged(videoModel: VideoModel) {
    }

    override fun onWifiListUpdated(wifiInfos: List<WifiInfo>?) {
        // A null list is ignored and an empty one marks Wi-Fi as not connected. A non-empty list
        // sets wifiConnected to true whether or not any entry reports isConnected. wifiName takes
        // the name of the last entry that reports isConnected, or otherwise keeps its previous
        // value.
        wifiInfos?.let {
            if (it.isEmpty()) {
                wifiConnected = false
            } else {
                it.forEach { wifi ->
                    if (wifi.isConnected) {
                        wifiName = wifi.name()
                    }
                }
                wifiConnected = true
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doMessageEvent(messageEvent: MessageEvent) {
        // Position 1 resumes playback, and any other value pauses it.
        if (messageEvent.position != 1) {
            mVideoView.pause()
        } else {
            mVideoView.start()
        }
    }

    override fun getLayoutId() = R.layout.fragment_main3


    override fun initWifiManager() {
        manager = WifiManager.create(activity)
        // Registering this fragment makes onWifiListUpdated receive the controller's list updates.
        manager.register(this)
    }

    override fun initViews() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("短视频投屏")
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("投屏", R.id.top_bar_right_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onCastRequested()
                mVideoView.pause()
            }
        })

        // The controller is built first because getVideoView takes it, and initViewPager runs last
        // because its callbacks use all three objects.
        mController = TikTokController(context)
        mVideoView = ThisUtils.getVideoView(context, mController)
        mPreloadManager = PreloadManager.getInstance(activity)
        initViewPager()
    }

    override fun onFirstShow() {
        super.onFirstShow()
        requireView().findViewById<VerticalViewPager>(R.id.vvp_main3).post {
            if (wifiNameSet) {
                // When wifiNameSet is true, the current video's path opens TpActivity directly
                // with curitemtype 2. Otherwise TouPinConnectActivity is started for a result with
                // request code 100 and receives the current Wi-Fi state.
                AnkoInternals.internalStartActivity(requireActivity(), TpActivity::class.java, arrayOf(
                        "path" to mVideoList[mCurPos].path,
                        "curitemtype" to 2
                ))
            } else {
                startActivityForResult(Intent(context, TouPinConnectActivity::class.java).apply {
                    putExtra("type", "短视频投屏")
                    putExtra("path", mVideoList[mCurPos].path)
                    putExtra("isWifi", wifiConnected)
                    putExtra("wifiName", wifiName)
                }, 100)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preload manager and the shared player are released when the fragment is destroyed.
        mPreloadManager.release()
        mVideoView.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateList(event: WifiUpdateEvent?) {
        event?.let {
            // Any non-empty name sets the flag, and no code here sets it back to false.
            if (it.name.isNotEmpty()) {
                wifiNameSet = true
            }
        }
    }
}
