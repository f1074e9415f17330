package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.dataeye.activity.DCActivityAgent;
import com.dataeye.activity.core.DBAsyncUtil;
import com.dataeye.activity.core.DbManager;
import com.dataeye.activity.core.DebugLogger;
import com.dataeye.activity.core.InvokeCounter;
import com.dataeye.activity.core.OnlineConfig;
import com.dataeye.activity.core.SdkCore;
import com.dataeye.activity.model.EventRecord;
import com.dataeye.activity.model.HistoryRecord;
import com.dataeye.storage.AccountManager;
import com.dataeye.storage.AppConfig;
import com.galbedex.puzzle.HelloCpp;
import com.unity3d.player.UnityPlayer;

import launcher.StartGame;
import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The device the tests run on, and the SDK state that outlives one test in the JVM. */
public class TestDevice {

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        try {
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    printed.write(b);
                }
            }, true, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The local server running, storage mounted, the phone permissions granted, a fresh SDK. */
    public static void prepare() throws Exception {
        drainDbThread();
        StartGame.setUpDevice();
        LocalServer.failUploads = false;
        LocalServer.uploads.clear();
        LocalServer.doorsHeader = null;
        setStatic(SdkCore.class, "appContext", null);
        setStatic(DbManager.class, "instance", null);
        SdkCore.initialized = false;
        SdkCore.sessionStartTime = 0;
        SdkCore.sessionDurationMs = 0;
        InvokeCounter.resetCounters();
        OnlineConfig.configMap = null;
        DebugLogger.debugMode = false;
        UnityPlayer.messages.clear();
        AppConfig.initialized = false;
        AppConfig.appId = "";
        AccountManager.clearAccount();
        GameInterface.setBillingResult(2, "");
        printed.reset();
    }

    /** HelloCpp created, started, resumed and shown, as Android starts it. */
    public static ActivityController<HelloCpp> startGame(boolean gles2) throws Exception {
        prepare();
        return StartGame.startGame(gles2);
    }

    /** A plain activity with the activity SDK initialized as appId "app", channel "ch". */
    public static Activity startSdk() throws Exception {
        prepare();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DCActivityAgent.initWithAppIdAndChannelId(activity, "app", "ch");
        return activity;
    }

    /** Waits until the SDK's database thread has run what was posted to it so far. */
    public static void drainDbThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DBAsyncUtil.getHandler().post(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** The first event of that name that the stats server received, or null. */
    public static EventRecord uploaded(String eventName) {
        for (HistoryRecord upload : LocalServer.uploads) {
            for (Object event : upload.eventList == null ? new ArrayList() : upload.eventList) {
                if (((EventRecord) event).eventName.equals(eventName)) {
                    return (EventRecord) event;
                }
            }
        }
        return null;
    }

    /** Runs the main thread until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What was printed (by the native stand-in among others) since prepare(). */
    public static String printed() {
        try {
            return printed.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
