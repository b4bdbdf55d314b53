/*
 * Contract that every tracked event exposes: validity, parameters, type code, category and action.
 */
package com.elsavia.sdk.event;

import java.util.Map;

/**
 * 跟踪事件接口
 */

public interface Event {

    boolean isValid();

    Map<String, String> getParams();

    int getType();

    String getCategory();

    String getAction();

}
