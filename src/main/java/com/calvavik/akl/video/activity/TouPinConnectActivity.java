/*
 * Runs the cast-connection screen. Once the storage permission is granted, it initializes the
 * screening manager, and only a successful init lets startScreening register a device callback and
 * begin searching. Found devices fill the list; tapping a row records selectedDevice and sets
 * selectMode to 1, and the button then asks the controller to connect. The controller reports back
 * through the ScreeningListener methods, and a success code sets connected, after which the same
 * button opens a media picker chosen by the type extra. The picker result starts a follow-up
 * screen and closes this one, and onDestroy detaches the callback and disconnects.
 */
package com.calvavik.akl.video.activity;

import android.Manifest;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.banma.dtq.tp.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvavik.akl.video.App;
import com.calvavik.akl.video.adapter.DeviceListAdapter;
import com.calvavik.akl.video.base.BaseActivity;
import com.calvavik.akl.video.entity.PickerMediaParameter;
import com.calvavik.akl.video.entity.PickerMediaResutl;
import com.calvavik.akl.video.entity.WifiUpdateEvent;
import com.calvavik.akl.video.util.KeyboardUtils;
import com.calvavik.akl.video.view.DividerItemDecoration;
import com.calvavik.akl.video.view.PickerMediaContract;
import com.calvavik.lib.screening.ScreeningManager;
import com.calvavik.lib.screening.ScreeningController;
import com.calvavik.lib.screening.model.ScreeningDevice;
import com.calvavik.lib.screening.listener.DeviceFoundCallback;
import com.calvavik.lib.screening.listener.ScreeningListener;
import com.calvavik.lib.screening.listener.ScreeningStartCallback;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TouPinConnectActivity extends BaseActivity implements ScreeningListener {
    /**
     * Set only by a row tap, and connected to when the button is pressed while selectMode is 1.
     */
    private ScreeningDevice selectedDevice;
    private DeviceFoundCallback deviceFoundCallback;
    /**
     * Created in startScreening, so it stays null until the manager init succeeds; onClick uses it
     * to connect.
     */
    private ScreeningController screeningController;
    private DeviceListAdapter adapter;
    /**
     * Replaced by each non-empty list the manager reports, and row taps index into it, so its
     * positions must match what the adapter shows.
     */
    private List<ScreeningDevice> devices = new ArrayList<>();
    @BindView(R.id.wifiName)
    TextView wifiName;
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    /**
     * Becomes true only in onConnected with the success code; it decides whether the button
     * connects or launches the picker, and whether onDestroy disconnects.
     */
    private boolean connected = false;
    /**
     * Read from the intent in init; it is shown as the top bar title and selects the branch taken
     * in onClick.
     */
    private String type;
    /**
     * Forwarded unchanged to TpActivity, and only on the short-video branch.
     */
    private String path = "";
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    private int selectMode = 0; // 0: 未选择设备  1: 已选择设备
    @BindView(R.id.sousuo)
    Button sousuo;
    @BindView(R.id.empty)
    LinearLayout empty;

    /**
     * Registered from init, while the activity is being created, as registerForActivityResult
     * requires; results go to handlePickerResult.
     */
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect;

    }

    /**
     * Starts device search again only when the storage permission check passes; a failed init is
     * reported and nothing retries it.
     */
    @Override
    protected void startDiscovery() {
        super.startDiscovery();
        if (XXPermissions.isGranted(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            ScreeningManager.getInstance().init(App.getInstance(), new ScreeningStartCallback() {
                @Override
                public void onFailed() {
                    Toast.makeText(appContext, "投屏服务初始化失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    startScreening();
                }
            });

        }

    }


    @Override
    protected void init() {
        topbar.addLeftBackImageButton().setOnClickListener(v -> onTopbarBack(v));
        type = getIntent().getStringExtra("type");
        path = getIntent().getStringExtra("path");
        topbar.setTitle(type);
        boolean isWifi = getIntent().getBooleanExtra("isWifi", false);
        String wifiNamestr = getIntent().getStringExtra("wifiName");
        // An empty network name shows a not-connected label instead of blank text.
        if (wifiNamestr.isEmpty()){
            wifiName.setText("未连接");
        }else {
            wifiName.setText(wifiNamestr);

        }
        ScreeningManager.setDebug(false);
        // The manager is initialized only after this request succeeds with every permission
        // granted; a denial or a partial grant opens the dialog that points the user to the
        // settings page.
        XXPermissions.with(appContext).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList, boolean isAllGranted) {
                showPermissionDialog();

            }

            @Override
            public void onGranted(List<String> grantedList, boolean isAllGranted) {
                if (isAllGranted) {
                    ScreeningManager.getInstance().init(App.getInstance(), new ScreeningStartCallback() {
                        @Override
                        public void onFailed() {
                            Toast.makeText(appContext, "投屏服务初始化失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            startScreening();
                        }
                    });
                } else {
                    showPermissionDialog();
                }
            }

        });
        adapter = new DeviceListAdapter();
        list.setLayoutManager(new LinearLayoutManager(appContext));
        list.setAdapter(adapter);
        // Rows are separated by a 7 dp white divider, and dp2px converts it to pixels for the
        // screen density.
        list.addItemDecoration(new DividerItemDecoration(appContext, 0, KeyboardUtils.dp2px(appContext, 7.0F), ContextCompat.getColor(activity, R.color.white)));

        // A tap only marks a selection; connecting waits for the button.
        adapter.setOnItemClickListener((bga, view, position) -> onDeviceItemClick(bga, view, position));
        registerPicker();
        loadBanner(bannerView, findViewById(R.id.bannerView2));

    }

    /**
     * Builds a fresh controller that reports back to this activity, registers the device callback
     * on the manager, and then starts the search.
     */
    private void startScreening() {
        screeningController = new ScreeningController(activity);
        screeningController.setScreeningListener(this);
        deviceFoundCallback = new DeviceFoundCallback() {
            @Override
            public void onDeviceChanged(List<ScreeningDevice> deviceList) {
                // Any report, even an empty one, ends the loading indicator shown by onClick.
                hideLoading();
                if (deviceList != null) {
                    // An empty or null report shows the empty view but leaves devices and the
                    // adapter unchanged, so a row selected earlier still points at a valid device.
                    if (deviceList.size() == 0) {
                        empty.setVisibility(View.VISIBLE);

                    } else {
                        // The manager's list is kept by reference and handed to the adapter, so
                        // devices.get(position) in onDeviceItemClick refers to the rows on screen.
                        devices = deviceList;
                        Log.d("TAG", "onDeviceChanged: " + devices);
                        empty.setVisibility(View.GONE);
                        adapter.setList(devices);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    empty.setVisibility(View.VISIBLE);
                }
                Log.i("8899", "onDeviceChanged: ");
            }
        };
        ScreeningManager.getInstance().setDeviceFoundCallback(deviceFoundCallback);
        ScreeningManager.getInstance().startSearch();
    }

    @Override
    public void onConnectFailed(ScreeningDevice device, int status, int sourceChannel) {
        // A failure only shows a toast; connected stays false, so the button keeps its connect
        // behaviour.
        Toast.makeText(appContext, "连接设备失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected(ScreeningDevice device, int code) {
        // Only 100000 is treated as success; any other code leaves the screen unconnected and
        // shows no message.
        if (code == 100000) {
            // The device is stored on the App singleton, and its name is posted in a
            // WifiUpdateEvent on the default EventBus for any subscribers.
            App.getInstance().setConnectedDevice(device);
            EventBus.getDefault().post(new WifiUpdateEvent(device.getName()));
            Toast.makeText(appContext, "连接设备成功", Toast.LENGTH_SHORT).show();
            // Relabels the button, which from now on launches the picker instead of connecting.
            sousuo.setText("开始投屏");
            connected = true;


        }


    }


    private void onTopbarBack(View v) {
        finish();
    }

    /**
     * Records the tapped device and highlights its row; tapping another row replaces both.
     */
    private void onDeviceItemClick(BaseQuickAdapter<?, ?> bga, View view, int position) {
        selectedDevice = devices.get(position);
        adapter.setSelectedPosition(position);
        selectMode = 1;
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.sousuo)
    public void onClick() {
        // When connected, three types each launch the picker with their own request code (0, 1,
        // 2), which handlePickerResult switches on. The fourth type skips the picker and opens
        // TpActivity with the intent's path. A type matching none of the four does nothing.
        if (connected) {
            Toast.makeText(appContext, "连接设备成功", Toast.LENGTH_SHORT).show();
            if (type.equals("镜像投屏")) {
                pickerLauncher.launch(new PickerMediaParameter().video().requestCode(0));
            } else if (type.equals("相片投屏")) {
                pickerLauncher.launch(new PickerMediaParameter().picture().requestCode(1));
            } else if (type.equals("视频投屏")) {
                pickerLauncher.launch(new PickerMediaParameter().video().requestCode(2));
            } else if (type.equals("短视频投屏")) {
                Intent intent = new Intent(appContext, TpActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("curitemtype", 2);
                startActivity(intent);
                finish();
            }


        } else {
            // When not connected, the loading indicator is shown first and hidden again on each
            // early exit; on the connect path it stays up until the next device report.
            showLoading("正在搜索");
            if (devices != null) {
                if (selectMode == 1) {
                    // The connection result arrives later in onConnected or onConnectFailed, and
                    // startScreening then runs again, re-registering the callback and restarting
                    // the search.
                    screeningController.connect(selectedDevice);
                    startScreening();
                } else {
                    Toast.makeText(appContext, "请先择要连接的设备", Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            } else {
                Toast.makeText(appContext, "没有发现可以连接的设备", Toast.LENGTH_SHORT).show();
                hideLoading();
            }

        }
    }


    /**
     * Does nothing when the picker returns without a pick; otherwise only the first selected item
     * is used, and the request code set in onClick picks the next screen. For example, a picture
     * pick with code 1 opens PiclisttpActivity with that picture's path.
     */
    private void handlePickerResult(PickerMediaResutl resutl) {
        if (resutl.isPicker()) {
            switch (resutl.getRequestCode()) {
                case 0:
                    MirrorActivity.Launcher.start(appContext, resutl.getResultData().get(0).getPath(), "视频镜像");
                    break;
                case 1:
                    Intent intent = new Intent(appContext, PiclisttpActivity.class);
                    intent.putExtra("picturePath", resutl.getResultData().get(0).getPath());
                    startActivity(intent);

                    break;
                case 2:
                    EditvedioActivity.Launcher.launch(appContext, 0, resutl.getResultData().get(0), 0);

                    break;
            }
            // This screen closes after any completed pick, even when the request code matches no
            // case.
            finish();

        }
    }

    /**
     * The cancel action only dismisses the dialog; the other action opens the system page for the
     * storage permission. Initialization is not re-run here, and that is left to startDiscovery.
     */
    private void showPermissionDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(appContext);
        builder.setTitle("权限");
        builder.setMessage("您拒绝了部分权限，会导致您无法体验应用功能");
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
            }
        });
        builder.addAction("去授权", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                XXPermissions.startPermissionActivity(appContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void registerPicker() {
        pickerLauncher = registerForActivityResult(new PickerMediaContract(), resutl -> handlePickerResult(resutl));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager outlives this screen: it must not keep reporting devices to it.
        ScreeningManager.getInstance().setDeviceFoundCallback(null);
        if (connected) {
            // Ends only a connection that this screen made; the device stored on the App singleton
            // is not cleared here.
            ScreeningManager.getInstance().disconnect();

        }
    }
}
