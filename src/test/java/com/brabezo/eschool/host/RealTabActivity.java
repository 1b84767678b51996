package com.brabezo.eschool.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's own TabActivity and its LocalActivityManager run the tabs' activities. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
