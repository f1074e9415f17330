/*
 * Keeps a device-level user id with its activation time, and the current account, in static fields
 * shared across the SDK. init builds three storage directories, loads or creates the "uid|actTime"
 * pair through loadActTime, then either resolves an account from the uid or logs in with a fixed
 * default id, depending on SessionController.sessionMode, and requests activation while actTime is
 * 0. Each setter changes currentAccount and writes it back through saveAccount, which stores the
 * encoded bytes both in prefs and in a file named by the hashed account id, and loadAccount reads
 * those copies back. The setters, the group methods and hasAccountFlag dereference currentAccount,
 * so init, login or ensureAccount must run first.
 */
package com.dataeye.storage;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.activity.core.DebugLogger;
import com.dataeye.activity.core.PreferenceStore;
import com.dataeye.codec.ByteReader;
import com.dataeye.codec.StringCodec;
import com.dataeye.model.AccountItem;

import java.io.File;
import java.util.Random;

public class AccountManager {
    /**
     * Set by init; each of the three directory paths ends with a separator, so file names such as
     * uidKey are appended directly.
     */
    public static String baseDir = "";            // 存储uid的外部存储路径
    public static String deviceDir = "";          // 存储oid的外部存储路径
    public static String accountDir = "";         // 存储account信息的外部存储路径
    public static String uidKey = "uid";          // 存储uid的文件名
    public static String oidKey = "oid";          // 存储oid的文件名
    public static String uidValue = "";            // 用户ID
    /**
     * Zero means not yet activated, as isActivated checks; a newly made id is stored with "|0", so
     * a fresh install starts at 0.
     */
    public static int actTime = 0;                 // 激活时间
    /**
     * Set to 1 for the default or uid-based account, otherwise to the number of ids in the
     * DC_ACCOUNT_LIST pref.
     */
    public static int accountCount = 0;            // 存储账户的个数
    private static AccountItem currentAccount = null;      // 当前账户信息

    /**
     * 激活寻址
     */
    public static void init(Context context) {
        String pkgName = context.getApplicationContext().getPackageName();
        // Without external storage the directories go under the app's files dir. The uid and oid
        // files are still read and written only when external storage exists, so in that case the
        // uid lives only in PreferenceStore.
        if (DeviceUtils.hasExternalStorage()) {
            // The uid and oid directories sit under a hidden .SystemService folder; deviceDir adds
            // a DEID level, while accountDir sits under the package name.
            baseDir = DeviceUtils.getExternalStorageDir(context) + File.separator + ".SystemService" + File.separator + pkgName + File.separator;
            DeviceUtils.mkdirs(baseDir);
            deviceDir = DeviceUtils.getExternalStorageDir(context) + File.separator + ".SystemService" + File.separator + "DEID" + File.separator + pkgName + File.separator;
            DeviceUtils.mkdirs(deviceDir);
            accountDir = DeviceUtils.getExternalStorageDir(context) + File.separator + pkgName + File.separator + ".account" + File.separator;
            DeviceUtils.mkdirs(accountDir);
        } else {
            baseDir = DeviceUtils.getFilesDir(context) + File.separator + ".SystemService" + File.separator + pkgName + File.separator;
            DeviceUtils.mkdirs(baseDir);
            deviceDir = DeviceUtils.getFilesDir(context) + File.separator + ".SystemService" + File.separator + "DEID" + File.separator + pkgName + File.separator;
            DeviceUtils.mkdirs(deviceDir);
            accountDir = DeviceUtils.getFilesDir(context) + File.separator + pkgName + File.separator + ".account" + File.separator;
            DeviceUtils.mkdirs(accountDir);
        }
        // The stored value has the form uid|actTime; for example "ab12|0" gives uid "ab12" and
        // actTime 0.
        String stored[] = loadActTime();
        uidValue = stored[0];
        actTime = Integer.valueOf(stored[1]);
        // Mode 1 derives the account from the uid when none is set; any other mode logs in with
        // the fixed default id, which is never written to disk.
        if (SessionController.sessionMode == 1) {
            ensureAccount();
        } else {
            login("_DESelf_DEFAULT_ACCOUNTID");
        }
        // Activation is requested on every init until updateActTime records a nonzero time.
        if (!isActivated()) {
            SessionController.requestActivation(true);
        }
    }

    /**
     * 获取存储的UID和激活时间
     *
     * @return
     */
    private static String[] loadActTime() {
        // Lookup order is prefs, then the uid file, then a new id. A value found in one store is
        // copied to the other. A new id goes to both.
        String actTime = PreferenceStore.getPrefString("DC_UID_ActTime", null);
        if (TextUtils.isEmpty(actTime)) {
            actTime = readStoredUid();
            if (TextUtils.isEmpty(actTime)) {
                actTime = getDeviceId() + "|0";
                saveUid(actTime);
            }
            PreferenceStore.putString("DC_UID_ActTime", actTime);
        } else {
            // Rewriting the file from prefs on each load restores it if it was deleted while prefs
            // kept the value.
            saveUid(actTime);
        }
        // The regex escapes the pipe; a bare "|" would be an empty alternation and split between
        // every character.
        return actTime.split("\\|");
    }

    /**
     * 获取外部存储的用户唯一ID和激活时间
     *
     * @return
     */
    private static String readStoredUid() {
        // Without external storage this returns null, so with empty prefs loadActTime makes a new
        // id.
        if (DeviceUtils.hasExternalStorage()) {
            return DeviceUtils.readFile(baseDir + uidKey);
        } else {
            return null;
        }
    }

    /**
     * 保存用户唯一ID和激活时间
     *
     * @param uid
     */
    private static void saveUid(String uid) {
        // Without external storage nothing is written, and the value lives only in prefs.
        if (DeviceUtils.hasExternalStorage()) {
            DeviceUtils.writeFile(baseDir + uidKey, uid);
        }
    }

    /**
     * 获取IMEI和MAC组合的哈希，两者都无效时使用生成的设备ID
     *
     * @return
     */
    public static String getDeviceId() {
        // Reads AppConfig.deviceInfo, so AppConfig.initDeviceInfo must have run. A random id from
        // generateDeviceId is used only when the IMEI is empty and the MAC is empty or one of two
        // placeholder values; otherwise IMEI and MAC are concatenated and hashed, so a device with
        // only one of them still gets a hashed id.
        String devId;
        String imei = AppConfig.deviceInfo.imei;
        String mac = AppConfig.deviceInfo.mac;
        if (TextUtils.isEmpty(imei) && (TextUtils.isEmpty(mac) || "0000000000000".equals(mac) || "0".equals(mac))) {
            devId = generateDeviceId();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(imei).append(mac);
            devId = DeviceUtils.hash(builder.toString());
        }
        return devId;
    }

    /**
     * 将用户ID信息存储到SD卡上
     *
     * @param oid： 用户ID
     */
    private static void saveOid(String oid) {
        if (DeviceUtils.hasExternalStorage()) {
            DeviceUtils.writeFile(deviceDir + oidKey, oid);
        }
    }

    /**
     * 读取或生成一个随机的设备ID
     *
     * @return 设备ID
     */
    public static String generateDeviceId() {
        // A stored oid is reused while the file exists; without external storage nothing is read
        // or saved, so every call makes a new id.
        String eid = readStoredOid();
        if (eid == null) {
            // The seed is the time in milliseconds with a number from 0 to 999 appended as text;
            // for example time 1234 and 42 give "123442" before hashing.
            String rand = String.valueOf(new Random().nextInt(1000));
            eid = DeviceUtils.hash(System.currentTimeMillis() + rand);
            saveOid(eid);
        }
        return eid;
    }

    /**
     * 获取用户SDCard中存储的用户信息
     *
     * @return 设备ID
     */
    private static String readStoredOid() {
        if (DeviceUtils.hasExternalStorage()) {
            return DeviceUtils.readFile(deviceDir + oidKey);
        } else {
            return null;
        }
    }

    /**
     * 刷新激活时间
     *
     * @param actUnixTime
     */
    public static void updateActTime(int actUnixTime) {
        // Keeps the uid and replaces only the time, writing both prefs and the file so loadActTime
        // later sees the same pair.
        String value = uidValue + "|" + actUnixTime;
        PreferenceStore.putString("DC_UID_ActTime", value);
        saveUid(value);
        actTime = actUnixTime;
    }

    /**
     * 登录账户
     */
    public static void login(String accountID) {
        if (!TextUtils.isEmpty(accountID) && accountID.equals("_DESelf_DEFAULT_ACCOUNTID")) {    // 默认ACCOUNTID登录时不保存到磁盘
            // The default id skips prefs, files and the account list, and never calls
            // requestActivation.
            currentAccount = new AccountItem();
            currentAccount.accountId = accountID;
            currentAccount.customAccount = false;
            accountCount = 1;
            DebugLogger.logSelf("Invoke AccountFactory.login , current accountId=" + accountID);
        } else {
            // A known id keeps its stored fields; an unknown one is created as a custom account
            // and saved at once.
            currentAccount = loadAccount(accountID);
            if (currentAccount == null) {
                currentAccount = new AccountItem();
                currentAccount.accountId = accountID;
                currentAccount.customAccount = true;
                saveAccount(currentAccount);
            }
            // Adds the id to the list if it is new and recounts accountCount from the list.
            saveAccountList(accountID);
            DebugLogger.logSelf("Invoke AccountFactory.login , current accountId=" + accountID);
            // An account whose flag is still 0 asks for activation on every login.
            if (!hasAccountFlag()) {
                SessionController.requestActivation(false);
            }
        }
    }

    /**
     * 当前账户为空时，加载或创建uid对应的账户
     */
    public static void ensureAccount() {
        // Does nothing when an account is already set, so an earlier login is kept.
        if (currentAccount == null) {
            currentAccount = loadAccount(getUid());
            // Unlike login, the account created here from the uid is not saved.
            if (currentAccount == null) {
                currentAccount = new AccountItem();
                currentAccount.accountId = getUid();
                currentAccount.customAccount = false;
                accountCount = 1;
            }
        }
    }

    /**
     * 判断是否已激活
     *
     * @return boolean
     */
    public static boolean isActivated() {
        return actTime != 0;
    }

    public static String getUid() {
        return uidValue;
    }

    public static void clearAccount() {
        currentAccount = null;
    }

    public static AccountItem getAccount() {
        return currentAccount;
    }


    public static boolean hasAccount() {
        return currentAccount != null;
    }

    public static boolean hasAccountFlag() {
        // currentAccount must be non-null here; check hasAccount first.
        return currentAccount.accountFlag != 0;
    }

    public static boolean hasAccountExtra() {
        return currentAccount.accountLimit != 0;
    }

    public static String getCurrentAccountId() {
        // Falls back to the uid when no account is set.
        return currentAccount != null ? currentAccount.accountId : getUid();
    }

    public static void setAccountType(int accountType) {
        // Each setter saves the whole account right away, so the prefs and file copies match after
        // every change.
        currentAccount.accountType = accountType;
        saveAccount(currentAccount);
    }

    public static void setAccountTag(String accountTag) {
        currentAccount.accountTag = accountTag;
        saveAccount(currentAccount);
    }

    public static void setAccountLevel(int accountLevel) {
        currentAccount.accountLevel = accountLevel;
        saveAccount(currentAccount);
    }

    public static void setAccountScore(int accountScore) {
        currentAccount.accountScore = accountScore;
        saveAccount(currentAccount);
    }

    public static void setAccountStatus(int accountStatus) {
        currentAccount.accountStatus = accountStatus;
        saveAccount(currentAccount);
    }

    public static void setAccountFlag(int flag) {
        currentAccount.accountFlag = flag;
        saveAccount(currentAccount);
    }

    public static void setAccountLimit(int limit) {
        currentAccount.accountLimit = limit;
        saveAccount(currentAccount);
    }

    /**
     * Synchronized on the class, so two saves cannot interleave their prefs and file writes.
     * Unlike saveUid, the file is written without checking for external storage, to whichever
     * accountDir init chose.
     */
    public static synchronized void saveAccount(AccountItem account) {
        String key = getAccountKey(account.accountId);
        byte[] data = account.toBytes();
        String value = StringCodec.encode(data);
        PreferenceStore.putString("DC_ACCOUNT_" + key, value);
        DeviceUtils.writeFile(accountDir + key, value);
    }

    private static AccountItem loadAccount(String accountId) {
        String key = getAccountKey(accountId);
        // The prefs copy wins. If it fails to decode or read, the result is null and the file is
        // not tried.
        String value = PreferenceStore.getPrefString(("DC_ACCOUNT_" + key), "");
        if (!TextUtils.isEmpty(value)) {
            AccountItem account = null;
            try {
                byte[] data = StringCodec.decode(value);
                account = new AccountItem();
                account.readFrom(new ByteReader(data));
            } catch (Throwable e) {
                account = null;
            }
            return account;
        } else {
            return loadAccountFromFile(accountId);
        }
    }

    /**
     * Reached only when prefs has no copy; a missing file or a decode failure yields null, and
     * login then creates a new account.
     */
    private static AccountItem loadAccountFromFile(String accountId) {
        if (DeviceUtils.hasExternalStorage()) {
            String key = getAccountKey(accountId);
            String value = DeviceUtils.readFile(accountDir + key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    byte[] data = StringCodec.decode(value);
                    AccountItem account = new AccountItem();
                    account.readFrom(new ByteReader(data));
                    return account;
                } catch (Throwable e) {
                    // NOP
                }
            }
        }
        return null;
    }

    private static void saveAccountList(String accountId) {
        String ids = PreferenceStore.getPrefString("DC_ACCOUNT_LIST", "");
        // The list is comma-terminated. For example, "a,b," splits to 2 items, because split drops
        // the trailing empty one. Ids are matched whole: "al" is not found in "alice,".
        if (TextUtils.isEmpty(ids) || ("," + ids).indexOf("," + accountId + ",") < 0) {
            ids = ids + accountId + ",";
            PreferenceStore.putString("DC_ACCOUNT_LIST", ids);
        }
        String idArray[] = ids.split(",");
        accountCount = idArray.length;
    }


    public static void addAccountGroup(String group) {
        // Groups are stored as ",a,b," with a comma on both sides of every name, so lookups match
        // whole names; adding "c" to ",a,b," gives ",a,b,c,".
        String groupValue = currentAccount.accountGroups;
        if (TextUtils.isEmpty(groupValue)) {
            currentAccount.accountGroups = "," + group + ",";
            saveAccount(currentAccount);
        } else {
            // A group already present is skipped and nothing is saved.
            if (groupValue.indexOf("," + group + ",") < 0) {
                groupValue += group + ",";
                currentAccount.accountGroups = groupValue;
                saveAccount(currentAccount);
            }
        }
    }


    public static void removeAccountGroup(String group) {
        String groupValue = currentAccount.accountGroups;
        if (!TextUtils.isEmpty(groupValue) && groupValue.indexOf("," + group + ",") > -1) {
            // Replacing ",b," with "," keeps the delimiters: ",a,b,c," becomes ",a,c,"; removing
            // the last group leaves ",", to which a later add still appends correctly.
            currentAccount.accountGroups = groupValue.replace("," + group + ",", ",");
            saveAccount(currentAccount);
        }
    }


    private static String getAccountKey(String accountId) {
        // The same hash names the pref key after "DC_ACCOUNT_" and the file in accountDir, so both
        // copies of one account are found by one key.
        return DeviceUtils.hash(accountId);
    }

}
