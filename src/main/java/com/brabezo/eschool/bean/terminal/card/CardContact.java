/*
 * Phone contact entry for a card terminal. Gson reads it from the server, or code creates it from
 * an id and number with an optional name.
 */
package com.brabezo.eschool.bean.terminal.card;

import com.google.gson.annotations.Expose;

/**
 * 亲情号码/允许来电号码/围栏联系人
 */
public class CardContact {
	@Expose
	private String id;
	@Expose
	private String name;
	@Expose
	private String number;
	/**
	 * Also applies to objects built by code, so such an entry reports "1" until server data says
	 * otherwise.
	 */
	@Expose
	private String status = "1";	//"1" 允许; 新添加的号码服务器默认开启
	@Expose
	private String sosflag;		//"0" 为 SOS 号码

	/**
	 * sosflag stays null for entries built by this constructor.
	 */
	public CardContact(String id, String number) {
		this.id = id;
		this.number = number;
	}

	public CardContact(String id, String name, String number) {
		this(id, number);
		this.name = name;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}
	public String getStatus() {
		return status;
	}
	public String getSosflag() {
		return sosflag;
	}
}
