/*
 * Per-user store contract: set up with a uid, switched on login and logout.
 */
package com.talmeria.venues.cotents;

import android.content.Context;

public abstract class BaseDataManager {

	abstract void init(Context context, long uid);

	abstract void onLogin(long loginUid);

	abstract void onLogout(long logoutUid);
}
