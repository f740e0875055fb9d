/*
 * Pairs an EventDao with an android.graphics.Rect; rect stays null until setRect, and the public
 * field d can be assigned directly, bypassing setDoEvent.
 */
package com.obrevio.famcal.dao;

import android.graphics.Rect;

public class UIDOEvent {
	
	public EventDao d;
    private Rect rect;
	
	public UIDOEvent(EventDao doEvent) {
		super();
		this.d = doEvent;
	}

	public EventDao getDoEvent() {
		return d;
	}

	public void setDoEvent(EventDao doEvent) {
		this.d = doEvent;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}
}
