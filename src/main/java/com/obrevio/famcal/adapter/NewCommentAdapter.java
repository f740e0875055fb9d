/*
 * Binds a list of comments to list-view rows, each showing the comment text, the author's name and
 * round avatar, and either a formatted date or a spinning sync icon. Authors are found by scanning
 * the user list given at construction. setdata swaps in a new comment list and asks the list view
 * to redraw.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class NewCommentAdapter extends BaseAdapter {
	private Activity context;
    private ArrayList<CommentsDao> commentsDaos;
    private ArrayList<UserDao> userDaos;
 	
	private Animation animation;
	private TimeZone timeZone;
    public NewCommentAdapter(Activity context, ArrayList<CommentsDao> commentsDaos,ArrayList<UserDao> userDaos, TimeZone timeZone){
        this.context = context;
        this.commentsDaos = commentsDaos;
        this.userDaos = userDaos;
     	// One animation instance is loaded here and started on the sync icon of every row whose
     	// comment is still syncing.
     	animation = AnimationUtils.loadAnimation(context, R.anim.rolata);
    	this.timeZone=timeZone;
    }
    
    /**
     * Replaces the whole comment list, which must not be null because getCount reads its size.
     */
    public void setdata(ArrayList<CommentsDao> commentsDaos)
    {
        this.commentsDaos = commentsDaos;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return commentsDaos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
    

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A row is inflated only when the list view offers no recycled view. A recycled row
		// carries its ViewHolder in its tag, so the findViewById lookups run once per row view.
		if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.newcommentadapter,null);
			holder.date_tv=(TextView) convertView.findViewById(R.id.date_tv);
			holder.icon=(MyUserIcon) convertView.findViewById(R.id.user_icon);
			holder.name_tv=(TextView) convertView.findViewById(R.id.user_name);
			holder.title_tv=(TextView) convertView.findViewById(R.id.commentcontent);
			holder.sync_iv=(ImageView)convertView.findViewById(R.id.sync_iv);
			holder.line_tv=(TextView)convertView.findViewById(R.id.line_tv);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
		CommentsDao dao = commentsDaos.get(position);
		holder.title_tv.setText(dao.getCommentContent());
		UserDao udao =getuser(dao.getCommentUserEmail());

		// Status 1 shows the animated sync icon in place of the date. Any other value stops the
		// animation first, because a recycled row may still be spinning from an earlier comment.
		if(dao.getSyncstatus()==1)
		{
			holder.sync_iv.setVisibility(View.VISIBLE);//显示 
			holder.date_tv.setVisibility(View.GONE);
			holder.sync_iv.startAnimation(animation);
		}
		else
		{
			  holder.sync_iv.clearAnimation();
			  holder.sync_iv.setVisibility(View.GONE);
			  holder.date_tv.setVisibility(View.VISIBLE);
		}
		
		
		holder.name_tv.getPaint().setFakeBoldText(true);
		// The date is formatted in the time zone given at construction, and is set even while the
		// date view is hidden.
		String s = DateFormateHelper.getmonthdaytime(context, dao.getCommentSyncDate(),timeZone);
		holder.date_tv.setText(s);
		
		// With no matching user, the name and avatar are cleared so a recycled row does not keep
		// the previous author. When the stored icon yields no round bitmap, MyUserIcon draws the
		// user from its info instead.
		if(udao!=null){
			holder.name_tv.setText(udao.getUserName());
			Bitmap bitmap = BitmapHelper.toRoundBitmap(udao.getUserIcon(), true);
			if(bitmap!=null){
				holder.icon.setImageBitmap(bitmap);
			}else{
				if(udao!=null){
					holder.icon.setinfo(udao,9, false);
				}
			}
		}else{
			holder.name_tv.setText("");
			holder.icon.setImageBitmap(null);
		}
		
		return convertView;
	}

	class ViewHolder{
		MyUserIcon icon;
		TextView name_tv,date_tv;
		ImageView sync_iv;
		TextView title_tv,line_tv;
	}
	
    /**
     * Linear scan comparing each user's id with the given value. If several users match, the last
     * one wins; null is returned when none matches or the list is empty.
     */
    private UserDao getuser(String string)
    {
     	UserDao ruserDao = null;
       for(int i=0;i<userDaos.size();i++)
       {
         if(userDaos.get(i).getUserID().equals(string))
         {
        	 ruserDao = userDaos.get(i);
         }
       }
       return ruserDao;
    }
    
 }
