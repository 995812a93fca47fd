package com.telsalor.player.Helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper. Posted runnables are held until they run or are removed.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
