package com.brabezo.eschool.bean.position;

/**
 * 历史位置记录(PositionHistoryList.dts 的元素, 现有代码不读取其字段)
 */
public class PositionChkRst {
}
