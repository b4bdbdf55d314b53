/*
 * Reports user actions (start, register, purchase, completed order, next-day restart) through
 * GDTAction, and also sends the register and purchase events to a backend with Soul GET requests
 * whose responses are ignored. logRegister and logRestartApp share the "isSecordary" preference.
 * Registration stores a "start&end" window covering the next calendar day. A restart inside that
 * window reports START_APP with length_of_stay 1 and clears the preference. Most methods catch
 * their exceptions, so a reporting failure does not reach the caller.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Application;

import com.google.gson.reflect.TypeToken;
import com.qq.gdt.action.GDTAction;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.network.bean.XYCheckResp;
import com.xy.sdk.util.LogUtil;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.util.Calendar;

import org.json.JSONObject;

public class GdtUtils {
	
	/**
	 * Moves to tomorrow and sets the hour; Calendar is lenient, so hour 24 rolls to the next
	 * midnight, making a registration on day D store [D+1 00:00, D+2 00:00].
	 */
	private static Long getTimeAtHour(int hour){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 上报“启动App”事件
	 */
	public static void logStartApp(Activity act) {
		LogUtil.logError("gdt logStartAppWithPermissionRequest");
		try {
			GDTAction.logAction("START_APP");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logRegister(Activity act, String uid, String userName, String deviceId) {
		LogUtil.logError("logGDTRegister  uid = " + uid);
		try {
			JSONObject eventObject = new JSONObject();
			eventObject.put("outer_action_id", uid);
			eventObject.put("uid",uid);
			eventObject.put("username",userName);
            eventObject.put("imei",deviceId);
			GDTAction.logAction("REGISTER", eventObject);
			// The backend register record is sent with an empty username; deviceId goes only to
			// the event object.
			postRegisterRecord(uid, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Written outside the try, so the window is saved even when reporting throws.
		SpUtils.putValue(act, "isSecordary", getTimeAtHour(0)+"&"+getTimeAtHour(24));
	}
	
	/**
	 * 初始化广点通行为数据上报
	 */
	public static void initGdt(Application app, String app_id, String app_key) {
		LogUtil.logError("gdt initApplication");
		GDTAction.init(app, app_id, app_key);
	}
	
	/**
	 * 上报“购买”事件，金额按分上报
	 */
	public static void logPurchase(String uid, String orderId, String value) {
		try {
			LogUtil.logError("gdt logOrder uid = "+uid+"   oid = "+orderId+"    money = "+value);
			// Converts yuan to cents, rounded to the nearest cent, for example "0.29" becomes 29;
			// bad input jumps to the catch and nothing is reported.
			int valueInCents = (int) Math.round(Double.parseDouble(value)*100);
			LogUtil.logError("gdt logOrder uid = "+uid+"   oid = "+orderId+"    money = "+valueInCents);
			JSONObject eventObject = new JSONObject();
			eventObject.put("uid", uid);
			eventObject.put("oid", orderId);
			eventObject.put("value", valueInCents);

			GDTAction.logAction("PURCHASE", eventObject);
			// The backend receives the same cent value as the event, e.g. 29 for "0.29".
			postPayRecord(uid, orderId, valueInCents);
		} catch (Exception e) {
			LogUtil.logError(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * 上报“订单完成”事件
	 */
	public static void logCompleteOrder(String orderId) {
		LogUtil.logError("gdt logCompleteOrder uid = " + orderId);
		try {
			JSONObject eventObject = new JSONObject();
			eventObject.put("outer_action_id", orderId);
			GDTAction.logAction("COMPLETE_ORDER", eventObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logRestartApp(Activity mainActivity) {
		LogUtil.logError("gdt logRestartApp");
		try {
			// A missing or empty preference splits into [""], so parseLong throws and the empty
			// catch ends the method without reporting.
			String times = (String) SpUtils.getValue(mainActivity, "isSecordary", "");
			String[] timeArray = times.split("&");
			long secondDay = Long.parseLong(timeArray[0]);
			long thirdDay = Long.parseLong(timeArray[1]);
			long now = System.currentTimeMillis();
			// Both bounds are inclusive; a restart in the window reports once and then falls
			// through to clear the preference.
			if(secondDay <= now && now <= thirdDay) {
				JSONObject eventObject = new JSONObject();
				eventObject.put("length_of_stay", 1);
				GDTAction.logAction("START_APP", eventObject);
			} else if(now <= thirdDay){
				return;
			}
			SpUtils.putValue(mainActivity, "isSecordary", "");
		} catch (Exception e) {
		}

	}

	/**
	 * Sends the user id plus global XYConfig values; onSuccess is empty, so the result is
	 * discarded.
	 */
	private static void postRegisterRecord(String uid, String userName){
		Soul.loopGet("https://api.sdk-host.example/h5/api/yybreglog")
				.params("uid",uid)
				.params("username", userName)
				.params("imei", XYConfig.imei)
				.params("appid", XYConfig.appId)
				.params("gid", XYConfig.gameId)
				.params("version", XYConfig.appVersionName)
				.execute(new JsonCallback<XYCheckResp>(new TypeToken<XYCheckResp>() {}) {
					@Override
					public void onSuccess(Response<XYCheckResp> response) {

					}
				});

	}

	/**
	 * money is sent in cents, as computed by logPurchase.
	 */
	private static void postPayRecord(String uid, String orderId, int valueInCents){
		Soul.loopGet("https://api.sdk-host.example/h5/api/yybpaylog")
				.params("uid",uid)
				.params("oid", orderId)
				.params("money", valueInCents)
				.params("appid", XYConfig.appId)
				.params("gid", XYConfig.gameId)
				.params("version", XYConfig.appVersionName)
				.execute(new JsonCallback<XYCheckResp>(new TypeToken<XYCheckResp>() {}) {
					@Override
					public void onSuccess(Response<XYCheckResp> response) {

					}
				});

	}

}
