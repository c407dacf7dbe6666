/*
 * Runs the app end to end under Robolectric with native graphics, against a local BackendServer
 * reached through the JVM's HTTP proxy properties. The test builds SplashActivity and pumps the
 * main looper until the splash starts its next activity. It then builds MainActivity from that
 * intent and lets it settle. Finally it prints every visible, non-empty text in the window and
 * renders the decor view into a PNG. The server is stopped in the finally block whether or not the
 * steps succeed.
 */
package com.garrano;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrano.activities.MainActivity;
import com.garrano.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.BackendServer;

/**
 * The start example (README): the host's part only. Starts the stand-in backend, points the
 * proxy setting at it, launches SplashActivity, follows it into MainActivity, prints the texts on
 * screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // The loop polls up to 1000 times with a 10 ms sleep, about 10 seconds of wall time.
            // Sleeping gives background work time, and idling runs what it posted back to the main
            // thread. The loop exits as soon as a started activity is recorded.
            for (int i = 0; i < 1000 && next == null; i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("the splash screen did not open MainActivity");
            }
            // Robolectric only records startActivity calls, so MainActivity is built here from the
            // captured intent.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // This is a fixed wait of 300 rounds of 10 ms, about 3 seconds, with no exit
            // condition, so the home screen's loads can land before the capture.
            for (int i = 0; i < 300; i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
            View screen = main.getWindow().getDecorView();
            printTexts(screen);
            // The decor view carries its laid-out size from setup. createBitmap throws if the
            // width or height is zero.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            // FileOutputStream does not create directories, so the target directory must already
            // exist.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree, so hidden texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
