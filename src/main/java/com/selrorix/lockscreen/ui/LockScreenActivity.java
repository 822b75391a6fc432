/*
 * Activity with no members of its own; behaviour comes from LActivity.
 */
package com.selrorix.lockscreen.ui;

import com.selrorix.LActivity;

public class LockScreenActivity extends LActivity {
}
