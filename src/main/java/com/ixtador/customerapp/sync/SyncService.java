/*
 * Returns the binder of a single MenuItemSyncAdapter, shared by every instance of this service,
 * when the system's sync manager binds to it.
 */
package com.ixtador.customerapp.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the menu item sync adapter to the system's sync manager.
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static MenuItemSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock makes the null check and the creation one step, so only one adapter is built
        // even if onCreate runs on two threads.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new MenuItemSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so the adapter is already set here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
