/*
 * Shows short messages through ToastManager using a custom toast view. The message text goes into
 * the child view found by the resource name "tv_content". The toast sits at the bottom centre,
 * raised 200 px.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.ui.dtoast.ToastManager;
import com.xy.common.xysdk.ui.dtoast.inner.ToastHandle;

public class ToastUtils {
	public static void cancelToast() {
        ToastManager.cancel();
    }

    public static void showToastForActivity(Activity activityToUse) {
        ToastManager.showForActivity(activityToUse);
    }

    public static void showNetworkError(Context context) {
        showToast(context, "网络异常，请检查网络连接");
    }

    public static void showToast(Context context, String msg) {
        // A null context or message is ignored silently.
        if (context == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        ToastHandle mUtoast = ToastManager.make(context);
        View toastRoot = mUtoast.getView();

        TextView content = (TextView) toastRoot.findViewById(ResourceUtils.getResId(context, "id", "tv_content"));
        // If the toast layout lacks that id, the toast still shows with its layout's own text.
        if (content != null) {
            content.setText(msg);
        }
        // Horizontally centred at the bottom, with a 200 px vertical offset.
        mUtoast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200).show();
    }
}
