/*
 * Drives Feast.jniCall with JSON requests, each naming a "method", and checks the string answers,
 * the callbacks that ShadowFeast records, and the effects on toasts, logs, the vibrator and
 * started intents. Calls go through call(), which idles the main looper so posted work has run
 * before anything is checked. The pay SDK singleton C.instance is the stub unless a test installs
 * a TestSdk with testSdk(). resetSdk clears it after every test so it cannot leak into the next,
 * and the static callback list is cleared before each test for the same reason.
 */
package com.android.eas2014;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewGroup;

import java.util.Arrays;

import org.b.C;
import org.b.r;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFeast.class)
public class FeastTest {
    private ActivityController<Feast> controller;

    /** The pay SDK set to paid, or to other settings, by the tests alone. */
    static class TestSdk extends C {
        /**
         * answer is handed to the listener on each buy; bought records "id source" as the SDK
         * received them; removedSetting is the key dropped from the settings JSON.
         */
        JSONObject answer;
        String bought;
        String removedSetting;

        @Override
        public void buy(Activity activity, String id, String source, r listener) {
            bought = id + " " + source;
            // The listener is answered at once, within buy, with whatever answer holds.
            listener.onResult(answer);
        }

        @Override
        public JSONObject getSettingJson(Context context) throws java.io.IOException, org.json.JSONException {
            JSONObject settings = super.getSettingJson(context);
            settings.remove(removedSetting);
            return settings;
        }
    }

    @Before
    public void start() {
        ShadowFeast.callBacks.clear();
        controller = Robolectric.buildActivity(Feast.class).setup();
    }

    @After
    public void resetSdk() {
        // Null makes the next C.getInstance build a fresh stub.
        ReflectionHelpers.setStaticField(C.class, "instance", null);
    }

    private static String call(String request) {
        String answer = Feast.jniCall(request);
        // Lets the work the request posted to the main looper run before the answer is checked.
        ShadowLooper.idleMainLooper();
        return answer;
    }

    private static TestSdk testSdk() {
        TestSdk sdk = new TestSdk();
        // This must come before the call that should see it; calls made earlier go to the stub,
        // which always answers unpaid.
        ReflectionHelpers.setStaticField(C.class, "instance", sdk);
        return sdk;
    }

    @Test
    public void startBuildsTheGlViewAndPauseEndsTheSession() {
        Feast feast = controller.get();
        assertSame(feast, Feast.activity);
        assertTrue(Feast.handler != null);
        Object view = ((ViewGroup) feast.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof Cocos2dxGLSurfaceView);
        Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        // Feast must configure the chooser this way; reflection is used because GLSurfaceView
        // exposes no getter for it.
        assertEquals(6, (int) ReflectionHelpers.getField(chooser, "mGreenSize"));
        assertEquals(16, (int) ReflectionHelpers.getField(chooser, "mDepthSize"));
        assertEquals(8, (int) ReflectionHelpers.getField(chooser, "mStencilSize"));

        controller.pause();
        // Index 1, because resume logged the session start first; pause must log both the session
        // end and the pay SDK's close event.
        assertEquals("session end: Feast", ShadowLog.getLogsForTag("TalkingDataGA").get(1).msg);
        assertEquals("close event", ShadowLog.getLogsForTag("C").get(0).msg);
    }

    @Test
    public void vibrator() {
        // Cleared because the static field may still hold a value from an earlier test's activity.
        Feast.vibrator = null;
        Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        // "0,x" cannot be read as numbers, so the answer is "0" and nothing vibrates.
        assertEquals("0", call("{\"method\":\"vibrator\",\"pattern\":\"0,x\",\"repeat\":-1}"));
        assertFalse(shadowOf(vibrator).isVibrating());
        // When "milliseconds" is given it wins over the pattern: the result is one 300 ms step,
        // not 0,1.
        call("{\"method\":\"vibrator\",\"milliseconds\":300,\"pattern\":\"0,1\",\"repeat\":-1}");
        assertArrayEquals(new long[] {300}, shadowOf(vibrator).getPattern());

        // Without "milliseconds" the pattern is split on commas, and "repeat" is passed through as
        // the repeat index.
        call("{\"method\":\"vibrator\",\"pattern\":\"0,200,100,200\",\"repeat\":1}");
        assertArrayEquals(new long[] {0, 200, 100, 200}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());
    }

    private static final String BUY = "{\"method\":\"buy\",\"id\":\"xx02\",\"source\":\"shop\",\"callBack\":\"onBuy\"}";

    /**
     * Expected callback line: the callback name, then the request echoed back with result, message
     * and showBuyResult added.
     */
    private static String bought(String result, String message, boolean showBuyResult) throws Exception {
        return "onBuy " + new JSONObject(BUY).put("result", result).put("message", message).put("showBuyResult", showBuyResult);
    }

    @Test
    public void buyAnswersTheCallBack() throws Exception {
        call(BUY);
        TestSdk sdk = testSdk();
        sdk.answer = new JSONObject("{\"ret\":\"ok\",\"showBuyResult\":false}");
        call(BUY);
        // "xx02" reaches the SDK as "0102", the id form that Feast passes on.
        assertEquals("0102 shop", sdk.bought);
        sdk.answer = new JSONObject("{\"ret\":\"CANCEL\",\"showBuyResult\":false}");
        call(BUY);
        sdk.answer = new JSONObject("{\"ret\":\"OK\"}");
        call(BUY);
        // Traced in order: the stub's FAIL gives result 0, the failure message and showBuyResult
        // true; "ok" gives 1, the success message and the SDK's false; "CANCEL" gives 0 and the
        // cancel message; "OK" without showBuyResult gives the failure entry with true, just as
        // the stub does.
        assertEquals(Arrays.asList(bought("0", "购买失败!", true), bought("1", "购买成功!", false),
                bought("0", "购买取消!", false), bought("0", "购买失败!", true)), ShadowFeast.callBacks);
    }

    @Test
    public void settingsLookups() throws Exception {
        // These values come from the app's assets/setting.json through the pay SDK's
        // getSettingJson.
        assertEquals("4008001234", call("{\"method\":\"getKefu\"}"));
        // The price 6 for xx03 is answered formatted as "￥:6.00" by getPriceById and bare by
        // getPrice.
        assertEquals("￥:6.00", call("{\"method\":\"getPriceById\",\"id\":\"xx03\"}"));
        assertEquals("6", call("{\"method\":\"getPrice\",\"id\":\"xx03\"}"));
        JSONObject gift = new JSONObject(call("{\"method\":\"getGiftConfig\",\"id\":\"xx03\"}"));
        assertEquals(650, gift.getInt("pric"));
        assertEquals("6", gift.getString("price"));
        assertEquals(2, new JSONObject(call("{\"method\":\"getInt\",\"key\":\"versionCode\"}")).getInt("versionCode"));
        assertEquals(true, new JSONObject(call("{\"method\":\"getBoolean\",\"key\":\"viviRemind\"}")).getBoolean("viviRemind"));
        assertEquals(true, new JSONObject(call("{\"method\":\"getBoolean\",\"key\":\"needNotifyUpdate\"}"))
                .getBoolean("needNotifyUpdate"));
        // An unknown key gets the request itself back unchanged.
        assertEquals("{\"method\":\"getBoolean\",\"key\":\"other\"}", call("{\"method\":\"getBoolean\",\"key\":\"other\"}"));
        assertEquals(true, new JSONObject(call("{\"method\":\"needNotifyUpdate\"}")).getBoolean("needNotifyUpdate"));
        // getAppChan echoes the request with APP_ID, viviRemind, isStrictMode and APP_CHAN added.
        assertEquals("{\"method\":\"getAppChan\",\"APP_ID\":\"EAS2014APPID\",\"viviRemind\":true,"
                + "\"isStrictMode\":false,\"APP_CHAN\":\"APP_CHAN\"}", call("{\"method\":\"getAppChan\"}"));

        // With kefu removed from the settings, getKefu falls back to "10000000000".
        testSdk().removedSetting = "kefu";
        assertEquals("10000000000", call("{\"method\":\"getKefu\"}"));
    }

    @Test
    public void installToastsEventsAndLoading() {
        call("{\"method\":\"startInstallNewVersion\"}");
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The install request opens the store page for the app's own package.
        assertEquals("market://details?id=com.android.eas2014", intent.getDataString());
        call("{\"method\":\"showVersion\"}");
        assertEquals("1.0", ShadowToast.getTextOfLatestToast());
        call("{\"method\":\"toast\",\"message\":\"你好\"}");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        call("{\"method\":\"EVT_SHOWTARIFFTIPS\",\"id\":\"xx02\",\"source\":\"shop\"}");
        // The show event reaches the SDK with the id mapped as it is for buy.
        assertEquals("show event: source=shop id=0102", ShadowLog.getLogsForTag("C").get(0).msg);

        // onLoading calls back twice, echoing the request with percent 50 and then with percent
        // 100.
        call("{\"method\":\"onLoading\",\"callBack\":\"onLoad\"}");
        assertEquals("onLoad {\"method\":\"onLoading\",\"callBack\":\"onLoad\",\"percent\":50}", ShadowFeast.callBacks.get(0));
        assertEquals("onLoad {\"method\":\"onLoading\",\"callBack\":\"onLoad\",\"percent\":100}", ShadowFeast.callBacks.get(1));
    }

    @Test
    public void failuresAnswerZero() {
        // Unknown methods, JSON that does not parse and ids with no price all answer "0".
        assertEquals("0", call("{\"method\":\"unknown\"}"));
        assertEquals("0", call("{\"method\":"));
        assertEquals("0", call("{\"method\":\"getPrice\",\"id\":\"xx99\"}"));
    }
}
