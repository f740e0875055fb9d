/*
 * Builds the rows of a themed icon menu in a RecyclerView. Each entry of itemarray becomes one row
 * with a label and an icon. The normal and highlighted images follow MyApplication's dark-theme
 * flag and colour theme (0–3). During binding the screen code whichview is folded into a one-based
 * row number, and the matching row is marked selected so its text colour list and
 * StateListDrawable icon switch to the highlighted look. setdata, setfontsize and setwhichview let
 * the host change the labels, text size and current screen, and row clicks go to the registered
 * OnItemClickListener with the row position.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    private Activity context;
    private String[] itemarray;
    /**
     * The five icon arrays are indexed by row position and each holds nine entries, so itemarray
     * must not be longer than nine. mainicon, mainorangeicon, maingreenicon and mainpurpleicon
     * match whichtheme 0, 1, 2 and 3 in that order. largemainicon gives the normal image when the
     * dark theme is on.
     */
    private int[] mainicon = {R.drawable.maintoday_drawable, R.drawable.maincalendar_drawable, R.drawable.mainshopping_drawable,
            R.drawable.maintasks_drawable, R.drawable.mainnotes_drawable, R.drawable.maincontacts_drawable, R.drawable.mainbirthday_drawable,
            R.drawable.mainanniver_drawable, R.drawable.mainexport_drawable};
    private int[] mainorangeicon = {R.drawable.maintoday_or_drawable, R.drawable.maincalendar_or_drawable, R.drawable.mainshopping_or_drawable,
            R.drawable.maintask_or_drawable, R.drawable.mainnote_or_drawable, R.drawable.maincontact_or_drawable, R.drawable.mainbirthday_or_drawable,
            R.drawable.mainanniver_or_drawable, R.drawable.mainexport_or_drawable};
    private int[] maingreenicon = {R.drawable.maintoday_gr_drawable, R.drawable.maincalendar_gr_drawable, R.drawable.mainshopping_gr_drawable,
            R.drawable.maintask_gr_drawable, R.drawable.mainnote_gr_drawable, R.drawable.maincontact_gr_drawable, R.drawable.mainbirthday_gr_drawable,
            R.drawable.mainanniver_gr_drawable, R.drawable.mainexport_gr_drawable};
    private int[] mainpurpleicon = {R.drawable.maintoday_pu_drawable, R.drawable.maincalendar_pu_drawable, R.drawable.mainshopping_pu_drawable,
            R.drawable.maintask_pu_drawable, R.drawable.mainnote_pu_drawable, R.drawable.maincontact_pu_drawable, R.drawable.mainbirthday_pu_drawable,
            R.drawable.mainanniver_pu_drawable, R.drawable.mainexport_pu_drawable};
    private int[] largemainicon = {R.drawable.main_today_bai, R.drawable.addevent, R.drawable.additem,
            R.drawable.addtask, R.drawable.addnote, R.drawable.main_contacts_bai, R.drawable.main_birthday_bai, R.drawable.main_anniver_bai,
            R.drawable.main_export_bai};
    /**
     * Divider colour, resolved from the theme in the constructor and again on every setdata call.
     */
    private int linecolor;
    /**
     * Row text size passed to the one-argument setTextSize, so it is in sp: 16 when
     * DisplayTextSize is 2, otherwise 14.
     */
    private int fontsize;
    /**
     * Screen code from the host; onBindViewHolder rewrites this field in place into a one-based
     * row number.
     */
    private int whichview;
    /**
     * Records that the code was 14. Binding turns 14 into 8, and without this flag the next bind
     * would then turn that 8 into 2 and select the wrong row.
     */
    private boolean isanniv;

    /**
     * Theme and text-size settings are read once here; a later change shows only after setdata or
     * setfontsize.
     */
    public MainAdapter(Activity context, String[] itemarray, int whichview) {
        this.context = context;
        this.itemarray = itemarray;
        this.whichview = whichview;
        if(whichview==14){
            isanniv = true;
        }else{
            isanniv = false;
        }
        if (MyApplication.backtheme) {
            linecolor = (context.getResources().getColor(R.color.blackline_color));
        } else {
            linecolor = (context.getResources().getColor(R.color.line_color));
        }

        if (MyApplication.DisplayTextSize == 2) {
            fontsize = 16;
        } else {
            fontsize = 14;
        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }

    private OnItemClickListener onItemClickListener;

    /**
     * Only one listener is kept; a second call replaces the first, and null stops click reporting.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Swaps the labels, then re-reads the divider colour and text size from MyApplication before
     * redrawing every row, so it also works as a refresh after a theme or size change; whichview
     * is left as it is.
     */
    public void setdata(String[] itemarray) {
        this.itemarray = itemarray;
        if (MyApplication.backtheme) {
            linecolor = (context.getResources().getColor(R.color.blackline_color));
        } else {
            linecolor = (context.getResources().getColor(R.color.line_color));
        }

        if (MyApplication.DisplayTextSize == 2) {
            fontsize = 16;
        } else {
            fontsize = 14;
        }
        notifyDataSetChanged();
    }

    /**
     * Re-reads only the text-size setting and redraws; the divider colour stays as last resolved.
     */
    public void setfontsize() {
        if (MyApplication.DisplayTextSize == 2) {
            fontsize = 16;
        } else {
            fontsize = 14;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
        ViewHolder message = new ViewHolder(view);
        return message;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // Folds screen codes onto row numbers: 8, 9 and 10 become 2 (unless isanniv), 11 becomes
        // 3, 12 becomes 4, 13 becomes 6 and 14 becomes 8. The field itself is overwritten, so
        // later binds see the folded value; any other code is used unchanged.
        if(!isanniv&&(whichview==8||whichview==9||whichview==10)){
            whichview =2;
        }
        if(whichview==11){
            whichview =3;
        }
        if(whichview==12){
            whichview =4;
        }
        if(whichview==13){
            whichview =6;
        }
        if(whichview==14){
            whichview = 8;
        }

        // whichview is one-based and position is zero-based. Example: code 14 becomes 8, so
        // position 7 is selected; code 12 becomes 4, so position 3 is selected. The selected state
        // drives both the text colour list and the icon's state list.
        if (whichview == position + 1) {
            viewHolder.iv.setSelected(true);
            viewHolder.tv.setSelected(true);
        } else {
            viewHolder.iv.setSelected(false);
            viewHolder.tv.setSelected(false);
        }

        viewHolder.tv.setTextSize(fontsize);

        // Text colour is a colour state list, so the selected row takes its highlighted colour
        // from the same resource. A whichtheme outside 0–3 sets no colour, and a recycled row
        // keeps whatever colour it had.
        if (MyApplication.backtheme) {
            switch (MyApplication.whichtheme) {
                case 0:
                    viewHolder.tv.setTextColor(context.getResources().getColorStateList(R.drawable.blacktheme_main_textview_back));
                    break;
                case 1:
                    viewHolder.tv.setTextColor(context.getResources().getColorStateList(R.drawable.blacktheme_main_textview_back_or));
                    break;
                case 2:
                    viewHolder.tv.setTextColor(context.getResources().getColorStateList(R.drawable.blacktheme_main_textview_back_gr));
                    break;
                case 3:
                    viewHolder.tv.setTextColor(context.getResources().getColorStateList(R.drawable.blacktheme_main_textview_back_pu));
                    break;
            }

        } else {
            switch (MyApplication.whichtheme) {
                case 0:
                    viewHolder.tv.setTextColor(context.getResources().getColorStateList(R.drawable.main_textview_back));
                    break;
                case 1:
                    viewHolder.tv.setTextColor(context.getResources().getColorStateList(R.drawable.main_textview_back_or));
                    break;
                case 2:
                    viewHolder.tv.setTextColor(context.getResources().getColorStateList(R.drawable.main_textview_back_gr));
                    break;
                case 3:
                    viewHolder.tv.setTextColor(context.getResources().getColorStateList(R.drawable.main_textview_back_pu));
                    break;
            }

        }

        viewHolder.tv.setText(itemarray[position]);
        // Each theme array has nine entries, so a position past 8 throws here.
        switch (MyApplication.whichtheme) {
            case 0:
                viewHolder.iv.setImageResource(mainicon[position]);
                break;
            case 1:
                viewHolder.iv.setImageResource(mainorangeicon[position]);
                break;
            case 2:
                viewHolder.iv.setImageResource(maingreenicon[position]);
                break;
            case 3:
                viewHolder.iv.setImageResource(mainpurpleicon[position]);
                break;
        }

        // The icon finally shown is the StateListDrawable from setimageicon, which switches
        // between its normal and highlighted images with the selected state set above.
        viewHolder.iv.setImageDrawable(setimageicon(position));
        viewHolder.line_tv.setBackgroundColor(linecolor);
        // The free_icon badge is hidden whenever isIAB is true; otherwise it shows only on
        // positions 5 to 8.
        if (MyApplication.isIAB) {
            viewHolder.free_icon.setVisibility(View.GONE);
        } else {
            if (position == 5 || position == 6 || position == 7 || position == 8) {
                viewHolder.free_icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.free_icon.setVisibility(View.GONE);
            }
        }

        // The divider shows under positions 0, 4 and 7 and under the last row; in a nine-row list
        // the last row is position 8.
        if (position == 0 || position == 4 || position == 7 || position == itemarray.length - 1) {
            viewHolder.line_tv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line_tv.setVisibility(View.GONE);
        }

        // Extra spacing shows on positions 1, 5 and 8. Every other row hides it so a recycled row
        // does not keep spacing from its old position.
        if (position == 1 || position == 5 || position == 8) {
            viewHolder.padd_rl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.padd_rl.setVisibility(View.GONE);
        }

        // The listener captures the position from this bind and reports viewHolder.rl as the
        // clicked view; each bind replaces the previous listener on that row.
        viewHolder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(viewHolder.rl, position);
                }
            }
        });

    }

    /**
     * Sets a new screen code and recomputes isanniv, but calls no notify method, so rows already
     * bound keep their old selection until the host triggers a rebind.
     */
    public void setwhichview(int whichview){
        this.whichview = whichview;
        if(whichview==14){
            isanniv = true;
        }else{
            isanniv = false;
        }
    }

    @Override
    public int getItemCount() {
        return itemarray.length;
    }

    /**
     * Holds the views of one choose_item row, looked up once when the row is created so binding
     * needs no findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;
        RelativeLayout rl;
        TextView line_tv;
        ImageView free_icon;
        RelativeLayout padd_rl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.item_tv);
            iv = (ImageView) itemView.findViewById(R.id.item_iv);
            rl = (RelativeLayout) itemView.findViewById(R.id.item_rl);
            line_tv = (TextView) itemView.findViewById(R.id.line_tv);
            padd_rl = (RelativeLayout) itemView.findViewById(R.id.paddrl);
            free_icon = (ImageView) itemView.findViewById(R.id.free_icon);

        }
    }

    /**
     * Builds a new StateListDrawable on each bind. The normal image comes from largemainicon in
     * the dark theme or from the switch below in the light theme, and the highlighted image comes
     * from setselectimageicon. States are matched in the order added, so the empty state set must
     * stay last: it matches every state, and any entry after it would never be reached. Focused,
     * selected and pressed all show the highlighted image.
     */
    private Drawable setimageicon(int positon) {
        Drawable norldrawble;

        // main_today is the fallback when a light-theme position falls outside 0–8.
        Drawable largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_today);
        if (MyApplication.backtheme) {
            largechoose_norldrawble = context.getResources().getDrawable(largemainicon[positon]);
        } else {

            switch (positon) {
                case 0:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_today);
                    break;
                case 1:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_calendar);
                    break;
                case 2:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_shopping);
                    break;
                case 3:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_tasks);
                    break;
                case 4:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_notes);
                    break;
                case 5:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_contacts);
                    break;
                case 6:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_birthday);
                    break;
                case 7:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_anniver);
                    break;
                case 8:
                    largechoose_norldrawble = context.getResources().getDrawable(R.drawable.main_export);
                    break;
            }
        }

        norldrawble = largechoose_norldrawble;

        Drawable largechoose_presseddrawable = setselectimageicon(positon);

        Drawable choose_presseddrawable = largechoose_presseddrawable;

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_focused}, choose_presseddrawable);
        sld.addState(new int[]{android.R.attr.state_selected}, choose_presseddrawable);
        sld.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected}, choose_presseddrawable);
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, choose_presseddrawable);
        sld.addState(new int[]{}, norldrawble);
        return sld;
    }

    /**
     * Picks the highlighted image by colour theme, then by position. It returns null when
     * whichtheme is outside 0–3 or the position is outside 0–8.
     */
    private Drawable setselectimageicon(int positon) {
        Drawable choose_presseddrawable = null;
        switch (MyApplication.whichtheme) {
            case 0:
                switch (positon) {
                    case 0:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_today_lan);
                        break;
                    case 1:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_calendar_lan);
                        break;
                    case 2:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_shopping_lan);
                        break;
                    case 3:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_tasks_lan);
                        break;
                    case 4:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_notes_lan);
                        break;
                    case 5:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_contacts_lan);
                        break;
                    case 6:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_birthday_lan);
                        break;
                    case 7:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_anniver_lan);
                        break;
                    case 8:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_export_lan);
                        break;
                }
                break;
            case 1:
                switch (positon) {
                    case 0:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_today_cheng);
                        break;
                    case 1:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_calendar_cheng);
                        break;
                    case 2:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_shopping_cheng);
                        break;
                    case 3:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_tasks_cheng);
                        break;
                    case 4:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_notes_cheng);
                        break;
                    case 5:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_contacts_cheng);
                        break;
                    case 6:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_birthday_cheng);
                        break;
                    case 7:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_anniver_cheng);
                        break;
                    case 8:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_export_cheng);
                        break;
                }
                break;
            case 2:
                switch (positon) {
                    case 0:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_today_lv);
                        break;
                    case 1:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_calendar_lv);
                        break;
                    case 2:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_shopping_lv);
                        break;
                    case 3:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_tasks_lv);
                        break;
                    case 4:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_notes_lv);
                        break;
                    case 5:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_contacts_lv);
                        break;
                    case 6:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_birthday_lv);
                        break;
                    case 7:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_anniver_lv);
                        break;
                    case 8:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_export_lv);
                        break;
                }
                break;
            case 3:
                switch (positon) {
                    case 0:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_today_zi);
                        break;
                    case 1:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_calendar_zi);
                        break;
                    case 2:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_shopping_zi);
                        break;
                    case 3:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_tasks_zi);
                        break;
                    case 4:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_notes_zi);
                        break;
                    case 5:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_contacts_zi);
                        break;
                    case 6:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_birthday_zi);
                        break;
                    case 7:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_anniver_zi);
                        break;
                    case 8:
                        choose_presseddrawable = context.getResources().getDrawable(R.drawable.main_export_zi);
                        break;
                }
                break;

        }
        return choose_presseddrawable;
    }


}
