package com.obrevio.famcal.attentent;

import android.content.Context;

/** The contacts suggestions of a plain address field, where chips are not supported. */
public class EmailAddressAdapter extends BaseRecipientAdapter {

    public EmailAddressAdapter(Context context) {
        super(context);
    }
}
