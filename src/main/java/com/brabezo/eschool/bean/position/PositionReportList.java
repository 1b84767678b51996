/*
 * Binds ResultObjList to PositionReport entries and adds no members of its own.
 */
package com.brabezo.eschool.bean.position;

import com.brabezo.eschool.bean.ResultObjList;

public class PositionReportList extends ResultObjList<PositionReport> {
	private static final long serialVersionUID = 1L;

}
