/*
 * Lets the user pick device contacts and copy them into the app's contact store for the current
 * circle and group. onCreate applies a theme, reads the IDs, wires the views and starts a
 * GetContacts thread. That thread runs getdata, which reads each contact and its detail rows from
 * the contacts provider and buckets them by uppercase initial into mData and the ordered key list
 * mGrouList. It then posts message 0, and the handler builds the adapter and closes the progress
 * dialog. Child clicks toggle selection, and the done item inserts or updates each checked contact
 * through CircleDBHelper.
 */
package com.obrevio.famcal.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.ContactsAdapter;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.view.AssortView;
import com.beesoft.famcal.huawei.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Implements View.OnClickListener only for a back_rl view; the toolbar navigation icon gets its
 * own listener in initviews.
 */
public class SysContacts extends AllBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ExpandableListView elistview;
    /**
     * Section keys in ascending TreeMap order. Index i here is group position i in the list and
     * adapter, so it must stay in step with mData's keys. It is only appended to, by getdata,
     * which runs once per activity.
     */
    private final ArrayList<String>mGrouList= new ArrayList<String>();
    private ArrayList<ContactsDao> contactsDaos;
    /**
     * Maps each initial, "A" to "Z" or "#", to the contacts under it in the provider's name order.
     * It is written on the loader thread and read on the UI thread only after message 0 arrives.
     */
    private TreeMap<String,ArrayList<ContactsDao>> mData;
    private ProgressDialog proDialog;
    /**
     * Both cursors are kept as fields so onDestroy can close them once loading has finished.
     */
    private Cursor cursor;
    private ContactsAdapter adapter;
    private Cursor allcur;
    private AssortView assortView;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views. Only what 0, sent by GetContacts after getdata returns, is
     * acted on.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0){
                adapter=new ContactsAdapter(SysContacts.this,mData,mGrouList,typeface);
                elistview.setAdapter(adapter);
                // Every group is expanded up front; because the group-click listener returns true,
                // sections stay open and tapping cannot collapse them.
                for (int i=0; i<mGrouList.size(); i++) {
                    elistview.expandGroup(i);
                }

                if (proDialog!=null){
                    proDialog.dismiss();
                }

            }
        }
    };
    private Typeface typeface;

    /**
     * Set true as the last step of getdata; onDestroy closes the cursors only after that.
     */
    private boolean getok=false;
    private String userID;
    private String groupID;
    private String circleID;
    /**
     * True while at least one contact is checked; recomputed on every child click.
     */
    private boolean showdone;
    private CircleDBHelper db;
    private Thread getcontacts;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and theme must be set before setContentView; the themes chosen below
        // override the base FamCalNormalTextTheme.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.FamCalNormalTextTheme);
        // backtheme selects the Black variants, and whichtheme 0 to 3 maps to blue, orange, green
        // and purple; any other value keeps the base theme. Phones also get status bar color mode
        // 1 and a portrait lock, while pads get dialog-when-large styles with neither.
        if(MyApplication.backtheme){
            if (!MyApplication.ispad) {
                switch (MyApplication.whichtheme) {
                    case 0:
                        setTheme(R.style.BlackCirclebluetheme);

                        break;
                    case 1:
                        setTheme(R.style.BlackCircleorangetheme);
                        break;
                    case 2:
                        setTheme(R.style.BlackCirclegreentheme);
                        break;
                    case 3:
                        setTheme(R.style.BlackCirclepurpletheme);
                        break;
                    default:
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(SysContacts.this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                switch (MyApplication.whichtheme) {
                    case 0:
                        setTheme(R.style.BlackCirclebluethemedialogwhenlarge);
                        break;
                    case 1:
                        setTheme(R.style.BlackCircleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);
                        break;
                    default:
                        break;
                }
            }
        }else{
            if (!MyApplication.ispad) {
                switch (MyApplication.whichtheme) {
                    case 0:
                        setTheme(R.style.Circlebluetheme);

                        break;
                    case 1:
                        setTheme(R.style.Circleorangetheme);
                        break;
                    case 2:
                        setTheme(R.style.Circlegreentheme);
                        break;
                    case 3:
                        setTheme(R.style.Circlepurpletheme);
                        break;
                    default:
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(SysContacts.this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                switch (MyApplication.whichtheme) {
                    case 0:
                        setTheme(R.style.Circlebluethemedialogwhenlarge);
                        break;
                    case 1:
                        setTheme(R.style.Circleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        setTheme(R.style.Circlegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        setTheme(R.style.Circlepurplethemedialogwhenlarge);
                        break;
                    default:
                        break;
                }
            }
        }
        setContentView(R.layout.contactslist);
        db=new CircleDBHelper(SysContacts.this);
        // Reads the user and circle from the package-named preferences file; a missing key becomes
        // an empty string.
        SharedPreferences sp=getSharedPreferences(getPackageName()+"_preferences",MODE_PRIVATE);
        userID = sp.getString("userID", "");
        circleID=sp.getString("circleID","");
        // The launching intent must carry extras, since getExtras() is dereferenced directly. A
        // groupID of "all" is turned into null when saving.
        groupID=getIntent().getExtras().getString("groupID");
        // Views are wired before loading starts so the list and index bar exist when the handler
        // fills them.
        initviews();
        initdata();
    }

    private void initviews() {
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.importcontacts));
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.completed_label));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The done item starts hidden and only appears once some contact is checked.
        showdone=false;
        assortView=findViewById(R.id.assort);
        toolbar.getMenu().findItem(R.id.save_rl).setVisible(false);
        elistview=findViewById(R.id.ed_list);
        // The index bar jumps the list to the touched letter's section and shows that letter in a
        // centered popup while the finger is down.
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            // The popup content view is inflated once for this listener and reused by every popup
            // it shows.
            View layoutView= LayoutInflater.from(SysContacts.this).inflate(R.layout.alert_dialog_menu_layout,null);
            TextView text=layoutView.findViewById(com.steelkiwi.cropiwa.R.id.content);
            PopupWindow popupWindow;
            @Override
            public void onTouchAssortUP() {
                if (popupWindow!=null)
                    popupWindow.dismiss();
                // Nulled so the next touch builds and shows a fresh popup.
                popupWindow=null;
            }

            @Override
            public void onTouchAssortListener(String letter) {
                // indexOf gives -1 when no contact falls under the touched letter.
                int position=mGrouList.indexOf(letter);
                if (elistview!=null) {
                    elistview.setSelectedGroup(position);
                    // An existing popup only has its text changed. The first touch creates a 200
                    // by 200 non-focusable popup centered over the window's decor view.
                    if (popupWindow!=null) {
                        text.setText(letter);
                    } else {
                        popupWindow = new PopupWindow(layoutView, 200, 200, false);
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                    text.setText(letter);

                }

            }
        });
        elistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true consumes group clicks, so the always-expanded sections cannot be
                // collapsed.
                return true;
            }
        });
        elistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Toggles the tapped contact's check flag and pushes the data back into the
                // adapter. It then scans the groups and stops at the first checked contact to
                // decide whether the done item shows; for example, unchecking the last checked
                // contact leaves showdone false and hides the item.
                showdone=false;
                if (mData.get(mGrouList.get(groupPosition)).get(childPosition).isIscheck()){
                    mData.get(mGrouList.get(groupPosition)).get(childPosition).setIscheck(false);
                }else{
                    mData.get(mGrouList.get(groupPosition)).get(childPosition).setIscheck(true);
                }
                adapter.setdata(mData,mGrouList);
                for (int i=0; i<mGrouList.size(); i++) {
                    for (int x=0; x<mData.get(mGrouList.get(i)).size(); x++) {
                        if (mData.get(mGrouList.get(i)).get(x).isIscheck()){
                            showdone=true;
                            break;
                        }
                    }
                    if (showdone)
                        break;
                }

                if (showdone){
                    toolbar.getMenu().findItem(R.id.save_rl).setVisible(true);
                }else{
                    toolbar.getMenu().findItem(R.id.save_rl).setVisible(false);
                }
                return false;
            }
        });
    }

    private void initdata() {
        // Loading runs off the UI thread. The indeterminate, cancelable dialog stays up until the
        // handler dismisses it after getdata.
        getcontacts=new Thread(new GetContacts());
        getcontacts.start();
        proDialog = ProgressDialog.show(SysContacts.this,
                "loading", "loading", true, true);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Runs on the loader thread. Contacts are read sorted by display name with localized
     * collation. For each one, a second query over Data rows for that contact ID, limited to seven
     * MIME types, is folded into one ContactsDao. All contacts are then grouped by initial.
     */
    private void getdata() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI; //联系人的Uri
        String[] projection = {
        ContactsContract.Contacts._ID, //联系人的ID
                ContactsContract.Contacts.DISPLAY_NAME, //联系人的姓名
                ContactsContract.Contacts.PHOTO_ID//联系人头像ID
    };
        contactsDaos=new ArrayList<>();
        //查询的字段
        try {
            // managedQuery ties this cursor to the activity; onDestroy also closes it once loading
            // is done.
            cursor=managedQuery(uri, projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            while (cursor.moveToNext()){
                ContactsDao dao=new ContactsDao();
                //获取联系人ID
                String personId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                //获取联系人的名字
                String personName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // A null or empty display name becomes "Unknow", so getfirstchar always gets at
                // least one character.
                if (personName!=null&&!personName.equals("")) {
                    dao.setPersonName(personName);
                }else{
                    dao.setPersonName("Unknow");
                }
                dao.setLocalID(personId);
                String[] find_projection = {
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                ContactsContract.CommonDataKinds.Note.NOTE,
                ContactsContract.CommonDataKinds.Photo.PHOTO,
                ContactsContract.CommonDataKinds.Organization.COMPANY
        };
                // One placeholder for the contact ID and seven for MIME types, bound in the same
                // order by WHERE_PARAMS.
                String WHERE_CLAUSE = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND (" +
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? OR " +
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? OR " +
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? OR " +
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? OR " +
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? OR " +
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? OR " +
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ?) ";
                String[] WHERE_PARAMS = {personId,   //查询结果：所有mimetype为name、phone、email、postal、note、photo、organization
                       ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                       ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                       ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                       ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                       ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                       ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                };
                allcur = getContentResolver().query(ContactsContract.Data.CONTENT_URI,// Query.
                        find_projection,
                        WHERE_CLAUSE,
                        WHERE_PARAMS,
                        null);
                String alladdress=null;
                String allemail=null;
                String allphone=null;
                while (allcur.moveToNext()){
                    // Name, company and note rows overwrite any earlier value, so when several
                    // exist the last row read wins.
                    if (allcur.getString(allcur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)){
                        dao.setPersonLastName(allcur.getString(allcur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                        dao.setPersonMiddleName(allcur.getString(allcur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
                        dao.setPersomFirstName(allcur.getString(allcur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                    }else if (allcur.getString(allcur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)){
                        dao.setPersonCompany(allcur.getString(allcur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                    }else if (allcur.getString(allcur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)){
                        String phoenumber=allcur.getString(allcur.getColumnIndex(Phone.NUMBER));
                        int phonname=allcur.getInt(allcur.getColumnIndex(Phone.TYPE));
                        String phonetype = "";
                        switch (phonname) {
                            case Phone.TYPE_HOME:
                                phonetype = "home";
                                break;
                            case Phone.TYPE_MOBILE:
                                phonetype = "mobile";
                                break;
                            case Phone.TYPE_WORK:
                                phonetype = "work";
                                break;
                            case Phone.TYPE_FAX_WORK:
                                phonetype = "work fax";
                                break;
                            case Phone.TYPE_FAX_HOME:
                                phonetype = "home fax";
                                break;
                            case Phone.TYPE_OTHER:
                                phonetype = "other";
                                break;
                            case Phone.TYPE_PAGER:
                                phonetype = "pager";
                                break;
                            case Phone.TYPE_MAIN:
                                phonetype = "main";
                            break;
                            default:
                                break;
                        }
                        if (allphone==null ||allphone.equals("")) {
                            allphone =phonetype + "-/*:Separator:*/-" + phoenumber;
                        }else{
                            allphone=allphone+"-/* Separator */-"+phonetype + "-/*:Separator:*/-" + phoenumber;
                        }
                    }else if (allcur.getString(allcur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)){
                        String emailaddress=allcur.getString(allcur.getColumnIndex(Email.ADDRESS));
                        int emailtype=allcur.getInt(allcur.getColumnIndex(Email.TYPE));
                        String email="";
                        switch (emailtype) {
                            case Email.TYPE_CUSTOM:
                                email = "custom";
                                break;
                            case Email.TYPE_HOME:
                                email = "home";
                                break;
                            case Email.TYPE_OTHER:
                                email = "other";
                                break;
                            case Email.TYPE_MOBILE:
                                email = "mobile";
                                break;
                            case Email.TYPE_WORK:
                                email = "work";
                                break;
                                default:
                                    break;

                        }
                        if (allemail==null||allemail.equals("")) {
                            allemail = email + "-/*:Separator:*/-" + emailaddress;
                        }else{
                            allemail=allemail+"-/* Separator */-"+email + "-/*:Separator:*/-" + emailaddress;
                        }

                    }else if (allcur.getString(allcur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)){
                        String address=allcur.getString(allcur.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                        int addresstype=allcur.getInt(allcur.getColumnIndex( StructuredPostal.TYPE));
                        String addressadd="";
                        switch (addresstype) {
                            case StructuredPostal.TYPE_CUSTOM:
                                addressadd = "custom";
                                break;
                            case StructuredPostal.TYPE_HOME:
                                addressadd = "home";
                                break;
                            case StructuredPostal.TYPE_WORK:
                                addressadd = "work";
                                break;
                            case StructuredPostal.TYPE_OTHER:
                                addressadd = "other";
                                break;
                        }
                        // Addresses are stored with no type label, only the formatted addresses
                        // joined by the entry separator.
                        if (alladdress==null||alladdress.equals("")) {
                            alladdress =  address;
                        }else{
                            alladdress=alladdress+"-/* Separator */-"+ address;
                        }

                    }else if (allcur.getString(allcur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)){
                        dao.setPesonNote(allcur.getString(allcur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
                    }else if (allcur.getString(allcur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)){

                        // The photo blob is decoded to a Bitmap and stored in the string form made
                        // by BitmapHelper.bitmaptostring; a photo row without data clears the
                        // image.
                        byte[]photoo=allcur.getBlob(allcur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                        if (photoo!=null){
                            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(photoo));
                            dao.setPersonImageData(BitmapHelper.bitmaptostring(bitmap,false));
                        }else{
                            dao.setPersonImageData(null);
                        }

                    }
                }
                // Closed for each contact, since a new Data cursor is opened for every one.
                allcur.close();
                dao.setPersonAddresses(alladdress);
                dao.setPersonEmail(allemail);
                dao.setPresonPhones(allphone);
                // Every loaded contact starts unchecked.
                dao.setIscheck(false);
                contactsDaos.add(dao);
            }
        } catch (Exception e) {

        }

        // TreeMap keeps keys in String order, so "#" (code 35) sorts before "A" to "Z", and each
        // bucket keeps the name order from the query.
        mData=new TreeMap<>();
        for (int i=0;i<contactsDaos.size();i++){
            String key=getfirstchar(contactsDaos.get(i).getPersonName());
            if (key!=null){
                ArrayList<ContactsDao> mydata;
                if (mData.containsKey(key)){
                    mydata = mData.get(key);
                }else{
                    mydata=new ArrayList<>();
                }
                mydata.add(contactsDaos.get(i));
                mData.put(key,mydata);
            }
        }
        // Keys are copied in that sorted order, so mGrouList index i names mData's i-th section
        // and matches the adapter's group positions.
        for (Map.Entry<String, ArrayList<ContactsDao>> entry : mData.entrySet()) {
            String key =entry.getKey();
            mGrouList.add(key);
        }
        // Tells onDestroy that the cursors may now be closed.
        getok=true;
    }

    /**
     * Returns the section key for a name, an uppercase letter A to Z or "#", and needs a non-empty
     * name. A character with a Hanyu Pinyin reading takes the first letter of its first reading,
     * raised to uppercase by subtracting 32. Otherwise lowercase ASCII is raised the same way, and
     * anything outside A to Z gives "#". For example, "bob" gives 98 - 32 = 66, "B"; "3com" gives
     * "#"; a Chinese character whose first reading starts with 'z' gives 122 - 32 = 90, "Z".
     */
    private String getfirstchar(String name) {

        char character = name.charAt(0);
        String c= "#";
        //字符转换成字符编码
        int chr2 = (int) character;
        String[] temp = PinyinHelper.toHanyuPinyinStringArray(character);
        if (temp == null) {
            if (chr2 >= 97 && chr2 <= 122) {
                chr2 -= 32;
                character = (char) chr2;
            }
            if (chr2>=65 &&chr2<=90){
                c=String.valueOf(character);
            }else{
                c = "#";
            }
        }else{
            c=String.valueOf((char)(temp[0].charAt(0)-32));
        }


            return c;
    }

    @Override
    protected void onPause() {

        super.onPause();

    }


    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the done item saves; any other item is consumed without action.
            if (item.getItemId()==R.id.save_rl){
                // The group value "all" is stored as null on the saved contacts.
                if (groupID.equals("all")){
                    groupID=null;
                }
                // Existing app contacts are loaded once, so each checked device contact can be
                // matched to an earlier import by its local ID.
                ArrayList<ContactsDao> daos=db.getallcontactsexceptgroup(circleID);
                for (int i=0; i<mGrouList.size(); i++) {
                    for (int x=0; x<mData.get(mGrouList.get(i)).size(); x++) {
                        ContactsDao dao=mData.get(mGrouList.get(i)).get(x);
                                if (dao.isIscheck()) {
                                    ContactsDao daoo = null;
                                    for (int p=0;p<daos.size();p++){
                                        if (daos.get(p).getLocalID()!=null &&daos.get(p).getLocalID().equals(dao.getLocalID())){
                                            daoo=daos.get(p);
                                            break;
                                        }
                                    }
                                    // A match is updated in place: it keeps its circle, contact ID
                                    // and creation time and moves to the chosen group. Both paths
                                    // set syncstatus 1 and the current time as the last update.
                                    if (daoo != null) {
                                            dao.setCircleID(daoo.getCircleID());
                                            dao.setContactID(daoo.getContactID());
                                            dao.setCreateDate(daoo.getCreateDate());
                                            dao.setGroupID(groupID);
                                            dao.setIsgroup(0);
                                            dao.setIsDelete(0);
                                            dao.setLastUpdateTime(System.currentTimeMillis());
                                            dao.setSyncstatus(1);
                                            db.updatecontact(dao,true);


                                    }else{
                                        // Without a match, the new record gets the current circle,
                                        // a random UUID as its contact ID and the current time as
                                        // its creation date.
                                        dao.setCircleID(circleID);
                                        dao.setContactID(UUID.randomUUID().toString() );
                                        dao.setCreateDate(System.currentTimeMillis());
                                        dao.setGroupID(groupID);
                                        dao.setIsDelete(0);
                                        dao.setIsgroup(0);
                                        dao.setLastUpdateTime(System.currentTimeMillis());
                                        dao.setSyncstatus(1);
                                        db.insertcontact(dao,true);
                                    }
                            }
                    }
                }
                // The screen closes right after the writes.
                SysContacts.this.finish();
            }

            return true;
        }
    };

    @Override
    public void onClick(View v) {
        int resourceid=v.getId();
        // Only the back_rl view is handled here.
        if (resourceid==R.id.back_rl){
            finish();
        }
    }
    /**
     * Loader body: getdata runs on the background thread, then message 0 hands its results to the
     * UI-thread handler.
     */
    class GetContacts implements Runnable {

        @Override
        public void run() {
            getdata();
            Message msg = new Message();
            msg.what = 0;
            handle.sendMessage(msg);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by getok so the cursors are closed only after getdata has finished with them,
        // not while the loader thread may still be reading.
        if (cursor!=null &&getok){
            cursor.close();
        }
        if (allcur!=null &&getok){
            allcur.close();
        }
    }
}
