/*
 * Extends ResultObj with an exposed list, pos, of PositionLastRst entries. The getter returns the
 * stored list itself, so edits to it change this object.
 */
package com.brabezo.eschool.bean.position;

import com.google.gson.annotations.Expose;
import com.brabezo.eschool.bean.ResultObj;

import java.util.List;

public class PositionLastList extends ResultObj{
	
	@Expose
	private List<PositionLastRst> pos;

	public List<PositionLastRst> getPos() {
		return pos;
	}

	public void setPos(List<PositionLastRst> pos) {
		this.pos = pos;
	}
	
	
}
