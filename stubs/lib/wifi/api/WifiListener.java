// Small replacement for the Wi-Fi helper library's listener.
package lib.wifi.api;

import java.util.List;

public interface WifiListener {
    void onWifiListUpdated(List<WifiInfo> wifiInfos);
}
