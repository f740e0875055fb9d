/*
 * Declares a no-argument callback; LargeSettingActivity implements it to reopen its periodic sync
 * gate.
 */
package com.obrevio.famcal.impletems;

public interface SyncUserOK {
    public void syncreok();

}
