package com.selriren.jupiter;

import android.Manifest;
import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: hosts the app under Robolectric against the stand-in server, launches MainActivity, follows the
 * screens it opens, prints each one's name and saves a PNG of it under target/screens/. Run by the README's start
 * command (mvn test -Dtest=AppStart); it makes no assertions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; screen != null && i < 5; i++) {
            System.out.println("Reached " + screen.getClass().getName() + ": " + AppRun.savePng(screen, i + "-" + screen.getClass().getSimpleName()));
            try {
                screen = AppRun.next(Activity.class, 15000);
            } catch (AssertionError e) {
                screen = null;
            }
        }
    }
}
