/*
 * Hosts the Cocos2d-x game and bridges it to Java. jniCall parses a JSON string, dispatches on its
 * method field, answers lookups from the settings JSON obtained through C as a returned string,
 * and starts vibration, toasts, purchases and loading work. Results that arrive later go back
 * through glCallback, which posts the native jniCallBack onto the GL thread. The static activity
 * and handler fields are set in onCreate and every static helper reads them, so none of the
 * helpers may run before the activity is created.
 */
package com.android.eas2014;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

import org.b.C;
import org.b.r;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class Feast extends Cocos2dxActivity {
    public static Feast activity;
    public static Vibrator vibrator;

    public static BaseHandler handler;

    static {
    	// Loads the native library when the class is initialised, before any native method such as
    	// jniCallBack can be bound.
    	System.loadLibrary("cocos2dcpp");
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // Created here on the UI thread so its messages are handled there; the toast methods below
        // depend on this.
        handler = new BaseHandler(activity);

    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Exceptions from the analytics call are swallowed so they cannot break resume.
    	try {
    		TalkingDataGA.onResume(this);
    	} catch (Exception e) {
    		
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	try {
    		TalkingDataGA.onPause(this);
    	} catch (Exception e) {
    		
    	}
    	// Each of the two calls has its own try, so a failure in the analytics call does not skip
    	// addCloseEvent.
    	try {
			C.getInstance(activity).addCloseEvent(activity);
		} catch (Exception e1) {}
    }

	public static native void jniCallBack(String callBack, String json);

    public static void vibrator(JSONObject json)	{
    	try {
    		if (vibrator == null) {
        		vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);	
        	}
        	// A milliseconds field takes precedence over pattern; with neither present, nothing
        	// vibrates.
        	if (json.has("milliseconds")) {
        		vibrator.vibrate(json.getInt("milliseconds"));
        	} else if (json.has("pattern")) {
        		// The pattern "0,200,100,200" becomes {0, 200, 100, 200}; repeat is the index to
        		// loop from, -1 meaning no loop, and a missing repeat or a non-numeric entry lands
        		// in the catch.
        		String[] pattern = json.getString("pattern").split(",");
        		long[] p = new long[pattern.length];
        		for (int i = 0; i < p.length; i ++) {
        			p[i] = Long.parseLong(pattern[i]);
        		}
        		vibrator.vibrate(p, json.getInt("repeat"));
        	}	
    	} catch (Exception e) {
    		Log.v("pay", e.getMessage());
    	}
    }
    
    /**
     * Returns the answer for lookup methods, and "0" both for actions and for any exception.
     */
    public static String jniCall(String data) {
    	Log.v("pay", data);
    	try {
			final JSONObject json = new JSONObject(data);
			String method = json.getString("method");
			if ("vibrator".equals(method)) {
				vibrator(json);
			} else if ("buy".equals(method)) {
				// Purchases run on the UI thread; their outcome reaches the game later through
				// glCallback, not through this return value.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							buy(json);
						} catch (Exception e) { }
					}
				});
			} else if ("getKefu".equals(method)) {
				// Fallback returned when the settings lack a non-null kefu entry.
				String kefu = "10000000000";
				if (!C.getInstance(activity).getSettingJson(activity).isNull("kefu")) {
					kefu = C.getInstance(activity).getSettingJson(activity).getString("kefu");
				}
				return kefu;
			} else if ("getPriceById".equals(method)) {
				// The id's first two characters are replaced by "01" to form the settings key, and
				// pric is divided by 100 with integer division: id "AB12" with pric 650 gives key
				// "0112" and "￥:6.00".
				int price = C.getInstance(activity).getSettingJson(activity).getJSONObject("01" + json.getString("id").substring(2)).getInt("pric") / 100;
				return "￥:" + price + ".00";
			} else if ("getPrice".equals(method)) {
				int price = C.getInstance(activity).getSettingJson(activity).getJSONObject("01" + json.getString("id").substring(2)).getInt("pric") / 100;
				return String.valueOf(price);
			} else if ("getGiftConfig".equals(method)) {
				// Returns the settings item with an added price field holding pric/100 as a
				// string, so pric 600 gives "6".
				JSONObject item = C.getInstance(activity).getSettingJson(activity).getJSONObject("01" + json.getString("id").substring(2));
				int price = item.getInt("pric") / 100;
				item.put("price", "" + price);
				Log.v("pay", item.toString());
				return item.toString();
			} else if ("getInt".equals(method)) {
				String key = json.getString("key");
				// The value is written into the request object under the asked key and the whole
				// request is echoed back; a key missing from the settings throws and yields "0".
				json.put(key, C.getInstance(activity).getSettingJson(activity).getInt(key));
				Log.v("pay", "int:" + json.toString());
				return json.toString();
			} else if ("getBoolean".equals(method)) {
				String key = json.getString("key");
				// When the key is neither in the settings nor needNotifyUpdate, the request comes
				// back unchanged.
				if (C.getInstance(activity).getSettingJson(activity).has(key)) {
					json.put(key, C.getInstance(activity).getSettingJson(activity).getBoolean(key));
				} else if ("needNotifyUpdate".equals(key)) {
					json.put("needNotifyUpdate", C.getInstance(activity).needNotifyUpdate(activity));
				}
				Log.v("pay", "getBoolean:" + json.toString());
				return json.toString();
			} else if ("needNotifyUpdate".equals(method)) {
				json.put("needNotifyUpdate", C.getInstance(activity).needNotifyUpdate(activity));
				return json.toString();
			} else if ("startInstallNewVersion".equals(method)) {
				C.getInstance(activity).startInstallNewVersion(activity);
			} else if ("getAppChan".equals(method)) {
				JSONObject set = C.getInstance(activity).getSettingJson(activity);
				// All three settings keys must be present, or the getter throws and "0" is
				// returned; APP_CHAN is set to a fixed literal.
				json.put("APP_ID", set.getString("talkinggameappid"))
				.put("viviRemind", set.getBoolean("viviRemind"))
				.put("isStrictMode", set.getBoolean("isStrictMode"))
				.put("APP_CHAN", "APP_CHAN");
				Log.v("pay", "getAppChan" + json.toString());
				return json.toString();
			} else if ("showVersion".equals(method)) {
				JSONObject set = C.getInstance(activity).getSettingJson(activity);
				handler.handToast(set.getString("version"));
			} else if ("toast".equals(method)) {
				handler.handToast(json.getString("message"));
			} else if ("EVT_SHOWTARIFFTIPS".equals(method)) {
				C.getInstance(activity).addShowEvent(activity, json.getString("source"), "01" + json.getString("id").substring(2));
			} else if ("buy".equals(method)) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							buy(json);
						} catch (JSONException e) {}
					}
				});
			} else if ("onLoading".equals(method)) {
				Log.v("pay", "onLoading");
				// Each progress report adds percent to the original request and sends it to the
				// callBack named in that request.
				C.getInstance(activity).Actinit(activity, null, new r() {
					@Override
					public void onResult(JSONObject result) {
						try {
							Log.v("pay", result.toString());
							json.put("percent", result.getInt("percent"));
							glCallback(json.getString("callBack"), json);
						} catch (Exception e) {
							Log.v("pay", "Exception" + e.getMessage());
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			Log.v("pay", e.getMessage());
			e.printStackTrace();
		}
		return "0";
    }
    
    /**
     * jniCallBack is posted to the GL thread, and json is serialised only when the runnable runs,
     * so puts made before that moment are included.
     */
    public static void glCallback(final String callBack, final JSONObject json) {
    	Log.v("pay", "glCallback:" + json.toString());
    	activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
		    	jniCallBack(callBack, json.toString());
			}
		});
    }
    
    public static void buy(final JSONObject json) throws JSONException {
    	
		Log.v("pay", "com.android.eas2014.getInstance(activity).buy:" + json.toString());
		// Uses the same "01" key rewrite as the price lookups, and passes source through
		// unchanged.
		C.getInstance(activity).buy(activity, 
				"01" + json.getString("id").substring(2), 
				json.getString("source"), new r() {

				@Override
				public void onResult(JSONObject result) {
					try {
						String message;
						String ret;
						// OK maps to result "1"; FAIL and any other ret map to "0", with a failure
						// or cancel message respectively.
						if ("OK".equalsIgnoreCase(result.getString("ret"))) {
							ret = "1";
							message = "购买成功!";
						} else if ("FAIL".equalsIgnoreCase(result.getString("ret"))) {
							ret = "0";
							message = "购买失败!";
						} else {
							ret = "0";
							message = "购买取消!";
						}
						glCallback(json.getString("callBack"), 
								json.put("result", ret).put("message", message).put("showBuyResult"
										, result.getBoolean("showBuyResult")));
					} catch (Exception e) {
						Log.v("pay", "onResult:" + e.getMessage());
						// If reading the result fails, the game still gets a failure reply, with
						// showBuyResult forced to true.
						try {
							glCallback(json.getString("callBack"), 
									json.put("result", "0").put("message", "购买失败!").put("showBuyResult", true));
						} catch (JSONException e1) {
						}
					}
				}
			});
	}
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The view asks for a 5-6-5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Feast should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
    }
}
