package com.ixberia.core;

import android.app.Activity;

/**
 * Base of the app's call screens.
 */
public class CoreActivity extends Activity {
}
