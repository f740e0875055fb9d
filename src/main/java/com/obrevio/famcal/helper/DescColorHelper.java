/*
 * Maps event and calendar colors between a stored palette (the befor arrays) and a display
 * palette, which is an all-day or non-all-day array chosen by the flag. The Save methods find a
 * color in the display array and return the stored color at the same index. The Show methods do
 * the reverse lookup. Entries correspond only by position, so each befor array must line up with
 * both of its after arrays.
 */
package com.obrevio.famcal.helper;

import android.app.Activity;
import android.content.Context;

import com.beesoft.famcal.huawei.R;

public class DescColorHelper {

    public static int getEventColor2Save(Activity mActivity, int color,int isAllDayEvent) {
        int[] befor=mActivity.getResources().getIntArray(R.array.event_rgb_befor);
        int[] after;
        // Only the value 1 selects the all-day palette. Any other value, including 0, uses the
        // non-all-day one.
        if (isAllDayEvent==1){
            after=mActivity.getResources().getIntArray(R.array.event_rgb_after_allday);
        }else{
            after=mActivity.getResources().getIntArray(R.array.event_rgb_after_nonallday);
        }
        // Unlike the other three lookups, an unmatched color here yields -1 instead of the input
        // color.
        int result = -1;
        int index = 0;
        // The linear search stops at the first match, so if a color appears twice, the lower index
        // wins.
        for (; index < after.length; index++) {
            if (after[index] == color)
                break;
        }
        // The index reaches after.length only when the loop finished without a match.
        if (index < after.length) {
            result = befor[index];
        }
        return result;

    }

    public static int getEventColor2Show(Context context, int color, int isAllDayEvent) {
        int[] befor=context.getResources().getIntArray(R.array.event_rgb_befor);
        int[] after;
        if (isAllDayEvent==1){
            after=context.getResources().getIntArray(R.array.event_rgb_after_allday);
        }else{
            after=context.getResources().getIntArray(R.array.event_rgb_after_nonallday);
        }
        // An unknown stored color is shown as it is. For example, a color equal to befor[2]
        // becomes after[2], and a color not in befor is returned unchanged.
        int result = color;
        int  index=0;
        for (;index<befor.length;index++){
            if (befor[index]==color){
                break;
            }
        }
        if (index<befor.length){
            result = after[index];
        }
        return result;
    }


    public static int getCalenColor2Show(Context context, int color, int allday) {
        int[] befor=context.getResources().getIntArray(R.array.calen_rgb_befor);
        int[] after;
        if (allday==1){

            after=context.getResources().getIntArray(R.array.calen_rgb_after_allday);

        }else {
            after=context.getResources().getIntArray(R.array.calen_rgb_after_nonallday);

        }

        int result = color;
        int  index=0;
        for (;index<befor.length;index++){
            if (befor[index]==color){
                break;
            }
        }
        if (index<befor.length){
            result = after[index];
        }
        return result;
    }

    public static int getCalenColor2Save(Activity mActivity, int color,int allday) {
        int[] befor=mActivity.getResources().getIntArray(R.array.calen_rgb_befor);
        int[] after;
        if (allday==1){
            after=mActivity.getResources().getIntArray(R.array.calen_rgb_after_allday);
        }else{
            after=mActivity.getResources().getIntArray(R.array.calen_rgb_after_nonallday);
        }
        // An unknown displayed color is saved unchanged. In contrast, getEventColor2Save returns
        // -1 in the same case.
        int result =color;
        int index = 0;
        for (; index < after.length; index++) {
            if (after[index] == color)
                break;
        }
        if (index < after.length) {
            result = befor[index];
        }
        return result;

    }


}
