/*
 * Maps each request event to the server path it is sent to, relative to some base address. Paths
 * are not unique: four registration events share "/account/reg" and both mobile-login events share
 * "/account/mobLogin", so the constant, not its path, tells the events apart. The two payment
 * entries select their handler with an action query parameter instead of a path segment.
 */
package com.xy.common.xysdk.util;

/**
 * 请求的地址,部分带action区分
 */
public enum NetWorkAction {

	/**
	 * 验证登录
	 */
	EVENT_CHECK_LOGIN("/account/checkLogin"),
	/**
	 * 老用户登录
	 */
	EVENT_LOGIN("/account/login"),
	/**
	 * 检查手机号是否注册
	 */
	EVENT_CHECK_MOBILE("/account/checkMobile"),
	/**
	 * 手机验证码登录 发送验证码
	 */
	EVENT_MOB_LOGIN_GET_CODE("/account/mobLogin"),
	/**
	 * 手机验证码登录
	 */
	EVENT_MOB_LOGIN("/account/mobLogin"),
	/**
	 * 手机验证码注册发送验证码
	 */
	EVENT_MOB_REG_GET_CODE("/account/reg"),
	/**
	 * 获取手机验证码
	 */
	EVENT_GET_MOB_CODE("/account/getMobileCode"),
	/**
	 * 手机号+验证码注册
	 */
	EVENT_MOB_REG("/account/reg"),
	/**
	 * 手机号 + 设置密码注册
	 */
	EVENT_NEW_MOB_REG("/account/reg"),
	/**
	 * 帐号+密码 注册
	 */
	EVENT_PWD_REG("/account/reg"),
	/**
	 * 一键登陆
	 */
	EVENT_GET_RANDOM_LOGIN("/account/getRandomLogin"),
	/**
	 * 找回密码——获取验证码
	 */
	EVENT_FIND_PWD_GET_CODE("/account/findPassword"),
	/**
	 * 找回密码——设置新密码
	 */
	EVENT_FIND_PWD_RESET("/account/findPassword"),
	/**
	 * 获取应用对应的资源ID
	 */
	EVENT_GET_RESOURCE_ID("/inapi/gamePayInfo/"),
	/**
	 * 获取sdk广告图
	 */
	EVENT_GET_SDK_AD_IMG("/inapi/getSdkAdImg"),
	/**
	 * 更改用户昵称
	 */
	EVENT_CHANGE_NICK("/account/changeNick"),
	/**
	 * 用户信息
	 */
	EVENT_GET_ACCOUNT_INFO("/account/getAccountInfo"),
	/**
	 * 修改密码
	 */
	EVENT_CHANGE_PWD("/account/changePassword"),
	/**
	 * 绑定手机——绑定手机号
	 */
	EVENT_BOUND_MOBILE("/account/boundMobile"),
	/**
	 * 绑定手机——获取验证码
	 */
	EVENT_BOUND_MOBILE_GET_CODE("/account/boundMobile"),
	/**
	 * 支付宝
	 */
	EVENT_ALIPAY("/?action=alipaymobile"),
	/**
	 * 微信支付
	 */
	EVENT_WEIXING_PAY("/?action=swiftpassmg"),
	/**
	 * 绑定身份证
	 */
	EVENT_BIND_IDCARD("/account/bindIDcard"),
	/**
	 * 根据设备获取用户名
	 */
	EVENT_GET_UNAME_BY_EQUIP("/account/getUnameByEquip"),
	/**
	 * 使用悬浮球
	 */
	EVENT_FLOAT_WINDOW("/account/useFloatWindow"),

	/**
	 * The trailing comma before this semicolon is legal Java, so new constants can be appended
	 * above it without editing the previous line.
	 */
	;
	/**
	 * Set once per constant and never changed; because values repeat, looking a constant up by
	 * this string is ambiguous, for example "/account/reg" matches EVENT_MOB_REG and
	 * EVENT_PWD_REG.
	 */
	public final String functionName;

	private NetWorkAction(String functionName) {
		this.functionName = functionName;
	}

}
