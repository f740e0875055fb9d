/*
 * Callback for handing over an Android Account.
 */
package com.obrevio.famcal.attentent;

import android.accounts.Account;

public interface AccountSpecifier {

    void setAccount(Account acc);
}
