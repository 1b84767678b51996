/*
 * Builds and reads the frames of the voice TCP protocol described in the class comment. Command
 * frames come out already escaped and ready to send. Voice packet frames come out raw and must go
 * through getSendMsg before sending. On receipt, bytes go through unescape first and then resolve,
 * which checks length and checksum. The private helpers frame, xor, putShort and getShort fix the
 * shared layout of every frame.
 */
package com.brabezo.eschool.util;

import java.io.ByteArrayOutputStream;

/**
 * 语音TCP协议的帧编解码(TCPService用)。帧(转义前, n为总长, 多字节数大端):
 * <pre>
 * [0]        0x7E 起始标志
 * [1-2]      帧总长n
 * [3-8]      保留, 0
 * [9]        命令: -5(0xFB)心跳 -16(0xF0)收到 -15(0xF1)包错误请重发 -2(0xFE)包不连续 16(0x10)语音分包
 * 语音分包另有:
 * [10-17]    语音名(8字符时间, 每字符一字节)
 * [18-19]    总包数
 * [20-21]    包序号(从1起)
 * [22-23]    数据长度(n-26, 至多931)
 * [24..n-3]  语音数据
 * 帧尾:
 * [n-2]      校验: [1..n-3]逐字节异或
 * [n-1]      0x7E 结束标志
 * </pre>
 * 命令帧为[0-9]加帧尾, 共12字节。发送时[1..n-2]中的0x7E转为0x7D 0x02, 0x7D转为0x7D 0x01,
 * 命令帧的字节都不需转义, 线上仍为12字节。
 */
public class ArrayUtil {
	/**
	 * FLAG marks the frame ends, and ESC starts a two-byte escape inside a frame.
	 */
	private static final byte FLAG=0x7E, ESC=0x7D;

	/** 命令帧(已转义, 可直接发送) */
	public static byte[] getCommandMsg(byte command){
		// frame(12, ...) sets the end flags, the length 0x000C and the command, which leaves only
		// the checksum at index 10 (n-2) to fill.
		byte[] f=frame(12, command);
		f[10]=xor(f);
		return getSendMsg(f);
	}

	/** 语音分包帧(未转义) */
	public static byte[] getContentMsg(String time, int countPack, int nowPack, byte[] data){
		byte[] f=frame(26+data.length, 16);
		// Each char is cut to its low byte, and resolve reads it back with &0xff, so an
		// 8-character ASCII time such as "12304501" round-trips exactly.
		for(int i=0;i<8;i++) f[10+i]=(byte)time.charAt(i);
		// putShort keeps only the low 16 bits, so counts, packet numbers and data lengths above
		// 65535 wrap around.
		putShort(f, 18, countPack);
		putShort(f, 20, nowPack);
		putShort(f, 22, data.length);
		System.arraycopy(data, 0, f, 24, data.length);
		// The checksum is computed last because it covers every byte from index 1 to n-3,
		// including the header and the data.
		f[f.length-2]=xor(f);
		return f;
	}

	/** 转义, 用于发送 */
	public static byte[] getSendMsg(byte[] f){
		ByteArrayOutputStream out=new ByteArrayOutputStream(f.length+16);
		out.write(FLAG);
		// Only bytes 1..n-2 are scanned, so the two FLAG ends are written once, unescaped, at
		// either end.
		for(int i=1;i<f.length-1;i++){
			if(f[i]==FLAG||f[i]==ESC){
				out.write(ESC);
				// The second byte of the escape is the original minus 0x7C: 0x7E becomes 0x7D
				// 0x02, and 0x7D becomes 0x7D 0x01.
				out.write(f[i]-0x7C);
			}else{
				out.write(f[i]);
			}
		}
		out.write(FLAG);
		return out.toByteArray();
	}

	/** 反转义 */
	public static byte[] unescape(byte[] msg){
		ByteArrayOutputStream out=new ByteArrayOutputStream(msg.length);
		for(int i=0;i<msg.length;i++){
			// This reverses getSendMsg by adding 0x7C to the byte after ESC, so 0x7D 0x02 becomes
			// 0x7E. An ESC in the last position has nothing after it and is kept as it is.
			out.write(msg[i]==ESC&&i+1<msg.length ? 0x7C+msg[++i] : msg[i]);
		}
		return out.toByteArray();
	}

	/** 校验并解析反转义后的帧: [0]命令 [1]帧长 [2]语音名 [3]总包数 [4]包序号(后三项仅语音分包有), 帧错误返回null */
	public static String[] resolve(byte[] f){
		int n=f.length;
		// A frame is rejected if it is shorter than a command frame, lacks either flag, has a
		// length field that differs from the real length, or fails the XOR check.
		if(n<12||f[0]!=FLAG||f[n-1]!=FLAG||getShort(f, 1)!=n||xor(f)!=f[n-2]) return null;
		String[] res=new String[5];
		res[0]=String.valueOf(f[9]);
		res[1]=String.valueOf(n);
		if(f[9]==16){
			// A voice packet must also have its data-length field equal n-26. For example, a
			// 126-byte frame must declare 100 data bytes.
			if(n<26||getShort(f, 22)!=n-26) return null;
			char[] name=new char[8];
			for(int i=0;i<8;i++) name[i]=(char)(f[10+i]&0xff);
			res[2]=new String(name);
			res[3]=String.valueOf(getShort(f, 18));
			res[4]=String.valueOf(getShort(f, 20));
		}
		return res;
	}

	private static byte[] frame(int n, int command){
		byte[] f=new byte[n];
		f[0]=f[n-1]=FLAG;
		putShort(f, 1, n);
		f[9]=(byte)command;
		return f;
	}

	private static byte xor(byte[] f){
		byte cs=0;
		// This covers indexes 1..n-3 and so skips both flags and the checksum byte itself.
		for(int i=1;i<f.length-2;i++) cs^=f[i];
		return cs;
	}

	private static void putShort(byte[] f, int i, int v){
		f[i]=(byte)(v>>8);
		f[i+1]=(byte)v;
	}

	private static int getShort(byte[] f, int i){
		// The bytes are read big-endian and unsigned, so 0x01 0x0C gives 268.
		return (f[i]&0xff)<<8|f[i+1]&0xff;
	}
}
