/*
 * Boots the app under Robolectric against a local BackendServer loaded with sample.json and
 * reports the first screen, both as text on standard output and as a PNG file. main() lets it run
 * as a plain program: it runs the single test through JUnitCore, prints each failure's trace and
 * sets the exit status. The server starts before the activity so the app's startup requests reach
 * it, and it is stopped in finally even when the test fails.
 */
package com.dornemex.beatapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.backend.BackendServer;
import com.dornemex.beatapp.logic.FlowLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: does the host's part (Android's, played by Robolectric) and no
 * more. Starts the backend stand-in with its sample data, creates the app and its main screen,
 * runs the main looper a few seconds, prints the screen shown with its texts and writes a PNG of
 * the window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit status is 0 only when the run passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(AppTestBase.backendUrl(), new File("stubs/backend/data/sample.json"));
        try {
            // setup() takes the activity through create, start, resume and visible, so its first
            // fragment is attached.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Thirty rounds of 100 ms, about three seconds in all. The real sleep gives background
            // network threads time to answer, and idleFor then advances the paused main looper by
            // the same span to run what they posted.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View window = activity.getWindow().getDecorView();
            System.out.println("Screen shown: " + FlowLogic.shared().currentFragment.getClass().getSimpleName()
                    + " (current_screen " + FlowLogic.shared().current_screen + ")");
            printTexts(window);

            // The bitmap has the size of the laid-out decor view. NATIVE graphics mode makes
            // drawing onto the Canvas produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window picture: " + png.getPath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Subtrees that are not visible are skipped whole, and empty texts are not printed, so the
        // output lists only texts a user could see, depth first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
