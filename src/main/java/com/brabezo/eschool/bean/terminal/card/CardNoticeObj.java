/*
 * Binds ResultObj to a single CardNotice value and adds no members.
 */
package com.brabezo.eschool.bean.terminal.card;

import com.brabezo.eschool.bean.ResultObj;

public class CardNoticeObj extends ResultObj<CardNotice>{

	private static final long serialVersionUID = 1L;

}
