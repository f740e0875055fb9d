/*
 * Backs an expandable FAQ list in which each row shows a question, and tapping the row's header
 * shows or hides its answer. The open or closed state lives in one SetDao flag per position, not
 * in the row view, so it survives row recycling. getView binds the texts, applies the saved flag
 * and installs the toggle listener, which flips the flag and redraws all rows with
 * notifyDataSetChanged. In the row at the last answer index, a tap on the address span calls
 * setfeedback. setfeedback fills info through fillinfo and getVersion, then opens a chooser
 * limited to mail-like apps.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends BaseAdapter {
    /**
     * Body text of the feedback mail, rebuilt by fillinfo each time setfeedback runs.
     */
    private String info;
    private Activity context;
    private String[] questions;
    private String[] anwsers;
    /**
     * Holds one open flag per question at the same index as questions; its size is fixed at
     * questions.length when the adapter is built.
     */
    private ArrayList<SetDao> setDaos;

    public FaqAdapter(Activity context, String[] questions, String[] anwsers) {
        this.context = context;
        this.questions = questions;
        this.anwsers = anwsers;
        setDaos = new ArrayList<>();
        // Every answer starts collapsed.
        for (int i = 0; i < questions.length; i++) {
            SetDao setDao = new SetDao();
            setDao.setIsset(false);
            setDaos.add(setDao);
        }
    }

    @Override
    public int getCount() {
        // The row count follows questions, so anwsers needs at least as many entries because
        // getView indexes both with the same position.
        return questions.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view==null){
            // On first creation the child views are looked up once and stored in the tag; recycled
            // rows take them back from the tag instead.
            view=LayoutInflater.from(context).inflate(R.layout.faqitem,null);
            viewHolder=new ViewHolder();
            viewHolder.question=(TextView)view.findViewById(R.id.question);
            viewHolder.anwser=(TextView)view.findViewById(R.id.anwser);
            viewHolder.question_rl=(RelativeLayout)view.findViewById(R.id.question_rl);
            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)view.getTag();
        }
        viewHolder.question.setText(questions[i]);
        // The check uses anwsers.length - 1, so with arrays of equal length only the final row
        // gets the link.
        if (i==(anwsers.length-1)){
            // the last answer holds the feedback address, which is made clickable
            String mailstr=anwsers[i];
            int index = mailstr.indexOf("helps@mail.example");
            // 18 is the length of the address searched for on the line above, so the span covers
            // exactly that text.
            int end = index + 18;
            SpannableString ss = new SpannableString(mailstr);
            viewHolder.anwser.setText(ss);
            ss.setSpan(new UnderlineSpan(), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                   setfeedback();
                }
            }, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.anwser.setText(ss);
            // ClickableSpan only receives taps when the TextView has LinkMovementMethod; without
            // it the address would be underlined but do nothing.
            viewHolder.anwser.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            // Every other row gets plain text, which replaces any spanned text a recycled view was
            // still showing.
            viewHolder.anwser.setText(anwsers[i]);
        }

        // Visibility is set in both branches on every bind, because a recycled view keeps the
        // visibility of the row it showed before.
        if (setDaos.get(i).isset()){
            viewHolder.anwser.setVisibility(View.VISIBLE);
        }else{
            viewHolder.anwser.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind so that it captures the current position i,
        // which is final for that reason.
        viewHolder.question_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setDaos.get(i).isset()){
                    setDaos.get(i).setIsset(false);
                    // notifyDataSetChanged makes getView run again for the visible rows, and they
                    // read the flag that was just flipped.
                    notifyDataSetChanged();
                }else{
                    setDaos.get(i).setIsset(true);
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    class  ViewHolder{
        TextView question,anwser;
        RelativeLayout question_rl;
    }

    /**
     * Holds a single per-row expanded flag, read and written only by getView and its click
     * listener.
     */
    class SetDao{
        boolean isset;
        public boolean isset() {
            return isset;
        }
        public void setIsset(boolean isset) {
            this.isset = isset;
        }
    }
    /**
     * Builds one SEND intent per matching app, each pinned to that app's package and
     * carrying the address, subject and info text. The first intent becomes the chooser's main
     * target and the rest go in EXTRA_INITIAL_INTENTS; for example, three matches give one main
     * entry plus two extra. The chooser is started for a result with request code 3.
     */
    private void setfeedback() {
        fillinfo();
        Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
        emailIntent.setType ( "text/plain" );
        String[] destStrings = { "helps@mail.example" };
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        PackageManager packageManager = context.getPackageManager();
        // If no activity handles the send intent at all, the method ends with no message; the
        // toast below only covers apps found but none matching.
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(emailIntent, 0);
        if (!resInfos.isEmpty()){
            for (ResolveInfo resInfo : resInfos) {
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,"Famcal");
                String packageName = resInfo.activityInfo.packageName;
                String name=resInfo.activityInfo.name;
                // Keeps an app only when its lower-cased package or activity name contains one of
                // these substrings; any other app is left out of the chooser.
                if (packageName.toLowerCase().contains("mail") || name.toLowerCase().contains("mail")
                        ||packageName.toLowerCase().contains("inbox")
                        ||packageName.toLowerCase().contains("com.fsck.k9")||name.toLowerCase().contains("blue") ){
                    targetedShareIntent.putExtra(Intent.EXTRA_EMAIL, destStrings);
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "FamCal Feedback");
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, info);
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            if (targetedShareIntents.size()>0){
                // remove(0) takes the first intent out of the list, so it is not offered a second
                // time among the initial intents.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                        context.getString(R.string.user_email));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[] {}));
                context.startActivityForResult(chooserIntent,3);
            }else{
                Toast.makeText(context,"Can't find mail application",Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Rebuilds info from an empty string into three newline-ended lines (model, OS release, app
     * version), so repeated taps don't pile up text.
     */
    public void fillinfo() {
        info = "";
        info += "Model : " + Build.MODEL+ '\n';
        info += "Release : " + Build.VERSION.RELEASE+ '\n';
        info += "App : " + getVersion()+ '\n';
    }
    /**
     * Reads the versionName of this app's own package from PackageManager for the feedback text.
     */
    public String getVersion() {
        PackageManager manager =context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionName;
    }

}
