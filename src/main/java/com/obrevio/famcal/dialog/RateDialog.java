/*
 * Builds a three-button alert. Both "rate now" and "never" store flag_dont_show as true. "Rate
 * now" also opens the app link from R.string.androidappurl with ACTION_VIEW. "Later" only closes
 * the dialog, so the prompt can come back.
 */
package com.obrevio.famcal.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.beesoft.famcal.huawei.R;

/**
 * The rate prompt: rating (or declining) stops it for good through the "app_rater" flag that showRateMe reads.
 */
public class RateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One editor, in private mode (0), is shared by both listeners, and commit writes it at
        // once.
        final SharedPreferences.Editor editor = getActivity().getSharedPreferences("app_rater", 0).edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.start_rate_title).setMessage(R.string.start_rate_message)
                .setPositiveButton(R.string.start_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before startActivity runs, so it is stored even if
                        // opening the link fails.
                        editor.putBoolean("flag_dont_show", true).commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.androidappurl)));
                        startActivity(intent);
                    }
                })
                .setNeutralButton(R.string.later, null)
                .setNegativeButton(R.string.start_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("flag_dont_show", true).commit();
                    }
                });
        return builder.create();
    }
}
