/*
 * Holds one task record as a flat, mutable bean whose getter and setter pairs only read or assign
 * a private field, with no validation or cross-field checks. Callers fill it field by field and
 * read it back the same way. Any consistency between related values, such as a flag and the number
 * or time stored beside it, has to be kept by the code that calls the setters. It implements
 * Serializable, so a whole instance can be written out or handed between components as one object.
 */
package com.obrevio.famcal.dao;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes that value, and instances serialized before the change then fail to
 * read back.
 */
public class TaskDao implements Serializable {
	
	/**
	 * Until a setter runs, every String field here is null, every int and long is 0 and every
	 * boolean is false. Getters return these defaults unchanged, so readers of the string fields
	 * must be ready for null.
	 */
	private String tpCircleID;
	private String tpLocalPK;
	private String tpLocalFK;
	private String tpShareEmails;
	private String whoEdit;
	private String tpTitle;
	/**
	 * tpDueDateNo and tpDueDate are stored independently, and neither setter touches the other
	 * field, so the two can disagree unless the caller keeps them aligned.
	 */
	private boolean tpDueDateNo;
	private int tpNewPriority;
	/**
	 * tpRepeat, tpRepeatType and tpRepeatCycle are separate fields with no link enforced here.
	 * Setting tpRepeat to false leaves the type and cycle values exactly as they were.
	 */
	private boolean tpRepeat;
	private boolean tpIsProject;
	private int tpProjectSortType;
	private boolean tpShowCompleted;
	private int tpStatus;
	private String tpNote;
	private boolean tpAlert;
	private boolean isDelete;
	private boolean tpIsList;
	private int tpListSortNumber;
	/**
	 * This and the other long time fields (tpAlertTime, tpDueDate, tpRecordDate) start at 0 and
	 * accept any long, including negatives. This class applies no unit, time zone or ordering
	 * between them.
	 */
	private long lastUpdateTime;
	private boolean isparenttask;
	private boolean changeparent;
	private String parentshareemail; 
	private boolean isnew;
	/**
	 * The explicit false here and on fromshopping equals the Java default for boolean, so these
	 * initializers do not change a new object's state.
	 */
	private boolean ishide=false;

	/**
	 * Any int is accepted. This class attaches no meaning to particular numbers, so the codes are
	 * defined wholly by the callers that write and read them.
	 */
	private int syncstatus; 
	private String tpAssignToEmails; 
	private int projectnum;
	private boolean fromshopping=false;
	/**
	 * The five dataSpareField strings have no logic beyond their accessors and stay null unless a
	 * caller sets them.
	 */
	private String  dataSpareField1;
	private String  dataSpareField2;
	private String  dataSpareField3;
	private String  dataSpareField4;
	private String  dataSpareField5;
	private boolean isedit;
	private int type;
	private String typename;
	private int isshowlist;
	private long tpAlertTime;
	private long tpDueDate;
	private long tpRecordDate;
	private int tpRepeatType;
	private int tpRepeatCycle;
	public boolean isChangeparent() {
		return changeparent;
	}
	public void setChangeparent(boolean changeparent) {
		this.changeparent = changeparent;
	}
	public boolean isIsparenttask() {
		return isparenttask;
	}
	public void setIsparenttask(boolean isparenttask) {
		this.isparenttask = isparenttask;
	}
	public boolean isIsnew() {
		return isnew;
	}
	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}
	public boolean isIshide() {
		return ishide;
	}
	public void setIshide(boolean ishide) {
		this.ishide = ishide;
	}
	public boolean isFromshopping() {
		return fromshopping;
	}
	public void setFromshopping(boolean fromshopping) {
		this.fromshopping = fromshopping;
	}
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
	public boolean isIsedit() {
		return isedit;
	}
	public void setIsedit(boolean isedit) {
		this.isedit = isedit;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public int getIsshowlist() {
		return isshowlist;
	}
	public void setIsshowlist(int isshowlist) {
		this.isshowlist = isshowlist;
	}
	public String getParentshareemail() {
		return parentshareemail;
	}
	public void setParentshareemail(String parentshareemail) {
		this.parentshareemail = parentshareemail;
	}
	public int getSyncstatus() {
		return syncstatus;
	}
	public void setSyncstatus(int syncstatus) {
		this.syncstatus = syncstatus;
	}
	public int getProjectnum() {
		return projectnum;
	}
	public void setProjectnum(int projectnum) {
		this.projectnum = projectnum;
	}
	public String getTpCircleID() {
		return tpCircleID;
	}
	public void setTpCircleID(String tpCircleID) {
		this.tpCircleID = tpCircleID;
	}
	public String getTpLocalPK() {
		return tpLocalPK;
	}
	public void setTpLocalPK(String tpLocalPK) {
		this.tpLocalPK = tpLocalPK;
	}
	public String getTpLocalFK() {
		return tpLocalFK;
	}
	public void setTpLocalFK(String tpLocalFK) {
		this.tpLocalFK = tpLocalFK;
	}
	public String getTpTitle() {
		return tpTitle;
	}
	public void setTpTitle(String tpTitle) {
		this.tpTitle = tpTitle;
	}
	public boolean isTpDueDateNo() {
		return tpDueDateNo;
	}
	public void setTpDueDateNo(boolean tpDueDateNo) {
		this.tpDueDateNo = tpDueDateNo;
	}
	public boolean isTpIsProject() {
		return tpIsProject;
	}
	public void setTpIsProject(boolean tpIsProject) {
		this.tpIsProject = tpIsProject;
	}
	public int getTpNewPriority() {
		return tpNewPriority;
	}
	public void setTpNewPriority(int tpNewPriority) {
		this.tpNewPriority = tpNewPriority;
	}
	public boolean isTpRepeat() {
		return tpRepeat;
	}
	public void setTpRepeat(boolean tpRepeat) {
		this.tpRepeat = tpRepeat;
	}
	public int getTpRepeatType() {
		return tpRepeatType;
	}
	public void setTpRepeatType(int tpRepeatType) {
		this.tpRepeatType = tpRepeatType;
	}
	public int getTpRepeatCycle() {
		return tpRepeatCycle;
	}
	public void setTpRepeatCycle(int tpRepeatCycle) {
		this.tpRepeatCycle = tpRepeatCycle;
	}
	public boolean isTpAlert() {
		return tpAlert;
	}
	public void setTpAlert(boolean tpAlert) {
		this.tpAlert = tpAlert;
	}
	public String getTpNote() {
		return tpNote;
	}
	public void setTpNote(String tpNote) {
		this.tpNote = tpNote;
	}
	/**
	 * Under JavaBeans naming this pair exposes a property called delete, while boolean pairs such
	 * as isIsnew keep the whole field name after the is prefix. Renaming either accessor changes
	 * the property name that bean-based tools see.
	 */
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	public boolean isTpIsList() {
		return tpIsList;
	}
	public void setTpIsList(boolean tpIsList) {
		this.tpIsList = tpIsList;
	}
	public int getTpListSortNumber() {
		return tpListSortNumber;
	}
	public void setTpListSortNumber(int tpListSortNumber) {
		this.tpListSortNumber = tpListSortNumber;
	}
	public int getTpProjectSortType() {
		return tpProjectSortType;
	}
	public void setTpProjectSortType(int tpProjectSortType) {
		this.tpProjectSortType = tpProjectSortType;
	}
	public boolean isTpShowCompleted() {
		return tpShowCompleted;
	}
	public void setTpShowCompleted(boolean tpShowCompleted) {
		this.tpShowCompleted = tpShowCompleted;
	}
	public String getTpShareEmails() {
		return tpShareEmails;
	}
	public void setTpShareEmails(String tpShareEmails) {
		this.tpShareEmails = tpShareEmails;
	}
	public String getWhoEdit() {
		return whoEdit;
	}
	public long getTpDueDate() {
		return tpDueDate;
	}
	public void setTpDueDate(long tpDueDate) {
		this.tpDueDate = tpDueDate;
	}
	public long getTpRecordDate() {
		return tpRecordDate;
	}
	public void setTpRecordDate(long tpRecordDate) {
		this.tpRecordDate = tpRecordDate;
	}
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public long getTpAlertTime() {
		return tpAlertTime;
	}
	public void setTpAlertTime(long tpAlertTime) {
		this.tpAlertTime = tpAlertTime;
	}
	public void setWhoEdit(String whoEdit) {
		this.whoEdit = whoEdit;
	}
	public int getTpStatus() {
		return tpStatus;
	}
	public void setTpStatus(int tpStatus) {
		this.tpStatus = tpStatus;
	}
	public String getTpAssignToEmails() {
		return tpAssignToEmails;
	}
	public void setTpAssignToEmails(String tpAssignToEmails) {
		this.tpAssignToEmails = tpAssignToEmails;
	}

}
