/*
 * Drives a RecyclerView that lists TaskDao rows followed by one trailing row of bulk-action
 * buttons. Callers hand in the list plus display flags through setdata, setsortokdata, setsort,
 * setSelecteditem and setbuttonenable, and every setter except setbuttonenable ends in
 * notifyDataSetChanged so onBindViewHolder re-reads the flags. Taps on a task row go to
 * OnItemClickListener with the task's local key and adapter position, while taps in the button row
 * go to LargeTaskImplement. Colours come from MyApplication.backtheme through getcolor, and title
 * size comes from MyApplication.DisplayTextSize. ListViewHolder exposes a swipe action width and
 * the view to slide through SlideSwapAction.
 */
package com.obrevio.famcal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.LargeTaskImplement;
import com.obrevio.famcal.itemtouch.SlideSwapAction;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Adapter positions 0 to taskDaos.size()-1 are task rows and position taskDaos.size() is the
 * button row, so a list of 3 tasks yields positions 0, 1 and 2 as tasks and 3 as buttons.
 */
public class TasksItemRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference and swapped wholesale by the setters; a task row's adapter position is
     * also its index here.
     */
    private ArrayList<TaskDao> taskDaos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * When true, a row's highlight follows that task's own isIsedit flag instead of selecteditem.
     */
    private boolean isedit;
    /**
     * When true, rows show the sort handle and the status toggle is disabled.
     */
    private boolean issort;
    private boolean hasdata;
    private boolean showcheck;
    private boolean showuncheck;
    private boolean showremove;
    private boolean showcompleted;
    private boolean needselected;
    private LargeTaskImplement implement;
    /**
     * Adapter position to highlight, used only while needselected is true and isedit is false.
     */
    private int selecteditem;
    /**
     * Only read in sort mode: when true, completed tasks (status 1) lose their sort handle.
     */
    private boolean isuncompletedup;
    private boolean issmallpadd;
    private boolean smalltext;
    private boolean isenglish;
    /**
     * The view type values returned by getItemViewType and matched in onCreateViewHolder.
     */
    private int ITEM_TYPE_ITEM = 1;
    private int ITEM_TYPE_BUTTON = 2;
    private int backcolor;
    private int textcolor;
    private int graytextcolor;
    private int selectedcolor;
    private int linecolor;
    private int moretextcolor;
    /**
     * Keyed by a task's local key. A parent task that has no entry here, or only an empty list,
     * gets the wider action area with the move button, unless it sits at position 0.
     */
    private TreeMap<String, ArrayList<TaskDao>> tasksmap = new TreeMap<>();
    private int dip40;
    /**
     * Title size passed to setTextSize, which TextView reads as sp: 17 when DisplayTextSize is 2,
     * otherwise 15.
     */
    private int textsize15;
    /**
     * context must be assigned before getcolor() runs, because getcolor reads resources through
     * it.
     */
    public TasksItemRecycleAdapter(Context context,ArrayList<TaskDao> taskDaos,LargeTaskImplement implement,boolean smalltext,boolean isenglish,boolean issmallpadd,TreeMap<String, ArrayList<TaskDao>> tasksmap) {
        this.context=context;
        this.implement = implement;
        this.taskDaos=taskDaos;
        this.tasksmap=tasksmap;
        getcolor();
        this.smalltext = smalltext;
        this.isenglish = isenglish;
        this.issmallpadd = issmallpadd;
        dip40 = DateFormateHelper.dip2px(context,40);
        if (MyApplication.DisplayTextSize == 2) {
            textsize15 = 17;
        }else {
            textsize15 = 15;
        }
    }

    /**
     * Picks the dark or light palette from MyApplication.backtheme. It is re-run in setdata and
     * setsort, so a theme change shows up on the next refresh through either of them.
     */
    private void getcolor(){
        if (MyApplication.backtheme){
            backcolor = context.getResources().getColor(R.color.blacktheme);
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
            graytextcolor = context.getResources().getColor(R.color.blackgraytext);
            moretextcolor = context.getResources().getColor(R.color.blackgraytext);
            selectedcolor = context.getResources().getColor(R.color.blackselected_color);
        }else {
            backcolor = context.getResources().getColor(R.color.white);
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
            graytextcolor = context.getResources().getColor(R.color.circle_gray);
            moretextcolor = context.getResources().getColor(R.color.tasks_gray);
            selectedcolor = context.getResources().getColor(R.color.selected_color);
        }
    }

    /**
     * Rebinds every row so the old highlight is cleared and the new one drawn.
     */
    public void setSelecteditem(int selecteditem,boolean needselected){
        this.selecteditem = selecteditem;
        this.needselected = needselected;
        notifyDataSetChanged();
    }

    /**
     * Takes showuncheck before showcheck, which is a different order from the field names. Nothing
     * is notified here, so the icons change only on the next bind.
     */
    public void setbuttonenable(boolean showuncheck,boolean showcheck,boolean showcompleted,boolean showremove){
        this.showcheck = showcheck;
        this.showuncheck = showuncheck;
        this.showremove = showremove;
        this.showcompleted = showcompleted;
    }

    /**
     * Replaces only the list; flags, colours and tasksmap keep their current values.
     */
    public void setdata(ArrayList<TaskDao> taskDaos){
        this.taskDaos = taskDaos;
        notifyDataSetChanged();
    }

    /**
     * The fullest refresh: it also re-reads the theme colours and DisplayTextSize before
     * rebinding.
     */
    public void setdata(ArrayList<TaskDao> taskDaos,boolean showuncheck,boolean showcheck,boolean showcompleted,boolean showremove,boolean hasdata,TreeMap<String, ArrayList<TaskDao>> tasksmap,boolean isedit){
        this.tasksmap = tasksmap;
        this.hasdata = hasdata;
        this.taskDaos = taskDaos;
        this.showcheck = showcheck;
        this.showcompleted = showcompleted;
        this.showuncheck = showuncheck;
        this.showremove = showremove;
        this.isedit = isedit;
        getcolor();
        if (MyApplication.DisplayTextSize == 2) {
            textsize15 = 17;
        }else {
            textsize15 = 15;
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setdata, this leaves tasksmap, colours and text size untouched and sets issort too.
     */
    public void setsortokdata(ArrayList<TaskDao> taskDaos,boolean showuncheck,boolean showcheck,boolean showcompleted,boolean showremove,boolean hasdata,boolean isedit,boolean issort){
        this.taskDaos = taskDaos;
        this.issort = issort;
        this.hasdata = hasdata;
        this.showcheck = showcheck;
        this.showuncheck = showuncheck;
        this.showremove = showremove;
        this.showcompleted = showcompleted;
        this.isedit = isedit;
        notifyDataSetChanged();
    }

    /**
     * Re-reads colours but not text size; hasdata and the button flags stay as they were.
     */
    public void setsort(ArrayList<TaskDao> taskDaos,boolean issort,boolean isedit,boolean isuncompletedup){
        this.taskDaos = taskDaos;
        this.isedit = isedit;
        this.issort = issort;
        this.isuncompletedup = isuncompletedup;
        getcolor();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_ITEM){
            View view = LayoutInflater.from(context).inflate(R.layout.largelisttiemtask, parent, false);
            return new ListViewHolder(view);
        }else if (viewType == ITEM_TYPE_BUTTON){
            View view = LayoutInflater.from(context).inflate(R.layout.taskclickitem, parent, false);
            return new ButtonViewHolder(view);
        }


        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListViewHolder){
            ListViewHolder listViewHolder = (ListViewHolder) holder;
            // reset any swipe offset left on a recycled view
            listViewHolder.allitem.setTranslationX(0);
            // Default background. The isedit and needselected logic below may override it.
            listViewHolder.itemView.setBackgroundColor(backcolor);
            TaskDao taskDao = taskDaos.get(position);
            listViewHolder.title_tv.setTextSize(textsize15);
            listViewHolder.title_tv.setText(taskDao.getTpTitle());
            // In sort mode status_rl is disabled on both branches, so completion can't be toggled
            // while sorting; only the handle's visibility differs.
            if (issort){
                if (isuncompletedup && (taskDao.getTpStatus()==1)){
                    listViewHolder.status_rl.setEnabled(false);
                    listViewHolder.sort_rl.setVisibility(View.GONE);
                }else {
                    listViewHolder.status_rl.setEnabled(false);
                    listViewHolder.sort_rl.setVisibility(View.VISIBLE);
                }
            }else {
                listViewHolder.status_rl.setEnabled(true);
                listViewHolder.sort_rl.setVisibility(View.GONE);
            }
            // Highlight precedence: edit mode uses the per-task flag, otherwise selecteditem
            // applies only when needselected is set, and otherwise every row gets the plain
            // background.
            if (isedit){
                if (taskDao.isIsedit()){
                    listViewHolder.itemView.setBackgroundColor(selectedcolor);
                }else {
                    listViewHolder.itemView.setBackgroundColor(backcolor);
                }
            }else {
                if (needselected){
                    if (position==selecteditem){
                        listViewHolder.itemView.setBackgroundColor(selectedcolor);
                    }else {
                        listViewHolder.itemView.setBackgroundColor(backcolor);
                    }
                }else {
                    listViewHolder.itemView.setBackgroundColor(backcolor);
                }

            }

            // Priority 0 hides the star; any non-zero value shows the selected star.
            if (taskDao.getTpNewPriority() == 0) {
                listViewHolder.priority_iv.setImageResource(R.drawable.wujiaoxing);
                listViewHolder.priority_iv.setVisibility(View.GONE);
            }else {
                listViewHolder.priority_iv.setVisibility(View.VISIBLE);
                listViewHolder.priority_iv.setImageResource(R.drawable.wujiaoxing_sel);
            }
            // The row view is tagged with the task's local key so code holding only the view can
            // recover the task.
            listViewHolder.itemView.setTag(taskDao.getTpLocalPK());
            // Status 1 draws the title struck through over its full length and in gray. The null
            // check keeps length() from being called on a null title, and such a row keeps the
            // plain title set above.
            if (taskDao.getTpStatus()==1){
                if (MyApplication.backtheme){
                    listViewHolder.status_iv.setImageResource(R.drawable.yougou_hui_black);
                }else {
                    listViewHolder.status_iv.setImageResource(R.drawable.yougou_hui);
                }
                if (taskDao.getTpTitle()!=null){
                    SpannableString spannableString = new SpannableString((taskDao.getTpTitle()));
                    spannableString.setSpan(new StrikethroughSpan(),0,taskDao.getTpTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listViewHolder.title_tv.setText(spannableString);
                }

                listViewHolder.title_tv.setTextColor(graytextcolor);
            }else {
                listViewHolder.title_tv.setTextColor(textcolor);
                if (MyApplication.backtheme){
                    listViewHolder.status_iv.setImageResource(R.drawable.tasks_status_black_drawable);
                }else {
                    listViewHolder.status_iv.setImageResource(R.drawable.task_status_drawable);
                }
            }
            // Action width example: a parent task at position 2 with no tasksmap list gets 128dp
            // with the move button shown, while one at position 0 or with a non-empty list gets
            // 64dp and no move button. A non-parent always gets 128dp, a non-rotated move icon and
            // the left indent.
            if (taskDao.isIsparenttask()){
                if (position!=0&&(tasksmap.get(taskDao.getTpLocalPK())==null||tasksmap.get(taskDao.getTpLocalPK()).size()<=0)){
                    listViewHolder.setActionwidth(DateFormateHelper.dip2px(context,128));
                    listViewHolder.move_rl.setVisibility(View.VISIBLE);
                }else {
                    listViewHolder.setActionwidth(DateFormateHelper.dip2px(context,64));
                    listViewHolder.move_rl.setVisibility(View.GONE);
                }
                listViewHolder.move_iv.setRotation(180);
                listViewHolder.marginleft.setVisibility(View.GONE);
            }else {
                listViewHolder.move_iv.setRotation(0);
                listViewHolder.move_rl.setVisibility(View.VISIBLE);
                listViewHolder.setActionwidth(DateFormateHelper.dip2px(context,128));
                listViewHolder.marginleft.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on every bind, and each captures this bind's taskDao and
            // position, so a recycled view never fires for a task it showed earlier.
            listViewHolder.status_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null){
                        onItemClickListener.onStatusChange(taskDao.getTpLocalPK(),position);
                    }
                }
            });

            // Returning true consumes the long press, so no ordinary click follows it.
            listViewHolder.left_all.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemClickListener!=null){
                        Log.v("mtest","LongPress11");
                        onItemClickListener.onItemLongClick(listViewHolder,position);
                    }
                    return true;
                }
            });
            // If the row is slid open (translationX not 0), a tap snaps it shut instead of
            // reporting onItemClick. A second tap then opens the item.
            listViewHolder.left_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v("mtest","getTranslationX"+listViewHolder.allitem.getTranslationX());
                    if (listViewHolder.allitem.getTranslationX()!= 0){
                        listViewHolder.allitem.setTranslationX(0);
                    }else {
                        if (onItemClickListener!=null){
                            onItemClickListener.onItemClick(listViewHolder.left_all,position);
                        }
                    }

                }
            });

            listViewHolder.move_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null){
                        onItemClickListener.onMoveSelected(taskDao.getTpLocalPK(),position);
                    }
                }
            });

            listViewHolder.delete_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null){
                        onItemClickListener.onDeleteSelected(taskDao.getTpLocalPK(),position);
                    }
                }
            });
        }else if (holder instanceof ButtonViewHolder){
            // Button row: its four labels share moretextcolor, and each icon is set to a themed or
            // a disabled drawable according to the show flags.
            ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
            buttonViewHolder.check_tv.setTextColor(moretextcolor);
            buttonViewHolder.uncheck_tv.setTextColor(moretextcolor);
            buttonViewHolder.hide_tv.setTextColor(moretextcolor);
            buttonViewHolder.remove_tv.setTextColor(moretextcolor);

            // Only shrinks text; nothing resets it to a larger size when smalltext is false.
            if (smalltext){
                buttonViewHolder.check_tv.setTextSize(10);
                buttonViewHolder.uncheck_tv.setTextSize(10);
                buttonViewHolder.hide_tv.setTextSize(10);
                buttonViewHolder.remove_tv.setTextSize(10);
            }

            // Labels are hidden only when the language is not English and small padding is on;
            // every other combination shows them.
            if (isenglish||(!issmallpadd)){
                buttonViewHolder.check_tv.setVisibility(View.VISIBLE);
                buttonViewHolder.uncheck_tv.setVisibility(View.VISIBLE);
                buttonViewHolder.hide_tv.setVisibility(View.VISIBLE);
                buttonViewHolder.remove_tv.setVisibility(View.VISIBLE);
            }else {
                buttonViewHolder.check_tv.setVisibility(View.GONE);
                buttonViewHolder.uncheck_tv.setVisibility(View.GONE);
                buttonViewHolder.hide_tv.setVisibility(View.GONE);
                buttonViewHolder.remove_tv.setVisibility(View.GONE);
            }
            // The _bl set is the default for any whichtheme value other than 1, 2 or 3.
            int checktsrc = R.drawable.checkall_bl;
            int unchecksrc = R.drawable.uncheckall_bl;
            int hidechecksrc = R.drawable.hidecheck_bl;
            int removechecksrc = R.drawable.removecheck_bl;
            switch (MyApplication.whichtheme){
                case 1:
                    checktsrc = R.drawable.checkall_or;
                    unchecksrc = R.drawable.uncheckall_or;
                    hidechecksrc = R.drawable.hidecheck_or;
                    removechecksrc = R.drawable.removecheck_or;
                    break;
                case 2:
                    checktsrc = R.drawable.checkall_gr;
                    unchecksrc = R.drawable.uncheckall_gr;
                    hidechecksrc = R.drawable.hidecheck_gr;
                    removechecksrc = R.drawable.removecheck_gr;
                    break;
                case 3:
                    checktsrc = R.drawable.checkall_pu;
                    unchecksrc = R.drawable.uncheckall_pu;
                    hidechecksrc = R.drawable.hidecheck_pu;
                    removechecksrc = R.drawable.removecheck_pu;
                    break;
                default:
                    break;
            }

            // A false flag only swaps in the disabled icon. The click listeners below are attached
            // either way, so LargeTaskImplement still receives the call.
            if (showuncheck){
                buttonViewHolder.uncheck_iv.setImageResource(unchecksrc);
            } else{
                buttonViewHolder.uncheck_iv.setImageResource(R.drawable.uncheckall_unable);
            }

            if (showcheck){
                buttonViewHolder.check_iv.setImageResource(checktsrc);
            }else{
                buttonViewHolder.check_iv.setImageResource(R.drawable.checkall_unable);
            }

            // The hide button's label flips between the hide and show strings along with its icon.
            if (showcompleted){
                buttonViewHolder.hide_tv.setText(R.string.listhidecheck);
                buttonViewHolder.hide_iv.setImageResource(hidechecksrc);
            } else{
                buttonViewHolder.hide_tv.setText(R.string.listshowcheck);
                buttonViewHolder.hide_iv.setImageResource(R.drawable.hidecheckunable);
            }

            if (showremove){
                buttonViewHolder.remove_iv.setImageResource(removechecksrc);
            }else{
                buttonViewHolder.remove_iv.setImageResource(R.drawable.removecheck_unable);
            }
            // Each button forwards straight to LargeTaskImplement and does nothing when implement
            // is null.
            buttonViewHolder.checkall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (implement!=null){
                        implement.checkaction();
                    }
                }
            });

            buttonViewHolder.uncheckall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (implement!=null){
                        implement.uncheckaction();
                    }
                }
            });

            buttonViewHolder.hidecheckall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (implement!=null){
                        implement.hideaction();
                    }
                }
            });

            buttonViewHolder.removecheckall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (implement!=null){
                        implement.deleteaction();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (taskDaos.size()>0){
            if (position==taskDaos.size()){
                return ITEM_TYPE_BUTTON;
            }
            return ITEM_TYPE_ITEM;
        }else {
            if (hasdata){
                return ITEM_TYPE_BUTTON;
            }else {
                return ITEM_TYPE_BUTTON;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (taskDaos.size()>0){
            return taskDaos.size()+1;
        }else {
            if (hasdata){
                return 1;
            }else {
                return 0;
            }
        }
    }

    /**
     * posion is the adapter position captured at bind time, and locapk is the task's getTpLocalPK
     * value.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int posion);
        void onItemLongClick(RecyclerView.ViewHolder viewholder, int posion);
        void onStatusChange(String locapk,int posion);
        void onMoveSelected(String locapk,int posion);
        void onDeleteSelected(String locapk,int posion);
    }

    /**
     * Holds the views of one task row. The SlideSwapAction methods report how far the row may
     * slide (actionwidth, in pixels) and which view moves, which is allitem.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder implements SlideSwapAction {
        private RelativeLayout status_rl;
        private ImageView status_iv;
        private TextView title_tv;

        private RelativeLayout sort_rl;
        private ImageView priority_iv;

        private RelativeLayout move_rl;
        private RelativeLayout delete_rl;
        private RelativeLayout allitem;
        private RelativeLayout left_all;
        private int actionwidth;
        private RelativeLayout marginleft;
        private ImageView move_iv;
        public ListViewHolder(View view) {
            super(view);
            status_rl = view.findViewById(R.id.taskitem_comp_rl);
            status_iv = view.findViewById(R.id.taskitem_comp_cb);
            title_tv = view.findViewById(R.id.title_tv);
            priority_iv = view.findViewById(R.id.proiroty_iv);

            sort_rl = (RelativeLayout) view.findViewById(R.id.list_sort_rl);
            allitem = (RelativeLayout) view.findViewById(R.id.all_rl);
            left_all = (RelativeLayout) view.findViewById(R.id.left_all);

            move_rl = view.findViewById(R.id.move_rl);
            move_iv = view.findViewById(R.id.move_iv);
            delete_rl = view.findViewById(R.id.delete_rl);

            // Starts at 160dp converted to pixels, but onBindViewHolder always overwrites it with
            // 64dp or 128dp before the row is shown.
            actionwidth = DateFormateHelper.dip2px(context,160);
            marginleft = view.findViewById(R.id.marginleft);

        }

        @Override
        public void setActionwidth(int actionwidth) {
            this.actionwidth = actionwidth;
        }

        @Override
        public float getActionWidth() {
            return actionwidth;
        }

        @Override
        public View ItemView() {
            return allitem;
        }
    }

    /**
     * Holds the four bulk-action buttons, each as a container with an icon and a label, all looked
     * up once when the row view is created.
     */
    private class ButtonViewHolder extends RecyclerView.ViewHolder{
        LinearLayout checkall;
        LinearLayout uncheckall;
        LinearLayout hidecheckall;
        LinearLayout removecheckall;
        ImageView check_iv;
        ImageView uncheck_iv;
        ImageView hide_iv;
        ImageView remove_iv;
        TextView check_tv;
        TextView uncheck_tv;
        TextView hide_tv;
        TextView remove_tv;

        public ButtonViewHolder(View view){
            super(view);
            checkall = view.findViewById(R.id.checkall);
            uncheckall = view.findViewById(R.id.uncheckall);
            hidecheckall = view.findViewById(R.id.hidecheck);
            removecheckall = view.findViewById(R.id.removecheck);
            check_iv = view.findViewById(R.id.checkall_iv);
            uncheck_iv = view.findViewById(R.id.uncheckall_iv);
            hide_iv = view.findViewById(R.id.hidecheck_iv);
            remove_iv = view.findViewById(R.id.removecheck_iv);
            check_tv = view.findViewById(R.id.checkall_tv);
            uncheck_tv = view.findViewById(R.id.uncheckall_tv);
            hide_tv = view.findViewById(R.id.hidecheck_tv);
            remove_tv = view.findViewById(R.id.removecheck_tv);
        }
    }
}
