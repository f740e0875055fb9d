/*
 * Holds widget constants: an update data type, and a scheduled-update action name made of the
 * package name followed by .APPWIDGET_SCHEDULED_UPDATE.
 */
package com.obrevio.famcal.widget;

import android.content.Context;

public class Utils {

    public static final String APPWIDGET_DATA_TYPE = "vnd.android.data/update";

    public static String getWidgetScheduledUpdateAction(Context context) {
        final String packageName = context.getPackageName();
        return packageName + ".APPWIDGET_SCHEDULED_UPDATE";
    }

}
