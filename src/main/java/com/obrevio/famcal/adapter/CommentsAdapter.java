/*
 * Shows comments in a recycled list. Each row has the content, the author's name and avatar found
 * in userDaos by user id, and either the sync date or a sync-state icon. Sync status 1 spins the
 * shared rotation animation, status 2 shows a failed icon that retries on tap, and any other value
 * shows the date formatted in the given time zone. A retry marks the comment as syncing, redraws,
 * and runs a DbManagerTask with INSERT_COMMENTS over the AmazonClientManager and CircleDBHelper,
 * reporting to the SyncInterface.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.SyncInterface;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class CommentsAdapter extends BaseAdapter {
	private ArrayList<CommentsDao> commentsDaos;
	private Activity context;
	private ArrayList<UserDao> userDaos;
	private TimeZone timeZone;
	/**
	 * One animation instance, loaded once here and started on every row whose comment is syncing.
	 */
	private Animation animation;
	private CircleDBHelper db;
	private SyncInterface syncInterface;
	private AmazonClientManager clientManager;

	public CommentsAdapter(Activity context,
			ArrayList<CommentsDao> commentsDaos, ArrayList<UserDao> userDaos,
			CircleDBHelper db, SyncInterface syncInterface,
			AmazonClientManager clientManager, TimeZone timeZone) {
		super();
		this.context = context;
		this.commentsDaos = commentsDaos;
		this.userDaos = userDaos;
		animation = AnimationUtils.loadAnimation(context, R.anim.rolata);
		this.db = db;
		this.syncInterface = syncInterface;
		this.clientManager = clientManager;
		this.timeZone = timeZone;
	}

	public void setdata(ArrayList<CommentsDao> commentsDaos) {
		this.commentsDaos = commentsDaos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentsDaos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = null;
		if (convertView == null) {
			Log.v("mtest", "convertView==null" + position);
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.commentsadapter, null);
			viewHolder.date_tv = (TextView) view.findViewById(R.id.date_tv);
			viewHolder.icon = (MyUserIcon) view.findViewById(R.id.user_icon);
			viewHolder.name_tv = (TextView) view.findViewById(R.id.user_name);
			viewHolder.title_tv = (TextView) view
					.findViewById(R.id.commentcontent);
			viewHolder.sync_iv = (ImageView) view.findViewById(R.id.sync_iv);
			viewHolder.line_tv = (TextView) view.findViewById(R.id.line_tv);
			view.setTag(viewHolder);
		} else {
			Log.v("mtest", "convertView!=null" + position);
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		final CommentsDao commentsDao = commentsDaos.get(position);
		viewHolder.title_tv.setText(commentsDao.getCommentContent());
		UserDao userDao = getuser(commentsDao.getCommentUserEmail());
		viewHolder.name_tv.setText(userDao != null ? userDao.getUserName() : "");
		// A recycled row may still carry a retry listener from an earlier failed comment, so the
		// listener is cleared before the status decides whether to set a new one.
		viewHolder.sync_iv.setOnClickListener(null);
		if (commentsDao.getSyncstatus() == 1) {
			viewHolder.sync_iv.setImageResource(R.drawable.synccomment);
			viewHolder.sync_iv.setVisibility(View.VISIBLE);
			viewHolder.date_tv.setVisibility(View.GONE);
			viewHolder.sync_iv.startAnimation(animation);
		} else if (commentsDao.getSyncstatus() == 2) {
			viewHolder.sync_iv.setImageResource(R.drawable.synccomentfailed);
			viewHolder.sync_iv.clearAnimation();
			viewHolder.sync_iv.setVisibility(View.VISIBLE);
			viewHolder.date_tv.setVisibility(View.GONE);
			viewHolder.sync_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The status is checked again at tap time, so a repeated tap on a comment
					// already set back to 1 starts no second task.
					if (commentsDao.getSyncstatus() == 2) {
						commentsDaos.get(position).setSyncstatus(1);
						CommentsAdapter.this.notifyDataSetChanged();
						DbManagerTask dbManagerTask = new DbManagerTask(
								context, clientManager, db);
						dbManagerTask.setcommentsdao(commentsDao);
						dbManagerTask.setinterface(syncInterface);
						dbManagerTask
								.execute(DbManagerType.INSERT_COMMENTS);
					}
				}
			});
		} else {
			viewHolder.sync_iv.clearAnimation();
			viewHolder.sync_iv.setVisibility(View.GONE);
			viewHolder.date_tv.setVisibility(View.VISIBLE);
		}
		// The divider is hidden on the last row only; other rows set it visible again because a
		// recycled row may have had it hidden.
		if(position==commentsDaos.size()-1){
			viewHolder.line_tv.setVisibility(View.GONE);
		}else{
			viewHolder.line_tv.setVisibility(View.VISIBLE);
		}
		viewHolder.name_tv.getPaint().setFakeBoldText(true);
		// The date text is set in every state, though it is visible only when the sync status is
		// neither 1 nor 2.
		viewHolder.date_tv.setText(DateFormateHelper.getyearmonthdaytime(
				context, commentsDao.getCommentSyncDate(), timeZone));
		// An unknown author gets a blank name and a cleared icon; a known one gets a round avatar,
		// or a MyUserIcon drawn with argument 5 when the bitmap is null.
		if (userDao != null) {
			Bitmap bitmap = BitmapHelper.toRoundBitmap(
					userDao.getUserIcon(), true);
			if (bitmap != null) {
				viewHolder.icon.setImageBitmap(bitmap);
			} else {
				if (userDao != null) {
					viewHolder.icon.setinfo(userDao, 5, false);
				}
			}
		} else {
			viewHolder.icon.setImageBitmap(null);
		}

		return view;
	}

	class ViewHolder {
		TextView title_tv;
		TextView name_tv;
		TextView date_tv;
		MyUserIcon icon;
		ImageView sync_iv;
		TextView line_tv;
	}


	/**
	 * Compares each user's id with the comment's email field and returns the last match, or null
	 * when nothing matches or userDaos is empty.
	 */
	private UserDao getuser(String commentUserEmail) {
		UserDao dao = null;
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(commentUserEmail)) {
				dao = userDaos.get(i);
			}
		}
		return dao;
	}
}
