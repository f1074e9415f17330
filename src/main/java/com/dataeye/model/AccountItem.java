/*
 * Account record with one fixed byte layout. toBytes writes id, the custom flag as int 1 or 0,
 * type, tag, level, score, status, flag, limit and groups, and readFrom reads them in that order.
 * Adding or moving a field in one method but not the other misaligns every field after it.
 */
package com.dataeye.model;

import com.dataeye.activity.protocol.DataReader;
import com.dataeye.activity.protocol.DataWriter;

/**
 * 账户信息，toBytes写出的字节由readFrom读回
 */
public class AccountItem {
    public String accountId;
    public boolean customAccount;
    public int accountType;
    public String accountTag;
    public int accountLevel;
    public int accountScore;
    public int accountStatus;
    public int accountFlag;
    public int accountLimit;
    public String accountGroups;

    public byte[] toBytes() {
        return new DataWriter().writeString(accountId).writeInt(customAccount ? 1 : 0)
                .writeInt(accountType).writeString(accountTag).writeInt(accountLevel)
                .writeInt(accountScore).writeInt(accountStatus).writeInt(accountFlag)
                .writeInt(accountLimit).writeString(accountGroups).toByteArray();
    }

    public void readFrom(DataReader reader) {
        accountId = reader.readString();
        // Only exactly 1 reads as true; any other int, such as 2, reads as false.
        customAccount = reader.readInt() == 1;
        accountType = reader.readInt();
        accountTag = reader.readString();
        accountLevel = reader.readInt();
        accountScore = reader.readInt();
        accountStatus = reader.readInt();
        accountFlag = reader.readInt();
        accountLimit = reader.readInt();
        accountGroups = reader.readString();
    }
}
