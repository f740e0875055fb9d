/*
 * Pairs a list of UIDOEvent with an Integer-to-Integer map; both start null. The setters store the
 * given objects themselves, so later edits by the caller show through.
 */
package com.obrevio.famcal.dao;

import java.util.ArrayList;
import java.util.HashMap;

public class DODayData {
    private ArrayList<UIDOEvent> result;
    private HashMap<Integer,Integer> map;

    public ArrayList<UIDOEvent> getResult() {
        return result;
    }

    public void setResult(ArrayList<UIDOEvent> result) {
        this.result = result;
    }

    public HashMap<Integer,Integer> getMap() {
        return map;
    }

    public void setMap(HashMap<Integer,Integer> map) {
        this.map = map;
    }
}
