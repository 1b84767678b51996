package com.brabezo.eschool.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's own ActivityGroup report the tab activity that is shown. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
