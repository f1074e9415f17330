/*
 * Stand-in for Unity's player: UnitySendMessage keeps and prints each message, so that it can be
 * read back.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Each message sent, as {object, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        messages.add(new String[] {objectName, methodName, message});
        System.out.println("Unity stand-in: " + objectName + "." + methodName + "(" + message + ")");
    }
}
