package com.dataeye.activity.protocol;

/**
 * 可打包的数据：pack 写出的字节由 unpack 按同样的顺序读回
 */
public interface Packable {

	public byte[] pack();

	public void unpack(DataReader reader);
}
