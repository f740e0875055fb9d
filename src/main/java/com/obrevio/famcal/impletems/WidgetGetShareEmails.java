/*
 * Extends the String-taking share callback with one extra no-argument method.
 */
package com.obrevio.famcal.impletems;

public interface WidgetGetShareEmails extends GetShareEmails {

    void ondismiss();
}
