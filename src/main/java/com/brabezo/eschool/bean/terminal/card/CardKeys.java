/*
 * Holds two exposed strings, a comma-separated keynum and keysos. getK reads single entries from
 * keynum by index, and getSetMap builds a request parameter map for a given tid.
 */
package com.brabezo.eschool.bean.terminal.card;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class CardKeys{
	@Expose
	private String keynum;
	@Expose
	private String keysos;

	
	public CardKeys(String keynum,String keysos){
		this.keynum=keynum;
		this.keysos=keysos;
	}

	/**
	 * @return the keynum
	 */
	public String getKeynum() {
		return keynum;
	}

	/**
	 * @param keynum the keynum to set
	 */
	public void setKeynum(String keynum) {
		this.keynum = keynum;
	}

	/**
	 * @return the keysos
	 */
	public String getKeysos() {
		return keysos;
	}

	/**
	 * @param keysos the keysos to set
	 */
	public void setKeysos(String keysos) {
		this.keysos = keysos;
	}
	
	/**
	 * keynum must be non-null. Returns entry i, or one space once i reaches the count; for "a,b",
	 * i=2 gives " ". split drops trailing empty entries, so "a,b," also counts 2. A negative i
	 * throws.
	 */
	public String getK(int i){
		int key=keynum.split(",").length;
		System.out.println("key===>"+key);
		if(i>=key){
			return " ";
		}
		
		return keynum.split(",")[i];
	}
	
	/**
	 * tid and sms_ed=1 are always put. keynum and keysos are added only when TextUtils.isEmpty is
	 * false for them, meaning non-null and non-empty.
	 */
	public Map<String,Object> getSetMap(String id){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("tid", id);
		if(!TextUtils.isEmpty(keynum))
			map.put("keynum", keynum);
		if(!TextUtils.isEmpty(keysos))
			map.put("keysos", keysos);
		map.put("sms_ed", 1);
		return map;
	}
}
