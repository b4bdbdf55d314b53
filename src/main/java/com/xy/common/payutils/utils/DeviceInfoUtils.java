/*
 * Collects device identifiers: the IMEI from TelephonyManager and the MAC address. The MAC comes
 * from the Wi-Fi connection info, or from the first "HWaddr" line printed by "busybox ifconfig"
 * when that is empty. runCommandAndFindLine runs a shell command and returns the first output line
 * containing a pattern, which the ifconfig fallback then parses.
 */
package com.xy.common.payutils.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DeviceInfoUtils {

    private static String readMacFromIfconfig() {
        String result = runCommandAndFindLine("busybox ifconfig", "HWaddr");

        if (result == null) {
            return "";
        }

        if (result.length() > 0 && result.contains("HWaddr")) {
            // Takes the text after "HWaddr" and drops the line's last character. The lowercased
            // text is used only if it is longer than one character; otherwise the whole line is
            // trimmed and returned.
            String mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            if (mac.length() > 1) {
                result = mac.toLowerCase();
            }
        }
        return result.trim();
    }

    /**
     * 获取手机的IMEI
     */

    public static String getImei(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static String runCommandAndFindLine(String command, String strPattern) {
        //result 请求结果
        String result = "";
        //line 一行数据
        String line = null;
        try {
            //运行传过来的命令
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));
            //循环读取控制台数据
            while (null != (line = in.readLine())) {
                if (line.contains(strPattern)) {
                    break;
                }
                Log.i("test", "line: " + line);
            }
            // result 最终是我们想要的结果：就是算法中需要的一个字段，未找到时为null
            result = line;
            Log.i("test", "result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMacAddress(Context context) {
        // 获取mac地址：
        String macAddress = "";
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiMan.getConnectionInfo();
        macAddress = connectionInfo.getMacAddress();

        if (StringUtils.isEmpty(macAddress)) {
            // An empty Wi-Fi value falls back to ifconfig, and failing that to a fixed placeholder
            // string.
            macAddress = readMacFromIfconfig();
            if (StringUtils.isEmpty(macAddress)) {
                // 如果输出结果读取失败，则返回一个默认地址
                macAddress = "00-00-00-00-00-00";
            }
        }
        return macAddress;
    }

}
