/*
 * Single-method callback that is handed two raw lists, apps and history.
 */
package com.synetix.ssinter;

import java.util.List;

public interface ListsCallback {
	void onListsLoaded(List apps, List history);
}
