package com.xy.common.xysdk.util;

/**
 * Http 请求 日志等级
 */
public enum LogLevel {
	/**
	 * 都输入最详细的请求响应.
	 */
	FULL,
	/**
	 * 不输出日志
	 */
	NONE;

}
