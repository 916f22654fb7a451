// Stand-in for the casting SDK's start-up callback.
package com.calvavik.lib.screening.listener;

public interface ScreeningStartCallback {
    void onFailed();

    void onSuccess();
}
