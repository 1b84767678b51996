package com.brabezo.eschool.bean.position;

/**
 * 最后位置记录(PositionLastList.pos 的元素, 现有代码不读取其字段)
 */
public class PositionLastRst {
}
