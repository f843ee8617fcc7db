package com.milarix.hunting;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: the real TabActivity, whose getTabHost() is the layout's TabHost. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
