/*
 * Callback pair for load views: onNormal takes whether more data remains and returns a boolean,
 * and onLoading signals loading.
 */
package com.talmeria.venues.common.ui.list;

public interface LoadViewAction {

	boolean onNormal(boolean hasMore);

	void onLoading();
}
