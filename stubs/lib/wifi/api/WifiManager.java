// Small replacement for the Wi-Fi helper library's entry point.
package lib.wifi.api;

import android.content.Context;

public class WifiManager {
    public static WifiController create(Context context) {
        return new WifiController(context);
    }
}
