/*
 * Produces a MAC address string for the device, picking a lookup strategy by Android version.
 * getMacAddress is the only public entry: below API 23 it asks WifiManager, at API 23 it runs cat
 * on the wlan0 address file and falls back to the eth0 file. From API 24 it tries the interface
 * owning the first non-loopback IPv4 address, then the first interface with any hardware address,
 * then busybox ifconfig output. The helpers share no state; each catches its own failures and
 * reports them as null or an empty string, which moves getMacAddress on to the next strategy.
 */
package com.xy.sdk.common.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressUtil {
    /**
     * Finds the interface that owns getLocalInetAddress's address and formats its hardware bytes
     * as upper-case hex pairs joined by colons. Any failure, such as no IPv4 address (a null ip
     * makes getByInetAddress throw) or an interface without a hardware address, is caught and
     * leaves null.
     */
    private static String getMacByLocalAddress() {
        String macStr = null;
        try {
            // 以下代码用于 Android 7.0 之上版本。
            InetAddress ip = getLocalInetAddress();
            byte[] b = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                // Masking with 0xFF treats the byte as unsigned, so -1 gives ff rather than a
                // negative number; one-digit results get a leading zero, e.g. 0x0A gives a, then
                // 0a, upper-cased at the end to 0A.
                String str = Integer.toHexString(b[i] & 0xFF);
                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            macStr = buffer.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macStr;
    }

    /**
     * 获取设备 MAC 地址。
     *
     * @param context 应用上下文
     * @return MAC 地址
     */
    public static String getMacAddress(Context context) {
        // Versions are tested from oldest up, so each API level reaches one branch;
        // TextUtils.isEmpty treats null and empty alike as failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getWifiMac(context);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getMacAddressLegacy(context);
        }
        // Each probe that succeeds runs twice, once for the test and once for the returned value.
        if (!TextUtils.isEmpty(getMacByLocalAddress())) {
            return getMacByLocalAddress();
        }
        if (!TextUtils.isEmpty(getMacFromInterfaces())) {
            return getMacFromInterfaces();
        }
        return getMacFromBusybox();
    }

    /**
     * Reads 4096-character chunks until the reader reports end of stream with a negative count;
     * the reader is not closed here.
     */
    private static String readAll(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        while (true) {
            int count = reader.read(buffer);
            if (count < 0) {
                break;
            }
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }

    private static String readFile(String path) throws Exception {
        FileReader fileReader = new FileReader(path);
        String str = readAll(fileReader);
        fileReader.close();
        return str;
    }

    /**
     * Returns the first output line containing searchString, or an empty string if no line matches
     * or the command cannot run; finally destroys the process on every path.
     */
    private static String execAndFindLine(String command, String searchString) {
        StringBuilder result = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            InputStreamReader input = new InputStreamReader(process.getInputStream());
            BufferedReader buffer = new BufferedReader(input);
            String line;
            while ((line = buffer.readLine()) != null) {
                if (line.contains(searchString)) {
                    result = new StringBuilder(line);
                    return result.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result.toString();
    }

    /**
     * 通过遍历所有网络接口获取MAC 地址
     * 这种方法也有缺陷 不适用于所有手机
     *
     * @return getMacFromInterfaces
     */
    private static String getMacFromInterfaces() {
        // Returns the first interface in enumeration order whose hardware address is non-empty;
        // interfaces whose address cannot be read are skipped, and null means none qualified.
        Enumeration<NetworkInterface> netInterfaces;
        try {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
        if (netInterfaces == null) {
            return null;
        }
        while (netInterfaces.hasMoreElements()) {
            NetworkInterface ni = netInterfaces.nextElement();
            byte[] macBytes;
            try {
                macBytes = ni.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
                continue;
            }
            String macAddress = formatMac(macBytes);
            if (macAddress != null) {
                return macAddress;
            }
        }
        return null;
    }

    private static String formatMac(byte[] bytes) {
        // Null or empty means no hardware address; returning null lets getMacFromInterfaces move
        // on to the next interface.
        if ((bytes == null) || (bytes.length == 0)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int length = bytes.length;
        for (int j = 0; j < length; j++) {
            // %02X prints a negative byte as its unsigned value, e.g. -1 as FF, each followed by a
            // colon.
            builder.append(String.format("%02X:", bytes[j]));
        }
        if (builder.length() > 0) {
            // Drops the trailing colon, so bytes 0x00 and 0x1A become 00:1A.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * 通过WIFI获取MAC 地址
     * 这种方法缺陷很大，并不适用于所有手机
     *
     * @param context 应用上下文
     * @return MAC 地址
     */
    private static String getWifiMac(Context context) {
        // Returns whatever WifiManager reports, which may be null; an exception, including a
        // missing service, yields the empty string.
        String macAddress = "";
        WifiManager wifiMan = (WifiManager) context.
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            macAddress = wifiMan.getConnectionInfo().getMacAddress();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 适用于Android 7.0之前的版本。
     * 方法一：通过 WIFI 接口获取（需要 ACCESS_WIFI_STATE 权限）。
     * 方法二：通过 cat /sys/class/net/wlan0/address 获取 MAC 地址。
     * 方法三：读取 /sys/class/net/eth0/address。
     *
     * @param context 应用上下文
     * @return MAC 地址
     */
    private static String getMacAddressLegacy(Context context) {
        String result = "";
        String Mac = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = getWifiMacIfPermitted(context);
            if (!TextUtils.isEmpty(result)) {

                return result;
            }
        }
        String str = "";
        Process pp = null;
        try {
            String filePath = "/sys/class/net/wlan0/address";
            // Runs cat on the wlan0 address file and keeps only the first output line, trimmed; no
            // output leaves Mac empty.
            pp = Runtime.getRuntime().exec("cat "
                    + filePath);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // The loop ends on the first non-null line through break, or when readLine returns
            // null at the end of output.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    Mac = str.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }
        if (TextUtils.isEmpty(Mac)) {

            try {
                // Keeps the first 17 characters, the length of six two-digit hex pairs with five
                // colons; a shorter file makes substring throw before the assignment, which is
                // caught and leaves Mac empty.
                Mac = readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                return Mac;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Mac;
    }


    /**
     * 最后的方法：解析 busybox ifconfig 的输出
     */
    private static String getMacFromBusybox() {
        // Only the first output line containing HWaddr is used.
        String result = execAndFindLine("busybox ifconfig", "HWaddr");
        if (TextUtils.isEmpty(result)) {
            // With no matching line the fixed string shown is returned instead of an empty one.
            result = "02:00:00:00:00:00";
        } else {
            if (result.length() > 0 && result.contains("HWaddr")) {
                // Keeps the text after the six letters of HWaddr and drops the line's final
                // character; nothing is trimmed, so a space after HWaddr stays at the front.
                result = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * 通过WIFI接口获取MAC地址(需要 ACCESS_WIFI_STATE 权限)
     *
     * @param context 应用上下文
     * @return MAC 地址
     */
    private static String getWifiMacIfPermitted(Context context) {
        // Without ACCESS_WIFI_STATE the empty string is returned and WifiManager is not queried.
        if (hasWifiStatePermission(context)) {
            String macAddress = "";
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                return wifiMan.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
                return macAddress;
            }

        }
        return "";
    }

    /**
     * 判断是否申请了 WIFI 状态权限。
     *
     * @param context 应用上下文
     * @return true 为申请了权限，false 为没有申请权限
     */
    private static boolean hasWifiStatePermission(Context context) {
        // Passes if this app or, during an IPC call, the calling process holds the permission.
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取设备内网ip地址（非回环的IPv4地址）
     */
    private static InetAddress getLocalInetAddress() {
        // Walks each address of each interface and returns the first that is not loopback and has
        // no colon in its text form, which rules out IPv6; null if none is found or enumeration
        // fails.
        InetAddress ip = null;
        try {
            // 列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {// 是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();// 得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();// 得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":")) {
                        break;
                    } else {
                        // Resetting to null after each rejected address stops the outer check from
                        // taking the last address seen as a match.
                        ip = null;
                    }
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }


}
