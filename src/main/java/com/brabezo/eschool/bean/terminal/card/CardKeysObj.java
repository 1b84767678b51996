/*
 * Binds ResultObj to a single CardKeys value and adds no members.
 */
package com.brabezo.eschool.bean.terminal.card;

import com.brabezo.eschool.bean.ResultObj;

public class CardKeysObj extends ResultObj<CardKeys>{

	private static final long serialVersionUID = 1L;

}
