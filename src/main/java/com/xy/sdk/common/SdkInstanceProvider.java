/*
 * Lazily supplies one shared BaseWebActivity, created by reflection from a class name and cast.
 */
package com.xy.sdk.common;

public class SdkInstanceProvider {

    private static BaseWebActivity instance;

    /**
     * When creation fails the instance stays null, so each later call retries and may return null.
     */
    public static BaseWebActivity getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static void createInstance() {
        try {
            instance = (BaseWebActivity) Class.forName("com.xy.LoginActivityDelegate").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            instance = null;
        }
    }


}
