/*
 * Holds the logged-in account's session state: identity, login flags, notification switches, the
 * list of children's terminals and the latest message summaries. The setters for the child list
 * and the message list write through to the local database via CardPO and MsgLastsPO before
 * updating the field. getChildList reads that database back lazily. Each database helper is
 * created with the application context and closed after one call. childIndex picks the entry that
 * getCurChildInfo and getNowTid return.
 */
package com.brabezo.eschool.bean;

import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.db.CardPO;
import com.brabezo.eschool.db.MsgLastsPO;
import com.brabezo.eschool.util.MD5;
import com.brabezo.eschool.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: User
 *
 */
public class User {
	/**
	 * passwordMD5 is derived in setPassword but can also be set directly, so the two need not
	 * match.
	 */
	private String userId, userName, roleId, faceImg, loginNum, password, passwordMD5, loginTime;
	private boolean autoLogin, rememberPwd, logined;
	private boolean onceLogin;
	private List<TerminalPart> childList;//孩子信息：姓名，id，学号(考勤卡号)
	private List<MsgLasts> msgList;
	/**
	 * Must stay below childList's size; getCurChildInfo and getNowTid index with it unchecked.
	 */
	private int childIndex = 0;//当前查看孩子的下标
	private boolean msgVibrator = true;			//新消息震动
	private boolean msgVoice = true;			//新消息声音

	public List<MsgLasts> getMsgList() {
		return msgList;
	}
	public void setMsgList(List<MsgLasts> msgList) {
		// The one-argument form always persists; the two-argument form with false only updates
		// memory.
		setMsgList(msgList, true);
	}
	public void setMsgList(List<MsgLasts> msgList, boolean saveFlag) {
		// The list is saved under the current userId before the field is set, so userId must be
		// set first.
		if(saveFlag){
			MsgLastsPO mlPO = new MsgLastsPO(AppContext.getInstance());
			mlPO.saveList(userId, msgList);
			mlPO.close();
		}
		this.msgList = msgList;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getFaceImg() {
		return faceImg;
	}
	public void setFaceImg(String faceImg) {
		this.faceImg = faceImg;
	}
	public String getLoginNum() {
		return loginNum;
	}
	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
		// When StringUtils.isEmpty reports the password empty, passwordMD5 keeps its previous
		// value rather than being cleared.
		if(!StringUtils.isEmpty(password)){
			passwordMD5 = MD5.stringToMD5(password);
		}
	}
	public String getPasswordMD5() {
		return passwordMD5;
	}
	/** 本地库只存密码的MD5，读回时用它 */
	public void setPasswordMD5(String passwordMD5) {
		this.passwordMD5 = passwordMD5;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	public boolean isAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	public boolean isRememberPwd() {
		return rememberPwd;
	}
	public void setRememberPwd(boolean rememberPwd) {
		this.rememberPwd = rememberPwd;
	}
	public boolean isLogined() {
		return logined;
	}
	public void setLogined(boolean logined) {
		this.logined = logined;
	}
	public boolean isOnceLogin() {
		return onceLogin;
	}
	public void setOnceLogin(boolean onceLogin) {
		this.onceLogin = onceLogin;
	}
	public int getChildIndex() {
		return childIndex;
	}
	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}
	public TerminalPart getCurChildInfo() {
		// Throws IndexOutOfBoundsException if childIndex is past the end; since getChildList never
		// returns an empty list, index 0 always works.
		return getChildList().get(getChildIndex());
	}

	public String getNowTid() {
		// Same lookup as getCurChildInfo; with the placeholder entry this returns "-1".
		return getChildList().get(getChildIndex()).getId();
	}

	public List<TerminalPart> getChildList() {
		// A cached empty list counts as missing and triggers a reload from the card table for the
		// current userId.
		if(childList == null || childList.size() == 0){
			CardPO po = new CardPO(AppContext.getInstance());
			childList = po.getCardList(userId);
			po.close();
		}
		// If storage has nothing either, a placeholder with id and number "-1" is appended, so
		// callers always get at least one element. The placeholder stays cached, so later calls
		// skip the reload until setChildList replaces the list.
		if(childList == null || childList.size() == 0){
			if(childList == null){
				childList = new ArrayList<TerminalPart>();
			}
			TerminalPart info = new TerminalPart();
			info.setId("-1");
			info.setNumber("-1");
			info.setName("暂无终端");
			childList.add(info);
		}
		return childList;
	}
	public void setChildList(List<TerminalPart> childList) {
		// Saves under the current userId before caching. The next getChildList then returns this
		// list without reading storage, unless the list is empty.
		CardPO po = new CardPO(AppContext.getInstance());
		po.saveCardList(userId, childList);
		po.close();
		this.childList = childList;
	}
	public boolean isMsgVibrator() {
		return msgVibrator;
	}
	public void setMsgVibrator(boolean msgVibrator) {
		this.msgVibrator = msgVibrator;
	}
	public boolean isMsgVoice() {
		return msgVoice;
	}
	public void setMsgVoice(boolean msgVoice) {
		this.msgVoice = msgVoice;
	}




}
