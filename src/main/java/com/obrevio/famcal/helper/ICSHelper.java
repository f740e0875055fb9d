/*
 * Exports one calendar event as an iCalendar (.ics) file and offers it to mail apps. getcsvfile
 * prepares /mnt/sdcard/FamCal/ICSFILE and clears older exports there. It then calls writecsv,
 * which builds the text through writeicsfile and rewritebytes, and calls sendemail only if the
 * written file is non-empty. rewritebytes assembles the VEVENT: summary, UID, start and end either
 * in the constructor's time zone or as UTC all-day dates, RRULE and EXDATE lines for repeating
 * events, and VALARM blocks from stored reminders or from the event's alarm string. rewritebytes
 * also writes new start and end times back into the event it is given.
 */
package com.obrevio.famcal.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obrevio.famcal.dao.DOReminder;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.db.CalHelper;
import com.obrevio.famcal.db.CircleDBHelper;
import com.beesoft.famcal.huawei.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class ICSHelper {
	/**
	 * An Activity rather than a plain Context is needed because sendemail calls
	 * startActivityForResult; it also supplies the package manager, strings and the FileProvider
	 * context.
	 */
	private Activity context;
    /**
     * Read only for repeating events that are not local, to look up their exceptions by circle and
     * event ID.
     */
    private CircleDBHelper db;
    private TimeZone timeZone;
    /**
     * Cached ID written into every TZID parameter; it comes from the same zone that
     * get2445timezonetime formats in, so the label and the local times agree.
     */
    private String timezoneid;
	public ICSHelper(Activity context,CircleDBHelper db,TimeZone timeZone2) {
		this.context = context;
        this.db = db;
        this.timeZone = timeZone2;
        this.timezoneid = timeZone2.getID();
	}
	public void getcsvfile(EventDao eT) {
		String filename = "FamCal-" + DateFormateHelper.gettimestring()+".ics";

		File file1;
		File file = new File("/mnt/sdcard/FamCal");
		// Directory creation failures are swallowed; the later steps then fail quietly and nothing
		// is sent.
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}
		file1 = new File("/mnt/sdcard/FamCal/ICSFILE");
		try {
			if (!file1.exists()) {
				file1.mkdirs();
			} else if (file1.isDirectory()) {
				// Every file already in the export folder is deleted, so only the export made by
				// this call remains there.
				File[] files = file1.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		} catch (Exception e) {
		}
		File filefile = new File("/mnt/sdcard/FamCal/ICSFILE/");
		File file_fppfile = new File(filefile, filename);
		// A leftover file with the same name is deleted rather than reused; writecsv's streams
		// create the file again either way.
		if (!file_fppfile.exists()) {
			try {
				file_fppfile.createNewFile();
			} catch (Exception e) {
			}
		} else {
			file_fppfile.delete();
		}
		writecsv(filename, eT);
		// The length check is the only success signal: writecsv deletes the file on an
		// IOException, which leaves length 0 and skips the mail step.
		if (file_fppfile.length() > 0) {
			sendemail(file_fppfile);
		}
	}

	public void writecsv(String filename, EventDao eT) {
		BufferedWriter out = null;
		FileWriter fswriter = null;
		try {
			fswriter = new FileWriter("/mnt/sdcard/FamCal/ICSFILE/" + filename, true);
			// This stream opens without append, so it truncates the file and the content is
			// written once, encoded as UTF-8.
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream("/mnt/sdcard/FamCal/ICSFILE/" + filename), "UTF-8"));
			String content=writeicsfile(eT);

			out.write(content);
			// Adds a line separator after END:VCALENDAR, which writeicsfile leaves unterminated.
			out.newLine();
			out.flush();
			out.close();
			fswriter.close();

		} catch (IOException e) {
			e.printStackTrace();

			try {
				out.close();
				fswriter.close();
			} catch (Exception e1) {
			}
			// Removing the partial file makes getcsvfile see length 0 and skip sending.
			new File("/mnt/sdcard/FamCal/ICSFILE/" + filename).delete();
		}

	}

	private void sendemail(File file) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/*");
		// setType replaces the earlier type, so the query below matches activities that accept
		// ACTION_SEND with message/rfc822.
		emailIntent.setType("message/rfc822");

		List<Intent> targetShareIntents = new ArrayList<Intent>();
		PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pManager.queryIntentActivities(emailIntent, 0);
		// When no activity resolves at all the method returns without any message; the toast
		// appears only when candidates exist but none pass the name filter.
		if (!resolveInfo.isEmpty()) {
			// only offer apps that look like mail clients
			for (ResolveInfo pInfo : resolveInfo) {
				Intent targetShareIntent = new Intent(android.content.Intent.ACTION_SEND);
				targetShareIntent.setType("image/*");
				// Matching uses lowercased package and activity names; each match gets its own
				// intent, pinned to that package by setPackage.
				if (pInfo.activityInfo.packageName.toLowerCase().contains("mail")
						|| pInfo.activityInfo.name.toLowerCase().contains("mail")
						|| pInfo.activityInfo.packageName.toLowerCase().contains("inbox")
						|| pInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
						|| pInfo.activityInfo.name.toLowerCase().contains("blue")) {
					// From API 24 the file is shared as a content URI built through FileProvider
					// with this authority, which has to match a provider declared for the app.
					if (Build.VERSION.SDK_INT >= 24) {
						targetShareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
								"com.beesoft.famcal.huawei.fileProvider", file));
					} else {
						targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					}
					targetShareIntent.setPackage(pInfo.activityInfo.packageName);
					targetShareIntents.add(targetShareIntent);
				}
			}

			if (targetShareIntents.size() > 0) {
				// The first matching intent becomes the chooser's base target and the rest are
				// passed as initial intents, so each matched app appears once; request code 3
				// identifies the result in the activity.
				Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0),
						context.getString(R.string.user_email));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetShareIntents.toArray(new Parcelable[] {}));
				context.startActivityForResult(chooserIntent, 3);
			} else {
				Toast.makeText(context, "Can't find mail application", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String writeicsfile(EventDao eT) {
		String contents = "BEGIN:VCALENDAR\n" + "CALSCALE:GREGORIAN\n" + "VERSION:2.0\n" + "METHOD:PUBLISH\n"
				+ "PRODID:-//Example Inc.//FamCal//EN\n";
		// The event ID is the default UID; rewritebytes replaces it for local events.
		String UID = eT.getEventID();
		// recurity is false here, so no RECURRENCE-ID line is written on this path.
		contents = rewritebytes(contents, eT, false, UID);
		contents = contents + "END:VEVENT\n" + "END:VCALENDAR";
		return contents;
	}
	public String gettimestring(long starttime) {

		Timestamp timestamp = new Timestamp(starttime);
		String datestr = null;
		// Formats the instant as yyyyMMdd in UTC for VALUE=DATE fields; for example 0 ms gives
		// 19700101.
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyyMMdd");
		bartDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		datestr = bartDateFormat.format(timestamp);
		return datestr;
	}

	public String get2445time(long timemillis) {

		return DateFormateHelper.icsformat2445(timemillis);
	}

	public String get2445timezonetime(long timemillis) {
		// Same as get2445time but formatted in the helper's time zone, to pair with the TZID
		// label.
		return DateFormateHelper.icsformat2445(timemillis, timeZone);
	}
	private String rewritebytes(String contents, EventDao eT, boolean recurity, String UID) {
		// Local events use their sync ID as UID, or a fresh random UUID when there is none, so an
		// unsynced local event gets a different UID on each export.
		if (eT.getIslocal() == 1) {
			if (eT.getEvent_sync_id() == null) {
				UID = UUID.randomUUID().toString();
			} else {
				UID = eT.getEvent_sync_id();
			}
		}
		contents = contents + "BEGIN:VEVENT" + "\n";

		contents = contents + "SUMMARY:" + transspace(eT.getTitle()) + "\n";

		contents = contents + "UID:" + UID + "\n";

		contents = contents + "DTSTAMP:" + get2445time(System.currentTimeMillis()) + "\n";
		if (eT.getWhere() != null && !eT.getWhere().equals("")) {
			contents = contents + "LOCATION:" + transspace(eT.getWhere()) + "\n";
		}

		if (eT.getContent() != null && !eT.getContent().equals("")) {
			contents = contents + "DESCRIPTION:" + transspace(eT.getContent()) + "\n";
		}
		if (recurity) {
			contents = contents + "RECURRENCE-ID:" + eT.getContent() + "\n";
		}

		String freq = eT.getRepeat();
		boolean isallrepeat = false;
		// An empty repeat string or the value one time event means no RRULE or EXDATE lines.
		if (freq != null && !freq.equals("") && !freq.equals("one time event")) {
			isallrepeat = true;
			// Only MONTHLY and YEARLY rules have a BYSETPOS folded into BYDAY.
			if (freq.contains("MONTHLY") || freq.contains("YEARLY")) {
				freq = setrepeatbysetoptobyday(freq);
			}
			// Keeps the series duration on this instance: repeat start 10:00 and end 11:30 with an
			// instance starting at 14:00 gives an end of 15:30.
			eT.setEventendtime(eT.getEventstarttime() + eT.getRepeatEndTime() - eT.getRepeatStartTime());
		} else {
			eT.setEventstarttime(eT.getRepeatStartTime());
			eT.setEventendtime(eT.getRepeatEndTime());
		}
		boolean isallday = false;
		if (eT.getRepeatIsAllDay() == 1) {
			isallday = true;
			contents = contents + "DTSTART;VALUE=DATE:" + gettimestring(eT.getEventstarttime()) + "\n";
			// Adding 1000 ms before taking the UTC date moves an end at 23:59:59 UTC onto the
			// following date.
			contents = contents + "DTEND;VALUE=DATE:" + gettimestring(eT.getEventendtime() + 1000) + "\n";
		} else {
			contents = contents + "DTSTART;TZID=" + timezoneid + ":" + get2445timezonetime(eT.getEventstarttime()) + "\n";
			contents = contents + "DTEND;TZID=" + timezoneid + ":" + get2445timezonetime(eT.getEventendtime()) + "\n";

		}
		if (isallrepeat) {
			// Local synced events read their exceptions through CalHelper by sync ID and use each
			// instance time; all other events read them from the circle database and use each
			// original start time. Every returned event adds one EXDATE, formatted the same way as
			// DTSTART.
			if (eT.getIslocal() == 1 && eT.getEvent_sync_id() != null) {
				contents = contents + "RRULE:" + freq + "\n";
				CalHelper calHelper = new CalHelper();
				ArrayList<EventDao> onlevents = calHelper.getOnlyevents(context, eT.getEvent_sync_id());
				if (onlevents != null && onlevents.size() > 0) {
					for (int i = 0; i < onlevents.size(); i++) {
						EventDao eventDao = onlevents.get(i);

						if (isallday) {

							contents = contents + "EXDATE;VALUE=DATE:" + gettimestring(eventDao.getInstancetime()) + "\n";
						} else {

							contents = contents + "EXDATE;TZID=" + timezoneid + ":" + get2445timezonetime(eventDao.getInstancetime())
									+ "\n";

						}

					}

				}
			} else {
				contents = contents + "RRULE:" + freq + "\n";
				ArrayList<EventDao> onlevents = db.getOnlyevents(eT.geteCircleID(), eT.getEventID());
				for (int i = 0; i < onlevents.size(); i++) {
					EventDao eventDao = onlevents.get(i);

					if (isallday) {

						contents = contents + "EXDATE;VALUE=DATE:" + gettimestring(eventDao.getOriginalStartTime()) + "\n";
					} else {

						contents = contents + "EXDATE;TZID=" + timezoneid + ":" + get2445timezonetime(eventDao.getOriginalStartTime())
								+ "\n";

					}

				}
			}
		}

		// Local events take alarms from stored reminders given in minutes before the start; other
		// events parse their space-separated alarm string.
		if (eT.getIslocal() == 1) {
			ReminderHelper remdHelper = new ReminderHelper(context);
			ArrayList<DOReminder> list = remdHelper.getAllReminder(eT.getLocal_id());
			if (list != null && list.size() > 0) {
				String alarms = "";
				for (int i = 0; i < list.size(); i++) {

					alarms = alarms + "BEGIN:VALARM\n";
					int alltime = list.get(i).getMinutes();
					// All-day triggers count from the start of the day: 0 gives P0DT9H (09:00 that
					// day), 1440 gives -P0DT15H (09:00 the day before), 2880 gives -P1DT15H, 120
					// gives -P0DT2H0M0S and 90 gives -P0DT0H90M0S.
					if (eT.getRepeatIsAllDay() == 1) {
						if (alltime % 60 == 0) {
							int hour = alltime / 60;
							if (alltime == 0) {
								alarms = alarms + "TRIGGER:P0DT9H\n";
							} else {
								if ((hour % 24 == 0)) {
									int day = hour / 24;
									alarms = alarms + "TRIGGER:-P" + (day - 1) +
											"DT15H\n";
								} else {
									alarms = alarms + "TRIGGER:-P0DT" + hour + "H0M0S\n";
								}

							}
						} else {
							alarms = alarms + "TRIGGER:-P0DT0H" + alltime + "M0S\n";
						}
					} else {
						// Timed triggers count back from DTSTART: 0 gives -P0DT0H0M0S, 2880 gives
						// -P2DT0H0M0S, 120 gives -P0DT2H0M0S, and 45 gives -P0DT0H45M0S.
						if (alltime % 60 == 0) {
							int hour = alltime / 60;
							if (alltime == 0) {
								alarms = alarms + "TRIGGER:-P0DT" + hour + "H" + (alltime % 60)
										+ "M0S\n";
							} else {
								if ((hour % 24 == 0)) {
									int day = hour / 24;
									alarms = alarms + "TRIGGER:-P" + (day) + "DT0H" + (alltime % 60)
											+ "M0S\n";
								} else {
									alarms = alarms + "TRIGGER:-P0DT" + hour + "H" + (alltime % 60) + "M0S\n";
								}

							}
						} else {
							alarms = alarms + "TRIGGER:-P0DT0H" + alltime + "M0S\n";
						}

					}

					alarms = alarms + "ACTION:AUDIO\n";
					alarms = alarms + "END:VALARM\n";

				}
				contents = contents + alarms;
			}
		} else {
			String alarmorigin = eT.getAlarmsString();
			if (alarmorigin != null && !alarmorigin.equals("")) {

				String[] times = alarmorigin.split(" ");
				String alarms = "";
				for (int i = 0; i < times.length; i++) {

					alarms = alarms + "BEGIN:VALARM\n";
					// Each entry is split on ':' into day, hour and minute parts; Math.abs drops
					// any sign, and a non-numeric part makes parseInt throw.
					String[] com = times[i].split(":");
					// All-day alarms read only the day part: 0 gives P0DT9H, and 2 gives -P1DT15H,
					// which is 09:00 two days earlier.
					if (eT.getRepeatIsAllDay() == 1) {

						int alltime = Math.abs(Integer.parseInt(com[0]));
						if (alltime == 0) {

							alarms = alarms + "TRIGGER:P0DT9H\n";
						} else {
							alarms = alarms + "TRIGGER:-P" + (alltime - 1) + "DT15H\n";
						}

					} else {
						int alltime = Math.abs(Integer.parseInt(com[2]));
						// A non-zero minute part is written on its own, e.g. 0:0:-15 gives
						// -P0DT0H15M0S; with zero minutes the day and hour parts are used, e.g.
						// 1:2:0 gives -P1DT2H0M0S.
						if (alltime != 0) {
							alarms = alarms + "TRIGGER:-P0DT0H" + alltime + "M0S\n";
						} else {
							alarms = alarms + "TRIGGER:-P" + Math.abs(Integer.parseInt(com[0])) + "DT"
									+ Math.abs(Integer.parseInt(com[1])) + "H" + Math.abs(Integer.parseInt(com[2]))
									+ "M0S\n";
						}

					}

					alarms = alarms + "ACTION:AUDIO\n";
					alarms = alarms + "END:VALARM\n";

				}
				contents = contents + alarms;
			}
		}
		return contents;
	}

	/**
	 * Escapes each newline as the two characters backslash and n, as iCalendar text values
	 * require; text without newlines comes back as is, and title must not be null.
	 */
	private String transspace(String title) {
		String title1 = "";
		if (title.contains("\n")) {
			for (int i = 0; i < title.length(); i++) {
				if (title.charAt(i) == '\n') {
					title1 = title1 + "\\n";
				} else {
					title1 = title1 + title.charAt(i);
				}

			}
			return title1;
		} else {
			return title;
		}

	}

	// moves a BYSETPOS value onto a single, unnumbered BYDAY entry (e.g. BYSETPOS=2;BYDAY=MO -> BYDAY=2MO)
	private String setrepeatbysetoptobyday(String freq) {
		String nday = "";
		String bydaystr = "";

		// Reads the BYDAY value up to the next ';' or the end of the string.
		if (freq.contains("BYDAY")) {
			int ida = freq.indexOf("BYDAY=");
			ida = ida + 6;
			bydaystr = "";
			while (ida < freq.length()) {
				if (ida < freq.length() && freq.charAt(ida) != ';') {
					bydaystr = bydaystr + freq.charAt(ida);
					ida++;
				} else {
					break;
				}
			}

			boolean ishas = true;
			String[] days = bydaystr.split(",");
			// Only a single plain weekday is rewritten; a comma list, or a day that already starts
			// with a digit or minus sign such as 2MO or -1FR, leaves freq unchanged.
			if (!bydaystr.contains(",")) {

				nday = days[0];
				if (nday.contains("-")) {
					ishas = false;
				} else if (nday.charAt(0) >= '0' && nday.charAt(0) <= '9') {
					ishas = false;
				}

				if (ishas && freq.contains("BYSETPOS")) {
					int isp = freq.indexOf("BYSETPOS=");
					isp = isp + 9;
					String setpos = "";
					// Collects digits and '-' after BYSETPOS=; an empty value falls back to
					// position 1.
					while (isp < freq.length()) {
						if (isp < freq.length() && freq.charAt(isp) != ';'
								&& ((freq.charAt(isp) >= '0' && freq.charAt(isp) <= '9') || freq.charAt(isp) == '-')) {
							setpos = setpos + freq.charAt(isp);
							isp++;
						} else {
							break;
						}

					}

					int thesetpos = 1;
					if (!setpos.equals("")) {
						thesetpos = Integer.parseInt(setpos);
					}

					// BYSETPOS is removed together with its trailing ';' when one follows it; e.g.
					// FREQ=MONTHLY;BYSETPOS=-1;BYDAY=FR becomes FREQ=MONTHLY;BYDAY=FR and then
					// FREQ=MONTHLY;BYDAY=-1FR.
					String thispos = "BYSETPOS=" + setpos + ";";

					if (!freq.contains(thispos)) {
						thispos = "BYSETPOS=" + setpos;
					}

					freq = freq.replace(thispos, "");
					String thisday = "BYDAY=" + nday + ";";
					if (!freq.contains(thisday)) {
						thisday = "BYDAY=" + nday;
					}

					// The position number is inserted right after BYDAY=, in front of the day
					// code.
					freq = freq.replace(thisday, thisday.replace("BYDAY=", "BYDAY=" + thesetpos));

				}

			}

		}

		return freq;
	}
	
	

}
