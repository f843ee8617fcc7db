package com.milarix.hunting;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host part: the real TabHost.TabSpec instead of Robolectric's fake one. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
