/*
 * Stand-in for the carrier billing SDK (billing is not rebuilt here). initializeApp does nothing;
 * setActivityCallback keeps the login callback, which a test's own call can answer; doBilling
 * answers unpaid unless a test's own call sets another result; exit shows a dialog whose buttons
 * call the callback.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GameInterface {

    public interface IActivityCallback {
        void onResult(int resultCode, String message);
    }

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** 2 is "failed": nothing is paid until a test says otherwise. */
    private static int billingResult = 2;
    private static Object billingObject = "";
    private static IActivityCallback loginCallback;

    public static void initializeApp(Activity activity) {
    }

    public static void setActivityCallback(Activity activity, IActivityCallback callback) {
        loginCallback = callback;
    }

    /** A test's own call: what the player did on the login screen. */
    public static void deliverLoginResult(int resultCode, String name) {
        loginCallback.onResult(resultCode, name);
    }

    /** A test's own call: the answer that the following doBilling calls give. */
    public static void setBillingResult(int resultCode, Object obj) {
        billingResult = resultCode;
        billingObject = obj;
    }

    public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
                                 String cpParam, IPayCallback callback) {
        callback.onResult(billingResult, billingIndex, billingObject);
    }

    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context).setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                }).show();
    }
}
