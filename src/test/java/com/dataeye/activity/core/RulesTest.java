/*
 * These tests check core SDK rules: packed records survive a round trip through every codec layer,
 * a placement answer rebuilds the placement maps, and the upload host rotates in turn. The tests
 * read and change static state in SdkCore, OnlineConfig and ServerConfig. Their assertions
 * therefore depend on the order of calls inside each test, not on fresh instances.
 */
package com.dataeye.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dataeye.activity.DCActivityUpdate;
import com.dataeye.activity.DCActivityUpdateListener;
import com.dataeye.activity.model.CacheRecord;
import com.dataeye.activity.model.EventRecord;
import com.dataeye.activity.model.HistoryRecord;
import com.dataeye.activity.model.OnlineConfigResponse;
import com.dataeye.activity.protocol.DataCodec;
import com.dataeye.activity.protocol.DataReader;
import com.dataeye.codec.ByteReader;
import com.dataeye.model.AccountItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import testsupport.TestDevice;

/**
 * The Robolectric runner supplies Android classes and a main looper that the callback check idles
 * by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void packedRecordsUnpackToTheSameValues() throws Exception {
        HistoryRecord record = new HistoryRecord();
        record.appId = "app";
        record.uid = "中文 uid";
        record.params = new HashMap();
        // A null map value must come back as a null entry, because the whole params map is
        // compared after the round trip.
        record.params.put("mac", null);
        record.params.put("os", "15");
        CacheRecord oss = new CacheRecord();
        oss.eventId = "_dc_oss_def_wifi";
        oss.failCount = 1;
        // 1L << 40 is 1,099,511,627,776, which is beyond int range, so this proves the duration is
        // written as a 64-bit value.
        oss.duration = 1L << 40;
        record.ossList = new ArrayList(Collections.singletonList(oss));
        EventRecord event = new EventRecord();
        event.eventName = "share";
        event.id = 7;
        record.eventList = new ArrayList(Collections.singletonList(event));
        record.extra.activateTime = 1234;

        HistoryRecord back = new HistoryRecord();
        // Order of steps: pack, DataCodec.encode, DataCodec.decode, SdkUtil.encodeBytes,
        // SdkUtil.decodeBytes, then unpack. Each encode is undone by its matching decode.
        back.unpack(new DataReader(SdkUtil.decodeBytes(SdkUtil.encodeBytes(
                DataCodec.decode(DataCodec.encode(record.pack()))))));
        assertEquals("app", back.appId);
        // channelId was never set, so it must come back null rather than empty.
        assertNull(back.channelId);
        assertEquals("中文 uid", back.uid);
        assertEquals(record.params, back.params);
        CacheRecord ossBack = (CacheRecord) back.ossList.get(0);
        assertEquals(1, ossBack.failCount);
        assertEquals(1L << 40, ossBack.duration);
        EventRecord eventBack = (EventRecord) back.eventList.get(0);
        assertEquals("share", eventBack.eventName);
        // The event's params were never set and must stay null after unpacking.
        assertNull(eventBack.params);
        assertEquals(7, eventBack.id);
        assertEquals(1234, back.extra.activateTime);

        OnlineConfigResponse config = new OnlineConfigResponse();
        config.etag = "e";
        config.configMap = Collections.singletonMap("k", "v");
        OnlineConfigResponse configBack = new OnlineConfigResponse();
        // Config responses are checked with pack and unpack only, without the extra codec layers.
        configBack.unpack(new DataReader(config.pack()));
        assertEquals(config.configMap, configBack.configMap);

        AccountItem account = new AccountItem();
        account.accountId = "alice";
        account.customAccount = true;
        account.accountGroups = ",vip,";
        account.accountLimit = 3;
        AccountItem accountBack = new AccountItem();
        // Account items use their own toBytes/ByteReader format. The unset tag must read back as
        // null.
        accountBack.readFrom(new ByteReader(account.toBytes()));
        assertEquals(",vip,", accountBack.accountGroups);
        assertTrue(accountBack.customAccount);
        assertEquals(3, accountBack.accountLimit);
        assertNull(accountBack.accountTag);
    }

    @Test
    public void eachPlacementAnswerReplacesTheMaps() throws Exception {
        TestDevice.startSdk();
        // Placement a has num 3 and three ids. Placement b has num 0 and an empty list, so b
        // reports no activity while its URL is still kept.
        SdkCore.buildPlacementMap("[{\"placement\":\"a\",\"num\":3,\"onlineUrl\":\"http://u/a\",\"activity_id_list\":[1,2,3]},"
                + "{\"placement\":\"b\",\"num\":0,\"onlineUrl\":\"http://u/b\",\"activity_id_list\":[]}]");
        assertEquals(3, DCActivityUpdate.getActivityNumberAtPlacement("a"));
        assertFalse(DCActivityUpdate.hasActivityAtPlacement("b"));
        assertEquals("http://u/b", SdkCore.placementUrlMap.get("b"));
        // Text that is not JSON empties both maps instead of keeping the previous answer.
        SdkCore.buildPlacementMap("not json");
        assertFalse(DCActivityUpdate.hasActivityAtPlacement("a"));
        assertTrue(SdkCore.placementUrlMap.isEmpty());

        final List<String> errors = new ArrayList<>();
        // An answer with code 0 but no placement data must reach onUpdateError exactly once.
        new UpdatePlacementCallback(new DCActivityUpdateListener() {
            public void onUpdateComplete() {}
            public void onUpdateError(String message) { errors.add(message); }
        }).onSuccess("{\"code\":0}");
        // The listener runs through the main looper, so the looper is idled before the errors are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
    }

    @Test
    public void theUploadHostSwitchesInTurn() throws Exception {
        // With one extra host under this key, the switches below go from the primary host to the
        // backup, then to the configured host, then back to the primary.
        OnlineConfig.configMap = Collections.singletonMap("DESelf_Key_Hosts", "[\"third.example\"]");
        SdkCore.initHostList();
        SdkCore.currentHost = ServerConfig.host;
        SdkCore.switchSyncHost();
        assertEquals("s.backup.example", SdkCore.currentHost);
        SdkCore.switchSyncHost();
        assertEquals("third.example", SdkCore.currentHost);
        SdkCore.switchSyncHost();
        assertEquals(ServerConfig.host, SdkCore.currentHost);
        // A current host that is not in the list falls back to the primary host.
        SdkCore.currentHost = "gone.example";
        SdkCore.switchSyncHost();
        assertEquals(ServerConfig.host, SdkCore.currentHost);

        // parseToMap gives null for empty text and for a JSON array, and it turns the number 1
        // into the string "1".
        assertNull(SdkUtil.parseToMap(""));
        assertNull(SdkUtil.parseToMap("[1]"));
        assertEquals(Collections.singletonMap("a", "1"), SdkUtil.parseToMap("{\"a\":1}"));
    }
}
