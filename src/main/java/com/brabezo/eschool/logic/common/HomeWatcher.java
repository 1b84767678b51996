package com.brabezo.eschool.logic.common;

/**
 * Home 键监听(目前只作为 HomeMapActivity 的字段类型, 没有调用).
 */
public class HomeWatcher {
}
