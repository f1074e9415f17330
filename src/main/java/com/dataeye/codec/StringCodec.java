package com.dataeye.codec;

import com.dataeye.activity.protocol.DataCodec;

/**
 * 统计存储使用的文本编码，与活动SDK的DataCodec相同
 */
public class StringCodec extends DataCodec {
}
