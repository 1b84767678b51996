/*
 * Binds ResultObjList to TerminalPart entries and adds no members of its own.
 */
package com.brabezo.eschool.bean.terminal;

import com.brabezo.eschool.bean.ResultObjList;

public class TerminalPartList extends ResultObjList<TerminalPart> {
	private static final long serialVersionUID = 1L;

}
