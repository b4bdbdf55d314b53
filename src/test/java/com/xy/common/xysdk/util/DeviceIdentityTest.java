/*
 * Checks two device-identity helpers: the app key falls back to "0" when the manifest has no
 * metadata, and the pseudo ID is not stable when no serial is available.
 */
package com.xy.common.xysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

    @Test
    public void appKeyIsZeroWithoutManifestMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the application's metadata leaves no app key to read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;

        assertEquals("0", AppInfoUtils.getAppKey(app));
    }

    /** Robolectric's device, like a current phone, reports its serial as unknown. */
    @Test
    public void idsWithoutSerialDifferPerDevice() {
        // Two calls give different IDs, so without a serial the value is not fixed per device.
        assertNotEquals(PreferenceUtils.getUniquePsuedoID(), PreferenceUtils.getUniquePsuedoID());
    }
}
