/*
 * Specializes ResultObj with AttendPosData as its single payload type, adding only a serialization
 * id.
 */
package com.brabezo.eschool.bean.attend;

import com.brabezo.eschool.bean.ResultObj;

/**
 * @ClassName: AttendPosDataObj
 */
public class AttendPosDataObj extends ResultObj<AttendPosData>{
	
	private static final long serialVersionUID = 1L;
}
