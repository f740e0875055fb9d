/*
 * Holds two String-keyed TreeMaps of EventDao lists; the getters return the stored map references,
 * so callers that change a map change this object's state.
 */
package com.obrevio.famcal.dao;

import java.util.ArrayList;
import java.util.TreeMap;

public class DoWeekData {

	/**
	 * TreeMap orders keys as Strings, so "10" sorts before "9".
	 */
	private TreeMap<String, ArrayList<EventDao>> upData;

	private TreeMap<String, ArrayList<EventDao>> downData;

	public TreeMap<String, ArrayList<EventDao>> getUpData() {
		return upData;
	}

	public void setUpData(TreeMap<String, ArrayList<EventDao>> upData) {
		this.upData = upData;
	}

	public TreeMap<String, ArrayList<EventDao>> getDownData() {
		return downData;
	}

	public void setDownData(TreeMap<String, ArrayList<EventDao>> downData) {
		this.downData = downData;
	}

}
