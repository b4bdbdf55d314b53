package com.xy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.xy.h5game.R;

import host.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() throws Exception {
        SdkServer.start();
    }

    @Test
    public void launcherSplashOpensGameScreen() {
        Device device = new Device().launch();
        device.top(SplashActivity.class);

        device.settle(3000);

        assertNull(device.activity(SplashActivity.class));
        MainActivity main = device.activity(MainActivity.class);
        assertNotNull(main.findViewById(R.id.ll_web));
    }
}
