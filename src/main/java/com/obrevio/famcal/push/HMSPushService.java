/*
 * Handles Huawei push callbacks. A token from HMS that differs from the one saved under
 * "newdevicetoken" is stored in the local circle database with endpoint "HCM", for the current
 * user and circle. The saved preferences are then updated to match. Data messages are copied key
 * by key into a broadcast to MessageReceiver, while notification messages and upstream send
 * results are only logged.
 */
package com.obrevio.famcal.push;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.db.CircleDBHelper;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HMSPushService extends HmsMessageService  {

    //当应用从华为推送服务器获取token时，会调用到此接口。
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.v("mtest", "aaaaas receive token:" + token);
        // Reads the saved token and the current user and circle IDs; missing keys come back as
        // empty strings.
        SharedPreferences mySharedPreferences = getSharedPreferences(getPackageName() + "_preferences",
                Activity.MODE_PRIVATE);
        String deviceToken = mySharedPreferences.getString("newdevicetoken","");
        String endpoint = mySharedPreferences.getString("newendpoint","");
        String userid = mySharedPreferences.getString("userID", "");
        String circleid = mySharedPreferences.getString("circleID", "");
        // An empty incoming token is ignored, and a token equal to the saved one needs no work, so
        // the database is touched only when the token really changes.
        if ((deviceToken!=null)&&(token!=null)&&!token.equals("")){
            if (!deviceToken.equals(token)){
                CircleDBHelper mCircleDBHelper = new CircleDBHelper(HMSPushService.this);
                FamilyToken familyToken = new FamilyToken();
                familyToken.setCircleID(circleid);
                familyToken.setUserID(userid);
                familyToken.setDeviceToken(token);
                familyToken.setEndpointArn("HCM");
                // Looks for an existing row with this token, circle and "HCM". A new token is
                // inserted; an existing row is kept and only gets a new userID when it belongs to
                // a different user.
                FamilyToken newtoken = mCircleDBHelper.gettoken(token, circleid, "HCM");
                if(newtoken == null){
                    mCircleDBHelper.inserttokenupdate(familyToken, 1);
                }else{
                    String currentUserid = newtoken.getUserID();
                    if (!currentUserid.equals(userid)){
                        newtoken.setUserID(userid);
                        mCircleDBHelper.updatetoken(newtoken, 1);
                    }
                }

                // Preferences are updated after the database write, and commit writes
                // synchronously, so the new token is on disk before the callback returns.
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("newdevicetoken", token);
                editor.putString("newendpoint","HCM");
                editor.putBoolean("neednewtoken", false);
                editor.commit();
            }
        }

    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        // 判断消息是否为数据消息
        super.onMessageReceived(message);

        // getData returns the data payload as a JSON string. Each top-level value goes into the
        // bundle as a string, so nested objects arrive as their string form, and the explicit
        // intent targets MessageReceiver directly.
        if (message.getData().length() > 0) {
            Log.v("mtest", "Message data payload: " + message.getData());
            JSONObject totaldata = JSON.parseObject(message.getData());
            Set<Map.Entry<String, Object>> set =  totaldata.entrySet();
            Iterator<Map.Entry<String, Object>> it = set.iterator();
            Intent intent = new Intent(HMSPushService.this, MessageReceiver.class);
            Bundle bundle = new Bundle();

            while(it.hasNext()){
                Map.Entry<String, Object> temp = it.next();
                String key = temp.getKey();
                String value = totaldata.getString(key);
                bundle.putString(key, value);
            }

            intent.putExtras(bundle);
            sendBroadcast(intent);
        }

        // 判断消息是否为通知消息
        if (message.getNotification() != null) {
            Log.v("mtest", "Message Notification Body: " + message.getNotification().getBody());
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        // 上行消息发送至Push服务器成功的回调
        Log.v("mtest", "Message Notification onMessageSent" + msgId.toString());
    }

    /**
     * 上行消息发送失败的回调。
     * @param msgId 上行消息的Id。
     * @param exception 异常信息。
     */
    @Override
    public void onSendError(String msgId, Exception exception) {

        Log.v("mtest", "Message Notification onSendError" + msgId.toString());
    }


}
