/*
 * Builds the floating user centre from a layout found by resource name, fills the account text
 * from the login centre, and wires the switch button.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceUtils;
import com.ys.fluctuation.anim.ActivityAnimationHelper;

/**
 * The user centre the floating item opens: the logged-in account and the account switch. Back
 * closes it.
 */
public class FloatActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_float"));
        XYUserInfo user = XYLoginCenter.instance().getLoginUser();
        TextView account = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_floatAccount"));
        if (user != null) {
            // Falls back to the account id when the nickname is empty; with no logged-in user the
            // text stays as the layout sets it.
            account.setText(TextUtils.isEmpty(user.nickName) ? user.id : user.nickName);
        }
        findViewById(ResourceUtils.getResId(this, "id", "xyyou_floatSwitch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before switchAccount, which is handed the login centre's own stored
                // callback.
                finish();
                XYLoginCenter.instance().switchAccount(FloatActivity.this, XYLoginCenter.instance().callback);
            }
        });
        // The reveal animation starts on the content view only after the layout has been set.
        ActivityAnimationHelper.reveal(this, findViewById(ResourceUtils.getResId(this, "id", "xyyou_floatContent")));
    }
}
