package com.brabezo.eschool;

/**
 * 全局数据：屏幕参数、存储路径和缓存键
 */
public class AppData {
	/** 屏幕密度（dp→px），启动时设置 */
	public static float DENSITY = 1;
	/** 屏幕宽度（px），启动时设置 */
	public static int WIDTH;
	/** 外部存储根目录，无结尾斜杠，启动时设置 */
	public static String SD_PATH = "";

	/** AppContext 缓存键：消息列表需要刷新 */
	public static final String MSG_REFRESH = "msg_refresh";
	/** AppContext 缓存键：当前打开的消息主题 */
	public static final String MSG_CUR_ID = "msg_cur_id";
	/** 应用自己的签名权限：刷新和推送广播只收持有它的发送方（即本应用）发的 */
	public static final String PERMISSION_REFRESH = "com.brabezo.eanxin.permission.REFRESHMSG";
}
