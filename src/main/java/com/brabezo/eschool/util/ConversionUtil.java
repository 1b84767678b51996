/*
 * Turns bytes into lowercase hex, two digits per byte, so the byte -1 becomes "ff".
 */
package com.brabezo.eschool.util;

public class ConversionUtil {

	/** 字节数组转十六进制字符串 */
	public static String bytesToHexString(byte[] src){
		StringBuilder sb=new StringBuilder();
		for(byte b:src) sb.append(String.format("%02x", b&0xff));
		return sb.toString();
	}
}
