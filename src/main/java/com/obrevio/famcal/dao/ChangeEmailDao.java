/*
 * Plain holder pairing an old and a new email with a circle ID and an int sync flag, with no
 * checks and all fields null or 0 at first. The accessors follow the field name cirlceID letter
 * for letter, so renaming it changes getCirlceID and setCirlceID for every caller.
 */
package com.obrevio.famcal.dao;

public class ChangeEmailDao {
    private String oldemail;
    private String newemail;
    private String cirlceID;
    private int syncstatus;

    public String getOldemail() {
        return oldemail;
    }

    public void setOldemail(String oldemail) {
        this.oldemail = oldemail;
    }

    public String getNewemail() {
        return newemail;
    }

    public void setNewemail(String newemail) {
        this.newemail = newemail;
    }

    public String getCirlceID() {
        return cirlceID;
    }

    public void setCirlceID(String cirlceID) {
        this.cirlceID = cirlceID;
    }

    public int getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus) {
        this.syncstatus = syncstatus;
    }
}
