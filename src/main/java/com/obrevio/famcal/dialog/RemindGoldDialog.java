/*
 * Shows a two-button prompt to upgrade or renew, and opens the CircleGold screen when the positive
 * button is tapped. onCreateDialog builds and shows the dialog through show(). show() picks the
 * message from whih and two purchase flags on MyApplication. The positive button starts CircleGold
 * with whih as the "from" extra, then closes the dialog.
 */
package com.obrevio.famcal.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

public class RemindGoldDialog extends DialogFragment {
	  private Activity context;
	  private AlertDialog dialog;  
      /**
       * Selects the message. -1 uses the quit text with the username put in; any other value falls
       * through to the purchase flags. The value is also passed on to CircleGold.
       */
      private int whih;
      /**
       * Set only by the three-argument constructor and read only when whih is -1, where it
       * replaces the "XXXX" placeholder.
       */
      private String username;
	  public RemindGoldDialog() {

      }
	  
	  public RemindGoldDialog(Activity context,int whih,String username) {
         this.context = context;
         this.whih=whih;
         this.username= username;
      }
	  
	  public RemindGoldDialog(Activity context,int whih){
		  this.context=context;
		  this.whih=whih;
	  }
	  
	  @Override  
      public Dialog onCreateDialog(Bundle savedInstanceState) {  
          // show() both creates and displays the dialog, so the field is set before it is returned
          // here.
          show();
          return dialog;   
	  
	    }
	  
	  public void show(){
			  AlertDialog.Builder builder = new AlertDialog.Builder(context);
			  if(whih==-1){
				  builder.setTitle("").setMessage(context.getResources().getString(R.string.buyuserquit).replace("XXXX", username))
				.setNegativeButton(context.getResources().getString(R.string.later), null).setPositiveButton(context.getResources().getString(R.string.upgradenow), null);
			  }else{
				  // havebuyuser is checked before havebuyed, so when both are set the renewal text
				  // is used.
				  if(MyApplication.havebuyuser){
					  builder.setTitle("").setMessage(context.getResources().getString(R.string.renewtip))
						.setNegativeButton(context.getResources().getString(R.string.later), null).setPositiveButton(context.getResources().getString(R.string.renew), null);
				  }else if(MyApplication.havebuyed){
					  builder.setTitle("").setMessage(context.getResources().getString(R.string.buyusernotexist))
						.setNegativeButton(context.getResources().getString(R.string.later), null).setPositiveButton(context.getResources().getString(R.string.upgradenow), null);
				  }else{
					  builder.setTitle("").setMessage(context.getResources().getString(R.string.neverbuy))
						.setNegativeButton(context.getResources().getString(R.string.later), null).setPositiveButton(context.getResources().getString(R.string.upgradenow), null);
				  }
			  }
			  dialog = builder.create();
			  dialog.show();
			  
			  // getButton is called after dialog.show(), since AlertDialog only creates its
			  // buttons when it is first shown.
			  Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			  // The listener is set on the shown button rather than through the builder, so
			  // tapping does not close the dialog by itself; the click closes it explicitly after
			  // starting the activity.
			  button.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
			  Intent intent = new Intent();
				new Bundle();
		  	  intent.setClass(context , CircleGold.class);
		  	  intent.putExtra("from",whih);
		  	  context.startActivity(intent);
		  	  dialog.dismiss();
			  }
			  }); 
	  }
}
