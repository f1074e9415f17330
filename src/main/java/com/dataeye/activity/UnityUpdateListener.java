/*
 * Sends an update's outcome to the Unity GameObject method chosen at construction: success sends
 * {"result":"1"}, and an error sends result "0" with the message as reason.
 */
package com.dataeye.activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

class UnityUpdateListener implements DCActivityUpdateListener {
    final DCActivityUpdateUnity unity;
    private final String objectName;
    private final String functionName;

    UnityUpdateListener(DCActivityUpdateUnity unity, String objectName, String functionName) {
        this.unity = unity;
        this.objectName = objectName;
        this.functionName = functionName;
    }

    @Override
    public void onUpdateComplete() {
        UnityPlayer.UnitySendMessage(objectName, functionName, "{\"result\":\"1\"}");
    }

    @Override
    public void onUpdateError(String message) {
        // quote escapes and wraps the message, e.g. a"b becomes "a\"b", so the payload stays valid
        // JSON.
        String json = String.format("{\"result\":\"0\",\"reason\":%s}", JSONObject.quote(message));
        UnityPlayer.UnitySendMessage(objectName, functionName, json);
    }
}
