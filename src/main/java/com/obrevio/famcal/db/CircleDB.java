package com.obrevio.famcal.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CircleDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "circle.db";
    private static final int DATABASEVERSION = 16;
    private Context context;

    private static volatile CircleDB uniqueInstance = null;

//表结构 CircleDB 数据库 sqlite 每一次的表结构编号
    private static final String CREATE_TABLE_EVENT = "CREATE TABLE event(_id INTEGER primary key autoincrement," +
            "eCircleID String," +//circle id
            "eventID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "title String," +//title
            "ewhere String," +//ewhere
            "whoEdit String," +//每次操作 event  的用户账号，是 email 地址。以后event有多函数还改变了又共享给大家的条件，便于追踪，为了保证sync是以circle id的级别来的
            "content String," +//Notes
            "originalStartTime long," +//开始时间
            "originalEndTime long," +//结束时间
            "originalEventID String," +//在保存重复事件时保存，用于标记是从原始事件上延伸出来的修改事件
            "repeatIsAllDay int," +//减少时间辅助任务的判断,1 repeat并且All Day   0 repeat并且不是All Day
            "repeat String," + //在保存重复事件时保存，较详细
            "sharebylocal int," +//是否分享给本地事件 1共享 0 不共享
            "repeatStartTime long," +//重复事件的开始时间
            "repeatEndTime long," +//重复事件的结束时间
            "hasDeleted int," +
            "alarmsString String," +//在保存重复事件时保存，较详细
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "lastUpdateTime long," +//本地的最后更新时间
            "notifyMembers String," +//当事件update时，指定通知哪些成员
            "dataUserID String," +//用于UI家庭颜色
            "whoMembers String," +//新增共享事件字段，用的是邮箱,用，隔开。
            "GUID String" +//新增事件唯一标识ID 用于解决重复问题
            ");";

    private static final String CREATE_TABLE_NOTE = "CREATE TABLE note(_id INTEGER primary key autoincrement," +
            "nCircleID String," +//circle id
            "nLocalPK String," +//note 在本地的pk 值，保证用户下同一时刻只有一个note
            "nDate long," +//可以做为note的一个分组
            "nContentHtml String," +//百度编辑器接受返回的 html 格式的内容，存在agl
            "nRecordDate long," +//第一次编辑保存的时间
            "nCreateUserId String," +//note 创建者
            "nShareUsers String," +//共享者
            "isDelete int," +//是否已删除
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "nLastUpdateTime long" +//每个note 自己的最后修改，用于同步
            ");";

    private static final String CREATE_TABLE_USER = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int" +//关于我们顺序
            ");";
    private static final String CREATE_TABLE_ACTION = "CREATE TABLE action(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "actionID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "editType int," +//对应类型
            "editItemName String," +//对应的名字
            "editUserID String," +//用户邮件
            "editUserName String," +//用户名
            "shareUserIDS String," +//以后用
            "assignUserIDs String," +//以后用
            "oldListID String," +//之前的list
            "currentListID String," +//当前List
            "currentListName String," +//当前list名
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "editDateTime long" +//一些action
            ");";

    private static final String CREATE_TABLE_TOKEN = "CREATE TABLE token(_id INTEGER primary key autoincrement," +
            "deviceToken String," +//token
            "userID String," +//用户id
            "circleID String," +//圈子id
            "endpointArn String" +//EA
            ");";

    private static final String CREATE_TABLE_TOKEN8 = "CREATE TABLE token(_id INTEGER primary key autoincrement," +
            "deviceToken String," +//token
            "userID String," +//用户id
            "circleID String," +//圈子id
            "endpointArn String," +//EA
            "syncstatus int" +//同步
            ");";

    private static final String CREATE_TABLE_CONTACTS = "CREATE TABLE contact(_id INTEGER primary key autoincrement," +
            "contactID String," +
            "personAddresses String," +
            "isgroup int," +
            "circleID String," +
            "personCompany String," +
            "createDate long," +
            "personEmail String," +
            "persomFirstName String," +
            "groupID String," +
            "personLastName String," +
            "presonMiddleName String," +
            "personName String," +
            "pesonNote String," +
            "presonPhones String," +
            "isDelete int," +
            "localID String," +
            "lastUpdateTime long," +
            "groupName String," +
            "groupsortnumber int," +
            "syncstatus int," +
            "personImageData String" +
            ");";

    private static final String CREATE_TABLE_CONTACTS9 = "CREATE TABLE contact(_id INTEGER primary key autoincrement," +
            "contactID String," +
            "personAddresses String," +
            "isgroup int," +
            "circleID String," +
            "personCompany String," +
            "createDate long," +
            "personEmail String," +
            "persomFirstName String," +
            "groupID String," +
            "personLastName String," +
            "presonMiddleName String," +
            "personName String," +
            "pesonNote String," +
            "presonPhones String," +
            "isDelete int," +
            "localID String," +
            "lastUpdateTime long," +
            "groupName String," +
            "groupsortnumber int," +
            "syncstatus int," +
            "personImageData String," +
            "personCoordinate String," +
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";

    private static final String CREATE_TABLE_BIRTHDAY = "CREATE TABLE birthday(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleid
            "birthdayID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "alert String," +//alert
            "birthdayName String," +//name
            "birthdayNote String," +//Notes
            "birthdayNotify String," +//Notify
            "isDelete int," +//是否已删除
            "lastUpdateTime long," +//本地的最后更新时间
            "birthdayDate long," +
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "createDate long" +//创建时间
            ");";

    private static final String CREATE_TABLE_BIRTHDAY7 = "CREATE TABLE birthday(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleid
            "birthdayID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "alert String," +//alert
            "birthdayName String," +//name
            "birthdayNote String," +//Notes
            "birthdayNotify String," +//Notify
            "isDelete int," +//是否已删除
            "lastUpdateTime long," +//本地的最后更新时间
            "birthdayDate long," +
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "createDate long," +//创建时间
            "withoutyear int" +
            ");";

    private static final String CREATE_TABLE_BIRTHDAY9 = "CREATE TABLE birthday(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleid
            "birthdayID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "alert String," +//alert
            "birthdayName String," +//name
            "birthdayNote String," +//Notes
            "birthdayNotify String," +//Notify
            "isDelete int," +//是否已删除
            "lastUpdateTime long," +//本地的最后更新时间
            "birthdayDate long," +
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "createDate long," +//创建时间
            "withoutyear int," +
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";
    private static final String CREATE_TABLE_COMMENTS = "CREATE TABLE comments(_id INTEGER primary key autoincrement," +
            "commentFamilyID String," +//comment circle id
            "commentContent String," +//comment 内容
            "commentSyncDate long," +//comment 同步时间
            "commentID String," +//comment 在服务器端的唯一标识
            "commentIndex int," +//comment 的顺序
            "memoID String," +//comment 属于哪个memo
            "commentUserEmail String," +//发表comment的用户
            "commentIsDeleted int," +//comment是否删除
            "syncstatus int" +//是否同步 0 是未同步 ，1 已同步
            ");";

    private static final String CREATE_TABLE_COMMENTS9 = "CREATE TABLE comments(_id INTEGER primary key autoincrement," +
            "commentFamilyID String," +//comment circle id
            "commentContent String," +//comment 内容
            "commentSyncDate long," +//comment 同步时间
            "commentID String," +//comment 在服务器端的唯一标识
            "commentIndex int," +//comment 的顺序
            "memoID String," +//comment 属于哪个memo
            "commentUserEmail String," +//发表comment的用户
            "commentIsDeleted int," +//comment是否删除
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";

    private static final String CREATE_TABLE_CALENDARS = "CREATE TABLE calendars(_id INTEGER primary key autoincrement," +
            "calendarid String," +
            "visible int" +//是否可见
            ");";

    private static final String CREATE_TABLE_NOTEIMAGES = "CREATE TABLE noteimages(_id INTEGER primary key autoincrement," +
            "uuid String," +//note  uuid
            "circleID String," +//circleID
            "url String," +//url
            "status int," +//上传状态
            "syncstatus int" +//是否同步 0 是未同步 ，1 已同步
            ");";
    private static final String CREATE_TABLE_CHANGEEMAIL = "CREATE TABLE changeemail(_id INTEGER primary key autoincrement," +
            "oldemail String," +//旧邮箱
            "newemail String," +//新emial
            "circleID String," +//circleID
            "syncstatus int" +//是否同步 0 是未同步 ，1 已同步
            ");";

    private static final String CREATE_TABLE_ANNIVERSARY = "CREATE TABLE anniversary(_id INTEGER primary key autoincrement," +
            "circleID TEXT,alerts Text,createDate long," +
            "dataID Text,date long, isdelete int,note text," +
            "notify text,repeat Text," +
            "title Text,lastupdatetime long,whoMembers Text," +
            "createUserID Text," +
            "dataSpareField1 text,dataSpareField2 text,dataSpareField3 text,dataSpareField4 text,dataSpareField5 text," +
            "syncstatus int" +
            ");";

    private static final String CREATE_TABLE_LOCATION = "CREATE TABLE location(_id INTEGER primary key autoincrement," +
            "ltname String," +
            "ltcoor String," +
            "createtime long" +
            ");";
    private static final String CREATE_TABLE_PURCHASEINFO = "CREATE TABLE subsinfo(_id INTEGER primary key autoincrement," +
            "purchaseToken String," +
            "subscriptionid String," +
            "userEmail String," +
            "circleID String," +
            "expirationDate String," +
            "subscribeDate String," +
            "isRenewing int," +
            "syncstatus int" +
            ");";
    private static final String CREATE_TABLE_PURCHASEINFO1 = "CREATE TABLE subsinfo(_id INTEGER primary key autoincrement," +
            "purchaseToken String," +
            "subscriptionid String," +
            "userEmail String," +
            "circleID String," +
            "expirationDate String," +
            "subscribeDate String," +
            "isRenewing int," +
            "syncstatus int," +
            "platform String," +
            "islifetime int" +
            ");";
    private String DELETEALL_ACTION = "delete from action";

    private static final String CREATE_TABLE_USER12 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int," +//邮件通知是否打开
            "ischildaccount int ," +//是否是子账号
            "showweeknum int," +//是否显示周的顺序
            "otherusercolors String," +//家庭成员颜色
            "colorForCurUser int," +//对应的圈子的主题颜色，用于update date时候使用xml主题色中的pastPressedColor
            "showEmail String," +//是否显示email地址 1true 2false
            "shownewcomments int," +//新评论提醒
            "showendtime int," +
            "changeemailchange int," +
            "whichlanguage int," +
            "jointColor int," +
            "userSpareField1 String,userSpareField2 String,userSpareField3 String,userSpareField4 String,userSpareField5 String," +
            "iconsyncstatus int," +
            "backgroundsyncstatus int," +
            "iconneedupdate int," +
            "backgroundneedupdate int," +
            "isshowalert int," +
            "isgold int" +
            ");";

    private static final String CREATE_TABLE_USER11 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int," +//邮件通知是否打开
            "ischildaccount int ," +//是否是子账号
            "showweeknum int," +//是否显示周的顺序
            "otherusercolors String," +//家庭成员颜色
            "colorForCurUser int," +//对应的圈子的主题颜色，用于update date时候使用xml主题色中的pastPressedColor
            "showEmail String," +//是否显示email地址 1true 2false
            "shownewcomments int," +//新评论提醒
            "showendtime int," +
            "changeemailchange int," +
            "whichlanguage int," +
            "jointColor int," +
            "userSpareField1 String,userSpareField2 String,userSpareField3 String,userSpareField4 String,userSpareField5 String," +
            "iconsyncstatus int," +
            "backgroundsyncstatus int," +
            "iconneedupdate int," +
            "backgroundneedupdate int," +
            "isshowalert int" +
            ");";

    private static final String CREATE_TABLE_EVENT11 = "CREATE TABLE event(_id INTEGER primary key autoincrement," +
            "eCircleID String," +//circle id
            "eventID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "title String," +//title
            "ewhere String," +//ewhere
            "whoEdit String," +//每次操作 event  的用户账号，是 email 地址。以后event有多函数还改变了又共享给大家的条件，便于追踪，为了保证sync是以circle id的级别来的
            "content String," +//Notes
            "originalStartTime long," +//开始时间
            "originalEndTime long," +//结束时间
            "originalEventID String," +//在保存重复事件时保存，用于标记是从原始事件上延伸出来的修改事件
            "repeatIsAllDay int," +//减少时间辅助任务的判断,1 repeat并且All Day   0 repeat并且不是All Day
            "repeat String," + //在保存重复事件时保存，较详细
            "sharebylocal int," +//是否分享给本地事件 1共享 0 不共享
            "repeatStartTime long," +//重复事件的开始时间
            "repeatEndTime long," +//重复事件的结束时间
            "hasDeleted int," +
            "alarmsString String," +//在保存重复事件时保存，较详细
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "lastUpdateTime long," +//本地的最后更新时间
            "notifyMembers String," +//当事件update时，指定通知哪些成员
            "dataUserID String," +//用于UI家庭颜色
            "whoMembers String," +//新增共享事件字段，用的是邮箱,用，隔开。
            "GUID String," +//新增事件唯一标识ID 用于解决重复问题
            "showColor String," +//新增日历显示颜色 用于ssd 颜色新建的从无到有 后面自建类型的创建
            "eventCoordinate String," + //新增地址经纬度坐标
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";

    private static final String CREATE_TABLE_TASK11 = "CREATE TABLE task(_id INTEGER primary key autoincrement," +
            "tpCircleID String," +//每个用户、每个分享对应一个不同的 circle id
            "tpLocakPK String," +//task 本地的唯一标识 ，新建时默认生成的
            "tpLocalFK String," +//来源于哪个task 的 pk ，是在pk 的基础上加上一x 。用在任务分给别人的功能。一个任务分给几个人，每个人对应一个不同的fk
            "tpTitle String," +//task 的title
            "tpDueDateNo int," +//due date 的取值范围  0 No due Date, 1 Today, 2 Tomorrow,3 Day after Tomorrow,4 this Week,5 next week
            "tpDueDate long," +//Int64 date time
            "tpIsProject int," +//是否是project task  0 不是 project task ,1 是 project task
            "tpNewPriority int," +//只记录最新的 priority 属性
            "tpRepeat int," +//只记录最新的repeat 属性,默认为0：no repeat 2:Daily 3:Weekly  4:Monthly  5:Yearly
            "tpRepeatType int," +//只记录最新的repeat 属性 , Repeat Type      0：By Month  1：By Week
            "tpRepeatCycle int," +//只记录最新的repeat 属性,Repeat Cycles
            "tpAlert int," +//只记录最新的alert 属性,0:0f Due Date  1：1 Day (s) before Due Date  2：2 Day (s) before Due Date  3：Custom
            "tpAlertTime long," +//只记录最新的alert 属性 , 存值只有事件的时刻
            "whoEdit String," +//每次操作 task  的用户账号，是 email 地址。以后task有多函数还改变了又共享给大家的条件，便于追踪，为了保证sync是以circle id的级别来的
            "tpNote String," +//任务中笔记记录信息
            "isDelete int," +//删除状态 0 不是已删除 ，大于0 是已删除
            "tpRecordDate long," +//第一次编辑保存的时间
            "tpStatus int," +//状态 0:Normal  1:Completed   2:Deleted
            "tpIsList int," +// 0是任务（包含project）1 是list
            "tpListSortNumber int," +//list 排序的值
            "tpProjectSortType int," +//project排序类型
            "tpShowCompleted int," +//task 下面是否显示完成的状态
            "tpShareEmails String," +//存放共享给的用户的email地址，吧所有的email地址放到一个字段中：email1,email2,email3
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "tpLastUpdateTime long," +//本地的最后更新时间
            "isshowlist int," +//区分list是否显示
            "tpAssignToEmails String," +//存放上传的用户的转入邮箱、email地址，吧所有的email地址放到一个字段中：email1,email2,email3
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";

    private static final String CREATE_TABLE_NOTE11 = "CREATE TABLE note(_id INTEGER primary key autoincrement," +
            "nCircleID String," +//circle id
            "nLocalPK String," +//note 在本地的pk 值，保证用户下同一时刻只有一个note
            "nDate long," +//可以做为note的一个分组
            "nContentHtml String," +//百度编辑器接受返回的 html 格式的内容，存在agl
            "nRecordDate long," +//第一次编辑保存的时间
            "nCreateUserId String," +//note 创建者
            "nShareUsers String," +//共享者
            "isDelete int," +//是否已删除
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "nLastUpdateTime long," +//每个note 自己的最后修改，用于同步
            "nlastcommentssynctime long," +//每个note 自己的最后comment修改时间
            "nnoteimageids String," +//每个note的图片集合
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";

    private static final String CREATE_TABLE_USER10 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int," +//邮件通知是否打开
            "ischildaccount int ," +//是否是子账号
            "showweeknum int," +//是否显示周的顺序
            "otherusercolors String," +//家庭成员颜色
            "colorForCurUser int," +//对应的圈子的主题颜色，用于update date时候使用xml主题色中的pastPressedColor
            "showEmail String," +//是否显示email地址 1true 2false
            "shownewcomments int," +//新评论提醒
            "showendtime int," +
            "changeemailchange int," +
            "whichlanguage int," +
            "jointColor int," +
            "userSpareField1 String,userSpareField2 String,userSpareField3 String,userSpareField4 String,userSpareField5 String," +
            "iconsyncstatus int," +
            "backgroundsyncstatus int," +
            "iconneedupdate int," +
            "backgroundneedupdate int" +
            ");";

    private static final String CREATE_TABLE_USER9 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int," +//邮件通知是否打开
            "ischildaccount int ," +//是否是子账号
            "showweeknum int," +//是否显示周的顺序
            "otherusercolors String," +//家庭成员颜色
            "colorForCurUser int," +//对应的圈子的主题颜色，用于update date时候使用xml主题色中的pastPressedColor
            "showEmail String," +//是否显示email地址 1true 2false
            "shownewcomments int," +//新评论提醒
            "showendtime int," +
            "changeemailchange int," +
            "whichlanguage int," +
            "jointColor int," +
            "userSpareField1 String,userSpareField2 String,userSpareField3 String,userSpareField4 String,userSpareField5 String" +
            ");";

    private static final String CREATE_TABLE_EVENT9 = "CREATE TABLE event(_id INTEGER primary key autoincrement," +
            "eCircleID String," +//circle id
            "eventID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "title String," +//title
            "ewhere String," +//ewhere
            "whoEdit String," +//每次操作 event  的用户账号，是 email 地址。以后event有多函数还改变了又共享给大家的条件，便于追踪，为了保证sync是以circle id的级别来的
            "content String," +//Notes
            "originalStartTime long," +//开始时间
            "originalEndTime long," +//结束时间
            "originalEventID String," +//在保存重复事件时保存，用于标记是从原始事件上延伸出来的修改事件
            "repeatIsAllDay int," +//减少时间辅助任务的判断,1 repeat并且All Day   0 repeat并且不是All Day
            "repeat String," + //在保存重复事件时保存，较详细
            "sharebylocal int," +//是否分享给本地事件 1共享 0 不共享
            "repeatStartTime long," +//重复事件的开始时间
            "repeatEndTime long," +//重复事件的结束时间
            "hasDeleted int," +
            "alarmsString String," +//在保存重复事件时保存，较详细
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "lastUpdateTime long," +//本地的最后更新时间
            "notifyMembers String," +//当事件update时，指定通知哪些成员
            "dataUserID String," +//用于UI家庭颜色
            "whoMembers String," +//新增共享事件字段，用的是邮箱,用，隔开。
            "GUID String," +//新增事件唯一标识ID 用于解决重复问题
            "showColor String," +//新增日历显示颜色 用于ssd 颜色新建的从无到有 后面自建类型的创建
            "eventCoordinate String," + //新增地址经纬度坐标
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";

    private static final String CREATE_TABLE_TASK9 = "CREATE TABLE task(_id INTEGER primary key autoincrement," +
            "tpCircleID String," +//每个用户、每个分享对应一个不同的 circle id
            "tpLocakPK String," +//task 本地的唯一标识 ，新建时默认生成的
            "tpLocalFK String," +//来源于哪个task 的 pk ，是在pk 的基础上加上一x 。用在任务分给别人的功能。一个任务分给几个人，每个人对应一个不同的fk
            "tpTitle String," +//task 的title
            "tpDueDateNo int," +//due date 的取值范围  0 No due Date, 1 Today, 2 Tomorrow,3 Day after Tomorrow,4 this Week,5 next week
            "tpDueDate long," +//Int64 date time
            "tpIsProject int," +//是否是project task  0 不是 project task ,1 是 project task
            "tpNewPriority int," +//只记录最新的 priority 属性
            "tpRepeat int," +//只记录最新的repeat 属性,默认为0：no repeat 2:Daily 3:Weekly  4:Monthly  5:Yearly
            "tpRepeatType int," +//只记录最新的repeat 属性 , Repeat Type      0：By Month  1：By Week
            "tpRepeatCycle int," +//只记录最新的repeat 属性,Repeat Cycles
            "tpAlert int," +//只记录最新的alert 属性,0:0f Due Date  1：1 Day (s) before Due Date  2：2 Day (s) before Due Date  3：Custom
            "tpAlertTime long," +//只记录最新的alert 属性 , 存值只有事件的时刻
            "whoEdit String," +//每次操作 task  的用户账号，是 email 地址。以后task有多函数还改变了又共享给大家的条件，便于追踪，为了保证sync是以circle id的级别来的
            "tpNote String," +//任务中笔记记录信息
            "isDelete int," +//删除状态 0 不是已删除 ，大于0 是已删除
            "tpRecordDate long," +//第一次编辑保存的时间
            "tpStatus int," +//状态 0:Normal  1:Completed   2:Deleted
            "tpIsList int," +// 0是任务（包含project）1 是list
            "tpListSortNumber int," +//list 排序的值
            "tpProjectSortType int," +//project排序类型
            "tpShowCompleted int," +//task 下面是否显示完成的状态
            "tpShareEmails String," +//存放共享给的用户的email地址，吧所有的email地址放到一个字段中：email1,email2,email3
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "tpLastUpdateTime long," +//本地的最后更新时间
            "isshowlist int," +//区分list是否显示
            "tpAssignToEmails String," +//存放上传的用户的转入邮箱、email地址，吧所有的email地址放到一个字段中：email1,email2,email3
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";

    private static final String CREATE_TABLE_NOTE9 = "CREATE TABLE note(_id INTEGER primary key autoincrement," +
            "nCircleID String," +//circle id
            "nLocalPK String," +//note 在本地的pk 值，保证用户下同一时刻只有一个note
            "nDate long," +//可以做为note的一个分组
            "nContentHtml String," +//百度编辑器接受返回的 html 格式的内容，存在agl
            "nRecordDate long," +//第一次编辑保存的时间
            "nCreateUserId String," +//note 创建者
            "nShareUsers String," +//共享者
            "isDelete int," +//是否已删除
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "nLastUpdateTime long," +//每个note 自己的最后修改，用于同步
            "nlastcommentssynctime long," +//每个note 自己的最后comment修改时间
            "nnoteimageids String," +//每个note的图片集合
            "dataSpareField1 String,dataSpareField2 String,dataSpareField3 String,dataSpareField4 String,dataSpareField5 String" +
            ");";
    private static final String CREATE_TABLE_USER4 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int," +//邮件通知是否打开
            "ischildaccount int ," +//是否是子账号
            "showweeknum int," +//是否显示周的顺序
            "otherusercolors String," +//家庭成员颜色
            "colorForCurUser int" +//对应的圈子的主题颜色，用于update date时候使用xml主题色中的pastPressedColor
            ");";

    private static final String CREATE_TABLE_EVENT8 = "CREATE TABLE event(_id INTEGER primary key autoincrement," +
            "eCircleID String," +//circle id
            "eventID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "title String," +//title
            "ewhere String," +//ewhere
            "whoEdit String," +//每次操作 event  的用户账号，是 email 地址。以后event有多函数还改变了又共享给大家的条件，便于追踪，为了保证sync是以circle id的级别来的
            "content String," +//Notes
            "originalStartTime long," +//开始时间
            "originalEndTime long," +//结束时间
            "originalEventID String," +//在保存重复事件时保存，用于标记是从原始事件上延伸出来的修改事件
            "repeatIsAllDay int," +//减少时间辅助任务的判断,1 repeat并且All Day   0 repeat并且不是All Day
            "repeat String," + //在保存重复事件时保存，较详细
            "sharebylocal int," +//是否分享给本地事件 1共享 0 不共享
            "repeatStartTime long," +//重复事件的开始时间
            "repeatEndTime long," +//重复事件的结束时间
            "hasDeleted int," +
            "alarmsString String," +//在保存重复事件时保存，较详细
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "lastUpdateTime long," +//本地的最后更新时间
            "notifyMembers String," +//当事件update时，指定通知哪些成员
            "dataUserID String," +//用于UI家庭颜色
            "whoMembers String," +//新增共享事件字段，用的是邮箱,用，隔开。
            "GUID String," +//新增事件唯一标识ID 用于解决重复问题
            "showColor String," +//新增日历显示颜色 用于ssd 颜色新建的从无到有 后面自建类型的创建
            "eventCoordinate String" + //新增地址经纬度坐标
            ");";

    private static final String CREATE_TABLE_USER8 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int," +//邮件通知是否打开
            "ischildaccount int ," +//是否是子账号
            "showweeknum int," +//是否显示周的顺序
            "otherusercolors String," +//家庭成员颜色
            "colorForCurUser int," +//对应的圈子的主题颜色，用于update date时候使用xml主题色中的pastPressedColor
            "showEmail String," +//是否显示email地址 1true 2false
            "shownewcomments int," +//新评论提醒
            "showendtime int," +
            "changeemailchange int"+
            ");";

    private static final String CREATE_TABLE_NOTE6 = "CREATE TABLE note(_id INTEGER primary key autoincrement," +
            "nCircleID String," +//circle id
            "nLocalPK String," +//note 在本地的pk 值，保证用户下同一时刻只有一个note
            "nDate long," +//可以做为note的一个分组
            "nContentHtml String," +//百度编辑器接受返回的 html 格式的内容，存在agl
            "nRecordDate long," +//第一次编辑保存的时间
            "nCreateUserId String," +//note 创建者
            "nShareUsers String," +//共享者
            "isDelete int," +//是否已删除
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "nLastUpdateTime long," +//每个note 自己的最后修改，用于同步
            "nlastcommentssynctime long," +//每个note 自己的最后comment修改时间
            "nnoteimageids String" +//每个note的图片集合
            ");";


    private static final String CREATE_TABLE_USER5 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int," +//邮件通知是否打开
            "ischildaccount int ," +//是否是子账号
            "showweeknum int," +//是否显示周的顺序
            "otherusercolors String," +//家庭成员颜色
            "colorForCurUser int," +//对应的圈子的主题颜色，用于update date时候使用xml主题色中的pastPressedColor
            "showEmail String" +//显示邮箱地址
            ");";


    private static final String CREATE_TABLE_TASK = "CREATE TABLE task(_id INTEGER primary key autoincrement," +
            "tpCircleID String," +//每个用户、每个分享对应一个不同的 circle id
            "tpLocakPK String," +//task 本地的唯一标识 ，新建时默认生成的
            "tpLocalFK String," +//来源于哪个task 的 pk ，是在pk 的基础上加上一x 。用在任务分给别人的功能。一个任务分给几个人，每个人对应一个不同的fk
            "tpTitle String," +//task 的title
            "tpDueDateNo int," +//due date 的取值范围  0 No due Date, 1 Today, 2 Tomorrow,3 Day after Tomorrow,4 this Week,5 next week
            "tpDueDate long," +//Int64 date time
            "tpIsProject int," +//是否是project task  0 不是 project task ,1 是 project task
            "tpNewPriority int," +//只记录最新的 priority 属性
            "tpRepeat int," +//只记录最新的repeat 属性,默认为0：no repeat 2:Daily 3:Weekly  4:Monthly  5:Yearly
            "tpRepeatType int," +//只记录最新的repeat 属性 , Repeat Type      0：By Month  1：By Week
            "tpRepeatCycle int," +//只记录最新的repeat 属性,Repeat Cycles
            "tpAlert int," +//只记录最新的alert 属性,0:0f Due Date  1：1 Day (s) before Due Date  2：2 Day (s) before Due Date  3：Custom
            "tpAlertTime long," +//只记录最新的alert 属性 , 存值只有事件的时刻
            "whoEdit String," +//每次操作 task  的用户账号，是 email 地址。以后task有多函数还改变了又共享给大家的条件，便于追踪，为了保证sync是以circle id的级别来的
            "tpNote String," +//任务中笔记记录信息
            "isDelete int," +//删除状态 0 不是已删除 ，大于0 是已删除
            "tpRecordDate long," +//第一次编辑保存的时间
            "tpStatus int," +//状态 0:Normal  1:Completed   2:Deleted
            "tpIsList int," +// 0是任务（包含project）1 是list
            "tpListSortNumber int," +//list 排序的值
            "tpProjectSortType int," +//project排序类型
            "tpShowCompleted int," +//task 下面是否显示完成的状态
            "tpShareEmails String," +//存放共享给的用户的email地址，吧所有的email地址放到一个字段中：email1,email2,email3
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "tpLastUpdateTime long," +//本地的最后更新时间
            "isshowlist int," +//区分list是否显示
            "tpAssignToEmails String" +//存放上传的用户的转入邮箱、email地址，吧所有的email地址放到一个字段中：email1,email2,email3
            ");";


    private static final String CREATE_TABLE_EVENT4 = "CREATE TABLE event(_id INTEGER primary key autoincrement," +
            "eCircleID String," +//circle id
            "eventID String," +//与服务端保持一致的，且在同一个circledb中唯一
            "title String," +//title
            "ewhere String," +//ewhere
            "whoEdit String," +//每次操作 event  的用户账号，是 email 地址。以后event有多函数还改变了又共享给大家的条件，便于追踪，为了保证sync是以circle id的级别来的
            "content String," +//Notes
            "originalStartTime long," +//开始时间
            "originalEndTime long," +//结束时间
            "originalEventID String," +//在保存重复事件时保存，用于标记是从原始事件上延伸出来的修改事件
            "repeatIsAllDay int," +//减少时间辅助任务的判断,1 repeat并且All Day   0 repeat并且不是All Day
            "repeat String," + //在保存重复事件时保存，较详细
            "sharebylocal int," +//是否分享给本地事件 1共享 0 不共享
            "repeatStartTime long," +//重复事件的开始时间
            "repeatEndTime long," +//重复事件的结束时间
            "hasDeleted int," +
            "alarmsString String," +//在保存重复事件时保存，较详细
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "lastUpdateTime long," +//本地的最后更新时间
            "notifyMembers String," +//当事件update时，指定通知哪些成员
            "dataUserID String," +//用于UI家庭颜色
            "whoMembers String," +//新增共享事件字段，用的是邮箱,用，隔开。
            "GUID String," +//新增事件唯一标识ID 用于解决重复问题
            "showColor String" +//新增日历显示颜色 用于ssd 颜色新建的从无到有 后面自建类型的创建
            ");";

    private static final String CREATE_TABLE_USER6 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int," +//邮件通知是否打开
            "ischildaccount int ," +//是否是子账号
            "showweeknum int," +//是否显示周的顺序
            "otherusercolors String," +//家庭成员颜色
            "colorForCurUser int," +//对应的圈子的主题颜色，用于update date时候使用xml主题色中的pastPressedColor
            "showEmail String," +//是否显示email地址 1true 2false
            "shownewcomments int" +//新评论提醒
            ");";

    private static final String CREATE_TABLE_USER3 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int," +//1month 2 week 3 day 4 agenda
            "showcompleted int," +//task 排序方式
            "hourformat int," +//小时格式
            "emailNotification int" +//邮件通知是否打开
            ");";

    private static final String CREATE_TABLE_USER2 = "CREATE TABLE user(_id INTEGER primary key autoincrement," +
            "circleID String," +//circleID
            "userEmail String," +//用户邮件
            "userIcon String," +//头像url
            "isMonthText int," +//以后用
            "userOwnColor int," +//以后用
            "userName String," +//名字
            "lastUpdateDate long," +//用户资料的最近更改时间
            "userPwd string," +//密码
            "userNewPwd string," +//新密码
            "userTheme int," +//0 橘色 1 蓝色 2 紫色 3 绿色
            "isShowLocalCal int," +//是否显示本地日历
            "firstDayofWeek int," +//一周开始
            "defaultDuration int," +//默认任务持续时间
            "defaultAlert int," +//默认关联事物的提醒时间
            "defaultAllDayAlert int," +//默认全天事物的提醒时间
            "defaultPriority int," +//默认图形提醒时间 1 最高 4 最低
            "taskNotification long," + //任务的提醒时间 没有提醒时0 自定义时间戳
            "timePicInterval int," +//以后用
            "upComingmean int," +//以后用
            "circleName String," +//circle名
            "circleImg String," +//circle图片
            "isRegister int," +//用户是否没注册 true 用户还没注册 false 用户已经注册
            "taskNotificationOn int," +//任务的提醒时间 是否打开 0 未打开 1 打开
            "syncstatus int," +//是否同步 0 是未同步 ，1 已同步
            "expirationDate long ," +//期限
            "userVersion String," +//当前版本,以后key
            "userOrder int," +//关于我们顺序
            "whichview int" +//1month 2 week 3 day 4 agenda
            ");";


    private String CREATE_TEMP_USER = "alter table user rename to _temp_user";
    private String INSERT_USER11 = "insert into user select *,1 from _temp_user";
    private String INSERT_USER1 = "insert into user select *,'' from _temp_user";
    private String INSERT_USER2 = "insert into user select *,'','' from _temp_user";
    private String INSERT_USER3 = "insert into user select *,'','','' from _temp_user";
    private String INSERT_USER4 = "insert into user select *,'','','',userOwnColor from _temp_user";
    private String INSERT_USER7 = "insert into user select *,'',4,'','','','','' from _temp_user";
    private String DROP_USER = "drop table _temp_user";

    private String CREATE_TEMP_EVENT = "alter table event rename to _temp_event";
    private String INSERT_EVENT1 = "insert into event select *,'' from _temp_event";
    private String INSERT_EVENT5 = "insert into event select *,'','','','','' from _temp_event";
    private String DROP_EVENT = "drop table _temp_event";


    private String CREATE_TEMP_TASK = "alter table task rename to _temp_task";
    private String INSERT_TASK5 = "insert into task select *,'','','','','' from _temp_task";
    private String DROP_TASK = "drop table _temp_task";

    private String CREATE_TEMP_NOTE = "alter table note rename to _temp_note";

    private String INSERT_NOTE2 = "insert into note select *,'','' from _temp_note";
    private String INSERT_NOTE5 = "insert into note select *,'','','','','' from _temp_note";
    private String DROP_NOTE = "drop table _temp_note";

    private String CREATE_TEMP_BIRTHDAT = "alter table birthday rename to _temp_birthday";
    private String INSERT_BIRTHDAY1 =  "insert into birthday select *,''from _temp_birthday";
    private String INSERT_BIRTHDAY5 =  "insert into birthday select *,'','','','',''from _temp_birthday";
    private String DROP_BIRTHDAY = "drop table _temp_birthday";

    private String CREATE_TEMP_TOKEN = "alter table token rename to _temp_token";
    private String INSERT_TOKEN1 = "insert into token select *,''from _temp_token";
    private String DROP_TOKEN = "drop table _temp_token";

    private String CREATE_TEMP_CONTACT = "alter table contact rename to _temp_contact";
    private String INSERT_CONTACT6 = "insert into contact select *,'','','','','',''from _temp_contact";
    private String DROP_CONTACT = "drop table _temp_contact";

    private String CREATE_TEMP_COMMENTS = "alter table comments rename to _temp_comments";
    private String INSERT_COMMENTS5 =  "insert into comments select *,'','','','','' from _temp_comments";
    private String DROP_COMMENTS = "drop table _temp_comments";

    private String CREATE_TEMP_PURCHASEINFO = "alter table subsinfo rename to _temp_subsinfo";
    private String INSERT_PURCHASEINFO1 = "insert into subsinfo select *,'',0 from _temp_subsinfo";
    private String DROP_PURCHASEINFO = "drop table _temp_subsinfo";

    public CircleDB(Context _context) {
        super(_context, DATABASE_NAME, null, DATABASEVERSION);
        context = _context;

    }

    public static CircleDB getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (CircleDB.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new CircleDB(context);
                }
            }
        }
        return uniqueInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(CREATE_TABLE_ACTION);

        sqLiteDatabase.execSQL(CREATE_TABLE_TASK9);

        sqLiteDatabase.execSQL(CREATE_TABLE_EVENT9);

        sqLiteDatabase.execSQL(CREATE_TABLE_NOTE9);

        sqLiteDatabase.execSQL(CREATE_TABLE_USER12);

        sqLiteDatabase.execSQL(CREATE_TABLE_TOKEN8);

        sqLiteDatabase.execSQL(CREATE_TABLE_CONTACTS9);

        sqLiteDatabase.execSQL(CREATE_TABLE_BIRTHDAY9);

        sqLiteDatabase.execSQL(CREATE_TABLE_COMMENTS9);

        sqLiteDatabase.execSQL(CREATE_TABLE_NOTEIMAGES);

        sqLiteDatabase.execSQL(CREATE_TABLE_CALENDARS);

        sqLiteDatabase.execSQL(CREATE_TABLE_CHANGEEMAIL);

        sqLiteDatabase.execSQL(CREATE_TABLE_ANNIVERSARY);

        sqLiteDatabase.execSQL(CREATE_TABLE_LOCATION);

        sqLiteDatabase.execSQL(CREATE_TABLE_PURCHASEINFO1);

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEd = sp.edit();
        spEd.putBoolean("dbversion6first", true);
        spEd.putBoolean("neednewtoken", false);
        spEd.commit();


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // 逐级升级：重命名旧表，建新表，复制数据并补齐新增字段，再删除旧表
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER2);
            sqLiteDatabase.execSQL(INSERT_USER1);
            sqLiteDatabase.execSQL(DROP_USER);
            oldVersion++;
        }
        if (oldVersion == 2) {
            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER3);
            sqLiteDatabase.execSQL(INSERT_USER3);
            sqLiteDatabase.execSQL(DROP_USER);
            oldVersion++;
        }
        if (oldVersion == 3) {
            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER4);
            sqLiteDatabase.execSQL(INSERT_USER4);
            sqLiteDatabase.execSQL(DROP_USER);

            sqLiteDatabase.execSQL(CREATE_TEMP_EVENT);
            sqLiteDatabase.execSQL(CREATE_TABLE_EVENT4);
            sqLiteDatabase.execSQL(INSERT_EVENT1);
            sqLiteDatabase.execSQL(DROP_EVENT);
            oldVersion++;
        }
        if (oldVersion == 4) {
            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER5);
            sqLiteDatabase.execSQL(INSERT_USER1);
            sqLiteDatabase.execSQL(DROP_USER);
            oldVersion++;
        }
        if (oldVersion == 5) {
            sqLiteDatabase.execSQL(CREATE_TABLE_NOTEIMAGES);
            sqLiteDatabase.execSQL(CREATE_TABLE_COMMENTS);

            sqLiteDatabase.execSQL(CREATE_TEMP_NOTE);
            sqLiteDatabase.execSQL(CREATE_TABLE_NOTE6);
            sqLiteDatabase.execSQL(INSERT_NOTE2);
            sqLiteDatabase.execSQL(DROP_NOTE);

            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER6);
            sqLiteDatabase.execSQL(INSERT_USER1);
            sqLiteDatabase.execSQL(DROP_USER);

            oldVersion++;
        }
        if (oldVersion == 6) {
            sqLiteDatabase.execSQL(CREATE_TEMP_BIRTHDAT);
            sqLiteDatabase.execSQL(CREATE_TABLE_BIRTHDAY7);
            sqLiteDatabase.execSQL(INSERT_BIRTHDAY1);
            sqLiteDatabase.execSQL(DROP_BIRTHDAY);
            sqLiteDatabase.execSQL(CREATE_TABLE_CALENDARS);
            oldVersion++;
        }
        if (oldVersion == 7) {

            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER8);
            sqLiteDatabase.execSQL(INSERT_USER2);
            sqLiteDatabase.execSQL(DROP_USER);

            sqLiteDatabase.execSQL(CREATE_TEMP_TOKEN);
            sqLiteDatabase.execSQL(CREATE_TABLE_TOKEN8);
            sqLiteDatabase.execSQL(INSERT_TOKEN1);
            sqLiteDatabase.execSQL(DROP_TOKEN);

            sqLiteDatabase.execSQL(CREATE_TABLE_CHANGEEMAIL);

            sqLiteDatabase.execSQL(CREATE_TEMP_EVENT);
            sqLiteDatabase.execSQL(CREATE_TABLE_EVENT8);
            sqLiteDatabase.execSQL(INSERT_EVENT1);
            sqLiteDatabase.execSQL(DROP_EVENT);

            oldVersion++;
        }
        if (oldVersion == 8) {

            sqLiteDatabase.execSQL(CREATE_TEMP_CONTACT);
            sqLiteDatabase.execSQL(CREATE_TABLE_CONTACTS9);
            sqLiteDatabase.execSQL(INSERT_CONTACT6);
            sqLiteDatabase.execSQL(DROP_CONTACT);

            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER9);
            sqLiteDatabase.execSQL(INSERT_USER7);
            sqLiteDatabase.execSQL(DROP_USER);


            sqLiteDatabase.execSQL(CREATE_TEMP_BIRTHDAT);
            sqLiteDatabase.execSQL(CREATE_TABLE_BIRTHDAY9);
            sqLiteDatabase.execSQL(INSERT_BIRTHDAY5);
            sqLiteDatabase.execSQL(DROP_BIRTHDAY);

            sqLiteDatabase.execSQL(CREATE_TEMP_EVENT);
            sqLiteDatabase.execSQL(CREATE_TABLE_EVENT9);
            sqLiteDatabase.execSQL(INSERT_EVENT5);
            sqLiteDatabase.execSQL(DROP_EVENT);

            sqLiteDatabase.execSQL(CREATE_TEMP_TASK);
            sqLiteDatabase.execSQL(CREATE_TABLE_TASK9);
            sqLiteDatabase.execSQL(INSERT_TASK5);
            sqLiteDatabase.execSQL(DROP_TASK);

            sqLiteDatabase.execSQL(CREATE_TEMP_NOTE);
            sqLiteDatabase.execSQL(CREATE_TABLE_NOTE9);
            sqLiteDatabase.execSQL(INSERT_NOTE5);
            sqLiteDatabase.execSQL(DROP_NOTE);

            sqLiteDatabase.execSQL(CREATE_TEMP_COMMENTS);
            sqLiteDatabase.execSQL(CREATE_TABLE_COMMENTS9);
            sqLiteDatabase.execSQL(INSERT_COMMENTS5);
            sqLiteDatabase.execSQL(DROP_COMMENTS);

            oldVersion++;
        }

        if (oldVersion == 9) {
            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER10);
            sqLiteDatabase.execSQL(INSERT_USER4);
            sqLiteDatabase.execSQL(DROP_USER);

            oldVersion++;
        }
        if (oldVersion == 10) {
            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER11);
            sqLiteDatabase.execSQL(INSERT_USER1);
            sqLiteDatabase.execSQL(DROP_USER);
            oldVersion++;

        }
        if (oldVersion == 11) {
            sqLiteDatabase.execSQL(CREATE_TABLE_ANNIVERSARY);
            oldVersion++;
        }
        if(oldVersion == 12){
            sqLiteDatabase.execSQL(CREATE_TEMP_USER);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER12);
            sqLiteDatabase.execSQL(INSERT_USER11);
            sqLiteDatabase.execSQL(DROP_USER);
            sqLiteDatabase.execSQL(DELETEALL_ACTION);
            oldVersion++;
        }
        if (oldVersion == 13) {
            sqLiteDatabase.execSQL(CREATE_TABLE_LOCATION);

            oldVersion++;
        }
        if(oldVersion == 14){
            sqLiteDatabase.execSQL(CREATE_TABLE_PURCHASEINFO);
            oldVersion++;
        }
        if(oldVersion == 15) {
            //增加 platform 和 islifetime 字段
            sqLiteDatabase.execSQL(CREATE_TEMP_PURCHASEINFO);
            sqLiteDatabase.execSQL(CREATE_TABLE_PURCHASEINFO1);
            sqLiteDatabase.execSQL(INSERT_PURCHASEINFO1);
            sqLiteDatabase.execSQL(DROP_PURCHASEINFO);
        }
    }

}
