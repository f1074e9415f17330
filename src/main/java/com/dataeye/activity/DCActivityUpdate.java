/*
 * Holds the player and game context for the activity SDK and switches shared static endpoint
 * settings between development and production. It starts an update through SdkCore and answers
 * placement queries from the placement count map that SdkCore keeps. The Cocos2d and Unity facades
 * forward their setters into the instance returned by getInstance, so all three write to one
 * shared context. Queries return 0 or false until that map holds the placement.
 */
package com.dataeye.activity;

import com.dataeye.activity.core.RewardApi;
import com.dataeye.activity.core.SdkCore;
import com.dataeye.activity.core.ServerConfig;

/**
 * <p/>
 * 1、构造SDK可执行活动的上下文（各setter方法），{@link #update(DCActivityUpdateListener)}</br>
 * 2、根据平台号判断当前平台是否存在活动{@link #hasActivityAtPlacement(String)},
 * 是否有多个活动数量{@link #getActivityNumberAtPlacement(String)}</br>
 */

public class DCActivityUpdate {

    /**
     * 测试模式开关
     */
    public boolean isDebug = false;

    /**
     * 当前版本，由CP自主填写，例如：v1.2.3.5
     */
    public String gameVersion = "";
    /**
     * 账户ID，CP需要填写
     */
    public String accountId = "";
    /**
     * CP填写实际账户等级数值
     */
    public String accountLevel = "";
    /**
     * 游戏区服
     */
    public String gameServer = "";
    /**
     * 玩家游戏中的ID
     */
    public String roleId = "";
    /**
     * 游戏中的等级
     */
    public String roleLevel = "";
    /**
     * 角色种族，例如，兽人、死亡骑士、牛头人
     */
    public String roleRace = "";
    /**
     * 角色类型，如，战士、法师、萨满
     */
    public String roleType = "";


    /**
     * Lazily created shared instance; the platform facades write their values into it.
     */
    private static DCActivityUpdate instance;


    public DCActivityUpdate(){}

    /**
     * Creates the instance on the first call and returns that same object afterwards; objects made
     * with the public constructor are separate and are not the ones the facades update.
     */
    public static DCActivityUpdate getInstance() {
        if (instance == null) {
            instance = new DCActivityUpdate();
        }

        return instance;
    }


    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountLevel(int accountLevel) {
        // Stored as decimal text, e.g. 12 becomes "12", because every context field is a String.
        this.accountLevel = "" + accountLevel;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    /**
     * A null or empty mode changes nothing. "1" turns debug on and disables ServerConfig, so the
     * development hosts are chosen. Any other value, e.g. "0", turns debug off, enables
     * ServerConfig and selects the production hosts.
     */
    public void setIsDebug(String mode) {
        if (mode == null || mode.equals("")) return;
        this.isDebug = mode.equals("1");

        ServerConfig.enabled = !this.isDebug;
        if (isDebug && !ServerConfig.enabled) {
            ServerConfig.host = "dev.rd.play.service.example";
            RewardApi.doorsUrl = "http://dev.api.play.service.example/deplay/doors";
            RewardApi.baseUrl = "http://dev.api.play.service.example";
        }else {
            ServerConfig.host = "rd.play.service.example";
            RewardApi.doorsUrl = "http://api.play.service.example/deplay/doors";
            RewardApi.baseUrl = "http://api.play.service.example";
        }
        // The reward URLs are rebuilt after baseUrl is chosen, so they follow the selected
        // environment; without these lines they would keep pointing at the previous host.
        RewardApi.reward_auto_url = RewardApi.baseUrl + "/deplay/reward/auto";
        RewardApi.reward_confirm_url = RewardApi.baseUrl + "/deplay/reward/confirm";
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = "" + roleLevel;
    }

    public void setRoleRace(String roleRace) {
        this.roleRace = roleRace;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    /**
     * Hands the listener to SdkCore, which owns the update and the placement count map read below.
     */
    public void update(DCActivityUpdateListener listener) {
        SdkCore.update(listener);
    }

    /**
     * Returns the stored count, or 0 when the map is null, empty or lacks the key; e.g. with
     * {"home":3}, "home" gives 3 and "shop" gives 0.
     */
    public static int getActivityNumberAtPlacement(String placement) {
        return SdkCore.placementCountMap != null && SdkCore.placementCountMap.size() != 0 && SdkCore.placementCountMap.containsKey(placement) ?
                SdkCore.placementCountMap.get(placement) : 0;
    }

    /**
     * True only when the stored count is above zero; a null map, an empty map or a missing key
     * gives false.
     */
    public static boolean hasActivityAtPlacement(String placement) {
        return SdkCore.placementCountMap != null && SdkCore.placementCountMap.size() != 0 && SdkCore.placementCountMap.containsKey(placement) ?
                SdkCore.placementCountMap.get(placement) > 0 : false;
    }
}
