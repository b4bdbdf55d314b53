/*
 * Persists and reads login, device and SDK state through Android SharedPreferences, mostly in the
 * private file "com.xylogin.token". The float-window flag is kept in
 * "com.xylogin.floatwindow.showing" and the beta-plugin flag in "settings". Public getters and
 * setters either delegate to private typed helpers or open the file inline. The helpers return the
 * caller's default on a null context or a failed read, and skip the write in those cases. Every
 * write goes through commit(), and getIMEI, getMacAddr and getAppid fall back to device or package
 * lookups when nothing is stored.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.xy.common.xysdk.data.XYAccount;

import java.util.ArrayList;
import java.util.UUID;

/**
 * All members are static and the class holds no fields, so every value lives in the preference
 * files and survives process restarts.
 */
public class PreferenceUtils {

	public static ArrayList<XYAccount> getAccountList(Context context){
		ArrayList<XYAccount> items = new ArrayList<XYAccount>();
		try {
			String accounts = getStrngSharPrefence(context,"accountHistory", "");
			String pwds = getStrngSharPrefence(context,"passwordHistory", "");
			// Split without a limit drops trailing empty pieces, so "a:@xyyou;b:@xyyou;" gives
			// ["a","b"]. An empty stored string gives [""], which the isEmpty check below skips.
			String accountList[] = accounts.split(":@xyyou;");
			// The -1 limit keeps empty pieces, so an empty password keeps its slot:
			// "p:@xyyou;:@xyyou;" gives ["p","",""], and the second account pairs with "".
			String pwdList[] = pwds.split(":@xyyou;", -1);
			if (accountList.length > 0) {
				for (int i = 0, length = accountList.length; i < length; i++) {
					// Blank account entries are skipped, but i still advances, which keeps the
					// account and password indexes aligned.
					if (!TextUtils.isEmpty(accountList[i])) {
						XYAccount item = new XYAccount(accountList[i], pwdList[i]);
						items.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Returns "-1" when nothing is stored, when the context is null and when the read fails, so
	 * callers cannot tell these cases apart.
	 */
	public static String getAd(Context context) {
		try {
			if (context == null) {
				return "-1";
			}
			return context.getSharedPreferences("com.xylogin.token", Context.MODE_PRIVATE)
					.getString("x_ad", "-1");
		} catch (Exception e) {
		}
		return "-1";
	}

	/**
	 * Returns "" for a null context or when AppInfoUtils.getAid throws
	 * PackageManager.NameNotFoundException. The value is not cached.
	 */
	public static String getAds(Context context) {
		String ads = "";
		try {
			if (context != null) {
				ads = AppInfoUtils.getAid(context);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ads;
	}

	/**
	 * A stored non-empty "appid" wins. An empty one falls back to AppInfoUtils.getAppKey, whose
	 * result is not written back, and any exception yields "".
	 */
	public static String getAppid(Context context){
		try{
			if(context == null) {
				AppInfoUtils.getAppKey(context);
			}
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			String appid = getStrngSharPrefence(context, "appid", "");
			if ("".equals(appid)) {
				appid = AppInfoUtils.getAppKey(context);
			}
			return appid;
		}catch(PackageManager.NameNotFoundException e){
			return "";
		}catch (Exception e) {
			return "";
		}
	}

	/**
	 * Defaults to false when unset, on a null context, or on a failed read.
	 */
	public static boolean getGuestLoding(Context context) {
		if (context == null) {
			return false;
		}
		try {
			return context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE).getBoolean("guestLoding", false);
		} catch (Exception e) {
		}
		return false;
	}


    /**
    * 获取手机的imei号
    * @param context
    * @return
    */
	public static String getIMEI(Context context) {
		if(context == null) {
			return "";
		}
		String imei = "";
		// A stored value is returned at once, so the device lookups below run only until one of
		// them has produced a value and it has been saved.
		imei = getStrngSharPrefence(context, "imei", "");
		if(!StringUtils.isEmpty(imei)) {
			return imei;
		}
		try {
			if (StringUtils.isEmpty(imei)) {
				// An exception from the device lookup is logged, and the pseudo ID is tried next.
				imei = DeviceUtils.getImei(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			imei = "";
		}
		try {
			if(StringUtils.isEmpty(imei)) {
				// The pseudo ID is partly random when the serial is unknown or unreadable, so the
				// caching below is what keeps it stable across calls.
				imei = getUniquePsuedoID();
			}
		} catch(Exception e) {
			e.printStackTrace();
			imei = "";
		}

		if (!StringUtils.isEmpty(imei)) {
			// Only non-empty results are stored, so an empty result means the next call retries
			// the lookups.
			setIMEI(context, imei);
		}
		return imei;
	}

    /**
     * Reads an int from "com.xylogin.token". It returns the given default on a null context or any
     * exception, such as a ClassCastException when the key holds another type.
     */
    private static int getIntSharPrefence(Context context, String key,
			int value) {
		if (context == null) {
			return value;
		}
		try {
			return context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE).getInt(key, value);
		} catch (Exception e) {
		}
		return value;
	}

	public static String getLastAccountLogin(Context context) {
		return getStrngSharPrefence(context, "lastAccountLogin", "");
	}

	public static String getLastAccountPwd(Context context) {
		return getStrngSharPrefence(context, "lastAccountPwd", "");
	}

	public static String getLastGuestIsBind(Context context) {
		return getStrngSharPrefence(context, "lastGuestBind", "");
	}

	public static String getLastGuestLogin(Context context) {
		return getStrngSharPrefence(context, "lastGuestLogin", "");
	}

	public static String getLastGuestPwd(Context context) {
		return getStrngSharPrefence(context, "lastGuestPwd", "");
	}

	public static String getLastPhoneLogin(Context context) {
		return getStrngSharPrefence(context, "lastPhoneLogin", "");
	}

	/**
	 * Returns 0 when no time has been stored.
	 */
	public static long getLastTimeOfSDKConfig(Context context) {
        return getLongSharPrefence(context, "lastTimeOfSDKConfig", 0);
	}

	public static String getLastUserLogin(Context context) {
		return getStrngSharPrefence(context, "lastUserlogin", "");
	}

	/**
	 * Unlike the other boolean flags this one defaults to true, and a null context or a failed
	 * read also yields true.
	 */
	public static boolean getLoding(Context context) {
		if (context == null) {
			return true;
		}
		try {
			return context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE).getBoolean("loding", true);
		} catch (Exception e) {
		}
		return true;
	}


    /**
     * Long counterpart of the int reader, with the same default-on-null and default-on-exception
     * rules.
     */
    private static long getLongSharPrefence(Context context, String key,
                                           long value) {
        if (context == null) {
            return value;
        }
        try {
            return context.getSharedPreferences("com.xylogin.token",
                    Context.MODE_PRIVATE).getLong(key, value);
        } catch (Exception e) {
        }
        return value;
    }

	/**
	 * Returns a stored "macaddr" if there is one. Otherwise DeviceUtils.getMacAddress is asked on
	 * each call, because this getter does not save the result; setMacAddr does that.
	 */
	public static String getMacAddr(Context context) {
		String macaddr = getStrngSharPrefence(context,"macaddr", "");
		if("".equals(macaddr)) {
			 macaddr = DeviceUtils.getMacAddress(context);
		}
		return macaddr;
	}

	/**
	 * Returns 0 when no config has been stored.
	 */
	public static int getLoginConfig(Context context)
	{
		return getIntSharPrefence(context, "loginConfig", 0);
	}

	public static String getMobileAutoToken(Context context) {
		return getStrngSharPrefence(context, "mobileAutoToken", "");
	}

	public static String getNick(Context context) {
		return getStrngSharPrefence(context,"nick", "");
	}

	public static String getPhoneUserList(Context context) {
		return getStrngSharPrefence(context, "phoneuserlist", "");
	}

	/**
	 * Returns 14 when no plugin version has been stored.
	 */
	public static int getPluginVerionCode(Context context){
		return getIntSharPrefence(context, "pluginVersionCode", 14);
	}

	/**
	 * Same fallback rules as getAd: unset, a null context and a failure all give "-1".
	 */
	public static String getResourceId(Context context) {
		try {
			if (context == null) {
				return "-1";
			}
			return context.getSharedPreferences("com.xylogin.token", Context.MODE_PRIVATE)
					.getString("resource_id", "-1");
		} catch (Exception e) {
		}
		return "-1";
	}

    /**
     * Generic string reader behind most getters. The parameter serves as both default and result,
     * so a null context or an exception returns the default unchanged.
     */
    private static String getStrngSharPrefence(Context context, String key,
			String value) {

		if (context == null)
			return value;

		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			value = sp.getString(key, value);
		} catch (Exception e) {
		}

		return value;

	}

	public static String getToken(Context context) {
		return getStrngSharPrefence(context,"token", "");
	}

	public static String getUid(Context context){
		return getStrngSharPrefence(context,"uid", "");
	}

    /**
     * Builds a UUID string from a digest of Build fields combined with the hardware serial. The
     * serial is replaced by a random UUID when it is unknown or cannot be read.
     */
    public static String getUniquePsuedoID() {

        // Each Build field contributes the last digit of its length. For example, a BRAND of
        // length 7 gives "7" and a MODEL of length 12 gives "2", so devices whose field lengths
        // match produce the same string.
        String m_szDevIDShort = "35"
                + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10); // 13 digits

        String m_szAndroidID = "";

        // With the empty prefix, the long ID equals the short one.
        String m_szLongID = m_szAndroidID + m_szDevIDShort;

        String w = null;
        try {
            // SERIAL is read by reflection. A missing field or a null value throws, and the catch
            // block handles it.
            w = Build.class.getField("SERIAL").get(null).toString();
            // An unknown serial is replaced by a random UUID, so the result differs on every call.
            if (Build.UNKNOWN.equals(w)) {
                w = UUID.randomUUID().toString();
            }
            // The two String hashCodes become the most and least significant 64-bit halves. Each
            // int is sign-extended, so only the low 32 bits of each half vary.
            UUID deviceUuid = new UUID(m_szLongID.hashCode(), w.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            // Same construction as above, with a random second half.
            w = UUID.randomUUID().toString();
            UUID deviceUuid = new UUID(m_szLongID.hashCode(), w.hashCode());
            return deviceUuid.toString();
        }

    }

	public static String getUserImgUrl(Context context){
		return getStrngSharPrefence(context,"userImgUrl", "");
	}

	public static String getUserList(Context context) {
		return getStrngSharPrefence(context,"userlist", "");
	}

	public static String getUserLoginTime(Context context){
		 return getStrngSharPrefence(context, "userLoginTime", "");
	}

	public static String getUserName(Context context){
		return getStrngSharPrefence(context, "userName", "");
	}

	public static String getUserSex(Context context){
		return getStrngSharPrefence(context, "userSex", "");
	}

	/**
	 * Defaults to false when unset, on a null context, or on a failed read.
	 */
	public static boolean isActivation(Context context) {
		if (context == null) {
			return false;
		}
		try {
			return context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE).getBoolean("activation", false);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Stored as an int where only 1 means true. An unset key defaults to 1, so auto login stays on
	 * until setAutoLogin(false) writes 0.
	 */
	public static boolean isAutoLogin(Context context) {
		int value = getIntSharPrefence(context, "isAutoLogin", 1);
		if (value == 1) {
			return true;
		}
		return false;
	}

	/**
	 * This flag lives in its own file, "com.xylogin.floatwindow.showing", apart from the rest of
	 * the state.
	 */
	public static boolean isFloatWindowShowing(Context context) {
		if (context == null) {
			return false;
		}
		try {
			return context.getSharedPreferences("com.xylogin.floatwindow.showing",
					Context.MODE_PRIVATE).getBoolean("floatwindow_showing", false);
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isForbidFloatWinTipShow(Context context) {
		if (context == null) {
			return false;
		}
		try {
			return context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE).getBoolean("forbidfloatwintipshow", false);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Same int encoding as isAutoLogin: unset reads as 1, so password recording is on until
	 * explicitly turned off.
	 */
	public static boolean isRecodePassword(Context context) {
		int value = getIntSharPrefence(context, "isRecodePassword", 1);
		if (value == 1) {
			return true;
		}
		return false;
	}

	/**
	 * sdk激活标志 默认为false
	 *
	 * @param context Context
	 * @return boolean 激活返回true；未激活返回false
	 */
	public static boolean isSDKActivation(Context context)
	{
		if (context == null) {
			return false;
		}
		try {
			return context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE).getBoolean("sdk_activation", false);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Read from the "settings" file, not "com.xylogin.token".
	 */
	public static boolean isUseBetaPlugin(Context context){
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			return sp.getBoolean("useBetaPlugin", false);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Defaults to 0, so a user counts as logged out only after setUserLogout(true) stores 1.
	 */
	public static boolean isUserLogout(Context context) {
		int value = getIntSharPrefence(context, "isUserLogout", 0);
		if (value == 1) {
			return true;
		}
		return false;
	}

	public static void setAccountList(Context context, ArrayList<XYAccount> items) {
		StringBuilder account = new StringBuilder();
		StringBuilder pwd = new StringBuilder();
		for(XYAccount item : items){
			account.append(item.account);
			account.append(":@xyyou;");
			pwd.append(item.password);
			pwd.append(":@xyyou;");
		}
		setStringSharePrefence(context, "accountHistory", account.toString());
		setStringSharePrefence(context, "passwordHistory", pwd.toString());
	}

	/**
	 * 用户激活标志
	 *
	 * @param context Context
	 * @param value   boolean
	 */
	public static void setActivation(Context context, boolean value) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("activation", value);
			// commit() writes synchronously, and its boolean result is ignored here and in the
			// other setters.
			editor.commit();
		} catch (Exception e) {
		}
	}


	public static void setAd(Context context, String ad) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("x_ad", ad);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static void setAppid(Context context,String appid){
		if(context == null) {
			return;
		}
		try {
				SharedPreferences sp = context.getSharedPreferences(
						"com.xylogin.token", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("appid", appid);
				editor.commit();
		}catch (Exception e) {
		}
	}

	public static void setAutoLogin(Context context, boolean value) {
		// Stored as 1 or 0 to match the int reader behind isAutoLogin.
		setIntSharePrefence(context, "isAutoLogin", value ? 1 : 0);
	}

	public static void setFloatWindowShowing(Context context, boolean showing) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.floatwindow.showing", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("floatwindow_showing", showing);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static void setForbidFloatWinTipShow(Context context, boolean state) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("forbidfloatwintipshow", state);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Read back by getGuestLoding, which treats an unset key as false.
	 */
	public static void setGuestLoding(Context context, Boolean value) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("guestLoding", value);
			editor.commit();
		} catch (Exception e) {
		}
	}

    /**
     * 保存imei号
     * @param context
     * @param imei
     */
	public static void setIMEI(Context context, String imei) {
		// getIMEI calls this to cache the identifier it resolved, and later calls return the
		// cached value.
		setStringSharePrefence(context, "imei", imei);
	}

	/**
	 * Int writer shared by the flag setters. It does nothing on a null context and drops any
	 * exception.
	 */
	private static void setIntSharePrefence(Context context, String key,
			int value) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static void setLastAccountLogin(Context context, String name) {
		setStringSharePrefence(context, "lastAccountLogin", name);
	}

	public static void setLastAccountPwd(Context context, String pwd) {
		setStringSharePrefence(context, "lastAccountPwd", pwd);
	}

	public static void setLastGuestIsBind(Context context, String name) {
		setStringSharePrefence(context, "lastGuestBind", name);
	}

	public static void setLastGuestLogin(Context context, String name) {
		setStringSharePrefence(context, "lastGuestLogin", name);
	}

	public static void setLastGuestPwd(Context context, String pwd) {
		setStringSharePrefence(context, "lastGuestPwd", pwd);
	}

	public static void setLastPhoneLogin(Context context, String phone) {
		setStringSharePrefence(context, "lastPhoneLogin", phone);
	}

	/**
	 * Stored as a long, read back by getLastTimeOfSDKConfig with 0 as the default.
	 */
	public static void setLastTimeOfSDKConfig(Context context, long time) {
        setLongSharePrefence(context, "lastTimeOfSDKConfig", time);
    }

	public static void setLastUserLogin(Context context, String name) {
		setStringSharePrefence(context, "lastUserlogin", name);
	}

	public static void setLoding(Context context, Boolean value) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("loding", value);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Long writer with the same null and exception handling as the int writer.
	 */
	private static void setLongSharePrefence(Context context, String key,
										long value) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(key, value);
			editor.commit();
		} catch (Exception e) {
		}
	}

    /**
     * 保存mac地址
     * @param context
     * @param macaddr
     */
	public static void setMacAddr(Context context, String macaddr) {
		// Stores the value that getMacAddr returns in place of a fresh lookup.
		setStringSharePrefence(context, "macaddr", macaddr);
	}

	/**
	 * LoginConfig
	 *
	 * @param context Context
	 * @param config  int
	 */
	public static void setLoginConfig(Context context,int config)
	{
		setIntSharePrefence(context, "loginConfig", config);
	}

	public static void setMobileAutoToken(Context context,String token) {
		setStringSharePrefence(context, "mobileAutoToken", token);
	}

	public static void setNick(Context context, String nick) {
		setStringSharePrefence(context, "nick", nick);
	}

	public static void setPhoneUserList(Context context, String userlist) {
		setStringSharePrefence(context, "phoneuserlist", userlist);
	}

	public static void setPluginVersionCode(Context context, int pluginVersionCode){
		setIntSharePrefence(context, "pluginVersionCode", pluginVersionCode);
	}

	public static void setRecodePassword(Context context, boolean value) {
		setIntSharePrefence(context, "isRecodePassword", value ? 1 : 0);
	}

	/**
	 * The null check here sits inside the try, but the effect matches the other setters: a null
	 * context writes nothing.
	 */
	public static void setResourceId(Context context, String resId) {
		try {
			if (context == null) {
				return;
			}
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("resource_id", resId);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static void setSDKActivation(Context context, boolean value)
	{
		if(context == null){
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("sdk_activation", value);
			editor.commit();
		} catch (Exception e) {
		}
	}

    /**
     * Shared writer for every string key in "com.xylogin.token". It does nothing on a null context
     * and drops any exception, so callers get no sign of failure.
     */
    private static void setStringSharePrefence(Context context, String key,
			String value) {

		if (context == null)
			return;

		try {
			SharedPreferences sp = context.getSharedPreferences(
					"com.xylogin.token", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
		}

	}

	public static void setToken(Context context, String token){
		setStringSharePrefence(context, "token", token);
	}

	public static void setUid(Context context, String uid){
		setStringSharePrefence(context, "uid", uid);
	}

	/**
	 * Writes to "settings", the file isUseBetaPlugin reads.
	 */
	public static void setUseBetaPlugin(Context context, boolean useBetaPlugin){
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("useBetaPlugin", useBetaPlugin);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static void setUserImgUrl(Context context, String url) {
		setStringSharePrefence(context, "userImgUrl", url);
	}

	public static void setUserList(Context context, String userlist) {
		setStringSharePrefence(context, "userlist", userlist);
	}

	public static void setUserLoginTime(Context context, String loginTime) {
		setStringSharePrefence(context, "userLoginTime", loginTime);
	}

	/**
	 * Writes 1 for true and 0 for false, read back by isUserLogout.
	 */
	public static void setUserLogout(Context context, boolean value){
		setIntSharePrefence(context, "isUserLogout", value ? 1 : 0);
	}

	public static void setUserName(Context context, String name) {
		setStringSharePrefence(context, "userName", name);
	}

	public static void setUserSex(Context context, String sex) {
		setStringSharePrefence(context, "userSex", sex);
	}
}
