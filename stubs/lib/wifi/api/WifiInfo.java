// Small replacement for the Wi-Fi helper library's list entry: one network by name.
package lib.wifi.api;

public class WifiInfo {
    private final String name;
    private final boolean connected;

    WifiInfo(String name, boolean connected) {
        this.name = name;
        this.connected = connected;
    }

    public String name() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }
}
