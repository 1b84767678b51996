/*
 * Specializes ResultObjList with AttendPosData as its element type, adding only a serialization
 * id.
 */
package com.brabezo.eschool.bean.attend;

import com.brabezo.eschool.bean.ResultObjList;

/**
 * @ClassName: AttendPosDataList
 */
public class AttendPosDataList extends ResultObjList<AttendPosData>{
	
	private static final long serialVersionUID = 1L;
}
