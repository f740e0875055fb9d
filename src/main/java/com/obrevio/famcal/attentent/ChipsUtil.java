package com.obrevio.famcal.attentent;

import android.os.Build;

public class ChipsUtil {

    /** The chip field (RecipientEditTextView with RecipientAdapter) needs Ice Cream Sandwich or later. */
    public static boolean supportsChipsUi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
