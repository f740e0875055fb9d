/*
 * Declares a pair of no-argument callbacks that an implementing listener supplies.
 */
package com.obrevio.famcal.impletems;

public interface AgendaListenerInterface {
	void onLoadMore();

	void onRefresh();

}
