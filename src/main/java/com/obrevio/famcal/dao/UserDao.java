/*
 * Carries one user's account, circle and display-preference data as a mutable Serializable bean
 * whose accessors only read and assign fields. Most preferences are int codes whose meanings are
 * noted beside the fields. Nothing here checks that a stored value is one of those codes, so each
 * reader must map and range-check the code itself. A few fields get non-default starting values,
 * so a freshly built object is not all zeros: colorForCurUser begins at -1, and shownewcomments
 * and isshowalert begin at 1.
 */
package com.obrevio.famcal.dao;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the field layout. Adding or
 * removing any field changes it, and instances serialized earlier then fail to deserialize.
 */
public class UserDao implements Serializable {
	
	private String userID;
	private String userEmail;
	private String userName;
	/**
	 * showEmail is kept apart from userEmail, and setting one never changes the other.
	 */
	private String showEmail;//用户的显示名字（和子账号名字同一个位置，）
	private String userPwd;
	private String userNewPwd;
	private String userIcon;
	private int userTheme;
	/**
	 * expirationDate and lastupdatetime start at 0 and accept any long. This class applies no unit
	 * or comparison to them.
	 */
	private long expirationDate;
	private long lastupdatetime;
	/**
	 * The 1 to 7 coding with Sunday as 1 matches java.util.Calendar's SUNDAY through SATURDAY
	 * constants; for example, a stored 2 equals Calendar.MONDAY. A new object holds 0 here, which
	 * is outside that range until a setter runs.
	 */
	private int firstDayofWeek;// 代表一周第一天的那个数 1 从周日到 7 周六
	private String circleID;
	private String circleName;
	private String circleImg;
	private String userVersion;
	/**
	 * Stored as one String that this class never parses or splits, so its format is decided
	 * entirely by the code that writes it.
	 */
	private String otherusercolors;//代表其他用户的
	/**
	 * The explicit false here and on isRegister equals the boolean default, so it has no effect on
	 * a new object.
	 */
	private boolean ismonthtext=false;
	/**
	 * Starts at 0, which is neither 1 nor 2. Code that tests only for 1 will therefore treat an
	 * unset object the same as 2.
	 */
	private int isShowLocalCal;//1,yes 2,no
	/**
	 * The stored number is a code, not minutes: 4 means a 30-minute step and 5 means 60, so it
	 * must be translated before any time arithmetic. The default 0 matches none of the listed
	 * steps.
	 */
	private int timePicInterval;//1:5; 2:10; 3:15; 4:30 ;5:60  
	private int defaultDuration;
	private int defaultAlert;  
	private int defaultPriority;  
	private long taskNotifiation;  
	/**
	 * A new object starts at 0, which by the listed codes means non-sync.
	 */
	private int syncstatus;//0,non-sync;1,synced;2,sync error 
	private boolean isRegister=false; 
	/**
	 * Left unset, isgold, emailnotification, whichlanguage and hourformat all read 0. By their own
	 * codes that means not gold, no email notification, English and the 12-hour format.
	 */
	private int isgold;//0 is not ; 1 is 
	private int emailnotification;//is send emailnotification ,0  don't send,1 send 
	private int whichlanguage ;//0 is en; 1 is other
	private int hourformat;//0 is 12hours,1is 24 hours
	private int whichview;//1 is sixweek,2 is sixlist,3 is onemonth,0 is default show
	/**
	 * An unset object holds 0 here, which is neither of the two listed codes.
	 */
	private int showcompleted;//1 is show included completed tasks,2 is not show included completed tasks
	private boolean ischecked;//user set in display options of settings
	private int userownercolor;//color of user's owner calendar
	private int upComingMean;
	private int defaultAllDayAlert;
	private int taskNotificationOn;
	private int iconupdate;
	private int iconsync;
	private int backupdate;
	private int backsync;
	private int jointColor;
	private int userOeder;
	/**
	 * Starts at -1 rather than the int default 0, so an untouched object reports -1 from
	 * getColorForCurUser. A check for an uninitialized color must compare against -1, not 0.
	 */
	private int colorForCurUser=-1;  //这是用户初始化颜色的值
	/**
	 * Starts at 1, the yes code, so a new object reports that new comments are shown until it is
	 * set to 0.
	 */
	private int shownewcomments=1; //0 is not yes;1 is yes
	/**
	 * The five userSpareField strings have no logic beyond their accessors and stay null unless a
	 * caller sets them.
	 */
	private String  userSpareField1;
	private String  userSpareField2;
	private String  userSpareField3;
	private String  userSpareField4;
	private String  userSpareField5;
	private int showeventendtime;
	private int setedshowcolor;
	private int ischildaccount;//这个参数是用来确定用户是否是子账号0,1;
	private int showweeknum;
	/**
	 * Starts at 1, unlike most int fields here, which start at 0.
	 */
	private int isshowalert =1;//提醒是否开启

	public int getDefaultAllDayAlert() {
		return defaultAllDayAlert;
	}
	public void setDefaultAllDayAlert(int defaultAllDayAlert) {
		this.defaultAllDayAlert = defaultAllDayAlert;
	}
	public String getUserVersion() {
		return userVersion;
	}
	public void setUserVersion(String userVersion) {
		this.userVersion = userVersion;
	}
	public int getIsgold() {
		return isgold;
	}
	public void setIsgold(int isgold) {
		this.isgold = isgold;
	}
	public int getIconupdate() {
		return iconupdate;
	}
	public void setIconupdate(int iconupdate) {
		this.iconupdate = iconupdate;
	}
	public int getBackupdate() {
		return backupdate;
	}
	public void setBackupdate(int backupdate) {
		this.backupdate = backupdate;
	}
	public int getIconsync() {
		return iconsync;
	}
	public void setIconsync(int iconsync) {
		this.iconsync = iconsync;
	}
	public int getBacksync() {
		return backsync;
	}
	public void setBacksync(int backsync) {
		this.backsync = backsync;
	}
	
	public int getJointColor() {
		return jointColor;
	}
	public void setJointColor(int jointColor) {
		this.jointColor = jointColor;
	}
	public String getUserSpareField1() {
		return userSpareField1;
	}
	public void setUserSpareField1(String userSpareField1) {
		this.userSpareField1 = userSpareField1;
	}
	public String getUserSpareField2() {
		return userSpareField2;
	}
	public void setUserSpareField2(String userSpareField2) {
		this.userSpareField2 = userSpareField2;
	}
	public String getUserSpareField3() {
		return userSpareField3;
	}
	public void setUserSpareField3(String userSpareField3) {
		this.userSpareField3 = userSpareField3;
	}
	public String getUserSpareField4() {
		return userSpareField4;
	}
	public void setUserSpareField4(String userSpareField4) {
		this.userSpareField4 = userSpareField4;
	}
	public String getUserSpareField5() {
		return userSpareField5;
	}
	public void setUserSpareField5(String userSpareField5) {
		this.userSpareField5 = userSpareField5;
	}
	
	public int getWhichlanguage() {  //0 is en; 1 is other
		return whichlanguage;
	}
	public void setWhichlanguage(int whichlanguage) {
		this.whichlanguage = whichlanguage;
	}
	public int getShoweventendtime() {
		return showeventendtime;
	}
	public void setShoweventendtime(int showeventendtime) {
		this.showeventendtime = showeventendtime;
	}
	public int getShownewcomments() {
		return shownewcomments;
	}
	public void setShownewcomments(int shownewcomments) {
		this.shownewcomments = shownewcomments;
	}
	
	public String getShowEmail() {
		return showEmail;
	}
	public void setShowEmail(String showEmail) {
		this.showEmail = showEmail;
	}
	
	
	public int getColorForCurUser() {
		return colorForCurUser;
	}
	public void setColorForCurUser(int colorForCurUser) {
		this.colorForCurUser = colorForCurUser;
	}
	public int getSetedshowcolor() {
		return setedshowcolor;
	}
	public void setSetedshowcolor(int setedshowcolor) {
		this.setedshowcolor = setedshowcolor;
	}
	public int getIschildaccount() {
		return ischildaccount;
	}
	public void setIschildaccount(int ischildaccount) {
		this.ischildaccount = ischildaccount;
	}
	public int getShowweeknum() {
		return showweeknum;
	}
	public void setShowweeknum(int showweeknum) {
		this.showweeknum = showweeknum;
	}
	public String getOtherusercolors() {
		return otherusercolors;
	}
	public void setOtherusercolors(String otherusercolors) {
		this.otherusercolors = otherusercolors;
	}
	public int getEmailnotification() {
		return emailnotification;
	}
	public void setEmailnotification(int emailnotification) {
		this.emailnotification = emailnotification;
	}
	public int getHourformat() {
		return hourformat;
	}
	public void setHourformat(int hourformat) {
		this.hourformat = hourformat;
	}
	public int getShowcompleted() {
		return showcompleted;
	}
	public void setShowcompleted(int showcompleted) {
		this.showcompleted = showcompleted;
	}
	public int getWhichview() {
		return whichview;
	}
	public void setWhichview(int whichview) {
		this.whichview = whichview;
	}
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	public String getUserNewPwd() {
		return userNewPwd;
	}
	public void setUserNewPwd(String userNewPwd) {
		this.userNewPwd = userNewPwd;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public boolean isIsmonthtext() {
		return ismonthtext;
	}
	public void setIsmonthtext(boolean ismonthtext) {
		this.ismonthtext = ismonthtext;
	}
	public int getUserownercolor() {
		return userownercolor;
	}
	public void setUserownercolor(int userownercolor) {
		this.userownercolor = userownercolor;
	}
	public long getLastupdatetime() {
		return lastupdatetime;
	}
	public void setLastupdatetime(long lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}
	public long getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}
	public int getSyncstatus() {
		return syncstatus;
	}
	public void setSyncstatus(int syncstatus) {
		this.syncstatus = syncstatus;
	}
	public boolean isRegister() {
		return isRegister;
	}
	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}
	public String getCircleName() {
		return circleName;
	}
	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}
	public String getCircleImg() {
		return circleImg;
	}
	public void setCircleImg(String circleImg) {
		this.circleImg = circleImg;
	}
	public String getCircleID() {
		return circleID;
	}
	public void setCircleID(String circleID) {
		this.circleID = circleID;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getUserTheme() {
		return userTheme;
	}
	public void setUserTheme(int userTheme) {
		this.userTheme = userTheme;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public int getIsShowLocalCal() {
		return isShowLocalCal;
	}
	public void setIsShowLocalCal(int isShowLocalCal) {
		this.isShowLocalCal = isShowLocalCal;
	}
	public int getFirstDayofWeek() {
		return firstDayofWeek;
	}
	public void setFirstDayofWeek(int firstDayofWeek) {
		this.firstDayofWeek = firstDayofWeek;
	}
	public int getDefaultDuration() {
		return defaultDuration;
	}
	public void setDefaultDuration(int defaultDuration) {
		this.defaultDuration = defaultDuration;
	}
	public int getDefaultAlert() {
		return defaultAlert;
	}
	public void setDefaultAlert(int defaultAlert) {
		this.defaultAlert = defaultAlert;
	}
	public int getDefaultPriority() {
		return defaultPriority;
	}
	public void setDefaultPriority(int defaultPriority) {
		this.defaultPriority = defaultPriority;
	}
	public long getTaskNotifiation() {
		return taskNotifiation;
	}
	public void setTaskNotifiation(long taskNotifiation) {
		this.taskNotifiation = taskNotifiation;
	}
	public int getTimePicInterval() {
		return timePicInterval;
	}
	public void setTimePicInterval(int timePicInterval) {
		this.timePicInterval = timePicInterval;
	}
	public int getUpComingMean() {
		return upComingMean;
	}
	public void setUpComingMean(int upComingMean) {
		this.upComingMean = upComingMean;
	}
	public int getTaskNotificationOn() {
		return taskNotificationOn;
	}
	public void setTaskNotificationOn(int taskNotificationOn) {
		this.taskNotificationOn = taskNotificationOn;
	}
	public int getUserOeder() {
		return userOeder;
	}
	public void setUserOeder(int userOeder) {
		this.userOeder = userOeder;
	}
	public int getIsshowalert() {
		return isshowalert;
	}
	public void setIsshowalert(int isshowalert) {
		this.isshowalert = isshowalert;
	}
	
	
}
