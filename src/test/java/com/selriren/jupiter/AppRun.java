package com.selriren.jupiter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import in.selriren.base.DashBoard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as its host would: the stand-in server process, the main looper, the activities it starts. */
public final class AppRun {
    /** The build's output folder (the pom passes it; several builds may run side by side). */
    public static final String BUILD = System.getProperty("build.dir", "target");
    private static Process server;

    private AppRun() {
    }

    /** Starts a fresh stand-in server (stubs/server) as its own process and waits until it listens. */
    public static synchronized void startServer() throws Exception {
        stopServer();
        String cp = BUILD + "/test-classes:" + BUILD + "/classes:" + new String(Files.readAllBytes(Paths.get(BUILD, "classpath.txt"))).trim();
        new File(BUILD, "server").mkdirs();
        server = new ProcessBuilder("java", "-cp", cp, "examserver.ExamServer", BUILD + "/server")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(BUILD, "server/process.log")))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(AppRun::stopServer));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in server did not start");
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException ignored) {
            }
            server = null;
        }
    }

    /** Lets the main looper, its clock and the background threads run until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for the next activity the app starts and creates it, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected, long timeoutMs) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextExplicitIntent()) != null, timeoutMs);
        if (started[0] == null) {
            throw new AssertionError("no activity started, expected " + expected.getSimpleName());
        }
        try {
            Class<?> cls = Class.forName(started[0].getComponent().getClassName());
            if (!expected.isAssignableFrom(cls)) {
                throw new AssertionError("started " + cls.getSimpleName() + ", expected " + expected.getSimpleName());
            }
            T activity = (T) Robolectric.buildActivity((Class<? extends Activity>) cls, started[0]).setup().get();
            waitFor(() -> true, 0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity intent the app started for one of its own screens (the system's own, e.g. permissions, skipped). */
    public static Intent nextExplicitIntent() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Launches the app from MainActivity, with its permissions granted, and returns the login screen it opens. */
    public static JLogin launchToLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        return next(JLogin.class, 15000);
    }

    /** Signs in on the login screen with a login id and password, as a user types them, and returns the dashboard. */
    public static DashBoard signIn(String loginId, String password) {
        JLogin login = launchToLogin();
        ((EditText) login.findViewById(in.selriren.base.R.id.userName)).setText(loginId);
        ((EditText) login.findViewById(in.selriren.base.R.id.password)).setText(password);
        login.findViewById(in.selriren.base.R.id.btn_login).performClick();
        return next(DashBoard.class, 20000);
    }

    /** Saves what the activity's window shows as a PNG under target/screens/. */
    public static File savePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(BUILD, "screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
