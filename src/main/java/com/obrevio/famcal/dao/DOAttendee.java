/*
 * Attendee record that exposes its fields both as public members and through getters and setters.
 * A no-argument constructor allows filling the fields one by one, and a seven-argument constructor
 * sets them all at once.
 */
package com.obrevio.famcal.dao;

public class DOAttendee {
	/**
	 * The fields are boxed types, so each starts as null rather than 0; unboxing an unset value,
	 * for example assigning attendeeStatus to an int, throws NullPointerException.
	 */
	public Long _id;
	public Long event_id;
	public String attendeeEmail;
	public String attendeeName;
	public Integer attendeeRelationship;
	public Integer attendeeStatus;
	public Integer attendeeType;

	public DOAttendee() {
	}

	/**
	 * Arguments are positional and the three Integer ones share a type, so swapping relationship,
	 * status or type still compiles and silently assigns them to the wrong fields.
	 */
	public DOAttendee(Long _id, Long event_id, String attendeeEmail,
			String attendeeName, Integer attendeeRelationship,
			Integer attendeeStatus, Integer attendeeType) {
		this._id = _id;
		this.event_id = event_id;
		this.attendeeEmail = attendeeEmail;
		this.attendeeName = attendeeName;
		this.attendeeRelationship = attendeeRelationship;
		this.attendeeStatus = attendeeStatus;
		this.attendeeType = attendeeType;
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

	public String getAttendeeEmail() {
		return attendeeEmail;
	}

	public void setAttendeeEmail(String attendeeEmail) {
		this.attendeeEmail = attendeeEmail;
	}

	public String getAttendeeName() {
		return attendeeName;
	}

	public void setAttendeeName(String attendeeName) {
		this.attendeeName = attendeeName;
	}

	public Integer getAttendeeRelationship() {
		return attendeeRelationship;
	}

	public void setAttendeeRelationship(Integer attendeeRelationship) {
		this.attendeeRelationship = attendeeRelationship;
	}

	public Integer getAttendeeStatus() {
		return attendeeStatus;
	}

	public void setAttendeeStatus(Integer attendeeStatus) {
		this.attendeeStatus = attendeeStatus;
	}

	public Integer getAttendeeType() {
		return attendeeType;
	}

	public void setAttendeeType(Integer attendeeType) {
		this.attendeeType = attendeeType;
	}

}
