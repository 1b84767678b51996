/*
 * Binds ResultObjList to PositionFence entries and adds no members of its own.
 */
package com.brabezo.eschool.bean.position;

import com.brabezo.eschool.bean.ResultObjList;

public class PositionFenceList extends ResultObjList<PositionFence>{
	private static final long serialVersionUID = 1L;

}
