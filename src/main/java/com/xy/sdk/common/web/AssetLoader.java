/*
 * Serves WebView requests from files packed in the app's assets instead of the network. Call
 * init(context) first, which creates the pattern set, and then setBasePath(path), which walks the
 * asset tree and stores one end-anchored regex per file path relative to that base. For each
 * request, openUrl drops the query string, finds a pattern matching the end of the URL and opens
 * that asset, returning null when nothing matches. The single shared instance is created lazily
 * with double-checked locking.
 */
package com.xy.sdk.common.web;

import android.content.Context;
import android.text.TextUtils;

import com.xy.sdk.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * 扫描assets中的文件，并按url匹配返回对应的本地资源
 */
public class AssetLoader {

    private HashSet<Pattern> patterns;
    /**
     * Volatile so another thread never sees a partly built instance through the unlocked null
     * check in getInstance.
     */
    private volatile static AssetLoader instance;
    private Context context;
    private String basePath = "";

    public static AssetLoader getInstance() {
        if (instance == null) {
            synchronized (AssetLoader.class) {
                if (instance == null) {
                    instance = new AssetLoader();
                }
            }
        }
        return instance;
    }

    /**
     * A path is taken as a file when list() returns no children. For example, with basePath "web",
     * the entry "web/js/a.js" is stored as the pattern "js/a.js$".
     */
    private AssetLoader scanAssets(String path)  {
        try{
            String[] entries = context.getAssets().list(path);
            for (String entry : entries) {
                String fullName = path + File.separator + entry;
                String[] children = context.getAssets().list(fullName);
                if (children.length == 0) {
                    if(!TextUtils.isEmpty(this.basePath)){
                        fullName = fullName.replace(this.basePath + File.separator,"");
                    }
                    patterns.add(Pattern.compile(fullName + "$"));
                } else {
                    scanAssets(fullName);
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return this;
    }

    public AssetLoader init(Context context) {
        this.context = context;
        patterns = new HashSet<>();
        return this;
    }

    public InputStream openUrl(String source_url) {
        String url = source_url;
        if (source_url.contains("?")) {
            url = source_url.substring(0, source_url.indexOf("?"));
        }
        LogUtil.logError("source_url = " + source_url);
        LogUtil.logError("url = " + url);
        try {
            // patterns is null until init runs, and any exception during matching also ends in a
            // null return.
            if (patterns != null) {
                for (Pattern pattern : patterns) {
                    if (pattern.matcher(url).find()) {
                        String assetPath;
                        if (TextUtils.isEmpty(basePath)) {
                            assetPath = pattern.pattern();
                        } else {
                            assetPath = basePath + File.separator + pattern.pattern();
                        }
                        // Removes the trailing "$" added in scanAssets to get the asset path back.
                        // For example, "js/a.js$" with base "web" opens "web/js/a.js".
                        return openAsset(assetPath.substring(0, assetPath.length() - 1));
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public AssetLoader setBasePath(String basePath) {
        this.basePath = basePath;
        // Adds to the existing set without clearing it, so a second call keeps the patterns from
        // the first.
        scanAssets(basePath);
        return this;
    }

    /**
     * Returns null on IOException, and openUrl passes that null on to mean the URL is not served
     * locally.
     */
    public InputStream openAsset(String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
