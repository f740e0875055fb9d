/*
 * Declares a callback taking one String; WidgetGetShareEmails extends it with a dismissal method.
 */
package com.obrevio.famcal.impletems;

public interface GetShareEmails {
	
	public void getshareemail(String shares);

}
