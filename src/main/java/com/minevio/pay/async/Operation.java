/*
 * Subclasses implement execute; both runners call setSettings first, and a returned or thrown
 * Exception reaches onError.
 */
package com.minevio.pay.async;

import org.json.JSONException;

public abstract class Operation {
	private RequestConfig settings;

	public Operation() {
	}

    public abstract Object execute() throws JSONException;

    public void setSettings(RequestConfig requestConfig) {
		this.settings = requestConfig;
	}
}
