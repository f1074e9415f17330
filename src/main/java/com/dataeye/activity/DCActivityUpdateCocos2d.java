/*
 * Bridges a native game layer to the activity SDK. Each setter keeps a local copy of a context
 * field and mirrors it into the shared DCActivityUpdate instance. update starts SdkCore with a
 * listener that answers through the native updateComplete method. The static queries read
 * SdkCore's placement count map. Debug mode and game version have no setter here, so they are set
 * on DCActivityUpdate directly.
 */
package com.dataeye.activity;

import com.dataeye.activity.core.SdkCore;

/**
 * <p/>
 * 1、构造SDK可执行活动的上下文（各setter方法），{@link #update()}</br>
 * 2、根据平台号判断当前平台是否存在活动{@link #hasActivity(String)},
 * 是否有多个活动数量{@link #getActivityCount(String)}</br>
 */

public class DCActivityUpdateCocos2d {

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
     * Lazily created; getInstance returns the same object after the first call.
     */
    private static DCActivityUpdateCocos2d instance;


    public DCActivityUpdateCocos2d(){}

    public static DCActivityUpdateCocos2d getInstance() {
        if (instance == null) {
            instance = new DCActivityUpdateCocos2d();
        }

        return instance;
    }


    /**
     * Every setter updates the local field first, then forwards the value to
     * DCActivityUpdate.getInstance() so the shared context matches.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
        DCActivityUpdate.getInstance().setAccountId(accountId);
    }

    public void setAccountLevel(int accountLevel) {
        // The local copy is decimal text, while the raw int goes to the shared instance, which
        // converts it the same way.
        this.accountLevel = "" + accountLevel;
        DCActivityUpdate.getInstance().setAccountLevel(accountLevel);
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
        DCActivityUpdate.getInstance().setGameServer(gameServer);
    }


    public void setRoleId(String roleId) {
        this.roleId = roleId;
        DCActivityUpdate.getInstance().setRoleId(roleId);
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = "" + roleLevel;
        DCActivityUpdate.getInstance().setRoleLevel(roleLevel);
    }

    public void setRoleRace(String roleRace) {
        this.roleRace = roleRace;
        DCActivityUpdate.getInstance().setRoleRace(roleRace);
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
        DCActivityUpdate.getInstance().setRoleType(roleType);
    }

    /**
     * The result comes back as a JSON string passed to updateComplete, not as a Java callback.
     */
    public void update() {
        SdkCore.update(new Cocos2dUpdateListener(this));
    }

    /**
     * Implemented in native code; if no native implementation is registered when it is called, the
     * JVM throws UnsatisfiedLinkError.
     */
    public static native void updateComplete(String result);

    /**
     * Same lookup as DCActivityUpdate.getActivityNumberAtPlacement: 0 for a null map, an empty map
     * or a missing key.
     */
    public static int getActivityCount(String placement) {
        return SdkCore.placementCountMap != null && SdkCore.placementCountMap.size() != 0 && SdkCore.placementCountMap.containsKey(placement) ?
                SdkCore.placementCountMap.get(placement) : 0;
    }

    /**
     * True only when the stored count is above zero.
     */
    public static boolean hasActivity(String placement) {
        return SdkCore.placementCountMap != null && SdkCore.placementCountMap.size() != 0 && SdkCore.placementCountMap.containsKey(placement) ?
                SdkCore.placementCountMap.get(placement) > 0 : false;
    }
}
