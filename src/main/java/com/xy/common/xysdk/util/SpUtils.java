/*
 * Stores and reads typed values in one private SharedPreferences file, "share_date". The typed
 * accessor is chosen from the runtime simple class name of the value, or of the default when
 * reading.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
	
	/**
	 * 存储数据
	 */
	public static void putValue(Context context, String key, Object value) {
		// value must be non-null; a type other than the five below writes nothing, though commit
		// still runs.
		String type = value.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("share_date",
				Context.MODE_PRIVATE);// 存在手机里面的文件名
		SharedPreferences.Editor edit = sp.edit();
		if ("String".equals(type)) {
			edit.putString(key, (String) value);
		} else if ("Integer".equals(type)) {
			edit.putInt(key, ((Integer) value).intValue());
		} else if ("Boolean".equals(type)) {
			edit.putBoolean(key, ((Boolean) value).booleanValue());
		} else if ("Float".equals(type)) {
			edit.putFloat(key, ((Float) value).floatValue());
		} else if ("Long".equals(type)) {
			edit.putLong(key, ((Long) value).longValue());
		}
		// commit writes to disk synchronously and blocks the calling thread until done.
		edit.commit();
	}
	
	/**
	 * 获取数据
	 */
	public static Object getValue(Context context, String key, Object defValue) {
		// The default's type picks the getter, so a key saved as another type makes
		// SharedPreferences throw ClassCastException; an unsupported default type returns null.
		String type = defValue.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("share_date",
				Context.MODE_PRIVATE);// 存在手机里面的文件名
		if ("String".equals(type)) {
			return sp.getString(key, (String) defValue);
		} else if ("Integer".equals(type)) {
			return Integer.valueOf(sp.getInt(key, ((Integer) defValue)
					.intValue()));
		} else if ("Boolean".equals(type)) {
			return Boolean.valueOf(sp.getBoolean(key, ((Boolean) defValue)
					.booleanValue()));
		} else if ("Float".equals(type)) {
			return Float.valueOf(sp.getFloat(key, ((Float) defValue)
					.floatValue()));
		} else if ("Long".equals(type)) {
			return Long.valueOf(sp.getLong(key, ((Long) defValue).longValue()));
		}
		return null;
	}
}
