/*
 * Wraps a MsgContent with local display state such as read status and voice recording details.
 * Type and time are derived from the content on first request and then cached. msgContent must
 * therefore be set before either getter is first called.
 */
package com.brabezo.eschool.bean.msg;

import com.brabezo.eschool.util.DateUtils;
import com.brabezo.eschool.util.StringUtils;

import java.io.Serializable;

/**
 * @ClassName: MessageInfo 
 */
public class MessageInfo implements Serializable{
	private static final long serialVersionUID = 13075252522L;
	private MsgContent msgContent;
	private int msgStatus;//当前消息的状态：未读(信封关闭)、已读(信封打开)  阅读状态：就读、未读、阅读
	private String voiceFN;//录音的文件名
	private int voiceLen;
	/**
	 * Zero means not yet derived; getMsgTime fills it from the content's created time.
	 */
	private long msgTime = 0;
	private int msgType = 255;//下0-5:通知、留言、老师建议、作业、班级小贴士;上受到、发出
	
	public MsgContent getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(MsgContent msgContent) {
		this.msgContent = msgContent;
	}
	public int getMsgStatus() {
		return msgStatus;
	}
	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}
	public String getVoiceFN() {
		return voiceFN;
	}
	public void setVoiceFN(String voiceFN) {
		this.voiceFN = voiceFN;
	}
	public int getVoiceLen() {
		return voiceLen;
	}
	public void setVoiceLen(int voiceLen) {
		this.voiceLen = voiceLen;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getMsgType(String uid) {
		// 255 marks the type as not yet derived. The type string becomes an int, and bit 0x80 is
		// set when the creator type is "2" and the creator is uid. For example, type "3" created
		// by uid gives 0x83 = 131. Later calls return the cached value whatever uid is passed.
		if(msgType == 255){
			msgType = StringUtils.string2int(msgContent.getType());
			if(msgContent.getCreated_type().equals("2") && msgContent.getCreated_by().equals(uid)) msgType |= 0x80;
		} 
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public long getMsgTime() {
		// Parses created_time with DateUtils.sdLongDate; if the result is 0, it is parsed again on
		// the next call.
		if(msgTime == 0){
			msgTime = DateUtils.getLongWithString(msgContent.getCreated_time(), DateUtils.sdLongDate); 
		}
		return msgTime;
	} 
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	
}
