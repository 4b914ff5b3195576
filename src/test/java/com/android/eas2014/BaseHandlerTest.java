/*
 * Checks BaseHandler's hand* calls against a Robolectric-built Feast. Each test makes its calls,
 * then idles the main looper, then asserts, so the effects checked are those that have run on the
 * UI thread by then. The activity is rebuilt before every test and the handler is read from the
 * static Feast.handler afterwards. The delayed-dialog case shows that the work follows the
 * looper's clock rather than running at once.
 */
package com.android.eas2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFeast.class)
public class BaseHandlerTest {
    private Feast feast;
    private BaseHandler handler;

    @Before
    public void start() {
        feast = Robolectric.buildActivity(Feast.class).setup().get();
        // Read only after setup(); FeastTest asserts the field is non-null at that point.
        handler = Feast.handler;
    }

    @Test
    public void toastFromAnyThread() throws Exception {
        Thread thread = new Thread(() -> handler.handToast("来自游戏"));
        thread.start();
        // join makes sure handToast has returned on the other thread before the main looper is
        // idled, so whatever it posted is there to run.
        thread.join();
        ShadowLooper.idleMainLooper();
        assertEquals("来自游戏", ShadowToast.getTextOfLatestToast());
        // The int overload takes a string resource, so the check compares with the text the
        // activity resolves for that id.
        handler.handToast(android.R.string.ok);
        ShadowLooper.idleMainLooper();
        assertEquals(feast.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogs() {
        Dialog dialog = new Dialog(feast);
        handler.handShowDialog(dialog);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        handler.handDismiss(dialog);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        handler.handShowDialogDelayed(dialog, 1000);
        // Idling without moving the clock runs only messages already due, so a show delayed by
        // 1000 ms stays pending until the clock advances one second.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());

        ProgressDialog progress = new ProgressDialog(feast);
        progress.setIndeterminate(true);
        // With progress 0 the dialog stays indeterminate, as set above, and only the max changes;
        // the next call, with progress 3, must turn indeterminate off.
        handler.handProgressDialog(progress, 10, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(progress.isIndeterminate());
        assertEquals(10, progress.getMax());
        handler.handProgressDialog(progress, 20, 3);
        handler.handProgressDialogMessage(progress, "加载中");
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isIndeterminate());
        assertEquals(20, progress.getMax());
        assertEquals(3, progress.getProgress());
        // ProgressDialog has no getter for its message, so the field is read by reflection.
        assertEquals("加载中", ReflectionHelpers.getField(progress, "mMessage"));

        handler.handDialogTips("网络错误");
        ShadowLooper.idleMainLooper();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tips.isShowing());
        // A second tips call must reuse the AlertDialog already shown and swap its message instead
        // of opening another.
        handler.handDialogTips("购买失败");
        ShadowLooper.idleMainLooper();
        assertSame(tips, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("购买失败", shadowOf(tips).getMessage());
    }

    @Test
    public void views() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(feast, android.R.layout.simple_list_item_1);
        // One-element array so the anonymous observer can count the changes.
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Three calls are made before a single idle, and all of them must have taken effect
        // afterwards.
        handler.handNotifyDatasetChanged(adapter);
        View view = new View(feast);
        handler.handViewGone(view);
        TextView text = new TextView(feast);
        handler.handTextView(text, "第一关");
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes[0]);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("第一关", text.getText().toString());
        handler.handViewVisible(view);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
