/*
 * Shows one contact of the current circle, read from CircleDBHelper. It shows the name, company,
 * photo, notes and group, plus lists of addresses, phones and emails, and each list row opens a
 * map, the dialer or a mail app. onCreate picks a theme, reads the user and circle IDs from shared
 * preferences and the contact ID from the intent, and loads the type-name arrays. It then builds
 * the views with initviews and fills them with initdata. initdata runs again in onResume, so edits
 * made elsewhere appear on return. Deleting marks the stored row as deleted and pending sync
 * through CustomListener, then closes the screen.
 */
package com.obrevio.famcal.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;

public class ContactDetailsActivity extends AllBaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private TextView company_tv;
    private TextView name_tv;
    private MyUserIcon icon_iv;
    private TextView group_tv;
    private TextView notes_tv;
    private RelativeLayout group_rl;
    private RelativeLayout notes_rl;
    private LinearLayout phoneadd_lin;
    private LinearLayout emailadd_lin;
    private LinearLayout addressadd_lin;
    private CollapsingToolbarLayoutState state;
    private String contactID;
    private CircleDBHelper db;
    /**
     * The contact being shown, replaced on every initdata call. The collapsing-title listener and
     * the delete handler both read it, so it can be null until initdata has run once.
     */
    private ContactsDao contactsDao;
    /**
     * Every group entry of the circle. The contact's group name is found by comparing its group ID
     * with these entries' contact IDs.
     */
    private ArrayList<ContactsDao> contactsDaos;

    private ContactsDao choosecontactdao;
    private String userID;
    private String circleID;
    /**
     * The English and all arrays are used in pairs by index. A stored type equal to the English
     * entry at index j is displayed as the entry at index j of the matching all array.
     */
    private String[] emailtypestrsenglish;
    private String[] phonetypestrsenglish;
    private String emailstr;
    private String phonestr;
    private String addressstr;
    /**
     * Raw coordinate string, split into addresscood with the same separator as the addresses.
     * Entry i belongs to address i and is treated as a location only when it contains a comma.
     */
    private String addresscoodrindate;
    private String[] addresscood;
    private String[] emailtypestrsall;
    private String[] phonetypestrsall;

    /**
     * Handles the delete and edit items exactly as onOptionsItemSelected does, so a change to one
     * branch must be made in both places.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.id.delete_iv:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailsActivity.this);
                    builder.setMessage(R.string.deletecontacttap)
                            .setPositiveButton(R.string.dialogok, null)
                            .setNegativeButton(R.string.dialogcancel, null);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The listener is attached after show because getButton returns null before
                    // the dialog is shown. A listener set this way does not close the dialog by
                    // itself, so CustomListener calls dismiss itself.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new CustomListener(dialog));
                    break;
                case R.id.edit_iv:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Only the ID goes to the edit screen, not the object. Changes reach this
                    // screen when onResume reloads the contact from the database.
                    bundle.putBoolean("isnew", false);
                    bundle.putString("contactID", contactID);
                    intent.putExtras(bundle);
                    intent.setClass(ContactDetailsActivity.this, AddContactActivity.class);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setTheme has to run before setContentView for the style to apply. backtheme selects the
        // Black style family, ispad selects the dialogwhenlarge variants, and whichtheme 0 to 3
        // picks the color. Any other value leaves the activity's default theme in place.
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

                    default:
                        break;
                }

                // Only the non-pad branches color the status bar and lock the screen to portrait;
                // pads keep free rotation.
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

                    default:
                        break;
                }
            }
        }else {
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

                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }  else {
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

        setContentView(R.layout.contactdetails);
        db = new CircleDBHelper(this);
        // Opens the package-name-plus-_preferences file, the same name the default shared
        // preferences use. A missing user or circle ID becomes an empty string, which then goes
        // into the database lookups unchanged.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        userID =  sharedPreferences.getString("userID","");
        circleID =  sharedPreferences.getString("circleID","");
        // The starting intent must carry extras holding contactID, because getExtras is
        // dereferenced without a check.
        contactID = getIntent().getExtras().getString("contactID");
        // Loaded once here and reused on every initdata pass to translate stored phone and email
        // type labels.
        emailtypestrsenglish = getResources().getStringArray(R.array.emailtypeenglish);
        phonetypestrsenglish = getResources().getStringArray(R.array.phonetypeenglish);

        emailtypestrsall = getResources().getStringArray(R.array.emailtypeall);
        phonetypestrsall = getResources().getStringArray(R.array.phonetypeall);

        initviews();
        initdata();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contactdetialsactivitymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.delete_iv:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailsActivity.this);
                    builder.setMessage(R.string.deletecontacttap)
                            .setPositiveButton(R.string.dialogok, null)
                            .setNegativeButton(R.string.dialogcancel, null);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new CustomListener(dialog));
                break;
            case R.id.edit_iv:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isnew", false);
                    bundle.putString("contactID", contactID);
                    intent.putExtras(bundle);
                    intent.setClass(ContactDetailsActivity.this, AddContactActivity.class);
                    startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initviews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The back arrow just finishes; nothing is saved here, since this screen only reads the
        // contact.
        toolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        company_tv = (TextView) findViewById(R.id.company_tv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        icon_iv = (MyUserIcon)  findViewById(R.id.icon_iv);
        group_tv = (TextView) findViewById(R.id.group_tv);
        notes_tv = (TextView) findViewById(R.id.notes_tv);
        group_rl = (RelativeLayout) findViewById(R.id.group_rl);
        notes_rl = (RelativeLayout) findViewById(R.id.notes_rl);
        phoneadd_lin = (LinearLayout) findViewById(R.id.phoneadd_lin);
        emailadd_lin = (LinearLayout) findViewById(R.id.emailadd_lin);
        addressadd_lin = (LinearLayout) findViewById(R.id.addressadd_lin);


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapstoolbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar counts as collapsed only when the offset's magnitude equals the total
                // scroll range, for example offset -300 with range 300. Only then does the contact
                // name become the title, and only if contactsDao and its name are non-null. Every
                // other offset clears the title, so it never overlaps the large name shown in the
                // expanded header.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    //折叠状态
                    if(contactsDao != null && contactsDao.getPersonName() != null){
                        collapsingToolbarLayout.setTitle(contactsDao.getPersonName());
                    }
                } else {
                    //展开或中间状态
                    collapsingToolbarLayout.setTitle("");
                }
            }
        });
    }

private void initdata(){
    // The rows are cleared first because initdata runs in both onCreate and onResume. Without
    // clearing, every return to this screen would append a duplicate set of rows.
    addressadd_lin.removeAllViews();
    phoneadd_lin.removeAllViews();
    emailadd_lin.removeAllViews();
    // Expects the lookup to return at least one row for this circle and contact ID, and shows the
    // first one.
    contactsDao = db.getcontactbyid(circleID,contactID).get(0);
    contactsDaos = db.getallgroupcontacts(circleID);
    String fristnam = "";
    String middlename = "";
    String lastname = "";
    // Each present part carries its own trailing space except the last name. For example, first
    // Ann, no middle name and last Lee gives "Ann Lee", while only a first name Ann gives "Ann "
    // with a trailing space. The composed name is written back into the object, which the
    // collapsing title reads.
    if(contactsDao.getPersomFirstName() != null){
        fristnam = contactsDao.getPersomFirstName() + " ";
    }
    if(contactsDao.getPersonLastName() != null){
        lastname = contactsDao.getPersonLastName();
    }
    if(contactsDao.getPersonMiddleName() != null && !contactsDao.getPersonMiddleName().equals("")){
        middlename = contactsDao.getPersonMiddleName() + " ";
    }
    contactsDao.setPersonName(fristnam + middlename + lastname);
    name_tv.setText(contactsDao.getPersonName());
    company_tv.setText(contactsDao.getPersonCompany());
    // A non-empty image string is decoded to a bitmap and cropped round. A null or empty one falls
    // back to the default contact drawable.
    if(contactsDao.getPersonImageData() != null && !contactsDao.getPersonImageData().equals("")){
        Bitmap bitmap = BitmapHelper.toRoundBitmap(BitmapHelper.stringtobitmap(contactsDao.getPersonImageData()));
        icon_iv.setImageBitmap(bitmap);
    }else {
        icon_iv.setImageResource(R.drawable.contact_whiteiocn);
    }

    // The notes row is hidden when notes are null or empty, and shown again on a later pass if
    // notes appear.
    if(contactsDao.getPesonNote() != null && !contactsDao.getPesonNote().equals("")){
        notes_tv.setText(contactsDao.getPesonNote());
        notes_rl.setVisibility(View.VISIBLE);
    }else {
        notes_rl.setVisibility(View.GONE);
    }
    addressstr = contactsDao.getPersonAddresses();
    phonestr = contactsDao.getPresonPhones();
    emailstr = contactsDao.getPersonEmail();
    addresscoodrindate = contactsDao.getPersonCoordinate();
    // Stays "None" unless a group entry matches. If several entries share the ID, the loop keeps
    // the last match.
    group_tv.setText("None");
    for(int i = 0;i < contactsDaos.size();i++){
        if(contactsDao.getGroupID() != null && contactsDao.getGroupID().equals(contactsDaos.get(i).getContactID())){
            choosecontactdao = contactsDaos.get(i);
            group_tv.setText(choosecontactdao.getGroupName());
        }

    }

    if(addressstr != null && !addressstr.equals("")){
        addressadd_lin.setVisibility(View.VISIBLE);
        addresscood = null;
        if(addresscoodrindate != null && !addresscoodrindate.equals("")){
            addresscood = addresscoodrindate.split("\\-\\/\\* Separator \\*\\/\\-");
        }
        String[] addressstrs = addressstr.split("\\-\\/\\* Separator \\*\\/\\-");

            for (int i = 0; i < addressstrs.length; i++) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.contactaddressitem, null);
                TextView addressadd_tv = (TextView) view.findViewById(R.id.address_tv);
                ImageView imgage = (ImageView) view.findViewById(R.id.imgage);
                // Copied into finals so each row's click handler keeps its own index and address
                // text after the loop moves on.
                final int which =i;
                final String address = addressstrs[i];
                addressadd_tv.setText(address);
                addressadd_lin.addView(view);
                Boolean isoodvalue = false;
                // The map icon is visible only when a coordinate exists at the same index and
                // contains a comma. Rows beyond the coordinate array's length, or without a comma,
                // show no icon.
                if (addresscood != null && which < addresscood.length) {
                    isoodvalue = addresscood[which].contains(",");
                }
                if (isoodvalue) {
                    imgage.setVisibility(View.VISIBLE);
                }else {
                    imgage.setVisibility(View.GONE);
                }
                // The click repeats the icon test, so a row without a usable coordinate does
                // nothing when tapped.
                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String locationvale = null;
                                        Boolean isoodvalue = false;
                                        if (addresscood != null && which < addresscood.length) {
                                            locationvale = addresscood[which];
                                            isoodvalue = locationvale.contains(",");
                                        }
                                        if (isoodvalue) {
                                            int index = locationvale.indexOf(",");
                                            // Splits at the first comma into latitude and
                                            // longitude, parsed as doubles. For example,
                                            // "40.70,-74.0" with address "Main St" becomes
                                            // "geo:40.7,-74.0?q=Main%20St". The address is
                                            // appended URI-encoded.
                                            Uri uri = Uri.parse( "geo:" + Double.parseDouble(locationvale.substring(0, index))+ ","+Double.parseDouble(locationvale.substring(index + 1, locationvale.length())) + "?q=" + Uri.encode(address));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }
                                    }
                                }
                );
            }

    }else {
        addressadd_lin.setVisibility(View.GONE);

    }
    // Phones use the same outer separator as addresses, so each piece becomes one row.
    if(phonestr != null && !phonestr.equals("")){
        phoneadd_lin.setVisibility(View.VISIBLE);
        String[] phonestrs = phonestr.split("\\-\\/\\* Separator \\*\\/\\-");
        for(int i = 0;i < phonestrs.length;i++){
            String[] phonetypeandname = phonestrs[i].split("\\-\\/\\*:Separator:\\*\\/\\-");
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.contactphoneitem, null);
            TextView type = (TextView) view.findViewById(R.id.type_tv);
            TextView phone = (TextView) view.findViewById(R.id.phone_tv);
            ImageView phone_iv = (ImageView) view.findViewById(R.id.phone_iv);
            phone_iv.setImageResource(R.drawable.contactphone);
            String typestr = phonetypeandname[0];
            if(typestr == null){
                typestr = "";
            }
            // Replaces a known English type label with its entry from the all array at the same
            // index. An unknown label is shown exactly as stored.
            for(int j = 0;j < phonetypestrsenglish.length;j++){
                if(typestr.equals(phonetypestrsenglish[j])){
                    typestr = phonetypestrsall[j];
                    break;
                }
            }
            type.setText(typestr);
            phone.setText(phonetypeandname[1]);
            phoneadd_lin.addView(view);
            final String callnumber = phonetypeandname[1];
            view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // ACTION_DIAL only fills in the dialer without placing
                                            // the call. Any failure to start it, such as no app
                                            // handling tel: links, is caught and ignored.
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callnumber));
                                                startActivity(intent);
                                            }catch (Exception e){

                                            }

                                        }
                                    }
            );

        }

    }else {
        phoneadd_lin.setVisibility(View.GONE);

    }
    // Emails use the same two separators as phones and reuse the phone row layout, changing only
    // the icon.
    if(emailstr != null && !emailstr.equals("")){
        emailadd_lin.setVisibility(View.VISIBLE);
        String[] emailstrs = emailstr.split("\\-\\/\\* Separator \\*\\/\\-");
        for(int i = 0;i < emailstrs.length;i++){
            String[] mailtypeandname = emailstrs[i].split("\\-\\/\\*:Separator:\\*\\/\\-");
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.contactphoneitem, null);
            TextView type = (TextView) view.findViewById(R.id.type_tv);
            TextView phone = (TextView) view.findViewById(R.id.phone_tv);
            ImageView phone_iv = (ImageView) view.findViewById(R.id.phone_iv);
            phone_iv.setImageResource(R.drawable.contactemail);
            String typestr = mailtypeandname[0];
            if(typestr == null){
                typestr = "";
            }
            for(int j = 0;j < emailtypestrsenglish.length;j++){
                if(typestr.equals(emailtypestrsenglish[j])){
                    typestr = emailtypestrsall[j];
                    break;
                }
            }
            type.setText(typestr);
            phone.setText(mailtypeandname[1]);
            final String toemail = mailtypeandname[1];
            emailadd_lin.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens a send chooser with the address prefilled as
                                            // the single recipient. Like the dial handler, any
                                            // failure to start it is caught and ignored.
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.setType("text/plain");
                                                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toemail });
                                                startActivity(intent);
                                            }catch (Exception e){

                                            }

                                        }
                                    }
            );

        }

    }else {
        emailadd_lin.setVisibility(View.GONE);

    }
}

    /**
     * Positive-button handler for the delete dialog. It works on the contactsDao loaded by the
     * most recent initdata pass.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;

        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Deletion is soft: the row is kept with its delete flag set to 1, its sync status set
            // to 1 and a fresh update time, then written through updatedeletecontact.
            contactsDao.setIsDelete(1);
            contactsDao.setSyncstatus(1);
            contactsDao.setLastUpdateTime(System.currentTimeMillis());
            db.updatedeletecontact(contactsDao);
            // Raises the shared needupdate flag before finishing, so other screens reading it can
            // see that contact data changed.
            MyApplication.needupdate = true;
            finish();
        }
    }



    @Override
    public void onClick(View v) {
        v.getId();
    }

    private enum CollapsingToolbarLayoutState{
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Reloads the contact every time the screen returns to the foreground, for example after
     * editing in AddContactActivity. On first launch this runs right after the initdata call in
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initdata();
    }
}
