/*
 * Holds one note's data: HTML content, the circle and creator it belongs to, share users,
 * timestamps held as longs, a delete marker, attached image ids, a comment count and sync
 * bookkeeping. It implements Serializable, so whole notes can be written to object streams or
 * passed wherever Java serialization is used. Every accessor stores or returns its field as given,
 * with no checks or derived values.
 */
package com.obrevio.famcal.dao;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized before such a change fail to deserialize
 * with InvalidClassException.
 */
public class NoteDao implements Serializable{
    /**
     * Time values are longs that stay 0 until a setter runs; their unit and epoch are set by the
     * callers that fill them.
     */
    private long nDate ;
    private String nCircleID ;
    private String nContentHtml ;
    private String nCreateUserId ;
    private String nLocalPK ;
    private String nShareUsers ;
    private long nLastUpdateTime ;
    private long nRecordDate ;
    /**
     * isDelete and syncstatus are int markers starting at 0; the meaning of each value is decided
     * outside this class.
     */
    private int isDelete ;
    /**
     * Image ids and share users are each held in a single string, so any list they carry is joined
     * and split by callers.
     */
    private String noteimageids;
    private int commentnum;
    private int syncstatus;
    private long commentlastsynctime;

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

    /**
     * A stored number, not computed from any comment list, so callers must update it when comments
     * change.
     */
    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public String getNoteimageids() {
        return noteimageids;
    }

    public void setNoteimageids(String noteimageids) {
        this.noteimageids = noteimageids;
    }

    public long getCommentlastsynctime() {
        return commentlastsynctime;
    }

    public void setCommentlastsynctime(long commentlastsynctime) {
        this.commentlastsynctime = commentlastsynctime;
    }

    public int getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus) {
        this.syncstatus = syncstatus;
    }

    public String getnCreateUserId() {
        return nCreateUserId;
    }

    public void setnCreateUserId(String nCreateUserId) {
        this.nCreateUserId = nCreateUserId;
    }

    public String getnShareUsers() {
        return nShareUsers;
    }

    public void setnShareUsers(String nShareUsers) {
        this.nShareUsers = nShareUsers;
    }

    public String getnContentHtml() {
        return nContentHtml;
    }

    public void setnContentHtml(String nContentHtml) {
        this.nContentHtml = nContentHtml;
    }

    public String getnCircleID() {
        return nCircleID;
    }

    public void setnCircleID(String nCircleID) {
        this.nCircleID = nCircleID;
    }

    public String getnLocalPK() {
        return nLocalPK;
    }

    public void setnLocalPK(String nLocalPK) {
        this.nLocalPK = nLocalPK;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public long getnRecordDate() {
        return nRecordDate;
    }

    public void setnRecordDate(long nRecordDate) {
        this.nRecordDate = nRecordDate;
    }

    public long getnLastUpdateTime() {
        return nLastUpdateTime;
    }

    public void setnLastUpdateTime(long nLastUpdateTime) {
        this.nLastUpdateTime = nLastUpdateTime;
    }

    public long getnDate() {
        return nDate;
    }

    public void setnDate(long nDate) {
        this.nDate = nDate;
    }
}
