package com.selriren.jupiter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import in.selriren.base.DashBoard;
import in.selriren.base.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as its host would: the stand-in server process, the main looper, the activities it starts. */
public final class AppRun {
    /** The build's output folder (the pom passes it; several builds may run side by side). */
    public static final String BUILD = System.getProperty("build.dir", "target");
    /** What the stand-in's log shows for a login on the main server. */
    public static final String LOGIN_REQUEST = "POST /app/rest/login/processLoginAuthentication";
    /** What the stand-in's log shows for a login on an organisation's local server. */
    public static final String LOCAL_LOGIN_REQUEST = "POST /Selriren/rest/login/processLoginAuthentication";
    private static Process server;

    private AppRun() {
    }

    /** Starts a fresh stand-in server (stubs/server) as its own process and waits until it listens. */
    public static synchronized void startServer() throws Exception {
        startServer("stubs/server/data.json");
    }

    /** Starts a fresh stand-in server working from the given data file. */
    public static synchronized void startServer(String dataFile) throws Exception {
        stopServer();
        String cp = BUILD + "/test-classes:" + BUILD + "/classes:" + new String(Files.readAllBytes(Paths.get(BUILD, "classpath.txt"))).trim();
        new File(BUILD, "server").mkdirs();
        server = new ProcessBuilder("java", "-cp", cp, "examserver.ExamServer", BUILD + "/server", dataFile)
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

    /** Every line of the stand-in server's log so far. */
    public static List<String> serverLog() {
        try {
            return Files.readAllLines(Paths.get(BUILD, "server", "server.log"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last line of the stand-in server's log that contains the part, or null. */
    public static String lastLine(String part) {
        String found = null;
        for (String line : serverLog()) {
            if (line.contains(part)) {
                found = line;
            }
        }
        return found;
    }

    /** How many lines of the stand-in server's log contain the part. */
    public static int countLines(String part) {
        int count = 0;
        for (String line : serverLog()) {
            if (line.contains(part)) {
                count++;
            }
        }
        return count;
    }

    /** What the stand-in server logged after its first {@code lines} lines, joined by newlines. */
    public static String serverLogSince(int lines) {
        List<String> log = serverLog();
        return String.join("\n", log.subList(lines, log.size()));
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
        return signIn(launchToLogin(), loginId, password);
    }

    /** Signs in on an open login screen with a login id and password, as a user types them, and returns the dashboard. */
    public static DashBoard signIn(LoginActivity login, String loginId, String password) {
        ((EditText) login.findViewById(in.selriren.base.R.id.userName)).setText(loginId);
        ((EditText) login.findViewById(in.selriren.base.R.id.password)).setText(password);
        login.findViewById(in.selriren.base.R.id.btn_login).performClick();
        return next(DashBoard.class, 20000);
    }

    /** Clicks the view once it is enabled. */
    public static void click(View view) {
        assertTrue(waitFor(view::isEnabled, 5000));
        view.performClick();
    }

    /** The text of the activity's text view with this id, or null when it shows none. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the text view with this id under the parent, or null when there is none. */
    public static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The first view in the tree that is a text view showing exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the activity shows a snackbar with this text. */
    public static boolean snackbarShows(Activity activity, String text) {
        View found = findText(activity.getWindow().getDecorView(), text);
        return found != null && found.getId() == android.support.design.R.id.snackbar_text;
    }

    /** The button for the question at the index in a test screen's question palette. */
    public static View palette(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(in.selriren.base.R.id.question_status)).getChildAt(index);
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
