/*
 * Extends ResultObj with one exposed string field, dt, set and read through plain accessors.
 */
package com.brabezo.eschool.bean.position;

import com.google.gson.annotations.Expose;
import com.brabezo.eschool.bean.ResultObj;

public class PositionBinRst extends ResultObj{
	
	@Expose
	private String dt;
	
	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}
}
