/*
 * Feeds an auto-complete field from the contacts provider's e-mail filter.
 * runQueryOnBackgroundThread turns the typed text into a filter URI and returns a cursor of id,
 * display name and address. newView and bindView show the name and the address on two text lines,
 * and convertToString builds the text that goes into the field. setAccount stores an account whose
 * name and type are sent with later queries.
 */
package com.obrevio.famcal.attentent;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Suggests contacts' e-mail addresses (name and address, one row each) for what is typed into a
 * recipient field; the chosen row goes into the field as "Name <address>". The account, when set,
 * puts its own contacts first.
 */
public class BaseRecipientAdapter extends CursorAdapter implements AccountSpecifier {
    /**
     * convertToString and bindView read by position: 1 is the display name and 2 is the address.
     */
    private static final String[] PROJECTION = {Email._ID, Email.DISPLAY_NAME_PRIMARY, Email.ADDRESS};
    /**
     * Null means queries carry no account parameters.
     */
    private Account mAccount;

    public BaseRecipientAdapter(Context context) {
        // Starts with no cursor. Flags 0 turns off auto-requery and content observing; the filter
        // supplies each new cursor.
        super(context, null, 0);
    }

    @Override
    public void setAccount(Account account) {
        mAccount = account;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Null or empty text returns a null cursor, which the adapter shows as no suggestions.
        if (TextUtils.isEmpty(constraint)) {
            return null;
        }
        // The typed text becomes one encoded path segment after the filter URI, so spaces and '@'
        // are escaped rather than splitting the path.
        Uri.Builder builder = Email.CONTENT_FILTER_URI.buildUpon().appendPath(constraint.toString());
        if (mAccount != null) {
            builder.appendQueryParameter("name_for_primary_account", mAccount.name);
            builder.appendQueryParameter("type_for_primary_account", mAccount.type);
        }
        return mContext.getContentResolver().query(builder.build(), PROJECTION, null, null, null);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return new Rfc822Token(cursor.getString(1), cursor.getString(2), null).toString();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view adds the row itself.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(2));
    }
}
