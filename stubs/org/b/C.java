// Stand-in for the pay SDK (a billing service, not rebuilt here): settings come from the app's
// assets/setting.json, events are logged, and every purchase is answered unpaid.
package org.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

public class C {
    private static C instance;

    public static C getInstance(Context context) {
        if (instance == null) {
            instance = new C();
        }
        return instance;
    }

    private static String readSettings(Context context) throws IOException {
        try (InputStream in = context.getAssets().open("setting.json")) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    public JSONObject getSettingJson(Context context) throws IOException, JSONException {
        return new JSONObject(readSettings(context));
    }

    /** True when the settings name a versionCode above the installed one. */
    public boolean needNotifyUpdate(Context context) throws Exception {
        long installed = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        return getSettingJson(context).getInt("versionCode") > installed;
    }

    public void startInstallNewVersion(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public void addShowEvent(Context context, String source, String id) {
        Log.i("C", "show event: source=" + source + " id=" + id);
    }

    public void addCloseEvent(Context context) {
        Log.i("C", "close event");
    }

    /** Billing is not rebuilt: every purchase fails unpaid. */
    public void buy(Activity activity, String id, String source, r listener) throws JSONException {
        Log.i("C", "buy " + id + " from " + source + ": unpaid");
        listener.onResult(new JSONObject().put("ret", "FAIL").put("showBuyResult", true));
    }

    /** Loads the settings, reporting {"percent":N} after reading them and after parsing them. */
    public void Actinit(Activity activity, JSONObject config, r listener) throws IOException, JSONException {
        String settings = readSettings(activity);
        listener.onResult(new JSONObject().put("percent", 50));
        new JSONObject(settings);
        listener.onResult(new JSONObject().put("percent", 100));
    }
}
