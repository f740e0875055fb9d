package com.obrevio.famcal.attentent;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;
import android.widget.AutoCompleteTextView;

/**
 * Checks the addresses of the recipient field ("Name <a@b.c>, d@e.f, ..."). fixText keeps the
 * valid addresses; an invalid one is dropped when setRemoveInvalid(true), otherwise kept, with
 * "@domain" added when it has no '@' and a domain was given.
 */
public class Rfc822Validator implements AutoCompleteTextView.Validator {
    private final String mDomain;
    private boolean mRemoveInvalid = false;

    public Rfc822Validator(String domain) {
        mDomain = domain;
    }

    @Override
    public boolean isValid(CharSequence text) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        return tokens.length == 1 && Patterns.EMAIL_ADDRESS.matcher(tokens[0].getAddress()).matches();
    }

    public void setRemoveInvalid(boolean remove) {
        mRemoveInvalid = remove;
    }

    @Override
    public CharSequence fixText(CharSequence cs) {
        if (TextUtils.getTrimmedLength(cs) == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(cs)) {
            String address = token.getAddress();
            if (!isValid(address)) {
                if (mRemoveInvalid) {
                    continue;
                }
                if (mDomain != null && address.indexOf('@') < 0) {
                    token.setAddress(address + "@" + mDomain);
                }
            }
            sb.append(token.toString()).append(", ");
        }
        return sb;
    }
}
