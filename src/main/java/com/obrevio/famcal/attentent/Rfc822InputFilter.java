/*
 * Rewrites a single typed space into a separator when the text before it looks like a complete
 * address. filter scans backwards from the insertion point: a ',' seen first stops with no change,
 * and an '@' reached after a '.' replaces the space. An '@' with no '.' after it, or reaching the
 * start, keeps the space. Returning null leaves the input as typed.
 */
package com.obrevio.famcal.attentent;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * A space typed right after something that looks like an address ("a@b.c") becomes ", ",
 * which ends that recipient.
 */
public class Rfc822InputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Pastes, multi-character inserts and any single character other than a space pass through
        // unchanged.
        if (end - start != 1 || source.charAt(start) != ' ') {
            return null;
        }
        boolean dotFound = false;
        int scanBack = dstart;
        while (scanBack > 0) {
            char c = dest.charAt(--scanBack);
            if (c == '.') {
                dotFound = true;
            } else if (c == ',') {
                return null;
            } else if (c == '@') {
                if (!dotFound) {
                    return null;
                }
                // A styled source keeps its spans by prefixing "," to the typed space, giving the
                // same ", " text as the plain case.
                if (source instanceof Spanned) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(",");
                    sb.append(source);
                    return sb;
                }
                return ", ";
            }
        }
        return null;
    }
}
