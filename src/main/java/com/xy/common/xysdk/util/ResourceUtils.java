/*
 * Looks up resource ids by name in the app's own package. Each getInstance call refreshes the
 * static context, Resources and package name from the given context's application context. It then
 * returns the single instance, whose getIdentifier reads those statics.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {
	
    private static Context appContext;
    private static Resources resources;
    private static String packageName;

    /**
     * Note the argument order: the resource type comes before the name, for example
     * getResId(ctx, "drawable", "icon").
     */
    public static int getResId(Context ctx, String type, String name) {
        return ResourceUtils.getInstance(ctx).getIdentifier(type, name);
    }
	
    public static ResourceUtils getInstance(Context context) {
        init(context);
        return SingletonHolder.instance;
    }
	
    private static void init(Context ctx) {
        // A null context keeps the values from an earlier call; before any non-null call resources
        // stays null and every lookup returns 0.
        if (ctx != null) {
            appContext = ctx.getApplicationContext();
            resources = appContext.getResources();
            packageName = appContext.getPackageName();
        }
    }
	
    // 获得资源id 例：getIdentifier("layout", "login");
    public int getIdentifier(String type, String name) {
        if (resources != null) {
            // Resources.getIdentifier takes the name before the type, the reverse of this method,
            // and returns 0 when nothing matches.
            return resources.getIdentifier(name, type, packageName);
        } else {
            return 0;
        }
    }
	
    /**
     * The holder class creates the instance on first access, and class initialisation makes that
     * creation thread-safe.
     */
    private static class SingletonHolder {
        private static ResourceUtils instance = new ResourceUtils();
    }
	
    private ResourceUtils() {};
	
}
