/*
 * Shows a list of sort choices in which exactly one item is kept ticked, and reports the chosen
 * index to chooseSort when OK is pressed. onCreateDialog restores context and labels after
 * re-creation, then show() builds the dialog, ticks the current type and wires the list and OK
 * button. The list runs in multi-choice mode, but the click handler unticks the others by hand.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obrevio.famcal.impletems.chooseSort;
import com.beesoft.famcal.huawei.R;

@SuppressLint("ValidFragment")
public class SortMemberDialog extends DialogFragment {
	private Activity context;
	private AlertDialog dialog;
	private String[] users;
	private ListView lv;
	private ArrayAdapter<String> adapter;
	/**
	 * Index of the ticked choice. It is set by the constructor and then by each click; after
	 * re-creation through the empty constructor it starts at 0.
	 */
	private int  type;
	private chooseSort chooseSort;
	
	public SortMemberDialog() {
	}
	
	public void setChooseSort(chooseSort chooseSort){
		this.chooseSort=chooseSort;
	}

	public SortMemberDialog(Activity context, int type) {
		this.context = context;
        users=context.getResources().getStringArray(R.array.choosesort);
        this.type=type;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
			users = context.getResources().getStringArray(R.array.choosesort);
		}
		show();
		return dialog;
	}
    
    public void show(){
    	View view = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null); 
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setView(view).setTitle(R.string.who).setPositiveButton(R.string.dialogok, null)
		.setNegativeButton(R.string.dialogcancel, null);
    	dialog = builder.create();
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.show();
    	lv=(ListView) view.findViewById(R.id.choice_item_lv);
		 lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		 Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		 
		 adapter=new ArrayAdapter<String>(context,
			  		R.layout.my_simple_list_item_single_choice,
			  		users);
		lv.setAdapter(adapter);
		lv.setDivider(null);
		// Pre-ticks the current choice before any click handler runs.
		lv.setItemChecked(type, true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// keep exactly one item checked
				type=arg2;
				// Unticks every other index from 0 to 2, so only the clicked item stays checked.
				for(int i=0;i<3;i++){
				if(arg2==i){
					lv.setItemChecked(arg2, true);
				}else{
					lv.setItemChecked(i, false);
				}
				}
			}
		});	 
		
		// The listener is set on the shown button, which getButton only returns after
		// dialog.show().
		ok.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}
				// If setChooseSort was never called, OK just closes the dialog and reports
				// nothing.
				if(chooseSort!=null){
				   chooseSort.getsorttype(type);
				}
				
				}
		 });
		
    }
}
