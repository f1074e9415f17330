/*
 * These tests drive the analytics agent against a local server. They cover session timing and its
 * upload, the stored uid and its activation, custom account storage and groups, and app ids taken
 * from arguments or the manifest. Uploads land in LocalServer.uploads on other threads, so checks
 * poll that list with waitFor or wait on drainDbThread. State lives in static fields of
 * AccountManager, AppConfig and SessionController, and the tests read those fields directly.
 */
package com.dataeye.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestDevice.drainDbThread;
import static testsupport.TestDevice.startSdk;
import static testsupport.TestDevice.waitFor;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dataeye.DCAgent;
import com.dataeye.activity.DCActivityAgent;
import com.dataeye.activity.core.PreferenceStore;
import com.dataeye.activity.core.SdkUtil;
import com.dataeye.activity.model.HistoryRecord;
import com.dataeye.model.AccountItem;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Polls the captured uploads until one carries the given param value. The loop does not stop
     * at the first hit, so the last match in the list is the one returned. The one-element array
     * lets the lambda store the match.
     */
    private static HistoryRecord uploadWith(String param, String value) throws InterruptedException {
        final HistoryRecord[] found = new HistoryRecord[1];
        waitFor("an upload with " + param + "=" + value, () -> {
            for (HistoryRecord upload : LocalServer.uploads) {
                // Some uploads have no params map, so those are skipped rather than dereferenced.
                if (upload.params != null && value.equals(upload.params.get(param))) {
                    found[0] = upload;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theAgentCountsItsCallsAndTimesTheSession() throws Exception {
        Activity activity = startSdk();
        DCAgent.setVersion("2.0");
        DCAgent.setReportMode(1);
        DCAgent.onResume(activity);
        assertEquals("YOUR_DATAEYE_APP_ID", AppConfig.appId);
        assertEquals("puzzle_001", AppConfig.channelId);
        assertEquals("2.0", PreferenceStore.getPrefString("DC_APPVERSION", null));
        assertEquals(1, SessionController.sessionMode);
        // Sleeping just over one second lets the session last at least a whole second, so the
        // pause upload reports sessiontime "1".
        Thread.sleep(1100);
        DCAgent.onPause(activity);
        // invokelog is compared as one whole string, so any change in which agent calls get
        // counted changes it.
        assertEquals("11000000100000", uploadWith("sessiontime", "1").params.get("invokelog"));
    }

    @Test
    public void exitReturnsOnlyOnceTheSessionIsUploaded() throws Exception {
        Activity activity = startSdk();
        DCAgent.onResume(activity);
        Thread.sleep(1100);
        // onKillProcessOrExit returns only after the session upload, so the last upload can be
        // read at once without waitFor.
        DCAgent.onKillProcessOrExit();
        HistoryRecord last = LocalServer.uploads.get(LocalServer.uploads.size() - 1);
        assertEquals("1", last.params.get("sessiontime"));
        assertEquals("10100000000000", last.params.get("invokelog"));
    }

    @Test
    public void theUidIsKeptAndActivatedByTheFirstUpload() throws Exception {
        // prepare sets up the device without starting the SDK, which lets failUploads be set
        // before init runs.
        TestDevice.prepare();
        LocalServer.failUploads = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DCActivityAgent.initWithAppIdAndChannelId(activity, "app", "ch");
        String uid = AccountManager.getUid();
        // The uid file holds "uid|actTime". With uploads failing, actTime is still 0 and the
        // account is not activated.
        assertEquals(uid + "|0", DeviceUtils.readFile(AccountManager.baseDir + AccountManager.uidKey));
        assertFalse(AccountManager.isActivated());
        // Queued database work must finish before uploads are allowed to succeed again.
        drainDbThread();

        LocalServer.failUploads = false;
        SessionController.requestActivation(true);
        waitFor("the activation", AccountManager::isActivated);
        // The stored activation time is the one the first upload sent in its extra block.
        assertEquals(LocalServer.uploads.get(0).extra.activateTime, AccountManager.actTime);
        assertEquals(uid + "|" + AccountManager.actTime, PreferenceStore.getPrefString("DC_UID_ActTime", null));

        // Blanking the in-memory uid and time forces init to reload both from storage, which
        // proves they persist.
        AccountManager.uidValue = "";
        AccountManager.actTime = 0;
        AccountManager.init(activity);
        assertEquals(uid, AccountManager.getUid());
        assertTrue(AccountManager.isActivated());
    }

    @Test
    public void customAccountsAreSavedListedAndLoadedBack() throws Exception {
        Activity activity = startSdk();
        // The default account id is not custom and is never added to the account list.
        AccountManager.login("_DESelf_DEFAULT_ACCOUNTID");
        assertFalse(AccountManager.getAccount().customAccount);
        assertEquals("", PreferenceStore.getPrefString("DC_ACCOUNT_LIST", ""));

        AccountManager.login("alice");
        AccountManager.setAccountType(2);
        AccountManager.setAccountTag("gold");
        AccountManager.setAccountLevel(7);
        AccountManager.setAccountScore(99);
        AccountManager.setAccountStatus(1);
        AccountManager.setAccountFlag(1);
        AccountManager.setAccountLimit(5);
        AccountManager.login("al");
        // Custom ids are stored in login order, each followed by a comma. "al" is a prefix of the
        // first id but is still a separate entry, which gives a count of 2.
        assertEquals("alice,al,", PreferenceStore.getPrefString("DC_ACCOUNT_LIST", ""));
        assertEquals(2, AccountManager.accountCount);

        // Even after the app's preference file is wiped, the next login restores every field. So
        // account details are kept outside those preferences.
        activity.getSharedPreferences(String.format(PreferenceStore.prefsNameFormat, "app"), 0).edit().clear().commit();
        AccountManager.login("alice");
        AccountItem alice = AccountManager.getAccount();
        assertTrue(alice.customAccount);
        assertEquals("gold", alice.accountTag);
        // 2 + 7 + 99 + 1 = 109 checks type, level, score and status in one sum.
        assertEquals(2 + 7 + 99 + 1, alice.accountType + alice.accountLevel + alice.accountScore + alice.accountStatus);
        assertTrue(AccountManager.hasAccountFlag());
        assertTrue(AccountManager.hasAccountExtra());
    }

    @Test
    public void groupsAreMatchedByWholeNames() throws Exception {
        startSdk();
        AccountManager.login("alice");
        AccountManager.addAccountGroup("vip");
        AccountManager.addAccountGroup("new");
        // Adding a group that is already present is ignored, so the string stays ",vip,new,".
        AccountManager.addAccountGroup("vip");
        assertEquals(",vip,new,", AccountManager.getAccount().accountGroups);
        // Removing "vi" leaves "vip" alone because groups match only whole names between commas.
        AccountManager.removeAccountGroup("vi");
        AccountManager.removeAccountGroup("vip");
        // Clearing and logging in again reloads the groups from storage, which shows the removal
        // was saved.
        AccountManager.clearAccount();
        AccountManager.login("alice");
        assertEquals(",new,", AccountManager.getAccount().accountGroups);
    }

    @Test
    public void appConfigTakesItsIdsFromArgumentsOrTheManifest() throws Exception {
        Activity activity = startSdk();
        AppConfig.init(activity, "a1", "c1", "3.0");
        assertEquals("a1", AppConfig.appId);
        assertEquals("c1", AppConfig.channelId);
        assertEquals("3.0", PreferenceStore.getPrefString("DC_APPVERSION", null));
        // The version argument goes to the DC_APPVERSION preference, while appVersion stays the
        // package's own version name.
        assertEquals("1.0", AppConfig.appVersion);
        AppConfig.appId = "";
        // With appId blanked, init takes both ids from the manifest even though "a2" is passed.
        AppConfig.init(activity, "a2", null, null);
        assertEquals("YOUR_DATAEYE_APP_ID", AppConfig.appId);
        assertEquals("puzzle_001", AppConfig.channelId);

        // Device info is filled in on the database thread, so that thread is drained before it is
        // read.
        drainDbThread();
        assertEquals(SdkUtil.getResolution(activity), AppConfig.deviceInfo.resolution);
        assertFalse(AppConfig.deviceInfo.deviceId.isEmpty());
        int apps = AppConfig.installedApps.size();
        String digest = AppConfig.appDetailDigest;
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Installing one more package and rerunning initAppDetail must add one app and change the
        // digest.
        shadowOf(activity.getPackageManager()).installPackage(other);
        AppConfig.initAppDetail(activity);
        assertEquals(apps + 1, AppConfig.installedApps.size());
        assertNotEquals(digest, AppConfig.appDetailDigest);
    }
}
