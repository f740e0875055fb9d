/*
 * Edits a repeat setting that is either "Annual" or a list of whole numbers, shown as rows in a
 * list. The caller passes the current setting in the "repeat" extra. initdata turns it into a mode
 * (type) and a list of numbers (nums). The list click handler, the adapter callback and the number
 * dialog then change these. Saving builds the same space-separated text back, or "Annual", and
 * finishes with result code 1; the back arrow finishes with no result. onCreate picks the theme
 * from app-wide flags before the layout is set.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.AnnualAdapter;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.ButtonClicKInterface;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class AnnualActivity extends AllBaseActivity implements ButtonClicKInterface {
    private Toolbar toolbar;
    /**
     * Numbers entered by the user, kept as strings. After any dialog edit they are sorted
     * numerically by comparator, but values read from the intent keep their incoming order.
     */
    private ArrayList<String> nums = new ArrayList<>();
    private ListView listView;
    private AnnualAdapter adapter;
    /**
     * 1 means the "Annual" mode and 2 means the list of numbers. It decides what the save item
     * returns and is passed to the adapter.
     */
    private int type;
    /**
     * Holds the incoming extra until initdata has parsed it, then is rebuilt by the save item.
     */
    private String repeat;
    /**
     * The number whose row was tapped, kept so the edit dialog can prefill it and later remove it
     * from nums.
     */
    private String clicknum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The tablet check is written to the shared MyApplication.ispad and also picks the style
        // set below.
        if (DateFormateHelper.isTablet(AnnualActivity.this)) {
            MyApplication.ispad = true;
        } else {
            MyApplication.ispad = false;
        }

        // backtheme chooses the Black styles, ispad the dialogwhenlarge variants, and whichtheme 0
        // to 3 the colour; any other whichtheme value leaves the theme unchanged. Only phones get
        // the status bar colour and a portrait lock.
        if (MyApplication.backtheme) {
            if (MyApplication.ispad) {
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
            } else {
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
                SetStatusBarColorUntil.setStatusBarColor(AnnualActivity.this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (MyApplication.ispad) {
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
            } else {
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
                SetStatusBarColorUntil.setStatusBarColor(AnnualActivity.this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // setContentView runs after setTheme and requestWindowFeature, which must come first to
        // take effect. initviews must run before initdata because initdata sets the adapter on
        // listView.
        setContentView(R.layout.annualactivity);
        initviews();
        initdata();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.Title_AnniversaryDates));
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
        // Leaving by the back arrow sets no result, so no "repeat" extra is returned.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnnualActivity.this.finish();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        // Rows are taken as: 0 the Annual option, 1 the number option, 2 to nums.size()+1 the
        // numbers, and nums.size()+2 the add row. For nums ["1","5"], pos 3 edits "5" and pos 4
        // opens an empty dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                boolean flag = true;
                if (pos == 0) {
                    type = 1;
                } else if (pos == 1) {
                    type = 2;
                } else {
                    if (pos == nums.size() + 2) {
                        picknumber(AnnualActivity.this, 0);
                    } else {
                        clicknum = nums.get(pos - 2);
                        picknumber(AnnualActivity.this, 1);
                    }
                    // Number rows and the add row don't change the mode, so the adapter is not
                    // told of a type change.
                    flag = false;
                }

                if (flag) {
                    adapter.settype(type);
                }
            }
        });
    }

    private void initdata() {
        // Null, empty or "Annual" means yearly. Any other value is read as numbers split on single
        // spaces, so "1 5 10" gives nums ["1","5","10"] and type 2.
        repeat = getIntent().getStringExtra("repeat");
        if (repeat != null && !repeat.equals("") && !repeat.equals("Annual")) {
            type = 2;
            String[] split = repeat.split(" ");
            nums.clear();
            for (int i = 0; i < split.length; i++) {
                nums.add(split[i]);
            }
        } else {
            type = 1;
        }

        adapter = new AnnualAdapter(AnnualActivity.this, nums, type);
        // The adapter reports its own clicks back through onclick.
        adapter.setinterface(AnnualActivity.this);

        listView.setAdapter(adapter);
        listView.setDivider(null);
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            boolean flag = false;
            boolean isrepeat = false;
            // Every menu item returns true as handled, but only save_rl acts.
            if (menuItem.getItemId() == R.id.save_rl) {
                repeat = "";
                if (type == 2) {
                    // A number mode with no numbers can't be saved: a toast is shown and the
                    // screen stays open.
                    if (nums.size() == 0) {
                        isrepeat = false;
                    } else {
                        // Joins with a trailing space and then drops it, so ["1","5"] becomes "1 5
                        // " and then "1 5", the same form initdata splits.
                        for (int i = 0; i < nums.size(); i++) {
                            isrepeat = true;
                            repeat = repeat + nums.get(i) + " ";
                        }
                        repeat = repeat.substring(0, repeat.length() - 1);
                    }
                } else {
                    // In annual mode the numbers in nums are not returned.
                    isrepeat = true;
                    repeat = "Annual";
                }

                if (isrepeat) {
                    flag = true;
                }
                if (flag) {
                    Intent intent = new Intent();
                    intent.putExtra("repeat", repeat);
                    // Result code 1 with the "repeat" extra is what the caller gets on a
                    // successful save.
                    AnnualActivity.this.setResult(1, intent);
                    AnnualActivity.this.finish();
                } else {
                    Toast.makeText(AnnualActivity.this, R.string.noroundnumber, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    };

    /**
     * Orders by integer value, so "10" sorts after "5" instead of before it as plain string order
     * would. Integer.parseInt throws NumberFormatException for text that isn't a decimal int, such
     * as a value above 2147483647.
     */
    public Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare(String str1, String str2) {
            int need1 = Integer.parseInt(str1);
            int need2 = Integer.parseInt(str2);
            if (need1 == need2) {
                return 0;
            }
            if (need1 - need2 > 0) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /**
     * newOrUpdate 0 adds a number and 1 edits clicknum. The positive button gets no builder
     * listener and is wired after show(), since getButton returns null before then. This way a
     * failed check leaves the dialog open instead of closing it.
     */
    private void picknumber(Activity activity, int newOrUpdate) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.addroundnumdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(AnnualActivity.this);
        builder.setView(view)
                .setTitle(R.string.roundnumber)
                .setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final EditText emali_et = (EditText) view.findViewById(R.id.send_name);
        if (newOrUpdate == 1) {
            emali_et.setText(clicknum);
            emali_et.setSelection(clicknum.length());
        } else {
            emali_et.setHint(R.string.addroundnumberhint);
            emali_et.requestFocus();
            // The keyboard is asked for once, 200 ms after the dialog is shown; the timer cancels
            // itself after that single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) emali_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(emali_et, 0);
                    timer.cancel();
                }
            }, 200);
        }

        emali_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A lone "0" is cleared, so a number typed digit by digit can't start with zero
                // and "0" itself can't be entered.
                if (editable.toString().equals("0")) {
                    emali_et.setText("");
                }
            }
        });

        Button PositiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        PositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input does nothing and leaves the dialog open.
                if (!emali_et.getText().toString().equals("")) {
                    // Duplicates are refused by exact string match, except when an edit keeps the
                    // same value.
                    if (nums.contains(emali_et.getText().toString())
                            && !(newOrUpdate == 1 && emali_et.getText().toString().equals(clicknum))) {
                        Toast.makeText(AnnualActivity.this, R.string.numberexist, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        // Editing replaces the old value: with nums ["1","5"], changing "5" to "3"
                        // removes "5", adds "3" and sorts to ["1","3"].
                        if (newOrUpdate == 1) {
                            nums.remove(clicknum);
                        }
                        nums.add(emali_et.getText().toString());
                        Collections.sort(nums,comparator);
                        adapter.setdata(nums);
                    }
                }
            }
        });
    }

    @Override
    public void onclick(int pos) {
        boolean fla = true;
        if (pos == 0) {
            type = 1;
        } else if (pos == 1) {
            type = 2;
        } else {
            if (pos == nums.size() + 2) {
                picknumber(AnnualActivity.this, 0);
            }
            fla = false;
        }

        if (fla) {
            adapter.settype(type);
        }
    }
}
