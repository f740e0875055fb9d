/*
 * Mutable holder for one comment record, kept in private fields that are reached only through
 * paired getters and setters, with no constructor beyond the default, no validation and no
 * behaviour of its own.
 */
package com.obrevio.famcal.dao;

public class CommentsDao {
	/**
	 * Every field keeps Java's default until its setter runs: null for the String fields and 0 for
	 * the numeric ones, so a freshly built object reports commentSyncDate 0 and commentIsDeleted
	 * 0.
	 */
	private String commentID;		   
	 private String commentFamilyID;
	 private String  commentContent;
	 private long  commentSyncDate;
	 /**
	  * Deleted state is an int rather than a boolean, so any int is accepted and nothing here
	  * limits it to 0 or 1.
	  */
	 private int  commentIsDeleted;
	  private String  commentUserEmail;
	 private int  commentIndex;
	 private String memoID ;
	 /**
	  * syncstatus is a plain int with no range check; unset it reads as 0, which cannot be told
	  * apart from an explicit 0.
	  */
	 private int syncstatus;
	 /**
	  * The five spare String fields have no meaning inside this class; each getter and setter pair
	  * just stores and returns whatever reference it is given, null included.
	  */
	 private String dataSpareField1;
	 private String dataSpareField2;
	 private String dataSpareField3;
	 private String dataSpareField4;
	 private String dataSpareField5;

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



	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentFamilyID() {
		return commentFamilyID;
	}
	public void setCommentFamilyID(String commentFamilyID) {
		this.commentFamilyID = commentFamilyID;
	}
	public String getCommentID() {
		return commentID;
	}
	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}
	public int getCommentIndex() {
		return commentIndex;
	}
	public void setCommentIndex(int commentIndex) {
		this.commentIndex = commentIndex;
	}
	public int getCommentIsDeleted() {
		return commentIsDeleted;
	}
	public void setCommentIsDeleted(int commentIsDeleted) {
		this.commentIsDeleted = commentIsDeleted;
	}
	public long getCommentSyncDate() {
		return commentSyncDate;
	}
	public void setCommentSyncDate(long commentSyncDate) {
		this.commentSyncDate = commentSyncDate;
	}
	public String getCommentUserEmail() {
		return commentUserEmail;
	}
	public void setCommentUserEmail(String commentUserEmail) {
		this.commentUserEmail = commentUserEmail;
	}
	public String getMemoID() {
		return memoID;
	}
	public void setMemoID(String memoID) {
		this.memoID = memoID;
	}
	public int getSyncstatus() {
		return syncstatus;
	}
	public void setSyncstatus(int syncstatus) {
		this.syncstatus = syncstatus;
	}



}
