/*
 * Lets the user pick how a repeating event ends (never, on a date, or after a number of
 * occurrences) and hands back a rule fragment to a RepeatInertface. setdata parses the incoming
 * rule into type and either the date fields or num. setvisible and the two text setters keep the
 * radio buttons, date panel and labels in step with those fields, while the pickers, the count box
 * and the three rows change them. OK builds "", "UNTIL=...;" or "COUNT=n;" from type, and each
 * dismiss reports repeatrule. The start date, rule, time zone and line colour go into saved state
 * so the dialog can be re-created.
 */
package com.obrevio.famcal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.RepeatInertface;
import com.obrevio.famcal.view.MyNumberPicker;
import com.beesoft.famcal.huawei.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class RepeatEndDialog extends DialogFragment {
	 private  Activity context;
	 private AlertDialog dialog;
	 private RadioButton  never_rb,ondate_rb,occur_rb;
	 private RelativeLayout never_rl,onadate_rl,occur_rl,choose_rl;
	 private TextView occur_tv,date_tv;
	 private MyNumberPicker month_np,day_np,year_np;
	 private int  month,day,year;
	 /**
	  * Chosen ending: 1 = never, 2 = on a date, 3 = after a number of occurrences. setdata sets it
	  * from the rule, and the row clicks change it.
	  */
	 private int type=1;
     /**
      * Occurrence count used when type is 3. It starts at 5 unless the rule holds a COUNT, and the
      * text watcher keeps it at 1 or more.
      */
     private int num=5;
     private EditText editText;
     String[] months;
     /**
      * First year the year picker offers. It is taken from the start date before that date is
      * moved two months on.
      */
     private int startyear;
     private RepeatInertface repeatInertface;
     /**
      * Incoming end rule. It is replaced on OK and reported on each dismiss, so a cancelled dialog
      * reports the rule as it came in.
      */
     private String repeatrule;
     private GregorianCalendar startgc;
     private TimeZone timeZone;
     private int linecolor;
	public RepeatEndDialog() {

    }
	
	public void SetRepeatInertface(RepeatInertface repeatInertface){
		this.repeatInertface=repeatInertface;
	}
	public RepeatEndDialog(Activity context, String repeatrule,GregorianCalendar startgc1,TimeZone timezone){
		this.context=context;
		this.repeatrule=repeatrule;
		this.timeZone=timezone;
		startgc=new GregorianCalendar();
		// The copy is what onCreateDialog shifts by two months, so the caller's calendar is not
		// moved.
		startgc=(GregorianCalendar) startgc1.clone();
		// The theme flag picks the divider colour drawn on the three pickers.
		if(MyApplication.backtheme){
			linecolor=context.getResources().getColor(R.color.blackline_color);
		}else{
			linecolor=context.getResources().getColor(R.color.circle_adagent_select);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onCreateDialog when the fragment was re-created without its
		// arguments.
		outState.putSerializable("gc", startgc);
		outState.putString("repeatrule", repeatrule);
		outState.putSerializable("timezone", timeZone);
		outState.putInt("linecolor", linecolor);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// context is null only when the empty constructor was used.
		if (context == null) {
			// re-created by the system through the empty constructor: the values come back from the saved state
			context = getActivity();
			startgc = (GregorianCalendar) savedInstanceState.getSerializable("gc");
			// saved after the default end date below had moved it two months on
			startgc.add(Calendar.MONTH, -2);
			repeatrule = savedInstanceState.getString("repeatrule");
			timeZone = (TimeZone) savedInstanceState.getSerializable("timezone");
			linecolor = savedInstanceState.getInt("linecolor");
		}
		View view = LayoutInflater.from(context).inflate(R.layout.repeatend, null); 
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view).setTitle(R.string.ends).setPositiveButton(R.string.dialogok, null).setNegativeButton(R.string.dialogcancel,null);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
    	dialog.show();
    	never_rl=(RelativeLayout) view.findViewById(R.id.never_rl);
    	onadate_rl=(RelativeLayout) view.findViewById(R.id.date_rl);
    	occur_rl=(RelativeLayout) view.findViewById(R.id.occur_rl);
    	never_rb=(RadioButton) view.findViewById(R.id.never_rb);
    	ondate_rb=(RadioButton) view.findViewById(R.id.date_rb);
    	occur_rb=(RadioButton) view.findViewById(R.id.occur_rb);
    	editText=(EditText)view.findViewById(R.id.edit_et);
    	choose_rl=(RelativeLayout) view.findViewById(R.id.date_choose_rl);
    	month_np=(MyNumberPicker) view.findViewById(R.id.month_np);
    	day_np=(MyNumberPicker) view.findViewById(R.id.day_np);
    	year_np=(MyNumberPicker) view.findViewById(R.id.year_np);
    	date_tv=(TextView) view.findViewById(R.id.date_tv);
    	occur_tv=(TextView) view.findViewById(R.id.occur_tv);
    	
    	 // default end date: two months after the start
    	 startyear=startgc.get(Calendar.YEAR);
    	 // add clamps the day to the target month's length. For example, a start on day 31 of
    	 // month 12 becomes day 28 or 29 of month 2 in the next year.
    	 startgc.add(Calendar.MONTH, 2);
         // Calendar months count from 0, while the month picker counts from 1. Hence the +1 here
         // and the -1 in setdatetext and setuntildate.
         month=startgc.get(Calendar.MONTH)+1;
    	 day=startgc.get(Calendar.DAY_OF_MONTH);
    	 year=startgc.get(Calendar.YEAR);
    	 months= context.getResources().getStringArray(R.array.monthStringsshort);
    	 month_np.setNumPickerDivider(linecolor,DateFormateHelper.dip2px(context,1));
    	 year_np.setNumPickerDivider(linecolor,DateFormateHelper.dip2px(context,1));
    	 day_np.setNumPickerDivider(linecolor, DateFormateHelper.dip2px(context,1));
    	 // setdata runs after the two-month default is set, so an UNTIL or COUNT in the rule
    	 // replaces it. setvisible then shows the matching choice.
    	 setdata();
    	 setvisible();
    	 if(type==2){
    		 setdatetext();
    	 }else if(type==3){
    		 editText.setText(""+num);
			 editText.setSelection((""+num).length());
    		 setoccurtext();
    		 editText.requestFocus();
        	
    		 // A one-shot timer asks for the keyboard 200 ms after the dialog is shown. The task
    		 // cancels its own timer, so it runs once.
    		 final Timer timer = new Timer();
    		 timer.schedule(new TimerTask() 
		        {
		            public void run() 
		            {
		            	timer.cancel();
		            	InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		                inputManager.showSoftInput(editText, 0);
		            }
		        },200);
		}
		month_np.setMinValue(1);
    	month_np.setMaxValue(12);
    	month_np.setDisplayedValues(months);
        month_np.setValue(month);
        
        // Offers 100 years, from startyear to startyear+99, with the displayed strings in the same
        // order as the picker values.
        String[] yearstr=new String[100];
    	for(int i=0;i<yearstr.length;i++){
    		yearstr[i]=""+(startyear+i);
    	}
    	year_np.setMinValue(startyear);
    	year_np.setMaxValue(startyear+100-1);
    	year_np.setDisplayedValues(yearstr);
    	year_np.setValue(year);
    	String[] daystr=new String[31];
    	for(int i=0;i<daystr.length;i++){
    		daystr[i]=""+(i+1);
    	}
    	day_np.setMinValue(1);
    	// The day picker always offers 1 to 31. setuntildate cuts the day down to the month's
    	// length when OK is pressed.
    	day_np.setMaxValue(31);
    	day_np.setDisplayedValues(daystr);
    	day_np.setValue(day);
    	// Blocking descendant focus stops the picker's inner text field from taking the keyboard,
    	// so values change only by scrolling.
    	day_np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		month_np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		year_np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    	
    	editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String getstring=s.toString();
				// An empty box counts as 1. A typed 0 becomes 1 and clears the box, which fires
				// this method again with empty text. Either way num stays at 1 or more.
				if(getstring==null||getstring.equals("")){
					num=1;
				}else{
					num=Integer.parseInt(getstring);
					if(num==0){
						num=1;
						editText.setText("");
					}
				}
				setoccurtext();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    	
    	// Each picker writes its field and refreshes the date label at once. The label can show an
    	// impossible day such as 31 in a 30-day month until OK clamps it.
    	day_np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				day=newVal;
				setdatetext();
			}
		});
    	
    	month_np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				month=newVal;
				setdatetext();
			}
		});
    	
    	year_np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				year=newVal;
				setdatetext();
			}
		});
    	
    	
		
		never_rl.setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View arg0) {
				type=1;
				setvisible();
				
				// Leaving the count choice hides any keyboard that row opened.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	       	    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				
				
			}
		});
		
		onadate_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				type=2;
				setvisible();
				setdatetext();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	       	    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
		
		occur_rl.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				// Refills the box with the current num, cursor at the end, then shows the keyboard
				// directly, without the timer used on first display.
				editText.requestFocus();
				type=3;
				editText.setText(""+num);
		        editText.setSelection((""+num).length());
		       
		        setvisible();
				setoccurtext();
				InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		             inputManager.showSoftInput(editText, 0);
								
			}
		});
		
		// Set on the shown button so the rule is built and reported before the dialog closes. The
		// negative button only dismisses, which leaves repeatrule unchanged.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				if(type==1){
					repeatrule="";
				}else if(type==2){
					
					 // The date comes from setuntildate, which may also lower day to fit the
					 // chosen month.
					 repeatrule="UNTIL="+setuntildate(timeZone)+";";
					
				}else if(type==3){
					repeatrule="COUNT="+num+";";
				}
				if(dialog!=null){
					dialog.dismiss();
				}
				
				Log.v("mtest", "testnatu"+repeatrule+"  "+year);
				if(repeatInertface!=null){
					repeatInertface.setchooserepeat(repeatrule);
				}
				
			}
		});
		return dialog;	 
	 }
	
	/**
	 * Runs on every dismiss, whether from OK, Cancel or a touch outside. It reports repeatrule,
	 * which is the new rule after OK and the incoming one otherwise.
	 */
	@Override
	public void onDismiss (DialogInterface dialog){
		if(repeatInertface!=null){
			repeatInertface.setchooserepeat(repeatrule);
		}
		super.onDismiss(dialog);
	}

    private void setdatetext(){
    	// months holds the short names indexed from 0, while month runs from 1 to 12.
    	date_tv.setText(months[month-1]+" "+day+", "+year);
    }
    
    private void setoccurtext(){
    	if(num==1){
    		occur_tv.setText(context.getResources().getString(R.string.after1occurences));
    	}else{
    		// Every '2' character in the after2occurences text is replaced by num. With num 7,
    		// each "2" in that text becomes "7".
    		occur_tv.setText(context.getResources().getString(R.string.after2occurences).replace("2", ""+(num)));
    	}
    	
    }
    
    private void setdata(){
    	if(repeatrule!=null){
			// UNTIL is checked before COUNT. A null rule, or one with neither key, leaves type at
			// 1.
			if(repeatrule.contains("UNTIL")){
	    		type=2;
	    		// value runs up to the next ';' as yyyyMMdd...
	    		int start=repeatrule.indexOf("UNTIL=")+6;
	    		String temp="";
                for (int i = start; i < repeatrule.length(); i++) {
                    char c = repeatrule.charAt(i);
                    if (c == ';'){
                        break;
                    }
                    temp += c;
                }
                // Reads the first eight characters after "UNTIL=" as a date: characters 0 to 3 are
                // the year, 4 to 5 the month (1 to 12) and 6 to 7 the day.
                year = Integer.parseInt(temp.substring(0, 4));
                month= Integer.parseInt(temp.substring(4, 6));
                day= Integer.parseInt(temp.substring(6, 8));
	    		
	    	}else if(repeatrule.contains("COUNT")){
	    		type=3;
	    		int start=repeatrule.indexOf("COUNT=")+6;
	    		String temp="";
                for (int i = start; i < repeatrule.length(); i++) {
                    char c = repeatrule.charAt(i);
                    // Collects digits after "COUNT=" up to ';' or the first non-digit, reparsing
                    // after each digit. So "COUNT=12;" sets num to 1 and then to 12. No digits at
                    // all leaves num at 5.
                    if (c == ';' || c < '0' || c > '9'){
                        break;
                    }
                    temp += c;
                    num = Integer.parseInt(temp);
                }
	    	}else{
	    		type=1;
	    	}
	    }
    }
	
	/**
	 * Keeps exactly one radio button checked. Only type 2 shows the date panel; type 3 uses the
	 * count box instead.
	 */
	private void setvisible(){
		switch (type) {
		case 1:
    		ondate_rb.setChecked(false);
    		never_rb.setChecked(true);
    		occur_rb.setChecked(false);
    		choose_rl.setVisibility(View.GONE);
    		break;
    	case 2:
    		ondate_rb.setChecked(true);
    		never_rb.setChecked(false);
    		occur_rb.setChecked(false);
    		choose_rl.setVisibility(View.VISIBLE);
    		break;
    	case 3:
    		ondate_rb.setChecked(false);
    		never_rb.setChecked(false);
    		occur_rb.setChecked(true);
    		choose_rl.setVisibility(View.GONE);
    		break;


		default:
			break;
		}
	}
	
	 private String setuntildate(TimeZone timezone) {
		// the day picker goes up to 31 in every month: keep the end in the month picked
		if (day > DateFormateHelper.getmaxday(month, year)) {
			day = DateFormateHelper.getmaxday(month, year);
		}
		// Starts from the current time and sets the end to 23:59:59 in the event's time zone, so
		// the last chosen day is covered. The milliseconds keep their current value before the
		// time is passed to format2445.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeZone(timezone);
		gc.set(Calendar.YEAR, year);
		gc.set(Calendar.MONTH, month-1);
		gc.set(Calendar.DAY_OF_MONTH, day);
		gc.set(Calendar.HOUR_OF_DAY,23);
		gc.set(Calendar.MINUTE,59 );
		gc.set(Calendar.SECOND, 59);
		String until = DateFormateHelper.format2445(gc.getTimeInMillis());
		return until;
	}
}
