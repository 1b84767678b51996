package com.brabezo.eschool.bean.viewbean;

/**
 * 图标数据(IconInfoList 的元素, 现有代码不读取其字段)
 */
public class IconInfo {
}
