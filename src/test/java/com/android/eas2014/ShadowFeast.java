/*
 * Replaces Feast's native jniCallBack so tests and runs can see what the game would be sent.
 */
package com.android.eas2014;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The native game's side of Feast.jniCallBack: prints and keeps each call as "callBack json". */
@Implements(Feast.class)
public class ShadowFeast extends ShadowActivity {
    /**
     * Static and shared across tests, so FeastTest clears it before each one.
     */
    static final List<String> callBacks = new ArrayList<>();

    @Implementation
    protected static void jniCallBack(String callBack, String json) {
        System.out.println("jniCallBack " + callBack + " " + json);
        callBacks.add(callBack + " " + json);
    }
}
