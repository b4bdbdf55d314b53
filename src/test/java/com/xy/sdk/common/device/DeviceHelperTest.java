/*
 * Checks how clipboard links between "kyxy::" markers are read: a login link becomes the stored PC
 * login, and a channel link is applied only when its app matches this app's id. It also checks
 * that the first-launch flag reads true only once.
 */
package com.xy.sdk.common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.xy.common.xysdk.util.SpUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.sdk.common.bean.XYConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Puts plain text, labelled "link", on the system clipboard.
     */
    private void clip(String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void clipboardLoginLinkIsStoredAsThePcLogin() {
        // A link with uid and token is stored as uid "100001", token "t1" and PC type "0"; the
        // next link has no token and is refused.
        clip("kyxy::https://www.h5games.example/qr?uid=100001&token=t1::kyxy");

        assertTrue(DeviceHelper.hasLoginClipboardLink(context));
        assertEquals("100001", ConfigStore.getPcUid(context));
        assertEquals("t1", ConfigStore.getPcToken(context));
        assertEquals("0", ConfigStore.getPcType(context));

        clip("kyxy::uid=100001::kyxy");
        assertFalse(DeviceHelper.hasLoginClipboardLink(context));
    }

    @Test
    public void channelLinkOfThisAppSetsBdVidAndIsKept() {
        // With this app set to 10108 and bdVid cleared in both holders, a link for app 99 leaves
        // bdVid empty.
        XYConfig.appId = "10108";
        XYConfig.aid = "1";
        XYConfig.bdVid = "";
        StringUtils.bdVid = "";
        clip("kyxy::app=99&aid=1&bd_vid=other::kyxy");
        DeviceHelper.processClipboardLinks(context);
        assertEquals("", XYConfig.bdVid);

        // A matching link sets bdVid and desginId and keeps the whole text between the markers
        // under "bdVid".
        clip("kyxy::app=10108&aid=1&bd_vid=bd9&desgin_id=d9::kyxy");
        DeviceHelper.processClipboardLinks(context);
        assertEquals("bd9", XYConfig.bdVid);
        assertEquals("d9", XYConfig.desginId);
        assertEquals("app=10108&aid=1&bd_vid=bd9&desgin_id=d9", SpUtils.getValue(context, "bdVid", ""));
    }

    @Test
    public void firstLaunchIsTrueOnlyOnce() {
        // The first call returns true and records the launch, so the second returns false.
        assertTrue(ConfigStore.isFirstLaunch(context));
        assertFalse(ConfigStore.isFirstLaunch(context));
    }
}
