/*
 * Wraps calls to a remote backend made through RestClient and applies the JSON replies to local
 * state. Each method builds a request, either a query string or posted JSON, checks
 * ResponceDao.isIssuccess, parses the body with fastjson and branches on its integer resultcode.
 * Results go into a passed FamilySubscription or DbManagerTaskResult, or to DealData, which stores
 * downloaded rows using this instance's Context and CircleDBHelper. Where a method returns a
 * boolean, both a failed request and resultcode -1 yield true.
 */
package com.obrevio.famcal.httprequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrevio.famcal.aws.db.DbManagerTaskResult;
import com.obrevio.famcal.dao.FamilyActivitys;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.FamilyComments;
import com.obrevio.famcal.dao.FamilyMember;
import com.obrevio.famcal.dao.FamilySubscription;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.dao.ResponceDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.StringCaseUtil;
import com.obrevio.famcal.s3helper.TransferController;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class MyRequest {
    private CircleDBHelper db;
    private Context context;

    /**
     * Passed as the extra argument to RestClient by signin when fastconnection is set, and always
     * by signup and updatemember.
     */
    private int fastconnectiontime=3500;

    /**
     * Leaves context and db null, which suits getexpiretime, sendhmssns, updatemember and
     * changeemail because they do not read those fields; downloadalldata and signup's failure path
     * do read them.
     */
    public MyRequest() {

    }

    public MyRequest(Context context, CircleDBHelper db) {
        this.context = context;
        this.db = db;
    }

    //****hms
    public int getexpiretime(FamilySubscription familySubscription) {

        // Asks the backend for the current state of a purchase and writes it into
        // familySubscription. Returns 1 when the reply has an expirytime, 5 when the request
        // failed with error code 5, and 0 otherwise.
        RestClient restclient = new RestClient();
        String iapType="";
        // A value of 1 queries the purchase as a one-time in-app item; any other value queries it
        // as a subscription.
        if (familySubscription.isIslifetime()==1){
            iapType="inapp";
        }else {
            iapType="subs";
        }
        String mPlatform="";
        // Only the exact string HMS selects hms; any other value goes to gcm, and a null platform
        // throws here.
        if (familySubscription.getPlatform().equals("HMS")){
            mPlatform="hms";
        }else {
            mPlatform="gcm";
        }

        ResponceDao hmsreponce = restclient.execute("http://backend.example/getpurchase?packageName=com.obrevio.famcal&subscriptionId="+familySubscription.getSubscriptionId()+"&purchasetoken="+familySubscription.getPurchaseToken()+"&purchasetype="+iapType+"&platform="+mPlatform);
        String hmsresponcestr=hmsreponce.getResponce();
        // The logged URL shows asterisks in place of the purchase token.
        Log.v("mtest","hmsiap getexpiretime"+hmsresponcestr.toString()+hmsreponce.isIssuccess()+"    "+"http://backend.example/getpurchase?packageName=com.obrevio.famcal&subscriptionId="+familySubscription.getSubscriptionId()+"&purchasetoken=***"+"&purchasetype="+iapType+"&platform="+mPlatform);
        if (hmsreponce.isIssuccess()) {
            JSONObject rootobject = JSON.parseObject(hmsresponcestr);
           // The cast requires expirytime to be a JSON string; a numeric value would throw
           // ClassCastException.
           String	gettime= (String) rootobject.get("expirytime");
            if(gettime!=null){
                // The values gold and cancel only set the expired flag (gold gives 0, cancel gives
                // 1) and leave the dates untouched; any other value is read as epoch milliseconds.
                if(gettime.equals("gold")||gettime.equals("cancel")){
                    if(gettime.equals("gold")){
                        familySubscription.setIsExpired(0);
                    }else{
                        familySubscription.setIsExpired(1);
                    }

                }else{
                    int isrenew=0;
                    // autoRenewing must be present as a boolean, because a missing key makes the
                    // unboxing throw.
                    if(((Boolean) rootobject.get("autoRenewing")))isrenew=1;
                    SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dfs.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Formats the millisecond timestamp in UTC; for example 0 becomes 1970-01-01
                    // 00:00:00.
                    familySubscription.setExpirationDate(dfs.format(Long.parseLong(gettime)));
                    familySubscription.setIsRenewing(isrenew);

                }

                return 1;
            }

        }else{
            // Error code 5 is passed on so the caller can tell it apart; other failures, and a
            // successful reply without expirytime, fall through to 0.
            if(hmsreponce.getErrcode()==5){
                return 5;
            }
        }
        return 0;
    }

    public void sendhmssns(String stringjson) {

        // Posts the given JSON to the HMS notification servlet and only logs the reply; nothing is
        // returned and failures are ignored.
        RestClient restclient = new RestClient();
        ResponceDao reponce = restclient.executepost("http://backend.example/HMSSnsServlet", stringjson);
        String responcestr = reponce.getResponce();
        if (reponce.isIssuccess()) {
            JSONObject rootobject = JSON.parseObject(responcestr);
            // The casts expect resultcode to be an integer and requestcode to be a string; other
            // types throw.
            Log.v("mtest","Message  "+ (int) rootobject.get("resultcode")+"   "+(String) rootobject.get("requestcode"));

        }

    }



    public boolean signin(Context context,CircleDBHelper db,String useremail, long time, boolean needoverwrite, DbManagerTaskResult dbManagerTaskResult, SPHelper spHelper, boolean fastconnection) {
        // Looks up useremail on the backend and acts on resultcode: -1 marks the user for
        // insertion, 3 deletes local rows, 2 and 1 record circle removal, and 0 downloads the
        // user's data. Returns true on request failure or -1, and false for every other code.
        RestClient restClient = new RestClient();
        ResponceDao reponce=null;
        if(fastconnection){
            // Uri.encode escapes the email, so characters such as + and @ survive the query
            // string.
            reponce = restClient.execute("http://backend.example/userservlet?method=signin&useremail=" + Uri.encode(useremail),fastconnectiontime);
        }else{
            reponce = restClient.execute("http://backend.example/userservlet?method=signin&useremail=" + Uri.encode(useremail));
        }

        String responcestr = reponce.getResponce();
        boolean isSuccess=false;
        if (!reponce.isIssuccess()) {
            isSuccess=true;
            Log.v("mtest", "jsonstr responce" + responcestr);
            // Only a non-empty error string is uploaded, tagged 0 in the last argument; signup
            // uses 2 and downloadalldata uses 1.
            if(reponce.getErrorstring()!=null&&!reponce.getErrorstring().equals("")){
                TransferController.uploadlog(context,reponce.getErrorstring(),useremail,0);
            }
        }else{

            JSONObject rootobject = JSON.parseObject(responcestr);

            int responce = (int) rootobject.get("resultcode");
            if(responce==-1){ // add user
                dbManagerTaskResult.setInserttype(1);
                isSuccess=true;
            }else if(responce==3){
                // Local rows are deleted by the lowercased email, and the result's user is
                // cleared.
                db.deleteallthisemailuser(StringCaseUtil.changelowcase(useremail));
                dbManagerTaskResult.setUserDao(null);
            }else if(responce==2){
                dbManagerTaskResult.setRemovebycircle(true);
                // Only the first member in userinfo is used; an empty list throws
                // IndexOutOfBoundsException.
                FamilyMember famiymemberdao= (FamilyMember) JsonUtils.stringToListBean(rootobject.getString("userinfo"),FamilyMember.class).get(0);
                dbManagerTaskResult.setUserDao(DaoHelper.getUserDao(famiymemberdao));
            }else if(responce==1){
                dbManagerTaskResult.setUserDao(null);
                dbManagerTaskResult.setRemovebycircle(false);
            }else if(responce==0){
                dbManagerTaskResult.setRemovebycircle(false);
                // Reads circleID from the preferences file named after the package plus
                // _preferences, defaulting to the empty string.
                SharedPreferences sp = context.getSharedPreferences(context.getPackageName()+ "_preferences", Context.MODE_PRIVATE);
                String localcircleid=sp.getString("circleID","");
                String userinfo= rootobject.getString("userinfo");
                List<FamilyMember> list=JsonUtils.stringToListBean(userinfo,FamilyMember.class);
                Log.v("mtest", "responce" + responce+"  "+list.size());
                DealData dealData=new DealData(context,db);

                // DealData receives the whole member list plus the first member's family id, and
                // it runs before the circle comparison below.
                dealData.downloaduserdata(useremail,dbManagerTaskResult,time,needoverwrite,list,list.get(0).getMemberFamilyID(),spHelper);
                // Whatever user the result holds is kept when overwriting or when the local
                // circleID equals the downloaded family id, and otherwise cleared; for example,
                // local c1 against server c2 without overwrite drops it.
                if(needoverwrite==true||localcircleid.equals(list.get(0).getMemberFamilyID())) {
                }else {
                    dbManagerTaskResult.setUserDao(null);
                }

            }

        }
        return isSuccess;
    }

    public boolean signup(DbManagerTaskResult dbManagerTaskResult,FamilyMember  familyMember){
        // Posts familyMember as JSON with the fast timeout. resultcode -1 sets inserttype 2 and
        // returns true; 0 sets inserttype 0 plus the server's userorder and returns false; 1 sets
        // inserttype 1 and returns false. Any other code, a failed request or an exception returns
        // true.
        RestClient restClient = new RestClient();
        boolean isSuccess=true;
        try {
            ResponceDao reponce = restClient.executepostsignup("http://backend.example/userservlet",JsonUtils.writeEntity2Json(familyMember),fastconnectiontime);
            String responcestr = reponce.getResponce();
            if (reponce.isIssuccess()) {
                 Log.v("mtest", "responce  signup " + responcestr+"   ");
                JSONObject rootobject = JSON.parseObject(responcestr);
                 int responce = (int) rootobject.get("resultcode");
                if(responce==-1){
                    dbManagerTaskResult.setInserttype(2);
                }else if(responce==0){
                    // A missing userorder makes this cast throw before inserttype is set, and the
                    // catch below turns that into true.
                    int orderuser = (int) rootobject.get("userorder");
                    dbManagerTaskResult.setInserttype(0);
                    dbManagerTaskResult.setUserorder(orderuser);
                    isSuccess=false;
                }else  if(responce==1){
                    dbManagerTaskResult.setInserttype(1);
                    isSuccess=false;
                }
            }else{
                if(reponce.getErrorstring()!=null&&!reponce.getErrorstring().equals("")){
                    TransferController.uploadlog(context,reponce.getErrorstring(),familyMember.getMemberEmail(),2);
                }
            }
        } catch (Exception e) {
            // Serialization and parsing errors are swallowed and reported the same way as a failed
            // request.
            isSuccess=true;
        }
        Log.v("mtest", "responce  signup " + isSuccess+"   "+ dbManagerTaskResult.getInserttype());
        return isSuccess;
    }


    public boolean updatemember(DbManagerTaskResult dbManagerTaskResult, FamilyMember  familyMember){
        // Posts familyMember through executepostdata. resultcode -1 sets inserttype 0 and returns
        // true, and 0 sets inserttype 1 and returns false; any other code, a failure or an
        // exception returns true and leaves inserttype unchanged.
        RestClient restClient = new RestClient();
        boolean isSuccess=true;
        try {
            ResponceDao reponce = restClient.executepostdata("http://backend.example/userservlet",JsonUtils.writeEntity2Json(familyMember),fastconnectiontime);
            String responcestr = reponce.getResponce();
            if (reponce.isIssuccess()) {

                JSONObject rootobject = JSON.parseObject(responcestr);
                 int responce = (int) rootobject.get("resultcode");
                if(responce==-1){
                    dbManagerTaskResult.setInserttype(0);
                }else if(responce==0){
                    dbManagerTaskResult.setInserttype(1);
                    isSuccess=false;
                }
            }
        } catch (Exception e) {
            isSuccess=true;
        }
        Log.v("mtest", "responce  signup " + isSuccess+"   "+ dbManagerTaskResult.getInserttype());
        return isSuccess;
    }


    public void changeemail(String oldemail,String newemail){
        // Both addresses are Uri-encoded and the reply is ignored, so the caller never learns
        // whether the change succeeded.
        RestClient restClient = new RestClient();
        restClient.execute("http://backend.example/userservlet?method=changeemail&oldemail=" + Uri.encode(oldemail)+ "&newemail="+Uri.encode(newemail));

    }


  public boolean downloadalldata(String tablename,String circleid,String lastsynctime,String email,long time, SharedPreferences.Editor editor){
      // Fetches the rows of tablename for circleid changed since lastsynctime and hands them to
      // the matching DealData method. Returns false when code 0 arrives, whether or not datalist
      // is present or the table name is known; returns true on failure, -1 or any other code.
      RestClient restClient = new RestClient();
      Log.v("mtest", "jsonstr responce getdata start" );
      // tablename, circleid and lastsynctime go into the query without encoding.
      ResponceDao reponce = restClient.execute("http://backend.example/tableservlet?method=query&table="+tablename+"&circleID=" + circleid+"&lastsynctime="+lastsynctime);
      String responcestr = reponce.getResponce();
      boolean isSuccess=false;
      if (reponce.isIssuccess()) {
          JSONObject rootobject = JSON.parseObject(responcestr);
          int responcecode = (int) rootobject.get("resultcode");
          if(responcecode==-1){
              isSuccess=true;
          }else if(responcecode==0){
              String datalist= rootobject.getString("datalist");
              // A code 0 reply without datalist returns false and leaves the database untouched.
              if(datalist==null){
                  isSuccess=false;
                  return isSuccess;
              }
              // Each case parses datalist into its own bean type and builds a new DealData from
              // this instance's context and db, so the two-argument constructor must have been
              // used.
              switch (tablename) {
                  case "alldata":
                    List<FamilyAllData>  datalists=JsonUtils.stringToListBean(datalist,FamilyAllData.class) ;
                      new DealData(context,db).downloadalldata(circleid,datalists);
                      break;
                  case "activity":
                      List<FamilyActivitys>  activitylist=JsonUtils.stringToListBean(datalist,FamilyActivitys.class) ;
                      // Only the activity branch receives the email, time and the preferences
                      // editor.
                      new DealData(context,db).downloadactiondata(circleid,activitylist,email,time,editor);
                      break;
                  case "token":
                      List<FamilyToken>  tokenlist=JsonUtils.stringToListBean(datalist,FamilyToken.class) ;
                      new DealData(context,db).downloadtokendata(circleid,tokenlist);
                      break;
                  case "comment":
                      // Only a lastsynctime of exactly "0" means a full download that overwrites
                      // comments; for example "0" gives true and "1700" gives false.
                      boolean needoverwrite=lastsynctime.equals("0")?true:false;
                      List<FamilyComments>  commentlist=JsonUtils.stringToListBean(datalist,FamilyComments.class) ;
                      new DealData(context,db).downloadcommentdata(circleid,commentlist,email,needoverwrite);
                      break;
                  // Unknown table names store nothing but still return false.
                  default:
                      break;
              }
              isSuccess=false;
          }else{
              isSuccess=true;
          }
      }else{
          isSuccess=true;
          if(reponce.getErrorstring()!=null&&!reponce.getErrorstring().equals("")){
              TransferController.uploadlog(context,reponce.getErrorstring(),email,1);
          }
      }
      return isSuccess;
    }

}
