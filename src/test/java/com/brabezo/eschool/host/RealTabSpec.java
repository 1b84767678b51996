package com.brabezo.eschool.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabSpec give the tab its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
