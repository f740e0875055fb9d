/*
 * Builds the zone list once per dialog into zones, which stays as the full sorted source. The
 * adapter shows a separate copy that filtering empties and refills. Offsets for the rows, for
 * sorting and for the search text are all taken at the same instant, time. The list positions of
 * the adapter, not those of zones, decide which zone a tap returns.
 */
package com.obrevio.famcal.timezone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Picks a time zone from the list of the world's zones (by region/city), sorted by their offset at
 * the event's start ("bundle_event_start_time"); typing filters the list by city or offset. The
 * current zone ("bundle_event_time_zone") is checked. The chosen zone goes to onTimeZoneSet.
 */
public class TimeZonePickerDialog extends DialogFragment {
    /**
     * Only region/city IDs match, so IDs such as "UTC", "GMT+1" or "US/Pacific" are left out of
     * the list.
     */
    private static final String REGIONS = "(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*";
    private OnTimeZoneSetListener mTimeZoneSetListener;

    public interface OnTimeZoneSetListener {
        void onTimeZoneSet(TimeZoneInfo tzi);
    }

    public void setOnTimeZoneSetListener(OnTimeZoneSetListener l) {
        mTimeZoneSetListener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        // All offsets are read at this instant, so a zone in daylight saving then shows and sorts
        // by its summer offset. Without a start time, the current time is used.
        final long time = b.getLong("bundle_event_start_time", System.currentTimeMillis());
        String current = b.getString("bundle_event_time_zone");
        final ArrayList<TimeZoneInfo> zones = new ArrayList<TimeZoneInfo>();
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.matches(REGIONS)) {
                // For example, "America/New_York" at a winter instant has an offset of -18000000
                // ms: 300 minutes gives "GMT-5", so the row reads "GMT-5  America/New York".
                String row = TimeZonePickerUtils.getGmtOffset(TimeZone.getTimeZone(id).getOffset(time)) + "  "
                        + id.replace('_', ' ');
                zones.add(new TimeZoneInfo(id, row));
            }
        }
        // Offsets are computed again for each comparison. Zones with the same offset fall back to
        // their IDs, so they appear in alphabetical order.
        Collections.sort(zones, new Comparator<TimeZoneInfo>() {
            @Override
            public int compare(TimeZoneInfo a, TimeZoneInfo c) {
                int diff = Integer.compare(TimeZone.getTimeZone(a.mTzId).getOffset(time), TimeZone.getTimeZone(c.mTzId).getOffset(time));
                return diff != 0 ? diff : a.mTzId.compareTo(c.mTzId);
            }
        });

        View view = View.inflate(getActivity(), R.layout.timezonepicker, null);
        EditText search = (EditText) view.findViewById(R.id.timezone_search);
        final ListView lv = (ListView) view.findViewById(R.id.timezone_lv);
        // The adapter gets its own list, so the clear() calls during a search leave zones whole
        // for later queries.
        final ArrayAdapter<TimeZoneInfo> adapter = new ArrayAdapter<TimeZoneInfo>(getActivity(),
                R.layout.my_simple_list_item_single_choice, new ArrayList<TimeZoneInfo>(zones));
        lv.setAdapter(adapter);
        // Positions in zones equal adapter positions only here, before any filtering. If current
        // is null or matches no ID, no row is checked.
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).mTzId.equals(current)) {
                lv.setItemChecked(i, true);
                lv.setSelection(i);
            }
        }
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or blank query is contained in every row, so clearing the box brings
                // back the full list.
                String query = s.toString().trim().toLowerCase();
                adapter.clear();
                for (TimeZoneInfo zone : zones) {
                    if (zone.toString().toLowerCase().contains(query)) {
                        adapter.add(zone);
                    }
                }
                // After the refill, the old checked position would mark a different row, so the
                // check is dropped.
                lv.clearChoices();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view)
                .setNegativeButton(R.string.dialogcancel, null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (mTimeZoneSetListener != null) {
                    // The item is read from the adapter, so the position matches the filtered row
                    // the user tapped.
                    mTimeZoneSetListener.onTimeZoneSet(adapter.getItem(position));
                }
                // The dialog closes even when no listener is set.
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
