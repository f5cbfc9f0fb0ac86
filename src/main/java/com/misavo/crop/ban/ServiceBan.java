/*
 * Handles a start intent that carries a notification id under the COUNT key. It cancels that
 * notification and, when a package name is given under data, opens it through RateUntil. The
 * service then stops itself for this start id, so each start does its work once.
 */
package com.misavo.crop.ban;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.misavo.crop.until.RateUntil;

public class ServiceBan extends Service {

    public static String COUNT = "count";

    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is possible when the system restarts the service, and then it only stops
        // itself.
        if (intent != null) {
            // -1 marks a missing id. In that case nothing is cancelled and the data extra is not
            // read.
            int id = intent.getIntExtra(COUNT, -1);
            if (id != -1) {
                mNotificationManager.cancel(id);
                String pkg = intent.getStringExtra("data");
                if (pkg != null) {
                    RateUntil.ratePkg(this, pkg);
                }
            }
        }
        // The work is one-shot, so the service stops once it is done.
        stopSelf(startId);
        // Returns the superclass's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
