package com.obrevio.famcal.timezone;

/** One time zone of the picker: its ID and the text of its row. */
public class TimeZoneInfo {
    public String mTzId;
    public CharSequence mDisplayName;

    public TimeZoneInfo(String tzId, CharSequence displayName) {
        mTzId = tzId;
        mDisplayName = displayName;
    }

    @Override
    public String toString() {
        return mDisplayName.toString();
    }
}
