/*
 * Shared base for the map screens, holding constants for map types, marker types, handler
 * messages, the default position and the zoom limits. It also holds a point list for subclasses.
 * On creation it stores the current user's current child info in the inherited mCard.
 */
package com.brabezo.eschool.logic.system.map;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.brabezo.eschool.logic.system.HomeBaseActivity;
import com.brabezo.eschool.logic.system.map.bean.MarkerInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMapActivityAbs extends HomeBaseActivity{

    // 地图类型
    public static final int MAP_BAIDU = 0;
    public static final int MAP_ABC = 1;

    // 标记类型
    public static final int MARKET_TYPE_CARD_ORIENT = 0;
    public static final int MARKET_TYPE_CARD_LOCUS = 1;

    protected static final int MSG_CARD_GET_LAST = 0;
    protected static final int MSG_CARD_ORIENT = 1;
    protected static final int MSG_CARD_CHECK_ORIENT_RST = 2;
    protected static final int MSG_CARD_DAY_LINE = 3;

    protected static final int MAP_DEFAULT_ZOOM = 8;
    /**
     * Initial camera center used by the AMap subclass when the map is first set up.
     */
    protected static final double MAP_DEFAULT_LAT = 22.561874;
    protected static final double MAP_DEFAULT_LON = 113.904443;

    // 地图最大最小缩放等级
    protected static final int MAP_ZOOM_MAX = 18;
    protected static final int MAP_ZOOM_MIN = 3;

    /**
     * Starts empty and non-null, so subclasses can add points to it without a null check.
     */
    protected List<MarkerInfo> mPointList = new ArrayList<MarkerInfo>();
    protected LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCard = mApplication.getCurrentUser().getCurChildInfo();
    }
}
