/*
 * Binds ResultObjList to CardDisturb entries and adds no members of its own.
 */
package com.brabezo.eschool.bean.terminal.card;

import com.brabezo.eschool.bean.ResultObjList;

public class CardDisturbList extends ResultObjList<CardDisturb>{

	private static final long serialVersionUID = 1L;

}
