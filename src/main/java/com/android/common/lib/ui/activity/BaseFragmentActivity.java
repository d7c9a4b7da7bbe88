/*
 * A FragmentActivity base that adds no behaviour of its own.
 */
package com.android.common.lib.ui.activity;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
