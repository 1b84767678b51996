/*
 * Binds ResultObj to a single TerminalInfo value and adds no members.
 */
package com.brabezo.eschool.bean.terminal;

import com.brabezo.eschool.bean.ResultObj;

public class TerminalInfoObj extends ResultObj<TerminalInfo> {
	private static final long serialVersionUID = 1L;

}
