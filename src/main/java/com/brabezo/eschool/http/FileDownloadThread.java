/*
 * Downloads one URL into a local file on its own thread and reports to an HttpFileCallbackAbs. It
 * calls onStart first, then onProgressing on each change in whole percent, and finally either
 * onComplete with the byte count or onException. The public fields fileLength, readLen and
 * isComplete hold the content length, the bytes written so far and whether run reached its end.
 * The download goes ahead only if the SD-card check passes and the server gives a positive content
 * length.
 */
package com.brabezo.eschool.http;

import com.brabezo.eschool.AppException;
import com.brabezo.eschool.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadThread extends Thread {
	
	private HttpFileCallbackAbs cb = new HttpFileCallbackAbs() {//让用户不用检验空
		
		@Override
		public void onProgressing(int progress) {
			
		}
		
		@Override
		public void onException(AppException e) {
			
		}
		
		@Override
		public void onComplete(Object resultObj) {
			
		}
	};	
	private String fileNetUrl;  //下载文件的网络路径
	private File saveFile;     //下载保存到的本地文件
	
	public int fileLength = -1;   //文件长度
	public int readLen = 0;       //下载的字节
	public boolean isComplete;    //下載完成

	
	public FileDownloadThread(HttpFileCallbackAbs cb, String fileNetUrl, File saveFile) {
		this.fileNetUrl = fileNetUrl;
		this.cb = cb;
		this.saveFile = saveFile;
	}
	
	@Override
	public void run() {
		isComplete = false;    //默认失败
		HttpURLConnection httpUrl = null; 
		InputStream inStream = null;
		FileOutputStream fos = null;
		try {
			cb.onStart();
			boolean sdcardExists = FileUtils.checkSDCardExists();  //检测sd卡是否存在
			if(sdcardExists && saveFile != null){
				//请求
				fos = new FileOutputStream(saveFile);  //建立文件写输出流
				URL url = new URL(fileNetUrl);     
				httpUrl = (HttpURLConnection) url.openConnection();
				httpUrl.setConnectTimeout(6000);
				httpUrl.setReadTimeout(5000);
				fileLength = httpUrl.getContentLength();
				// A length of -1 or 0 would leave the percentage below undefined, so the download
				// stops here after reporting an IO error.
				if(fileLength <= 0){
					cb.onException(AppException.io(new IOException()));
					System.out.println("获取不到文件长度");
					fileLength = -1;   //长度不设定为不能获取长度的值
					return;   //已报告失败，不再下载
				}
				
				inStream = httpUrl.getInputStream();
				byte[] buf = new byte[2048];
				int len = -1;   //读取到的长度
				int progress=0;  //这次的进度
				int lastProgress=0;  //上次的进度
				while ((len = inStream.read(buf)) != -1)  //还没读完，继续读
				{
						fos.write(buf, 0, len);
						readLen+=len;
						// Multiplying as a long keeps readLen*100 from overflowing int for files
						// over about 21 MB; for example, 2048 bytes read of 10240 gives 20.
						progress = (int) (readLen*100L/fileLength);
						// onProgressing fires only when the whole percent changes, so it is called
						// at most about 100 times whatever the file size.
						if(lastProgress != progress){  //刷新进度
							lastProgress = progress;
							cb.onProgressing(lastProgress);
						}
				}
				fos.close();
				inStream.close();
				cb.onComplete(readLen);   //下载完成
			}else{   //sd卡不存在
				System.out.println("sd卡不存在，无法下载");
				cb.onException(AppException.customHint("sd卡不存在，无法下载"));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			cb.onException(AppException.io(e));
			return;   //下载失败，不算完成
		} finally {
			try {
				if (fos != null) fos.close();
				if (inStream != null) inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpUrl != null) httpUrl.disconnect();
		}
		// Reached only when no return or exception left run early, so isComplete becomes true only
		// after the whole stream was read.
		isComplete = true;
	}
	
}
