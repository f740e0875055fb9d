/*
 * Carries the result of one operation: response text, a success flag, an error string and an int
 * error code.
 */
package com.obrevio.famcal.dao;

public class ResponceDao {
    private String responce;
    /**
     * A new instance reads as failed, with code 0 and null strings, until the setters run.
     */
    private boolean issuccess;
    private  String errorstring;
    private int errcode;

    public String getResponce() {
        return responce;
    }

    public void setResponce(String responce) {
        this.responce = responce;
    }

    public boolean isIssuccess() {
        return issuccess;
    }

    public void setIssuccess(boolean issuccess) {
        this.issuccess = issuccess;
    }

    public String getErrorstring() {
        return errorstring;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
