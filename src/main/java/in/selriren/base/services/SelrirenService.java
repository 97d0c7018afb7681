/*
 * Unbound started service whose only job is to react when the app's task is removed: it broadcasts
 * a "finish" intent and stops itself.
 */
package in.selriren.base.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SelrirenService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not recreated by the system if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Receivers registered for the "finish" action get this broadcast before the service
        // stops.
        sendBroadcast(new Intent("finish"));
        stopSelf();
    }
}
