/*
 * Every field is private with a plain getter and setter, and nothing links one field to another or
 * checks values. Each field starts at its Java default (0, false or null) except isnetworkconnect,
 * which starts true. So a result whose producer never touches that flag reports a connection.
 */
package com.obrevio.famcal.aws.db;

import com.obrevio.famcal.dao.UserDao;

/**
 * What a DbManager call found, read by DbManagerTask when the job is done.
 */
public class DbManagerTaskResult {
    private int inserttype;
    private String token;
    private int userorder;
    private boolean removebycircle;
    /**
     * Null until setUserDao is called; the setter stores the given reference, so later changes to
     * that UserDao object show through here.
     */
    private UserDao userDao;
    private String userEmail;
    private boolean usernameisnull;
    /**
     * Starts true so the connected case needs no setter call; only setIsnetworkconnect(false)
     * records the other case.
     */
    private boolean isnetworkconnect = true;

    public int getInserttype() {
        return inserttype;
    }

    public void setInserttype(int inserttype) {
        this.inserttype = inserttype;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserorder() {
        return userorder;
    }

    public void setUserorder(int userorder) {
        this.userorder = userorder;
    }

    public boolean isRemovebycircle() {
        return removebycircle;
    }

    public void setRemovebycircle(boolean removebycircle) {
        this.removebycircle = removebycircle;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public boolean isUsernameisnull() {
        return usernameisnull;
    }

    public void setUsernameisnull(boolean usernameisnull) {
        this.usernameisnull = usernameisnull;
    }

    public boolean isIsnetworkconnect() {
        return isnetworkconnect;
    }

    public void setIsnetworkconnect(boolean isnetworkconnect) {
        this.isnetworkconnect = isnetworkconnect;
    }
}
