/*
 * Plain record of one edit action with a getter and setter per field and no checks. Its equals
 * does not compare two ActionDao objects field by field. Instead it matches an ActionDao against a
 * FamilyActivitys, and otherwise falls back to identity.
 */
package com.obrevio.famcal.dao;

public class ActionDao {
    private int _id;
    private String circleID;
    private String actionID;
    private int editType;
    private String editItemName;
    private String editUserID;
    private String editUserName;
    private String shareUserIDs;
    private String assignUserIDs;
    private String currentListID;
    private String currentListName;
    private int syncstatus;
    /**
     * Compared by equals against the activity's update time, scaled by 1000 and rounded.
     */
    private long editDateTime;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getCircleID() {
        return circleID;
    }

    public void setCircleID(String circleID) {
        this.circleID = circleID;
    }

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public String getEditItemName() {
        return editItemName;
    }

    public void setEditItemName(String editItemName) {
        this.editItemName = editItemName;
    }

    public String getEditUserID() {
        return editUserID;
    }

    public void setEditUserID(String editUserID) {
        this.editUserID = editUserID;
    }

    public String getEditUserName() {
        return editUserName;
    }

    public void setEditUserName(String editUserName) {
        this.editUserName = editUserName;
    }

    public String getShareUserIDs() {
        return shareUserIDs;
    }

    public void setShareUserIDs(String shareUserIDs) {
        this.shareUserIDs = shareUserIDs;
    }

    public String getAssignUserIDs() {
        return assignUserIDs;
    }

    public void setAssignUserIDs(String assignUserIDs) {
        this.assignUserIDs = assignUserIDs;
    }

    public String getCurrentListID() {
        return currentListID;
    }

    public void setCurrentListID(String currentListID) {
        this.currentListID = currentListID;
    }

    public String getCurrentListName() {
        return currentListName;
    }

    public void setCurrentListName(String currentListName) {
        this.currentListName = currentListName;
    }

    public int getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus) {
        this.syncstatus = syncstatus;
    }

    public long getEditDateTime() {
        return editDateTime;
    }

    public void setEditDateTime(long editDateTime) {
        this.editDateTime = editDateTime;
    }

    // a downloaded activity is the same action when item, type and time match
    @Override
    public boolean equals(Object o) {
        // Only a FamilyActivitys is matched by content; null or any other type skips to the
        // identity check below.
        if (o instanceof FamilyActivitys) {
            FamilyActivitys a = (FamilyActivitys) o;
            // All three must hold: the item ID equals actionID, the activity's edit type equals
            // the text of editType (editType 2 needs "2"), and the update time parsed as a
            // decimal, times 1000 and rounded, equals editDateTime. For example, "1700000000.25"
            // gives 1700000000250. A null item ID or update time gives false, while an update time
            // that is not a number throws NumberFormatException instead.
            return a.getItemID() != null && a.getItemID().equals(actionID)
                    && String.valueOf(editType).equals(a.getEditType())
                    && a.getUpdateTime() != null
                    && Math.round(Double.parseDouble(a.getUpdateTime()) * 1000) == editDateTime;
        }
        // Object's equals, so another ActionDao is equal only when it is this same instance.
        return super.equals(o);
    }
}
