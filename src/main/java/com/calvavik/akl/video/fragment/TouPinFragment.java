/*
 * Drives the screen-casting tab. It tracks the current Wi-Fi network through WifiListener
 * callbacks, tracks whether a cast device is connected through a WifiUpdateEvent, and routes taps
 * on three buttons. A tap stores the view id and calls onItemClick; onViewReady then posts
 * handleClickedAction. That method opens TouPinConnectActivity while no device is connected, and
 * otherwise launches a video or picture picker. The picker callback uses the request code to open
 * the mirror, picture-list or video-edit screen with the first picked item.
 */
package com.calvavik.akl.video.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.EditvedioActivity;
import com.calvavik.akl.video.activity.MirrorActivity;
import com.calvavik.akl.video.activity.PiclisttpActivity;
import com.calvavik.akl.video.activity.TouPinConnectActivity;
import com.calvavik.akl.video.base.BaseFragment;
import com.calvavik.akl.video.entity.PickerMediaParameter;
import com.calvavik.akl.video.entity.PickerMediaResutl;
import com.calvavik.akl.video.entity.WifiUpdateEvent;
import com.calvavik.akl.video.view.PickerMediaContract;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import lib.wifi.api.WifiController;
import lib.wifi.api.WifiInfo;
import lib.wifi.api.WifiListener;
import lib.wifi.api.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WifiListener so that initView can register the fragment with the WifiController.
 */
public class TouPinFragment extends BaseFragment implements WifiListener {
    private List<WifiInfo> list = new ArrayList<>();//wifi列表
    private WifiController wifiManager;
    /**
     * Only updateList assigns this, and only ever to true; while it is false, every button leads
     * to the connect screen.
     */
    private boolean connected = false;
    /**
     * Handed to the connect screen: the connected network's name, or 未连接.
     */
    private String wifiName = "未连接";
    @BindView(R.id.cl_ly)
    ConstraintLayout cl_ly;
    @BindView(R.id.del)
    ImageView del;
    @BindView(R.id.qib_lb)
    QMUIAlphaImageButton qib_lb;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.wangluo)
    TextView wangluo;
    @BindView(R.id.tv_lianjie)
    TextView tv_lianjie;
    /**
     * Boxed and null until the first onWifiListUpdated callback; it is passed to the connect screen as it
     * stands.
     */
    private Boolean isWifiConnected;

    /**
     * 0, the default, counts as no tap, because handleClickedAction acts only on positive ids.
     */
    private int clickedViewId;
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_toupin;
    }


    @Override
    protected void initView() {
        // Registered during initView, because AndroidX refuses this call once the fragment is
        // STARTED.
        pickerLauncher = registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResutl>() {
            @Override
            public void onActivityResult(PickerMediaResutl pickerMediaResutl) {
                if (pickerMediaResutl.isPicker()) {
                    // Code 0 comes from btn_calvavik and opens MirrorActivity, code 1 from xiangce
                    // opens PiclisttpActivity, and code 2 from video opens EditvedioActivity; each
                    // receives only the first picked item.
                    switch (pickerMediaResutl.getRequestCode()) {
                        case 0:
                            // The title passed in is the fixed string 视频镜像, not the file name.
                            MirrorActivity.Launcher.start(activity, pickerMediaResutl.getResultData().get(0).getPath(),"视频镜像");
                            break;
                        case 1:
                            Intent intent = new Intent(activity, PiclisttpActivity.class);
                            // The picture's path travels in the picturePath extra.
                            intent.putExtra("picturePath",pickerMediaResutl.getResultData().get(0).getPath());
                            startActivity(intent);
                            break;
                        case 2:
                            EditvedioActivity.Launcher.launch(activity, 0,pickerMediaResutl.getResultData().get(0),0);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The fragment registers itself for the Wi-Fi list callback declared below.
        wifiManager = WifiManager.create(getActivity());
        wifiManager.register(this);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Posting to cl_ly defers the action to the UI thread's message queue, so it runs after
        // onViewReady returns.
        cl_ly.post(()->{
            handleClickedAction();
        });
    }

    //未连接设备时先进入连接页，已连接则选择媒体
    private void handleClickedAction() {
        if (clickedViewId > 0) {
            switch (clickedViewId) {
                case R.id.btn_calvavik:
                    if (!connected) {
                        // For example, with connected false and the phone on network X, a tap on
                        // btn_calvavik sends type 镜像投屏, isWifi true and wifiName X.
                        Intent intent = new Intent(getContext(), TouPinConnectActivity.class);
                        intent.putExtra("type", "镜像投屏");
                        intent.putExtra("isWifi", isWifiConnected);
                        intent.putExtra("wifiName", wifiName);
                        startActivity(intent);
                    }else{
                        // Once a device is connected, the same button picks a video with code 0
                        // instead.
                        pickerLauncher.launch(new PickerMediaParameter().video().requestCode(0));
                    }
                    break;
                case R.id.video:
                    if (!connected) {
                        Intent intent = new Intent(getContext(), TouPinConnectActivity.class);
                        intent.putExtra("type", "视频投屏");
                        intent.putExtra("isWifi", isWifiConnected);
                        intent.putExtra("wifiName", wifiName);
                        startActivity(intent);
                    }else{
                        pickerLauncher.launch(new PickerMediaParameter().video().requestCode(2));
                    }
                    break;
                case R.id.xiangce:
                    if (!connected) {
                        Intent intent = new Intent(getContext(), TouPinConnectActivity.class);
                        intent.putExtra("type", "相片投屏");
                        intent.putExtra("isWifi", isWifiConnected);
                        intent.putExtra("wifiName", wifiName);
                        startActivity(intent);
                    }else{
                        // Only xiangce asks for a picture; the other two buttons pick videos.
                        pickerLauncher.launch(new PickerMediaParameter().picture().requestCode(1));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    //EventBus接收更新使用的单元
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(WifiUpdateEvent event) {
        // A null event or an empty name changes nothing.
        if (event != null && !event.name.isEmpty()) {
            tv_lianjie.setText("当前连接："+event.name);
            this.connected = true;
        }
    }


    @Override
    public void onWifiListUpdated(List<WifiInfo> list) {
        // For an empty or null list, the label becomes 当前网络：未连接, the name becomes 未连接 and the flag
        // becomes false.
        if (list == null || list.size() == 0) {
            wangluo.setText("当前网络：未连接");
            wifiName = "未连接";
            isWifiConnected = false;
        } else {
            // The flag is reset first so that only the loop can mark the network as connected. The
            // recursive call below passes null, so it runs the branch above once and does not
            // recurse further.
            isWifiConnected = false;
            // If several entries have isConnected() true, the name of the last one is kept.
            for (WifiInfo wifi : list) {
                if (wifi.isConnected()) {
                    wangluo.setText("当前网络：" + wifi.name());
                    Log.d("TAG", "onWifiChanged: " + wifi.name());
                    this.wifiName = wifi.name();
                    isWifiConnected = true;
                }
            }
            // A list in which no entry is connected counts as no network too.
            if (!isWifiConnected) onWifiListUpdated(null);
        }
    }

    @OnClick
    public void onClick(View view) {
        // The id is handled later by handleClickedAction, not here.
        clickedViewId = view.getId();
        onItemClick();
    }
}
