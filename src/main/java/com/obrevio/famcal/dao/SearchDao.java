/*
 * Bundles search results: events grouped under sorted string keys, a group list and a count.
 */
package com.obrevio.famcal.dao;

import java.util.ArrayList;
import java.util.TreeMap;

public class SearchDao {
    int eventnum;
    /**
     * TreeMap orders keys by String comparison, so "10" sorts before "9"; the group list and the
     * count are set separately and are kept in step only by callers.
     */
    TreeMap<String, ArrayList<EventDao>> mRealData;
    ArrayList<String> mRealGroup;

    public TreeMap<String, ArrayList<EventDao>> getmRealData() {
        return mRealData;
    }

    public void setmRealData(TreeMap<String, ArrayList<EventDao>> mRealData) {
        this.mRealData = mRealData;
    }

    public ArrayList<String> getmRealGroup() {
        return mRealGroup;
    }

    public void setmRealGroup(ArrayList<String> mRealGroup) {
        this.mRealGroup = mRealGroup;
    }

    public int getEventnum() {
        return eventnum;
    }

    public void setEventnum(int eventnum) {
        this.eventnum = eventnum;
    }
}
