/*
 * Feeds an expandable list of notes grouped under month headers: group keys come from
 * mnotegrouplist in order, and each key maps to its notes in alllist. Header rows show a formatted
 * year-month. Child rows show note text, date, comment count, author avatar and up to three image
 * thumbnails. Colours, text sizes and thumbnail width live in fields that are reapplied on every
 * bind, so setdata, setissearch, setfontsize and setSelecteditem change those fields and then call
 * notifyDataSetChanged. Thumbnails go through MSyncImageLoader.loadimage only while
 * setPositionRange has reported no nonzero last position and isfirst is set; otherwise
 * setdefaultimage uses loadcaceimage or a placeholder.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.s3helper.MSyncImageLoader;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.TreeMap;

public class NoteAdapter extends BaseExpandableListAdapter {
	private Activity context;
	/**
	 * Notes per group key. getChildrenCount tolerates a missing key, but getChild and getChildView
	 * expect every key in mnotegrouplist to be present here.
	 */
	private TreeMap<String, ArrayList<NoteDao>> alllist;
	
	private ArrayList<String> mnotegrouplist=new ArrayList<String>();
	
	private ExpandableListView listView;
	private MSyncImageLoader mSyncImageLoader;
	private Typeface typeface;
	private LongClick longClick;
	/**
	 * Drawable shown in a thumbnail when its bitmap is null; it follows the dark or light theme.
	 */
	private int mImageSource;
	private ArrayList<UserDao> users;
	/**
	 * Written as a side effect of getuser and read right after it in getChildView. It holds the
	 * last matched author, or null.
	 */
	private UserDao userDao;
	/**
	 * Side length in pixels of each square thumbnail.
	 */
	private int imagewidth;

	private boolean mIsScrolling=false;
    /**
     * Visible range reported through setPositionRange; the range before it is kept in the mPrev
     * fields.
     */
    private int mFirstPosition=0;
    private int mLastPosition=0;
    private int mPrevFirstPosition=0;
    private int mPrevLastPosition=0;
    /**
     * When true, together with mLastPosition being zero, lets getChildView start image loads.
     * setisdownloaddata changes it.
     */
    private boolean isfirst=true;
	private TimeZone timeZone;
	private int selectedgroup;
	private int selectedchild;
	private boolean needselected;
	private int textsize15,textsize13,textsize12;
	private int textcolor,backcolor,selectedcolor,linecolor,graytextcolor,moretextcolor;
	private boolean issearch;
	public NoteAdapter(Activity context ,TreeMap<String, ArrayList<NoteDao>> alllist,
			ArrayList<String> mnotegrouplist, ArrayList<UserDao> users,Typeface typeface,
			LongClick longClick, MSyncImageLoader mSyncImageLoader, ExpandableListView listView, 
			int width, TimeZone timeZone2){
		this.alllist=alllist;
		this.context=context;
        this.mnotegrouplist = mnotegrouplist;
		this.users = users;
		this.typeface=typeface;
		this.longClick=longClick;
		this.mSyncImageLoader=mSyncImageLoader;
		this.listView=listView;
		// On a pad outside search the thumbnail is a fixed 140dp. Otherwise three thumbnails share
		// the width left after 87dp. Example: width 1080px at density 3 gives 87dp = 261px, so
		// (1080 − 261) / 3 = 273px.
		if(MyApplication.ispad){
			if(issearch){
				imagewidth = (width-dip2px(context, 87))/3;
			}else{
				imagewidth=dip2px(context, 140);
			}
		}else{
			imagewidth = (width-dip2px(context, 87))/3;
		}
		timeZone=timeZone2;
		// Theme colours are picked here and again in setdata, so a theme switch takes effect on
		// the next data refresh.
		if(MyApplication.backtheme)
		{
			backcolor=context.getResources().getColor(R.color.blacktheme);
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
			linecolor=context.getResources().getColor(R.color.blackline_color);
			graytextcolor = context.getResources().getColor(R.color.blackgraytext);
			moretextcolor = context.getResources().getColor(R.color.blackgraytext);
			mImageSource=R.drawable.loaddefault_black;
			selectedcolor=context.getResources().getColor(R.color.blackselected_color);
		}else
		{
			backcolor=context.getResources().getColor(R.color.white);
			textcolor = context.getResources().getColor(R.color.circle_black);
			linecolor=context.getResources().getColor(R.color.line_color);
			graytextcolor = context.getResources().getColor(R.color.circle_gray);
			moretextcolor = context.getResources().getColor(R.color.tasks_gray);
			mImageSource=R.drawable.loaddefault;
			selectedcolor=context.getResources().getColor(R.color.selected_color);
		}
		
    	// Display size 2 makes every text size two units larger: 14, 15 and 17 instead of 12, 13
    	// and 15.
    	if(MyApplication.DisplayTextSize==2)
    	{
    		textsize12=14;
    	  	textsize13=15;
    	  	textsize15=17;
    	}else
    	{
    		textsize12=12;
    	  	textsize13=13;
    	  	textsize15=15;
    	}
	}

	/**
	 * Recomputes the thumbnail width by the constructor's rule, now honouring the search flag,
	 * then redraws.
	 */
	public void setissearch(boolean issearch, int width)
	{
		this.issearch=issearch;
		if(MyApplication.ispad&&!issearch){
			imagewidth=dip2px(context, 140);
		}else{
			imagewidth = (width-dip2px(context, 87))/3;
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Re-reads the global text size setting and redraws; call it after that setting changes.
	 */
	public void setfontsize()
	{
    	if(MyApplication.DisplayTextSize==2)
    	{
    		textsize12=14;
    	  	textsize13=15;
    	  	textsize15=17;
    	}else
    	{
    		textsize12=12;
    	  	textsize13=13;
    	  	textsize15=15;
    	}
    	notifyDataSetChanged();
	}
	
	/**
	 * Only the child at this group and child position is highlighted, and only while needselected
	 * is true. Every group is then expanded, including any the user collapsed.
	 */
	public void setSelecteditem(int groupPosition,int childPosition, boolean needselected, ExpandableListView listView)
	{
		this.selectedchild=childPosition;
    	this.selectedgroup=groupPosition;
    	this.needselected=needselected;
    	notifyDataSetChanged();
    	for(int i=0;i<mnotegrouplist.size();i++)
       	{
       	   listView.expandGroup(i);
       	}
	}
	
	/**
	 * Replaces the data and time zone, reloads the theme colours and expands every group. The
	 * listView argument is used only for expanding; image callbacks still search the list view
	 * given to the constructor.
	 */
	public void setdata(TreeMap<String, ArrayList<NoteDao>> alllist, ArrayList<String> mnotegrouplist, ArrayList<UserDao> users, ExpandableListView listView, TimeZone timeZone2){
		this.alllist=alllist;
    	this.users = users;
    	this.mnotegrouplist = mnotegrouplist;
    	this.timeZone=timeZone2;

    	notifyDataSetChanged();
    	
 		if(MyApplication.backtheme)
		{
			backcolor=context.getResources().getColor(R.color.blacktheme);
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
			linecolor=context.getResources().getColor(R.color.blackline_color);
			graytextcolor = context.getResources().getColor(R.color.blackgraytext);
			moretextcolor = context.getResources().getColor(R.color.blackgraytext);
			mImageSource=R.drawable.loaddefault_black;
			selectedcolor=context.getResources().getColor(R.color.blackselected_color);
		}else
		{
			backcolor=context.getResources().getColor(R.color.white);
			textcolor = context.getResources().getColor(R.color.circle_black);
			linecolor=context.getResources().getColor(R.color.line_color);
			graytextcolor = context.getResources().getColor(R.color.circle_gray);
			moretextcolor = context.getResources().getColor(R.color.tasks_gray);
			mImageSource=R.drawable.loaddefault;
			selectedcolor=context.getResources().getColor(R.color.selected_color);
		}
		for(int i=0;i<mnotegrouplist.size();i++)
       	{
       	   listView.expandGroup(i);
       	}
	}

	@Override
	public int getGroupCount() {
		return mnotegrouplist.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null key, or a key absent from alllist, counts as an empty group instead of throwing.
		if(mnotegrouplist.get(groupPosition)!=null && alllist.get(mnotegrouplist.get(groupPosition))!=null){
			return alllist.get(mnotegrouplist.get(groupPosition)).size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mnotegrouplist.get(groupPosition);
	}

	@Override
	public NoteDao getChild(int groupPosition, int childPosition) {
		return alllist.get(mnotegrouplist.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	  /**
	   * Moves the current range into the mPrev fields and stores the new one. Once a nonzero last
	   * position is stored, getChildView stops starting image loads.
	   */
	  public void setPositionRange(final int first, final int last) {
	        mPrevFirstPosition = mFirstPosition;
	        mPrevLastPosition = mLastPosition;
	        mFirstPosition = first;
	        mLastPosition = last;
	    }
	    
	    /**
	     * Base callback for MSyncImageLoader. Failures are ignored, and a loaded bitmap goes to
	     * setDrawable for whichever list view currently carries the image URL as its tag.
	     */
	    private abstract class OnImageLoadListener implements MSyncImageLoader.OnImageLoadListener
	    {
	        @Override
	        public void onFailed(IOException e, String url)
		    {
	        	
	        }

	        @Override
	        public void onLoaded(String imageUrl, Bitmap loadedImage) {
	            // findViewWithTag returns null when no row is tagged with this URL any more, for
	            // example after recycling. setDrawable then returns, so a late result is dropped
	            // instead of drawn into another note's row.
	            ImageView iv = (ImageView) listView.findViewWithTag(imageUrl);
	            setDrawable(iv, loadedImage);
	     
	        }
	        public abstract void setDrawable(ImageView iv, Bitmap loadedImage);
	        
	    }
	    
	    public int getlastposition()
	    {
	    	return mLastPosition;
	    }
	    
	    public void setisdownloaddata(boolean isdownloaddata)
	    {
	    	this.isfirst=isdownloaddata;
	    }
	    
	    /**
	     * Shows the loaded bitmap, or the theme's default drawable when the load produced nothing.
	     */
	    private class OnAvatarLoadListener extends OnImageLoadListener
	    {
	        @Override
	        public void setDrawable(ImageView iv, Bitmap loadedImage) {
	        	 Log.v("mtest", "setdrawbale");
	            if (iv == null) {
	                return;
	            }
	            if (loadedImage != null) {
	                iv.setImageBitmap(loadedImage);
	            } else {
	                iv.setImageResource(mImageSource);
	            }
	        }
	    }
	    
	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
	    	
	            // Header rows are inflated fresh on every call; convertView is never reused here.
	            convertView = LayoutInflater.from(context).inflate(R.layout.notegroup, null);
	         
	            RelativeLayout layout=(RelativeLayout)convertView.findViewById(R.id.all_rl);
	            TextView titleTv = (TextView)convertView.findViewById(R.id.title_tv);
	       
	            titleTv.setTypeface(typeface);
	            String date=DateFormateHelper.getyearmonth(context, mnotegrouplist.get(groupPosition));
	            titleTv.setText(date);
	            titleTv.setTextSize(textsize15);
	            // Header colour follows the selected theme. Values other than 0 to 3 leave the
	            // layout's own colour.
	            switch(MyApplication.whichtheme)
	            {
	            case 0:
	                titleTv.setTextColor(context.getResources().getColor(R.color.blue_theme));
	                break;
	            case 1:
	                titleTv.setTextColor(context.getResources().getColor(R.color.orange_theme));
	               break;
	            case 2:
	                titleTv.setTextColor(context.getResources().getColor(R.color.green_theme));
	                break;
	            case 3:
	                titleTv.setTextColor(context.getResources().getColor(R.color.purple_theme));
	                break;
	            }
	            
	            // Tag 0 marks a header row, while child rows get 1 plus their positions, so code
	            // holding a row view can tell the two kinds apart.
	            convertView.setTag(R.id.fab_type,0);
	            
	            layout.setBackgroundColor(backcolor);
	           
	           
	            // The left indent is 64dp on pads and 56dp otherwise. The first header gets 20dp
	            // of top padding and later headers 28dp.
	            if (MyApplication.ispad) {
	            	 if(groupPosition==0){
			        	 titleTv.setPadding(dip2px(context, 64), dip2px(context, 20), 0, dip2px(context, 8));
			         }else{
			        	 titleTv.setPadding(dip2px(context, 64), dip2px(context, 28), 0, dip2px(context, 8));
			         }
	           	}else{
	           		if(groupPosition==0){
			        	 titleTv.setPadding(dip2px(context, 56), dip2px(context, 20), 0, dip2px(context, 8));
			         }else{
			        	 titleTv.setPadding(dip2px(context, 56), dip2px(context, 28), 0, dip2px(context, 8));
			         }
	           	}
	           
	            
	        return convertView;
	    }
	  
	   

	    @Override
	    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    	ViewHolder  holder = null;
	        // As with headers' layout lookups, a new row view builds its ViewHolder once; a
	        // recycled row takes the holder back from its tag.
	        if(convertView == null) {
	        	Log.v("mtest", "childposition==null"+childPosition);
	            convertView = LayoutInflater.from(context).inflate(R.layout.newnoteitemadapter, null);
	            holder = new ViewHolder();
	           
	            holder.note_content=(TextView)convertView.findViewById(R.id.note_content);
	            holder.note_date=(TextView)convertView.findViewById(R.id.note_time);
	            holder.user_icon=(MyUserIcon)convertView.findViewById(R.id.user_iv);
	            holder.note_line=(TextView)convertView.findViewById(R.id.note_line);
	            holder.icon_iv=(ImageView)convertView.findViewById(R.id.user_icon);
	            holder.iv1 = (ImageView) convertView.findViewById(R.id.image1);
	     		holder.iv2 = (ImageView) convertView.findViewById(R.id.image2);
	     		holder.iv3 = (ImageView) convertView.findViewById(R.id.image3);
	            holder.num_tv=(TextView)convertView.findViewById(R.id.num_tv);
	            holder.imagelin=(LinearLayout)convertView.findViewById(R.id.imagelin);
	            holder.showcomment_lin=(LinearLayout)convertView.findViewById(R.id.comment_rl);
	            holder.all_Lin = (RelativeLayout)convertView.findViewById(R.id.all_rl);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();

	        }
	        // These tags are rewritten on every bind because a recycled row may now show another
	        // note.
	        convertView.setTag(R.id.fab_type,1);
	        convertView.setTag(R.id.fab_childposition,childPosition);
	        convertView.setTag(R.id.fab_groupposition,groupPosition);
	        NoteDao dao = alllist.get(mnotegrouplist.get(groupPosition)).get(childPosition);
	      
	        // The comment block is hidden for notes with no comments; the count text is still set
	        // either way.
	        if(dao.getCommentnum()==0)
			{
				holder.showcomment_lin.setVisibility(View.GONE);
			}else
			{
				holder.showcomment_lin.setVisibility(View.VISIBLE);
			}
			
			holder.num_tv.setText(""+dao.getCommentnum());
	        holder.note_content.setText(dao.getnContentHtml());
	        holder.note_content.setTextColor(textcolor);
	        holder.note_line.setBackgroundColor(linecolor);
	        holder.num_tv.setTextColor(moretextcolor);
	        holder.note_date.setTextColor(graytextcolor);
	        holder.note_content.setTextSize(textsize15);
			holder.note_date.setTextSize(textsize13);
			holder.num_tv.setTextSize(textsize12);
			
	    	// Layout params are rebuilt on each bind so a width changed by setissearch reaches
	    	// recycled rows. The second and third thumbnails get an 8dp left gap.
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imagewidth,imagewidth);
			holder.iv1.setLayoutParams(params);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(imagewidth,imagewidth);
			params1.setMargins(dip2px(context, 8), 0, 0, 0);
			holder.iv2.setLayoutParams(params1);
			holder.iv3.setLayoutParams(params1);
	       
	        
	        
			// A null or empty id string hides the whole image strip.
			if(dao.getNoteimageids()!=null&&dao.getNoteimageids().equals("")==false)
			{
				holder.imagelin.setVisibility(View.VISIBLE);
			}else
			{
				holder.imagelin.setVisibility(View.GONE);
			}
	        
			// onload, the network path, runs only before any nonzero last position has been
			// reported and while isfirst is set. In every other case setdefaultimage shows what
			// loadcaceimage returns, or placeholders.
			if(mLastPosition==0&&isfirst){
				onload(holder.iv1, holder.iv2, holder.iv3, dao);
			}else{
				setdefaultimage(holder.iv1,holder.iv2,holder.iv3,dao);
			}
			
			// getuser must run before the userDao checks below, because it sets userDao to this
			// note's creator.
			String finaphoto=getuser(dao.getnCreateUserId());
			Bitmap bitmap = BitmapHelper.toRoundBitmap(finaphoto, true);
			if(bitmap!=null){
				holder.icon_iv.setImageBitmap(bitmap);
				holder.icon_iv.setVisibility(View.VISIBLE);
				holder.user_icon.setVisibility(View.GONE);
			}else{
				// No bitmap and no known creator hides both avatar views. A known creator without
				// a usable icon is drawn by MyUserIcon, with 9 passed as the second argument on
				// pads and 8 otherwise.
				if(userDao==null){
					holder.icon_iv.setVisibility(View.GONE);
					holder.user_icon.setVisibility(View.GONE);
				}else{
					holder.icon_iv.setVisibility(View.GONE);
					holder.user_icon.setVisibility(View.VISIBLE);
					if(MyApplication.ispad){
						 holder.user_icon.setinfo(userDao,9, false);
					}else{
						 holder.user_icon.setinfo(userDao,8, false);
					}
				}
			}
			
			
			String s = DateFormateHelper.getmonthday(context, dao.getnDate(),timeZone);
			holder.note_date.setText(s);
			
			// Every branch sets a background, so a recycled row never keeps an old highlight.
			if(needselected)
   			{ 
   				if(childPosition==selectedchild&&groupPosition==selectedgroup)
   				{
   					holder.all_Lin.setBackgroundColor(selectedcolor);
   				}else
   				{
   					holder.all_Lin.setBackgroundColor(backcolor);
   				}
   			}else
   			{
   				holder.all_Lin.setBackgroundColor(backcolor);
   			}
			
	        return convertView;
	    }
	    

	    /**
	     * Returns the matching user's icon string and stores that user in userDao. With several
	     * matches the last one wins; with none, both are null.
	     */
	    private String getuser(String string)
	    {
	       userDao = null;
	       String karma = null;
	       for(int i=0;i<users.size();i++)
	       {
	         if(users.get(i).getUserID().equals(string))
	         {
	           karma = users.get(i).getUserIcon();
	           userDao = users.get(i);
	         }
	       }
	       return karma;
	    }
	    
	    
	 	/**
	 	 * Each of the first three ids gets the bitmap loadcaceimage returns for the id plus _s, or
	 	 * the theme default when it returns null. Example: ids "a,b" make iv1 and iv2 visible and
	 	 * leave iv3 invisible; ids past the third are ignored. An empty string splits into one
	 	 * empty id, but getChildView hides the strip in that case.
	 	 */
	 	public void setdefaultimage(ImageView iv1, ImageView iv2, ImageView iv3, NoteDao note)
	 	{
	 		String imageids=note.getNoteimageids();
	 		if(imageids!=null)
	 		{
	 			int newSize;
	 			if(MyApplication.backtheme)
	 			{
	 				newSize=R.drawable.loaddefault_black;
	 			}else
	 			{
	 				newSize=R.drawable.loaddefault;
	 			}
	 			String[] split=imageids.split(",");
	 			iv1.setImageResource(newSize);
	 			iv2.setImageResource(newSize);
	 			iv3.setImageResource(newSize);
	 			// All three start invisible, keeping their space in the row; only those with an id
	 			// are then shown.
	 			iv1.setVisibility(View.INVISIBLE);
	 			iv2.setVisibility(View.INVISIBLE);
	 			iv3.setVisibility(View.INVISIBLE);
	 			for(int i=0;i<split.length;i++)
	 			{
	 				if(i==0)
	 				{
	 					iv1.setVisibility(View.VISIBLE);
	 					if(mSyncImageLoader.loadcaceimage(split[i]+"_s")!=null)
	 					{
	 						iv1.setImageBitmap(mSyncImageLoader.loadcaceimage(split[i]+"_s"));
	 					}
	 				}else
	 				{
	 					if(i==1)
	 					{
	 						if(mSyncImageLoader.loadcaceimage(split[i]+"_s")!=null)
	 	 					{
	 	 						iv2.setImageBitmap(mSyncImageLoader.loadcaceimage(split[i]+"_s"));
	 	 					}
	 						iv2.setVisibility(View.VISIBLE);
	 					}else
	 					{
	 						if(i==2)
	 						{
	 							if(mSyncImageLoader.loadcaceimage(split[i]+"_s")!=null)
	 		 					{
	 		 						iv3.setImageBitmap(mSyncImageLoader.loadcaceimage(split[i]+"_s"));
	 		 					}
	 							iv3.setVisibility(View.VISIBLE);
	 						}
	 					}
	 				}
	 				
	 			}
	 		}else
	 		{
	 			iv1.setVisibility(View.GONE);
	 			iv2.setVisibility(View.GONE);
	 			iv3.setVisibility(View.GONE);
	 		}
	 	}
	    
	   /**
	    * Tags each used thumbnail with its id plus _s before calling loadimage, so the listener's
	    * later onLoaded can find it. The bitmap loadimage returns at once is drawn immediately,
	    * falling back to the default drawable when it is null.
	    */
	   public void onload(ImageView iv1, ImageView iv2, ImageView iv3, NoteDao note)
	    {
	    	Log.v("mtest", "childposition   load"+note.getnLocalPK());
		 	OnAvatarLoadListener photoLoad=null;
		 	String imageids=note.getNoteimageids();
		 	note.getnLocalPK();
		 	if(imageids!=null&&imageids.equals("")==false)
		 	{
		 		String[] split=imageids.split(",");
		 		iv1.setVisibility(View.INVISIBLE);
		 		iv2.setVisibility(View.INVISIBLE);
		 		iv3.setVisibility(View.INVISIBLE);
		 		for(int i=0;i<split.length;i++)
		 		{
		 			// A new listener is created for each image.
		 			photoLoad = new OnAvatarLoadListener();
	 				if(i==0)
	 				{
	 					iv1.setVisibility(View.VISIBLE);
	 					Log.v("mtest", "mSyncImageLoader  setdrawbale");
	 					iv1.setTag(split[i]+"_s");
	 					photoLoad.setDrawable(iv1, mSyncImageLoader.loadimage(split[i]+"_s", context,split[i]+"_s", photoLoad));
	 				}else
	 				{
	 					if(i==1)
	 					{
	 						iv2.setVisibility(View.VISIBLE);
	 						iv2.setTag(split[i]+"_s");
	 						photoLoad.setDrawable(iv2, mSyncImageLoader.loadimage(split[i]+"_s", context,split[i]+"_s", photoLoad));
	 					}else
	 					{
	 						if(i==2)
	 						{
	 							iv3.setVisibility(View.VISIBLE);
	 							iv3.setTag(split[i]+"_s");
	 							photoLoad.setDrawable(iv3, mSyncImageLoader.loadimage(split[i]+"_s", context,split[i]+"_s", photoLoad));
	 						}
	 					}
	 				}
		 		}
		 	}else
		 	{
		 		iv1.setVisibility(View.GONE);
		 		iv2.setVisibility(View.GONE);
		 		iv3.setVisibility(View.GONE);
		 	}
	   }
	    
	   
	   /**
	    * Converts dp to px by screen density and rounds to the nearest integer. Example: 87dp at
	    * density 2.75 is 239.25, and adding 0.5 then truncating gives 239.
	    */
	   public static int dip2px(Context context, float dpValue) {  
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        return (int) (dpValue * scale + 0.5f);  
		}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Cached child row views; all_Lin is the row background that carries the selection colour.
	 */
	private static class ViewHolder{
		private RelativeLayout all_Lin;
		public TextView note_content;
		public TextView note_date;
		public TextView note_line;
		public MyUserIcon user_icon;
		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
		public TextView num_tv;
		public LinearLayout imagelin,showcomment_lin;
		public ImageView icon_iv;
		
	}

}
