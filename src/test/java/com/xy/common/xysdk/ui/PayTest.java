/*
 * Checks the pay flow from the game bridge and the pay centre to the loaded pay page. The tests
 * cover the refusal when no one is logged in, the signed pay URL for each channel, and how dialog
 * arguments map into it. They also cover wallet links handed to the system, an unsupported
 * channel, and native pay through the two plugins. Errors reach the test through the callback;
 * pages are read as the WebView's last loaded URL.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.heepay.plugin.b.a;
import com.minevio.pay.activity.PayPlugin;
import com.xy.MainActivity;
import com.xy.common.payutils.PayUtils;
import com.xy.common.xysdk.util.Md5Utils;

import host.Device;
import host.WithServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PayTest extends WithServer {
    /**
     * Collects onPayError messages in order, so the list's toString gives, for example,
     * "[不支持的支付类型]" for one error.
     */
    private final List<String> errors = new ArrayList<>();
    private final XYPayCallback callback = new XYPayCallback() {
        @Override
        public void onPayComplete(String payResult) {
        }

        @Override
        public void onPayError(String error) {
            errors.add(error);
        }
    };

    /**
     * Each argument has a distinct name (res9, order9, prod9, srv9, tok), so its place in the
     * expected URL can be traced.
     */
    private void allPay() {
        Device.call(device.gameBridge(), "allPay", "1", "res9", "tok", "chan", "cname", "order9", "prod9", "6", "md5", "cb",
                "ext", "100001", "srv9");
        device.settle(500);
    }

    /**
     * Returns the URL last loaded into the WebView found in the pay dialog.
     */
    private String payPage() {
        return shadowOf(Device.find(device.top(XYPayDialogActivity.class))).getLastLoadedUrl();
    }

    @Test
    public void payDialogRefusesWhenNotLoggedIn() {
        toLoginDialog();
        XYPayCenter.instance().startPayDialog(device.top(), callback, "6", "100001", "chan", "res9", "prod9", "tok", "108", "ext", "order9");
        device.settle(300);

        assertEquals("[还未登录任何用户]", errors.toString());
        device.top(XYLoginDialogActivity.class);
    }

    @Test
    public void allPayOpensDialogAndEachChannelLoadsTheSignedPayUrl() {
        loggedIn("xytest01", "123456");
        allPay();
        device.tap("支付宝");
        // The sign is the MD5 of uid, money, order, server and token joined in that order,
        // "1000016order9srv9tok". app_user_name joins channel and server: "chan" + "srv9" gives
        // "chansrv9".
        String sign = Md5Utils.md5("100001" + "6" + "order9" + "srv9" + "tok");
        String expected = "https://www.h5games.example/h5/pay/index?nowap=yes&adver_appid=10108&app_id=108&uid=100001"
                + "&app_user_name=chansrv9&openuid=tok&product_id=prod9&money=6&resource_id=res9&app_order_id=order9&sign="
                + sign + "&version=50&from=";
        assertEquals(expected, payPage());

        device.back();
        device.top(MainActivity.class);
        allPay();
        device.tap("微信支付");
        // WeChat pay loads the same URL with "weixin" after from=, where Alipay leaves it empty.
        assertEquals(expected + "weixin", payPage());
    }

    @Test
    public void payDialogCarriesItsArgumentsIntoThePayUrl() {
        loggedIn("xytest01", "123456");
        XYPayCenter.instance().startPayDialog(device.top(), callback, "6", "100001", "nick", "res9", "prod9", "tok", "108", "ext", "order9");
        device.settle(300).tap("支付宝");

        String url = payPage();
        // Through startPayDialog, app_user_name joins the nick and ext arguments, "nick" + "ext"
        // giving "nickext".
        assertTrue(url, url.contains("&app_user_name=nickext&openuid=tok&product_id=prod9&money=6&"));
        assertTrue(url, url.contains("&app_order_id=order9&"));
    }

    @Test
    public void payPageHandsWalletLinksToTheSystem() {
        loggedIn("xytest01", "123456");
        allPay();
        WebView page = Device.find(device.top());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
        device.settle(200);

        assertEquals(Intent.ACTION_VIEW, device.systemIntents.get(0).getAction());
        assertEquals("weixin://wap/pay?prepayid=1", device.systemIntents.get(0).getDataString());
        device.top(MainActivity.class);
    }

    @Test
    public void unsupportedPayTypeErrorsAndCloses() {
        loggedIn("xytest01", "123456");
        XYPayCenter.instance().startPayDialog(device.top(), callback, "6", "100001", "chan", "res9", "prod9", "tok", "108", "ext", "order9");
        device.settle(300);

        // The "unionpay" channel is refused through the error callback, and the dialog closes.
        XYPayCenter.instance().payByChannel(device.top(XYPayDialogActivity.class), "unionpay");
        device.settle(300);

        assertEquals("[不支持的支付类型]", errors.toString());
        device.top(MainActivity.class);
    }

    @Test
    public void nativePayTakesTheServerOrderToThePlugins() {
        toLoginDialog();
        String orderUrl = "https://www.h5games.example/h5/pay/order";
        // An empty pay type goes to PayPlugin with the WeChat wap service and a server token
        // starting "tk"; the plugin answers "unpaid".
        PayUtils.startPay(device.top(), orderUrl, "", "108", "open1", "cb1", "order1", "prod1", "6", "key", "role1",
                "hero", "gold", "10", "100001", "area1");
        device.settle(500);
        assertEquals("pay.weixin.wappay", PayPlugin.lastRequest.service);
        assertTrue(PayPlugin.lastRequest.tokenId.startsWith("tk"));
        assertEquals("unpaid", PayPlugin.lastAnswer);

        // The heepay type goes to the heepay plugin, whose order value starts with the token and
        // ends with the pay type.
        PayUtils.startPay(device.top(), orderUrl, "heepaywechatappxyy", "108", "open1", "cb1", "order2", "prod1", "6",
                "key", "role1", "hero", "gold", "10", "100001", "area1");
        device.settle(500);
        assertTrue(a.lastOrder, a.lastOrder.startsWith("tk") && a.lastOrder.endsWith("heepaywechatappxyy"));
        assertEquals("unpaid", a.lastAnswer);

        // Reading the toasts here empties them, so only the network error from the next call is
        // left.
        device.newToasts();
        PayUtils.startPay(device.top(), "https://www.h5games.example/h5/pay/none", "", "108", "open1", "cb1", "order3",
                "prod1", "6", "key", "role1", "hero", "gold", "10", "100001", "area1");
        device.settle(500);
        assertEquals("[网络异常，请检查网络连接]", device.newToasts().toString());
    }
}
