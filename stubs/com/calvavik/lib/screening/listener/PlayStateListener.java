// Stand-in for the casting SDK's playback callback: one of ScreeningController's STATE_* values.
package com.calvavik.lib.screening.listener;

public interface PlayStateListener {
    void onStateChanged(int state);
}
