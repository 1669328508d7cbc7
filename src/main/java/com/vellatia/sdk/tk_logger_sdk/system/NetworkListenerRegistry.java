/*
 * The constructor registers a connectivity broadcast receiver on the application context; the
 * registry keeps ConnectivityListeners that wait for a connection. On each broadcast the receiver
 * asks ConnectivityManager for the active network. While none is connected it does nothing, so
 * listeners stay queued across broadcasts about lost connections.
 */
package com.vellatia.sdk.tk_logger_sdk.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellatia.sdk.tk_logger_sdk.core.ConnectivityListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hears connectivity changes. Once the device is connected, each waiting listener is told and
 * leaves the registry.
 */
public class NetworkListenerRegistry
{
    /**
     * CopyOnWriteArrayList lets onReceive remove entries while iterating: the loop walks a
     * snapshot, and listeners added during it wait for the next broadcast.
     */
    public final List<ConnectivityListener> listeners = new CopyOnWriteArrayList<>();

    public NetworkListenerRegistry(Context context)
    {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context receiverContext, Intent intent)
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) receiverContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected())
                {
                    return;
                }
                for (ConnectivityListener listener : listeners)
                {
                    // Each listener is removed before it is called, so it fires only once; if
                    // onConnected throws, this listener is already gone and the later ones are not
                    // reached in this broadcast.
                    listeners.remove(listener);
                    listener.onConnected();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
