// Stand-in for the casting SDK's connection callback.
package com.calvavik.lib.screening.listener;

import com.calvavik.lib.screening.model.ScreeningDevice;

public interface ScreeningListener {
    void onConnectFailed(ScreeningDevice device, int status, int sourceChannel);

    void onConnected(ScreeningDevice device, int code);
}
