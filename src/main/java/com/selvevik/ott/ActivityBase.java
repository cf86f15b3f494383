package com.selvevik.ott;

import android.app.Activity;

/**
 * Common base of the themed screens opened from home (content, settings and their sub-screens).
 */
public class ActivityBase extends Activity {
}
