/*
 * Adds one View-taking callback to the standard AbsListView scroll listener methods.
 */
package com.obrevio.famcal.impletems;

import android.view.View;
import android.widget.AbsListView;

public interface OnAgendaScrollListener extends AbsListView.OnScrollListener {
	public void onAgendaScrolling(View view);
}
