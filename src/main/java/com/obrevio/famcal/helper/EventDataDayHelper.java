/*
 * Computes drawing rectangles for a day's timed events so that overlapping events sit side by
 * side. getUIDoevents sorts the events and groups chains of overlaps into clusters, storing the
 * cluster as each event's type. It then gives each event a column within its cluster, stored as
 * its line number, and records the cluster's column count in a map. Width comes from that count
 * and the column index; height and vertical position come from start time and duration at
 * tv_mheight pixels per hour. The rectangles and the map are returned together in a DODayData.
 */
package com.obrevio.famcal.helper;

import android.graphics.Rect;
import android.util.Log;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.DODayData;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UIDOEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class EventDataDayHelper {
    /**
     * Orders events by ascending repeat start time; the clustering below walks the list in this
     * order, although its overlap tests use getBegin and getEnd.
     */
    static Comparator<EventDao> comparator2 = new Comparator<EventDao>() {
        @Override
        public int compare(EventDao o1, EventDao o2) {
            if (o1.getRepeatStartTime() > o2.getRepeatStartTime()) {
                return 1;
            } else if (o1.getRepeatStartTime() == o2.getRepeatStartTime()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Static and synchronized, so calls run one at a time; it sorts the caller's list in place and
     * overwrites each event's type and line number. In the week branch a cluster shares width/7
     * starting at x 0. In the other branch the day column at index position starts at right, and
     * its columns are separated by xweek gaps.
     */
    public static synchronized DODayData getUIDoevents(boolean forWeekView, int position, int width, ArrayList<EventDao> event, int tv_mheight, String timezone, int margin) {
        ArrayList<UIDOEvent> popListArrayList = new ArrayList<>();
        double left;
        double top;
        double right;
        // Maps cluster index to a column count; it first holds the line number of a cluster's last
        // event, and the placement pass overwrites that with the real column count.
        HashMap<Integer, Integer> m = new HashMap<>();
        double c;
        double xweek = ((double) margin) / 2.0d;
        if (forWeekView) {
            right = (double) width;
            c = right / 7.0d;
        } else {
            // Day column geometry: width 700, margin 10 and position 2 give top 100, xweek 5,
            // right 205 (the column's left edge) and c 95 (its usable width).
            top = ((double) width) / 7.0d;
            left = (double) position;
            right = (top * left) + xweek;
            c = top - xweek;
        }
        if (event != null && !event.isEmpty()) {
            int type = -1;
            Collections.sort(event, comparator2);
            // Copy whose head is always the first event not yet visited, which seeds each overlap
            // window.
            ArrayList<EventDao> tartarray = (ArrayList) event.clone();
            Iterator it = event.iterator();
            // Group overlapping events into clusters; each cluster gets its own type
            while (it.hasNext()) {
                EventDao ud1 = (EventDao) it.next();
                long repeatstart1 = tartarray.get(0).getBegin();
                long repeatend = tartarray.get(0).getEnd();
                // The window starts at the seed's span and its end grows whenever a later event
                // starts inside it. Its start never moves, since repeatS is at least repeatstart1
                // there. Events still at line number 0 get consecutive numbers in window order, so
                // 0 means both unassigned and first in window.
                int line_num_on = 0;
                for (int co = 0; co < event.size(); co++) {
                    long repeatS = event.get(co).getBegin();
                    long end = event.get(co).getEnd();
                    if (repeatS >= repeatstart1 && repeatS < repeatend) {
                        if (repeatstart1 < repeatS) {
                            repeatS = repeatstart1;
                        }
                        if (repeatend > end) {
                            end = repeatend;
                        }
                        if (event.get(co).getLine_numb() == 0) {
                            event.get(co).setLine_numb(line_num_on);
                            line_num_on++;
                        }
                        repeatstart1 = repeatS;
                        repeatend = end;
                    }
                }
                if (ud1.getLine_numb() == 0) {
                    type++;
                    ud1.setType(type);
                } else {
                    ud1.setType(type);
                }
                m.put(type, Integer.valueOf(ud1.getLine_numb()));
                // Removing the visited event moves the seed on for the next iteration.
                tartarray.remove(ud1);
            }
            // Groups events by cluster index, keeping the sorted order within each group.
            Map<Integer, ArrayList<EventDao>> typemap = new HashMap();
            Iterator it2 = event.iterator();
            while (it2.hasNext()) {
                EventDao eventDao1 = (EventDao) it2.next();
                if (typemap.containsKey(Integer.valueOf(eventDao1.getType()))) {
                    ArrayList<EventDao> itemschild = (ArrayList) typemap.get(Integer.valueOf(eventDao1.getType()));
                    itemschild.add(eventDao1);
                    typemap.put(Integer.valueOf(eventDao1.getType()), itemschild);
                } else {
                    ArrayList<EventDao> itemschild2 = new ArrayList();
                    itemschild2.add(eventDao1);
                    typemap.put(Integer.valueOf(eventDao1.getType()), itemschild2);
                }
            }
            ArrayList<Integer> arraykeys = new ArrayList();
            Iterator<Map.Entry<Integer, ArrayList<EventDao>>> iter = typemap.entrySet().iterator();
            while (iter.hasNext()) {
                arraykeys.add((Integer) ((Map.Entry) iter.next()).getKey());
            }
            // Within each cluster, place events into columns without overlap
            Iterator it3 = arraykeys.iterator();
            while (it3.hasNext()) {
                Integer ii = (Integer) it3.next();
                ArrayList<ArrayList<EventDao>> newitems = new ArrayList();
                Iterator it4 = ((ArrayList) typemap.get(ii)).iterator();
                while (it4.hasNext()) {
                    EventDao ud = (EventDao) it4.next();
                    if (!newitems.isEmpty()) {
                        boolean nowadd = false;
                        boolean hasConflict = false;
                        int countlocal = 0;
                        // The inner loop overwrites isConflict, so only the last event of each
                        // column decides a conflict. The event goes into the first column whose
                        // last event ends at or before its start, or else into a new column at
                        // index newitems.size(). Example: A 9:00-10:00, B 9:30-10:30 and C
                        // 10:00-11:00 put A in column 0, B in column 1 (10:00 > 9:30) and C in
                        // column 0 (10:00 is not after 10:00), giving 2 columns.
                        while (true) {
                            if (countlocal >= newitems.size()) {
                                break;
                            }
                            ArrayList<EventDao> item_Ud = newitems.get(countlocal);
                            boolean isConflict = false;
                            for (int endp = 0; endp < item_Ud.size(); endp++) {
                                isConflict = item_Ud.get(endp).getEnd() > ud.getBegin();
                            }
                            if (isConflict) {
                                countlocal++;
                                hasConflict = true;
                            } else {
                                ud.setLine_numb(countlocal);
                                item_Ud.add(ud);
                                nowadd = true;
                                break;
                            }
                        }
                        if (!nowadd && hasConflict) {
                            ArrayList<EventDao> item_Ud2 = new ArrayList();
                            ud.setLine_numb(countlocal);
                            item_Ud2.add(ud);
                            newitems.add(item_Ud2);
                        }
                    } else {
                        ArrayList<EventDao> item_Ud3 = new ArrayList();
                        ud.setLine_numb(0);
                        item_Ud3.add(ud);
                        newitems.add(item_Ud3);
                    }
                }
                if (!newitems.isEmpty()) {
                    // Replaces the provisional value with the cluster's column count, which
                    // divides the width below.
                    m.put(ii, Integer.valueOf(newitems.size()));
                }
            }
        }
        for (EventDao uddo : event) {
            if (forWeekView) {
                // Week layout splits the width evenly: c 100 and 2 columns give width 50, with
                // column 1 starting at x 50; the left edge gets 2 pixels added.
                double txtwidth = c / ((double) ((Integer) m.get(Integer.valueOf(uddo.getType()))).intValue());
                double txtx = txtwidth * ((double) uddo.getLine_numb());
                GregorianCalendar tCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
                tCalendar.setTimeInMillis(uddo.getBegin());
                // Calendar field 12 is MINUTE and 11 is HOUR_OF_DAY, read in the given time zone.
                int sminutes = tCalendar.get(12);
                int shour = tCalendar.get(11);
                GregorianCalendar endCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
                endCalendar.setTimeInMillis(uddo.getEnd());
                // Height is the duration in minutes scaled by tv_mheight per hour, and any event
                // of 30 minutes or less gets half an hour's height. With tv_mheight 60, a 9:30
                // start lasting 45 minutes gives y 570 and height 45, and a 20-minute event gets
                // height 30.
                long diffmins = (uddo.getEnd() - uddo.getBegin()) / 60000;
                int txtheight = (int) ((((float) diffmins) * ((float) tv_mheight)) / 60.0f);
                if (diffmins <= 30) {
                    txtheight = tv_mheight / 2;
                }
                float miny = ((float) shour) * ((float) tv_mheight);
                float miny2 = miny + (((float) sminutes) * (((float) tv_mheight) / 60.0f));
                UIDOEvent uiEvent = new UIDOEvent(uddo);
                uiEvent.setRect(new Rect(((int) txtx) + 2, (int) miny2, (int) (txtx + txtwidth), (int) (miny2 + txtheight)));
                popListArrayList.add(uiEvent);
            } else {
                GregorianCalendar tCalendar2 = new GregorianCalendar(TimeZone.getTimeZone(timezone));
                tCalendar2.setTimeInMillis(uddo.getBegin());
                int sminutes2 = tCalendar2.get(12);
                int shour2 = tCalendar2.get(11);
                GregorianCalendar endCalendar2 = new GregorianCalendar(TimeZone.getTimeZone(timezone));
                endCalendar2.setTimeInMillis(uddo.getEnd());
                long diffmins2 = (uddo.getEnd() - uddo.getBegin()) / 60000;
                // Subtracts the n-1 gaps of xweek before sharing the width: c 95, xweek 5 and two
                // columns give 45 each, and column 1 starts 1*45+1*5 = 50 past the day column's
                // left edge.
                double txtwidth2 = (c - (((double) (((Integer) m.get(Integer.valueOf(uddo.getType()))).intValue() - 1)) * xweek))/((double) ((Integer) m.get(Integer.valueOf(uddo.getType()))).intValue());
                double txtx2 = ((double)uddo.getLine_numb()) * txtwidth2;
                double txtx3=txtx2+uddo.getLine_numb()*xweek;
                Log.v("mtest", txtwidth2 + "txtwidth " + txtx3 + "  " + uddo.getTitle());
                // Multiplied as long before dividing, so the integer result truncates to whole
                // pixels.
                int txtheight2 = (int) ((((long) tv_mheight) * diffmins2) / 60);
                if (diffmins2 <= 30) {
                    txtheight2 = tv_mheight / 2;
                }
                float miny3 = ((float) tv_mheight) * ((float) shour2);
                float miny4 = miny3 + ((((float) sminutes2) * ((float) tv_mheight)) / 60.0f);
                if (MyApplication.paddaxiao == 1) {
                    miny4+=1;
                }
                UIDOEvent uiEvent2 = new UIDOEvent(uddo);
                // Places the rectangle at right plus the column offset, inset 2 pixels on the left
                // and 1 pixel at top and bottom.
                uiEvent2.setRect(new Rect((int) (txtx3 + right + 2) ,1+(int) miny4 ,(int) (txtx3 + right + 2 + txtwidth2) ,(int) (miny4 + ((float) txtheight2) - 1)));
                popListArrayList.add(uiEvent2);
            }

        }
        // Returns the rectangles together with the map from cluster index to column count.
        DODayData daoData = new DODayData();
        daoData.setResult(popListArrayList);
        daoData.setMap(m);
        return daoData;
    }
}
