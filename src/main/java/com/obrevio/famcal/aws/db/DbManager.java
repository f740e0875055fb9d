/*
 * Keeps a family circle's local store, reached through CircleDBHelper, in step with its DynamoDB
 * tables, and runs account operations such as sign-up, email change, owner change and
 * cancellation. Account methods query FamilyMember by its memberEmail key or through the
 * GetFamilyUsers index, and report numeric codes on a DbManagerTaskResult whose meanings differ
 * per method. Syncing runs through synccircledata: downloadcircledata pulls changes newer than
 * per-circle watermarks kept in shared preferences, then uploadcircledata pushes pending local
 * rows. Download helpers read snapshot list fields that a getall* call fills first, and remove
 * matched entries so leftovers mark rows gone from the server.
 */
package com.obrevio.famcal.aws.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ReturnValue;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.ChangeEmailDao;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.FamilyActivitys;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.FamilyComments;
import com.obrevio.famcal.dao.FamilyMember;
import com.obrevio.famcal.dao.FamilySubscription;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.NoteImageDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.GoldHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.StringCaseUtil;
import com.obrevio.famcal.httprequest.MyRequest;
import com.obrevio.famcal.s3helper.TransferController;
import com.obrevio.famcal.s3helper.UploadModel;
import com.obrevio.famcal.s3helper.Util;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The snapshot list fields below are plain instance state with no locking. Each download helper
 * reads whatever the most recent getall* call on this instance stored, so a helper has to run
 * right after the matching getall* call for the same circle.
 */
public class DbManager {
    /**
     * Supplies a DynamoDB client through ddb() for each operation. Most catch blocks hand
     * AmazonServiceException to wipeCredentialsOnAuthError so the manager can react to
     * authentication failures.
     */
    private AmazonClientManager clientManager = null;
    private CircleDBHelper db;
    /**
     * Second-precision formatter whose zone the constructor sets from SPHelper. changememberdata
     * uses it to write a creation time into the member record.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SPHelper spHelper;
    /**
     * Snapshot of the circle's local users, filled by getallcircleuser. downloaduser and both
     * downloaduserdata overloads remove each entry that matches a server member by email. What
     * remains afterwards is the set of local users absent on the server, and those methods then
     * delete them locally.
     */
    private ArrayList<UserDao> userslist;
    /**
     * Per-circle snapshots of local events and tasks, filled by getallevent and getalltask inside
     * downloadalldata. downloadevent and downloadtask remove a matched entry, so the same local
     * row is compared at most once per download.
     */
    private ArrayList<EventDao> eventList;
    private ArrayList<TaskDao> tasklist;

    /**
     * The note, contact, birthday and comment snapshots work the same way: each is filled by its
     * getall* helper, and the matching download* method removes every entry it pairs with a server
     * item.
     */
    private ArrayList<NoteDao> notelist;
    private ArrayList<ContactsDao> contactlist;
    private ArrayList<BirthdayDao> birthdaylist;
    private ArrayList<CommentsDao> commentsDaoslist;
    /**
     * Local activities of the circle. downloadactiondata refreshes this through getallactions for
     * each non-empty page before it checks server activities against it.
     */
    private ArrayList<ActionDao> actionlist;
    /**
     * Local tokens of the circle, filled by getallcirlcetoken. downloadtokendata removes each
     * token it matches by device token and deletes the ones left over after processing a page.
     */
    private ArrayList<FamilyToken> tokenslist;
    /**
     * Local anniversaries from getallanniver. Unlike the other snapshots, downloadanniver leaves a
     * matched entry in the list.
     */
    private ArrayList<AnnivDao> annivDaos;

    /**
     * Local comments for memo-level sync, filled by getmemocomments and consumed by
     * downloadmemocomments in the same way as commentsDaoslist.
     */
    private ArrayList<CommentsDao> memocommentslists;

    /**
     * Single S3 TransferManager shared by every DbManager. The synchronized gettransfermanager
     * creates it lazily from the application context's credentials provider.
     */
    private static TransferManager transferManager;


    /**
     * Orders members by ascending memberOrder. Sorting candidates with orders 3, 1 and 2 puts the
     * member with order 1 first, and downloaduserdata promotes that first member when a circle has
     * no owner.
     */
    static Comparator<FamilyMember> comparatororder = new Comparator<FamilyMember>() {

        @Override
        public int compare(FamilyMember lhs, FamilyMember rhs) {
            if (lhs.getMemberOrder() == rhs.getMemberOrder()) {
                return 0;
            } else if (lhs.getMemberOrder() > rhs.getMemberOrder()) {
                return 1;
            } else {
                return -1;
            }

        }
    };

    /**
     * Sorts users by the child-account value first and then by user order. With child values 0 and
     * 1, every user with 0 comes before every user with 1, and each group is ascending by order.
     */
    static Comparator<UserDao> comparatorordere = new Comparator<UserDao>() {

        @Override
        public int compare(UserDao lhs, UserDao rhs) {

            if (lhs.getIschildaccount() == rhs.getIschildaccount()) {
                if (lhs.getUserOeder() == rhs.getUserOeder()) {
                    return 0;
                } else if (lhs.getUserOeder() > rhs.getUserOeder()) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (lhs.getIschildaccount() > rhs.getIschildaccount()) {
                return 1;
            } else {
                return -1;
            }


        }
    };

    /**
     * Compares the SpareField3 strings as text. insertpurchaseinfo stores a subscription
     * expiration date there. For values in the one "yyyy-MM-dd HH:mm:ss" layout, text order
     * matches time order, so after sorting the last element holds the latest expiry.
     */
    static Comparator<UserDao> comparator = new Comparator<UserDao>() {

        @Override
        public int compare(UserDao lhs, UserDao rhs) {
            return lhs.getUserSpareField3().compareTo(rhs.getUserSpareField3());
        }
    };
    /**
     * Looks only at the left argument. It returns -1 when that item has data type 0 and 1
     * otherwise, so it never reports two items as equal.
     */
    static Comparator<FamilyAllData> comparator1 = new Comparator<FamilyAllData>() {

        @Override
        public int compare(FamilyAllData lhs, FamilyAllData rhs) {
            if (lhs.getDataType() == 0) {
                return -1;
            } else {
                return 1;
            }
        }
    };


    /**
     * Takes the AWS client manager, the local database helper and the preference helper that the
     * operations below use. It also sets sdf to the user's time zone from SPHelper.
     */
    public DbManager(AmazonClientManager clientManager, CircleDBHelper dBHelper, SPHelper sPHelper) {
        this.clientManager = clientManager;
        db = dBHelper;
        spHelper = sPHelper;
        sdf.setTimeZone(spHelper.getTimeZone());
        // allkeys is a process-wide list of image keys already queued for download or upload. The
        // user download methods call contains and add on it, so it has to exist before any of them
        // runs.
        if (MyApplication.allkeys == null) {
            MyApplication.allkeys = new ArrayList<>();
        }

    }

    /**
     * Looks up the member record for an email and reports through inserttype: 0, with the family
     * ID as the token, when a live record is registered; 3 when a live record is not registered; 1
     * when no live record exists; 2 on any exception. A record is live when its family name is
     * null or lacks the removal marker. An email with upper-case letters is first queried exactly
     * as typed, and the lower-cased form is queried only if that finds nothing live.
     */
    public void queryfamilyID(Context context, DbManagerTaskResult result, String memberEmaill) {
        try {
            boolean needchangelow = StringCaseUtil.HasHighCase(memberEmaill);
            if (needchangelow) {
                AmazonDynamoDBClient ddb = clientManager.ddb();
                DynamoDBMapper mapper = new DynamoDBMapper(ddb);
                Condition rangeKeyCondition = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS(memberEmaill));
                QueryRequest queryRequest = new QueryRequest();

                queryRequest.setTableName("FamilyMember");
                queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
                // changeemail loads records by email alone, so memberEmail is the table's only
                // key. A query on it returns at most one item, and results.get(0) is that record.
                QueryResult queryResult = ddb.query(queryRequest);
                List<FamilyMember> results = mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems());

                if (results.size() > 0 && (results.get(0).getMemberFamilyName() == null || !results.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                    if (results.get(0).getIsRegister()) {
                        result.setInserttype(0);
                        result.setToken(results.get(0).getMemberFamilyID());
                    } else {
                        result.setInserttype(3);
                    }
                    return;
                } else {
                    // This value is provisional. Control falls through to the lower-case query,
                    // which overwrites it with 0, 1 or 3, or with 2 if that query throws.
                    result.setInserttype(1);
                }
            }
            // The lower-cased form is the one stored as the key; changeemail writes memberEmail
            // through changelowcase.
            memberEmaill = StringCaseUtil.changelowcase(memberEmaill);
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(memberEmaill));
            QueryRequest queryRequest = new QueryRequest();

            queryRequest.setTableName("FamilyMember");
            queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
            QueryResult queryResult = ddb.query(queryRequest);
            List<FamilyMember> results = mapper.marshallIntoObjects(
                    FamilyMember.class, queryResult.getItems());

            if (results.size() > 0 && (results.get(0).getMemberFamilyName() == null || !results.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                if (results.get(0).getIsRegister()) {
                    result.setInserttype(0);
                    result.setToken(results.get(0).getMemberFamilyID());
                } else {
                    result.setInserttype(3);
                }

            } else {
                result.setInserttype(1);
            }
        } catch (AmazonServiceException ex) {
            result.setInserttype(2);
            clientManager.wipeCredentialsOnAuthError(ex);
        } catch (Exception e) {
            result.setInserttype(2);
        }
    }


    /**
     * Registers a new account when tipe is 0, or adds a member to an existing circle for any other
     * tipe. It reports 0 on success, 1 when the email already has a live record, and 2 on failure.
     * On the sign-up path, when isnew or isNeedInsertToken is true, it only confirms the email is
     * free and reports 0 without writing. Otherwise it places the member after the circle's
     * highest memberOrder and writes it through insertUser. The add-member path writes without an
     * email check.
     */
    public void signuporaddmember(Context context, UserDao userDao, DbManagerTaskResult result, boolean isNeedInsertToken, boolean isnew, long updatetime, int tipe) {
        try {

            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            if (tipe == 0) {
                // ShowEmail holds the address as typed. When it contains upper case, a live record
                // under that exact form also counts as taken, reported as 1.
                if (StringCaseUtil.HasHighCase(userDao.getShowEmail())) {
                    Condition rangeKeyCondition = new Condition()
                            .withComparisonOperator(ComparisonOperator.EQ)
                            .withAttributeValueList(new AttributeValue().withS(userDao.getShowEmail()));
                    QueryRequest queryRequest = new QueryRequest();

                    queryRequest.setTableName("FamilyMember");
                    queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
                    QueryResult queryResult = ddb.query(queryRequest);
                    List<FamilyMember> results = mapper.marshallIntoObjects(FamilyMember.class, queryResult.getItems());


                    if (results.size() > 0 && (results.get(0).getMemberFamilyName() == null || !results.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                        result.setInserttype(1);
                        return;
                    }
                }

                // This second check uses getUserEmail, the form used as the stored key.
                Condition rangeKeyCondition = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS(userDao.getUserEmail()));
                QueryRequest queryRequest = new QueryRequest();

                queryRequest.setTableName("FamilyMember");
                queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                List<FamilyMember> results1 = mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems());


                if (results1.size() > 0 && (results1.get(0).getMemberFamilyName() == null || !results1.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                    result.setInserttype(1);

                } else {
                    if (isnew) {
                        result.setInserttype(0);
                    } else {

                        // Among sign-up cases that get this far, the one with isnew and
                        // isNeedInsertToken both false is the only one that writes a record here.
                        if (!isNeedInsertToken) {
                            rangeKeyCondition = new Condition()
                                    .withComparisonOperator(ComparisonOperator.EQ)
                                    .withAttributeValueList(new AttributeValue().withS(userDao.getCircleID()));
                            // Pages through the circle's members on the GetFamilyUsers index and
                            // keeps the largest memberOrder. With existing orders 1, 2 and 4 the
                            // new member gets 5; an empty circle gives 1.
                            int maxorder = 0;
                            Map<String, AttributeValue> exculsiveStartEntry = null;
                            boolean hasnext = true;
                            while (hasnext) {
                                queryRequest = new QueryRequest();

                                queryRequest.setTableName("FamilyMember");
                                queryRequest.setIndexName("GetFamilyUsers");
                                queryRequest.addKeyConditionsEntry("memberFamilyID", rangeKeyCondition);
                                // A null start key requests the first page. A null
                                // LastEvaluatedKey on the result ends the loop after the last
                                // page.
                                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                                queryResult = ddb.query(queryRequest);
                                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                                hasnext = (exculsiveStartEntry != null);

                                results1 = mapper.marshallIntoObjects(
                                        FamilyMember.class, queryResult.getItems());
                                if (results1 != null && results1.size() > 0) {
                                    for (int i = 0; i < results1.size(); i++) {
                                        if (results1.get(i).getMemberOrder() > maxorder) {
                                            maxorder = results1.get(i).getMemberOrder();
                                        }
                                    }
                                }
                            }

                            // insertUser reads the record again. If a live one exists, it keeps
                            // that record's family name, register flag and password instead of the
                            // values built here.
                            FamilyMember member = DaoHelper.getTableUser(userDao);
                            member.setMemberOrder(maxorder + 1);
                            if (insertUser(context, member, updatetime, isNeedInsertToken, false)) {
                                result.setInserttype(0);
                                result.setUserorder(member.getMemberOrder());
                            } else {
                                result.setInserttype(2);
                            }
                        } else {
                            result.setInserttype(0);
                        }
                    }

                }
            } else {

                // Add-member path: it computes the next order the same way, but without any email
                // check.
                Condition rangeKeyCondition = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS(userDao.getCircleID()));
                int maxorder = 0;
                Map<String, AttributeValue> exculsiveStartEntry = null;
                boolean hasnext = true;
                while (hasnext) {
                    QueryRequest queryRequest = new QueryRequest();

                    queryRequest.setTableName("FamilyMember");
                    queryRequest.setIndexName("GetFamilyUsers");
                    queryRequest.addKeyConditionsEntry("memberFamilyID", rangeKeyCondition);
                    queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                    QueryResult queryResult = ddb.query(queryRequest);
                    exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                    hasnext = (exculsiveStartEntry != null);

                    List<FamilyMember> results1 = mapper.marshallIntoObjects(
                            FamilyMember.class, queryResult.getItems());
                    if (results1 != null && results1.size() > 0) {
                        for (int i = 0; i < results1.size(); i++) {
                            if (results1.get(i).getMemberOrder() > maxorder) {
                                maxorder = results1.get(i).getMemberOrder();
                            }
                        }
                    }
                }
                FamilyMember member = DaoHelper.getTableUser(userDao);
                // Members added to a circle start without an inline icon.
                member.setMemberIcon("");
                member.setMemberOrder(maxorder + 1);
                if (insertUser(context, member, updatetime, isNeedInsertToken, false)) {
                    result.setInserttype(0);
                    result.setUserorder(member.getMemberOrder());
                } else {
                    result.setInserttype(2);
                }

            }
        } catch (AmazonServiceException ex) {
            result.setInserttype(2);
            clientManager.wipeCredentialsOnAuthError(ex);
        } catch (Exception e) {
            result.setInserttype(2);
        }
    }

    /**
     * Entry point for sign-up and add-member. When the "useurlapi" preference is true, which is
     * its default, the member is first sent through MyRequest.signup, and signuporaddmember runs
     * only if that call succeeds. With the preference off it runs directly. When the HTTP call
     * fails, any code on result comes from MyRequest.
     */
    public void queryuser(Context context, UserDao userDao, DbManagerTaskResult result, boolean isNeedInsertToken, boolean isnew, long updatetime, int tipe) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        boolean useurlapi = mySharedPreferences.getBoolean("useurlapi", true);
        if (useurlapi) {
            MyRequest myRequest = new MyRequest();
            FamilyMember member = DaoHelper.getTableUser(userDao);
            // get15Stringtime yields the decimal-seconds string that insertTaskorNote later parses
            // with Double.parseDouble and multiplies by 1000.
            member.setMemberUpdateDate(DateFormateHelper.get15Stringtime(updatetime));
            // The icon is blanked only on this copy sent over HTTP. signuporaddmember builds its
            // own record from userDao.
            if (member.getMemberIcon() != null) {
                member.setMemberIcon("");
            }
            boolean isok = myRequest.signup(result, member);
            if (isok) {
                signuporaddmember(context, userDao, result, isNeedInsertToken, isnew, updatetime, tipe);
            }
        } else {
            signuporaddmember(context, userDao, result, isNeedInsertToken, isnew, updatetime, tipe);
        }
    }


    /**
     * Removes an account and its circle's shared data from DynamoDB. It deletes the FamilyMember
     * record for the email, then the local rows for the email, then the activities, data items and
     * tokens whose family ID equals familyID, paging each table to the end. Any exception stops
     * the remaining steps without reporting anything, and deletions already made stay in place.
     */
    public void cancelaccount(Context context, String userEmail, String familyID) {

        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);

        try {
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(userEmail));
            QueryRequest queryRequest = new QueryRequest();

            queryRequest.setTableName("FamilyMember");
            queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
            QueryResult queryResult = ddb.query(queryRequest);

            List<FamilyMember> dellist = mapper.marshallIntoObjects(
                    FamilyMember.class, queryResult.getItems());

            for (int i = 0; i < dellist.size(); i++) {
                mapper.delete(dellist.get(i));
            }


            // This runs only after the server-side member delete has succeeded, because a thrown
            // delete jumps straight to the catch.
            db.deleteallthisemailuser(userEmail);


            Condition rangeKeyCondition3 = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(familyID));
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            // Items are deleted page by page as they are read. The next page is requested from the
            // LastEvaluatedKey of the page just read.
            while (hasnext) {
                QueryRequest queryRequest1 = new QueryRequest();

                queryRequest1.setTableName("FamilyActivitys");
                queryRequest1.addKeyConditionsEntry("activityFamilyID", rangeKeyCondition3);
                queryRequest1.setExclusiveStartKey(exculsiveStartEntry);
                QueryResult queryResult1 = ddb.query(queryRequest1);
                exculsiveStartEntry = queryResult1.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);
                List<FamilyActivitys> activitysList = mapper.marshallIntoObjects(
                        FamilyActivitys.class, queryResult1.getItems());
                if (activitysList.size() > 0) {
                    for (int i = 0; i < activitysList.size(); i++) {
                        mapper.delete(activitysList.get(i));
                    }
                }
            }


            Condition rangeKeyCondition1 = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(familyID));
            exculsiveStartEntry = null;
            hasnext = true;
            while (hasnext) {
                QueryRequest queryRequest1 = new QueryRequest();
                // Data items are found through the dataFamilyID-dataUpdateTime index, with the
                // family ID as the index key.
                queryRequest1.setTableName("FamilyAllData");
                queryRequest1.setIndexName("dataFamilyID-dataUpdateTime");
                queryRequest1.addKeyConditionsEntry("dataFamilyID", rangeKeyCondition1);
                queryRequest1.setExclusiveStartKey(exculsiveStartEntry);
                QueryResult queryResult1 = ddb.query(queryRequest1);
                exculsiveStartEntry = queryResult1.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);

                List<FamilyAllData> list1 = mapper.marshallIntoObjects(
                        FamilyAllData.class, queryResult1.getItems());
                if (list1.size() > 0) {

                    for (int i = 0; i < list1.size(); i++) {
                        mapper.delete(list1.get(i));
                    }
                }
            }
            Condition rangeKeyCondition2 = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(familyID));
            exculsiveStartEntry = null;
            hasnext = true;
            while (hasnext) {
                QueryRequest queryRequest2 = new QueryRequest();

                queryRequest2.setTableName("FamilyToken");
                // Token rows are found through the Get-tokenFamilyID-index, whose key attribute is
                // circleID.
                queryRequest2.setIndexName("Get-tokenFamilyID-index");
                queryRequest2.setExclusiveStartKey(exculsiveStartEntry);
                queryRequest2.addKeyConditionsEntry("circleID", rangeKeyCondition2);
                QueryResult queryResult2 = ddb.query(queryRequest2);
                exculsiveStartEntry = queryResult2.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);
                List<FamilyToken> tokens = mapper.marshallIntoObjects(
                        FamilyToken.class, queryResult2.getItems());

                if (tokens.size() > 0) {

                    for (int j = 0; j < tokens.size(); j++) {
                        mapper.delete(tokens.get(j));
                    }

                }
            }

        } catch (AmazonServiceException ex) {
            Log.v("mtest", "aaasdd1222");
            clientManager.wipeCredentialsOnAuthError(ex);
        } catch (Exception e) {
        }
    }


    /**
     * Clears one stored image of a member on the server. Type 1 sets SpareField1 to mess and
     * blanks the inline family image; type 2 sets SpareField2 to mess and blanks the inline icon;
     * any other type saves the record unchanged. The local row is then marked synced at time.
     * Errors are ignored and leave the local status as it was.
     */
    public void deleteuserimageindb(Context context, int type, String mess, String userEmail, Long time) {
        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            FamilyMember member = DaoHelper.getTableUser(db.getuserbyuserID(userEmail));
            // SpareField1 and SpareField2 hold the background and icon keys. The user download
            // methods queue these keys with "back" and "icon" suffixes.
            if (type == 1) {
                member.setUserSpareField1(mess);
                member.setMemberFamilyImg("");
            } else if (type == 2) {
                member.setUserSpareField2(mess);
                member.setMemberIcon("");
            }

            mapper.save(member);
            // Status 0 is the value the upload paths write after a successful save. Rows waiting
            // to be sent carry other values, such as 1.
            db.updateusersyncstatus(userEmail, 0, time);
        } catch (Exception e) {

        }
    }

    /**
     * Saves edited member details. With "useurlapi" on, MyRequest.updatemember runs first. If it
     * succeeds, the record is also saved to DynamoDB by updatefamilyname; if it fails, only the
     * local row is updated. With the preference off, updatefamilyname runs directly.
     */
    public void updatememberinfo(Context context, UserDao userDao, DbManagerTaskResult result, long time) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        boolean useurlapi = mySharedPreferences.getBoolean("useurlapi", true);
        if (useurlapi) {
            MyRequest myRequest = new MyRequest();
            // The update time is stamped on userDao before conversion, so the local row and the
            // HTTP copy carry the same time.
            userDao.setLastupdatetime(time);
            FamilyMember member = DaoHelper.getTableUser(userDao);
            member.setMemberUpdateDate(DateFormateHelper.get15Stringtime(time));
            boolean isok = myRequest.updatemember(result, member);
            if (isok) {
                updatefamilyname(context, userDao, result, time);
            } else {
                db.updateuser(userDao, false);
            }
        } else {
            updatefamilyname(context, userDao, result, time);
        }
    }

    /**
     * Saves the full member record, not only the family name, and then updates the local row.
     * Unlike most methods here, success reports 1 and failure reports 0.
     */
    public void updatefamilyname(Context context, UserDao userDao, DbManagerTaskResult result, long updatetime) {
        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            userDao.setLastupdatetime(updatetime);
            FamilyMember member = DaoHelper.getTableUser(userDao);
            member.setMemberUpdateDate(DateFormateHelper.get15Stringtime(updatetime));

            mapper.save(member);
            db.updateuser(userDao, false);
            result.setInserttype(1);

        } catch (Exception e) {
            result.setInserttype(0);
        }
    }


    /**
     * Writes one attribute of a member record with an UpdateItemRequest that
     * DaoHelper.updatedbitem fills for itemname, then marks the local row synced at updatetime.
     * For "circleName" it first reads the record, and skips the write when the server copy is the
     * only result and carries the removal marker. Nothing is reported, and errors are swallowed.
     */
    public void updateuseritem(Context context, String itemname, UserDao userDao, Long updatetime) {
        try {
            boolean updateisok = true;
            if (itemname.equals("circleName")) {
                AmazonDynamoDBClient ddb = clientManager.ddb();
                DynamoDBMapper mapper = new DynamoDBMapper(ddb);
                Condition rangeKeyCondition = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS(userDao.getUserEmail()));
                QueryRequest queryRequest = new QueryRequest();

                queryRequest.setTableName("FamilyMember");
                queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                List<FamilyMember> results = mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems());
                // Only a non-empty family name containing the marker blocks the update. A null or
                // empty name lets the update go ahead.
                if (results.size() == 1 && (results.get(0).getMemberFamilyName() != null && !results.get(0).getMemberFamilyName().equals("") && results.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                    updateisok = false;
                }
            }

            if (updateisok) {
                AmazonDynamoDBClient ddb = clientManager.ddb();
                UpdateItemRequest updateItemRequest = new UpdateItemRequest();
                updateItemRequest.setTableName("FamilyMember");

                updateItemRequest.addKeyEntry("memberEmail", new AttributeValue().withS(userDao.getUserID()));
                DaoHelper.updatedbitem(updateItemRequest, itemname, userDao, updatetime);

                // UPDATED_OLD makes DynamoDB return the previous values, which this method does
                // not read.
                updateItemRequest.withReturnValues(ReturnValue.UPDATED_OLD);
                ddb.updateItem(updateItemRequest);
                db.updateusersyncstatus(userDao.getUserEmail(), 0, updatetime);
            }
        } catch (AmazonServiceException ex) {
            clientManager.wipeCredentialsOnAuthError(ex);
        } catch (Exception ex) {

        }
    }

    /**
     * Hands ownership from one member to another. The new owner takes the old owner's circle name,
     * circle image and background key, is flagged registered, and is saved first. Only if that
     * works is the old owner cleared of image and background key, unregistered and saved. Codes: 0
     * when both saves worked, 1 when the new owner's save failed, 2 when the old owner's save
     * failed.
     */
    public void changeowner(Context context, DbManagerTaskResult result, UserDao oldowneruserDao, UserDao newowneruserDao) {
        newowneruserDao.setCircleImg(oldowneruserDao.getCircleImg());
        newowneruserDao.setCircleName(oldowneruserDao.getCircleName());
        newowneruserDao.setUserSpareField1(oldowneruserDao.getUserSpareField1());
        // SpareField3 holds an expiry string. An empty old value blanks the new owner's value. An
        // old value equal to the earlier of the two fixed timestamp strings leaves the new owner
        // untouched. Any other old value gives the later fixed string to a new owner whose own
        // value is null, empty or the earlier string.
        if (oldowneruserDao.getUserSpareField3() != null && !oldowneruserDao.getUserSpareField3().equals("")) {
            if (!oldowneruserDao.getUserSpareField3().equals("2001-01-01 00:00:00") && oldowneruserDao.getUserSpareField3().equals("2000-01-01 00:00:00")) {

            } else {
                if (newowneruserDao.getUserSpareField3() == null || newowneruserDao.getUserSpareField3().equals("2000-01-01 00:00:00") || newowneruserDao.getUserSpareField3().equals("")) {
                    newowneruserDao.setUserSpareField3("2001-01-01 00:00:00");
                }
            }
        } else {
            newowneruserDao.setUserSpareField3("");
        }
        newowneruserDao.setRegister(true);
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        FamilyMember member = DaoHelper.getTableUser(newowneruserDao);

        boolean isnewok = true;
        try {

            mapper.save(member);
            db.updateuserowner(newowneruserDao);
            // A kind-2 change row records the pending handover. For change rows not in status 1,
            // uploaduserdata repeats the demotion below and then deletes the kind-2 row, as this
            // method does once the old owner is saved.
            db.insertchangeeamil(member.getMemberFamilyID(), oldowneruserDao.getUserEmail(), newowneruserDao.getUserEmail(), 2);
        } catch (AmazonServiceException ex) {
            isnewok = false;
            clientManager.wipeCredentialsOnAuthError(ex);
        } catch (Exception e) {
            isnewok = false;

        }
        // The old owner is demoted only after the new owner is stored. A failure at either step
        // therefore leaves at least one registered member on the server.
        if (isnewok) {
            oldowneruserDao.setCircleImg("");
            oldowneruserDao.setRegister(false);
            oldowneruserDao.setUserSpareField1("");
            FamilyMember member1 = DaoHelper.getTableUser(oldowneruserDao);
            try {
                mapper.save(member1);
                db.updateuser(oldowneruserDao, false);
                db.deletechangeemail(oldowneruserDao.getUserEmail(), 2);
                result.setInserttype(0);
            } catch (AmazonServiceException ex) {
                clientManager.wipeCredentialsOnAuthError(ex);
                result.setInserttype(2);
            } catch (Exception e) {
                result.setInserttype(2);
            }
        } else {
            result.setInserttype(1);
        }
    }

    /**
     * Moves an account to a new email, starting with checkemail: a result of 1 (taken) reports 1,
     * and -1 (lookup error) reports 2. Otherwise the record is saved under the lower-cased email,
     * stored locally, the old local user is marked deleted and a kind-1 change row is written. If
     * that worked, the device push token is registered for the new address, the old server record
     * is deleted (0 on success, 3 on failure) and setchangeemail is applied. If the save failed,
     * the code is 2.
     */
    public void changeemail(Context context, DbManagerTaskResult result, String newemail, FamilyMember newuser, String oldemail, UserDao newdaoinphone, boolean isdeleteall) {
        int startcode = checkemail(newemail);
        if (startcode == 1) {
            result.setInserttype(1);
        } else if (startcode == -1) {
            result.setInserttype(2);
        } else {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            String realemail = newemail;
            // Stays true only if the new record and its local rows were written. The token step
            // and the deletion of the old record both depend on it.
            boolean hasinsertnew = true;
            try {

                Log.v("mtest", "changeemail hasinsert");
                if (!"".equals("") && newdaoinphone == null) {
                    newuser.setUserSpareField3("");
                }

                // The key is lower-cased while ShowEmail keeps the typed form. This matches the
                // lower-case lookups in queryfamilyID and checkemail.
                newuser.setMemberEmail(StringCaseUtil.changelowcase(newemail));
                newuser.setShowEmail(newemail);
                mapper.save(newuser);
                UserDao tempuser = new UserDao();
                tempuser = DaoHelper.getUserDao(newuser);
                realemail = StringCaseUtil.changelowcase(newemail);
                db.insertuser(tempuser, false);
                db.updatedeleteuser(oldemail);
                // realemail is the lower-cased address used in the change row, the token rows and
                // setchangeemail. uploaduserdata re-applies setchangeemail for change rows in
                // status 1.
                db.insertchangeeamil(newuser.getMemberFamilyID(), oldemail, realemail, 1);
            } catch (AmazonServiceException ex) {
                Log.v("mtest", "changeemail hasinsertfailed");
                hasinsertnew = false;
                clientManager.wipeCredentialsOnAuthError(ex);
            } catch (Exception ex) {
                hasinsertnew = false;
            }
            if (hasinsertnew) {
                try {
                    if (!"".equals("") && newdaoinphone != null) {
                        newdaoinphone.setUserSpareField3("");
                        FamilyMember user = DaoHelper.getTableUser(newdaoinphone);
                        mapper.save(user);
                        db.updateuser(newdaoinphone, false);
                    }


                } catch (AmazonServiceException ex) {
                    clientManager.wipeCredentialsOnAuthError(ex);
                } catch (Exception ex) {

                }

                try {
                    SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                            Context.MODE_PRIVATE);
                    // The cached push token and endpoint come from preferences. When no token is
                    // cached, one is requested from HMS with the app id from the AGConnect config
                    // and cached with endpoint "HCM". An empty HMS token throws; the outer catch
                    // logs it, and the token step is skipped.
                    String token = mySharedPreferences.getString("newdevicetoken", "");
                    String endpoint = mySharedPreferences.getString("newendpoint", "");

                    if (token == null || token.equals("")) {
                        String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                        token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                        if (TextUtils.isEmpty(token)) {
                            throw new IllegalStateException("push token unavailable");
                        } else {
                            endpoint = "HCM";
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.putString("newdevicetoken", token);
                            editor.putString("newendpoint", endpoint);
                            editor.putBoolean("neednewtoken", false);
                            editor.commit();
                        }

                    }

                    FamilyToken devicetoken = new FamilyToken();
                    devicetoken.setCircleID(newuser.getMemberFamilyID());
                    devicetoken.setUserID(realemail);
                    devicetoken.setDeviceToken(token);
                    devicetoken.setEndpointArn(endpoint);
                    // Local token rows are looked up by token, family and endpoint. A missing row
                    // is inserted and an existing one is re-pointed to the new address. Status 1
                    // is used here, versus 0 when downloadtokendata writes rows that came from the
                    // server.
                    FamilyToken token1 = db.gettoken(token, newuser.getMemberFamilyID(), endpoint);
                    if (token1 == null) {
                        db.inserttoken(devicetoken, 1);
                        Log.v("mtest", "changeemail inserttoken");
                    } else {
                        if (!token1.getUserID().equals(realemail)) {
                            Log.v("mtest", "changeemail updatetoken");
                            token1.setUserID(realemail);
                            db.updatetoken(token1, 1);
                        }
                    }

                    // Upload the token only when it could be prepared without error
                    try {

                        // If this save throws, updatetokensyncstatus is skipped and the local row
                        // keeps the status written above.
                        mapper.save(devicetoken);
                        db.updatetokensyncstatus(devicetoken);
                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                    Log.v("mtest", e.toString() + "error");
                    e.printStackTrace();
                }

            }

            if (hasinsertnew) {
                // The old record is loaded and deleted only after the new one exists. A failed
                // delete, code 3, still leaves the account reachable under the new address.
                FamilyMember olduser = mapper.load(FamilyMember.class, oldemail);
                try {
                    mapper.delete(olduser);
                    db.deletecanceluser(oldemail);
                    result.setInserttype(0);
                    Log.v("mtest", "changeemail hasdelete");
                } catch (AmazonServiceException e) {
                    result.setInserttype(3);
                    Log.v("mtest", "changeemail hasdeletefailed");
                    clientManager.wipeCredentialsOnAuthError(e);
                } catch (Exception e) {
                    Log.v("mtest", "changeemail hasdeleteerror");
                    result.setInserttype(3);
                }
                // This runs whether or not the delete succeeded.
                db.setchangeemail(newuser.getMemberFamilyID(), oldemail, realemail);
            } else {
                result.setInserttype(2);
            }
        }

    }

    /**
     * Rewrites the old email to the new one in the circle's local events, tasks, notes, comments,
     * birthdays and anniversaries returned by the getchangeemail* queries, and marks those rows
     * for upload. String.replace changes every occurrence inside member-list fields; owner and
     * author fields change only on an exact match. Events, notes and anniversaries are saved again
     * whether or not anything matched; tasks, comments and birthdays only when something changed.
     */
    private void updatedeleteemail(String circleID, String oldemail, String newemail) {


        ArrayList<EventDao> eventDaos = db.getchangeemailevents(circleID, oldemail);
        ArrayList<TaskDao> taskDaos = db.getchangeemailtasks(circleID, oldemail);
        ArrayList<NoteDao> noteDaos = db.getchangeemailnotes(circleID, oldemail);
        ArrayList<CommentsDao> commentsDaos = db.getchangeemailcomments(circleID, oldemail);
        ArrayList<BirthdayDao> birthdayDaos = db.getchangeemailbirthdays(circleID, oldemail);
        ArrayList<AnnivDao> annivDaos = db.getchangeemailannivers(circleID, oldemail);
        for (int i = 0; i < eventDaos.size(); i++) {
            EventDao dao = eventDaos.get(i);
            String change = dao.getNotifyMembers();
            if (change.contains(oldemail)) {
                change = change.replace(oldemail, newemail);
                dao.setNotifyMembers(change);
            }
            change = dao.getWhoMembers();
            if (change.contains(oldemail)) {
                change = change.replace(oldemail, newemail);
                dao.setWhoMembers(change);
            }
            if (dao.getDataauserID().equals(oldemail)) {
                dao.setDataauserID(newemail);
            }
            // Showcolor holds a member email, so it is rewritten on an exact match.
            if (dao.getShowcolor().equals(oldemail)) {
                dao.setShowcolor(newemail);
            }
            // Status 1 queues the row for the next upload pass.
            dao.setSyncstatus(1);
            db.updatechangeemailevent(dao);
        }

        for (int i = 0; i < taskDaos.size(); i++) {
            TaskDao dao = taskDaos.get(i);
            String change = dao.getTpAssignToEmails();
            if (change.contains(oldemail)) {
                change = change.replace(oldemail, newemail);
                dao.setTpAssignToEmails(change);
                dao.setSyncstatus(1);
                db.updatechangeemailtask(dao);
            }
        }

        for (int i = 0; i < noteDaos.size(); i++) {
            NoteDao dao = noteDaos.get(i);
            String change = dao.getnCreateUserId();
            if (change.equals(oldemail)) {
                change = newemail;
                dao.setnCreateUserId(change);
            }
            change = dao.getDataSpareField1();
            if (change.contains(oldemail)) {
                change = change.replace(oldemail, newemail);
                dao.setDataSpareField1(change);
            }
            dao.setSyncstatus(1);
            db.updatechangeemailnote(dao);
        }

        for (int i = 0; i < commentsDaos.size(); i++) {
            CommentsDao dao = commentsDaos.get(i);
            String change = dao.getCommentUserEmail();
            if (change.equals(oldemail)) {
                change = newemail;
                dao.setCommentUserEmail(change);
                // Comments get status 4 rather than 1 when their author changes.
                dao.setSyncstatus(4);
                db.updatechangeemailcomments(dao);
            }
        }

        for (int i = 0; i < birthdayDaos.size(); i++) {
            BirthdayDao dao = birthdayDaos.get(i);
            String change = dao.getBirthdayNotify();
            if (change.contains(oldemail)) {
                change = change.replace(oldemail, newemail);
                dao.setBirthdayNotify(change);
                dao.setSyncstatus(1);
                db.updatechangeemailtbirthday(dao);
            }
        }

        for (int i = 0; i < annivDaos.size(); i++) {
            AnnivDao dao = annivDaos.get(i);
            String change1 = dao.getNotify();
            String change2 = dao.getWhoMembers();
            String change3 = dao.getCreateUserID();
            if (change1.contains(oldemail)) {
                change1 = change1.replace(oldemail, newemail);
                dao.setNotify(change1);
            }
            if (change2.contains(oldemail)) {
                change2 = change2.replace(oldemail, newemail);
                dao.setWhoMembers(change2);
            }
            if (change3.equals(oldemail)) {
                change3 = newemail;
                dao.setCreateUserID(change3);
            }
            dao.setSyncstatus(1);
            db.updatechangeemailtanniversary(dao);
        }

    }

    /**
     * Reports whether an email is taken. It returns 1 when a live record exists under the typed
     * form (tried first when it has upper case) or under the lower-cased form, 0 when neither has
     * one, and -1 on any exception. A record with the removal marker counts as free. Service
     * errors are not passed to the client manager here.
     */
    public int checkemail(String newemail) {
        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);

            boolean needchangelow = StringCaseUtil.HasHighCase(newemail);
            if (needchangelow) {
                Condition rangeKeyCondition = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS(newemail));
                QueryRequest queryRequest = new QueryRequest();

                queryRequest.setTableName("FamilyMember");
                queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                List<FamilyMember> results = mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems());

                if (results.size() > 0 && (results.get(0).getMemberFamilyName() == null || !results.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                    return 1;
                }
            }
            newemail = StringCaseUtil.changelowcase(newemail);
            Condition rangeKeyCondition0 = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(newemail));
            QueryRequest queryRequest0 = new QueryRequest();

            queryRequest0.setTableName("FamilyMember");
            queryRequest0.addKeyConditionsEntry("memberEmail", rangeKeyCondition0);
            QueryResult queryResult0 = ddb.query(queryRequest0);
            List<FamilyMember> results0 = mapper.marshallIntoObjects(
                    FamilyMember.class, queryResult0.getItems());

            if (results0.size() > 0 && (results0.get(0).getMemberFamilyName() == null || !results0.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception ex) {
            return -1;

        }
    }

    /**
     * Pushes a password change to every member of the list. The first registered member, or else
     * the first in the list, is the owner whose server record is read. When that record's stored
     * password differs from newpassword, the method reports 1 and writes nothing. Otherwise each
     * member is saved with updatetime and updated locally, reporting 0; a missing owner record or
     * any failure reports 2. A failure part way through the loop leaves earlier members saved.
     */
    public void changepassword(Context context, ArrayList<UserDao> familymembers, long updatetime, String newpassword, DbManagerTaskResult result) {
        UserDao owneruser = null;
        for (int i = 0; i < familymembers.size(); i++) {
            if (familymembers.get(i).isRegister()) {
                owneruser = familymembers.get(i);
                break;
            }
        }
        if (owneruser == null && familymembers != null && familymembers.size() > 0) {
            owneruser = familymembers.get(0);
        }
        if (owneruser == null) {
            result.setInserttype(2);
        } else {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);

            try {

                Condition rangeKeyCondition = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS(owneruser.getUserEmail()));
                QueryRequest queryRequest = new QueryRequest();

                queryRequest.setTableName("FamilyMember");
                queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                List<FamilyMember> results = mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems());

                // An owner with no server record is reported as 2, the same code as a read error.
                if (results.size() <= 0) {
                    result.setInserttype(2);
                    return;
                }
                if (!results.get(0).getMemberPwd().equals(newpassword)) {
                    result.setInserttype(1);
                    return;
                }
            } catch (Exception e) {
                result.setInserttype(2);
                return;
            }
            try {
                // Each local row gets the same update time as the server copy saved for it.
                for (int i = 0; i < familymembers.size(); i++) {
                    FamilyMember user = DaoHelper.getTableUser(familymembers.get(i));
                    user.setMemberUpdateDate(DateFormateHelper.get15Stringtime(updatetime));
                    familymembers.get(i).setLastupdatetime(updatetime);
                    mapper.save(user);
                    db.updateuser(familymembers.get(i), false);
                }
                result.setInserttype(0);
            } catch (AmazonServiceException ex) {

                result.setInserttype(2);
                clientManager.wipeCredentialsOnAuthError(ex);
            } catch (Exception e) {
                result.setInserttype(2);
            }

        }
    }

    /**
     * Checks whether the email's record was removed from its circle. Exactly one result carrying
     * the removal marker sets removebycircle and the user. A live record sets removebycircle to
     * false. No record, an error, or a null family name (which throws inside the try) leaves the
     * result user null.
     */
    public void changemember(Context context, String email, DbManagerTaskResult result) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);

        try {
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(email));
            QueryRequest queryRequest = new QueryRequest();

            queryRequest.setTableName("FamilyMember");
            queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
            QueryResult queryResult = ddb.query(queryRequest);
            List<FamilyMember> results = mapper.marshallIntoObjects(
                    FamilyMember.class, queryResult.getItems());
            if (results.size() == 1) {
                if (results.get(0).getMemberFamilyName().contains("------UserDelete------")) {
                    UserDao userDao = DaoHelper.getUserDao(results.get(0));
                    result.setRemovebycircle(true);
                    result.setUserDao(userDao);
                } else {
                    result.setRemovebycircle(false);
                }

            } else {
                result.setUserDao(null);
            }
        } catch (AmazonServiceException e) {
            result.setUserDao(null);
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception e) {
            result.setUserDao(null);
        }
    }

    /**
     * Writes newcreate, formatted by sdf in the user's zone, into the MemberNewPwd field and saves
     * the record. It then replaces every local row for that email with one built from the saved
     * record. Exceptions reach the caller, and a failed save leaves the local rows untouched.
     */
    public void changememberdata(Context context, FamilyMember member, long newcreate) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);

        member.setMemberNewPwd(sdf.format(newcreate));
        mapper.save(member);
        UserDao thisuser = DaoHelper.getUserDao(member);
        db.deleteallthisemailuser(thisuser.getUserEmail());
        db.insertuser(thisuser, false);
    }

    /**
     * Saves a member record while keeping fields held on the server. When the server has exactly
     * one live record, that record's family name, SpareField3, register flag, SpareField1 and
     * password overwrite the values in member before the save. A server record with the removal
     * marker blocks the write. The local row is marked synced at updatetime, and nothing is
     * reported.
     */
    public void updateusernormal(FamilyMember member, long updatetime, DbManagerTaskResult result) {
        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(member.getMemberEmail()));
            QueryRequest queryRequest = new QueryRequest();

            queryRequest.setTableName("FamilyMember");
            queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
            QueryResult queryResult = ddb.query(queryRequest);
            List<FamilyMember> results = mapper.marshallIntoObjects(
                    FamilyMember.class, queryResult.getItems());

            boolean isupdateok = true;

            if (results.size() == 1) {
                if ((results.get(0).getMemberFamilyName() != null && !results.get(0).getMemberFamilyName().equals("") && results.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                    isupdateok = false;
                } else {
                    FamilyMember tableuser = results.get(0);
                    member.setMemberFamilyName(tableuser.getMemberFamilyName());
                    member.setUserSpareField3(tableuser.getUserSpareField3());
                    member.setIsRegister(tableuser.getIsRegister());
                    member.setUserSpareField1(tableuser.getUserSpareField1());
                    member.setMemberPwd(tableuser.getMemberPwd());
                }
            }
            if (isupdateok) {
                mapper.save(member);
                db.updateusersyncstatus(member.getMemberEmail(), 0, updatetime);
            }
        } catch (AmazonServiceException e) {

            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception e) {

        }
    }


    /**
     * Uploads a member record. It reports 0 when the record is written, or when the write is
     * skipped because the server record carries the removal marker. It reports 1 when the upload
     * carries the marker but the server record is still registered. With isNeedInsertToken, the
     * local rows for userDaoinphone's email are replaced by userDaoinphone moved into the member's
     * circle, but only when hasinhone is set. Otherwise the local row is just marked synced.
     * Exceptions report nothing.
     */
    public void updateuser(Context context, FamilyMember member, boolean hasinhone, boolean isNeedInsertToken, UserDao userDaoinphone, long updatetime, UserDao ownerdao, DbManagerTaskResult result) {
        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(member.getMemberEmail()));
            QueryRequest queryRequest = new QueryRequest();

            queryRequest.setTableName("FamilyMember");
            queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
            QueryResult queryResult = ddb.query(queryRequest);
            List<FamilyMember> results = mapper.marshallIntoObjects(
                    FamilyMember.class, queryResult.getItems());

            boolean isupdateok = true;
            // True when the local copy being sent carries the removal marker. A null family name
            // throws here, and the method ends without a result.
            boolean uploadexception = member.getMemberFamilyName().contains("------UserDelete------");
            // A removed member must not overwrite a server record that is still the owner
            boolean ownerconflict = false;
            if (results.size() == 1) {
                if ((results.get(0).getMemberFamilyName() != null && !results.get(0).getMemberFamilyName().equals("") && results.get(0).getMemberFamilyName().contains("------UserDelete------"))) {
                    isupdateok = false;
                } else {
                    // Without a token insert, the server's register flag and password take
                    // precedence over the uploaded values.
                    if (!isNeedInsertToken) {
                        FamilyMember tableuser = results.get(0);
                        member.setIsRegister(tableuser.getIsRegister());
                        member.setMemberPwd(tableuser.getMemberPwd());
                    }
                }
                // This is evaluated only when exactly one server record exists; otherwise
                // ownerconflict stays false.
                ownerconflict = uploadexception && results.get(0).getIsRegister();
            }
            if (!ownerconflict) {
                if (isupdateok) {

                    mapper.save(member);
                    if (isNeedInsertToken) {

                        userDaoinphone.setCircleID(member.getMemberFamilyID());
                        userDaoinphone.setLastupdatetime(updatetime);
                        db.deleteallthisemailuser(userDaoinphone.getUserEmail());
                        if (hasinhone) {
                            db.insertuser(userDaoinphone, false);
                        }
                    } else {
                        db.updateusersyncstatus(member.getMemberEmail(), 0, updatetime);

                    }
                }
                result.setInserttype(0);
            } else {
                result.setInserttype(1);
            }

        } catch (AmazonServiceException ex) {

            clientManager.wipeCredentialsOnAuthError(ex);
        } catch (Exception ex) {

        }
    }


    /**
     * Uploads one comment stamped with the network time. A network time of 0, meaning it could not
     * be obtained, returns without changing the row. On success the local row gets status 0, on
     * failure status 2, both with the same time.
     */
    public void insertcomments(Context context, CommentsDao commentsDao) {

        long serverupdate = DateFormateHelper.getnetworktimereal();
        if (serverupdate == 0) {
            return;
        }
        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            FamilyComments comments = DaoHelper.getTableComments(commentsDao);
            DynamoDBMapper mapper3 = new DynamoDBMapper(ddb);

            comments.setCommentSyncDate(DateFormateHelper.get15Stringtime(serverupdate));
            mapper3.save(comments);
            Log.v("mtest", "uploadimage111");
            db.updatecommentssyncstatus(comments.getCommentID(), serverupdate, 0);

        } catch (AmazonServiceException e) {
            Log.v("mtest", "uploadimage111");
            db.updatecommentssyncstatus(commentsDao.getCommentID(), serverupdate, 2);
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception e) {

            Log.v("mtest", "uploadimage2222");
            db.updatecommentssyncstatus(commentsDao.getCommentID(), serverupdate, 2);
        }
    }

    /**
     * Uploads one activity stamped with the network time and marks it 0 afterwards. A network time
     * of 0 skips the upload entirely.
     */
    public void insertaction(Context context, String circleID, ActionDao actionDao) {


        try {
            final long serverupdate = DateFormateHelper.getnetworktimereal();
            if (serverupdate != 0) {
                AmazonDynamoDBClient ddb1 = clientManager.ddb();
                DynamoDBMapper mapper1 = new DynamoDBMapper(ddb1);
                final FamilyActivitys table = DaoHelper.getCircleTableActivity(actionDao);
                table.setUpdateTime(DateFormateHelper.get15Stringtime(serverupdate));


                ArrayList<ActionDao> actionlist = db.getactionbyid(circleID, actionDao.get_id());
                // Only a local copy that still has status 1 is sent. A row whose status has
                // already moved on is left alone.
                if (actionlist != null && actionlist.get(0).getSyncstatus() == 1) {
                    Log.v("mtest", "actioninsert  0 " + table.getActivityFamilyID());
                    mapper1.save(table);
                    db.updateactionsyncstatus(actionDao.get_id(), serverupdate, 0);
                }
                Log.v("mtest", "actioninsert  1" + actionlist.get(0).getSyncstatus());

            }


        } catch (AmazonServiceException ex) {
            clientManager.wipeCredentialsOnAuthError(ex);
            Log.v("mtest", "actioninsert  2");
        } catch (Exception e) {
        }
    }


    /**
     * Stamps an anniversary item with updatetime, saves it and marks the local anniversary synced.
     * Errors leave the local status unchanged, so the item stays pending.
     */
    public void insertAnniverary(FamilyAllData tablecontact, long updatetime) {

        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);

            tablecontact.setDataUpdateTime(DateFormateHelper.get15Stringtime(updatetime));

            mapper.save(tablecontact);
            db.updateanniversyncstatus(tablecontact.getDataID(), updatetime, 0);

        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception e) {

        }
    }

    /**
     * Saves a birthday or contact item stamped with updatetime. Data type 3 marks the local
     * birthday synced; any other type marks the local contact synced.
     */
    public void insertbirthdayandcontact(Context context, FamilyAllData tablecontact, long updatetime) {

        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);

            tablecontact.setDataUpdateTime(DateFormateHelper.get15Stringtime(updatetime));

            mapper.save(tablecontact);
            if (tablecontact.getDataType() == 3) {
                db.updatebirthdaysyncstatus(tablecontact.getDataID(), updatetime, 0);
            } else {
                db.updatecontactsyncstatus(tablecontact.getDataID(), updatetime, 0);
            }

        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the member's server record, and only after that succeeds removes the local row
     * through deletecanceluser. A failed delete leaves the local row as it was.
     */
    public void deleteuser(Context context, FamilyMember tableuser) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        try {
            mapper.delete(tableuser);
            db.deletecanceluser(tableuser.getMemberEmail());
        } catch (Exception e) {

        }
    }

    /**
     * Saves a member record after merging it with the server copy. It returns false only when an
     * exception occurred. After a save, the local row is marked synced, and with hasinhone the
     * device token is registered too.
     */
    public boolean insertUser(Context context, FamilyMember user, long updatetime, boolean hasinhone, boolean isfirstcouchange) {
        boolean isOk = true;
        try {

            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(user.getMemberEmail()));
            QueryRequest queryRequest = new QueryRequest();

            queryRequest.setTableName("FamilyMember");
            queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
            QueryResult queryResult = ddb.query(queryRequest);
            List<FamilyMember> results = mapper.marshallIntoObjects(
                    FamilyMember.class, queryResult.getItems());

            boolean isinsertok = true;

            if (results.size() == 1) {
                // A server record carrying the removal marker keeps its SpareField3 when
                // isfirstcouchange is false. When isfirstcouchange is true it blocks the save
                // entirely, and the method still returns true.
                if (results.get(0).getMemberFamilyName() != null && results.get(0).getMemberFamilyName().contains("------UserDelete------")) {
                    if (!isfirstcouchange) {
                        user.setUserSpareField3(results.get(0).getUserSpareField3());
                    } else {
                        isinsertok = false;
                    }
                } else {
                    // A live server record supplies the family name, register flag and password,
                    // so a record pushed from the phone cannot change those three fields.
                    FamilyMember tableuser = results.get(0);
                    user.setMemberFamilyName(tableuser.getMemberFamilyName());
                    user.setIsRegister(tableuser.getIsRegister());
                    user.setMemberPwd(tableuser.getMemberPwd());
                }
            }
            if (isinsertok) {
                mapper.save(user);
                db.updateusersyncstatus(user.getMemberEmail(), 0, updatetime);
                if (hasinhone) {
                    // The hasinhone flag becomes isNeedTokenInsert, so the token row is uploaded
                    // even when the token is already cached.
                    createdevicetokenandendpoint(context, user.getMemberEmail(), user.getMemberFamilyID(), true);
                }
            }
        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
            isOk = false;
        } catch (Exception e) {

            isOk = false;
        }
        return isOk;
    }


    /**
     * Saves a push token row and marks the local copy synced. Errors are logged or ignored and
     * leave the local status unchanged.
     */
    public void insertdevicetoken(Context context, FamilyToken token) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        try {
            Log.e("mtest", "Inserting token" + token.getDeviceToken() + "   " + token.getUserID());
            mapper.save(token);
            db.updatetokensyncstatus(token);
            Log.e("mtest", "token inserted");
        } catch (AmazonServiceException e) {
            Log.e("mtest", "Error inserting token");
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception e) {

        }
    }

    /**
     * Saves an event stamped with updatetime and marks the local event synced.
     */
    public void insertEvent(Context context, FamilyAllData table, long updatetime) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        try {
            Log.e("mtest", "Inserting event");
            table.setDataUpdateTime(DateFormateHelper.get15Stringtime(updatetime));
            // Nothing is written when the formatted time string is "0.000".
            if (!table.getDataUpdateTime().equals("0.000")) {
                mapper.save(table);
                db.updateeventsynsstatus(table.getDataID(), updatetime, 0);
            }
            Log.e("mtest", "event inserted");
        } catch (AmazonServiceException e) {
            Log.e("mtest", "Error inserting event");
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception e) {

        }
    }

    /**
     * Uploads a task (data type 0) or a note. The db parameter shadows the field and receives
     * these calls. Ordinary items, with needinsert false, are saved with updatetime, and the local
     * row is marked synced with the time parsed back to milliseconds; for example "12.345" becomes
     * 12345. For the one fixed data ID compared below with needinsert true, the server is queried
     * first. If the item is already there, a task is only marked synced and nothing is saved; if
     * not, the item is saved like any other.
     */
    public void insertTaskorNote(Context context, FamilyAllData table, CircleDBHelper db, long updatetime, boolean needinsert) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        try {
            if (table.getDataID().equals("BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C") && needinsert) {
                Condition rangeKeyCondition = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS(table.getDataFamilyID()));
                QueryRequest queryRequest = new QueryRequest();

                queryRequest.setTableName("FamilyAllData");
                // The query sets both dataFamilyID and dataID as key conditions on the table, so
                // it finds at most the one item.
                queryRequest.addKeyConditionsEntry("dataFamilyID", rangeKeyCondition);
                Condition rangeKeyCondition1 = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS("BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C"));
                queryRequest.addKeyConditionsEntry("dataID", rangeKeyCondition1);
                QueryResult queryResult = ddb.query(queryRequest);
                List<FamilyAllData> results = mapper.marshallIntoObjects(
                        FamilyAllData.class, queryResult.getItems());
                if (results != null && results.size() > 0) {
                    if (table.getDataType() == 0) {
                        // getDataUpdateTime here is the item's existing time, not updatetime,
                        // because the item was not stamped on this path.
                        db.updatetasksynsstatus(table.getDataID(), (long) (Double.parseDouble(table.getDataUpdateTime()) * 1000), 0, table.getDataFamilyID());
                    }
                }else {
                    // There is no server copy, so the item falls through to the regular save
                    // below.
                    needinsert=false;
                }
            }
            if (!needinsert) {
                table.setDataUpdateTime(DateFormateHelper.get15Stringtime(updatetime));
                mapper.save(table);
                if (table.getDataType() == 0) {
                    db.updatetasksynsstatus(table.getDataID(), (long) (Double.parseDouble(table.getDataUpdateTime()) * 1000), 0, table.getDataFamilyID());
                    Log.v("mtest", "insert list" + table.getDataTitle());
                } else {
                    db.updatenotesynsstatus(table.getDataID(), (long) (Double.parseDouble(table.getDataUpdateTime()) * 1000), 0);
                }
            }
        } catch (AmazonServiceException e) {
            Log.e("mtest", "Error inserting taskandnote");
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception e) {

        }
    }

    /**
     * Forwards an email change to the subscription service through MyRequest.
     */
    public void updatesubsemail(String oldemail, String newemail) {
        MyRequest myRequest = new MyRequest();
        myRequest.changeemail(oldemail, newemail);
    }

    /**
     * Stores a subscription. With an expiration date, or with the lifetime flag at 1, it is saved
     * and marked synced straight away. Otherwise MyRequest.getexpiretime fills in the date. On
     * result 1, the expiry is written to SpareField3 of the given user, or of the local user for
     * the subscription email, with status 1, and then the subscription is saved.
     */
    public void insertpurchaseinfo(FamilySubscription subscription, UserDao userDao) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        if ((subscription.getExpirationDate() != null && !subscription.getExpirationDate().equals("")) || subscription.isIslifetime() == 1) {
            try {
                mapper.save(subscription);
                db.updatesubsinfosynstatus(subscription.getMemberEmail());
            } catch (Exception e) {

            }
        } else {
            MyRequest myRequest = new MyRequest();
            int result = myRequest.getexpiretime(subscription);
            // Any result other than 1 leaves both the user and the subscription untouched.
            if (result == 1) {
                if (userDao != null) {
                    userDao.setUserSpareField3(subscription.getExpirationDate());
                    userDao.setSyncstatus(1);
                    db.updateuser(userDao, true);
                } else {
                    UserDao userDao1 = db.getuserbyuserID(subscription.getMemberEmail());
                    if (userDao1 != null) {
                        userDao1.setUserSpareField3(subscription.getExpirationDate());
                        userDao1.setSyncstatus(1);
                        db.updateuser(userDao1, true);
                    }

                }
                // If this save throws, only the local subscription info is updated, and the
                // sync-status update is skipped.
                try {

                    mapper.save(subscription);
                    db.updatesubsinfo(subscription);
                    db.updatesubsinfosynstatus(subscription.getMemberEmail());
                } catch (Exception e) {
                    Log.v("mtest", "tttest111"+e.toString()+subscription.getMemberEmail());
                    db.updatesubsinfo(subscription);
                }
            }
        }

    }


    /**
     * Signs in by email. With "useurlapi" on, MyRequest.signin runs first, and
     * downloadusercircleid runs only if it succeeds. With the preference off, downloadusercircleid
     * runs directly.
     */
    public void finduser(Context context, String email, DbManagerTaskResult result, long updatetime, boolean isNeedInsertToken) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        boolean useurlapi = mySharedPreferences.getBoolean("useurlapi", true);
        if (useurlapi) {
            MyRequest myRequest = new MyRequest();
            boolean istrue = myRequest.signin(context, db, email, updatetime, isNeedInsertToken, result, spHelper, isNeedInsertToken);
            if (istrue) {
                AmazonDynamoDBClient ddb = clientManager.ddb();
                DynamoDBMapper mapper = new DynamoDBMapper(ddb);
                downloadusercircleid(context, email, mapper, result, ddb, updatetime, isNeedInsertToken);
            }
        } else {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            downloadusercircleid(context, email, mapper, result, ddb, updatetime, isNeedInsertToken);
        }
    }


    /**
     * Refreshes the circle's local users from the server and queues image downloads. Local users
     * not found on the server are deleted, unless an email change is in progress. When one of them
     * has the given email, the result gets that user with code 1.
     */
    public void downloaduser(Context context, String circleid, String email, DbManagerTaskResult result) {
        try {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DynamoDBMapper mapper = new DynamoDBMapper(ddb);
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));

            // Loads userslist, which the loops below consume.
            getallcircleuser(circleid);
            ArrayList<String> needdownloadicon = new ArrayList<>();
            ArrayList<FamilyMember> finduserlist = new ArrayList<>();
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            while (hasnext) {
                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                queryRequest.setTableName("FamilyMember");
                queryRequest.setIndexName("GetFamilyUsers");
                queryRequest.addKeyConditionsEntry("memberFamilyID", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);

                // Every page is collected before merging, so owner detection below sees the whole
                // membership.
                finduserlist.addAll(mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems()));


            }
            // The first registered local user is taken as the local owner.
            String ownerid = "";
            boolean hasfinduser = false;
            for (int i = 0; i < userslist.size(); i++) {
                if (userslist.get(i).isRegister()) {
                    ownerid = userslist.get(i).getUserEmail();
                    hasfinduser = true;
                    break;
                }
            }

            // Becomes true when the first registered server member differs from the local owner;
            // the loop stops at that member either way. The flag forces the member update below
            // even when a local row's status is not 0.
            boolean isdeletefindbefore = false;
            if (hasfinduser) {
                for (int j = 0; j < finduserlist.size(); j++) {
                    if (finduserlist.get(j).getIsRegister()) {
                        if (!ownerid.equals(finduserlist.get(j).getMemberEmail())) {
                            isdeletefindbefore = true;
                            break;
                        } else {
                            break;
                        }
                    }
                }
            }
            for (FamilyMember familyMember : finduserlist) {
                UserDao finduser = DaoHelper.getUserDao(familyMember);


                UserDao finduserfromphone = null;
                for (int i = 0; i < userslist.size(); i++) {
                    // A matched local user is removed from userslist, so after the loop the list
                    // holds only users absent on the server.
                    if (userslist.get(i).getUserEmail().equals(finduser.getUserEmail())) {
                        finduserfromphone = userslist.get(i);
                        userslist.remove(i);
                        break;
                    }
                }


                if (finduserfromphone != null) {
                    // For a local row carrying the removal marker, the server copy is applied only
                    // when that row has status 0. The owner-change override does not apply to
                    // these rows.
                    if (finduserfromphone.getCircleName() != null && finduserfromphone.getCircleName().contains("------UserDelete------")) {
                        if (finduserfromphone.getSyncstatus() == 0) {
                            if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                                // Nothing needs fetching when the key is unchanged and the local
                                // icon is already synced.
                                if (finduser.getUserSpareField2().equals(finduserfromphone.getUserSpareField2()) && finduserfromphone.getIconsync() == 1) {

                                } else {
                                    // Iconupdate 1 marks a local icon waiting for upload
                                    // (uploaduserdata sends those), so the server image is not
                                    // fetched over it.
                                    if (finduserfromphone.getIconupdate() != 1) {
                                        String key = finduser.getUserSpareField2();
                                        // Nothing in this class clears allkeys, so a key is queued
                                        // at most once per process, even across circles and calls.
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            // The suffix tells downloadicons which image kind each
                                            // key belongs to, since both kinds share one list.
                                            needdownloadicon.add(key + "icon");
                                        }
                                    }
                                }
                            }
                            if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                                if (finduser.getUserSpareField1().equals(finduserfromphone.getUserSpareField1()) && finduserfromphone.getBacksync() == 1) {

                                } else {
                                    if (finduserfromphone.getBackupdate() != 1) {
                                        String key = finduser.getUserSpareField1();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicon.add(key + "back");
                                        }
                                    }
                                }
                            }
                            db.updateuser(finduser, false);
                        }
                    } else {
                        if (finduserfromphone.getSyncstatus() == 0 || isdeletefindbefore) {
                            if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                                if (finduser.getUserSpareField2().equals(finduserfromphone.getUserSpareField2()) && finduserfromphone.getIconsync() == 1) {

                                } else {
                                    if (finduserfromphone.getIconupdate() != 1) {
                                        String key = finduser.getUserSpareField2();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicon.add(key + "icon");
                                        }
                                    }
                                }
                            }
                            if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                                if (finduser.getUserSpareField1().equals(finduserfromphone.getUserSpareField1()) && finduserfromphone.getBacksync() == 1) {

                                } else {
                                    if (finduserfromphone.getBackupdate() != 1) {
                                        String key = finduser.getUserSpareField1();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicon.add(key + "back");
                                        }
                                    }
                                }
                            }
                            db.updateuser(finduser, false);
                        }
                    }
                } else {
                    // A new member takes its owner color as the color shown to the current user.
                    finduser.setColorForCurUser(finduser.getUserownercolor());
                    db.insertuser(finduser, true);
                    if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                        String key = finduser.getUserSpareField2();
                        if (!MyApplication.allkeys.contains(key)) {
                            MyApplication.allkeys.add(key);
                            needdownloadicon.add(key + "icon");
                        }
                    }
                    if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                        String key = finduser.getUserSpareField1();
                        if (!MyApplication.allkeys.contains(key)) {
                            MyApplication.allkeys.add(key);
                            needdownloadicon.add(key + "back");
                        }
                    }
                }
            }
            // All queued images are passed to downloadicons in one call after the loop.
            if (needdownloadicon.size() > 0) {
                TransferController.downloadicons(context, needdownloadicon);
            }

            for (int i = 0; i < userslist.size(); i++) {
                // While an email change is in progress, stale local users are kept.
                if (!MyApplication.ischangeingemail) {
                    db.deleteuser(userslist.get(i).getUserEmail());
                    if (userslist.get(i).getUserEmail().equals(email)) {
                        result.setUserDao(userslist.get(i));
                        result.setInserttype(1);
                    }
                }
            }
        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {
            Log.v("mtest", "delete user  type1");
        }
    }

    /**
     * Pushes the circle's pending local rows in this order: subscriptions, users, tokens, events,
     * notes, tasks, activities, birthdays, anniversaries, contacts, comments, then note images.
     * Most steps catch errors per row, so a single failed row does not stop the rest.
     */
    public void uploadcircledata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        uploadsubsinfodata(circleid, mapper);
        uploaduserdata(context, circleid, mapper, updatetime);
        uploadtokendata(context, circleid);
        uploadeventdata(context, circleid, mapper, updatetime);
        uploadnotedata(context, circleid, mapper, updatetime);
        uploadtaskdata(context, circleid, mapper, updatetime);
        uploadactiondata(context, circleid, mapper, updatetime);
        uploadbirthdaydata(context, circleid, mapper, updatetime);
        uploadanniverdata(context, circleid, mapper, updatetime);
        uploadcontactdata(context, circleid, mapper, updatetime);
        uploadcommentsdata(context, circleid, updatetime);
        uploadimagedata(context, circleid);
    }

    public void testdownloadcircledata(Context context, String circleid, String email, DynamoDBMapper mapper, AmazonDynamoDB ddb,
                                       boolean isfirstdownload, boolean isforcereload) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        String actiontime = mySharedPreferences.getString(circleid + "action", "0");
        String alldatatime = mySharedPreferences.getString(circleid + "alldata", "0");
        String commentstime = mySharedPreferences.getString(circleid + "comments", "0");
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        boolean isshopexit = mySharedPreferences.getBoolean("dbversion6first", false);


        long networktime = DateFormateHelper.getnetworktime();
        Log.v("mtest", actiontime + "actiontime" + alldatatime);

        MyRequest myRequest = new MyRequest();

    }

    /**
     * Pulls the circle's changes when the network time is available (non-zero). The order is
     * tokens, activities, a one-time note-image refresh, data items, then comments. Each kind
     * first goes through MyRequest.downloadalldata, and only when that returns true through the
     * DynamoDB downloader, which advances its own watermark. When the HTTP step fails, the
     * watermark is advanced here instead: activities to the network time, data items and comments
     * to five minutes before it.
     */
    public void downloadcircledata(Context context, String circleid, String email, DynamoDBMapper mapper, AmazonDynamoDB ddb,
                                   boolean isfirstdownload, boolean isforcereload) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        // Per-circle watermarks, defaulting to "0" when never synced. They hold the
        // decimal-seconds strings from get15Stringtime and are compared as strings in DynamoDB key
        // conditions.
        String actiontime = mySharedPreferences.getString(circleid + "action", "0");
        String alldatatime = mySharedPreferences.getString(circleid + "alldata", "0");
        String commentstime = mySharedPreferences.getString(circleid + "comments", "0");
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Stays false until the one-time note-image refresh below has run, after which it is
        // stored as true.
        boolean isshopexit = mySharedPreferences.getBoolean("dbversion6first", false);


        long networktime = DateFormateHelper.getnetworktimereal();
        Log.v("mtest", actiontime + "actiontime" + alldatatime);
        if (networktime != 0) {

                MyRequest myRequest = new MyRequest(context, db);
                // Tokens are always requested from "0", so the full set is fetched on every pass.
                boolean isok33 = myRequest.downloadalldata("token", circleid, "0", email, networktime, editor);
                if (isok33) {
                    downloadtokendata(context, circleid, mapper, ddb);
                }
                String tempactiontime = actiontime;
                // With no activity watermark, the search starts from now, so a first sync does not
                // import past activities.
                if (actiontime.equals("0")) {
                    tempactiontime = DateFormateHelper.get15Stringtime(networktime);
                }
                boolean isok = myRequest.downloadalldata("activity", circleid, tempactiontime, email, networktime, editor);
                if (isok) {
                    downloadactiondata(context, circleid, email, mapper, ddb, tempactiontime, networktime, editor);
                } else {
                    editor.putString(circleid + "action", DateFormateHelper.get15Stringtime(networktime));
                    editor.commit();
                }
                if (!isshopexit) {
                    // isfirstdownload decides whether widgets are refreshed after this one-time
                    // pass.
                    updatenoteimageids(context, circleid, mapper, ddb, isfirstdownload);
                    editor.putBoolean("dbversion6first", true);
                    editor.commit();
                }
                boolean isok1 = myRequest.downloadalldata("alldata", circleid, alldatatime, email, networktime, editor);
                Log.v("mtest", "responce alldata " + isok1);
                if (isok1) {
                    downloadalldata(context, circleid, mapper, ddb, alldatatime, networktime, editor, isfirstdownload, true);
                } else {
                    // 300000 ms is five minutes. A network time of 1,000,000 ms, for example,
                    // stores the watermark for 700,000 ms, so items written near the cutoff are
                    // fetched again next time. The downloaders update a known item only when its
                    // server time is strictly newer.
                    editor.putString(circleid + "alldata", DateFormateHelper.get15Stringtime(networktime - 300000));
                    editor.commit();
                }
                String tempcommentstime = commentstime;
                // A forced reload drops local comments and fetches all of them from "0".
                if (isforcereload) {
                    db.deletecomment();
                    tempcommentstime = "0";
                }
                boolean isok2 = myRequest.downloadalldata("comment", circleid, tempcommentstime, email, networktime, editor);
                if (isok2) {
                    downloadcommentsdata(context, circleid, email, mapper, ddb, tempcommentstime, networktime, editor);
                } else {
                    editor.putString(circleid + "comments", DateFormateHelper.get15Stringtime(networktime - 300000));
                    editor.commit();
                }

        }
    }

    /**
     * Applies one server data item of type 0 to local tasks. It returns true when a local task was
     * inserted or updated, and otherwise the incoming flag. A server deletion removes the local
     * task; for the fixed data ID, updatedeleteshoppinglist handles it instead. A strictly newer
     * server time updates the task. An unknown deleted item is ignored, and an unknown live one is
     * inserted.
     */
    private boolean downloadtask(FamilyAllData downloadtask, boolean needuptate) {
        TaskDao oldtask = null;
        for (int i = 0; i < tasklist.size(); i++) {
            if (tasklist.get(i).getTpLocalPK().equals(downloadtask.getDataID())) {
                oldtask = tasklist.get(i);
                tasklist.remove(i);
                break;
            }
        }

        if (oldtask != null) {
            if (downloadtask.isDataHasDeleted() != null && downloadtask.isDataHasDeleted()) {
                if (downloadtask.getDataID().equals("BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C")) {
                    db.updatedeleteshoppinglist(downloadtask);
                } else {
                    db.deletetask(downloadtask.getDataID(), downloadtask.getDataFamilyID());
                }
            } else {
                TaskDao newtask = DaoHelper.getTaskDao(downloadtask);
                // The comparison is strictly newer, so an item fetched again with the same time,
                // as happens in the five-minute overlap, is not written twice.
                if (newtask.getLastUpdateTime() > oldtask.getLastUpdateTime()) {
                    db.updatetask(newtask.getTpLocalPK(), newtask, false, null, null, null, null);
                    needuptate = true;
                }
            }
        } else {
            if (downloadtask.isDataHasDeleted() != null && downloadtask.isDataHasDeleted()) {

            } else {
                TaskDao newtask = DaoHelper.getTaskDao(downloadtask);
                db.inserttask(newtask, false, null, null, null);
                needuptate = true;
            }
        }
        return needuptate;
    }

    /**
     * Applies one server comment to local comments with the same delete, newer-update and insert
     * rules as tasks, and sets needrefresh on each change.
     */
    private void downloadcomments(FamilyComments downloadcomments, String circleid, String email, boolean isfirstdownload) {
        CommentsDao oldcomments = null;
        for (int i = 0; i < commentsDaoslist.size(); i++) {
            if (commentsDaoslist.get(i).getCommentID().equals(downloadcomments.getCommentID())) {
                oldcomments = commentsDaoslist.get(i);
                commentsDaoslist.remove(i);
                break;
            }
        }
        if (oldcomments != null) {
            if (downloadcomments.getCommentIsDeleted() != null && downloadcomments.getCommentIsDeleted()) {
                db.deletecomment(downloadcomments.getCommentID());
                MyApplication.needrefresh = true;
            } else {
                CommentsDao newcomments = DaoHelper.getCommentsDao(downloadcomments);
                if (newcomments.getCommentSyncDate() > oldcomments.getCommentSyncDate()) {
                    db.updatecomments(newcomments, false);
                    MyApplication.needrefresh = true;
                }
            }
        } else {
            if (downloadcomments.getCommentIsDeleted() != null && downloadcomments.getCommentIsDeleted()) {

            } else {
                CommentsDao newcomments = DaoHelper.getCommentsDao(downloadcomments);
                // On later downloads, a new comment gets status 3 when commentcontainsme finds
                // that the user wrote the memo or already commented on it.
                if (!isfirstdownload) {
                    if (commentcontainsme(newcomments.getMemoID(), circleid, email)) {
                        newcomments.setSyncstatus(3);
                    }
                }
                db.insertcomments(newcomments, false, null);
                MyApplication.needrefresh = true;
            }
        }
    }

    /**
     * True when the memo with memoID was created by email, or already has a comment by email.
     * False when the memo is not stored locally.
     */
    private boolean commentcontainsme(String memoID, String circleID, String email) {
        boolean iscontain = false;
        ArrayList<NoteDao> noteDaos = db.getnotebylocalpk(circleID, memoID);
        if (noteDaos != null && noteDaos.size() > 0) {
            if (noteDaos.get(0).getnCreateUserId().equals(email)) {
                iscontain = true;
            } else {
                ArrayList<CommentsDao> comments = db.getthismemocomments(circleID, memoID);
                if (comments != null && comments.size() > 0) {
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).getCommentUserEmail().equals(email)) {
                            iscontain = true;
                            break;
                        }
                    }
                }
            }
        }

        Log.v("mtest", "comment" + iscontain);
        return iscontain;
    }

    /**
     * Same as downloadcomments but without the status-3 marking, and working on memocommentslists.
     */
    private void downloadmemocomments(FamilyComments downloadcomments) {
        CommentsDao oldcomments = null;
        for (int i = 0; i < memocommentslists.size(); i++) {
            if (memocommentslists.get(i).getCommentID().equals(downloadcomments.getCommentID())) {
                oldcomments = memocommentslists.get(i);
                memocommentslists.remove(i);
                break;
            }
        }
        if (oldcomments != null) {
            if (downloadcomments.getCommentIsDeleted() != null && downloadcomments.getCommentIsDeleted()) {
                db.deletecomment(downloadcomments.getCommentID());
                MyApplication.needrefresh = true;
            } else {
                CommentsDao newcomments = DaoHelper.getCommentsDao(downloadcomments);
                if (newcomments.getCommentSyncDate() > oldcomments.getCommentSyncDate()) {
                    db.updatecomments(newcomments, false);
                    MyApplication.needrefresh = true;
                }
            }
        } else {
            if (downloadcomments.getCommentIsDeleted() != null && downloadcomments.getCommentIsDeleted()) {

            } else {
                CommentsDao newcomments = DaoHelper.getCommentsDao(downloadcomments);
                MyApplication.needrefresh = true;
                db.insertcomments(newcomments, false, null);

            }
        }
    }

    /**
     * Applies one server note. A deletion removes the local note, a strictly newer time updates
     * it, and an unknown live note is inserted. Returns true when a note was inserted or updated.
     */
    private boolean downloadnote(FamilyAllData downloadnote, boolean needuptate) {
        NoteDao oldnote = null;
        for (int i = 0; i < notelist.size(); i++) {
            if (notelist.get(i).getnLocalPK().equals(downloadnote.getDataID())) {
                oldnote = notelist.get(i);
                notelist.remove(i);
                break;
            }
        }
        if (oldnote != null) {
            if (downloadnote.isDataHasDeleted() != null && downloadnote.isDataHasDeleted()) {
                db.deletenote(downloadnote.getDataID());
            } else {
                NoteDao newnote = DaoHelper.getNoteDao(downloadnote);
                if (newnote.getnLastUpdateTime() > oldnote.getnLastUpdateTime()) {
                    db.updatenote(newnote.getnLocalPK(), newnote, false, null, null, null);
                    needuptate = true;
                }
            }
        } else {
            if (downloadnote.isDataHasDeleted() != null && downloadnote.isDataHasDeleted()) {

            } else {
                NoteDao newnote = DaoHelper.getNoteDao(downloadnote);
                db.insertnote(newnote, false, null);
                needuptate = true;
            }
        }
        return needuptate;
    }

    /**
     * Like downloadnote, but a matched live note is updated without comparing update times, so the
     * server copy replaces the local one. updatenoteimageids calls this for items that have image
     * IDs.
     */
    private boolean downloadupdatenote(FamilyAllData downloadnote, boolean needuptate) {
        NoteDao oldnote = null;
        for (int i = 0; i < notelist.size(); i++) {
            if (notelist.get(i).getnLocalPK().equals(downloadnote.getDataID())) {
                oldnote = notelist.get(i);
                notelist.remove(i);
                break;
            }
        }
        if (oldnote != null) {
            if (downloadnote.isDataHasDeleted() == null || !downloadnote.isDataHasDeleted()) {
                NoteDao newnote = DaoHelper.getNoteDao(downloadnote);
                db.updatenote(newnote.getnLocalPK(), newnote, false, null, null, null);
                needuptate = true;
            } else {
                db.deletenote(downloadnote.getDataID());
            }
        } else {
            if (downloadnote.isDataHasDeleted() == null || !downloadnote.isDataHasDeleted()) {
                NoteDao newnote = DaoHelper.getNoteDao(downloadnote);
                db.insertnote(newnote, false, null);
                needuptate = true;
            } else {

            }
        }
        return needuptate;
    }

    /**
     * Applies one server event. A strictly newer time updates the local event, and an unknown
     * event is inserted with its creator's user ID.
     */
    private boolean downloadevent(FamilyAllData downloadevent, boolean needuptate) {
        EventDao oldevent = null;
        for (int i = 0; i < eventList.size(); i++) {
            if (eventList.get(i).getEventID().equals(downloadevent.getDataID())) {
                oldevent = eventList.get(i);
                eventList.remove(i);
                break;
            }
        }
        if (oldevent != null) {
            // A missing deleted flag becomes false. The flag travels inside the event that
            // geteventdao builds rather than triggering a local delete.
            if (downloadevent.isDataHasDeleted() == null) {
                downloadevent.setDataHasDeleted(false);
            }
            EventDao newevent = DaoHelper.geteventdao(downloadevent);
            if (newevent.getLastUpdatateTime() > oldevent.getLastUpdatateTime()) {
                db.updateevent(newevent, false, null, null, null);
                needuptate = true;
            }
        } else {
            if (downloadevent.isDataHasDeleted() == null) {
                downloadevent.setDataHasDeleted(false);
            }
            EventDao newevent = DaoHelper.geteventdao(downloadevent);
            db.insertevent(newevent, false, downloadevent.getDataUserID(), null);
            needuptate = true;
        }
        return needuptate;
    }

    /**
     * Applies one server birthday with the same rules as tasks. Nothing is returned, so birthdays
     * never trigger a widget refresh.
     */
    private void downloadbirthday(FamilyAllData downloadbirthday) {
        BirthdayDao oldbirthday = null;
        for (int i = 0; i < birthdaylist.size(); i++) {
            if (birthdaylist.get(i).getBirthdayID().equals(downloadbirthday.getDataID())) {
                oldbirthday = birthdaylist.get(i);
                birthdaylist.remove(i);
                break;
            }
        }
        if (oldbirthday != null) {
            if (downloadbirthday.isDataHasDeleted() != null && downloadbirthday.isDataHasDeleted()) {
                db.deletebirthday(oldbirthday.getBirthdayID());
            } else {
                BirthdayDao newbirthday = DaoHelper.getBirthdayDao(downloadbirthday);
                if (newbirthday.getLastUpdateTime() > oldbirthday.getLastUpdateTime()) {
                    db.updatebirthday(newbirthday, false, null, null);
                }
            }
        } else {
            if (downloadbirthday.isDataHasDeleted() != null && downloadbirthday.isDataHasDeleted()) {

            } else {
                BirthdayDao newbirthday = DaoHelper.getBirthdayDao(downloadbirthday);
                db.insertbirthday(newbirthday, false, null, null);
            }
        }
    }

    /**
     * Applies one server anniversary with the task rules and returns true on any local change,
     * including a delete. The matched entry stays in annivDaos.
     */
    private boolean downloadanniver(FamilyAllData downloadanniver, boolean needuptate) {
        AnnivDao oldanniver = null;
        for (int i = 0; i < annivDaos.size(); i++) {
            if (annivDaos.get(i).getDataID().equals(downloadanniver.getDataID())) {
                oldanniver = annivDaos.get(i);
                break;
            }
        }
        if (oldanniver != null) {
            if (downloadanniver.isDataHasDeleted() != null && downloadanniver.isDataHasDeleted()) {
                db.deleteanniver(oldanniver.getDataID());
                needuptate = true;
            } else {
                AnnivDao newanniver = DaoHelper.getAnniverDao(downloadanniver);
                if (newanniver.getLastupdatetime() > oldanniver.getLastupdatetime()) {
                    db.updateannvi(newanniver, false, null, null);
                    needuptate = true;
                }
            }
        } else {
            if (downloadanniver.isDataHasDeleted() != null && downloadanniver.isDataHasDeleted()) {

            } else {
                AnnivDao newanniver = DaoHelper.getAnniverDao(downloadanniver);
                db.insertannvi(newanniver, false, null, null);
                needuptate = true;
            }
        }
        return needuptate;
    }

    /**
     * Applies one server contact (data type 4 or 5) with the same rules. No refresh flag is
     * returned.
     */
    private void downloadcontact(FamilyAllData downloadcontact) {
        ContactsDao oldcontact = null;
        for (int i = 0; i < contactlist.size(); i++) {
            if (contactlist.get(i).getContactID().equals(downloadcontact.getDataID())) {
                oldcontact = contactlist.get(i);
                contactlist.remove(i);
                break;
            }
        }
        if (oldcontact != null) {
            if (downloadcontact.isDataHasDeleted() != null && downloadcontact.isDataHasDeleted()) {
                db.deletecontact(downloadcontact.getDataID());
            } else {
                ContactsDao newcontact = DaoHelper.getContactsDao(downloadcontact);
                if (newcontact.getLastUpdateTime() > oldcontact.getLastUpdateTime()) {
                    db.updatecontact(newcontact, false);
                }
            }
        } else {
            if (downloadcontact.isDataHasDeleted() != null && downloadcontact.isDataHasDeleted()) {

            } else {
                ContactsDao newcontact = DaoHelper.getContactsDao(downloadcontact);
                db.insertcontact(newcontact, false);

            }
        }
    }

    /**
     * Reads again every data item of the circle that has dataImageIDs, and overwrites the matching
     * local notes through downloadupdatenote. After each non-empty page it sets needrefresh, and
     * when isupdatewidget is true it also tells the widgets to refresh.
     */
    public void updatenoteimageids(Context context, String circleid, DynamoDBMapper mapper, AmazonDynamoDB ddb, boolean isupdatewidget) {
        try {
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            // getallnote fills notelist, which downloadupdatenote consumes.
            getallnote(circleid);
            while (hasnext) {
                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setTableName("FamilyAllData");
                queryRequest.setIndexName("dataFamilyID-dataUpdateTime");
                queryRequest.addKeyConditionsEntry("dataFamilyID", rangeKeyCondition);
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                Condition condition = new Condition()
                        .withComparisonOperator(ComparisonOperator.GT)
                        .withAttributeValueList(new AttributeValue().withS("0"));
                // The key condition dataUpdateTime > "0" lets the query cover the family's range
                // of update-time strings.
                queryRequest.addKeyConditionsEntry("dataUpdateTime", condition);

                Condition condition1 = new Condition()
                        .withComparisonOperator(ComparisonOperator.NOT_NULL);
                // NOT_NULL is a query filter applied after the items are read. A page can
                // therefore come back empty while LastEvaluatedKey still points onward, and the
                // loop keeps going.
                queryRequest.addQueryFilterEntry("dataImageIDs", condition1);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);

                List<FamilyAllData> difflist = mapper.marshallIntoObjects(
                        FamilyAllData.class, queryResult.getItems());
                if (difflist.size() > 0) {
                    for (FamilyAllData table : difflist) {
                        if (table.getDataType() == 1) {
                            downloadupdatenote(table, false);
                        }
                    }
                    if (isupdatewidget) {
                        // One Intent with action "allchange" is retargeted with setClass and
                        // broadcast to the month, today, events, shopping and list widget
                        // providers in turn.
                        Intent intent1 = new Intent(context, ProvideMonth.class);
                        intent1.setAction("allchange");
                        context.sendBroadcast(intent1);
                        intent1.setClass(context, ProvideToday.class);
                        context.sendBroadcast(intent1);
                        intent1.setClass(context, ProvideEvents.class);
                        context.sendBroadcast(intent1);
                        intent1.setClass(context, ProvideShopping.class);
                        context.sendBroadcast(intent1);
                        intent1.setClass(context, ProvideList.class);
                        context.sendBroadcast(intent1);
                    }
                    MyApplication.needrefresh = true;
                }
            }
        } catch (AmazonServiceException e) {
            Log.v("mtest", "noteimageidssize" + e.getMessage());
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the circle's data items updated after alldatatime and applies them by data type: 0
     * task, 1 note, 2 event, 3 birthday, 4 or 5 contact, 6 anniversary. When isNeedInsertToken is
     * true, the watermark is advanced to five minutes before networktime after the last page.
     */
    public void downloadalldata(Context context, String circleid, DynamoDBMapper mapper, AmazonDynamoDB ddb, String alldatatime, long networktime, SharedPreferences.Editor editor, boolean isfirstdownload, boolean isNeedInsertToken) {
        try {
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            boolean needupdate = false;
            // All six local snapshots are loaded before the loop, because the handlers consume
            // them.
            getallcontact(circleid);
            getallbirthday(circleid);
            getalltask(circleid);
            getallnote(circleid);
            getallanniver(circleid);
            getallevent(circleid);
            while (hasnext) {
                Log.v("mtest", "kaishibirthdatsize  ");
                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setTableName("FamilyAllData");
                queryRequest.setIndexName("dataFamilyID-dataUpdateTime");
                queryRequest.addKeyConditionsEntry("dataFamilyID", rangeKeyCondition);
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                Condition condition = new Condition()
                        .withComparisonOperator(ComparisonOperator.GT)
                        .withAttributeValueList(new AttributeValue().withS(alldatatime));
                // The update times are strings, so GT is a text comparison against the watermark
                // string.
                queryRequest.addKeyConditionsEntry("dataUpdateTime", condition);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);

                List<FamilyAllData> difflist = mapper.marshallIntoObjects(
                        FamilyAllData.class, queryResult.getItems());
                if (difflist.size() > 0) {
                    for (FamilyAllData table : difflist) {
                        if (table.getDataType() == 0) {
                            needupdate = downloadtask(table, needupdate);
                        } else if (table.getDataType() == 1) {
                            needupdate = downloadnote(table, needupdate);
                        } else if (table.getDataType() == 2) {

                            // An event lacking a start or end time is skipped, and any local copy
                            // stays as it is.
                            if (table.getEvEndTime() != null && table.getEvStartTime() != null) {
                                needupdate = downloadevent(table, needupdate);
                            }
                        } else if (table.getDataType() == 3) {
                            downloadbirthday(table);
                        } else if (table.getDataType() == 4 || table.getDataType() == 5) {
                            downloadcontact(table);
                        } else if (table.getDataType() == 6) {
                            needupdate = downloadanniver(table, needupdate);
                        }
                    }
                    // needupdate is never reset, so once a change has been seen, every later page
                    // also refreshes the widgets. With isfirstdownload, every non-empty page
                    // refreshes them.
                    if (needupdate || isfirstdownload) {
                        Intent intent1 = new Intent(context, ProvideMonth.class);
                        intent1.setAction("allchange");
                        context.sendBroadcast(intent1);
                        intent1.setClass(context, ProvideToday.class);
                        context.sendBroadcast(intent1);
                        intent1.setClass(context, ProvideEvents.class);
                        context.sendBroadcast(intent1);
                        intent1.setClass(context, ProvideShopping.class);
                        context.sendBroadcast(intent1);
                        intent1.setClass(context, ProvideList.class);
                        context.sendBroadcast(intent1);
                        MyApplication.needrefresh = true;
                    }
                }
            }
            // getnotifydata passes false here, so its passes leave the watermark where it was.
            if (isNeedInsertToken) {
                Log.e("mtest", "aaaaaabirthdatsize  ");
                editor.putString(circleid + "alldata", DateFormateHelper.get15Stringtime(networktime - 300000));
                editor.commit();
            }
        } catch (AmazonServiceException e) {
            Log.v("mtest", "aaaaaabirthdatsize  " + e.toString());
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {
            Log.v("mtest", "aaaaaabirthdatsize  " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Syncs the comments of one memo newer than memotime. time is the reference from which the
     * note's last-comment sync time is set.
     */
    public void syncmemocomments(Context context, String circleid, long time, long memotime) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        downloadmemocommentsdata(context, circleid, mapper, ddb, DateFormateHelper.get15Stringtime(memotime), time);
    }

    /**
     * Downloads the circle's changes and then, unless isforcereload is set, uploads pending local
     * rows. isNeedInsertToken is passed on as downloadcircledata's isfirstdownload.
     */
    public void synccircledata(Context context, String circleid, String email, long updatetime, boolean isforcereload, boolean isNeedInsertToken) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper1 = new DynamoDBMapper(ddb);
        downloadcircledata(context, circleid, email, mapper1, ddb, isNeedInsertToken, isforcereload);

        if (!isforcereload) {
            uploadcircledata(context, circleid, mapper1, updatetime);
        }
    }

    /**
     * Downloads only data items since the stored watermark, using updatetime as the reference
     * time, and leaves the watermark unchanged. isNeedInsertToken is passed on as isfirstdownload.
     */
    public void getnotifydata(Context context, String circleid, String email, long updatetime, boolean isforcereload, boolean isNeedInsertToken) {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper1 = new DynamoDBMapper(ddb);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        String alldatatime = mySharedPreferences.getString(circleid + "alldata", "0");
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        Log.v("mtest", "oncre sync    sssssssaaaaaaa");
        downloadalldata(context, circleid, mapper1, ddb, alldatatime, updatetime, editor, isNeedInsertToken, false);
    }

    /**
     * Uploads pending subscriptions. Those with an expiration date are saved and marked synced.
     * The rest go through insertpurchaseinfo, which may fetch the date first.
     */
    public void uploadsubsinfodata(String circleid, DynamoDBMapper mapper) {
        final ArrayList<FamilySubscription> subscriptionlist = db.getallneedupdatesubsinfo(circleid);
        for (int j = 0; j < subscriptionlist.size(); j++) {
            FamilySubscription subscription = subscriptionlist.get(j);
            if (subscription.getExpirationDate() != null && !subscription.getExpirationDate().equals("")) {
                try {
                    mapper.save(subscription);
                    db.updatesubsinfosynstatus(subscription.getMemberEmail());
                } catch (Exception e) {
                    Log.v("mtest", "tttest111"+e.toString()+subscription.getMemberEmail());
                }


            } else {
                insertpurchaseinfo(subscription, null);
            }
        }
    }


    /**
     * Uploads pending member data in four steps: local images flagged for upload, member records
     * through insertUser, deletions through deleteuser, then change rows.
     */
    public void uploaduserdata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        ArrayList<UserDao> useriamgelist = db.getuserneeduploadtos3(circleid);
        for (int i = 0; i < useriamgelist.size(); i++) {
            // Icons are sent as kind 2 and backgrounds as kind 1, matching the type codes in
            // deleteuserimageindb.
            if (useriamgelist.get(i).getIconupdate() == 1) {
                TransferController.uploadactions(context, 2, useriamgelist.get(i).getUserIcon(), useriamgelist.get(i).getUserEmail());
            }
            if (useriamgelist.get(i).getBackupdate() == 1) {
                TransferController.uploadactions(context, 1, useriamgelist.get(i).getCircleImg(), useriamgelist.get(i).getUserEmail());
            }
        }
        ArrayList<UserDao> uploadlist = db.getuserneedupload(circleid);
        for (int i = 0; i < uploadlist.size(); i++) {
            FamilyMember table = DaoHelper.getTableUser(uploadlist.get(i));
            // isfirstcouchange true makes insertUser skip a record the server has marked as
            // removed. hasinhone false skips token registration.
            insertUser(context, table, updatetime, false, true);
        }

        ArrayList<UserDao> deletelist = db.getuserneeddelete(circleid);
        for (int i = 0; i < deletelist.size(); i++) {
            Log.v("mtest", "aaaa" + deletelist.get(i).getUserEmail() + "  delete");
            FamilyMember table = DaoHelper.getTableUser(deletelist.get(i));
            deleteuser(context, table);
        }
        ArrayList<ChangeEmailDao> changelist = db.getuserchangeemailnotchangedata(circleid);
        Log.v("mtest", "haiyoua " + changelist.size());
        for (int i = 0; i < changelist.size(); i++) {
            ChangeEmailDao emailDao = changelist.get(i);
            // Rows in status 1 re-apply setchangeemail. Other rows repeat the second half of
            // changeowner: the old owner loses circle image and registration and is saved, then
            // the kind-2 row is deleted. If the old user no longer exists locally, only the row is
            // deleted.
            if (emailDao.getSyncstatus() == 1) {
                db.setchangeemail(emailDao.getCirlceID(), emailDao.getOldemail(), emailDao.getNewemail());
            } else {
                UserDao dao = db.getuserbyuserID(emailDao.getOldemail());
                if (dao != null) {
                    dao.setCircleImg("");
                    dao.setRegister(false);
                    FamilyMember user = DaoHelper.getTableUser(dao);
                    try {
                        mapper.save(user);
                        db.updateuser(dao, false);
                        db.deletechangeemail(dao.getUserEmail(), 2);
                    } catch (AmazonServiceException ex) {
                        clientManager.wipeCredentialsOnAuthError(ex);
                    } catch (Exception e) {

                    }
                } else {
                    db.deletechangeemail(emailDao.getOldemail(), 2);
                }
            }
        }

    }

    /**
     * Uploads every locally pending event through insertEvent.
     */
    public void uploadeventdata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        ArrayList<EventDao> eventDaoArrayList = db.geteventneedupload(circleid);
        Log.v("mtest", "uuuplpoadeventtt   " + eventDaoArrayList.size());
        for (int i = 0; i < eventDaoArrayList.size(); i++) {
            FamilyAllData table = DaoHelper.geteventtable(eventDaoArrayList.get(i));
            insertEvent(context, table, updatetime);
        }
    }

    /**
     * Downloads memo comments newer than alldatatime from the MemoLastComments-index, using the
     * circleid argument as the memoID key value. Afterwards the note's last-comment sync time is
     * set to five minutes before networktime.
     */
    public void downloadmemocommentsdata(Context context, String circleid, DynamoDBMapper mapper, AmazonDynamoDB ddb, String alldatatime, long networktime) {
        try {
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            getmemocomments(circleid);
            while (hasnext) {

                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setTableName("FamilyComments");
                queryRequest.setIndexName("MemoLastComments-index");
                queryRequest.addKeyConditionsEntry("memoID", rangeKeyCondition);
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                Condition condition = new Condition()
                        .withComparisonOperator(ComparisonOperator.GT)
                        .withAttributeValueList(new AttributeValue().withS(alldatatime));
                queryRequest.addKeyConditionsEntry("commentSyncDate", condition);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);

                List<FamilyComments> difflist = mapper.marshallIntoObjects(
                        FamilyComments.class, queryResult.getItems());
                if (difflist.size() > 0) {
                    Log.e("mtest", difflist.size() + "memocommentsize" + alldatatime);
                    for (FamilyComments comments : difflist) {
                        downloadmemocomments(comments);
                    }
                }
            }
            // This runs only after every page has been read; an exception skips it, and the next
            // sync starts from the old time.
            db.updatenotelastcommentsynctime(circleid, (networktime - 300000));

        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the circle's comments newer than alldatatime from the LastComments-index, keyed by
     * commentFamilyID. After the last page the watermark becomes five minutes before networktime;
     * an exception leaves it unchanged.
     */
    public void downloadcommentsdata(Context context, String circleid, String email, DynamoDBMapper mapper, AmazonDynamoDB ddb, String alldatatime, long networktime, SharedPreferences.Editor editor) {

        try {
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            getallcomments(circleid);
            while (hasnext) {

                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setTableName("FamilyComments");
                queryRequest.setIndexName("LastComments-index");
                queryRequest.addKeyConditionsEntry("commentFamilyID", rangeKeyCondition);
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                Condition condition = new Condition()
                        .withComparisonOperator(ComparisonOperator.GT)
                        .withAttributeValueList(new AttributeValue().withS(alldatatime));
                queryRequest.addKeyConditionsEntry("commentSyncDate", condition);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);

                List<FamilyComments> difflist = mapper.marshallIntoObjects(
                        FamilyComments.class, queryResult.getItems());
                if (difflist.size() > 0) {
                    Log.e("mtest", difflist.size() + "cpommentssize" + alldatatime);
                    // A watermark of "0" counts as a first download, so no new comment gets status
                    // 3 during a full load.
                    boolean isfisrtdownload = alldatatime.equals("0");
                    for (FamilyComments comments : difflist) {
                        downloadcomments(comments, circleid, email, isfisrtdownload);
                    }
                }
            }
            editor.putString(circleid + "comments", DateFormateHelper.get15Stringtime(networktime - 300000));
            editor.commit();

        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Imports activities posted by other members since the watermark, or from now when the
     * watermark is "0". Afterwards the watermark is set to networktime, without the five-minute
     * overlap used for data items and comments.
     */
    public void downloadactiondata(Context context, String circleid, String email, DynamoDBMapper mapper, AmazonDynamoDB ddb, String alldatatime, long networktime, SharedPreferences.Editor editor) {

        try {

            String issearchtime = alldatatime;
            if (issearchtime.equals("0")) {
                issearchtime = DateFormateHelper.get15Stringtime(networktime);
            }
            // The user's own local row decides whether the non-owner visibility rule below
            // applies.
            UserDao selfuser = db.getuserbyuserID(email);
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            while (hasnext) {
                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setTableName("FamilyActivitys");
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                queryRequest.addKeyConditionsEntry("activityFamilyID", rangeKeyCondition);
                Condition condition = new Condition()
                        .withComparisonOperator(ComparisonOperator.GT)
                        .withAttributeValueList(new AttributeValue().withS(issearchtime));
                queryRequest.addKeyConditionsEntry("updateTime", condition);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);
                List<FamilyActivitys> difflist = mapper.marshallIntoObjects(
                        FamilyActivitys.class, queryResult.getItems());

                if (difflist.size() > 0) {
                    // The local activity snapshot is reloaded for each non-empty page.
                    getallactions(circleid);
                    for (FamilyActivitys activitys : difflist) {
                        ActionDao thisdao = null;
                        for (int i = 0; i < actionlist.size(); i++) {
                            if (actionlist.get(i).equals(activitys)) {
                                thisdao = actionlist.get(i);
                                break;
                            }
                        }
                        if (thisdao == null) {
                            ActionDao newdao = DaoHelper.getActionDao(activitys);

                            // Non-owners only see these action types when they are in the share list
                            boolean isshow = true;
                            // Edit types 16 to 18 inclusive are restricted. The share list is
                            // split on single spaces, and each part is compared with email
                            // exactly.
                            if (newdao.getEditType() <= 18 && newdao.getEditType() >= 16 && !selfuser.isRegister()) {
                                isshow = false;
                                if (newdao.getShareUserIDs() != null) {
                                    String[] usersids =newdao.getShareUserIDs().split(" ");
                                    for (int m = 0; m < usersids.length; m++) {
                                        if (usersids[m].equals(email)) {
                                            isshow = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!isshow) {
                                continue;
                            }
                            // An activity is stored, with status 2, only if someone else made it,
                            // it is not dated after the network time, and its edit type is at most
                            // 18. Storing one sets the circle's "showaction" preference.
                            if (!newdao.getEditUserID().equals(email) && newdao.getEditDateTime() <= networktime && newdao.getEditType() <= 18) {
                                newdao.setSyncstatus(2);
                                db.insertaction(newdao, false);
                                editor.putBoolean(circleid + "showaction", true);
                                editor.commit();
                            }
                        }
                    }
                    MyApplication.needrefresh = true;
                }
            }
            // The watermark moves to networktime only after every page has been processed.
            editor.putString(circleid + "action", DateFormateHelper.get15Stringtime(networktime));
            editor.commit();
        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {

        }
    }


    /**
     * Uploads every locally pending contact through insertbirthdayandcontact.
     */
    public void uploadcontactdata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        ArrayList<ContactsDao> contactsDaos = db.getcontactneedupload(circleid);
        Log.v("mtest", contactsDaos.size() + "ssssszie");
        for (int i = 0; i < contactsDaos.size(); i++) {
            FamilyAllData table = DaoHelper.getTableBirthdayAndContact(null, contactsDaos.get(i));
            insertbirthdayandcontact(context, table, updatetime);
        }

    }

    /**
     * Uploads every locally pending anniversary through insertAnniverary.
     */
    public void uploadanniverdata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        ArrayList<AnnivDao> annivDaos = db.getanniverneedupload(circleid);
        for (int i = 0; i < annivDaos.size(); i++) {
            FamilyAllData table = DaoHelper.getTableAnniverary(annivDaos.get(i));
            insertAnniverary(table, updatetime);
        }
    }

    /**
     * Uploads every locally pending birthday through insertbirthdayandcontact.
     */
    public void uploadbirthdaydata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        ArrayList<BirthdayDao> birthdayDaos = db.getbirthdayneedupload(circleid);
        for (int i = 0; i < birthdayDaos.size(); i++) {
            FamilyAllData table = DaoHelper.getTableBirthdayAndContact(birthdayDaos.get(i), null);
            insertbirthdayandcontact(context, table, updatetime);
        }
    }

    /**
     * Uploads every locally pending task through insertTaskorNote.
     */
    public void uploadtaskdata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        ArrayList<TaskDao> taskDaoArrayList = db.gettaskneedupload(circleid);
        Log.v("mtest", "uuuplpoadtask   " + taskDaoArrayList.size());
        for (int i = 0; i < taskDaoArrayList.size(); i++) {
            Log.v("mtest", "uuuplpoadtask" + taskDaoArrayList.get(i).getTpTitle() + "  " + taskDaoArrayList.get(i).getSyncstatus());
            FamilyAllData thistable = DaoHelper.getTableTaskAndNote(taskDaoArrayList.get(i), null);
            // A task with the fixed data ID in status 3 goes through the server existence check.
            // All other tasks are saved directly.
            if (taskDaoArrayList.get(i).getSyncstatus()==3&&taskDaoArrayList.get(i).getTpLocalPK().equals("BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C")){
                insertTaskorNote(context, thistable, db, updatetime, true);
            }else {
                insertTaskorNote(context, thistable, db, updatetime, false);
            }
        }
    }

    /**
     * Creates the shared TransferManager on first use. The method is synchronized, so concurrent
     * first calls create a single instance.
     */
    private static synchronized TransferManager gettransfermanager(Context context) {
        if (transferManager == null) {
            transferManager = new TransferManager(Util.getCredProvider(context.getApplicationContext()));
        }
        return transferManager;
    }

    /**
     * Compresses and uploads each pending note image of the circle through uploadimagemode, using
     * the shared TransferManager.
     */
    public void uploadimagedata(Context context, String circleid) {
        TransferManager tm = gettransfermanager(context);
        ArrayList<NoteImageDao> noteImageDaos = db.getnoteimageneedupload(circleid);
        Log.v("mtest", "aaaaaaa upload" + noteImageDaos.size());
        for (int i = 0; i < noteImageDaos.size(); i++) {
            Log.v("mtest", "uploadimage  " + noteImageDaos.get(i).getUUID());

            uploadimagemode(context, noteImageDaos.get(i).getUUID(), noteImageDaos.get(i).getUrl(), tm);
        }
    }

    /**
     * Compresses an image into a file named by uuid under /mnt/sdcard/FamCal/IMAGESFOLDER and
     * uploads it with UploadModel. A uuid containing "_s" becomes a small centre-square image
     * aimed at 10 KB. Any other uuid becomes a full image aimed at 100 KB, shrunk further if
     * lowering quality is not enough. File errors are printed and skip the upload.
     */
    public void uploadimagemode(Context context, String uuid, String path, TransferManager tm) {
        try {
            File parentFolder = new File("/mnt/sdcard/FamCal");
            if (!parentFolder.exists()) {
                parentFolder.mkdir();
            }
            String child = "IMAGESFOLDER";
            File childFolder = new File("/mnt/sdcard/FamCal/" + child);
            if (!childFolder.exists()) {
                childFolder.mkdir();
            }
            File compress = new File("/mnt/sdcard/FamCal/" + child + "/" + uuid);
            // A compressed file left by an earlier attempt is uploaded as is, without compressing
            // it again.
            if (compress.exists()) {
                new UploadModel(context, Uri.parse(compress.getPath()).toString(), tm).upload();
                return;
            }

            // Thumbnail path: a centre-square bitmap built with size 288, rotated by the EXIF
            // orientation of the source.
            if (uuid.contains("_s")) {
                compress.createNewFile();
                int angle = BitmapHelper.getExifOrientation(path);
                Bitmap rotaBitmap = BitmapHelper.resizescreen(BitmapHelper.centerSquareScaleBitmap1(path, 288), angle);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                int options = 100;
                int lengths = baos.toByteArray().length / 1024;
                // Quality trace: the loop compresses at 100, 85, 70, 55, 40, 25 and 10 while the
                // result stays above 10 KB. When options has fallen to -5, it makes one last pass
                // at 20 and stops without measuring again.
                while (lengths > 10) {
                    baos.reset();
                    if (options < 10) {
                        rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                        break;
                    }
                    rotaBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    lengths = baos.toByteArray().length / 1024;
                    options = options - 15;
                }
                FileOutputStream fos = new FileOutputStream(compress);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                rotaBitmap.recycle();
                new UploadModel(context, Uri.parse(compress.getPath()).toString(), tm).upload();
                return;
            }
            // Full-image path: the source is decoded whole and rotated by its EXIF orientation
            // before compression.
            compress.createNewFile();
            int angle = BitmapHelper.getExifOrientation(path);
            FileInputStream imagestream = new FileInputStream(new File(path));
            Bitmap bitmap = BitmapFactory.decodeStream(imagestream);
            imagestream.close();
            bitmap = BitmapHelper.resizescreen(bitmap, angle);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            int lengths = baos.toByteArray().length / 1024;
            // Here the steps are 100, 85, 70, 55 and 40. When options reaches 25, the loop writes
            // a final pass at quality 30 and stops.
            while (lengths > 100) {
                baos.reset();
                if (options < 30) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                    break;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                lengths = baos.toByteArray().length / 1024;
                options = options - 15;
            }
            if (baos.toByteArray().length / 1024 > 100) {
                // Still too large: scale the image down and compress once more
                double scalefactor = (double) baos.toByteArray().length / 1024 / 100;
                // scalefactor is the size in KB divided by 100. Each side is scaled by the square
                // root of its inverse, so the pixel count shrinks by that factor. For example, 400
                // KB gives a factor of 4, sides scaled by 0.5, and a quarter of the pixels.
                double scalesize = 1 / scalefactor;
                Bitmap smallbitmap = BitmapHelper.small(bitmap, (float) Math.sqrt(scalesize));
                baos.reset();
                smallbitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            }
            FileOutputStream fos = new FileOutputStream(compress);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            bitmap.recycle();
            new UploadModel(context, Uri.parse(compress.getPath()).toString(), tm).upload();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads each pending comment through insertcomments, which stamps it with its own network
     * time.
     */
    public void uploadcommentsdata(Context context, String circleid, long updatetime) {
        ArrayList<CommentsDao> commentsDaos = db.getcommentsneedupload(circleid);
        for (int i = 0; i < commentsDaos.size(); i++) {
            insertcomments(context, commentsDaos.get(i));
        }

    }

    /**
     * Uploads every locally pending note through insertTaskorNote, with needinsert false.
     */
    public void uploadnotedata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        ArrayList<NoteDao> noteDaos = db.getnoteneedupload(circleid);
        for (int i = 0; i < noteDaos.size(); i++) {
            FamilyAllData thistable = DaoHelper.getTableTaskAndNote(null, noteDaos.get(i));
            insertTaskorNote(context, thistable, db, updatetime, false);
        }
    }

    /**
     * Uploads every local token row that still needs sending, through insertdevicetoken.
     */
    public void uploadtokendata(Context context, String circleid) {
        ArrayList<FamilyToken> tokenuploadlist = db.gettokensneedupload(circleid);
        for (int i = 0; i < tokenuploadlist.size(); i++) {
            insertdevicetoken(context, tokenuploadlist.get(i));
        }
    }

    /**
     * Uploads every pending activity through insertaction, which still checks the local status
     * before saving.
     */
    public void uploadactiondata(Context context, String circleid, DynamoDBMapper mapper, long updatetime) {
        ArrayList<ActionDao> uploadlist = db.getactionneedupload(circleid);
        for (int i = 0; i < uploadlist.size(); i++) {
            insertaction(context, circleid, uploadlist.get(i));
        }
    }


    /**
     * Finds the circle of an email at sign-in and loads its members. An email with upper case is
     * first looked up as typed, and any match there counts. Otherwise, or if nothing was found,
     * the lower-cased email has to match exactly one record. Service errors report 1; other errors
     * set the network flag to false.
     */
    public void downloadusercircleid(Context context, String newemail, DynamoDBMapper mapper, DbManagerTaskResult result, AmazonDynamoDB ddb,
                                     long updatetime, boolean isNeedInsertToken) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        String oldcircle = mySharedPreferences.getString("circleID", "");
        Log.v("mtest", "aaaaa");
        try {

            boolean needchangelow = StringCaseUtil.HasHighCase(newemail);
            if (needchangelow) {
                Log.v("mtest", "aaaaa11");
                Condition rangeKeyCondition = new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue().withS(newemail));
                Log.v("mtest", "aaaaa222");
                QueryRequest queryRequest = new QueryRequest();

                queryRequest.setTableName("FamilyMember");
                queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                Log.v("mtest", "aaaaa3333");
                List<FamilyMember> results = mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems());

                // A removed record sets removebycircle and the user, and loads members with
                // isSameCircleID false. A live record records whether the name is missing, loads
                // members, keeps the stored email and syncs the theme.
                if (results.size() > 0) {
                    if (results.get(0).getMemberFamilyName() != null && results.get(0).getMemberFamilyName().contains("------UserDelete------")) {
                        Log.v("mtest", "beiyichu");
                        result.setRemovebycircle(true);
                        result.setUserDao(DaoHelper.getUserDao(results.get(0)));
                        downloaduserdata(context, results.get(0).getMemberFamilyID(), newemail, mapper, result, ddb, false, updatetime, isNeedInsertToken);
                    } else {
                        result.setRemovebycircle(false);
                        if (results.get(0).getMemberName() == null) {
                            result.setUsernameisnull(true);
                        } else {
                            result.setUsernameisnull(false);
                        }
                        downloaduserdata(context, results.get(0).getMemberFamilyID(), newemail, mapper, result, ddb, true, updatetime, isNeedInsertToken);
                        // On a normal sign-in, a circle different from the stored "circleID"
                        // preference clears the result user.
                        if (!isNeedInsertToken) {
                            if (!oldcircle.equals(results.get(0).getMemberFamilyID())) {
                                result.setUserDao(null);
                            }
                        }
                        result.setUserEmail(results.get(0).getMemberEmail());
                        // A server theme different from the current one is adopted and saved, and
                        // changetheme tells the UI about it.
                        if (MyApplication.whichtheme != results.get(0).getUserTheme()) {
                            MyApplication.changetheme = true;
                            MyApplication.whichtheme = results.get(0).getUserTheme();
                            spHelper.setWhichtheme(MyApplication.whichtheme);
                        }
                    }
                    // Returning here skips the checkowner reset at the end.
                    return;
                }
            }
            newemail = StringCaseUtil.changelowcase(newemail);
            Log.v("mtest", "aaaaa11");
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(newemail));
            Log.v("mtest", "aaaaa222");
            QueryRequest queryRequest = new QueryRequest();

            queryRequest.setTableName("FamilyMember");
            queryRequest.addKeyConditionsEntry("memberEmail", rangeKeyCondition);
            QueryResult queryResult = ddb.query(queryRequest);
            Log.v("mtest", "aaaaa3333");
            List<FamilyMember> results = mapper.marshallIntoObjects(
                    FamilyMember.class, queryResult.getItems());
            Log.v("mtest", "aaaaa4444");

            Log.v("mtest", "querylistsize" + results.size());

            // The lower-cased lookup requires exactly one record.
            if (results.size() == 1) {
                if (results.get(0).getMemberFamilyName() != null && results.get(0).getMemberFamilyName().contains("------UserDelete------")) {
                    Log.v("mtest", "beiyichu");
                    result.setRemovebycircle(true);
                    result.setUserDao(DaoHelper.getUserDao(results.get(0)));
                    downloaduserdata(context, results.get(0).getMemberFamilyID(), newemail, mapper, result, ddb, false, updatetime, isNeedInsertToken);
                } else {
                    result.setRemovebycircle(false);
                    if (results.get(0).getMemberName() == null) {
                        result.setUsernameisnull(true);
                    } else {
                        result.setUsernameisnull(false);
                    }
                    downloaduserdata(context, results.get(0).getMemberFamilyID(), newemail, mapper, result, ddb, true, updatetime, isNeedInsertToken);
                    if (!isNeedInsertToken) {
                        if (!oldcircle.equals(results.get(0).getMemberFamilyID())) {
                            result.setUserDao(null);
                        }
                    }
                    result.setUserEmail(results.get(0).getMemberEmail());
                    if (MyApplication.whichtheme != results.get(0).getUserTheme()) {
                        MyApplication.changetheme = true;
                        MyApplication.whichtheme = results.get(0).getUserTheme();
                        spHelper.setWhichtheme(MyApplication.whichtheme);
                    }
                }
            } else {
                // No unique record was found, so the local rows for the email are removed and no
                // user is returned.
                db.deleteallthisemailuser(newemail);

                result.setUserDao(null);
            }
            // checkowner is cleared once the sign-in lookup has finished on this path.
            MyApplication.checkowner = false;
        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
            result.setInserttype(1);
        } catch (Exception e) {
            e.printStackTrace();
            result.setIsnetworkconnect(false);
        }
    }


    /**
     * Reconciles the circle's local members with the server, repairs ownership and works out
     * purchase status. Each server member is merged into its local row or inserted if new. Its
     * images are queued for download, or, when only inline data exists, shrunk and uploaded. Zero
     * or several owners are corrected when MyApplication.checkowner is set, and zero owners are
     * corrected in any case. Unless isNeedInsertToken is set, local users absent on the server are
     * deleted.
     */
    public void downloaduserdata(Context context, String circleid, String email, DynamoDBMapper mapper, DbManagerTaskResult result, AmazonDynamoDB ddb,
                                 boolean isSameCircleID, long updatetime, boolean isNeedInsertToken) {
        try {
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));

            getallcircleuser(circleid);
            ArrayList<UserDao> fimdbuysuser = new ArrayList<>();
            ArrayList<String> needdownloadicos = new ArrayList<>();
            ArrayList<FamilyMember> changelist = new ArrayList<>();
            ArrayList<FamilyMember> finduserlist = new ArrayList<>();
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            // Every page is collected first, so the owner count and the candidate list cover the
            // whole circle.
            while (hasnext) {
                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                queryRequest.setTableName("FamilyMember");
                queryRequest.setIndexName("GetFamilyUsers");
                queryRequest.addKeyConditionsEntry("memberFamilyID", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);
                finduserlist.addAll(mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems()));


            }

            String ownerid = "";
            boolean hasfinduser = false;
            for (int i = 0; i < userslist.size(); i++) {
                if (userslist.get(i).isRegister()) {
                    ownerid = userslist.get(i).getUserEmail();
                    hasfinduser = true;
                    break;
                }
            }
            // Becomes true when the first registered server member differs from the local owner.
            boolean isdeletebefore = false;
            if (hasfinduser) {
                for (int j = 0; j < finduserlist.size(); j++) {
                    if (finduserlist.get(j).getIsRegister()) {
                        if (ownerid.equals(finduserlist.get(j).getMemberEmail())) {

                        } else {
                            isdeletebefore = true;
                        }
                        break;
                    }
                }
            }

            // Counts registered members on the server. The repair steps below use it to detect
            // zero or several owners.
            int ownercount = 0;
            for (FamilyMember familyMember : finduserlist) {
                if (familyMember.getIsRegister()) {
                    ownercount++;
                }
                // Child accounts are never owner candidates; changelist holds every other member.
                if (!familyMember.getIsChildAccount()) {
                    changelist.add(familyMember);
                }

                UserDao finduser = DaoHelper.getUserDao(familyMember);
                // Purchasers are members whose SpareField3 expiry is set and equals neither of the
                // two fixed timestamp strings.
                if (finduser.getUserSpareField3() != null && !finduser.getUserSpareField3().equals("") && !finduser.getUserSpareField3().equals("2000-01-01 00:00:00")) {
                    if (!finduser.getUserSpareField3().equals("2001-01-01 00:00:00")) {
                        fimdbuysuser.add(finduser);
                    }
                }
                // In the member's own circle, the registered member becomes the result user; a
                // later registered member overwrites an earlier one.
                if (finduser.isRegister() && isSameCircleID) {
                    result.setUserDao(finduser);
                }


                UserDao finduserfromphone = null;
                for (int i = 0; i < userslist.size(); i++) {
                    if (userslist.get(i).getUserEmail().equals(finduser.getUserEmail())) {
                        finduserfromphone = userslist.get(i);
                        userslist.remove(i);
                        break;
                    }
                }


                if (finduserfromphone != null) {
                    if (finduserfromphone.getCircleName() != null && finduserfromphone.getCircleName().contains("------UserDelete------")) {
                        if (finduserfromphone.getSyncstatus() == 0) {
                            if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                                if (finduser.getUserSpareField2().equals(finduserfromphone.getUserSpareField2()) && finduserfromphone.getIconsync() == 1) {

                                } else {
                                    if (finduserfromphone.getIconupdate() != 1) {
                                        String key = finduser.getUserSpareField2();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicos.add(key + "icon");
                                        }
                                    }
                                }
                            } else {
                                // With no icon key but with inline icon data, the icon is uploaded
                                // instead, tracked in allkeys by email. When the string length
                                // divided by 1024 exceeds 15, the data is encoded again first.
                                if (finduser.getUserIcon() != null && !finduser.getUserIcon().equals("")) {
                                    String key = finduser.getUserEmail();
                                    if (!MyApplication.allkeys.contains(key)) {
                                        MyApplication.allkeys.add(key);
                                        if (finduser.getUserIcon().length() / 1024 > 15) {
                                            Bitmap bitmap = BitmapHelper.stringtobitmap(finduser.getUserIcon());
                                            String newstring = BitmapHelper.bitmaptostring(bitmap, false);
                                            finduser.setUserIcon(newstring);
                                            if (bitmap != null) {
                                                bitmap.recycle();
                                            }
                                        }
                                        TransferController.uploadactions(context, 2, finduser.getUserIcon(), finduser.getUserEmail());
                                    }
                                }
                            }
                            if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                                if (finduser.getUserSpareField1().equals(finduserfromphone.getUserSpareField1()) && finduserfromphone.getBacksync() == 1) {

                                } else {
                                    if (finduserfromphone.getBackupdate() != 1) {
                                        String key = finduser.getUserSpareField1();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicos.add(key + "back");
                                        }
                                    }
                                }
                            } else {
                                if (finduser.getCircleImg() != null && !finduser.getCircleImg().equals("")) {
                                    String key1 = finduser.getCircleID();
                                    if (!MyApplication.allkeys.contains(key1)) {
                                        MyApplication.allkeys.add(key1);
                                        // Inline background data is encoded again when its string
                                        // length divided by 1024 exceeds 100, with
                                        // bitmaptostring's second argument true rather than false
                                        // as for icons.
                                        if (finduser.getCircleImg().length() / 1024 > 100) {
                                            Bitmap bitmap = BitmapHelper.stringtobitmap(finduser.getCircleImg());
                                            String newstring = BitmapHelper.bitmaptostring(bitmap, true);
                                            finduser.setCircleImg(newstring);
                                            if (bitmap != null) {
                                                bitmap.recycle();
                                            }
                                        }
                                        TransferController.uploadactions(context, 1, finduser.getCircleImg(), finduser.getUserEmail());
                                    }
                                }
                            }

                            db.updateuser(finduser, false);
                        }

                    } else {
                        // As in downloaduser, an owner mismatch forces the update even when the
                        // local row's status is not 0.
                        if (finduserfromphone.getSyncstatus() == 0 || isdeletebefore) {

                            Log.v("mtest", "update user" + finduser.getUserEmail());

                            if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                                if (finduser.getUserSpareField2().equals(finduserfromphone.getUserSpareField2()) && finduserfromphone.getIconsync() == 1) {

                                } else {

                                    if (finduserfromphone.getIconupdate() != 1) {
                                        String key = finduser.getUserSpareField2();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicos.add(key + "icon");
                                        }
                                    }

                                }
                            } else {
                                if (finduser.getUserIcon() != null && !finduser.getUserIcon().equals("")) {
                                    String key = finduser.getUserEmail();
                                    if (!MyApplication.allkeys.contains(key)) {
                                        MyApplication.allkeys.add(key);
                                        if (finduser.getUserIcon().length() / 1024 > 15) {
                                            Bitmap bitmap = BitmapHelper.stringtobitmap(finduser.getUserIcon());
                                            String newstring = BitmapHelper.bitmaptostring(bitmap, false);
                                            finduser.setUserIcon(newstring);
                                            if (bitmap != null) {
                                                bitmap.recycle();
                                            }
                                        }
                                        TransferController.uploadactions(context, 2, finduser.getUserIcon(), finduser.getUserEmail());
                                    }
                                }
                            }
                            if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                                if (finduser.getUserSpareField1().equals(finduserfromphone.getUserSpareField1()) && finduserfromphone.getBacksync() == 1) {

                                } else {
                                    if (finduserfromphone.getBackupdate() != 1) {
                                        String key = finduser.getUserSpareField1();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicos.add(key + "back");
                                        }
                                    }
                                }
                            } else {
                                if (finduser.getCircleImg() != null && !finduser.getCircleImg().equals("")) {
                                    String key1 = finduser.getCircleID();
                                    if (!MyApplication.allkeys.contains(key1)) {
                                        MyApplication.allkeys.add(key1);
                                        if (finduser.getCircleImg().length() / 1024 > 100) {
                                            Bitmap bitmap = BitmapHelper.stringtobitmap(finduser.getCircleImg());
                                            String newstring = BitmapHelper.bitmaptostring(bitmap, true);
                                            finduser.setCircleImg(newstring);
                                            if (bitmap != null) {
                                                bitmap.recycle();
                                            }
                                        }
                                        TransferController.uploadactions(context, 1, finduser.getCircleImg(), finduser.getUserEmail());
                                    }
                                }
                            }
                            db.updateuser(finduser, false);
                        }
                    }
                } else {
                    finduser.setColorForCurUser(finduser.getUserownercolor());
                    db.insertuser(finduser, true);
                    if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                        String key = finduser.getUserSpareField2();
                        if (!MyApplication.allkeys.contains(key)) {
                            MyApplication.allkeys.add(key);
                            needdownloadicos.add(key + "icon");
                        }
                    } else {
                        if (finduser.getUserIcon() != null && !finduser.getUserIcon().equals("")) {
                            String key = finduser.getUserEmail();
                            if (!MyApplication.allkeys.contains(key)) {
                                MyApplication.allkeys.add(key);
                                if (finduser.getUserIcon().length() / 1024 > 15) {
                                    Bitmap bitmap = BitmapHelper.stringtobitmap(finduser.getUserIcon());
                                    String newstring = BitmapHelper.bitmaptostring(bitmap, false);
                                    finduser.setUserIcon(newstring);
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }
                                TransferController.uploadactions(context, 2, finduser.getUserIcon(), finduser.getUserEmail());
                            }

                        }
                    }
                    if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                        String key = finduser.getUserSpareField1();
                        if (!MyApplication.allkeys.contains(key)) {
                            MyApplication.allkeys.add(key);
                            needdownloadicos.add(key + "back");
                        }
                    } else {
                        if (finduser.getCircleImg() != null && !finduser.getCircleImg().equals("")) {
                            String key1 = finduser.getCircleID();
                            if (!MyApplication.allkeys.contains(key1)) {
                                MyApplication.allkeys.add(key1);
                                if (finduser.getCircleImg().length() / 1024 > 100) {
                                    Bitmap bitmap = BitmapHelper.stringtobitmap(finduser.getCircleImg());
                                    String newstring = BitmapHelper.bitmaptostring(bitmap, true);
                                    finduser.setCircleImg(newstring);
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }
                                TransferController.uploadactions(context, 1, finduser.getCircleImg(), finduser.getUserEmail());
                            }

                        }
                    }
                    Log.v("mtest", "insert user" + finduser.getUserEmail()+"   "+finduser.getCircleID());
                }
            }

            // Make sure the circle ends up with exactly one owner
            if (MyApplication.checkowner) {
                if (changelist.size() > 0) {
                    // No owner: the candidate with the lowest memberOrder is promoted locally and
                    // on the server, and becomes the result user. A missing family name is filled
                    // from the first candidate whose name is not null.
                    if (ownercount == 0) {
                        Collections.sort(changelist, comparatororder);
                        db.updateuserownerinfo(changelist.get(0).getMemberEmail(), 0);
                        changelist.get(0).setIsRegister(true);
                        result.setUserDao(DaoHelper.getUserDao(changelist.get(0)));
                        String familyname = changelist.get(0).getMemberFamilyName();
                        if (familyname == null || familyname.equals("")) {
                            String thiscirclename = "";
                            for (int m = 0; m < changelist.size(); m++) {
                                if (changelist.get(m).getMemberFamilyName() != null) {
                                    thiscirclename = changelist.get(m).getMemberFamilyName();
                                    break;
                                }
                            }
                            changelist.get(0).setMemberFamilyName(thiscirclename);
                        }
                        mapper.save(changelist.get(0));
                        ownercount = 1;
                    } else if (ownercount != 1) {
                        Collections.sort(changelist, comparatororder);
                        // Several owners: if any candidate has a non-null SpareField1, owners
                        // whose SpareField1 is null or empty are demoted. Otherwise the first
                        // owner in order keeps the flag and the rest are demoted.
                        boolean hasrealuser = false;
                        for (int i = 0; i < changelist.size(); i++) {
                            if (changelist.get(i).getUserSpareField1() != null) {
                                hasrealuser = true;
                                break;
                            }
                        }
                        int membernumber = 0;
                        for (int i = 0; i < changelist.size(); i++) {
                            if (hasrealuser) {
                                String key1 = changelist.get(i).getUserSpareField1();
                                if (changelist.get(i).getIsRegister() && (key1 == null || key1.equals(""))) {
                                    changelist.get(i).setIsRegister(false);
                                    mapper.save(changelist.get(i));
                                }
                            } else if (changelist.get(i).getIsRegister() && ++membernumber != 1) {
                                changelist.get(i).setIsRegister(false);
                                mapper.save(changelist.get(i));
                            }
                        }
                    }
                }
                MyApplication.checkowner = false;
            }

            // Even without the checkowner pass, a circle with no owner gets one the same way.
            // After a promotion above, ownercount is 1 and this block is skipped.
            if (ownercount == 0 && changelist.size() > 0) {
                Collections.sort(changelist, comparatororder);
                result.setUserDao(DaoHelper.getUserDao(changelist.get(0)));
                db.updateuserownerinfo(changelist.get(0).getMemberEmail(), 0);
                changelist.get(0).setIsRegister(true);
                String familyname = changelist.get(0).getMemberFamilyName();
                if (familyname == null || familyname.equals("")) {
                    String thiscirclename = "";
                    for (int i = 0; i < changelist.size(); i++) {
                        if (changelist.get(i).getMemberFamilyName() != null) {
                            thiscirclename = changelist.get(i).getMemberFamilyName();
                            break;
                        }
                    }
                    changelist.get(0).setMemberFamilyName(thiscirclename);
                }
                mapper.save(changelist.get(0));
            }

            UserDao owner = result.getUserDao();
            UserDao thisowner;
            int ownerisbuy1;
            int oldownerisbuy;
            if (owner != null && owner.isRegister()) {
                // isIAB is true when the app is pro or GoldHelper finds the owner gold at
                // updatetime. ownerisbuy1 mirrors that as 1 or 0.
                boolean owerisbuy = GoldHelper.getstaticisgold(owner, updatetime);
                thisowner = db.getuserbyhaveuserID(owner.getUserEmail());
                if (MyApplication.ispro) {
                    MyApplication.isIAB = true;
                    ownerisbuy1 = 1;
                } else if (!owerisbuy) {
                    MyApplication.isIAB = false;
                    ownerisbuy1 = 0;
                } else {
                    MyApplication.isIAB = true;
                    ownerisbuy1 = 1;
                }

                // When the owner counts as paying, the local owner's gold flag is set to 1 if it
                // differs. oldownerisbuy keeps the previous value for the checks below.
                if (ownerisbuy1 == 1 && thisowner != null) {
                    oldownerisbuy = thisowner.getIsgold();
                    if (oldownerisbuy != ownerisbuy1) {
                        db.updateusergoldinfo(thisowner, ownerisbuy1);
                    }
                } else {
                    oldownerisbuy = 0;
                }
            } else {
                oldownerisbuy = 0;
                ownerisbuy1 = 0;
                thisowner = null;
            }

            // With no paying owner, the purchaser with the latest expiry decides. An expiry after
            // updatetime, parsed as UTC, turns isIAB on and stores that purchaser's email as
            // "buyuseremail".
            MyApplication.havebuyuser = false;
            if (ownerisbuy1 == 0) {
                SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formate.setTimeZone(TimeZone.getTimeZone("UTC"));
                boolean isbuyuserself = false;
                if (fimdbuysuser.size() > 0) {
                    Collections.sort(fimdbuysuser, comparator);
                    UserDao buysuser = fimdbuysuser.get(fimdbuysuser.size() - 1);
                    MyApplication.havebuyuser = true;
                    String time = buysuser.getUserSpareField3();
                    try {
                        if (formate.parse(time).getTime() > updatetime) {
                            MyApplication.isIAB = true;

                            SharedPreferences mySharedPreferences1 = context.getSharedPreferences(context.getPackageName() + "_preferences",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences1.edit();
                            editor.putString("buyuseremail", buysuser.getUserEmail());
                            editor.commit();
                            ownerisbuy1 = 1;
                        } else {
                            ownerisbuy1 = 0;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        ownerisbuy1 = 0;
                    }
                    isbuyuserself = buysuser.getUserEmail().equals(email);
                }
                if (thisowner != null) {
                    oldownerisbuy = thisowner.getIsgold();
                    if (oldownerisbuy != ownerisbuy1) {
                        db.updateusergoldinfo(thisowner, ownerisbuy1);
                        // showrenew is set when the owner's gold flag drops to 0 and the latest
                        // purchaser is the signed-in user.
                        if (ownerisbuy1 == 0 && isbuyuserself) {
                            MyApplication.showrenew = true;
                        }
                    }
                }
            }

            if (needdownloadicos.size() > 0) {
                TransferController.downloadicons(context, needdownloadicos);
            }

            // With isNeedInsertToken set, stale local users are kept.
            if (isNeedInsertToken) {
                return;
            }

            for (int i = 0; i < userslist.size(); i++) {

                // If gold was just lost and the departing user is the stored purchaser, the stored
                // email is cleared and that user's name is kept in quitbuyusername.
                if (ownerisbuy1 == 0 && oldownerisbuy == 1) {
                    SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                            Context.MODE_PRIVATE);
                    if (mySharedPreferences.getString("buyuseremail", "").equals(userslist.get(i).getUserEmail())) {
                        SharedPreferences.Editor editor = mySharedPreferences.edit();

                        editor.putString("buyuseremail", "");
                        editor.commit();
                        MyApplication.quitbuyusername = userslist.get(i).getUserName();
                        MyApplication.showrenew = false;
                    }
                }
                db.deleteuser(userslist.get(i).getUserEmail());
                Log.v("mtest", "download  user delete" + userslist.get(i).getUserID());
            }


        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {

        }
    }


    /**
     * A lighter refresh of the circle's local members, without ownership or purchase checks. Local
     * users missing on the server are deleted at the end.
     */
    public void downloaduserdata(Context context, String circleid, DynamoDBMapper mapper, AmazonDynamoDB ddb) {
        try {
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));

            getallcircleuser(circleid);
            ArrayList<String> needdownloadicos = new ArrayList<>();
            Log.v("mtest", "userr   " + circleid + "   " + userslist.size());
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            while (hasnext) {
                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                queryRequest.setTableName("FamilyMember");
                queryRequest.setIndexName("GetFamilyUsers");
                queryRequest.addKeyConditionsEntry("memberFamilyID", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);
                List<FamilyMember> finduserlist = mapper.marshallIntoObjects(
                        FamilyMember.class, queryResult.getItems());
                // Each page is merged as it arrives, and local rows, whether marked or normal, are
                // updated only when their status is 0. Images with a changed or unsynced key are
                // queued without checking for pending local uploads. Inline images are uploaded
                // without being encoded again.
                for (FamilyMember familyMember : finduserlist) {
                    UserDao finduser = DaoHelper.getUserDao(familyMember);

                    UserDao finduserfromphone = null;
                    for (int i = 0; i < userslist.size(); i++) {
                        if (userslist.get(i).getUserEmail().equals(finduser.getUserEmail())) {
                            finduserfromphone = userslist.get(i);
                            userslist.remove(i);
                            break;
                        }
                    }


                    if (finduserfromphone != null) {
                        if (finduserfromphone.getCircleName() != null && finduserfromphone.getCircleName().contains("------UserDelete------")) {
                            if (finduserfromphone.getSyncstatus() == 0) {
                                if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                                    if (finduser.getUserSpareField2().equals(finduserfromphone.getUserSpareField2()) && finduserfromphone.getIconsync() == 1) {

                                    } else {
                                        Log.v("mtest", "    download  fffuck  888 " + finduserfromphone.getUserSpareField2() + "   " + finduser.getUserSpareField2() + "   " + finduserfromphone.getIconsync());
                                        String key = finduser.getUserSpareField2();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicos.add(key + "icon");
                                        }
                                    }
                                } else {
                                    if (finduser.getUserIcon() != null && !finduser.getUserIcon().equals("")) {
                                        String key = finduser.getUserEmail();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            TransferController.uploadactions(context, 2, finduser.getUserIcon(), finduser.getUserEmail());
                                        }
                                    }
                                }
                                if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                                    if (finduser.getUserSpareField1().equals(finduserfromphone.getUserSpareField1()) && finduserfromphone.getBacksync() == 1) {

                                    } else {
                                        Log.v("mtest", "    download  fffuck  55 " + finduserfromphone.getUserSpareField1() + "   " + finduser.getUserSpareField1() + "   " + finduserfromphone.getBacksync());
                                        String key = finduser.getUserSpareField1();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicos.add(key + "back");
                                        }
                                    }
                                } else {
                                    if (finduser.getCircleImg() != null && !finduser.getCircleImg().equals("")) {
                                        String key1 = finduser.getCircleID();
                                        if (!MyApplication.allkeys.contains(key1)) {
                                            MyApplication.allkeys.add(key1);
                                            TransferController.uploadactions(context, 1, finduser.getCircleImg(), finduser.getUserEmail());
                                        }
                                    }
                                }
                                db.updateuser(finduser, false);
                            }

                        } else {
                            if (finduserfromphone.getSyncstatus() == 0) {
                                if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                                    if (finduser.getUserSpareField2().equals(finduserfromphone.getUserSpareField2()) && finduserfromphone.getIconsync() == 1) {

                                    } else {
                                        Log.v("mtest", "    download  fffuck  7777 " + finduserfromphone.getUserSpareField2() + "   " + finduser.getUserSpareField2() + "   " + finduserfromphone.getIconsync());
                                        String key = finduser.getUserSpareField2();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicos.add(key + "icon");
                                        }
                                    }
                                } else {
                                    if (finduser.getUserIcon() != null && !finduser.getUserIcon().equals("")) {
                                        String key = finduser.getUserEmail();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            TransferController.uploadactions(context, 2, finduser.getUserIcon(), finduser.getUserEmail());
                                        }
                                    }
                                }
                                if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                                    if (finduser.getUserSpareField1().equals(finduserfromphone.getUserSpareField1()) && finduserfromphone.getBacksync() == 1) {

                                    } else {
                                        Log.v("mtest", "    download  fffuck  66 " + finduserfromphone.getUserSpareField1() + "   " + finduser.getUserSpareField1() + "   " + finduserfromphone.getBacksync());
                                        String key = finduser.getUserSpareField1();
                                        if (!MyApplication.allkeys.contains(key)) {
                                            MyApplication.allkeys.add(key);
                                            needdownloadicos.add(key + "back");
                                        }
                                    }
                                } else {
                                    if (finduser.getCircleImg() != null && !finduser.getCircleImg().equals("")) {
                                        String key1 = finduser.getCircleID();
                                        if (!MyApplication.allkeys.contains(key1)) {
                                            MyApplication.allkeys.add(key1);
                                            TransferController.uploadactions(context, 1, finduser.getCircleImg(), finduser.getUserEmail());
                                        }
                                    }
                                }
                                db.updateuser(finduser, false);
                                Log.v("mtest", "update userwwwww" + finduser.getUserEmail());
                            }
                        }
                    } else {
                        finduser.setColorForCurUser(finduser.getUserownercolor());
                        db.insertuser(finduser, true);
                        if (finduser.getUserSpareField2() != null && !finduser.getUserSpareField2().equals("")) {
                            String key = finduser.getUserSpareField2();
                            if (!MyApplication.allkeys.contains(key)) {
                                MyApplication.allkeys.add(key);
                                needdownloadicos.add(key + "icon");
                            }
                        } else {
                            if (finduser.getUserIcon() != null && !finduser.getUserIcon().equals("")) {
                                String key = finduser.getUserEmail();
                                if (!MyApplication.allkeys.contains(key)) {
                                    MyApplication.allkeys.add(key);
                                    TransferController.uploadactions(context, 2, finduser.getUserIcon(), finduser.getUserEmail());
                                }

                            }
                        }
                        if (finduser.getUserSpareField1() != null && !finduser.getUserSpareField1().equals("")) {
                            String key = finduser.getUserSpareField1();
                            if (!MyApplication.allkeys.contains(key)) {
                                MyApplication.allkeys.add(key);
                                needdownloadicos.add(key + "back");
                            }
                        } else {
                            if (finduser.getCircleImg() != null && !finduser.getCircleImg().equals("")) {
                                String key1 = finduser.getCircleID();
                                if (!MyApplication.allkeys.contains(key1)) {
                                    MyApplication.allkeys.add(key1);
                                    TransferController.uploadactions(context, 1, finduser.getCircleImg(), finduser.getUserEmail());
                                }
                            }
                        }
                        Log.v("mtest", "insert userwwwwwww" + finduser.getUserEmail());
                    }
                }


            }
            if (needdownloadicos.size() > 0) {
                TransferController.downloadicons(context, needdownloadicos);
            }

            for (int i = 0; i < userslist.size(); i++) {
                db.deleteuser(userslist.get(i).getUserEmail());
            }

        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {

        }
    }


    /**
     * Mirrors the circle's server tokens locally. A token matched by device token is updated when
     * its user or endpoint differs, and an unknown one is inserted with status 0.
     */
    public void downloadtokendata(Context context, String circleid, DynamoDBMapper mapper, AmazonDynamoDB ddb) {
        try {
            getallcirlcetoken(circleid);
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.EQ)
                    .withAttributeValueList(new AttributeValue().withS(circleid));
            Map<String, AttributeValue> exculsiveStartEntry = null;
            boolean hasnext = true;
            while (hasnext) {
                QueryRequest queryRequest = new QueryRequest();
                queryRequest.setTableName("FamilyToken");
                queryRequest.setIndexName("Get-tokenFamilyID-index");
                queryRequest.setExclusiveStartKey(exculsiveStartEntry);
                queryRequest.addKeyConditionsEntry("circleID", rangeKeyCondition);
                QueryResult queryResult = ddb.query(queryRequest);
                exculsiveStartEntry = queryResult.getLastEvaluatedKey();
                hasnext = (exculsiveStartEntry != null);
                List<FamilyToken> gettokenlist = mapper.marshallIntoObjects(
                        FamilyToken.class, queryResult.getItems());
                if (gettokenlist.size() > 0) {
                    for (FamilyToken token : gettokenlist) {

                        FamilyToken rtoken = null;
                        for (int m = 0; m < tokenslist.size(); m++) {

                            // A matched token is removed from tokenslist, so only unmatched local
                            // tokens remain for the deletion below.
                            if (tokenslist.get(m).getDeviceToken().equals(token.getDeviceToken())) {
                                rtoken = tokenslist.get(m);
                                tokenslist.remove(m);
                                break;
                            }
                        }
                        if (rtoken != null) {
                            if (rtoken.getUserID().equals(token.getUserID()) && rtoken.getEndpointArn().equals(token.getEndpointArn())) {
                            } else {
                                db.updatetoken(token, 0);
                            }
                        } else {
                            db.inserttoken(token, 0);
                        }


                    }


                    // Runs after each non-empty page and deletes the local tokens still unmatched
                    // at that point.
                    for (int m = 0; m < tokenslist.size(); m++) {

                        db.deletetoken(tokenslist.get(m));

                    }
                }
            }


        } catch (AmazonServiceException e) {
            clientManager.wipeCredentialsOnAuthError(e);
        } catch (Exception ex) {

        }
    }


    /**
     * Each getall* helper replaces a snapshot field with fresh rows for one circle, and has to run
     * before the download helper that reads the same field.
     */
    private void getallactions(String circleid) {
        actionlist = db.getallactions(circleid);
    }

    /**
     * Also logs each user's icon and background sync flags.
     */
    private void getallcircleuser(String circleid) {

        userslist = db.getallusers(circleid);
        for (int i = 0; i < userslist.size(); i++) {
            Log.v("mtest", "download alluser    " + userslist.get(i).getUserEmail() + "    " + userslist.get(i).getIconsync() + "   " + userslist.get(i).getBacksync());
        }
    }

    private void getallevent(String circleid) {
        eventList = db.geteventbycircleid(circleid);
    }

    private void getalltask(String circleid) {
        tasklist = db.gettaskbycircleid(circleid);
    }

    private void getallcontact(String circleid) {
        contactlist = db.getallcontacts(circleid);
    }

    private void getallbirthday(String circleid) {
        birthdaylist = db.getallBirthdays(circleid);
    }

    private void getallcomments(String circleid) {
        commentsDaoslist = db.getallcomments(circleid);
    }

    private void getmemocomments(String circleid) {
        memocommentslists = db.getmemocomments(circleid);
    }

    private void getallanniver(String circleid) {
        annivDaos = db.getallAnnivers(circleid);
    }

    private void getallnote(String circleid) {
        notelist = db.getnotebycircleid(circleid);
    }

    private void getallcirlcetoken(String circleid) {
        tokenslist = db.gettokensyncbycircleid(circleid);
    }


    /**
     * Ensures this device's push token is registered for useremail in circleID. Registration
     * uploads the token row, then inserts the local row or points it to useremail, with status 1.
     * Errors are logged.
     */
    public void createdevicetokenandendpoint(Context context, String useremail, String circleID, boolean isNeedTokenInsert) {
        try {
            SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
            String newdevicetoken = mySharedPreferences.getString("newdevicetoken", "");
            String newendpoint = mySharedPreferences.getString("newendpoint", "");
            String token = newdevicetoken;
            String endpoint = newendpoint;
            // When no token is cached, HMS is asked. An empty answer returns without registering;
            // a fresh token is cached with endpoint "HCM" and forces registration.
            if (token == null || token.equals("")) {
                String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                if (TextUtils.isEmpty(token)) {
                    Log.v("mtest", "aaaaass" + token);
                    return;
                } else {
                    endpoint = "HCM";
                    Log.v("mtest", "aaaaass" + token);
                    Log.v("mtest", "aaaaass  ss " + token);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("newdevicetoken", token);
                    editor.putString("newendpoint", endpoint);
                    editor.putBoolean("neednewtoken", false);
                    editor.commit();
                    isNeedTokenInsert = true;
                }

            }
            if (isNeedTokenInsert) {

                FamilyToken devicetoken = new FamilyToken();
                devicetoken.setCircleID(circleID);
                devicetoken.setUserID(useremail);
                devicetoken.setDeviceToken(token);
                devicetoken.setEndpointArn(endpoint);
                // The upload runs before the local row is inserted or updated.
                insertdevicetoken(context, devicetoken);
                FamilyToken token1 = db.gettoken(token, circleID, endpoint);
                if (token1 == null) {
                    db.inserttoken(devicetoken, 1);
                } else {
                    if (!token1.getUserID().equals(useremail)) {
                        token1.setUserID(useremail);
                        db.updatetoken(token1, 1);
                    }
                }
            }


        } catch (Exception e) {
            Log.v("mtest", e.toString() + "error");
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a non-null context with an active network whose NetworkInfo reports it
     * available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
