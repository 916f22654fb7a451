// Stand-in for the casting SDK's search callback.
package com.calvavik.lib.screening.listener;

import com.calvavik.lib.screening.model.ScreeningDevice;

import java.util.List;

public interface DeviceFoundCallback {
    void onDeviceChanged(List<ScreeningDevice> deviceList);
}
