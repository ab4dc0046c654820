/*
 * Contract for screens that can reload their content on request.
 */
package com.velnorel.youbiquan.ui.market;

public interface Refreshable {
	public void refresh();
}
