/*
 * Reminder record with public boxed fields, plain accessors and a constructor that sets all four
 * fields at once; unset fields read as null, so unboxing minutes or method before setting them
 * throws NullPointerException.
 */
package com.obrevio.famcal.dao;

public class DOReminder {
	public Long _id;
	public Long event_id;
	public Integer minutes;
	public Integer method;

	public DOReminder() {

	}

	public DOReminder(Long _id, Long event_id, Integer minutes, Integer method) {
		super();
		this._id = _id;
		this.event_id = event_id;
		this.minutes = minutes;
		this.method = method;
	}

	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public Long getEvent_id() {
		return event_id;
	}

	public void setEvent_id(Long event_id) {
		this.event_id = event_id;
	}

	public Integer getMinutes() {
		return minutes;
	}

	public void setMinutes(Integer minutes) {
		this.minutes = minutes;
	}

	public Integer getMethod() {
		return method;
	}

	public void setMethod(Integer method) {
		this.method = method;
	}

}
