/*
 * Builds a full-screen translucent loading dialog entirely in code. A vertical layout, at least
 * the size of the screen, holds an endlessly rotating image above a caption. The image is found by
 * resource name through ResourceUtils, and sizes come from DensityUtils and ScreenUtils. The
 * dialog is returned unshown, so the caller must show and dismiss it, and the back key can cancel
 * it.
 */
package com.xy.common.xysdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialogUtils {
	public static Dialog createLoadingDialog(Context context, String message) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The minimum size matches the screen so Gravity.CENTER places the content in the middle
		// of the screen.
		layout.setMinimumWidth(ScreenUtils.getScreenWidth(context));
		layout.setMinimumHeight(ScreenUtils.getScreenHeight(context)); 
		
		ImageView imgView = new ImageView(context);
		// The image is 60 by 30 dp, converted to pixels for the current density.
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 60.0F), DensityUtils.dp2px(context, 30.0F));
		imgParam.setMargins(ScreenUtils.getScreenHeight(context), ScreenUtils.getBottomInset(context), ScreenUtils.getScreenHeight(context), ScreenUtils.getBottomInset(context));
		imgView.setLayoutParams(imgParam);
		// The drawable is resolved by name at run time rather than through a generated R field.
		int resStoreLoad = ResourceUtils.getResId(context, "drawable", "xyyou_com_xy_xysdk_iv_bg");
		imgView.setImageResource(resStoreLoad);
		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvp.setMargins(0, ScreenUtils.getTopInset(context), 0, ScreenUtils.getBottomInset(context));
		tvp.gravity = Gravity.CENTER;
		tv.setLayoutParams(tvp);
		tv.setTextColor(Color.parseColor("#616161"));
		tv.setTextSize(15);
		tv.setText("正在加载中。。。");
		tv.setGravity(Gravity.CENTER);
		
		// 添加布局
		layout.addView(imgView);
		layout.addView(tv);
		
		// 动画
		RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
	            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(1500);
		animation.setInterpolator(new LinearInterpolator());
		imgView.startAnimation(animation);
		
		//有自定义文字时替换默认文字
        if (!StringUtils.isEmpty(message)) {

            // The default caption stays when message is empty.
            tv.setText(message);
        }

		Dialog loadingDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout);
		return loadingDialog;

	}
}
