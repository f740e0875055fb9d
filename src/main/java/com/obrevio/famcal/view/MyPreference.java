/*
 * A Preference subclass that forwards every constructor to android.preference.Preference and binds
 * its row view through the default onBindView.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

public class MyPreference extends Preference {

    private Context mContext;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // The default binding runs first, so the title and summary views already hold their text
        // when the summary view is looked up.
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.summary);

    }
}
