// Stand-in for the TalkingData game analytics service (not rebuilt here): it logs the session's
// start and end with the activity's name.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public class TalkingDataGA {

    public static void onResume(Activity activity) {
        Log.i("TalkingDataGA", "session start: " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.i("TalkingDataGA", "session end: " + activity.getLocalClassName());
    }
}
