/*
 * Lists push notification service kinds as bare constants with no fields or methods.
 */
package com.obrevio.famcal.push;

public enum Platform {
    APNS,
    APNS_SANDBOX,
    ADM,
    GCM,
    BAIDU,
    WNS,
    MPNS,

    HCM,
}
