/*
 * Stand-in for the JPush SDK's InstrumentedActivity (JPush is a push service behind remote servers
 * that no registry serves): a plain Activity, so that MainActivity runs.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
