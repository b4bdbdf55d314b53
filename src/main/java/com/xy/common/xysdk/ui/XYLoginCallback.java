/*
 * Events a login flow reports back: success with user info, cancel, error message, exit, logout.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

public interface XYLoginCallback {  //  登录回调接口

  void onExit();
  void onLoginSuccess(XYUserInfo userInfo);
  void onLoginCancel();        //取消注册或登录
  void onLoginError(String msg);
  void onLogout();

}
