/*
 * Replays a request file through Feast.jniCall for manual runs, printing each answer, callback and
 * toast in the order they happen.
 */
package com.android.eas2014;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts Feast, and this plays the native game, sending each line of the
 * file named by -Drequests to Feast.jniCall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFeast.class)
public class FeastRun {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout so stub and game logs interleave with the
        // printed calls.
        ShadowLog.stream = System.out;
        ActivityController<Feast> controller = Robolectric.buildActivity(Feast.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("jniCall " + line + " -> " + Feast.jniCall(line));
            // Runs the UI work the call posted, so its toasts and callbacks print under this
            // request.
            ShadowLooper.idleMainLooper();
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
                // Clearing the toasts makes each one print once, under the request that raised it.
                ShadowToast.reset();
            }
        }
        // Ends the lifecycle so that pause-time logging, such as the session end, is printed too.
        controller.pause().stop().destroy();
    }
}
