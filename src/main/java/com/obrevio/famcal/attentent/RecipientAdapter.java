package com.obrevio.famcal.attentent;

import android.content.Context;

/** The contacts suggestions of the chip field (RecipientEditTextView). */
public class RecipientAdapter extends BaseRecipientAdapter {

    public RecipientAdapter(Context context) {
        super(context);
    }
}
