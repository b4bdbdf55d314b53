/*
 * Reads device identifiers: the IMEI from TelephonyManager, and the Wi-Fi MAC address. When the
 * MAC address is empty, the code parses the output of an ifconfig shell command run through
 * execCommandUntil. If that also yields nothing, it uses a fixed placeholder.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DeviceUtils {

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty string is returned only when the telephony service is unavailable; otherwise
		// getDeviceId's result is passed through as is.
		return (tm != null) ? tm.getDeviceId() : "";
	}

	public static String getMacAddress(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String info = wifiInfo.getMacAddress();
		if (StringUtils.isEmpty(info)) {
			info = readMacFromIfconfig();
			if (StringUtils.isEmpty(info)) {
				info = "00-00-00-00-00-00";
			}
		}
		return info;
	}

	/**
	 * getMacAddress 获取为空时，从 busybox ifconfig 的输出中读取 MAC
	 */
	private static String readMacFromIfconfig() {
		// A null result means no output line contained "HWaddr"; it becomes "", which sends
		// getMacAddress to the placeholder.
		String info = execCommandUntil("busybox ifconfig", "HWaddr");
		if (info == null) {
			return "";
		}
		String macInfo = info;
		if (macInfo.length() > 0 && macInfo.contains("HWaddr")) {
			// Takes the text after "HWaddr" and drops the line's last character, e.g. "eth0 ...
			// HWaddr 00:11:22:33:44:55 " becomes " 00:11:22:33:44:55", trimmed on return; one
			// character or less keeps the whole original line.
			info = info.substring(info.indexOf("HWaddr") + 6, info.length() - 1);
			if (info.length() > 1) {
				macInfo = info.toLowerCase();
			}
		}

		return macInfo.trim();
	}

	/**
	 * 执行命令，读取输出直到包含 until 的行
	 */
	public static String execCommandUntil(String cmd, String until) {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			BufferedReader input = new BufferedReader(ir);
			String line;
			while ((line = input.readLine()) != null) {
				if (line.contains(until)) {
					break;
				}
				Log.i("test", "line: " + line);
			}
			Log.i("test", "result: " + line);
			return line;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}
}
