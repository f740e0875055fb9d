/*
 * Binds a flat list of tasks to swipeable rows, drawing each as a parent or indented subtask,
 * striking through completed titles and choosing which row is highlighted. The owning screen
 * pushes state in through setdata, setsort, setSelecteditem and setfontsize; each stores its
 * values and redraws every row. Theme colours are reread from MyApplication.backtheme in the
 * constructor, setsort and setdata. onBindViewHolder reads that shared state and sets how far each
 * row may slide through the holder's SlideSwapAction width. It also wires the row's buttons so
 * each tap reports the task's local PK and bind-time position to the OnItemClickListener.
 */
package com.obrevio.famcal.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.itemtouch.SlideSwapAction;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class TasksListItemRecycleAdapter extends RecyclerView.Adapter<TasksListItemRecycleAdapter.ListViewHolder> {
    /**
     * Rows in display order; getItemCount and every bind index into this list, so positions
     * reported to the listener refer to it.
     */
    private ArrayList<TaskDao> taskDaos=new ArrayList<>();
    /**
     * Task lists keyed by a task's local PK; a parent whose entry is non-null and non-empty gets
     * the narrower slide width with no move button.
     */
    private TreeMap<String, ArrayList<TaskDao>> tasksmap = new TreeMap<>();
    private Context context;

    private OnItemClickListener onItemClickListener;
    /**
     * Edit mode: the highlight follows each task's own isIsedit flag instead of selecteditem.
     */
    private boolean isedit;
    /**
     * Sort mode: the status button is disabled and the drag handle shown, narrowed further by
     * isuncompletedup.
     */
    private boolean issort;
    private boolean isuncompletedup;
    private int backcolor;
    private int textcolor;
    private int linecolor;
    private int graytextcolor;
    private int selectedcolor;
    /**
     * Position to highlight outside edit mode, used only while needselected is true.
     */
    private int selecteditem;
    private boolean needselected;
    /**
     * Title size passed to setTextSize: 17 when MyApplication.DisplayTextSize is 2, otherwise 15.
     */
    private int textsize15;
    public TasksListItemRecycleAdapter(Context context,ArrayList<TaskDao> taskDaos, TreeMap<String, ArrayList<TaskDao>> tasksmap) {
        this.context = context;
        this.taskDaos=taskDaos;
        this.tasksmap = tasksmap;
        // Colours are resolved here and cached; binding only reads the cached ints, so a theme
        // change shows only after setsort or setdata rereads them.
        if (MyApplication.backtheme){
            backcolor=context.getResources().getColor(R.color.blacktheme);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor=context.getResources().getColor(R.color.blackline_color);
            graytextcolor=context.getResources().getColor(R.color.blackgraytext);
            selectedcolor=context.getResources().getColor(R.color.blackselected_color);
        }else {
            backcolor=context.getResources().getColor(R.color.white);
            textcolor=context.getResources().getColor(R.color.circle_black);
            linecolor=context.getResources().getColor(R.color.line_color);
            graytextcolor=context.getResources().getColor(R.color.circle_gray);
            selectedcolor=context.getResources().getColor(R.color.selected_color);
        }
        if (MyApplication.DisplayTextSize==2) {
            textsize15=17;
        }else {
            textsize15=15;
        }
    }

    /**
     * Stores the highlighted position and redraws all rows; passing false for needselected clears
     * the highlight without changing selecteditem.
     */
    public void setSelecteditem(int selecteditem,boolean needselected) {
        this.selecteditem = selecteditem;
        this.needselected = needselected;
        notifyDataSetChanged();
    }

    //__字体切换
    public void setfontsize() {
        // Rereads the size setting; needed after it changes because textsize15 otherwise keeps the
        // value chosen at construction.
        if (MyApplication.DisplayTextSize==2){
            textsize15=17;
        }else {
            textsize15=15;
        }
        notifyDataSetChanged();
    }
    //__状态变化
    public void setsort(ArrayList<TaskDao> taskDaos, boolean issort, boolean isedit, boolean isuncompletedup) {
        // Replaces the list and all three mode flags together, rereads theme colours, then
        // redraws; tasksmap is left as it was.
        this.taskDaos=taskDaos;
        this.isedit = isedit;
        this.issort = issort;
        this.isuncompletedup = isuncompletedup;
        if (MyApplication.backtheme){
            backcolor=context.getResources().getColor(R.color.blacktheme);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor=context.getResources().getColor(R.color.blackline_color);
            graytextcolor=context.getResources().getColor(R.color.blackgraytext);
            selectedcolor=context.getResources().getColor(R.color.blackselected_color);
        }else {
            backcolor=context.getResources().getColor(R.color.white);
            textcolor=context.getResources().getColor(R.color.circle_black);
            linecolor=context.getResources().getColor(R.color.line_color);
            graytextcolor=context.getResources().getColor(R.color.circle_gray);
            selectedcolor=context.getResources().getColor(R.color.selected_color);
        }
        notifyDataSetChanged();
    }
    public void setdata(ArrayList<TaskDao> taskDaos, TreeMap<String, ArrayList<TaskDao>> tasksmap) {
        // Replaces both the list and the PK-keyed map; the two must describe the same tasks, since
        // bind looks up each parent's PK in the map.
        this.taskDaos=taskDaos;
        this.tasksmap = tasksmap;
        if (MyApplication.backtheme){
            backcolor=context.getResources().getColor(R.color.blacktheme);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor=context.getResources().getColor(R.color.blackline_color);
            graytextcolor=context.getResources().getColor(R.color.blackgraytext);
            selectedcolor=context.getResources().getColor(R.color.blackselected_color);
        }else {
            backcolor=context.getResources().getColor(R.color.white);
            textcolor=context.getResources().getColor(R.color.circle_black);
            linecolor=context.getResources().getColor(R.color.line_color);
            graytextcolor=context.getResources().getColor(R.color.circle_gray);
            selectedcolor=context.getResources().getColor(R.color.selected_color);
        }
        notifyDataSetChanged();
    }

   public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 接口
     */
    public interface OnItemClickListener {
        /*
         点击Item项
    "@param view"
    "@param position"
         */
        void onItemClick(View view, int position);

        /*
         长按点击Item项
    "@param itemView"
    "@param position"
         */
        void onItemLongClick(RecyclerView.ViewHolder itemView, int position);

        /**
         * Called with the row's local PK when its status button is tapped; that button is disabled
         * in sort mode.
         */
        void onStatusChange(String pk,int position);

        /**
         * Reported from the move button, which is hidden on the first row and on parents with a
         * non-empty map entry.
         */
        void onMoveSelected(String pk, int position);

        void onDeleteSelected(String pk,int position);
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the row's layout params while
        // RecyclerView does the attaching.
        View view= LayoutInflater.from(context).inflate(R.layout.tasklistitemlistview,parent,false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        holder.itemView.setBackgroundColor(backcolor);
        // Holders are reused, so the sliding layer is reset to zero; a row left slid open would
        // otherwise show its buttons on another task.
        holder.allitem.setTranslationX(0);
        final TaskDao taskDao=taskDaos.get(position);
        // The plain title is set first; a completed task later overwrites it with a struck-through
        // copy.
        holder.title_tv.setText(taskDao.getTpTitle());
        holder.title_tv.setTextSize(textsize15);
        // Priority 0 hides the star; any other value shows the selected star.
        if (taskDao.getTpNewPriority() == 0) {
            holder.priority_iv.setImageResource(R.drawable.wujiaoxing);
            holder.priority_iv.setVisibility(View.GONE);
        } else {
            holder.priority_iv.setVisibility(View.VISIBLE);
            holder.priority_iv.setImageResource(R.drawable.wujiaoxing_sel);
        }
        // In sort mode status is always disabled; with isuncompletedup, completed tasks (status 1)
        // also lose the drag handle, so only uncompleted ones can be reordered.
        if (issort) {
            if (isuncompletedup && taskDao.getTpStatus() == 1) {
                holder.status_rl.setEnabled(false);
                holder.sort_rl.setVisibility(View.GONE);
            } else {
                holder.status_rl.setEnabled(false);
                holder.sort_rl.setVisibility(View.VISIBLE);
            }
        } else {
            holder.status_rl.setEnabled(true);
            holder.sort_rl.setVisibility(View.GONE);
        }
        // Edit mode colours by each task's isIsedit flag; otherwise only the row whose position
        // equals selecteditem is tinted, and only while needselected is set. E.g. selecteditem 3
        // with needselected true tints row 3 alone.
        if (isedit) {
            if (taskDao.isIsedit()) {
                holder.itemView.setBackgroundColor(selectedcolor);
            }else{
                holder.itemView.setBackgroundColor(backcolor);
            }
        }else {
            if (needselected){
                if (position==selecteditem){
                    holder.itemView.setBackgroundColor(selectedcolor);
                }else{
                    holder.itemView.setBackgroundColor(backcolor);
                }
            }else{
                holder.itemView.setBackgroundColor(backcolor);
            }
        }
        // The tag holds the task's local PK so code holding only the row view can find its task.
        holder.itemView.setTag(taskDao.getTpLocalPK());
        // Status 1 marks a completed task: grey tick, grey text and a strikethrough over the
        // title; a null title keeps the plain text set above.
        if (taskDao.getTpStatus() == 1) {
            if (MyApplication.backtheme){
                holder.status_iv.setImageResource(R.drawable.yougou_hui_black);
            }else {
                holder.status_iv.setImageResource(R.drawable.yougou_hui);
            }

            if (taskDao.getTpTitle() != null) {
                SpannableString spannableString = new SpannableString(taskDao.getTpTitle());
                // The span runs from 0 to the title length, so every character is struck;
                // EXCLUSIVE_EXCLUSIVE keeps it from spreading over inserted text.
                spannableString.setSpan(new StrikethroughSpan(), 0, taskDao.getTpTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title_tv.setText(spannableString);
            }
            holder.title_tv.setTextColor(graytextcolor);
        } else {
            holder.title_tv.setTextColor(textcolor);
            if (MyApplication.backtheme){
                holder.status_iv.setImageResource(R.drawable.tasks_status_black_drawable);
            }else {
                holder.status_iv.setImageResource(R.drawable.task_status_drawable);
            }
        }
        //__父任务
        if (taskDao.isIsparenttask()) {
            holder.line_tv.setVisibility(View.VISIBLE);
            holder.subline_tv.setVisibility(View.GONE);
            holder.padding.setVisibility(View.VISIBLE);
            // The slide width decides what the swipe reveals: 64 dp with the move button hidden,
            // 128 dp with it shown. The first row, or a parent with a non-empty tasksmap entry,
            // gets 64; any other parent gets 128.
            if (position==0||(tasksmap.get(taskDao.getTpLocalPK())!=null&&tasksmap.get(taskDao.getTpLocalPK()).size()>0)){
                holder.setActionwidth(DateFormateHelper.dip2px(context,64));
                holder.move_rl.setVisibility(View.GONE);
            }else{
                holder.setActionwidth(DateFormateHelper.dip2px(context,128));
                holder.move_rl.setVisibility(View.VISIBLE);
            }
            // Rotation 180 flips the move icon for parents; subtasks below use 0.
            holder.move_iv.setRotation(180);
            holder.marginleft.setVisibility(View.GONE);
        } else {
            holder.line_tv.setVisibility(View.GONE);
            holder.subline_tv.setVisibility(View.VISIBLE);
            holder.padding.setVisibility(View.GONE);
            //__子任务换个移动的样式
            holder.move_iv.setRotation(0);
            // Subtasks always get the move button and the 128 dp width, plus the left margin that
            // indents them.
            holder.move_rl.setVisibility(View.VISIBLE);
            holder.setActionwidth(DateFormateHelper.dip2px(context,128));
            holder.marginleft.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind and capture this bind's task and position, so a
        // reused holder never reports a previous task.
        holder.status_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onStatusChange(taskDao.getTpLocalPK(),position);
                }

            }
        });
        holder.left_all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(holder, position);
                }

                // Returning true consumes the long press so the click handler below does not also
                // fire.
                return true;
            }
        });
        holder.left_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a row that is slid open only closes it; onItemClick fires only when the
                // row is at rest.
                if (holder.allitem.getTranslationX()!=0){
                    holder.allitem.setTranslationX(0);
                }else {
                    //__点击
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder.left_all, position);
                    }
                }
            }
        });
        holder.move_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onMoveSelected(taskDao.getTpLocalPK(),position);
                }

            }
        });
        holder.delete_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {

                    onItemClickListener.onDeleteSelected(taskDao.getTpLocalPK(),position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from taskDaos alone; tasksmap adds no rows.
        return taskDaos.size();
    }
    /**
     * Exposes the sliding layer and its width to the SlideSwapAction swipe handling; the width is
     * reset on every bind.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder implements SlideSwapAction{
        private RelativeLayout left_all;
        private RelativeLayout move_rl;
        private RelativeLayout delete_rl;
        private RelativeLayout allitem;
        private RelativeLayout status_rl;
        private RelativeLayout sort_rl;
        private ImageView status_iv;
        private TextView title_tv;
        private TextView line_tv;
        private TextView subline_tv;
        private TextView padding;
        private ImageView priority_iv;
        private RelativeLayout marginleft;
        private ImageView move_iv;
        private int actionwidth;
        public ListViewHolder(View itemView) {
            super(itemView);
            status_rl=(RelativeLayout)itemView.findViewById(R.id.taskitem_comp_rl);
            status_iv=(ImageView)itemView.findViewById(R.id.taskitem_comp_cb);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            priority_iv = (ImageView) itemView.findViewById(R.id.proiroty_iv);
            sort_rl = (RelativeLayout)itemView.findViewById(R.id.list_sort_rl);
            allitem = (RelativeLayout) itemView.findViewById(R.id.all_rl);
            left_all = (RelativeLayout) itemView.findViewById(R.id.left_all);
            move_rl = (RelativeLayout)itemView.findViewById(R.id.move_rl);
            move_iv =(ImageView) itemView.findViewById(R.id.move_iv);
            delete_rl= (RelativeLayout)itemView.findViewById(R.id.delete_rl);
            marginleft =(RelativeLayout)itemView.findViewById(R.id.marginleft);
            line_tv =(TextView) itemView.findViewById(R.id.line_tv);
            subline_tv=(TextView) itemView.findViewById(R.id.subline_tv);
            padding=(TextView) itemView.findViewById(R.id.padding);
            // Starting width of 160 dp; onBindViewHolder always replaces it with 64 or 128 dp
            // before the row is shown.
            actionwidth= DateFormateHelper.dip2px(context,160);
        }

        @Override
        public void setActionwidth(int actionwidth) {
            this.actionwidth = actionwidth;
        }

        @Override
        public float getActionWidth() {
            // Returns the width last set, as a float for the swipe code.
            return actionwidth;
        }

        @Override
        public View ItemView() {
            // Returns allitem, the layer that slides, rather than the whole row, so the row
            // background stays in place.
            return allitem;
        }
    }
}
