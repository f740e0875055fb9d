/*
 * Sends push notifications about shared calendar items to circle members' devices, either through
 * Amazon SNS or, for tokens whose endpoint is "HCM", through one batched request made by
 * MyRequest. A caller first fills the shared message state (alert text, item ID and type,
 * space-separated member IDs) with setsnsid, seteverymessage, setmessage or setbuygoldmessage,
 * then calls one of the setpublish methods. Those methods read users and device tokens from
 * CircleDBHelper and pass each token to setpublishplatform. That method publishes non-HCM tokens
 * at once and returns HCM tokens, which the caller joins into one space-separated batch. publish
 * turns the state into a per-platform JSON payload through getData, where the int type picks item
 * (1), comment (2) or alert-only (3) fields.
 */
package com.obrevio.famcal.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.MessageAttributeValue;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.PublishResult;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.httprequest.MyRequest;
import com.obrevio.famcal.s3helper.Util;
import com.beesoft.famcal.huawei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.codehaus.jackson.map.ObjectMapper;

public class PushHelper {
    private CircleDBHelper db;
    private AmazonSNS sns;
    private String circleID;
    /**
     * Space-separated user IDs of the members to notify, set by setmessage or setsnsid; the
     * publishing methods split it on single spaces.
     */
    private String notifywho;
    /**
     * Notification text that getData puts into every payload; the set methods overwrite it, so the
     * last one called before publishing wins.
     */
    private String alert;
    /**
     * ID of the changed item; getData stores it under a key chosen by objecttype.
     */
    private String objectid;
    /**
     * One of "Event", "Task", "Shopping item", "Birthday", "Memo" or "Anniversary"; type 1
     * payloads match it exactly and call equals on it, so it must be set before a type 1 send.
     */
    private String objecttype;
    private String actiontype;
    /**
     * When true, setsnsid takes the task's TpLocalFK instead of TpLocalPK as the object ID, so
     * setissubtask must run before setsnsid.
     */
    private boolean issubtask;
    /**
     * Event start and end times, used only in Event payloads, formatted by get15Stringtime.
     */
    private long startdate;
    private long enddate;
    private SPHelper spHelper;
    private String username;
    /**
     * Sender identity: the user's email in setmessage, the username argument in setsnsid and
     * seteverymessage; used to skip the sender for comments, as the token lookup key in
     * setpublisheveny and as "userid" in comment payloads.
     */
    private String userID;
    private TimeZone timeZone;
    /**
     * Sent only in comment (type 2) payloads.
     */
    private String memoid;


    /**
     * Circle members loaded by setpublishbuyinfos, setpublishcomments and setsnsid; getuser reads
     * it, so setpublish depends on one of these having run earlier on the same instance.
     */
    private ArrayList<UserDao> userDaos;
    /**
     * Reloaded by each publishing method before use.
     */
    private ArrayList<FamilyToken> tokenDaos;

    /**
     * Builds the SNS client from the credentials provider given by Util and, when
     * AmazonClientManager.CLOUD is non-null, replaces its default endpoint. The time zone is read
     * once here, so setsnsid keeps using it even if SPHelper's setting changes later.
     */
    public PushHelper(Context context, String circleID, CircleDBHelper db ) {
        this.circleID = circleID;
        this.db = db;
        AWSCredentialsProvider CredentialsProvider = Util.getCredProvider(context);
        sns = new AmazonSNSClient(CredentialsProvider);
        if (AmazonClientManager.CLOUD != null) {
            sns.setEndpoint(AmazonClientManager.CLOUD);
        }
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
    }

    /**
     * Sends a type 3 (alert only) payload to every member of the circle and ignores notifywho.
     * Each user is matched against all tokens with the same user ID, so a user with two devices
     * gets two entries.
     */
    public void setpublishbuyinfos(){
        userDaos = db.getuserbycircleid(circleID);
        tokenDaos = db.gettokenbycircleid(circleID);
        String deviceTokens = "";
        for (int i=0;i<userDaos.size();i++){
            UserDao userDao = userDaos.get(i);
            if (userDao!=null){
                // A failure for one user is swallowed, so the loop moves on to the next user and
                // the tokens already gathered are still sent.
                try {
                    for (int j=0;j<tokenDaos.size();j++){
                        if (userDao.getUserID().equals(tokenDaos.get(j).getUserID())){
                            String token = setpublishplatform(tokenDaos.get(j),3);
                            if (token != null&&!token.equals("")){
                                // Each HCM token is added with a trailing space; tokens t1 and t2
                                // give "t1 t2 ", and the substring below trims this to "t1 t2".
                                deviceTokens+= token + " ";
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        }
        if (deviceTokens!=null&&!deviceTokens.equals("")){
            deviceTokens = deviceTokens.substring(0,deviceTokens.length()-1);
            try {
                // One HCM publish carries all collected tokens; on this path publish sends through
                // MyRequest and does not use the "HCM" endpoint argument.
                publish("HCM",Platform.HCM,deviceTokens,3);
            }catch (Exception e){

            }
        }
    }

    /**
     * Routes one token by its stored endpointArn, testing in this order: exact "HCM", then
     * substrings "FamCal_Android_FCM" (GCM), "FamCalPro" (APNS) and "FamCalDev" (APNS_SANDBOX),
     * with GCM for anything else. It returns the device token only for HCM. Every other case is
     * published here at once and returns null, so callers collect HCM tokens alone. Publish
     * failures are swallowed so that one bad endpoint does not stop the caller's loop.
     */
    public String setpublishplatform(FamilyToken token,int type){
        Log.v("mtest", "Message aaa" + token.getDeviceToken()+ "  " +token.getEndpointArn());
        if (token.getEndpointArn().equals("HCM")){
            return token.getDeviceToken();
        }else if (token.getEndpointArn().contains("FamCal_Android_FCM")){
            try {
                publish(token.getEndpointArn(),Platform.GCM,token.getDeviceToken(),type);
            }catch (Exception e){

            }
        } else if (token.getEndpointArn().contains("FamCalPro")){
            try {
                publish(token.getEndpointArn(),Platform.APNS,token.getDeviceToken(),type);
            }catch (Exception e){

            }
        }else {
            boolean isAWSDev = token.getEndpointArn().contains("FamCalDev");
            try {
                if (isAWSDev){
                    publish(token.getEndpointArn(),Platform.APNS_SANDBOX,token.getDeviceToken(),type);
                }else {
                    publish(token.getEndpointArn(),Platform.GCM,token.getDeviceToken(),type);
                }
            }catch (Exception e){

            }
        }
        return null;
    }



    /**
     * Sends a type 2 (comment) payload to the members in notifywho, using the state from
     * setmessage. A member must be found among the circle's users, have getShownewcomments() equal
     * to 1, and have a user ID different from userID. Unknown IDs are ignored, and a null or empty
     * notifywho sends nothing.
     */
    public void setpublishcomments(){
        userDaos = db.getuserbycircleid(circleID);
        tokenDaos = db.gettokenbycircleid(circleID);
        if (notifywho!=null&&!notifywho.equals("")){
            String[] memberids = notifywho.split(" ");
            String deviceTokens = "";
            for (int i=0;i<memberids.length;i++){
                UserDao userDao = getuser(memberids[i]);
                if (userDao!=null){
                    try {
                        if (userDao.getShownewcomments()==1){
                            for (int j=0;j<tokenDaos.size();j++){
                                // The sender check runs inside the token loop, so it is repeated
                                // for each token. It stays inside the try, so an exception there
                                // only skips this member.
                                if (!userID.equals(userDao.getUserID())){
                                    if (userDao.getUserID().equals(tokenDaos.get(j).getUserID())){
                                        String token = setpublishplatform(tokenDaos.get(j),2);
                                        if (token != null&&!token.equals("")){
                                            deviceTokens+= token + " ";
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }
            if (deviceTokens!=null&&!deviceTokens.equals("")){
                deviceTokens = deviceTokens.substring(0,deviceTokens.length()-1);
                try {
                    publish("HCM",Platform.HCM,deviceTokens,2);
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Prepares task or shopping-item state and returns the alert. It sets userID to the username
     * argument, so a following setpublisheveny sends to that user's own devices. Unlike setsnsid
     * it leaves notifywho, startdate, enddate and memoid as they were. The pushstring format
     * receives subject, action, tasktitle and duedate in that order.
     */
    public String seteverymessage(Context context,String username,boolean isshopping,boolean isdelete,boolean isnewtask,String tasktitle,String duedate,String objectID){
        this.objectid = objectID;
        String subject = "";
        String action = "";
        this.userID = username;
        if (isshopping){
            objecttype = "Shopping item";
            subject =  context.getResources().getString(R.string.itemname3);
        }else {
            objecttype = "Task";
            subject =  context.getResources().getString(R.string.itemname2);
        }
        // A delete takes precedence over isnewtask.
        if (isdelete){
            actiontype = "deleted";
            action =  context.getResources().getString(R.string.itemtype3);
        }else {
            if (isnewtask){
                actiontype = "added";
                action =  context.getResources().getString(R.string.itemtype1);
            }else {
                actiontype = "updated";
                action =  context.getResources().getString(R.string.itemtype2);
            }
        }

        alert = String.format(context.getResources().getString(R.string.pushstring), subject, action, tasktitle,duedate);
        return alert;
    }

    /**
     * Sends a type 1 payload to every token stored for userID alone, with no circle or notifywho
     * filtering; objecttype must already be set by seteverymessage or setsnsid.
     */
    public void setpublisheveny(){
        tokenDaos = db.gettokenbyuserid(userID);
        String deviceTokens = "";
        for (int j=0;j<tokenDaos.size();j++){
            String token = setpublishplatform(tokenDaos.get(j),1);
            if (token != null&&!token.equals("")){
                deviceTokens+= token + " ";
            }
        }
        if (deviceTokens!=null&&!deviceTokens.equals("")){
            deviceTokens = deviceTokens.substring(0,deviceTokens.length()-1);
            try {
                publish("HCM",Platform.HCM,deviceTokens,1);
            }catch (Exception e){

            }
        }
    }

    /**
     * Sends a type 1 item payload to each member in notifywho, usually after setsnsid. Members are
     * found through getuser on the userDaos that setsnsid loaded, not reloaded here; tokens are
     * reloaded for the circle.
     */
    public void setpublish() throws IOException {
        tokenDaos = db.gettokenbycircleid(circleID);
        for (int i=0;i<tokenDaos.size();i++){
            Log.v("mtest", "Message token  " + tokenDaos.get(i).getUserID()+ "    " +tokenDaos.get(i).getDeviceToken());
        }
        String allnamestmp = "";
        if (notifywho!=null&&!notifywho.equals("")){
            String[] memberids = notifywho.split(" ");
            String deviceTokens = "";
            for (int i=0;i<memberids.length;i++){
                UserDao userDao = getuser(memberids[i]);
                if (userDao!=null){
                    if (i!=memberids.length-1){
                        allnamestmp+=userDao.getUserName() + ", ";
                    }else {
                        allnamestmp+=userDao.getUserName();
                    }
                    try {
                        for (int j=0;j<tokenDaos.size();j++){
                            if (userDao.getUserID().equals(tokenDaos.get(j).getUserID())){
                                String token = setpublishplatform(tokenDaos.get(j),1);
                                if (token != null&&!token.equals("")){
                                    deviceTokens+= token + " ";
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }

            if (deviceTokens!=null&&!deviceTokens.equals("")){
                deviceTokens = deviceTokens.substring(0,deviceTokens.length()-1);
                try {
                    publish("HCM",Platform.HCM,deviceTokens,1);
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Shared Jackson mapper that jsonify uses for both the inner payloads and the outer envelope.
     */
    public final static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Serializes twice: the platform payload string is stored under the platform's name and that
     * map is serialized again. GCM therefore yields {"GCM":"{\"data\":{...}}"}, with the inner
     * payload as an escaped string, which is the shape SNS expects when the message structure is
     * json. HCM skips SNS, goes to MyRequest.sendhmssns and returns null. Other platforms get a
     * target ARN and go through sns.publish, whose result is returned.
     */
    private PublishResult publish(String endpointArn, Platform platform, String deviceToken,int type) {
        PublishRequest publishRequest = new PublishRequest();
        // attributesMap has no HCM key and maps every other platform to null, so this lookup
        // yields null and the result is an empty map; no attributes are set here.
        Map<String, MessageAttributeValue> notificationAttributes = getValidNotificationAttributes(attributesMap.get(platform));
        if (notificationAttributes != null && !notificationAttributes.isEmpty()) {
            publishRequest.setMessageAttributes(notificationAttributes);
        }
        publishRequest.setMessageStructure("json");
        Map messageMap = new HashMap();
        String tmpstr = null;
        // Dispatch is by enum name; anything other than HCM or GCM, such as APNS or APNS_SANDBOX,
        // gets the "aps" wrapper.
        if (platform.name().equals("HCM")){
            tmpstr = gethuaweimessage(deviceToken,type);
        }else {
            if (platform.name().equals("GCM")){
                tmpstr = getSampleAndroidMessage(deviceToken,type);
            }else {
                tmpstr = getiosSampleAndroidMessage(deviceToken,type);
            }

        }
        messageMap.put(platform.name(), tmpstr);
        String message = jsonify(messageMap);
        // Display the message that will be sent to the endpoint/device.
        if (platform.name().equals("HCM")){
            System.out.println("{Message Body: " + message + "}");
            MyRequest myRequest = new MyRequest();
            myRequest.sendhmssns(message);
            return null;
        }else {
            publishRequest.setTargetArn(endpointArn);
            System.out.println("{Message Body: " + message + "}");
            StringBuilder attributesString = new StringBuilder();
            attributesString.append("{Message Attributes: ");
            for (Map.Entry<String,MessageAttributeValue> entry : notificationAttributes.entrySet()){
                attributesString.append("(\"" + entry.getKey() + "\": \"" + entry.getValue().getStringValue() + "\"),");
            }
            // Drops the comma after the last attribute; with no attributes it drops the space
            // instead and prints "{Message Attributes:}".
            attributesString.deleteCharAt(attributesString.length()-1);
            attributesString.append("}");
            System.out.println(attributesString.toString());
            publishRequest.setMessage(message);
            return sns.publish(publishRequest);
        }

    }

    /**
     * Puts the getData map under "data", giving the GCM body.
     */
    public String getSampleAndroidMessage(String deviceToken,int type) {//Sending data type push message to Android devices in background
        Map GCMMap = new HashMap();
        GCMMap.put("data", getData(deviceToken,type));
        return jsonify(GCMMap);
    }
    /**
     * HCM body is the getData map with no wrapper; its devicetoken may hold the whole
     * space-separated batch.
     */
    public String gethuaweimessage(String deviceToken,int type) {//Sending data type push message to Android devices in background
        Map GCMMap = getData(deviceToken,type);
        return jsonify(GCMMap);
    }

    /**
     * Wraps the getData map under "aps" for APNS and APNS_SANDBOX.
     */
    public String getiosSampleAndroidMessage(String deviceToken,int type) {//Sending data type push message to IOS devices in background
        Map GCMMap = new HashMap();
        GCMMap.put("aps", getData(deviceToken,type));
        return jsonify(GCMMap);
    }

    /**
     * Builds an "aps" body from the current alert and objectid (under "taskID") with default
     * sound; deviceToken is not read.
     */
    public String getSampleAppleMessage(String deviceToken) {
        Map appleMessageMap = new HashMap();
        Map appMessageMap = new HashMap();
        appMessageMap.put("alert", alert);
        appMessageMap.put("sound", "default");
        appMessageMap.put("taskID", objectid);
        appleMessageMap.put("aps", appMessageMap);
        return jsonify(appleMessageMap);
    }

    /**
     * Failures are printed and then rethrown cast to RuntimeException, so callers only see
     * unchecked exceptions.
     */
    public static String jsonify(Object message) {
        try {
            return objectMapper.writeValueAsString(message);
        } catch (Exception e) {
            e.printStackTrace();
            throw (RuntimeException) e;
        }
    }

    /**
     * Sets state for comment pushes that setpublishcomments sends. The alert is the sender's name,
     * a colon and the title: name "Dad" and title "Groceries" give "Dad: Groceries".
     */
    public void setmessage(UserDao userdao, String notifywho,String notetitle,String memoid){
        this.notifywho = notifywho;
        this.userID = userdao.getUserEmail();
        this.username = userdao.getUserName();
        this.alert = username+": "+ notetitle;
        this.memoid = memoid;
    }

    /**
     * Replaces only the alert; item fields keep their earlier values and only type 2 and type 1
     * payloads would use them.
     */
    public void setbuygoldmessage(String alert){
        this.alert = alert;
    }
    public void setissubtask(boolean issub){
        this.issubtask = issub;
    }

    /**
     * Fills item state from the first non-null of event, task, birthday, note and anniversary, in
     * that order, and returns the alert. The alert is built from pushstrings with subject, action,
     * noticetitle, notice and the names of notified members. It also loads userDaos for a later
     * setpublish. If all five are null, notice stays null and notifywho and objecttype keep
     * earlier values.
     */
    public String setsnsid(Context context, EventDao eventDao, TaskDao taskDao
            , BirthdayDao birthdayDao, NoteDao noteDao, AnnivDao annivDao,String noticetitle,boolean isInsert,String username){
        String subject = "";
        String action = "";
        String notice = null;
        this.userID = username;
        // Start from network time, or the device clock when that returns 0; events, birthdays,
        // memos and anniversaries overwrite it with their own date, and the task case never
        // formats it.
        long duetime = DateFormateHelper.getnetworktime();
        if (duetime==0l){
            duetime = System.currentTimeMillis();
        }
        int notifytype = 0;//1,event,2,task,3,birth,4,note,5,anniv,
        boolean isallday = false;
        if (eventDao!=null){
            notifytype = 1;
            if (eventDao.getRepeatIsAllDay()==1){
                isallday = true;
            }
            objectid = eventDao.getEventID();
            startdate = eventDao.getRepeatStartTime();
            enddate = eventDao.getRepeatEndTime();
            objecttype = "Event";
            subject = context.getResources().getString(R.string.itemname1);
            // For every item type a deleted flag wins over isInsert, so a deletion never reads as
            // added or updated.
            if (eventDao.getHasDeleted()==1){
                actiontype = "deleted";
                action =  context.getResources().getString(R.string.itemtype3);
            }else {
                if (isInsert){
                    actiontype = "added";
                    action =  context.getResources().getString(R.string.itemtype1);
                }else {
                    actiontype = "updated";
                    action =  context.getResources().getString(R.string.itemtype2);
                }
            }
            notice = eventDao.getTitle();
            notifywho = eventDao.getNotifyMembers();
            duetime = eventDao.getRepeatStartTime();
        }else {
            if (taskDao!=null){
                notifytype = 2;
                objectid = taskDao.getTpLocalPK();
                if (issubtask){
                    objectid = taskDao.getTpLocalFK();
                }
                // Shopping items come from the same TaskDao and differ only in subject and
                // objecttype.
                boolean isshopping = taskDao.isFromshopping();
                if (isshopping){
                    objecttype = "Shopping item";
                    subject = context.getResources().getString(R.string.itemname3);
                }else {
                    objecttype = "Task";
                    subject = context.getResources().getString(R.string.itemname2);
                }
                boolean isdelete = taskDao.isDelete();
                if (isdelete){
                    actiontype = "deleted";
                    action =  context.getResources().getString(R.string.itemtype3);
                }else {
                    if (isInsert){
                        actiontype = "added";
                        action =  context.getResources().getString(R.string.itemtype1);
                    }else {
                        actiontype = "updated";
                        action =  context.getResources().getString(R.string.itemtype2);
                    }
                }
                notifywho = taskDao.getTpAssignToEmails();
                notice = taskDao.getTpTitle();
            }else {
                if (birthdayDao!=null){
                    notifytype = 3;
                    objectid = birthdayDao.getBirthdayID();
                    objecttype = "Birthday";
                    subject = context.getResources().getString(R.string.itemname5);
                    if (birthdayDao.getIsDelete()==1){
                        actiontype = "deleted";
                        action =  context.getResources().getString(R.string.itemtype3);
                    }else {
                        if (isInsert){
                            actiontype = "added";
                            action =  context.getResources().getString(R.string.itemtype1);
                        }else {
                            actiontype = "updated";
                            action =  context.getResources().getString(R.string.itemtype2);
                        }
                    }
                    notifywho = birthdayDao.getBirthdayNotify();
                    notice = birthdayDao.getBirthdayName();
                    duetime = birthdayDao.getBirthdayDate();
                }else {
                    if (noteDao!=null){
                        notifytype = 4;
                        // A memo gives no title here; notice stays null until case 4 replaces it
                        // with the date alone.
                        objectid = noteDao.getnLocalPK();
                        objecttype = "Memo";
                        subject = context.getResources().getString(R.string.itemname4);
                        if (noteDao.getIsDelete()==1){
                            actiontype = "deleted";
                            action =  context.getResources().getString(R.string.itemtype3);
                        }else {
                            if (isInsert){
                                actiontype = "added";
                                action =  context.getResources().getString(R.string.itemtype1);
                            }else {
                                actiontype = "updated";
                                action =  context.getResources().getString(R.string.itemtype2);
                            }
                        }
                        duetime = noteDao.getnDate();
                        notifywho = noteDao.getDataSpareField1();
                    }else {
                        if (annivDao!=null){
                            notifytype = 5;
                            objectid = annivDao.getDataID();
                            objecttype = "Anniversary";
                            subject = context.getResources().getString(R.string.itemname6);
                            if (annivDao.getIsdelete()==1){
                                actiontype = "deleted";
                                action =  context.getResources().getString(R.string.itemtype3);
                            }else {
                                if (isInsert){
                                    actiontype = "added";
                                    action =  context.getResources().getString(R.string.itemtype1);
                                }else {
                                    actiontype = "updated";
                                    action =  context.getResources().getString(R.string.itemtype2);
                                }
                            }
                            notifywho = annivDao.getNotify();
                            notice = annivDao.getTitle();
                            duetime = annivDao.getDate();
                        }
                    }
                }
            }
        }
        userDaos = db.getuserbycircleid(circleID);
        String allnamestmp = "";
        if (notifywho!=null&&!notifywho.equals("")){
            // Unknown IDs add nothing, but separators depend on position. For "u1 u2 u3" with u3
            // unknown the result is "Mom, Dad, ", which the block below trims to "Mom, Dad".
            String[] strs = notifywho.split(" ");
            for (int i=0;i<strs.length;i++){
                UserDao userDao = getuser(strs[i]);
                if (userDao!=null){
                    if (i!=strs.length-1){
                        allnamestmp+=userDao.getUserName() + ", ";
                    }else {
                        allnamestmp+=userDao.getUserName();
                    }
                }
            }
        }
        if (!allnamestmp.equals("")){
            if (allnamestmp.length()>=2){
                if (allnamestmp.substring(allnamestmp.length()-2,allnamestmp.length()).equals(", ")){
                    allnamestmp = allnamestmp.substring(0,allnamestmp.length()-2);
                }
            }
        }
        // Adds a date to notice by item type, each result ending in a comma. Events use setdedate
        // with the all-day flag and time zone; birthdays use month and day when stored without a
        // year, otherwise the full date; memos get the date alone; anniversaries get title plus
        // date; tasks are unchanged. These cases cast context to Activity, so callers must pass
        // one.
        switch (notifytype){
            case 1:
                notice = notice+", "+DateFormateHelper.setdedate((Activity)context,duetime,isallday,timeZone)+",";
                break;
            case 2:
                break;
            case 3:
                notice = notice+", "+(birthdayDao.getWithoutyear()==1?DateFormateHelper.getmonthday((Activity)context,duetime,timeZone)
                        :DateFormateHelper.setdate((Activity)context,duetime))+",";
                break;
            case 4:
                notice = DateFormateHelper.setdate((Activity)context,duetime)+",";
                break;
            case 5:
                notice = notice+", "+DateFormateHelper.setdate((Activity)context,duetime)+",";
                break;
        }

        alert = String.format(context.getResources().getString(R.string.pushstrings), subject, action, noticetitle,notice,allnamestmp);
        return alert;
    }

    /**
     * Linear scan of userDaos that returns the last user with a matching ID, or null when none
     * matches; userDaos must be loaded first.
     */
    private UserDao getuser(String id){
        UserDao tmpuser = null;
        for (int i=0;i<userDaos.size();i++){
            if (userDaos.get(i).getUserID().equals(id)){
                tmpuser = userDaos.get(i);
            }
        }
        return tmpuser;
    }

    /**
     * Builds the payload fields for one send. Type 1 keys the object ID by objecttype and adds
     * event dates; type 2 carries sender ID and memoid; type 3 carries alert, sound and token
     * only. Any other type gives an empty map.
     */
    private Map<String,Object> getData(String deviceToken,int type) {//Message sent is of data type
        Map<String,Object> data = new HashMap();
        if (type==1){
            // An objecttype outside the listed names adds no ID or sound, but alert and
            // devicetoken are still added.
            if (objecttype.equals("Event")){
                data.put("eventID",objectid);
                data.put("sound","default");
                data.put("startDate", DateFormateHelper.get15Stringtime(startdate));
                data.put("endDate", DateFormateHelper.get15Stringtime(enddate));
            }else if (objecttype.equals("Task")){
                data.put("taskID",objectid);
                data.put("sound","default");
            }else if (objecttype.equals("Shopping item")){
                data.put("taskID",objectid);
                data.put("sound","default");
            }else if (objecttype.equals("Birthday")){
                data.put("birthID",objectid);
                data.put("sound","default");
            }else if (objecttype.equals("Memo")){
                data.put("sound","default");
                data.put("memoid",objectid);
            }else if (objecttype.equals("Anniversary")){
                data.put("anniversaryID",objectid);
                data.put("sound","default");
            }
            data.put("alert",alert);
            data.put("devicetoken",deviceToken);
        }else if (type == 2){
            data.put("userid",userID);
            data.put("sound","default");
            data.put("alert",alert);
            data.put("devicetoken",deviceToken);
            data.put("memoid",memoid);
        }else if (type ==3){
            data.put("sound","default");
            data.put("alert",alert);
            data.put("devicetoken",deviceToken);
        }

        return data;
    }


    /**
     * Per-platform SNS message attributes, read by publish. The four platforms listed map to null
     * and HCM has no entry, so every lookup gives null.
     */
    public static final Map<Platform, Map<String, MessageAttributeValue>> attributesMap = new HashMap<Platform, Map<String, MessageAttributeValue>>();

    static {
        attributesMap.put(Platform.ADM, null);
        attributesMap.put(Platform.GCM, null);
        attributesMap.put(Platform.APNS, null);
        attributesMap.put(Platform.APNS_SANDBOX, null);
    }

    /**
     * Copies only entries whose string value is not blank, so a null map yields an empty one and
     * callers never receive null.
     */
    public static Map<String, MessageAttributeValue> getValidNotificationAttributes(Map<String, MessageAttributeValue> notificationAttributes) {
        Map<String, MessageAttributeValue> validAttributes = new HashMap<String, MessageAttributeValue>();
        if (notificationAttributes == null) {
            return validAttributes;
        }
        for (Map.Entry<String, MessageAttributeValue> entry : notificationAttributes.entrySet()) {
            if (!StringUtils.isBlank(entry.getValue().getStringValue())) {
                validAttributes.put(entry.getKey(), entry.getValue());
            }
        }
        return validAttributes;
    }


}
