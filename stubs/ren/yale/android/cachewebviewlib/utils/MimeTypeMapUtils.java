/*
 * Stand-in for the cache interceptor library's MIME helper: the type by the URL's file extension.
 */
package ren.yale.android.cachewebviewlib.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

public class MimeTypeMapUtils {

    /**
     * The lower-case extension of the URL's path, "" when it has none.
     */
    public static String getFileExtensionFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * text/javascript for .js, the system's type for other extensions, otherwise
     * application/octet-stream.
     */
    public static String getMimeTypeFromUrl(String url) {
        String extension = getFileExtensionFromUrl(url);
        if ("js".equals(extension)) {
            return "text/javascript";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }
}
