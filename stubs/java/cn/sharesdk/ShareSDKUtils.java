/*
 * Stand-in for the share SDK's entry point: prepare() only notes that it ran.
 */
package cn.sharesdk;

public class ShareSDKUtils {

    public static void prepare() {
        System.out.println("ShareSDK stand-in: prepare()");
    }
}
