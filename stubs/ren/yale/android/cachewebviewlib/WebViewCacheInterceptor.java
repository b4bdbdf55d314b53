/*
 * Stand-in for the WebView cache interceptor library (not served by the registry). It keeps the
 * game page's static resources (scripts, styles, images, sounds, data files) in the app's cache
 * folder: the first request fetches and stores a resource, later requests are answered from the
 * stored file. Pages themselves are not cached. With an assets folder set, a resource whose path
 * lies in that folder is answered from the assets first.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

/**
 * Answers a request in stages: first the extension filter, then assets, then a cache file named
 * from the URL's hash and length, then an OkHttp GET sent with the user agent and page from the
 * last loadUrl as User-Agent and Referer. Any IO failure or non-200 reply gives null, so the
 * WebView loads the resource itself.
 */
public class WebViewCacheInterceptor {
    private static final String[] CACHED_EXTENSIONS = {
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg", "mp3", "ogg",
            "wav", "mp4", "json", "atlas", "fnt", "wasm", "ttf", "woff", "woff2", "bin"};

    private final Context context;
    private final File cacheDir;
    private final long cacheSize;
    private final boolean debug;
    private final String assetsDir;
    private final OkHttpClient client = new OkHttpClient();
    private String pageUrl;
    private String userAgent;

    private WebViewCacheInterceptor(Builder builder) {
        context = builder.context;
        cacheDir = new File(context.getCacheDir(), "webview_cache");
        cacheSize = builder.cacheSize;
        debug = builder.debug;
        assetsDir = builder.assetsDir;
    }

    void loadUrl(String url, String userAgent) {
        this.pageUrl = url;
        this.userAgent = userAgent;
    }

    void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    WebResourceResponse interceptRequest(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || !isCached(url)) {
            return null;
        }
        String mimeType = MimeTypeMapUtils.getMimeTypeFromUrl(url);
        try {
            InputStream asset = openAsset(url);
            if (asset != null) {
                log("asset " + url);
                return response(mimeType, asset);
            }
            File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
            if (file.isFile()) {
                log("cache " + url);
                return response(mimeType, new FileInputStream(file));
            }
            byte[] body = fetch(url);
            if (body == null) {
                return null;
            }
            store(file, body);
            log("fetched " + url);
            return response(mimeType, new ByteArrayInputStream(body));
        } catch (IOException e) {
            log("failed " + url + " " + e);
            return null;
        }
    }

    private boolean isCached(String url) {
        String extension = MimeTypeMapUtils.getFileExtensionFromUrl(url);
        return Arrays.asList(CACHED_EXTENSIONS).contains(extension);
    }

    private InputStream openAsset(String url) {
        if (TextUtils.isEmpty(assetsDir)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        try {
            return context.getAssets().open(assetsDir + path);
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] fetch(String url) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(userAgent)) {
            request.header("User-Agent", userAgent);
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            request.header("Referer", pageUrl);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() != 200 || response.body() == null) {
                return null;
            }
            return response.body().bytes();
        }
    }

    /**
     * Writes the resource, then removes the oldest files while the folder is over the cache size.
     */
    private void store(File file, byte[] body) throws IOException {
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
        File[] files = cacheDir.listFiles();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Files go oldest first by lastModified: with a cacheSize of 1000 and files of 600 then
        // 700 bytes (1300 in all), only the 600-byte file is removed.
        for (int i = 0; total > cacheSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static WebResourceResponse response(String mimeType, InputStream data) {
        WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", data);
        Map<String, String> headers = new HashMap<>();
        // Every answer, whether from assets, cache or network, carries a header that lets any
        // origin read it.
        headers.put("Access-Control-Allow-Origin", "*");
        response.setResponseHeaders(headers);
        return response;
    }

    private void log(String message) {
        if (debug) {
            Log.d("WebViewCache", message);
        }
    }

    public static class Builder {
        private final Context context;
        private long cacheSize = 100 * 1024 * 1024;
        private boolean debug = true;
        private String assetsDir;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir + "/";
            return this;
        }

        WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
