/*
 * Exercises DbManagerTask end to end: sign-up with QUERY_USER, sign-in with FIND_USER and a
 * two-phone sync with GET_CIRCLE_DATA, plus an image upload through UploadModel and a download
 * through MSyncImageLoader. Each test starts from FamilyFixture.reset with a new random email, and
 * signup fixes circleID. freshphone then wipes the database, preferences and started activities,
 * so the later sign-in and download must rebuild the family from the remote side. The tasks finish
 * asynchronously, so every check waits in await, which keeps idling the main looper until the
 * condition holds.
 */
package com.obrevio.famcal.aws.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.AESHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.s3helper.MSyncImageLoader;
import com.obrevio.famcal.s3helper.UploadModel;
import com.obrevio.famcal.s3helper.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Account and sync through DbManagerTask against the cloud stand-ins (stubs/cloud, found through
 * FAMCAL_CLOUD): each test plays two phones by wiping the local database between them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbManagerTaskTest {
    private Application app;
    private SharedPreferences sp;
    private String email;
    private String circleID;
    /**
     * Set by the sync task's callback and polled by sync, which resets it first so that an earlier
     * sync cannot satisfy the wait.
     */
    private boolean refreshed;

    @Before
    public void setUp() throws Exception {
        FamilyFixture.reset();
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // A fresh address per test keeps accounts made by other tests or runs from clashing on the
        // remote side.
        email = "ann-" + UUID.randomUUID() + "@example.com";
    }

    @After
    public void backendUp() throws IOException {
        // Runs after every test, so a test that takes the backend down does not leave it down for
        // the next one.
        backend(true);
    }

    @Test
    public void signUpThenSignInOnAFreshDatabaseGetsTheCircle() throws Exception {
        signup();
        // Sign-up is expected to restart StartActivity and leave the session in the preferences.
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, sp.getString("userID", ""));
        assertTrue(sp.getBoolean("hassingin", false));

        freshphone();
        // Signing in on the wiped phone must bring back the same circleID and the owner's
        // registered record from the remote data.
        signin("pw");
        assertEquals(circleID, sp.getString("circleID", ""));
        assertTrue(sp.getBoolean("hassingin", false));
        UserDao owner = new CircleDBHelper(app).getuserbyuserID(email);
        assertEquals("Ann", owner.getUserName());
        assertTrue(owner.isRegister());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        signup();
        freshphone();
        DbManagerTask task = task();
        // Set up exactly as signin does, except that the password is encoded from a different
        // string.
        task.setformfirst(true);
        task.setemailandpassword(email, AESHelper.encode("not the password"), null);
        task.executeOnExecutor(DbManagerType.FIND_USER);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.cloud_wrongpassword), ShadowToast.getTextOfLatestToast());
        assertFalse(sp.getBoolean("hassingin", false));
        // A refused sign-in must start no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEventAndATaskReachTheOtherPhone() throws Exception {
        shareEventAndTask();
    }

    @Test
    public void anEventAndATaskReachTheOtherPhoneWithTheBackendDown() throws Exception {
        // Repeats the sharing run after asking the server, through backend(false), to report its
        // backend down, and the run must still pass.
        backend(false);
        shareEventAndTask();
    }

    @Test
    public void aPhotoRoundTripsThroughS3() throws Exception {
        // The file is named after the uuid that the loader later asks for, so both ends of the
        // round trip meet on that name.
        String uuid = UUID.randomUUID() + "_s";
        File photo = new File(app.getCacheDir(), uuid);
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        new UploadModel(app, photo.getPath(), new TransferManager(Util.getCredProvider(app))).upload();

        MSyncImageLoader loader = new MSyncImageLoader();
        // A separate downloads folder keeps the loaded copy apart from the uploaded file in the
        // cache root.
        loader.setCacheDir(new File(app.getCacheDir(), "downloads").getPath());
        final Bitmap[] loaded = new Bitmap[1];
        loader.loadimage(uuid, app, uuid, new MSyncImageLoader.OnImageLoadListener() {
            @Override
            public void onLoaded(String tag, Bitmap bitmap) {
                loaded[0] = bitmap;
            }

            @Override
            public void onFailed(IOException e, String tag) {
            }
        });
        // Completion is signalled by a downloadok broadcast; onFailed does nothing, so a failed
        // load shows up only as this wait timing out or as loaded[0] staying null.
        await(() -> downloadok() != null);
        assertEquals(uuid, downloadok().getStringExtra("uuid"));
        assertFalse(downloadok().getBooleanExtra("failed", false));
        assertEquals(16, loaded[0].getWidth());
        // The cached image must keep the fill colour that was written into every pixel.
        assertEquals(0xff3366cc, loader.loadcaceimage(uuid).getPixel(3, 3));
    }

    /**
     * Scans every broadcast sent so far and returns the first one with action downloadok, or null
     * if there is none.
     */
    private Intent downloadok() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("downloadok".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private void shareEventAndTask() throws Exception {
        signup();
        CircleDBHelper db = new CircleDBHelper(app);
        // The event's times derive from now: it runs from one hour ahead (3600000 ms) to two hours
        // ahead (7200000 ms).
        long now = System.currentTimeMillis();
        EventDao event = new EventDao();
        event.seteCircleID(circleID);
        event.setEventID(UUID.randomUUID().toString());
        event.setTitle("Swimming");
        event.setRepeat("one time event");
        event.setRepeatStartTime(now + 3600000);
        event.setRepeatEndTime(now + 7200000);
        event.setWhoMembers(email);
        event.setLastUpdatateTime(now);
        db.insertevent(event, true, email, "Ann");
        TaskDao list = new TaskDao();
        list.setTpCircleID(circleID);
        list.setTpLocalPK(UUID.randomUUID().toString());
        list.setTpTitle("Groceries");
        list.setTpIsList(true);
        list.setTpShareEmails(email);
        list.setLastUpdateTime(now);
        // The list is inserted first, and the task then points to it through setTpLocalFK, with
        // the list's title passed along.
        db.inserttask(list, true, email, "Ann", null);
        TaskDao task = new TaskDao();
        task.setTpCircleID(circleID);
        task.setTpLocalPK(UUID.randomUUID().toString());
        task.setTpLocalFK(list.getTpLocalPK());
        task.setTpTitle("Buy milk");
        task.setTpShareEmails(email);
        task.setLastUpdateTime(now);
        db.inserttask(task, true, email, "Ann", "Groceries");
        sync(false);
        // After the upload sync, geteventneedupload for the circle must be empty, showing that the
        // inserted event went up.
        assertTrue(db.geteventneedupload(circleID).isEmpty());
        // another phone of the family saves an anniversary, leaving its deleted flag out
        FamilyAllData wedding = new FamilyAllData();
        wedding.setDataID(UUID.randomUUID().toString());
        wedding.setDataFamilyID(circleID);
        wedding.setDataType(6);
        wedding.setDataTitle("Wedding");
        wedding.setDataDate(DateFormateHelper.get15Stringtime(1433116800000L));
        wedding.setDataUpdateTime(DateFormateHelper.get15Stringtime(System.currentTimeMillis()));
        // Saved straight through DynamoDBMapper, outside the app, so the download meets a record
        // the app did not create.
        new DynamoDBMapper(new AmazonClientManager(app).ddb()).save(wedding);

        freshphone();
        signin("pw");
        // The second phone signs in and only downloads; the helper is recreated because the
        // database file under the old one was deleted.
        sync(true);
        db = new CircleDBHelper(app);
        assertEquals("Swimming", db.geteventbyeventid(event.getEventID()).get(0).getTitle());
        boolean hastask = false;
        for (TaskDao t : db.gettaskbycircleid(circleID)) {
            hastask |= t.getTpLocalPK().equals(task.getTpLocalPK()) && t.getTpTitle().equals("Buy milk");
            if (t.getTpLocalPK().equals(list.getTpLocalPK())) {
                // A list that comes from the remote side must arrive with isshowlist set to 1.
                assertEquals("a list from the cloud shows", 1, t.getIsshowlist());
            }
        }
        assertTrue(hastask);
        AnnivDao anniversary = db.getAnniversById(circleID, wedding.getDataID());
        // The anniversary is looked up by its data id within the circle and must keep its title.
        assertNotNull("the anniversary without a deleted flag was not saved", anniversary);
        assertEquals("Wedding", anniversary.getTitle());
    }

    private DbManagerTask task() {
        return new DbManagerTask(app, new AmazonClientManager(app), new CircleDBHelper(app));
    }

    private void signup() throws Exception {
        circleID = UUID.randomUUID().toString();
        DbManagerTask task = task();
        // circleID is kept in the field because the sync and the later checks compare against it.
        task.setnewuserinfo(circleID, UUID.randomUUID().toString(), "Ann", true, 5, 0);
        task.setemailandpassword(email, AESHelper.encode("pw"), null);
        task.executeOnExecutor(DbManagerType.QUERY_USER);
        // Sign-up ends by starting an activity, so the wait watches the started queue and leaves
        // that intent queued for the first test to inspect.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    private void signin(String password) throws Exception {
        DbManagerTask task = task();
        task.setformfirst(true);
        // The email is sent in upper case, so the sign-in must match addresses regardless of case
        // for the circle to come back.
        task.setemailandpassword(email.toUpperCase(), AESHelper.encode(password), null);
        task.executeOnExecutor(DbManagerType.FIND_USER);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Cleared so that a later wait on the started queue does not see this sign-in's activity.
        shadowOf(app).clearNextStartedActivities();
    }

    private void sync(boolean justdownload) throws Exception {
        refreshed = false;
        DbManagerTask task = task();
        task.setinterface(() -> refreshed = true);
        task.setuserandcircleid(sp.getString("circleID", ""), sp.getString("userID", ""));
        // The first phone syncs with false to upload, and the second phone syncs with true to
        // download only.
        task.setjustdownload(justdownload, false);
        task.executeOnExecutor(DbManagerType.GET_CIRCLE_DATA);
        await(() -> refreshed);
    }

    /** A second phone: no local database and no session. */
    private void freshphone() throws Exception {
        FamilyFixture.reset();
        // circle.db is deleted by name so that the next CircleDBHelper starts empty.
        app.deleteDatabase("circle.db");
        sp.edit().clear().commit();
        shadowOf(app).clearNextStartedActivities();
    }

    private static void backend(boolean up) throws IOException {
        // Asks the server at AmazonClientManager.CLOUD to turn the backend up or down, sending up
        // as 1 or 0, and requires an HTTP 200 reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(AmazonClientManager.CLOUD + "/standin/backend?up=" + (up ? 1 : 0)).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times with 50 ms sleeps, about 30 seconds in all, and idles the main
        // looper each round so that posted results and toasts are delivered; the final assert
        // fails with a message if the condition never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the job did not finish", done.getAsBoolean());
    }
}
