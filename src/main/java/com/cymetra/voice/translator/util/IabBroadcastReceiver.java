/*
 * Forwards every broadcast it receives to one listener without reading the intent, so the listener
 * alone decides what to refresh when the store reports changed purchases.
 */
package com.cymetra.voice.translator.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener when the store announces that the user's purchases changed. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is accepted and turns every broadcast into a no-op.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
