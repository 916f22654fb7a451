/*
 * Small replacement for the Wi-Fi helper library's controller, on the host's
 * android.net.wifi.WifiManager: the current connection first (marked connected), then the scan
 * results; reported on register and again on each scan or network-state broadcast. A receiver
 * registered on a LifecycleOwner context is removed when it is destroyed.
 */
package lib.wifi.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiController {
    private final Context context;
    private final android.net.wifi.WifiManager wifi;

    WifiController(Context context) {
        this.context = context;
        wifi = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void register(WifiListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onWifiListUpdated(currentList());
            }
        };
        IntentFilter filter = new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) context.unregisterReceiver(receiver);
            });
        }
        listener.onWifiListUpdated(currentList());
    }

    private List<WifiInfo> currentList() {
        List<WifiInfo> list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        android.net.wifi.WifiInfo connection = wifi.getConnectionInfo();
        if (connection != null && connection.getNetworkId() != -1) {
            String ssid = connection.getSSID().replace("\"", "");
            names.add(ssid);
            list.add(new WifiInfo(ssid, true));
        }
        List<ScanResult> results = wifi.getScanResults();
        if (results == null) return list;
        for (ScanResult result : results) {
            if (!TextUtils.isEmpty(result.SSID) && names.add(result.SSID)) list.add(new WifiInfo(result.SSID, false));
        }
        return list;
    }
}
