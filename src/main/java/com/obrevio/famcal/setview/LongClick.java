/*
 * Shows a long-press menu for one calendar item and carries out the sort, edit or delete action
 * picked from it. A show method stores the item and its kind code in fields, then inflates a small
 * dialog whose edit, delete and sort rows all route back to onClick, which reads those same
 * fields, so a show call must come before any click. Deletes ask for confirmation in a second
 * dialog, then mark the item deleted through CircleDBHelper, or change the device calendar through
 * CalHelper. They then call the registered LongClickInterface to refresh, and for shared items
 * start a background thread that pushes a notice and emails assigned members. Edits launch the
 * matching editor activity, and repeating events first ask which occurrences the change covers.
 */
package com.obrevio.famcal.setview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.ContactDetailsActivity;
import com.obrevio.famcal.activity.EditContactGroupActivity;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.NewMemo;
import com.obrevio.famcal.activity.NewTaskList;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.EventRecurrence;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CalHelper;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.RemindGoldDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.push.PushHelper;
import com.beesoft.famcal.huawei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

public class LongClick implements OnClickListener {
	private Activity context;
	private RelativeLayout sortrl, deleterl, editrl;
	private AlertDialog dialog;
	/**
	 * Row index picked in a repeating-event choice list. It is reset to -1 before each list, so OK
	 * stays disabled until a row is tapped; in the edit paths it is then remapped to the code
	 * passed as "savewhich" to CircleEvent.
	 */
	private int savewhich;
	private EventDao eventDao;
	private TaskDao taskDao;
	private TimeZone timeZone;
	private CircleDBHelper db;
	private CalHelper mCalendarHelper;
	private String userID;
	private UserDao userDao;
	private SPHelper spHelper;
	private String circleID;
	/**
	 * Kind of item the menu acts on, as onClick reads it: 1 event, 2 task, 3 note, 4 contact or
	 * group, 5 birthday, 6 anniversary. It selects which of the DAO fields is used.
	 */
	private int which;
	private NoteDao noteDao;
	private BirthdayDao birthdayDao;
	private ContactsDao contactsDao;
	/**
	 * Set to -1 by setlistnum, and set to 0 or 1 by showlongclick when the task matches the saved
	 * "chooselist" or "chooseshoppinglist". After a list delete it picks which preference is moved
	 * to firstlistpk.
	 */
	private int isshoppinglist = -1;
	/**
	 * True when the contact group shown is the one saved as "choosegroup". It is cleared on every
	 * showlongclick, so a value from an earlier item is not reused.
	 */
	private boolean deletedefaultcontactlist = false;
	private LongClickInterface longClickInterface;
	/**
	 * Only the sort row sets this true, and edit or delete set it false. It is left for callers to
	 * read through getissort once refresh has run.
	 */
	private boolean issort;
	/**
	 * Set by setlistnum together with listnum. It is the list key written into the selection
	 * preference when the selected list is deleted.
	 */
	private String firstlistpk;
	private int listnum;
	/**
	 * Circle members, loaded once in the constructor. getuser searches this list to turn the IDs
	 * in a notify string into names and email settings.
	 */
	private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
	private AnnivDao annivDao;

	/**
	 * Loads the circle's members and the saved time zone up front. The time zone is used to format
	 * occurrence times and to compute recurrence cut-offs for timed events.
	 */
	public LongClick(Activity context, String circleID, CircleDBHelper db, UserDao userDao) {
		super();
		this.db = db;
		this.context = context;
		this.circleID = circleID;
		this.userDao = userDao;
		this.mCalendarHelper = new CalHelper();
		userDaos = db.getuserbycircleid(circleID);
		this.spHelper = SPHelper.getInstance(context);
		this.timeZone = spHelper.getTimeZone();
		this.userID = userDao.getUserID();
	}

	/**
	 * Registers the callback whose refresh runs after every completed delete and after choosing
	 * sort. It must be set before any of those rows are clicked, since onClick calls it without a
	 * null check.
	 */
	public void addlongclick(LongClickInterface longClickInterface) {
		this.longClickInterface = longClickInterface;
	}

	public boolean getissort() {
		return issort;
	}

	public void setissort(boolean issort) {
		this.issort = issort;
	}

	/**
	 * Call this before showlongclick for tasks. listnum decides whether a selected list may be
	 * deleted, and resetting isshoppinglist here stops the previous item's value from carrying
	 * over.
	 */
	public void setlistnum(int listnum, String firstlistpk) {
		isshoppinglist = -1;
		this.listnum = listnum;
		this.firstlistpk = firstlistpk;
	}

	/**
	 * Anniversary variant of the menu. Only edit and delete are offered, and the caller's which is
	 * stored for onClick.
	 */
	public void showanniverlongclick(AnnivDao annivDao, int which) {
		this.which = which;
		this.annivDao = annivDao;
		View layout = LayoutInflater.from(context).inflate(R.layout.longclick, null);
		dialog = new AlertDialog.Builder(context).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(layout);

		dialog.show();
		sortrl = (RelativeLayout) layout.findViewById(R.id.longclicksort_rl);
		deleterl = (RelativeLayout) layout.findViewById(R.id.longclickdelete_rl);
		editrl = (RelativeLayout) layout.findViewById(R.id.longclickedit_rl);
		deleterl.setOnClickListener(this);
		editrl.setOnClickListener(this);
		// Anniversaries have no sort mode, so the sort row is hidden.
		sortrl.setVisibility(View.GONE);
	}

	/**
	 * Every DAO is stored, even though only the one matching which is used. onClick and the
	 * follow-up dialogs read these fields later, so they must stay set until disponse clears them.
	 */
	public void showlongclick(EventDao eventDao, TaskDao taskDao, NoteDao noteDao, ContactsDao contactsDao,
			BirthdayDao birthdayDao, int which) {
		this.noteDao = noteDao;
		this.which = which;
		this.taskDao = taskDao;
		this.eventDao = eventDao;
		this.birthdayDao = birthdayDao;
		this.contactsDao = contactsDao;
		// local calendar events without write access get no menu
		if (which == 1) {
			if (eventDao.getIslocal() == 1 && eventDao.getCalendaracess_level() < 500)
				return;
		}
		View layout = LayoutInflater.from(context).inflate(R.layout.longclick, null);
		dialog = new AlertDialog.Builder(context).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(layout);

		dialog.show();
		sortrl = (RelativeLayout) layout.findViewById(R.id.longclicksort_rl);
		deleterl = (RelativeLayout) layout.findViewById(R.id.longclickdelete_rl);
		editrl = (RelativeLayout) layout.findViewById(R.id.longclickedit_rl);
		deleterl.setOnClickListener(this);
		editrl.setOnClickListener(this);
		// Current selections are read from the default shared preferences file (package name plus
		// "_preferences"). The group falls back to "all" when none is saved.
		String PACKAGE_NAME = context.getPackageName();
		SharedPreferences settings = context.getSharedPreferences(PACKAGE_NAME + "_preferences", Activity.MODE_PRIVATE);
		String listid = settings.getString("chooselist", "");
		String shoppinglistid = settings.getString("chooseshoppinglist", "");
		String group = settings.getString("choosegroup", "all");
		sortrl.setOnClickListener(this);
		// Delete is hidden when the task is the selected task list or shopping list and no more
		// than one list exists. For example, listnum 1 with a match hides it, while listnum 2
		// shows it.
		if (which == 2 && (taskDao.getTpLocalPK().equals(listid) || taskDao.getTpLocalPK().equals(shoppinglistid))
				&& listnum <= 1) {
			deleterl.setVisibility(View.GONE);
		} else {
			deleterl.setVisibility(View.VISIBLE);
		}
		// Records which selected list this item is, so a confirmed delete knows which preference
		// to move to firstlistpk. Only a match sets the field; setlistnum is what resets it.
		if (which == 2) {
			if (taskDao.getTpLocalPK().equals(listid)) {
				isshoppinglist = 0;
			} else if
					(taskDao.getTpLocalPK().equals(shoppinglistid))
				isshoppinglist = 1;
		}

		deletedefaultcontactlist = false;
		if (which == 4) {
			if (contactsDao.getContactID().equals(group)) {
				deletedefaultcontactlist = true;
			}
		}
		// Sort is offered only for task lists and contact groups; every other item hides the row.
		if ((which == 2 && taskDao.isTpIsList()) || (which == 4 && contactsDao.getIsgroup() == 1)) {
			sortrl.setVisibility(View.VISIBLE);
		} else {
			sortrl.setVisibility(View.GONE);
		}

	}

	/**
	 * Closes the menu if one was shown. It does nothing when no show method has run yet.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the row clicked. All three rows close the menu first, and sort is the only
		// one that sets issort true.
		switch (v.getId()) {
		case R.id.longclickdelete_rl:
			issort = false;
			dialog.dismiss();
			// Device-calendar events (islocal 1) are changed through CalHelper and send no push.
			// Other events go through the circle database and notify members.
			if (which == 1) {
				if (eventDao.getIslocal() == 1) {
					deletelocal(context);
				} else {
					deletedialog();
				}
			} else if (which == 2) {
				// Projects and lists share one confirmation path that differs only in the message
				// text.
				if (taskDao.isTpIsProject() || taskDao.isTpIsList()) {
					AlertDialog.Builder builder = new Builder(context);
					if (taskDao.isTpIsProject())
						builder.setMessage(R.string.deleteprojecttap).setPositiveButton(R.string.dialogok, null)
								.setNegativeButton(R.string.dialogcancel, null);
					else {
						builder.setMessage(R.string.deletelisttap).setPositiveButton(R.string.dialogok, null)
								.setNegativeButton(R.string.dialogcancel, null);
					}
					AlertDialog dialog = builder.create();
					dialog.show();

					// The button's listener is replaced after show, so the delete below runs on OK
					// and dismisses explicitly. Cancel keeps its default dismiss.
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Soft delete: the flag and timestamp are set on the DAO before the
							// database update, so the stored row carries the new time.
							taskDao.setDelete(true);
							taskDao.setLastUpdateTime(System.currentTimeMillis());
							db.updatedeleteprojectorlist(taskDao, userDao.getUserID(), userDao.getUserName());
							// the deleted list was the selected one, fall back to the first list
							if (isshoppinglist >= 0) {
								String PACKAGE_NAME = context.getPackageName();
								SharedPreferences.Editor editor = context.getSharedPreferences(PACKAGE_NAME + "_preferences",
										Activity.MODE_PRIVATE).edit();
								if (isshoppinglist == 0) {
									editor.putString("chooselist", firstlistpk);
								} else {
									editor.putString("chooseshoppinglist", firstlistpk);
								}
								editor.commit();
							}
							longClickInterface.refresh();
						}

					});
				} else {
					AlertDialog.Builder builder = new Builder(context);
					builder.setMessage(R.string.deletetasktap).setPositiveButton(R.string.dialogok, null)
							.setNegativeButton(R.string.dialogcancel, null);
					AlertDialog dialog = builder.create();
					dialog.show();

					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							taskDao.setDelete(true);
							taskDao.setLastUpdateTime(System.currentTimeMillis());
							db.updatedeletetasks(taskDao, userDao.getUserID(), userDao.getUserName());
							// After refresh, the tasks for this task's foreign key are looked up.
							// If the first one has status 10, the task is flagged fromshopping
							// before publish notifies the members in TpAssignToEmails.
							longClickInterface.refresh();
							ArrayList<TaskDao> taskDaos = db.gettasksbylocalpk(circleID, taskDao.getTpLocalFK());
							if (taskDaos != null && taskDaos.size() > 0) {
								if (taskDaos.get(0).getTpStatus() == 10) {
									taskDao.setFromshopping(true);
								}
							}
							publish(null, taskDao, null, null, null, taskDao.getTpAssignToEmails());
						}

					});
				}

			} else if (which == 3) {
				AlertDialog.Builder builder = new Builder(context);
				builder.setMessage(R.string.deletenotetap).setPositiveButton(R.string.dialogok, null)
						.setNegativeButton(R.string.dialogcancel, null);
				AlertDialog dialog = builder.create();
				dialog.show();

				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Notes are soft-deleted the same way, and the members to notify come from
						// DataSpareField1.
						noteDao.setIsDelete(1);
						noteDao.setnLastUpdateTime(System.currentTimeMillis());
						db.updatedeletenote(noteDao, userDao.getUserName(), userDao.getUserID());
						longClickInterface.refresh();
						publish(null, null, null, noteDao, null, noteDao.getDataSpareField1());
					}

				});
			} else if (which == 4) {

				if (contactsDao.getIsgroup() == 1) {
					AlertDialog.Builder builder = new Builder(context);
					builder.setMessage(R.string.deletegrouptap).setPositiveButton(R.string.dialogok, null)
							.setNegativeButton(R.string.dialogcancel, null);
					AlertDialog dialog = builder.create();
					dialog.show();

					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// If the deleted group was the saved selection, the selection goes
							// back to "all" before the row is updated.
							if (deletedefaultcontactlist) {
								String PACKAGE_NAME = context.getPackageName();
								SharedPreferences.Editor editor = context.getSharedPreferences(PACKAGE_NAME + "_preferences",
										Activity.MODE_PRIVATE).edit();
								editor.putString("choosegroup", "all");
								editor.commit();
							}
							// Contacts and groups are marked with isDelete 1, syncstatus 1 and a
							// new timestamp. Neither branch calls publish, so no push or email is
							// sent for them.
							contactsDao.setIsDelete(1);
							contactsDao.setSyncstatus(1);
							contactsDao.setLastUpdateTime(System.currentTimeMillis());
							db.updatedeletegroup(contactsDao, circleID);
							longClickInterface.refresh();
						}

					});
				} else {
					AlertDialog.Builder builder = new Builder(context);
					builder.setMessage(R.string.deletecontacttap).setPositiveButton(R.string.dialogok, null)
							.setNegativeButton(R.string.dialogcancel, null);
					AlertDialog dialog = builder.create();
					dialog.show();

					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							contactsDao.setIsDelete(1);
							contactsDao.setSyncstatus(1);
							contactsDao.setLastUpdateTime(System.currentTimeMillis());
							db.updatedeletecontact(contactsDao);
							longClickInterface.refresh();
						}

					});
				}

			} else if (which == 5) {
				AlertDialog.Builder builder = new Builder(context);
				builder.setMessage(R.string.deletebirthdaytap).setPositiveButton(R.string.dialogok, null)
						.setNegativeButton(R.string.dialogcancel, null);
				AlertDialog dialog = builder.create();
				dialog.show();

				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Birthdays notify the members listed in BirthdayNotify. publish runs
						// before refresh here, while tasks and notes refresh first.
						birthdayDao.setIsDelete(1);
						birthdayDao.setLastUpdateTime(System.currentTimeMillis());
						birthdayDao.setSyncstatus(1);
						db.updatedeletebirthday(birthdayDao, userDao.getUserName(), userDao.getUserID());
						publish(null, null, birthdayDao, null, null, birthdayDao.getBirthdayNotify());

						longClickInterface.refresh();
					}

				});
			} else if (which == 6) {
				AlertDialog.Builder builder = new Builder(context);
				builder.setMessage(R.string.deleteannivertap).setPositiveButton(R.string.dialogok, null)
						.setNegativeButton(R.string.dialogcancel, null);
				AlertDialog dialog = builder.create();
				dialog.show();

				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Anniversaries follow the birthday pattern, and the members to notify
						// come from getNotify.
						annivDao.setIsdelete(1);
						annivDao.setLastupdatetime(System.currentTimeMillis());
						annivDao.setSyncstatus(1);
						db.updatedeleteanniver(annivDao, userDao.getUserID(), userDao.getUserName());
						publish(null, null, null, null, annivDao, annivDao.getNotify());

						longClickInterface.refresh();
					}

				});
			}
			break;
		case R.id.longclickedit_rl:
			issort = false;
			dialog.dismiss();
			// Device-calendar events use editlocaldailog, whose choice list depends on the sync
			// id. Circle events use eventchoosedialog.
			if (which == 1) {
				if (eventDao.getIslocal() == 1) {
					editlocaldailog();
				} else {
					eventchoosedialog();
				}
			} else if (which == 2) {
				// Projects have no edit action. Lists open NewTaskList and plain tasks open
				// EditTask, both with neworupdate 1 and the task's local key.
				if (!taskDao.isTpIsProject()) {
					if (taskDao.isTpIsList()) {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putInt("neworupdate", 1);
						b.putString("pk", taskDao.getTpLocalPK());
						intent.putExtras(b);
						intent.setClass(context, NewTaskList.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putInt("neworupdate", 1);
						// The same status-10 check used on delete decides whether the "isshopping"
						// extra is added.
						ArrayList<TaskDao> taskDaos = db.gettasksbylocalpk(circleID, taskDao.getTpLocalFK());
						if (taskDaos != null && taskDaos.size() > 0) {
							if (taskDaos.get(0).getTpStatus() == 10) {
								b.putBoolean("isshopping", true);
							}
						}
						b.putString("pk", taskDao.getTpLocalPK());
						intent.putExtras(b);
						intent.setClass(context, EditTask.class);
						context.startActivity(intent);
					}
				}
			} else if (which == 3) {
				Intent intent = new Intent();
				intent.setClass(context, NewMemo.class);
				Bundle b = new Bundle();
				b.putString("id", noteDao.getnLocalPK());
				b.putInt("neworupdate", 1);
				intent.putExtras(b);
				context.startActivity(intent);
			} else if (which == 4) {
				if (contactsDao.getIsgroup() == 1) {
					Intent intent = new Intent();
					intent.setClass(context, EditContactGroupActivity.class);
					Bundle b = new Bundle();
					b.putString("contactID", contactsDao.getContactID());
					intent.putExtras(b);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, ContactDetailsActivity.class);
					Bundle b = new Bundle();
					b.putString("contactID", contactsDao.getContactID());
					intent.putExtras(b);
					context.startActivity(intent);

				}
			} else if (which == 5) {
				// Editing birthdays and anniversaries requires MyApplication.isIAB. Otherwise
				// RemindGoldDialog is shown with code 3 or 4 and no editor opens.
				if (birthdayDao != null) {
					Intent intent = new Intent();
					if (MyApplication.isIAB) {
						intent.setClass(context, BirthdayActivity.class);
						Bundle b = new Bundle();
						b.putString("birthdayID", birthdayDao.getBirthdayID());
						b.putInt("neworupdate", 1);
						intent.putExtras(b);
						context.startActivity(intent);
					} else {
						new RemindGoldDialog(context, 3).show();
					}
				}
			} else if (which == 6) {
				Intent intent = new Intent();
				if (MyApplication.isIAB) {
					intent.setClass(context, AnniverActivity.class);
					Bundle b = new Bundle();
					b.putString("anniverID", annivDao.getDataID());
					b.putInt("neworupdate", 1);
					intent.putExtras(b);
					context.startActivity(intent);
				} else {
					new RemindGoldDialog(context, 4).show();
				}
			}

			break;
		// Sort does no work itself: it sets issort and leaves the rebuilding to the refresh
		// callback.
		case R.id.longclicksort_rl:
			dialog.dismiss();
			issort = true;
			longClickInterface.refresh();
			break;

		default:
			break;
		}

	}

	/**
	 * Builds a comma-separated list of display names from the space-separated user IDs in
	 * assignemails; for example, "a b" with both as members gives "NameA, NameB". Only when at
	 * least one ID matches a circle member does it start a thread. That thread asks PushHelper for
	 * a message, publishes it, and emails each matched member.
	 */
	private void publish(final EventDao eventDao1, final TaskDao taskDao1, final BirthdayDao birthdayDao1,
			final NoteDao noteDao1, final AnnivDao annivDao1, final String assignemails) {
		String emails = "";
		if (assignemails != null && !assignemails.equals("")) {
			String sss[] = assignemails.split(" ");
			for (int i = 0; i < sss.length; i++) {
				UserDao userDao1 = getuser(sss[i]);
				if (userDao1 != null) {
					if (i != sss.length - 1)
						emails = emails + userDao1.getUserName() + ", ";
					else
						emails = emails + userDao1.getUserName();
				}
			}
		}

		// title only acts as a gate: an empty result means no listed ID belongs to the circle, so
		// nothing is pushed or mailed.
		final String title = emails;
		if (title != null && !title.equals("")) {
			// Push and email run off the UI thread because they do network I/O. An IOException
			// from setpublish is printed and the emails are still sent.
			new Thread(new Runnable() {
				public void run() {
					PushHelper pushHelper = new PushHelper(context, userDao.getCircleID(), db);
					String message = pushHelper.setsnsid(context, eventDao1, taskDao1, birthdayDao1, noteDao1, annivDao1,
							userDao.getUserName(), false, userID);

					try {
						pushHelper.setpublish();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// first line is the subject, the rest is the mail body
					String sss[] = assignemails.split(" ");
					// For example, "Sub\nL1\nL2" splits into subject "Sub" and content "L1\nL2".
					final int index = message.indexOf("\n");
					final int end = message.length();
					String subject = message.substring(0, index);
					String content = message.substring(index + 1, end);
					for (int i = 0; i < sss.length; i++) {
						UserDao userDao1 = getuser(sss[i]);

						if (userDao1 != null) {
							// Mail goes only to members with emailnotification 1 whose email
							// differs from the current userID.
							if (userDao1.getEmailnotification() == 1) {
								if (!userDao1.getUserEmail().equals(userID))
									DateFormateHelper.sendemail(context, userDao1.getUserEmail(), subject, content,
											userDao.getUserName(), userDao1.getUserName());
							}
						}
					}

				}
			}).start();
		}

	}

	/**
	 * Deletes a device-calendar event. A one-time event is removed whole after confirmation. A
	 * repeating one offers a choice list whose rows depend on whether the event has a sync id.
	 */
	private void deletelocal(Activity context) {
		if (eventDao.getRepeat().equals("one time event")) {
			AlertDialog.Builder builder = new Builder(context);
			builder.setMessage(R.string.deleteeventtap).setPositiveButton(R.string.dialogok, null)
					.setNegativeButton(R.string.dialogcancel, null);
			final AlertDialog dialog = builder.create();
			dialog.show();

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deletelocalall(context);
					longClickInterface.refresh();
				}

			});
		} else {
			ArrayList<String> choices;
			// Records which label array was used, because row positions mean different actions in
			// each. With a sync id, row 0 is "only this"; without one, row 0 is "following".
			boolean hasonlythis = false;
			if (eventDao.getEvent_sync_id() != null) {
				choices = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.delete_repeating_labels)));
				hasonlythis = true;
			} else {
				choices = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.delete_repeating_noonlythislabel)));
			}
			savewhich = -1;
			View layout = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null);

			AlertDialog.Builder builder = new Builder(context);
			builder.setView(layout).setTitle(R.string.dialogdelete).setPositiveButton(R.string.dialogok, null)
					.setNegativeButton(R.string.dialogcancel, null);
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			ListView choice_item_lv = (ListView) layout.findViewById(R.id.choice_item_lv);
			choice_item_lv.setAdapter(new ArrayAdapter<String>(context, R.layout.my_simple_list_item_single_choice, choices));
			choice_item_lv.setDivider(null);

			// savewhich was just set to -1, so OK always starts disabled until a row is tapped.
			if (savewhich == -1) {
				ok.setEnabled(false);
			}
			choice_item_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					savewhich = arg2;
					ok.setEnabled(true);
				}
			});
			// Copied to a final local so the anonymous listener can read it.
			final boolean hasonlythis1 = hasonlythis;
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// map the chosen row to 1 = following, 2 = all, 3 = only this
					int showwhich = 0;
					if (hasonlythis1) {
						switch (savewhich) {
						case 0:
							showwhich = 3;
							break;
						case 1:
							showwhich = 1;
							break;
						case 2:
							showwhich = 2;
							break;
						default:
							break;
						}
					} else {
						switch (savewhich) {
						case 0:
							showwhich = 1;
							break;
						case 1:
							showwhich = 2;
							break;
						default:
							break;
						}
					}
					// showwhich stays 0 when savewhich matches no case, and then nothing is
					// deleted or refreshed.
					switch (showwhich) {
					case 1:
						deleteloaclfeture(context);
						longClickInterface.refresh();
						break;
					case 2:
						deletelocalall(context);
						longClickInterface.refresh();
						break;
					case 3:
						deletelocalonlythis(context);
						longClickInterface.refresh();
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Ends a device-calendar recurrence before the selected occurrence by rewriting its RRULE with
	 * an until value. When the selected occurrence is the series start, delEvents removes the whole
	 * event instead and a toast reports its result.
	 */
	private void deleteloaclfeture(Activity context) {
		if (eventDao.getDtstart() == eventDao.getRepeatStartTime()) {
			int result = mCalendarHelper.delEvents(context, Long.parseLong(eventDao.getLocal_id()));
			// A delEvents result of -1 or 0 is reported as failure, and any other count as
			// success.
			if (result == -1 || result == 0) {
				Toast.makeText(context, R.string.deletefailed, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.deletesucess, Toast.LENGTH_SHORT).show();
			}
			MyApplication.needupdate = true;
			Intent intent2 = new Intent();
			intent2.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(), timeZone));
			return;
		}
		// The stored rule string is parsed so that only its until part changes before it is
		// written back with toString.
		EventRecurrence eventRecurrence = new EventRecurrence();
		eventRecurrence.parse(eventDao.getRepeat());

		// end the recurrence just before the selected occurrence
		long until = 0;
		GregorianCalendar calendar = new GregorianCalendar();
		// For all-day series, the cut-off is one day before the occurrence measured in UTC. For
		// example, an occurrence at 10 March 00:00 UTC gives 9 March 00:00 UTC.
		if (eventDao.getRepeatIsAllDay() == 1) {
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(eventDao.getRepeatStartTime());
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			until = calendar.getTimeInMillis();
		} else {
			// For timed series, the occurrence's date is taken in the app time zone. Midnight of
			// that date is then built in the event's own time zone and one second is subtracted,
			// so an occurrence on 10 March gives 9 March 23:59:59 in the event zone.
			calendar.setTimeZone(timeZone);
			calendar.setTimeInMillis(eventDao.getRepeatStartTime());
			GregorianCalendar nowcalendar = new GregorianCalendar(TimeZone.getTimeZone(eventDao.getTimezone()));
			nowcalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			nowcalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			nowcalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
			nowcalendar.set(Calendar.HOUR_OF_DAY, 0);
			nowcalendar.set(Calendar.MINUTE, 0);
			nowcalendar.set(Calendar.SECOND, 0);
			nowcalendar.set(Calendar.MILLISECOND, 0);
			until = nowcalendar.getTimeInMillis() - 1000;

		}
		eventRecurrence.until = DateFormateHelper.format2445(until);
		ContentValues contentValues = new ContentValues();
		// DTSTART is written back unchanged alongside the new RRULE, keyed by the parsed local id.
		contentValues.put(Events.DTSTART, eventDao.getDtstart());
		contentValues.put(Events.RRULE, eventRecurrence.toString());
		mCalendarHelper.modifyEventForCalendar(context, Long.parseLong(eventDao.getLocal_id()), contentValues);
		MyApplication.needupdate = true;
		Intent intent2 = new Intent();
		intent2.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(), timeZone));
	}

	/**
	 * Removes one occurrence of a synced device event by inserting a row linked to the series
	 * through ORIGINAL_SYNC_ID and ORIGINAL_INSTANCE_TIME. The "only this" row is offered only
	 * when the event has a sync id.
	 */
	private void deletelocalonlythis(Activity context) {

		// insert a cancelled exception instance for this occurrence
		ContentValues contentValues = new ContentValues();
		contentValues.put(Events.TITLE, eventDao.getTitle());
		contentValues.put(Events.EVENT_TIMEZONE, eventDao.getTimezone());
		contentValues.put(Events.ALL_DAY, (eventDao.getRepeatIsAllDay() == 1) ? 1 : 0);
		contentValues.put(Events.CALENDAR_ID, eventDao.getCalendar_id());
		contentValues.put(Events.DTSTART, eventDao.getRepeatStartTime());
		contentValues.put(Events.DTEND, eventDao.getRepeatEndTime());
		contentValues.put(Events.ORIGINAL_SYNC_ID, eventDao.getEvent_sync_id());
		contentValues.put(Events.ORIGINAL_INSTANCE_TIME, eventDao.getRepeatStartTime());
		contentValues.put(Events.STATUS, Events.STATUS_CANCELED);
		// ORIGINAL_ALL_DAY is added only for all-day series; timed series leave it unset.
		if (eventDao.getRepeatIsAllDay() == 1) {
			contentValues.put(Events.ORIGINAL_ALL_DAY, 1);
		}
		mCalendarHelper.insertEventForCalendar(context, contentValues);
		MyApplication.needupdate = true;
		Intent intent1 = new Intent();
		intent1.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(), timeZone));
	}

	/**
	 * Deletes the whole device event by its local id. The id string goes through Long.parseLong,
	 * so a non-numeric id throws NumberFormatException.
	 */
	private void deletelocalall(Activity context) {
		int result = mCalendarHelper.delEvents(context, Long.parseLong(eventDao.getLocal_id()));
		if (result == -1 || result == 0) {
			Toast.makeText(context, R.string.deletefailed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.deletesucess, Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(), timeZone));
		// Every delete path sets MyApplication.needupdate to true after changing data.
		MyApplication.needupdate = true;
	}

	/**
	 * Circle-database counterpart of deletelocal. One-time events are deleted whole after
	 * confirmation. Repeating ones always show three rows, 0 this, 1 following and 2 all, which
	 * map to deletethis, deletefeture and deleteall. Either way, the members in getNotifyMembers
	 * are notified afterwards.
	 */
	private void deletedialog() {
		if (eventDao.getRepeat().equals("one time event")) {
			AlertDialog.Builder builder = new Builder(context);
			builder.setMessage(R.string.deleteeventtap).setPositiveButton(R.string.dialogok, null)
					.setNegativeButton(R.string.dialogcancel, null);
			final AlertDialog dialog = builder.create();
			dialog.show();

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deleteall();
					longClickInterface.refresh();
					publish(eventDao, null, null, null, null, eventDao.getNotifyMembers());
				}

			});
		} else {

			savewhich = -1;
			View layout = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null);

			AlertDialog.Builder builder = new Builder(context);
			builder.setView(layout).setTitle(R.string.dialogdelete).setPositiveButton(R.string.dialogok, null)
					.setNegativeButton(R.string.dialogcancel, null);
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			ListView choice_item_lv = (ListView) layout.findViewById(R.id.choice_item_lv);
			ArrayList<String> choices = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.delete_repeating_labels)));
			choice_item_lv.setAdapter(new ArrayAdapter<String>(context, R.layout.my_simple_list_item_single_choice, choices));
			choice_item_lv.setDivider(null);
			RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.cancel);
			if (savewhich == -1) {
				ok.setEnabled(false);

			}
			choice_item_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					savewhich = arg2;
					ok.setEnabled(true);
				}
			});
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// "this and following" from the first occurrence means all
					if (savewhich == 1) {
						if (eventDao != null) {
							if (eventDao.getRepeatStartTime() == eventDao.getEventstarttime()) {
								savewhich = 2;
							}
						}
					}
					switch (savewhich) {
					case 0:
						deletethis();
						longClickInterface.refresh();
						break;
					case 1:
						deletefeture();
						longClickInterface.refresh();
						break;
					case 2:
						deleteall();
						longClickInterface.refresh();
						break;
					default:
						break;
					}
					// publish runs after any row and reads the event fields as they are after the
					// change, which for deletefeture means the shortened rule.
					publish(eventDao, null, null, null, null, eventDao.getNotifyMembers());
				}
			});
		}
	}

	/**
	 * Soft-deletes the whole series: the event is flagged and timestamped, then handed to
	 * updatedelete.
	 */
	private void deleteall() {
		eventDao.setHasDeleted(1);
		eventDao.setLastUpdatateTime(System.currentTimeMillis());
		db.updatedelete(eventDao, userDao.getUserID(), userDao.getUserName());
		Intent intent = new Intent();
		intent.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(), timeZone));
		MyApplication.needupdate = true;
	}

	/**
	 * Builds a new record with a fresh random ID that links back to the series through
	 * OriginalEventID and the tapped occurrence's original start and end. The copied title, place
	 * and color keep it recognisable, and insertevent stores it.
	 */
	private void deletethis() {

		// a deleted one-time exception marks this occurrence as removed
		EventDao oneEventDao = new EventDao();
		oneEventDao.setContent(eventDao.getContent());
		oneEventDao.seteCircleID(eventDao.geteCircleID());

		oneEventDao.setEventID(UUID.randomUUID().toString());
		oneEventDao.setHasDeleted(1);
		oneEventDao.setLastUpdatateTime(System.currentTimeMillis());
		oneEventDao.setOriginalEventID(eventDao.getEventID());
		oneEventDao.setOriginalStartTime(eventDao.getRepeatStartTime());
		oneEventDao.setOriginalEndTime(eventDao.getRepeatEndTime());
		oneEventDao.setRepeat("one time event");
		oneEventDao.setWhoMembers("");
		oneEventDao.setRepeatIsAllDay(eventDao.getRepeatIsAllDay());
		oneEventDao.setRepeatStartTime(eventDao.getRepeatStartTime());
		oneEventDao.setRepeatEndTime(eventDao.getRepeatEndTime());
		oneEventDao.setTitle(eventDao.getTitle());
		oneEventDao.setWhere(eventDao.getWhere());
		oneEventDao.setWhoEdit("Android");
		oneEventDao.setSharebylocal(0);
		oneEventDao.setSyncstatus(1);
		oneEventDao.setShowcolor(eventDao.getShowcolor());
		db.insertevent(oneEventDao, true, userDao.getUserID(), userDao.getUserName());
		Intent intent = new Intent();
		intent.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(), timeZone));
		MyApplication.needupdate = true;
	}

	/**
	 * Ends a circle-database series before the tapped occurrence by rewriting the repeat rule:
	 * UNTIL is set or replaced, COUNT is dropped and WKST is moved to the end. The stored start
	 * and end are then rebased onto the series start.
	 */
	private void deletefeture() {
		String repeatstring = eventDao.getRepeat();

		String UNTILRULE = "";
		String WIID = "";
		long until = 0;
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

		// All-day series cut off at the previous UTC day. Timed series cut off at 23:59:59 of the
		// previous day in the app time zone; for example, an occurrence at 10 March 09:00 gives 9
		// March 23:59:59.
		if (eventDao.getRepeatIsAllDay() == 1) {
			calendar.setTimeInMillis(eventDao.getRepeatStartTime());
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			until = calendar.getTimeInMillis();
		} else {
			calendar.setTimeZone(timeZone);
			calendar.setTimeInMillis(eventDao.getRepeatStartTime());
			calendar.add(Calendar.DAY_OF_MONTH, -1);

			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			until = calendar.getTimeInMillis();
		}
		// UNTILRULE2 always ends in ';', so it can either replace an existing UNTIL in place or be
		// appended.
		String UNTILRULE2 = "UNTIL=" + DateFormateHelper.format2445(until) + ";";

		// WKST is taken out here and appended again at the end
		if (repeatstring.contains("WKST")) {
			// The value runs from after "WKST=" to the next ';' or the end of the string. The
			// trailing ';' is removed only when present, so a WKST at the very end of the rule is
			// removed as well.
			int start = repeatstring.indexOf("WKST=") + 5;
			String temp = "";
			for (int i = start; i < repeatstring.length(); i++) {
				if ((i < repeatstring.length()) && (repeatstring.charAt(i) == ';')) {
					break;
				}
				temp = temp + repeatstring.charAt(i);
			}

			WIID = "WKST=" + temp + ";";
			if (!repeatstring.contains(WIID)) {
				WIID = "WKST=" + temp;
			}
			repeatstring = repeatstring.replace(WIID, "");
		}
		// COUNT is removed outright because an RRULE may not carry both COUNT and UNTIL. It is
		// scanned the same way as WKST.
		if (repeatstring.contains("COUNT")) {
			int start = repeatstring.indexOf("COUNT=") + 6;
			String temp = "";
			for (int i = start; i < repeatstring.length(); i++) {
				if ((i < repeatstring.length()) && (repeatstring.charAt(i) == ';')) {
					break;
				}
				temp = temp + repeatstring.charAt(i);
			}

			String COUNTRULE = "COUNT=" + temp + ";";
			if (!repeatstring.contains(COUNTRULE)) {
				COUNTRULE = "COUNT=" + temp;
			}
			repeatstring = repeatstring.replace(COUNTRULE, "");
		}
		// An existing UNTIL is replaced in place. Otherwise the new one is appended, with a ';'
		// separator added only when the rule does not already end with one.
		if (repeatstring.contains("UNTIL")) {
			int start = repeatstring.indexOf("UNTIL=") + 6;
			String temp = "";
			for (int i = start; i < repeatstring.length(); i++) {
				if ((i < repeatstring.length()) && (repeatstring.charAt(i) == ';')) {
					break;
				}
				temp = temp + repeatstring.charAt(i);
			}

			UNTILRULE = "UNTIL=" + temp + ";";
			if (!repeatstring.contains(UNTILRULE)) {
				UNTILRULE = "UNTIL=" + temp;
			}
			repeatstring = repeatstring.replace(UNTILRULE, UNTILRULE2);
		} else {
			if (repeatstring.length() >= 1) {
				if (repeatstring.substring(repeatstring.length() - 1, repeatstring.length()).equals(";")) {

					repeatstring = repeatstring + UNTILRULE2;

				} else {

					repeatstring = repeatstring + ";" + UNTILRULE2;

				}
			} else {
				repeatstring = repeatstring + UNTILRULE2;
			}

		}

		// WIID is put back after UNTIL. For example, "FREQ=WEEKLY;WKST=SU;COUNT=5" first loses
		// "WKST=SU;" and then "COUNT=5", giving "FREQ=WEEKLY;", which ends as
		// "FREQ=WEEKLY;UNTIL=...;WKST=SU;".
		repeatstring = repeatstring + WIID;
		eventDao.setRepeat(repeatstring);
		eventDao.setLastUpdatateTime(System.currentTimeMillis());
		// The end is computed before the start is overwritten because it reads the old start. For
		// example, start 1000, end 4600 and eventstarttime 100 give end 3700 and start 100, so the
		// length stays 3600.
		eventDao.setRepeatEndTime(eventDao.getEventstarttime() + eventDao.getRepeatEndTime() - eventDao.getRepeatStartTime());
		eventDao.setRepeatStartTime(eventDao.getEventstarttime());
		db.updaterepeat(eventDao, userDao.getUserID(), userDao.getUserName());
		Intent intent = new Intent();
		intent.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(), timeZone));
		MyApplication.needupdate = true;
	}

	/**
	 * Opens CircleEvent in update mode for a device event, and the result comes back to the
	 * activity with request code 1. One-time events go straight in with savewhich 1. Repeating
	 * ones first offer a choice list, and the chosen row is remapped before launch.
	 */
	private void editlocaldailog() {
		if (eventDao.getRepeat().equals("one time event")) {
			Intent intent = new Intent();
			intent.setClass(context, CircleEvent.class);
			Bundle bundle = new Bundle();
			savewhich = 1;
			bundle.putInt("savewhich", savewhich);
			bundle.putInt("neworupdate", 1);
			bundle.putSerializable("eventdao", eventDao);
			Log.v("mtest", eventDao.getOriginalEndTime() + "endtime");
			intent.putExtras(bundle);
			context.startActivityForResult(intent, 1);
		} else {
			ArrayList<String> choices;
			savewhich = -1;
			if (eventDao.getEvent_sync_id() != null) {
				choices = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.delete_repeating_labels)));
			} else {
				choices = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.delete_repeating_noonlythislabel)));
			}

			View layout = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null);

			AlertDialog.Builder builder = new Builder(context);
			builder.setView(layout).setTitle(R.string.dialogedit).setPositiveButton(R.string.dialogok, null)
					.setNegativeButton(R.string.dialogcancel, null);
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			ListView choice_item_lv = (ListView) layout.findViewById(R.id.choice_item_lv);
			choice_item_lv.setAdapter(new ArrayAdapter<String>(context, R.layout.my_simple_list_item_single_choice, choices));
			choice_item_lv.setDivider(null);
			if (savewhich == -1) {
				ok.setEnabled(false);
			}
			choice_item_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					savewhich = arg2;
					ok.setEnabled(true);
				}
			});
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(context, CircleEvent.class);
					Bundle bundle = new Bundle();
					// Without a sync id, the two rows already equal the codes passed on, 0 and 1.
					// With one, row 0 becomes 2 and sets the repeat of the eventDao field itself
					// to "one time event", row 1 becomes 0 and row 2 becomes 1.
					if (eventDao.getEvent_sync_id() == null) {
						switch (savewhich) {
						case 0:
							savewhich = 0;
							break;
						case 1:
							savewhich = 1;
							break;
						default:
							break;
						}
					} else {
						switch (savewhich) {
						case 0:
							savewhich = 2;
							eventDao.setRepeat("one time event");
							break;
						case 1:
							savewhich = 0;
							break;
						case 2:
							savewhich = 1;
							break;
						default:
							break;
						}
					}

					bundle.putInt("savewhich", savewhich);
					bundle.putInt("neworupdate", 1);
					bundle.putSerializable("eventdao", eventDao);
					intent.putExtras(bundle);
					context.startActivityForResult(intent, 1);
				}
			});
		}
	}

	/**
	 * Same flow for circle-database events, except the list always has the three rows. Row 0
	 * becomes 2 with the repeat set to "one time event", row 1 becomes 0 and row 2 becomes 1.
	 */
	private void eventchoosedialog() {

		if (eventDao.getRepeat().equals("one time event")) {
			Intent intent = new Intent();
			intent.setClass(context, CircleEvent.class);
			Bundle bundle = new Bundle();
			savewhich = 1;
			bundle.putInt("savewhich", savewhich);
			bundle.putInt("neworupdate", 1);
			bundle.putSerializable("eventdao", eventDao);
			Log.v("mtest", eventDao.getOriginalEndTime() + "endtime");
			intent.putExtras(bundle);
			context.startActivityForResult(intent, 1);
		} else {
			savewhich = -1;
			View layout = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null);

			AlertDialog.Builder builder = new Builder(context);
			builder.setView(layout).setTitle(R.string.dialogedit).setPositiveButton(R.string.dialogok, null)
					.setNegativeButton(R.string.dialogcancel, null);
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// The OK listener is attached before the list is filled. The order does not matter,
			// because OK stays disabled until a row is tapped.
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(context, CircleEvent.class);
					Bundle bundle = new Bundle();

					switch (savewhich) {
					case 0:
						savewhich = 2;
						eventDao.setRepeat("one time event");
						break;
					case 1:
						savewhich = 0;
						break;
					case 2:
						savewhich = 1;
						break;
					default:
						break;
					}
					bundle.putInt("savewhich", savewhich);
					bundle.putInt("neworupdate", 1);
					bundle.putSerializable("eventdao", eventDao);
					intent.putExtras(bundle);
					context.startActivityForResult(intent, 1);
				}
			});
			ListView choice_item_lv = (ListView) layout.findViewById(R.id.choice_item_lv);
			ArrayList<String> choices = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.delete_repeating_labels)));
			choice_item_lv.setAdapter(new ArrayAdapter<String>(context, R.layout.my_simple_list_item_single_choice, choices));
			choice_item_lv.setDivider(null);
			if (savewhich == -1) {
				ok.setEnabled(false);
			}
			choice_item_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					savewhich = arg2;
					ok.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Linear search of the circle members by user ID. It returns the last match, or null when the
	 * ID is absent or the list is empty.
	 */
	private UserDao getuser(String email) {
		UserDao userDao1 = null;
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(email)) {
				userDao1 = userDaos.get(i);
			}
		}
		return userDao1;
	}

	/**
	 * Clears the item fields set by showlongclick. Call it only after the menu and its follow-up
	 * dialogs are finished, because their handlers read these fields.
	 */
	public void disponse() {
		noteDao = null;
		taskDao = null;
		eventDao = null;
		birthdayDao = null;
		contactsDao = null;
	}
}
