/*
 * Serializable calendar record whose fields are public and also reachable through getters and
 * setters. The twenty-argument constructor fills every public field in one step. famcalvisible is
 * private, is not set by that constructor and is reached only through its own accessors. No method
 * validates or converts anything; each one stores or returns the value it is given.
 */
package com.obrevio.famcal.dao;

import java.io.Serializable;

public class DOCalendar implements Serializable {
	/**
	 * The fixed serialVersionUID keeps previously serialized instances readable across compatible
	 * edits; adding, removing or retyping fields can still break deserialization of stored
	 * objects.
	 */
	private static final long serialVersionUID = -9158763352740796570L;
	/**
	 * Public boxed fields start as null, so code that unboxes one, such as int c = calendar_color,
	 * throws NullPointerException if it was never set. These fields can also be written directly,
	 * bypassing the setters.
	 */
	public Integer _id;
	public String account_name;
	public String account_type;
	public String name;
	public String calendar_displayName;
	public Integer calendar_color;
	public Integer calendar_access_level;
	public String ownerAccount;
	public Integer visible;
	public Integer sync_events;
	public String _sync_id;
	/**
	 * dirty, visible, sync_events, deleted and the three can-prefixed values are Integers rather
	 * than booleans, so any int or null is stored unchanged.
	 */
	public Integer dirty;
	public Integer maxReminders;
	/**
	 * allowedReminders is a single String, not a list; this class does not parse or split it.
	 */
	public String allowedReminders;
	public Integer canModifyTimeZone;
	public Integer canOrganizerRespond;
	public Integer canPartiallyUpdate;
	public String calendar_location;
	/**
	 * calendar_timezone is kept as raw text and is not checked against any time-zone data.
	 */
	public String calendar_timezone;
	public Integer deleted;
	
	/**
	 * famcalvisible is a primitive int, so unlike the public Integer fields it can never be null,
	 * and it reads 0 until setFamcalvisible is called.
	 */
	private int famcalvisible;

	public int getFamcalvisible() {
		return famcalvisible;
	}

	public void setFamcalvisible(int famcalvisible) {
		this.famcalvisible = famcalvisible;
	}

	public DOCalendar() {
	}

	/**
	 * Parameters are positional and many share the Integer or String type, so an argument passed
	 * in the wrong slot still compiles; famcalvisible is not among them and stays 0 after this
	 * constructor.
	 */
	public DOCalendar(Integer _id, String account_name, String account_type,
			String name, String calendar_displayName, Integer calendar_color,
			Integer calendar_access_level, String ownerAccount,
			Integer visible, Integer sync_events, String _sync_id,
			Integer dirty, Integer maxReminders, String allowedReminders,
			Integer canModifyTimeZone, Integer canOrganizerRespond,
			Integer canPartiallyUpdate, String calendar_location,
			String calendar_timezone, Integer deleted) {
		super();
		this._id = _id;
		this.account_name = account_name;
		this.account_type = account_type;
		this.name = name;
		this.calendar_displayName = calendar_displayName;
		this.calendar_color = calendar_color;
		this.calendar_access_level = calendar_access_level;
		this.ownerAccount = ownerAccount;
		this.visible = visible;
		this.sync_events = sync_events;
		this._sync_id = _sync_id;
		this.dirty = dirty;
		this.maxReminders = maxReminders;
		this.allowedReminders = allowedReminders;
		this.canModifyTimeZone = canModifyTimeZone;
		this.canOrganizerRespond = canOrganizerRespond;
		this.canPartiallyUpdate = canPartiallyUpdate;
		this.calendar_location = calendar_location;
		this.calendar_timezone = calendar_timezone;
		this.deleted = deleted;
	}

	/**
	 * get_id returns the boxed Integer, which is null for an object built with the no-argument
	 * constructor until set_id runs.
	 */
	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCalendar_displayName() {
		return calendar_displayName;
	}

	public void setCalendar_displayName(String calendar_displayName) {
		this.calendar_displayName = calendar_displayName;
	}

	public Integer getCalendar_color() {
		return calendar_color;
	}

	public void setCalendar_color(Integer calendar_color) {
		this.calendar_color = calendar_color;
	}

	public Integer getCalendar_access_level() {
		return calendar_access_level;
	}

	public void setCalendar_access_level(Integer calendar_access_level) {
		this.calendar_access_level = calendar_access_level;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public Integer getVisible() {
		return visible;
	}

	public void setVisible(Integer visible) {
		this.visible = visible;
	}

	public Integer getSync_events() {
		return sync_events;
	}

	public void setSync_events(Integer sync_events) {
		this.sync_events = sync_events;
	}

	public String get_sync_id() {
		return _sync_id;
	}

	public void set_sync_id(String _sync_id) {
		this._sync_id = _sync_id;
	}

	public Integer getDirty() {
		return dirty;
	}

	public void setDirty(Integer dirty) {
		this.dirty = dirty;
	}

	public Integer getMaxReminders() {
		return maxReminders;
	}

	public void setMaxReminders(Integer maxReminders) {
		this.maxReminders = maxReminders;
	}

	public String getAllowedReminders() {
		return allowedReminders;
	}

	public void setAllowedReminders(String allowedReminders) {
		this.allowedReminders = allowedReminders;
	}

	public Integer getCanModifyTimeZone() {
		return canModifyTimeZone;
	}

	public void setCanModifyTimeZone(Integer canModifyTimeZone) {
		this.canModifyTimeZone = canModifyTimeZone;
	}

	public Integer getCanOrganizerRespond() {
		return canOrganizerRespond;
	}

	public void setCanOrganizerRespond(Integer canOrganizerRespond) {
		this.canOrganizerRespond = canOrganizerRespond;
	}

	public Integer getCanPartiallyUpdate() {
		return canPartiallyUpdate;
	}

	public void setCanPartiallyUpdate(Integer canPartiallyUpdate) {
		this.canPartiallyUpdate = canPartiallyUpdate;
	}

	public String getCalendar_location() {
		return calendar_location;
	}

	public void setCalendar_location(String calendar_location) {
		this.calendar_location = calendar_location;
	}

	public String getCalendar_timezone() {
		return calendar_timezone;
	}

	public void setCalendar_timezone(String calendar_timezone) {
		this.calendar_timezone = calendar_timezone;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}

}
