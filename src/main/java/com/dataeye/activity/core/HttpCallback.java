/*
 * Receives the result of an HTTP request: onSuccess gets the response text and onError gets an
 * error description.
 */
package com.dataeye.activity.core;

public interface HttpCallback {

	public void onSuccess(String response);

	public void onError(String error);
}
