/*
 * Turns update callbacks into a JSON string for the native updateComplete hook: "1" on success, or
 * "0" with the error message quoted as reason.
 */
package com.dataeye.activity;

import org.json.JSONObject;

class Cocos2dUpdateListener implements DCActivityUpdateListener {
    final DCActivityUpdateCocos2d cocos2d;

    Cocos2dUpdateListener(DCActivityUpdateCocos2d cocos2d) {
        this.cocos2d = cocos2d;
    }

    @Override
    public void onUpdateComplete() {
        DCActivityUpdateCocos2d.updateComplete("{\"result\":\"1\"}");
    }

    @Override
    public void onUpdateError(String message) {
        String json = String.format("{\"result\":\"0\",\"reason\":%s}", JSONObject.quote(message));
        DCActivityUpdateCocos2d.updateComplete(json);
    }
}
