/*
 * A ResultObjList whose entries are CardContact objects, reused here for fence contact results.
 */
package com.brabezo.eschool.bean.position;

import com.brabezo.eschool.bean.ResultObjList;
import com.brabezo.eschool.bean.terminal.card.CardContact;

public class PositionFenceContactList extends ResultObjList<CardContact> {
	private static final long serialVersionUID = 1L;

}
