/*
 * Keeps one TCP connection to a voice server open from an Android service, sending recorded voice
 * files in chunks and saving incoming ones. onCreate connects through initTCP, whose thread then
 * stays in startListener reading 0x7E-framed messages until the stream ends, while a Handler
 * runnable checks the socket every 10 seconds and either reconnects or sends a heartbeat. onStart
 * starts a sender thread running sendMsg, which waits on a CountDownLatch that the listener thread
 * releases in dealCommand when a 12-byte command frame arrives; the reply's command byte reaches
 * the sender through a static field. Outcomes of sends and receives go out as broadcasts with the
 * action TCPMSG.
 */
package com.brabezo.eschool.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.util.ArrayUtil;
import com.brabezo.eschool.util.ConversionUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;

public class TCPService extends Service {
	private static final String tcpIP="192.168.0.107";
	private static final int tcpPORT=60000;
	private static Socket socket;
	private static final int tcpFBTime=40000;
	public static boolean isConnected=false;
	/**
	 * Bytes of file data per outgoing chunk; sendMsg sizes its buffer and its chunk count from it.
	 */
	private static int packageSize=931;
	/**
	 * isSend is true while a sender thread runs and isAccept while an incoming file is open; the
	 * heartbeat is held back while either is set.
	 */
	private static boolean isSend=false;		
	private static boolean isAccept=false;
	/**
	 * Volatile because the sender thread creates it and the listener thread counts it down.
	 */
	private volatile CountDownLatch latch;
	/**
	 * Command byte (index 9 of the unescaped frame) of the last frame parsed; sendMsg reads it
	 * after its latch is released.
	 */
	private static byte commandByte;
	private int tickCount=0;
	private Handler handler;
	static void toStartService(Context context){
		Intent sit = new Intent(
				"com.brabezo.eschool.logic.server.TCPService");
		sit.setPackage(AppContext.getInstance().getPackageInfo().packageName);
		context.startService(sit);
	}
	public static void toStopService(Context context){
		Intent sit = new Intent(
				"com.brabezo.eschool.logic.server.TCPService");
		sit.setPackage(AppContext.getInstance().getPackageInfo().packageName);
		context.stopService(sit);
	}
	private Runnable checkConnected=new Runnable() {		
		@Override
		public void run() {
			isConnected=checkSocket();
			if(isConnected){
				try {
					// 每4次检查发送一次心跳，收发语音时跳过
					if(tickCount%4==0){
						if(isAccept||isSend){
							// Setting 3 makes the increment below give 4, so the heartbeat is
							// tried again on the next check instead of four checks later.
							tickCount=3;
						}else{
							socket.getOutputStream().write(ArrayUtil.getCommandMsg((byte)-5));
						}
					}
				}catch (Exception e) {e.printStackTrace();}
			}else{				
				// initTCP returns at once; the connection is made on its own thread.
				initTCP();
			}
			tickCount++;
			// Rescheduling on every run forms the 10-second loop; the first run comes 15 seconds
			// after onCreate.
			handler.postDelayed( checkConnected, 10000);
		}
	};
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}		
	
	@Override
	public void onCreate() {
		System.out.println("TCP onCreate");
		handler=new Handler();
		handler.postDelayed( checkConnected, 15000);
		initTCP();
		
	}
		
	@Override
	public void onStart (final Intent intent, int startId){
		if(intent==null) return;
		System.out.println("TCP onStart");
		final String fileName=intent.getStringExtra("fileName");
		final String time=intent.getStringExtra("time");
		final File voiceFile=AppContext.getInstance().getVoiceFile(fileName);
		final int position=intent.getIntExtra("position", 0);
		System.out.println("fname:" +fileName+"--"+position  + "--time:"
				+ time  );
		// The 8-character time is put into every chunk by getContentMsg.
		if (voiceFile != null && time.length() == 8) {
			// A separate thread, because sendMsg blocks on the latch until each reply arrives.
			new Thread(new Runnable() {
				@Override
				public void run() {
					isSend = true;
					// 阻塞发送语音
					boolean isSendOK = sendMsg(voiceFile, time);
					// 发送消息
					sendTcpMsgBroadcast(isSendOK, position);
					isSend = false;
				}
			}).start();
		}
	}
	
	public void initVar(){
		// Replacing the byte means a reply left over from the old connection cannot count as an
		// acknowledgement.
		commandByte=(byte)0xf1;
		isSend=false;		
		isAccept=false;
		isConnected=false;
		// Counting down here frees a sender blocked in sendMsg, so a dropped connection cannot
		// hang its thread forever.
		if(latch!=null){
			latch.countDown();
			latch=null;
		}
	}
	
	public void initTCP(){
		initVar();
		new Thread(new Runnable() {
			@Override
			public void run() {		
				try {
					// Closing the old socket makes the old listener's read fail, so that thread
					// leaves startListener.
					if(socket!=null){
						socket.close();
					}
				}catch (Exception e) {e.printStackTrace();}
				try {
					// The system properties eschool.voice.host and eschool.voice.port override the
					// constant address and port.
					socket=new Socket(System.getProperty("eschool.voice.host", tcpIP), Integer.getInteger("eschool.voice.port", tcpPORT));
					System.out.println("======>socket连接已建立");
					isConnected=true;
					socket.getOutputStream().write(ArrayUtil.getCommandMsg((byte)-5));
					// startListener blocks this thread for the life of the connection.
					startListener();
				} catch (UnknownHostException e) {
					System.out.println("======>socket服务器不存在");
					e.printStackTrace();
				} catch (IOException e) {
					System.out.println("======>socket连接建立出错");
					e.printStackTrace();
				}catch (Exception e) {
					System.out.println("======>socket连接建立出错");
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void startListener(){
		FileOutputStream os=null;
		try {
			if(!this.checkSocket()) return; 
			File comFile=null;
			InputStream in=new BufferedInputStream(socket.getInputStream());
			for(byte[] inMsg;(inMsg=readFrame(in))!=null;){
				/**一个msg包*/
				try {
					// The raw length is kept because a command frame is recognised by its length
					// before unescaping.
					int len=inMsg.length;
					/**语音包处理*/
					inMsg=ArrayUtil.unescape(inMsg);
					System.out.println("======>监听到消息 转义后len:"+inMsg.length);
					// resolve returns null for frames it rejects; below, res[2] is the file name,
					// res[3] the chunk total and res[4] the 1-based chunk index.
					String[] res=ArrayUtil.resolve(inMsg);
					if(res==null){
						System.out.println("收到包错误："+ConversionUtil.bytesToHexString(inMsg));
						socket.getOutputStream().write(ArrayUtil.getCommandMsg((byte)-15));//要求发送错误指令
						continue;
					}
					commandByte=inMsg[9];
					// This tests the frame's length before ArrayUtil.unescape; command frames are 12 bytes.
					if(len==12){
						System.out.println("消息命令->"+res[0]);
						dealCommand();
					}else if(commandByte==16){
						int countPack=Integer.valueOf(res[3]);
						int nowPack=Integer.valueOf(res[4]);						
						System.out.println("接收语音分包成功"+nowPack+"/"+countPack);
						// 分包第一个
						if (nowPack == 1) { 
							// getName keeps only the last path component of the sender's name; an
							// empty name, "." or ".." leaves no file open, so the later chunks
							// take the discard branch.
							String voiceName = new File(res[2]).getName();
							if (voiceName.length() > 0 && !".".equals(voiceName) && !"..".equals(voiceName)) {
								if(os!=null) os.close();
								comFile = AppContext.getInstance().getVoiceFile(voiceName);
								os = new FileOutputStream(comFile);
								isAccept=true;
							} else {
								if(os!=null) os.close();
								os=null;
								comFile = null;
							}
						}
						// 检查是否是一次循环发送
						if (comFile != null&&os!=null) {
							// 写入文件
							 os.write(inMsg, 24, inMsg.length - 26);
							
							// Every written chunk is answered with -16, the command byte sendMsg
							// waits for.
							socket.getOutputStream().write(ArrayUtil.getCommandMsg((byte)-16));
							// 如果是数据发送结束包，关闭管道
							if (countPack == nowPack) {								
								// The broadcast reports the local name the file was saved under.
								res[2] = comFile.getName();
								os.close();
								os=null;
								comFile = null;
								isAccept=false;
								System.out.println("======>接收语音包全部完成");
								sendTcpMsgBroadcast(res);
							}
						} else {
							// A chunk with no open file means the transfer's first chunk was never
							// accepted, so the partial transfer is abandoned.
							System.out.println("该包不是循序发起，丢弃！");
							socket.getOutputStream().write(ArrayUtil.getCommandMsg((byte)-2));
							if(os!=null) os.close();
							os=null;
							comFile = null;	
							isAccept=false;
						}
					}					
					
				}catch (Exception e) {
					System.out.println("包解析出现致命错误");
					isAccept=false;
					e.printStackTrace();
					// The transfer is dropped, so its file is closed.
					try { if(os!=null) os.close(); } catch (IOException e1) {e1.printStackTrace();}
					os=null;
					comFile = null;
				}
			}
			System.out.println("=====>连接被动断开");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("=====>监听连接出错");
		} finally {
			// A transfer cut off by the end of the connection leaves no open file.
			try { if(os!=null) os.close(); } catch (IOException e1) {e1.printStackTrace();}
		}
		// Cleared once the loop ends, so the next check reconnects.
		isConnected=false;
	}
	
	
	
	/**
	 * Reads one frame, from its 0x7E start flag to its 0x7E end flag, whatever the reads split or
	 * join; null at the end of the stream. A flag with nothing before it starts the next frame.
	 */
	private static byte[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream f=new ByteArrayOutputStream();
		for(int b;(b=in.read())!=-1;){
			// For the bytes 7E 01 7E, the buffer holds 7E 01 when the second flag arrives, so the
			// frame is returned; for 7E 7E the second flag finds only one byte and starts over.
			// Bytes before any flag are dropped.
			if(b==0x7E&&f.size()>1){
				f.write(b);
				return f.toByteArray();
			}
			if(b==0x7E) f.reset();
			if(b==0x7E||f.size()>0) f.write(b);
		}
		return null;
	}
	
	/** 处理指令*/
	private void dealCommand(){
		// A reply is passed to the sender only while a send is in progress.
		if(isSend&&latch!=null) latch.countDown();
	}
	
		
	
	// Blocking方法 阻塞现场
	private boolean sendMsg(File file, String time) {
		if(!checkSocket()) return false;
		long flen = file.length();
		// A file of 1862 bytes gives 1862/931+1 = 3, and the zero remainder reduces it to 2; a
		// file of 1000 bytes gives 2.
		int countPack = (int) (flen / packageSize + 1); // 整个语音包总数
		if (flen%packageSize == 0) {
			countPack--;
		}
		int nowPack = 1; // 现在发的这个包
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			// 打开管道,循环发送
			byte[] buffer = new byte[packageSize];
			for (int len; (len = is.read(buffer)) != -1;) {
				// 读一包数据
				byte[] b1 = new byte[len];
				System.arraycopy(buffer, 0, b1, 0, len);
				System.out.println("=====>开始发送语音分包len:"+len+" package:"+nowPack+"/"+countPack);
				// Made before the write, so a reply that comes at once is not missed. The await below
				// blocks until dealCommand sees a 12-byte reply, or until initVar releases it on
				// reconnect.
				latch = new CountDownLatch(1);
				// 打开管道，发送信息
				socket.getOutputStream().write(ArrayUtil.getSendMsg(ArrayUtil.getContentMsg(
						time, countPack, nowPack, b1)));
				// 获取回复
				int ifcount = 0;
				latch.await();
				// Any other command byte, including the value initVar sets on reconnect, resends
				// the same chunk; the sixth resend is written but not awaited, and the send
				// returns false.
				while (commandByte != -16) {
					System.out.println("重新发送语音分包");
					latch = new CountDownLatch(1);
					socket.getOutputStream().write(ArrayUtil.getSendMsg(ArrayUtil.getContentMsg(
							time, countPack, nowPack, b1)));
					// 检测次数
					if (++ifcount > 5) {
						System.out.println("=====>错误过多，应该协议对接失败");
						return false;
					}
					latch.await();
				}
				nowPack++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the flag makes the next check reconnect.
			isConnected=false;
			System.out.println("=====>发送语音出错");
			return false;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("=====>发送语音成功");
		return true;
	}
	
	private void sendTcpMsgBroadcast(String[] res) {
		Intent receiverMsg = new Intent();
		// isSendStatus false marks a received file rather than the result of a send.
		receiverMsg.putExtra("isSendStatus", false); // 接收的语音
		receiverMsg.putExtra("fileName", res[2]); // 语音文件名
		receiverMsg.setAction("android.intent.action.TCPMSG");
		AppContext.getInstance().sendBroadcast(receiverMsg);
	}
	
	
	private void sendTcpMsgBroadcast(boolean isSendOK, int position) {
		if (!isSendOK) {
			System.out.println("=====>语音发送失败");
		}
		Intent receiverMsg = new Intent();
		receiverMsg.putExtra("isSendStatus", true); // 发送状态
		receiverMsg.putExtra("isSendOK", isSendOK); // 发送结果
		// The position from the starting intent is echoed back so the receiver can match the
		// result to its item.
		receiverMsg.putExtra("position", position); // 位置
		receiverMsg.setAction("android.intent.action.TCPMSG");
		AppContext.getInstance().sendBroadcast(receiverMsg);
	}
	
	
	private boolean checkSocket(){
		// The flag is combined with AND, so once cleared it stays false until initTCP sets it
		// after a new connection.
		isConnected=isConnected&&socket!=null&&!socket.isClosed()&&socket.isConnected()&&!socket.isInputShutdown()&&!socket.isOutputShutdown();
		if(!isConnected){
			System.out.println("=====>检查到socket连接已断开");
		}
		return isConnected;
	}
	
	@Override
	public void onDestroy() {
		System.out.println("TCP onDestroy");
		// Stops the check loop; closing the socket ends the listener's blocking read.
		handler.removeCallbacks(checkConnected);
		try {
			if(socket!=null) socket.close();
		} catch (Exception e) {e.printStackTrace();}
	}
}
