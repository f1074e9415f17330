/*
 * The start command's host: plays Android's part for the game under Robolectric. It starts the
 * local server, sets up the device (external storage mounted with the SDK's debug-log switch file
 * on it, the manifest's permissions granted, OpenGL ES 2), turns on the activity SDK's debug log,
 * then creates, starts, resumes and shows HelloCpp and lets its main thread run for a while,
 * printing the log, the toasts and the dialogs.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dataeye.activity.DCActivityAgent;
import com.galbedex.puzzle.HelloCpp;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    /** The local server running; the device's storage mounted and its phone permissions granted. */
    public static void setUpDevice() throws Exception {
        LocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** HelloCpp created, started, resumed and shown, on a device with OpenGL ES 2 or without it. */
    public static ActivityController<HelloCpp> startGame(boolean gles2) {
        ActivityController<HelloCpp> game = Robolectric.buildActivity(HelloCpp.class);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = gles2 ? 0x20000 : 0x10000;
        shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        return game.setup();
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        setUpDevice();
        new File(Environment.getExternalStorageDirectory(), "AbcDEfghijklmnopqrsTuvwxYz.tag").createNewFile();
        DCActivityAgent.setDebugMode(true);
        ActivityController<HelloCpp> game = startGame(true);

        int toasts = 0;
        int dialogs = 0;
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; dialogs < shown.size(); dialogs++) {
                System.out.println("dialog: " + shown.get(dialogs).getClass().getName());
            }
            Thread.sleep(100);
        }
        View content = ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("HelloCpp created, started and resumed, showing "
                + content.getClass().getSimpleName());
    }
}
