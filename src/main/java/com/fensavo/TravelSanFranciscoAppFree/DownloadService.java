package com.fensavo.TravelSanFranciscoAppFree;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service behind the download notification; nothing in this app starts a download yet.
 */
public class DownloadService extends Service {

    /** When true, the contents screen stops this service on resume. */
    static boolean killService = false;

    static final int NOTIFICATION_ID = 1;

    /** The running service, so killNotif can reach the NotificationManager; null when stopped. */
    private static DownloadService running;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so killNotif can reach the NotificationManager through the running service.
        running = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before the service is torn down, so killNotif does nothing from now on.
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound: a null binder refuses every bind.
        return null;
    }

    /** Cancels the service's notification; with the service not running there is none. */
    static void killNotif() {
        if (running != null) {
            ((NotificationManager) running.getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }
}
