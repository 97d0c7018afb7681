package com.selriren.jupiter;

import android.app.Application;

import java.lang.reflect.Field;

import in.selriren.base.BuildConfig;
import in.selriren.base.DBHelper;
import in.selriren.base.WebRequestService;
import in.selriren.base.util.SelrirenPreference;

/**
 * The host's part: Robolectric starts each test with a new Application but keeps static fields, where a device
 * would start a new process. This clears the app's process-wide state, so each test starts as a fresh process.
 */
public class HostApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            clear(DBHelper.class, "instance");
            clear(SelrirenPreference.class, "selrirenPreference");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WebRequestService.BASE_SERVICE_URL = BuildConfig.BASE_SERVICE_URL;
        WebRequestService.BASE_SERVER_IP_ADDRESS = BuildConfig.BASE_SERVER_IP_ADDRESS;
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
