/*
 * Checks what app start and the launcher path set up: the application object, the page resource
 * cache, the TeaAgent init record, the hand-over from splash to game screen, and the config loaded
 * when the game screen opens the login dialog.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.common.applog.TeaAgent;
import com.xy.common.xysdk.ui.XYLoginDialogActivity;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.h5game.R;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.device.ConfigStore;
import com.ys.soul.Soul;

import host.WithServer;

import org.junit.Test;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class StartTest extends WithServer {

    @Test
    public void appStartSetsUpClientCacheAndKeyedStats() throws Exception {
        assertTrue(Soul.bonfire().ash instanceof MyApp);
        // The page cache interceptor answers static resources, fetched once, then from the cache.
        String image = "https://static.gameimg.example/vip/left.gif";
        assertNotNull(WebViewCacheInterceptorInst.getInstance().interceptRequest(image));
        // Page URLs are not answered from the cache; only the static resource is.
        assertNull(WebViewCacheInterceptorInst.getInstance().interceptRequest("https://www.h5games.example/h5/game/play"));
        // TouTiao has its key in MyApp, so its SDK is set up with the app key and aid as channel.
        assertTrue(TeaAgent.RECORDED.contains("init hvihvihu 171492 10108-1"));
    }

    @Test
    public void launcherSplashOpensGameScreen() {
        device.launch();
        device.top(SplashActivity.class);

        // Three seconds is enough for the splash to close and for the game screen with its ll_web
        // container to come up.
        device.settle(3000);

        assertNull(device.activity(SplashActivity.class));
        assertNotNull(device.activity(MainActivity.class).findViewById(R.id.ll_web));
    }

    @Test
    public void gameScreenLoadsConfigBackgroundAndOpensLoginDialog() {
        long cdnReports = served("cdn-speed.example/");
        toLoginDialog();

        assertEquals("108", XYConfig.gameId);
        assertTrue(XYConfig.isLandscape);
        assertEquals("https://www.h5games.example/h5/game/play", XYConfig.playGameUrl);
        assertEquals("https://www.h5games.example/h5/pay/index", XYPayCenter.instance().config.payUrl);
        assertFalse(ConfigStore.getLoginBg(device.app).isEmpty());
        // Opening the game screen sends exactly two requests to the cdn-speed host, counted from
        // the snapshot taken before it.
        assertEquals(cdnReports + 2, served("cdn-speed.example/"));
        device.top(XYLoginDialogActivity.class);
    }
}
