/*
 * Keeps Android notification channels for three kinds of notification: local reminders, push and
 * comments. Each channel ID is a prefix plus a counter that SPHelper persists, for example "Loca"
 * and 4 giving "Loca4". A channel's sound is fixed once the channel exists, so a new tone means
 * creating the channel under the next number instead of editing the old one.
 * initnotificationchannel removes the channels with IDs "0", "1" and "2", reads the tone and
 * creates all three channels. changeonechannel moves one kind to its next number, and every method
 * requires API 26, where channels exist.
 */
package com.obrevio.famcal.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.obrevio.famcal.helper.SPHelper;

import java.util.List;

public class NotificationHelper {

    /**
     * Channel ID prefixes; the counter for each kind is appended to one of these to form the real
     * channel ID.
     */
    public static String LOCALCHANNEL= "Loca";
    public static String COMMENTCHANNEL = "Comm";
    public static String PUSHCHANNEL = "Push";

    /**
     * Channel names the system shows to the user in notification settings, one per kind.
     */
    public static String LOCALSTRING = "Local Reminders";
    public static String COMMENTSTRING = "Comment Notifications";
    public static String PUSHSTRING = "Push Notifications";

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void initnotificationchannel(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // These three fixed IDs are removed even if notifications are still showing on them; an ID
        // with no matching channel changes nothing.
        deleteNotification(notificationManager, "0");
        deleteNotification(notificationManager, "1");
        deleteNotification(notificationManager, "2");
        SPHelper mSPHelper = SPHelper.getInstance(context);
        // Multi-process mode makes the read pick up a value that another process of the app wrote;
        // a missing key gives the empty string.
        SharedPreferences mySharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Activity.MODE_MULTI_PROCESS);
        String tone = mySharedPreferences.getString("tone", "");
        Uri soundUri = Uri.parse(tone);
        // Creates the three channels under each counter plus one, without deleting the channels
        // under the current counters.
        createnotificationchannels(soundUri,notificationManager,mSPHelper);
    }


    /**
     * Moves one kind (0 local, 1 push, 2 comment) to its next channel ID and returns true only
     * when the switch happened. The current channel goes only if it exists and none of this app's
     * active notifications are on it. Otherwise nothing is created, the counter is kept and false
     * is returned. Example: push counter 3 gives "Push3" now and "Push4" next; if Push3 is empty
     * it is deleted, Push4 is created with the new sound and 4 is stored.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean changeonechannel(Uri sound,NotificationManager notificationManager,SPHelper helper,int kindnum){
        String kind_channel_string = "";
        String now_kind_channel = "";
        String next_kind_channel = "";
        int number = 0;
        boolean ischange = false;
        switch (kindnum) {
            case 0:
                number = helper.getLocalremindnum();
                now_kind_channel = LOCALCHANNEL+""+number;
                next_kind_channel = LOCALCHANNEL+""+ (number+1);
                kind_channel_string =LOCALSTRING;
                break;
            case 1:
                number = helper.getPushnotificationnum();
                now_kind_channel = PUSHCHANNEL+""+number;
                next_kind_channel = PUSHCHANNEL+""+ (number+1);
                kind_channel_string =PUSHSTRING;
                break;
            case 2:
                number = helper.getCommentnotificationnum();
                now_kind_channel = COMMENTCHANNEL+""+number;
                next_kind_channel = COMMENTCHANNEL+""+(number+1);
                kind_channel_string =COMMENTSTRING;
                break;
        }

        boolean ischangesuccess = deleteNoNumberNotification(notificationManager,now_kind_channel);
        if (ischangesuccess){
            createnotificationchannel(notificationManager, sound,
                    helper, next_kind_channel, kind_channel_string);
            ischange = true;
            // The counter is saved only after the new channel has been created, so the stored
            // number names the channel just made.
            switch (kindnum) {
                case 0:
                    number = number+1;
                    helper.setLocalremindnum(number);
                    break;
                case 1:
                    number = number+1;
                    helper.setPushnotificationnum(number);
                    break;
                case 2:
                    number = number+1;
                    helper.setCommentnotificationnum(number);
                    break;
            }
            return ischange;
        }else{
            return ischange;
        }
    }

    /**
     * Creates one channel per kind under its stored counter plus one, then saves all three new
     * counters; a comment counter of 2 creates "Comm3" and stores 3. Channels under the previous
     * numbers are not deleted here.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public  void createnotificationchannels( Uri sound,NotificationManager notificationManager,SPHelper helper){
        int number = helper.getCommentnotificationnum();
        number = number+1;
        String commentnumber = COMMENTCHANNEL+""+number;
        String commentnotification = COMMENTSTRING;

        int numberpush = helper.getPushnotificationnum();
        numberpush = numberpush+1;
        String pushwritenumber = PUSHCHANNEL+""+numberpush;
        String pushnotification = PUSHSTRING;

        int numberlocal = helper.getLocalremindnum();
        numberlocal = numberlocal+1;
        String localnumber = LOCALCHANNEL+""+numberlocal;
        String localnotification = LOCALSTRING;


        createnotificationchannel(notificationManager, sound, helper,
                commentnumber, commentnotification);

        createnotificationchannel(notificationManager, sound, helper,
                pushwritenumber, pushnotification);

        createnotificationchannel(notificationManager, sound, helper,
                localnumber, localnotification);

        // Counters are written only after all three channels have been created.
        helper.setCommentnotificationnum(number);
        helper.setPushnotificationnum(numberpush);
        helper.setLocalremindnum(numberlocal);
    }


    /**
     * Builds a high-importance channel that plays the given sound with the default notification
     * audio attributes; registration is skipped when the manager is null.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createnotificationchannel(NotificationManager notificationManager,Uri sound, SPHelper helper,String channelId,String kind_string) {
        NotificationChannel mChannel  = new NotificationChannel(channelId,
                kind_string,
                NotificationManager.IMPORTANCE_HIGH);
        mChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        if(notificationManager!=null){
            notificationManager.createNotificationChannel(mChannel);
        }
    }


    /**
     * Returns true only after deleting the channel with exactly this ID, which happens when none
     * of this app's active notifications use it. Returns false when the channel list is null, when
     * no channel has the ID, or when notifications are still posted to it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean deleteNoNumberNotification(NotificationManager notificationManager,String kind_channel) {
        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        if (null == channels) {
            return false;
        }
        boolean isSuccess = false;

        for (NotificationChannel channel : channels) {
            if (null != channel.getId() && channel.getId().equals(kind_channel)) {
                if (getNotificationNumbers(notificationManager,channel.getId()) == 0) {
                    // 如果都不存在，则删除通知栏
                    notificationManager.deleteNotificationChannel(channel.getId());
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Deletes the channel with this exact ID even if notifications are still showing on it; a null
     * channel list or an unknown ID leaves everything as it was.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void deleteNotification(NotificationManager notificationManager,String kind_channel) {
        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        if (null == channels) {
            return ;
        }
        for (NotificationChannel channel : channels) {
            if (null != channel.getId() && channel.getId().equals(kind_channel)) {
                    notificationManager.deleteNotificationChannel(channel.getId());
                }
            }
    }

    /**
     * Counts this app's currently posted notifications whose channel ID equals mChannelId. Returns
     * -1 for a null manager or an empty ID, and deleteNoNumberNotification deletes only on 0, so
     * -1 also blocks deletion.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static int getNotificationNumbers(NotificationManager manager,String mChannelId) {
        if (manager == null || TextUtils.isEmpty(mChannelId)) {
            return -1;
        }
        int number = 0;
        StatusBarNotification[] arr = manager.getActiveNotifications();
        String sbnChannelId;
        Notification n;
        for (StatusBarNotification status : arr) {
            n = status.getNotification();
            if (n != null) {
                sbnChannelId = n.getChannelId();
                if (mChannelId.equals(sbnChannelId)) {
                    number++;
                }
            }
        }
        return number;
    }

}
