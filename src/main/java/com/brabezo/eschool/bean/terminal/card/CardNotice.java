package com.brabezo.eschool.bean.terminal.card;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class CardNotice{
	@Expose
	private int notipl;
	@Expose
	private int notioo;

	
	public CardNotice(int notipl,int notioo){
		this.notipl=notipl;
		this.notioo=notioo;
	}

	/**
	 * @return the notipl
	 */
	public int getNotipl() {
		return notipl;
	}

	/**
	 * @param notipl the notipl to set
	 */
	public void setNotipl(int notipl) {
		this.notipl = notipl;
	}

	/**
	 * @return the notioo
	 */
	public int getNotioo() {
		return notioo;
	}

	/**
	 * @param notioo the notioo to set
	 */
	public void setNotioo(int notioo) {
		this.notioo = notioo;
	}
	
		
	/**
	 * Both ints are always sent, so an unset 0 still goes out. sms_ed is always 1.
	 */
	public Map<String,Object> getSetMap(String id){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("tid", id);
		map.put("notipl", getNotipl());
		map.put("notioo", getNotioo());
		map.put("sms_ed", 1);
		return map;
	}
}
