/*
 * Specializes ResultObjList with MsgContent as its element type, adding only a serialization id.
 */
package com.brabezo.eschool.bean.msg;

import com.brabezo.eschool.bean.ResultObjList;

/**
 * @ClassName: MsgContentList
 */
public class MsgContentList extends ResultObjList<MsgContent>{
	private static final long serialVersionUID = 123L;
}
