/*
 * Extends ResultObjList for IconInfo and declares its own exposed list field, data. Its accessors
 * store and return that list reference as given.
 */
package com.brabezo.eschool.bean.viewbean;

import com.google.gson.annotations.Expose;
import com.brabezo.eschool.bean.ResultObjList;

import java.util.List;

/**
 * @description 图标数据列表
 *
 */
public class IconInfoList extends ResultObjList<IconInfo>{
	
	private static final long serialVersionUID = 101010L;
	
	@Expose
	private List<IconInfo>data;

	public List<IconInfo> getData() {
		return data;
	}

	public void setData(List<IconInfo> data) {
		this.data = data;
	}
	
	
	

}
