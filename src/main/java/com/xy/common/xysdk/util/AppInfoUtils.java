/*
 * Resolves the app key and AID, preferring values from ChannelReader and falling back to integer
 * manifest meta-data. It also validates link-parameter strings of the form key=value&key=value.
 * checkClipboardBdVid first re-checks the string saved under "bdVid" through SpUtils, then tries
 * each token readClipboardTokens pulls from the clipboard, stopping at the first one
 * handleLinkParams accepts. An accepted string updates the static bdVid and desginId fields of
 * StringUtils and is saved again under "bdVid", so the next check starts from it.
 */
package com.xy.common.xysdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInfoUtils {
	public static String getAppKey(Context ctx) throws PackageManager.NameNotFoundException {
		String channelId = ChannelReader.getChannelId(ctx);
		if(!StringUtils.isEmpty(channelId)){
			return channelId;
		}
		ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		String appKey = "";
		// String concatenation turns the int into text; a null meta-data bundle gives "0", and
		// Bundle.getInt also returns 0 for an absent key, so both cases yield "0".
		appKey += appInfo.metaData == null ? 0 : appInfo.metaData.getInt("XOPENSDK_APPKEY");
		return appKey;
	}


	/**
	 * Returns true only when the "app" and "aid" parameters equal StringUtils.appid and
	 * StringUtils.aid, and an empty string returns false before parsing.
	 */
	public static boolean handleLinkParams(Context ctx, String linkstring) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (StringUtils.isEmpty(linkstring)) {
			return false;
		}
		String[] strs = linkstring.split("&");
		for (String s : strs) {
			String[] p = s.split("=");
			// Pieces without "=" are dropped, and only the text between the first and second "="
			// is kept, so "x=a=b" stores "a"; a repeated key keeps its last value.
			if (2 <= p.length) {
				params.put(p[0], p[1]);
			}
		}
		if (StringUtils.appid.equals(params.get("app"))
				&& StringUtils.aid.equals(params.get("aid"))) {
			// Each field is overwritten only when its key is present, so values from an earlier
			// match survive a link that lacks them.
			if (params.containsKey("bd_vid")) {
				StringUtils.bdVid = params.get("bd_vid");
			}
			if (params.containsKey("desgin_id")) {
				StringUtils.desginId = params.get("desgin_id");
			}
			
			//保存链接参数
			SpUtils.putValue(ctx, "bdVid", linkstring);
			return true;
		}
		return false;
	}

	/**
	 * 获取AID
	 */
	public static String getAid(Context ctx) throws PackageManager.NameNotFoundException {
		// A non-empty channel wins; otherwise the AID meta-data is used as text ("0" when absent),
		// and a null meta-data bundle returns the channel value unchanged.
		String aid = ChannelReader.getChannel(ctx);
		if (StringUtils.isEmpty(aid)) {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo.metaData != null){
				aid = String.valueOf(appInfo.metaData.getInt("AID"));
			}
		}
		return aid;
	}


	/**
	 * 检查已保存的及剪切板中的bdVid
	 */
	public static void checkClipboardBdVid(Context mContext) {
		String bdVid = (String) SpUtils.getValue(mContext, "bdVid", "");
		// The clipboard is read before branching, even when the saved string will match.
		ArrayList<String> bdVidList = readClipboardTokens(mContext);
		if (StringUtils.isEmpty(bdVid)) {
			if(bdVidList != null && bdVidList.size() > 0){
				for(String vid : bdVidList){
					boolean isLegal = handleLinkParams(mContext, vid);
					if(isLegal){
						break;
					}
				}
			}
		} else {
			// A saved string that no longer matches stays in storage; only a clipboard token that
			// matches replaces it.
			boolean isLegal = handleLinkParams(mContext, bdVid);
			if (!isLegal) {
				if(bdVidList != null && bdVidList.size() > 0){
					for(String vid : bdVidList){
						isLegal = handleLinkParams(mContext, vid);
						if(isLegal){
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * 读取剪切板内容
	 */
	public static ArrayList<String> readClipboardTokens(Context mContext) {
		ArrayList<String> bdVidList = new ArrayList<String>();
		// Keeps text items wrapped as kyxy::...::kyxy, strips every marker occurrence, and drops
		// duplicates while keeping order, e.g. "kyxy::app=1&aid=2::kyxy" gives "app=1&aid=2".
		ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clip.getPrimaryClip();
		if(clipData == null || clipData.getItemCount() <= 0){
			return bdVidList;
		}
		for (int i=0; i<clipData.getItemCount(); i++){
			try {
				// getText() is null for items without text; the resulting exception is caught
				// below and that item is skipped.
				String clipboardValue = clipData.getItemAt(i).getText().toString();
				if (clipboardValue.startsWith("kyxy::") &&(clipboardValue.endsWith("::kyxy"))) {
						String bdVid = clipboardValue
								.replace("kyxy::", "")
								.replace("::kyxy", "");
						if(!bdVidList.contains(bdVid)){
							bdVidList.add(bdVid);
						}
				}
			} catch (Exception e) {
			}
		}
		return bdVidList;
	}
}
