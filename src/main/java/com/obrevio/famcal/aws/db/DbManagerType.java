/*
 * Fixed list of job kinds; each constant's ordinal follows its position, so inserting one mid-list
 * shifts the ordinals of those after it.
 */
package com.obrevio.famcal.aws.db;

/**
 * The jobs that DbManagerTask runs through DbManager.
 */
public enum DbManagerType {
    GET_CIRCLE_DATA,
    GET_NOTIFY_DATA,
    FIND_USER,
    QUERY_USER,
    UPDATE_USER,
    UPDATE_NORMAL_USER,
    DOWNLOAD_USER,
    CREATE_TOKEN,
    INSERT_COMMENTS,
    CHANGE_OWNER,
    CHANGE_EMAIL,
    CHANGE_PASSWORD,
    CANCEL_ACCOUNT,
    REMOVEMEMBER_CHANGEPASSWORD,
    FORGET_PASSWORD_QUERY
}
