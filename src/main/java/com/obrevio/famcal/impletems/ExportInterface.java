/*
 * Declares two setters an implementer provides: one takes a GregorianCalendar and one takes a
 * String.
 */
package com.obrevio.famcal.impletems;

import java.util.GregorianCalendar;

public interface ExportInterface {

    void setdate(GregorianCalendar d);

    void setShareemails(String emails);
}
