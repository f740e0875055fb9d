/*
 * Lets the user tick weekdays in a multi-choice list whose state is a bit mask built from
 * MyApplication.weekints. OK returns the mask and a readable label through ChooseWeekdayBack. The
 * initial ticks come from weekrulenum. Each click edits currentrulenum, which is also what gets
 * saved for re-creation, and OK copies it back into weekrulenum. OK is disabled whenever no item
 * is ticked.
 */
package com.obrevio.famcal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.impletems.ChooseWeekdayBack;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ShowWeekDialog extends DialogFragment {
	private Activity context;
	private AlertDialog dialog;
	/**
	 * Confirmed day mask. Item i counts as chosen when every bit of weekints[i] is set in it.
	 */
	private int weekrulenum;
	private ChooseWeekdayBack chooseWeekdayBack;
	/**
	 * Working mask, changed on each click and committed only on OK.
	 */
	private int currentrulenum;
	private String[] weekshortstring;
	
	  public ShowWeekDialog() {
	  }
	
	  public ShowWeekDialog(Activity context, int weekrulenum, ChooseWeekdayBack chooseWeekdayBack) {
	         this.context = context;
	         this.weekrulenum=weekrulenum;
	         this.chooseWeekdayBack=chooseWeekdayBack;
	         weekshortstring=context.getResources().getStringArray(R.array.weekstringen);
	      }
	  
	  @Override
	  public void onSaveInstanceState(Bundle outState) {
		  super.onSaveInstanceState(outState);
		  // Saves the working mask, not the confirmed one, so days ticked before re-creation stay
		  // ticked.
		  outState.putInt("weekrulenum", currentrulenum);
	  }
	  
	  @Override  
      public Dialog onCreateDialog(Bundle savedInstanceState) {  
		  if (context == null) {
			  // re-created by the system through the empty constructor: the days ticked so far come
			  // back from the saved state, and the activity that showed the dialog takes the result
			  context = getActivity();
			  weekrulenum = savedInstanceState.getInt("weekrulenum");
			  // The hosting activity must implement ChooseWeekdayBack, otherwise this cast throws
			  // a ClassCastException.
			  chooseWeekdayBack = (ChooseWeekdayBack) context;
			  weekshortstring = context.getResources().getStringArray(R.array.weekstringen);
		  }
		  
		  View view = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null); 
		  final String[] weekstrings=context.getResources().getStringArray(R.array.weekstringall);
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);
		  builder.setView(view).setTitle(R.string.mainweek).setPositiveButton(R.string.dialogok, null)
			.setNegativeButton(R.string.dialogcancel, null);
		  dialog = builder.create();
		  dialog.setCanceledOnTouchOutside(true);
		  dialog.show();
		  
		  final ListView lv = (ListView) view.findViewById(R.id.choice_item_lv);
		  lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		  final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		  
		  lv.setAdapter(new ArrayAdapter<String>(
				  context,
		  		R.layout.my_simple_list_item_single_choice,
		  		weekstrings));
		  lv.setDivider(null);//设置listview不显示分割线
		  for(int i=0;i<MyApplication.weekints.length;i++){
				// An item is ticked only when all of its bits are present. For example, if
				// weekints[1] were 2 and the mask 6, item 1 would be ticked.
				if((weekrulenum&MyApplication.weekints[i])==MyApplication.weekints[i]){
					lv.setItemChecked(i, true);
				}
			  }
		  
		  // Copied after the initial ticks, so the working mask starts equal to what the list
		  // shows.
		  currentrulenum=weekrulenum;
		  
		  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					if(lv.isItemChecked(arg2)){
						// Ticking ORs the day's bits in, and unticking clears them with AND NOT,
						// leaving the other days untouched.
						currentrulenum|=MyApplication.weekints[arg2];
					}else{
						currentrulenum&=~(MyApplication.weekints[arg2]);
					}
					// getCheckedItemCount reflects the click just made, so unticking the last day
					// disables OK at once.
					if(lv.getCheckedItemCount()==0){
						ok.setEnabled(false);
					}else{
						ok.setEnabled(true);
					}
				}
			});	  
		  
		  ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Dismisses first, then commits the working mask and builds the label from it.
				 dialog.dismiss();
				 
				 weekrulenum=currentrulenum;
				 ArrayList<Integer> daysposition=new  ArrayList<Integer>();
				 for(int i=0;i<MyApplication.weekints.length;i++){
				    	if((weekrulenum&MyApplication.weekints[i])==MyApplication.weekints[i]){
				    		daysposition.add(i);
				    	}
				  }
				 String week="";
				 // With two or more days, the label joins short names as "A, B and C". For
				 // example, days 0, 2 and 4 give short[0] + ", " + short[2] + " and " + short[4].
				 // A single day uses its full name from weekstringall instead.
				 if(daysposition.size()>=2){
					 String and=weekshortstring[daysposition.get(daysposition.size()-2)]+" and "+weekshortstring[daysposition.get(daysposition.size()-1)];
				    	for(int i=0;i<daysposition.size()-2;i++){
				    		week+=weekshortstring[daysposition.get(i)]+", ";
				    	}
				    	week+=and;
				    }else{
				    	week=weekstrings[daysposition.get(0)];
				}
				 
				 chooseWeekdayBack.chooseok(weekrulenum,week);
			}
		});
		  
		  return dialog;	 
		  
	    }

}
