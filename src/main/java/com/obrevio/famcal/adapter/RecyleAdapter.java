/*
 * Binds subtask rows in a RecyclerView: each row shows the title, a priority star, a completion
 * icon and a delete area that appears when the row is slid aside. Text and line colours are picked
 * once in the constructor from MyApplication.backtheme, so a theme change needs a new adapter.
 * Taps go to an OnItemClickListener set by the owner. The ViewHolder implements SlideSwapAction so
 * the swipe handling can move the inner row layout and know how far it may slide.
 */
package com.obrevio.famcal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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

public class RecyleAdapter extends RecyclerView.Adapter<RecyleAdapter.ViewHolder> {
    private Context context;
    private ArrayList<TaskDao> taskDaos;
    private OnItemClickListener onItemClickListener;
    /**
     * Resolved once at construction for the theme active then.
     */
    private int textcolor;
    private int linecolor;
    private int graytextcolor;
    public RecyleAdapter(Context context,ArrayList<TaskDao> taskDaos) {
        this.context=context;
        this.taskDaos=taskDaos;
        if (MyApplication.backtheme){
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor=context.getResources().getColor(R.color.blackline_color);
            graytextcolor=context.getResources().getColor(R.color.blackgraytext);
        }else{
            textcolor=context.getResources().getColor(R.color.circle_black);
            linecolor=context.getResources().getColor(R.color.line_color);
            graytextcolor=context.getResources().getColor(R.color.circle_gray);
        }
    }

    /**
     * Callbacks for a row tap, a long tap, a tap on the completion area and a tap on the delete
     * area; the delete callback gets the task's local key along with the position.
     */
    public  interface  OnItemClickListener{
        void onItemClick(View view,int position);
        void onItemLongClick(View view,int position);
        void onSubclick(View view,int position);
        void onDeleteSelected(String PK,int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener=listener;
    }


    public void setdata(ArrayList<TaskDao> taskDaos){
        this.taskDaos=taskDaos;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.subtask_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A recycled holder may still be slid open from its previous row, so the slide is reset
        // before binding.
        holder.allitem.setTranslationX(0);
        final TaskDao taskDao=taskDaos.get(position);
        // Setting the plain title first also clears a strikethrough left over from a recycled
        // completed row.
        holder.title_tv.setText(taskDao.getTpTitle());
        // Priority 0 hides the star; any other value shows the selected star.
        if(taskDao.getTpNewPriority()== 0){

            holder.priority_iv.setImageResource(R.drawable.wujiaoxing);
            holder.priority_iv.setVisibility(View.GONE);

        }else {
            holder.priority_iv.setVisibility(View.VISIBLE);
            holder.priority_iv.setImageResource(R.drawable.wujiaoxing_sel);

        }
        // Status 1 marks a completed task: grey check icon, struck-through title and grey text.
        // Every other status gets the normal icon and colour.
        if(taskDao.getTpStatus()==1) {
            if (MyApplication.backtheme){
                holder.status_iv.setImageResource(R.drawable.yougou_hui_black);
            }else {
                holder.status_iv.setImageResource(R.drawable.yougou_hui);
            }

            SpannableString stringSpan ;

            // With a null title the span is skipped and the plain setText above stands.
            if (taskDao.getTpTitle() != null) {
                stringSpan = new SpannableString(taskDao.getTpTitle());
                // The span covers the whole title, e.g. from 0 to 5 for a five-letter title.
                stringSpan.setSpan(new StrikethroughSpan(), 0, taskDao.getTpTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title_tv.setText(stringSpan);
            }
            // Colour is set in both branches because the holder may have been bound to a row of
            // the other status before.
            holder.title_tv.setTextColor(graytextcolor);
        }else{
            holder.title_tv.setTextColor(textcolor);
            if (MyApplication.backtheme){
                holder.status_iv.setImageResource(R.drawable.tasks_status_black_drawable);
            }else {
                holder.status_iv.setImageResource(R.drawable.task_status_drawable);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the row is slid open, a tap closes it instead of reporting a click.
                if(holder.allitem.getTranslationX()!=0){
                    holder.allitem.setTranslationX(0);

                }else if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(holder.itemView,position);
                }


            }
        });
        holder.status_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener!=null){
                    onItemClickListener.onSubclick(holder.status_rl,position);
                }
            }
        });
        holder.delete_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener!=null){
                    // The local key comes from the task captured at bind time, together with the
                    // position bound then.
                    onItemClickListener.onDeleteSelected(taskDao.getTpLocalPK(),position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // taskDaos must be non-null, both at construction and on every setdata call.
        return taskDaos.size();

    }

    class ViewHolder extends RecyclerView.ViewHolder implements SlideSwapAction {
        private RelativeLayout status_rl;
        private TextView title_tv;
        private ImageView status_iv;
        private ImageView priority_iv;
        private RelativeLayout allitem;

        /**
         * Pixel width of the slide-revealed action area: 64 dp converted through dip2px, until
         * setActionwidth changes it.
         */
        private int actionwidth;



        private RelativeLayout delete_rl;
        public ViewHolder(View itemView) {
            super(itemView);
            status_rl= itemView.findViewById(R.id.taskitem_comp_rl);
            status_iv=itemView.findViewById(R.id.taskitem_comp_cb);

            title_tv=itemView.findViewById(R.id.title_tv);
            priority_iv=itemView.findViewById(R.id.proiroty_iv);
            allitem = itemView.findViewById(R.id.all_rl);
            actionwidth = DateFormateHelper.dip2px(context,64);

            delete_rl = itemView.findViewById(R.id.delete_rl);
        }

        @Override
        public void setActionwidth(int width) {
            actionwidth = width;
        }

        @Override
        public float getActionWidth() {
            return actionwidth;
        }

        /**
         * Returns the inner all_rl layout rather than itemView; this is the view whose translation
         * the bind and tap code reset and check.
         */
        @Override
        public View ItemView() {
            return allitem;
        }
    }

}
