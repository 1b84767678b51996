/*
 * Only chains to CircleImageView, so it clips to the same circle and takes a border only from
 * border_width in the XML attributes.
 */
package com.brabezo.eschool.logic.common.widget.sticky;

import android.content.Context;
import android.util.AttributeSet;

import com.brabezo.eschool.logic.common.widget.CircleImageView;

/**
 * 圆形头像(地图标记弹窗用), 不带边框.
 */
public class RoundImageView extends CircleImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
