/*
 * Mutable holder for one contact or group entry, with private fields and matching getter and
 * setter pairs, no constructor besides the default and no checks, so callers fill and read it
 * field by field.
 */
package com.obrevio.famcal.dao;

public class ContactsDao {
	 /**
	  * groupsortnumber is a plain int; unset it reads as 0, the same as an explicit 0, so the two
	  * cannot be told apart.
	  */
	 private int groupsortnumber ;
	 private String personCoordinate ;
	 /**
	  * isDelete and isgroup are ints used as flags, so any int is stored; only ischeck is a real
	  * boolean, and its getter takes the JavaBeans boolean form, giving the name isIscheck.
	  */
	 private int isDelete ;
	 private String  dataSpareField3 ;
	 private String  dataSpareField4 ;
	 private String  dataSpareField2 ;
	 private String  dataSpareField1 ;
	 private String  dataSpareField5 ;
	 /**
	  * localID and contactID are two separate String identifiers kept side by side; nothing here
	  * ties one to the other or checks either for null.
	  */
	 private String localID;
	 private String contactID ;
	 private String personAddresses;
	 private String personEmail ;
	 private String circleID ;
	 /**
	  * Several names are spelled as they stand: persomFirstName, pesonNote and presonPhones. Their
	  * accessors repeat that spelling, so a rename must change the field, the getter and the
	  * setter together.
	  */
	 private String persomFirstName;
	 private boolean ischeck;
	 private String personMiddleName ;
	 private String personLastName ;
	 /**
	  * personName sits beside the first, middle and last name fields but is stored on its own;
	  * setting the parts does not update it, and setting it does not update them.
	  */
	 private String personName ;
	 private String personCompany;
	 private String pesonNote ;
	 private String presonPhones;
	 private String groupName;
	 private String groupID ;

	/**
	 * personImageData is held as a String, not as bytes, so the setter accepts any text and
	 * decodes nothing.
	 */
	private String personImageData ;
	private int isgroup;
	private int syncstatus;
	/**
	 * createDate and lastUpdateTime are longs left at 0 until set; no code here updates
	 * lastUpdateTime when other fields change.
	 */
	private long createDate;
	private long lastUpdateTime;

	public int getGroupsortnumber() {
		return groupsortnumber;
	}

	public void setGroupsortnumber(int groupsortnumber) {
		this.groupsortnumber = groupsortnumber;
	}

	/**
	 * The five spare String accessors only store and return whatever reference they are given,
	 * null included.
	 */
	public String getDataSpareField1() {
		return dataSpareField1;
	}

	public void setDataSpareField1(String dataSpareField1) {
		this.dataSpareField1 = dataSpareField1;
	}

	public String getDataSpareField2() {
		return dataSpareField2;
	}

	public void setDataSpareField2(String dataSpareField2) {
		this.dataSpareField2 = dataSpareField2;
	}

	public String getDataSpareField3() {
		return dataSpareField3;
	}

	public void setDataSpareField3(String dataSpareField3) {
		this.dataSpareField3 = dataSpareField3;
	}

	public String getDataSpareField4() {
		return dataSpareField4;
	}

	public void setDataSpareField4(String dataSpareField4) {
		this.dataSpareField4 = dataSpareField4;
	}

	public String getDataSpareField5() {
		return dataSpareField5;
	}

	public void setDataSpareField5(String dataSpareField5) {
		this.dataSpareField5 = dataSpareField5;
	}

	public String getPersonCoordinate() {
		return personCoordinate;
	}

	public void setPersonCoordinate(String personCoordinate) {
		this.personCoordinate = personCoordinate;
	}

	public String getLocalID() {
		return localID;
	}

	public void setLocalID(String localID) {
		this.localID = localID;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public String getPersonAddresses() {
		return personAddresses;
	}

	public void setPersonAddresses(String personAddresses) {
		this.personAddresses = personAddresses;
	}

	public String getCircleID() {
		return circleID;
	}

	public void setCircleID(String circleID) {
		this.circleID = circleID;
	}

	public String getPersonCompany() {
		return personCompany;
	}

	public void setPersonCompany(String personCompany) {
		this.personCompany = personCompany;
	}

	public String getPersonEmail() {
		return personEmail;
	}

	public void setPersonEmail(String personEmail) {
		this.personEmail = personEmail;
	}

	public String getPersomFirstName() {
		return persomFirstName;
	}

	public void setPersomFirstName(String persomFirstName) {
		this.persomFirstName = persomFirstName;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getPersonLastName() {
		return personLastName;
	}

	public void setPersonLastName(String personLastName) {
		this.personLastName = personLastName;
	}

	public String getPersonMiddleName() {
		return personMiddleName;
	}

	public void setPersonMiddleName(String personMiddleName) {
		this.personMiddleName = personMiddleName;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPesonNote() {
		return pesonNote;
	}

	public void setPesonNote(String pesonNote) {
		this.pesonNote = pesonNote;
	}

	public String getPresonPhones() {
		return presonPhones;
	}

	public void setPresonPhones(String presonPhones) {
		this.presonPhones = presonPhones;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPersonImageData() {
		return personImageData;
	}

	public void setPersonImageData(String personImageData) {
		this.personImageData = personImageData;
	}

	public int getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getSyncstatus() {
		return syncstatus;
	}

	public void setSyncstatus(int syncstatus) {
		this.syncstatus = syncstatus;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
