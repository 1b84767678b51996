package com.brabezo.eschool.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost run (Robolectric's default shadow keeps tabs as fakes). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
