/*
 * Extends ResultObj with an exposed list, dts, of PositionChkRst entries. The getter returns the
 * stored list itself, so edits to it change this object.
 */
package com.brabezo.eschool.bean.position;

import com.google.gson.annotations.Expose;
import com.brabezo.eschool.bean.ResultObj;

import java.util.List;

public class PositionHistoryList extends ResultObj{
	
	@Expose
	private List<PositionChkRst> dts;

	public List<PositionChkRst> getDts() {
		return dts;
	}

	public void setDts(List<PositionChkRst> dts) {
		this.dts = dts;
	}
	
}
