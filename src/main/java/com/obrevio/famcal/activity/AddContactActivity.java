/*
 * Lets the user create a new contact or edit a stored one: name fields, organization, notes, a
 * group, a photo, and any number of phone, email and address rows. onCreate applies the theme,
 * reads the circle from preferences, builds the views and then fills them, either with blank rows
 * or with values split out of the stored contact's packed strings. Each phone and email row keeps
 * its chosen type in a ContactPhonesDao held as the spinner's tag, and address rows are matched to
 * picked locations by an integer tag. On save, the rows are read back, joined with two separator
 * strings into single fields, and written to CircleDBHelper as an insert or an update.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.ContactPhonesDao;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.PermissionUtils;
import com.obrevio.famcal.helper.PhotoHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.ChoosePhoto;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AddContactActivity extends AllBaseActivity implements View.OnClickListener, ChoosePhoto {
    private Toolbar toolbar;
    /**
     * Decides the mode for the whole screen: read from the launching intent's "isnew" extra in
     * initdata, it picks blank rows and an insert on save, or loaded rows and an update.
     */
    private boolean isnew = true;
    private MyUserIcon contact_icon;
    private EditText firstname_et, middlename_et, lastname_et, origanization_et, notes_et;
    private LinearLayout phone_lin, email_lin, address_lin;
    private RelativeLayout addemail_rl, addphone_rl;
    private ContactsDao contactsDao;
    /**
     * Filled from the visible rows by savephone, saveemail and saveaddress just before they join
     * the stored string.
     */
    private ArrayList<ContactPhonesDao> contactphonesdaos = new ArrayList<>();
    private ArrayList<ContactPhonesDao> contactemailsdaos = new ArrayList<>();
    private ArrayList<ContactPhonesDao> contactaddressdaos = new ArrayList<>();
    /**
     * Separates an entry's English type label from its value, e.g. type + formatbefore + number
     * for one phone.
     */
    private String formatbefore = "-/*:Separator:*/-";
    /**
     * Separates whole entries in the stored phone, email, address and coordinate strings.
     */
    private String formatafter = "-/* Separator */-";
    private String[] emailtypestrsenglish;
    private String[] phonetypestrsenglish;
    private String[] emailtypestrsall;
    private String[] phonetypestrsall;
    /**
     * Type indexes already in use by phone rows, kept as strings so the next new row can take the
     * first free index; an index is added when a row is built and removed when the row is removed
     * or its spinner changes.
     */
    private ArrayList<String> contactphonehastype = new ArrayList<>();
    private ArrayList<String> contactemailhastype = new ArrayList<>();
    private CircleDBHelper db;
    private String userID;
    private String circleID;
    /**
     * Grows by 10 per address row, so rows are tagged 10, 20, 30 and no row ever has tag 0, which
     * onActivityResult treats as "no id".
     */
    private int addresscount = 0;
    private String contactID, groupID;
    private PhotoHelper photoHelper;
    /**
     * Maps an address row's tag to the "lat,lng" text loaded or picked for it.
     */
    private TreeMap<Integer, String> addresscoordinates = new TreeMap<>();
    /**
     * The coordinate string built by saveaddress, one entry per saved address, stored alongside
     * the address string.
     */
    private String addressCoordinate;
    private String emailstr, phonestr, addressstr, addresscoodstr;
    /**
     * Tag of the address row whose location search was started most recently.
     */
    private int addresstv_id;
    /**
     * Group rows loaded for the circle; the group chooser shows them in this order and its index
     * is used to pick from this list.
     */
    private ArrayList<ContactsDao> contactgroupdaos = new ArrayList<>();
    private TextView group_tv;
    /**
     * The group currently picked for the contact, null until one matches or is chosen.
     */
    private ContactsDao choosecontactdao;
    private ArrayList<String> contactsarray = new ArrayList<>();
    /**
     * Index into contactgroupdaos and contactsarray of the group to check in the chooser and to
     * apply when OK is pressed.
     */
    private int whichtasklist;

    /**
     * The theme must be set before setContentView so the inflated layout uses it; phones get a
     * full-screen theme, a status bar color and a portrait lock, while pads get a
     * dialog-when-large theme with no orientation lock.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (MyApplication.backtheme) {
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
                }
				SetStatusBarColorUntil.setStatusBarColor(this, 1);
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
                }
            }
        } else {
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
                }
				SetStatusBarColorUntil.setStatusBarColor(this, 1);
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
                }
            }
        }
        setContentView(R.layout.addcontact);
        db = new CircleDBHelper(this);
        // The user and circle come from the app's default shared preferences file; an empty circle
        // ID is used as is when groups and contacts are queried.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        userID = sharedPreferences.getString("userID", "");
        circleID = sharedPreferences.getString("circleID", "");
        photoHelper = new PhotoHelper(this, this);
        // initviews must run first, since initdata writes into the fields it finds.
        initviews();
        initdata();
    }

    /**
     * Looks up the form's views, sets up the toolbar with the save item and a cancel icon that
     * closes without saving, and routes taps on the group label, the add-row buttons and the photo
     * to onClick.
     */
    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.activitycenter));
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        Drawable drawable = this.getResources().getDrawable(R.drawable.mobcancelback);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contact_icon = (MyUserIcon) findViewById(R.id.contact_icon);
        firstname_et = (EditText) findViewById(R.id.firstname_et);
        middlename_et = (EditText) findViewById(R.id.middlename_et);
        lastname_et = (EditText) findViewById(R.id.lastname_et);
        origanization_et = (EditText) findViewById(R.id.organization_et);
        phone_lin = (LinearLayout) findViewById(R.id.phone_lin);
        email_lin = (LinearLayout) findViewById(R.id.email_lin);
        address_lin = (LinearLayout) findViewById(R.id.address_lin);
        group_tv = (TextView) findViewById(R.id.group_tv);
        notes_et = (EditText) findViewById(R.id.notes_et);
        addemail_rl = (RelativeLayout) findViewById(R.id.addemail_rl);
        addphone_rl = (RelativeLayout) findViewById(R.id.addphone_rl);
        group_tv.setOnClickListener(this);
        addemail_rl.setOnClickListener(this);
        addphone_rl.setOnClickListener(this);
        contact_icon.setOnClickListener(this);
    }

    /**
     * Loads the circle's groups and the type label arrays, then either starts a blank contact or
     * loads the existing one named by the "contactID" extra and rebuilds its rows from the packed
     * strings. The English arrays are the labels stored in the database; the "all" arrays are what
     * the spinners show, and both are indexed the same way.
     */
    private void initdata() {
        contactgroupdaos = db.getallgroupcontacts(circleID);
        emailtypestrsenglish = getResources().getStringArray(R.array.emailtypeenglish);
        phonetypestrsenglish = getResources().getStringArray(R.array.phonetypeenglish);
        emailtypestrsall = getResources().getStringArray(R.array.emailtypeall);
        phonetypestrsall = getResources().getStringArray(R.array.phonetypeall);
        // getExtras() is read without a null check, so the launching intent must carry extras.
        isnew = getIntent().getExtras().getBoolean("isnew", true);
        firstname_et.requestFocus();
        // The keyboard is shown or hidden after a 200 ms delay on a Timer thread, so that the
        // focus request above has taken effect; a new contact opens with the keyboard up, an edit
        // opens with it down.
        final Timer keyboardtimer = new Timer();
        keyboardtimer.schedule(new TimerTask() {
            public void run() {
                keyboardtimer.cancel();
                if (!isnew) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(firstname_et.getWindowToken(), 0);
                } else {
                    InputMethodManager inputManager = (InputMethodManager) firstname_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(firstname_et, 0);
                }
            }

        }, 200);
        if (isnew) {
            contactsDao = new ContactsDao();
            groupID = getIntent().getExtras().getString("groupID");
            // The "all" group is not a real group, so a contact started from it is stored with no
            // group.
            if (groupID.equals("all")) {
                groupID = null;
            }
            contactsDao.setGroupID(groupID);
            // A new contact starts with one empty phone row, one empty email row and one address
            // row, none of which shows a remove button.
            addphoneview(phone_lin, 1, false, null);
            addphoneview(email_lin, 2, false, null);
            addaddressview(false, null, 1);
            toolbar.setTitle(getResources().getString(R.string.addcontact));
            contact_icon.setImageResource(R.drawable.people_icon);
        } else {
            toolbar.setTitle(getResources().getString(R.string.editcontact));
            contactID = getIntent().getExtras().getString("contactID");
            // Takes the first row of the query result; the ID must match a stored contact or
            // get(0) throws.
            contactsDao = db.getcontactbyid(circleID, contactID).get(0);
            groupID = contactsDao.getGroupID();
            origanization_et.setText(contactsDao.getPersonCompany());
            firstname_et.setText(contactsDao.getPersomFirstName());
            if (contactsDao.getPersomFirstName() != null && !contactsDao.getPersomFirstName().equals("")) {
                firstname_et.setSelection(contactsDao.getPersomFirstName().length());
            }
            middlename_et.setText(contactsDao.getPersonMiddleName());
            lastname_et.setText(contactsDao.getPersonLastName());
            notes_et.setText(contactsDao.getPesonNote());
            addressstr = contactsDao.getPersonAddresses();
            phonestr = contactsDao.getPresonPhones();
            emailstr = contactsDao.getPersonEmail();
            addresscoodstr = contactsDao.getPersonCoordinate();
            // The stored photo is a string that BitmapHelper turns back into a bitmap, shown
            // cropped round.
            if (contactsDao.getPersonImageData() != null && !contactsDao.getPersonImageData().equals("")) {
                Bitmap bitmap = BitmapHelper.toRoundBitmap(BitmapHelper.stringtobitmap(contactsDao.getPersonImageData()));
                contact_icon.setImageBitmap(bitmap);
            } else {
                contact_icon.setImageResource(R.drawable.people_icon);
            }
            // entries are joined by formatafter, type and value within an entry by formatbefore
            if (addressstr != null && !addressstr.equals("")) {
                // The pattern escapes each character of formatafter, so that the asterisks match
                // literally instead of acting as repeat operators.
                String[] splitstr = addressstr.split("\\-\\/\\* Separator \\*\\/\\-");
                String[] coodstr = addresscoodstr != null ? addresscoodstr.split("\\-\\/\\* Separator \\*\\/\\-") : new String[0];
                for (int i = 0; i < splitstr.length; i++) {
                    // Every loaded address gets the total count, so remove buttons appear only
                    // when there are two or more addresses.
                    addaddressview(true, splitstr[i], splitstr.length);
                    if (i < coodstr.length && !coodstr[i].trim().equals("")) {
                        addresscoordinates.put(addresscount, coodstr[i]);
                    }
                }
            } else {
                addaddressview(false, null, 1);
            }
            if (phonestr != null && !phonestr.equals("")) {
                String[] splitstr = phonestr.split("\\-\\/\\* Separator \\*\\/\\-");
                for (int i = 0; i < splitstr.length; i++) {
                    // Each entry splits into [type, value]; addphoneview reads content[0] and
                    // content[1], so an entry with no formatbefore in it would not give a value.
                    String[] splitstr2 = splitstr[i].split("\\-\\/\\*:Separator:\\*\\/\\-");
                    addphoneview(phone_lin, 1, true, splitstr2);
                }
            }
            if (emailstr != null && !emailstr.equals("")) {
                String[] splitstr = emailstr.split("\\-\\/\\* Separator \\*\\/\\-");
                for (int i = 0; i < splitstr.length; i++) {
                    String[] splitstr2 = splitstr[i].split("\\-\\/\\*:Separator:\\*\\/\\-");
                    addphoneview(email_lin, 2, true, splitstr2);
                }
            }
        }
        initsetdata();
    }

    /**
     * Builds the list of group names for the chooser and sets the group label. When the contact's
     * groupID equals a group row's contactID, that row becomes the chosen group and its index is
     * saved for preselection. A contact with no group shows "None", but only when at least one
     * group exists, since the label is set inside the loop.
     */
    private void initsetdata() {
        for (int i = 0; i < contactgroupdaos.size(); i++) {
            contactsarray.add(contactgroupdaos.get(i).getGroupName());
            if (contactsDao.getGroupID() != null && contactsDao.getGroupID().equals(contactgroupdaos.get(i).getContactID())) {
                choosecontactdao = contactgroupdaos.get(i);
                whichtasklist = i;
                group_tv.setText(choosecontactdao.getGroupName());
            } else if (contactsDao.getGroupID() == null) {
                group_tv.setText("None");
            }
        }
    }

    /**
     * One handler for all tapped views: the photo asks for permission first and opens the picker
     * only once it is granted through mPermissionGrant.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_icon:
                PermissionUtils.requestPermission(this, 1, mPermissionGrant);
                break;
            case R.id.addphone_rl:
                addphoneview(phone_lin, 1, false, null);
                break;
            case R.id.addemail_rl:
                addphoneview(email_lin, 2, false, null);
                break;
            case R.id.group_tv:
                choosegroup();
                break;

        }
    }

    /**
     * Shows a single-choice list of groups in a dialog. Taps only move whichtasklist; the choice
     * is applied to the contact only when OK is pressed.
     */
    private void choosegroup() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.savewhicheventchoice, null);
        AlertDialog.Builder open = new AlertDialog.Builder(this);
        open.setView(view).setTitle("Choose " + "group").setPositiveButton(R.string.dialogok, null).setNegativeButton(R.string.dialogcancel, null);
        final AlertDialog m = open.create();
        m.show();
        Log.v("mtest", "sizes" + contactsarray.size());
        final ListView lv = (ListView) view.findViewById(R.id.choice_item_lv);
        // The button is fetched after show(), because AlertDialog creates its buttons only when it
        // is shown; the listener set here replaces the default, so the dialog is dismissed by
        // hand.
        Button positiveButton = m.getButton(AlertDialog.BUTTON_POSITIVE);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.my_simple_list_item_single_choice, contactsarray);
        lv.setAdapter(adapter);
        if (null != choosecontactdao) {
            lv.setItemChecked(whichtasklist, true);
        }
        lv.setDivider(null);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m.dismiss();
                if (contactgroupdaos != null && contactgroupdaos.size() > 0) {
                    // If nothing was checked or tapped, whichtasklist is still 0, so OK picks the
                    // first group.
                    choosecontactdao = contactgroupdaos.get(whichtasklist);
                    group_tv.setText(choosecontactdao.getGroupName());
                    contactsDao.setGroupID(choosecontactdao.getContactID());
                    groupID = contactsDao.getGroupID();
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                whichtasklist = position;
            }


        });
    }

    /**
     * Called back by PermissionUtils; request code 1 is the one onClick uses for the photo.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 1:
                    changeicon(AddContactActivity.this);
                    break;
            }
        }
    };

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // A first name is required; without one the save only shows a tip and the screen stays
            // open.
            if (menuItem.getItemId() == R.id.save_rl) {
                if (firstname_et.getText().toString().equals("")) {
                    Toast.makeText(AddContactActivity.this, getString(R.string.nofirstnametip), Toast.LENGTH_SHORT).show();
                } else {
                    savecontact();
                }

            }
            return true;
        }
    };

    /**
     * Copies the form into contactsDao, packs the rows into strings, marks the record for sync and
     * stores it, then closes. The display name joins the non-empty name parts with single spaces,
     * e.g. first "Ann", middle "", last "Lee" gives "Ann Lee".
     */
    private void savecontact() {
        String showname = "";
        if (firstname_et.getText().toString() != null && !firstname_et.getText().toString().equals("")) {
            showname = firstname_et.getText().toString();
        }
        if (middlename_et.getText().toString() != null && !middlename_et.getText().toString().equals("")) {
            showname = showname + " " + middlename_et.getText().toString();
        }
        if (lastname_et.getText().toString() != null && !lastname_et.getText().toString().equals("")) {
            showname = showname + " " + lastname_et.getText().toString();
        }
        contactsDao.setPersonName(showname);
        contactsDao.setPersomFirstName(firstname_et.getText().toString());
        contactsDao.setPersonLastName(lastname_et.getText().toString());
        contactsDao.setPersonMiddleName(middlename_et.getText().toString());
        contactsDao.setPersonCompany(origanization_et.getText().toString());
        contactsDao.setPesonNote(notes_et.getText().toString());
        // saveaddress must run before addressCoordinate is read below, because it is what builds
        // that field.
        String phones = savephone();
        String emails = saveemail();
        String addresses = saveaddress();
        // A null result means no row had text, and it is stored as an empty string, not as null.
        if (addresses != null) {
            contactsDao.setPersonAddresses(addresses);
            contactsDao.setPersonCoordinate(addressCoordinate);
        } else {
            contactsDao.setPersonAddresses("");
            contactsDao.setPersonCoordinate("");
        }
        if (phones != null) {
            contactsDao.setPresonPhones(phones);
        } else {
            contactsDao.setPresonPhones("");
        }
        if (emails != null) {
            contactsDao.setPersonEmail(emails);
        } else {
            contactsDao.setPersonEmail("");
        }
        contactsDao.setCircleID(circleID);
        // The "all" group is mapped back to no group here as well, in case it came from the
        // intent.
        if (groupID != null) {
            if (groupID.equals("all")) {
                groupID = null;
            }
        }
        contactsDao.setGroupID(groupID);
        contactsDao.setIsDelete(0);
        contactsDao.setIsgroup(0);
        contactsDao.setLastUpdateTime(System.currentTimeMillis());
        contactsDao.setSyncstatus(1);
        // New contacts get a random UUID and a creation time; edited contacts keep theirs and are
        // updated in place.
        if (isnew) {
            contactsDao.setContactID(UUID.randomUUID().toString());
            contactsDao.setCreateDate(System.currentTimeMillis());
            db.insertcontact(contactsDao, true);
        } else {
            db.updatecontact(contactsDao, true);
        }
        finish();
    }

    /**
     * Opens the photo picker; the chosen image comes back through setphoto.
     */
    private void changeicon(Activity context) {
        photoHelper.choosephoto(false, 0);
    }

    /**
     * Adds one address row to address_lin. Its text is filled only by the location search, and its
     * tag is the key that joins the result back to the row. fromdb and allnum decide whether the
     * remove button shows; new rows never show it.
     */
    private void addaddressview(boolean fromdb, String content, int allnum) {
        addresscount = addresscount + 10;
        View view1 = LayoutInflater.from(this).inflate(R.layout.contactaddaddress, null);
        final RelativeLayout addaddress_rl = (RelativeLayout) view1.findViewById(R.id.addaddressall_lin);
        address_lin.addView(addaddress_rl);
        final TextView address_tv = (TextView) addaddress_rl.findViewById(R.id.address_tv);
        RelativeLayout remove_rl = (RelativeLayout) addaddress_rl.findViewById(R.id.remove_rl);
        // The tag is an Integer, so findViewWithTag in onActivityResult finds this row by the
        // equal boxed value that the search hands back.
        address_tv.setTag(addresscount);
        if (fromdb) {
            address_tv.setText(content);
            if (allnum > 1) {
                remove_rl.setVisibility(View.VISIBLE);
            } else {
                remove_rl.setVisibility(View.GONE);
            }
        } else {
            remove_rl.setVisibility(View.GONE);
        }
        remove_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a removal, if only one row is left its remove button is hidden, so the
                // form always keeps at least one address row.
                address_lin.removeView(view1);
                int k = address_lin.getChildCount();
                if (k == 1) {
                    for (int m = 0; m < k; m++) {
                        View v1 = address_lin.getChildAt(m);
                        RelativeLayout removerl1 = (RelativeLayout) v1.findViewById(R.id.remove_rl);
                        removerl1.setVisibility(View.GONE);
                    }
                }
            }
        });
        address_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag goes to the search screen as "id" and comes back in its result,
                // which tells which row gets the location; request code 10 is the one
                // onActivityResult matches.
                addresstv_id = (int) address_tv.getTag();
                Intent intent = new Intent();
                intent.setClass(AddContactActivity.this, LocationSearchActivity.class);
                intent.putExtra("id", addresstv_id);
                startActivityForResult(intent, 10);
            }
        });
    }

    /**
     * Adds one phone (type 1) or email (any other type) row to addtolin: an edit box, a type
     * spinner and a remove button. The spinner's tag always holds a ContactPhonesDao with the
     * current type index and its English label, and saving reads the type from that tag rather
     * than from the spinner.
     */
    private void addphoneview(final LinearLayout addtolin, final int type, boolean fromdb, String[] content) {
        View view = LayoutInflater.from(this).inflate(R.layout.contactaddphone, null);
        LinearLayout addphonelin = (LinearLayout) view.findViewById(R.id.addphone_lin);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DateFormateHelper.dip2px(this, 56.0F));
        addphonelin.setLayoutParams(linearParams);
        addtolin.addView(addphonelin);
        final EditText phone_et = (EditText) view.findViewById(R.id.phone_et);
        final Spinner spinner_type = (Spinner) view.findViewById(R.id.spinner);
        final RelativeLayout remove_rl = (RelativeLayout) view.findViewById(R.id.remove_rl);
        // Phone rows use the phone keypad and the phone type arrays; email rows use the default
        // input type and the email arrays.
        if (type == 1) {
            phone_et.setInputType(InputType.TYPE_CLASS_PHONE);
            phone_et.setHint(R.string.phone);
            if (!fromdb) {
                int k = 0;
                // A blank row takes the first phone type index from 0 to 7 not in use; e.g. with
                // "0" and "1" taken it takes 2, and with all eight taken it falls back to 0.
                for (int i = 0; i < 8; i++) {
                    if (!contactphonehastype.contains("" + i)) {
                        k = i;
                        break;
                    }
                }
                // The index is recorded as in use right away, so the next blank row picks a
                // different one.
                contactphonehastype.add("" + k);
                ContactPhonesDao contactPhonesDao = new ContactPhonesDao();
                contactPhonesDao.setType(k);
                contactPhonesDao.setEngtype(phonetypestrsenglish[k]);
                spinner_type.setTag(contactPhonesDao);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, phonetypestrsall);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_type.setAdapter(adapter);
                spinner_type.setSelection(k);
            } else {
                String engtype = content[0];
                String phone = content[1];
                // 10 marks a stored label that matches none of the English types; the spinner is
                // then left at its default position and the stored label is kept in the tag.
                int m = 10;
                if (engtype != null && !engtype.equals("")) {
                    for (int i = 0; i < phonetypestrsenglish.length; i++) {
                        if (engtype.equals(phonetypestrsenglish[i])) {
                            m = i;
                            break;
                        }
                    }
                }

                // Even an unmatched label is recorded, as "10", so that removing the row later
                // finds and drops it.
                contactphonehastype.add("" + m);
                ContactPhonesDao contactPhonesDao = new ContactPhonesDao();
                contactPhonesDao.setEngtype(engtype);
                contactPhonesDao.setType(m);
                spinner_type.setTag(contactPhonesDao);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, phonetypestrsall);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_type.setAdapter(adapter);
                if (m != 10) {
                    spinner_type.setSelection(m);
                }
                phone_et.setText(phone);
                // Puts the cursor after the loaded value.
                phone_et.setSelection(phone.length());
            }

        } else {
            phone_et.setHint(R.string.user_email);
            if (!fromdb) {
                int k = 0;
                // Blank email rows take the first free index from 0 to 2, with the same fallback
                // to 0 when all are taken.
                for (int i = 0; i < 3; i++) {
                    if (!contactemailhastype.contains("" + i)) {
                        k = i;
                        break;
                    }
                }
                contactemailhastype.add("" + k);

                ContactPhonesDao contactPhonesDao = new ContactPhonesDao();
                contactPhonesDao.setType(k);
                contactPhonesDao.setEngtype(emailtypestrsenglish[k]);
                spinner_type.setTag(contactPhonesDao);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, emailtypestrsall);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_type.setAdapter(adapter);
                spinner_type.setSelection(k);
            } else {
                String engtype = content[0];
                String phone = content[1];
                int m = 10;
                if (engtype != null && !engtype.equals("")) {
                    for (int i = 0; i < emailtypestrsenglish.length; i++) {
                        if (engtype.equals(emailtypestrsenglish[i])) {
                            m = i;
                            break;
                        }
                    }
                }
                contactemailhastype.add("" + m);
                ContactPhonesDao contactPhonesDao = new ContactPhonesDao();
                contactPhonesDao.setEngtype(engtype);
                contactPhonesDao.setType(m);
                spinner_type.setTag(contactPhonesDao);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, emailtypestrsall);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_type.setAdapter(adapter);
                if (m != 10) {
                    spinner_type.setSelection(m);
                }
                phone_et.setText(phone);
                phone_et.setSelection(phone.length());
            }

        }
        // When a type is picked, the row's old index is freed and the new one is marked in use,
        // and the tag is replaced by a new ContactPhonesDao carrying the new index and English
        // label. ArrayList.remove(Object) drops only the first match, so duplicate indexes are
        // freed one at a time.
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A row with an unmatched stored label keeps it until another type is picked.
                if (position == 0 && ((ContactPhonesDao) spinner_type.getTag()).getType() == 10) {
                    return;
                }
                ContactPhonesDao pdao = new ContactPhonesDao();
                pdao.setType(position);
                if (type == 1) {

                    contactphonehastype.remove("" + ((ContactPhonesDao) spinner_type.getTag()).getType());
                    contactphonehastype.add("" + position);
                    pdao.setEngtype(phonetypestrsenglish[position]);
                } else {
                    contactemailhastype.remove("" + ((ContactPhonesDao) spinner_type.getTag()).getType());
                    contactemailhastype.add("" + position);
                    pdao.setEngtype(emailtypestrsenglish[position]);
                }
                spinner_type.setTag(pdao);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Removing a row also frees its type index, so a later blank row can reuse it. Phone and
        // email rows have no minimum, so all of them can be removed.
        remove_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addtolin.removeView(view);
                if (type == 1) {
                    contactphonehastype.remove("" + ((ContactPhonesDao) spinner_type.getTag()).getType());
                } else {
                    contactemailhastype.remove("" + ((ContactPhonesDao) spinner_type.getTag()).getType());
                }
            }
        });

    }

    /**
     * Packs the non-empty address rows into one string joined by formatafter and returns it, or
     * null when none has text. It also builds addressCoordinate, with one entry per saved address
     * in the same order, so that entry n of one field goes with entry n of the other.
     */
    private String saveaddress() {
        addressCoordinate = "";
        int childnum = address_lin.getChildCount();
        // Rows with empty text are skipped, and their tags are left out of the coordinate string
        // too.
        for (int i = 0; i < childnum; i++) {
            View view = address_lin.getChildAt(i);
            TextView address = (TextView) view.findViewById(R.id.address_tv);
            String contents = address.getText().toString();
            if (contents != null && !contents.equals("")) {
                ContactPhonesDao dao = new ContactPhonesDao();
                dao.setAddress(contents);
                dao.setAddressid((int) address.getTag());
                contactaddressdaos.add(dao);
            }

        }
        String content = null;
        for (int i = 0; i < contactaddressdaos.size(); i++) {
            String address = contactaddressdaos.get(i).getAddress();
            int id = contactaddressdaos.get(i).getAddressid();
            // Coordinates are rebuilt only if a row has a loaded or picked location; an address
            // that has none gets a single space, which keeps the entries in step. E.g. with tags
            // 10 and 20 and only 20 picked, the result is " " + formatafter + "lat,lng".
            if (addresscoordinates.size() > 0) {
                String coods = "";
                if (addresscoordinates.get(id) == null || addresscoordinates.get(id).equals("")) {
                    coods = " ";
                } else {
                    coods = addresscoordinates.get(id);
                }
                if (addressCoordinate != null && !addressCoordinate.equals("")) {
                    addressCoordinate = addressCoordinate + formatafter + coods;
                } else {
                    addressCoordinate = coods;
                }
            }

            if (content != null && !content.equals("")) {
                content = content + formatafter + address;
            } else {
                content = address;
            }
        }
        // If no row has a loaded or picked location, the coordinate string loaded with the contact
        // is kept as it was.
        if (addresscoordinates.size() == 0) {
            addressCoordinate = addresscoodstr;
        }
        // A lone placeholder, as with one address and no coordinate, is stored as an empty string.
        if (addressCoordinate == null || addressCoordinate.equals(" ")) {
            addressCoordinate = "";
        }
        Log.v("mtest", "addresssize" + addresscoordinates.size() + addressCoordinate);
        return content;
    }

    private String saveemail() {
        int childnum = email_lin.getChildCount();
        for (int i = 0; i < childnum; i++) {
            View v = email_lin.getChildAt(i);
            EditText phone = (EditText) v.findViewById(R.id.phone_et);
            Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
            String contents = phone.getText().toString();
            if (contents != null && !contents.equals("")) {
                // The tag object is reused as the record for this entry, so its English type goes
                // into the stored string.
                ContactPhonesDao dao = (ContactPhonesDao) spinner.getTag();
                dao.setEmail(contents);

                contactemailsdaos.add(dao);
            }

        }
        Log.v("mtest", "phone  eamil" + childnum + "  " + contactemailsdaos.size());
        String content = null;
        for (int i = 0; i < contactemailsdaos.size(); i++) {
            String type = contactemailsdaos.get(i).getEngtype();
            String email = contactemailsdaos.get(i).getEmail();
            if (content != null && !content.equals("")) {
                content = content + formatafter + type + formatbefore + email;
            } else {
                content = type + formatbefore + email;
            }
        }
        return content;
    }

    /**
     * Packs the non-empty phone rows the same way as saveemail, in row order; returns null when no
     * row has text.
     */
    private String savephone() {
        int childnum = phone_lin.getChildCount();
        Log.v("mtest", "phone count" + childnum);
        for (int i = 0; i < childnum; i++) {
            View v = phone_lin.getChildAt(i);
            EditText phone = (EditText) v.findViewById(R.id.phone_et);
            Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
            String contents = phone.getText().toString();
            if (contents != null && !contents.equals("")) {
                ContactPhonesDao dao = (ContactPhonesDao) spinner.getTag();
                dao.setPhone(contents);
                contactphonesdaos.add(dao);
            }
        }

        String content = null;
        for (int i = 0; i < contactphonesdaos.size(); i++) {
            String type = contactphonesdaos.get(i).getEngtype();
            String phone = contactphonesdaos.get(i).getPhone();
            if (content != null && !content.equals("")) {
                content = content + formatafter + type + formatbefore + phone;
            } else {
                content = type + formatbefore + phone;
            }
        }
        Log.v("mtest", "phone  phone" + childnum + "  " + contactphonesdaos.size() + "   " + content);
        return content;
    }

    /**
     * Passes permission results to PermissionUtils, which calls mPermissionGrant once the
     * permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * Acts only on RESULT_OK (-1). Request codes of 100 and above belong to the photo picker and
     * go to PhotoHelper; code 10 is a location search for the address row whose tag comes back as
     * "id".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            switch (requestCode) {

                default:
                    if (requestCode >= 100) {
                        if (photoHelper != null) {
                            photoHelper.onActivityResult(requestCode, resultCode, data);
                        }
                        break;
                    } else {
                        if (requestCode == 10) {
                            if (resultCode == RESULT_OK) {
                                int id = data.getExtras().getInt("id", 0);
                                Log.v("mtest", "thisid" + id);
                                if (id != 0) {
                                    Log.v("mtest", "thisid111" + id);
                                    // An id of 0 would mean the result carried no id, which no row
                                    // has, since row tags start at 10.
                                    TextView addresse = (TextView) address_lin.findViewWithTag(id);
                                    if (addresse != null) {
                                        Log.v("mtest", "thisid222" + id);
                                        addresse.setText(data.getExtras().getString("Location", ""));
                                        // Coordinates are stored as "lat,lng" text built from the
                                        // two doubles; saveaddress reads them from
                                        // addresscoordinates by the same row tag.
                                        if (data.getExtras().getBoolean("hascoor")) {
                                            String lat = data.getExtras().getDouble("lat") + "";
                                            String lng = data.getExtras().getDouble("lng") + "";
                                            addresscoordinates.put(id, lat + "," + lng);
                                        } else {
                                            addresscoordinates.remove(id);
                                            data.getExtras().getString("Location", "");
                                            data.getExtras().getLong("loactionid", 0);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
            }
        }
    }


    /**
     * Wraps the address in double quotes, URL-encodes it into a geocoding request URL and hands it
     * to getValues, which returns the raw response body.
     */
    public Object getLatlng(String address, int id, long loactionid) {
        String url1 = "http://maps.google.com/maps/api/geocode/json?address=";
        String url2 = "&language=zh-CN&sensor=false";
        String ad = "\"" + address + "\"";
        String url = url1 + URLEncoder.encode(ad) + url2;
        return getValues(null, url, id, loactionid);
    }

    /**
     * Posts to the URL, reads the body as text and takes results[0].geometry.location from the
     * JSON. The coordinates are stored for the given address row, and also written to the stored
     * location when loactionid is nonzero. Returns the body, or an empty string when no response
     * arrived.
     */
    private Object getValues(Map<String, Object> maps, String url, int id, long loactionid) {
        String result = "";
        HttpResponse response = null;
        response = post(maps, url);
        Log.v("mtest", "" + url + "token");
        if (response != null) {
            try {
                result = EntityUtils.toString(response.getEntity());
                response.removeHeaders("operator");
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A parse error, an empty results array or a missing field ends the work silently, and no
        // coordinate is stored.
        try {
            JsonObject jsonObject = new JsonParser().parse(result)
                    .getAsJsonObject();
            JsonArray jsonArray = jsonObject.getAsJsonArray("results");
            JsonObject jsonobj = jsonArray.get(0).getAsJsonObject();
            jsonobj = jsonobj.getAsJsonObject("geometry");
            jsonobj = jsonobj.getAsJsonObject("location");
            String lat = jsonobj.get("lat").getAsString();
            String lng = jsonobj.get("lng").getAsString();
            if (lat == null || lat.equals("")) {

            } else {
                addresscoordinates.put(id, lat + "," + lng);
            }
            // 0 means there is no stored location to update.
            if (loactionid == 0) {

            } else {
                db.updatelocationcoor(lat + "," + lng, loactionid);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sends a POST with UTF-8 form headers and returns the response, or null if sending fails.
     * When maps has entries they are sent as a form body, each value cast to String; otherwise the
     * request goes with no body.
     */
    private HttpResponse post(Map<String, Object> maps, String url) {
        HttpResponse response = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("charset", "UTF-8");
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        if (maps != null && maps.size() > 0) {
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            for (String s : maps.keySet()) {
                paramsList.add(new BasicNameValuePair(s, (String) maps.get(s)));
            }
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        paramsList, "UTF-8");
                httpPost.setEntity(entity);
                response = httpClient.execute(httpPost);
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            try {
                response = httpClient.execute(httpPost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Called by PhotoHelper with the chosen image: the full bitmap is encoded into the contact's
     * image string, and a round copy is shown.
     */
    @Override
    public void setphoto(Bitmap bitmap) {
        String data = BitmapHelper.bitmaptostring(bitmap, false);
        contactsDao.setPersonImageData(data);
        Bitmap mCurrentPhotoBitmap = BitmapHelper.toRoundBitmap(bitmap);
        contact_icon.setImageBitmap(mCurrentPhotoBitmap);
    }

    /**
     * Clears the stored image, so the contact is saved with no photo.
     */
    @Override
    public void deletephoto() {
        contactsDao.setPersonImageData(null);
    }
}
