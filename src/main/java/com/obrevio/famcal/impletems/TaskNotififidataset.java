/*
 * Declares a single no-argument void callback for an implementer to define.
 */
package com.obrevio.famcal.impletems;

public interface TaskNotififidataset {
    public void getdate();
}
