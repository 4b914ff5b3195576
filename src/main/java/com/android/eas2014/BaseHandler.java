/*
 * Moves UI work from any thread onto the thread whose Looper was current when the handler was
 * built. Each public hand method packs a target object and its values into a Message with one of
 * the negative what codes, and handleMessage later unpacks it there to drive a toast, dialog,
 * adapter, progress dialog or view. Build it on the UI thread, as Feast does in onCreate. Any
 * exception from a wrong object type or a failing call is printed and dropped, not thrown out of
 * the looper.
 */
package com.android.eas2014;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class BaseHandler extends Handler {

	public static final int MSG_TOAST = -1000;
	public static final int MSG_DISMISS = -1001;
	public static final int MSG_NOTIFYDATASETCHANGED = -1002;
	public static final int MSG_PROGRESS = -1003;
	public static final int MSG_DIALOG_MESSAGE = -1004;
	public static final int MSG_GONE = -1005;
	public static final int MSG_VISIBLE = -1006;
	public static final int MSG_SHOW_DIALOG = -1007;
	public static final int MSG_DIALOG_TIPS = -1008;
	public static final int MSG_TEXTVIEW = -1009;
	private Context context;

	/**
	 * One Toast is made up front and reused, so new text replaces the toast on screen instead of
	 * stacking a second one.
	 */
	private Toast mToast;
	/**
	 * Built lazily on the first tips message and then kept, so every later tips message reuses
	 * this one dialog.
	 */
	private AlertDialog dialogTip;

	public BaseHandler(Context context) {
		super();
		this.context = context;
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

	}

	public void handProgressDialogMessage(ProgressDialog dia, String message) {
		message(MSG_DIALOG_MESSAGE, new ProgressDialogWrapMessage(dia, message));
	}

	/**
	 * arg1 carries the maximum and arg2 the current progress, read back in that order by
	 * handleMessage.
	 */
	public void handProgressDialog(ProgressDialog dia, int max, int progress) {
		message(MSG_PROGRESS, dia, max, progress);
	}

	public void handDismiss(Dialog dialog) {
		message(MSG_DISMISS, dialog);
	}

	public void handShowDialog(Dialog dialog) {
		message(MSG_SHOW_DIALOG, dialog);
	}

	public void handShowDialogDelayed(Dialog dialog,long delayed) {
		messageDelayed(MSG_SHOW_DIALOG, dialog,delayed);
	}
	public void handNotifyDatasetChanged(BaseAdapter adapter) {
		message(MSG_NOTIFYDATASETCHANGED, adapter);
	}

	public void handToast(String text) {
		message(MSG_TOAST, text);
	}

	public void handToast(int id) {
		handToast(context.getString(id));
	}

	public void handTextView(TextView textView, String message) {
		// The text rides in the view's tag and is read only when the message is handled, so a
		// second call before then overwrites it and both messages show the later text.
		textView.setTag(message);
		message(MSG_TEXTVIEW, textView);
	}

	public void handDialogTips(String textTips) {
		message(MSG_DIALOG_TIPS, textTips);
	}

	public void handViewVisible(View view) {
		message(MSG_VISIBLE, view);
	}

	public void handViewGone(View view) {
		message(MSG_GONE, view);
	}

	private void message(int id, Object obj) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		sendMessage(msg);
	}
	private void messageDelayed(int id, Object obj,long delay) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		sendMessageDelayed(msg,delay);
	}
	private void message(int id, Object obj, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case MSG_TOAST:
				String text = msg.obj.toString();
				mToast.setText(text);
				mToast.show();
				break;
			case MSG_DISMISS:
				Dialog dialog = (Dialog) msg.obj;
				dialog.dismiss();
				break;
			case MSG_SHOW_DIALOG:
				dialog = (Dialog) msg.obj;
				dialog.show();
				break;
			case MSG_NOTIFYDATASETCHANGED:
				BaseAdapter adapter = (BaseAdapter) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case MSG_PROGRESS:
				ProgressDialog dia = (ProgressDialog) msg.obj;
				// Leaves indeterminate mode only once real progress arrives: max 100 with progress
				// 0 keeps the spinner, while progress 40 switches to a bar at 40 of 100.
				if (msg.arg2 > 0 && dia.isIndeterminate()) {

					dia.setIndeterminate(false);
				}

				dia.setMax(msg.arg1);
				dia.setProgress(msg.arg2);
				break;
			case MSG_DIALOG_MESSAGE:
				ProgressDialogWrapMessage wrapper = (ProgressDialogWrapMessage) msg.obj;
				wrapper.dialog.setMessage(wrapper.message);
				break;
			case MSG_GONE:
				View view = (View) msg.obj;
				view.setVisibility(View.GONE);
				break;
			case MSG_VISIBLE:
				view = (View) msg.obj;
				view.setVisibility(View.VISIBLE);
				break;
			case MSG_TEXTVIEW:
				TextView textView = (TextView) msg.obj;
				textView.setText(textView.getTag().toString());
				break;
			case MSG_DIALOG_TIPS:
				if (dialogTip == null) {
					dialogTip = new AlertDialog.Builder(context)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("提示").setMessage("")
							.setPositiveButton("确定", null).create();
				}
				dialogTip.setMessage(msg.obj.toString());
				// A dialog already showing just gets its new message, so show is not called again.
				if (!dialogTip.isShowing())
					dialogTip.show();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ProgressDialogWrapMessage {
		ProgressDialog dialog;
		String message;

		ProgressDialogWrapMessage(ProgressDialog d, String m) {
			dialog = d;
			message = m;
		}
	}
}
