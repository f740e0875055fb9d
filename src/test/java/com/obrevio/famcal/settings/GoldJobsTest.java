/*
 * Checks what a family without Gold meets: the ads banner, Gold-only entries that open the Gold
 * screen, a seasonal offer that cannot sell, and a store reply of "paid" that unlocks nothing. The
 * SettingsScreens helpers launch and follow the screens, and each test asserts MyApplication.isIAB
 * stays false. The last test swaps billing for PaidBilling, whose purchases verify only under a
 * key the test generates. The app checks purchases against its own key instead, so the account
 * stays free.
 */
package com.obrevio.famcal.settings;

import static com.obrevio.famcal.settings.SettingsScreens.click;
import static com.obrevio.famcal.settings.SettingsScreens.main;
import static com.obrevio.famcal.settings.SettingsScreens.next;
import static com.obrevio.famcal.settings.SettingsScreens.screen;
import static com.obrevio.famcal.settings.SettingsScreens.settings;
import static com.obrevio.famcal.settings.SettingsScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.GoldHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.widget.WidgetIntent;
import com.obrevio.huawei.iap.CipherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Gold screen, its seasonal offer, the ads banner and the Gold gates of a family that has not paid. */
@RunWith(RobolectricTestRunner.class)
public class GoldJobsTest {

    @Test
    @Config(qualifiers = "w411dp-h891dp") // the drawer's nine entries on one screen
    public void aFreeFamilySeesTheBannerAndMeetsTheGoldGates() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        Activity main = main(family);
        assertEquals(View.VISIBLE, main.findViewById(R.id.google_adview).getVisibility());

        RecyclerView drawer = main.findViewById(R.id.left_lv);
        FamilyFixture.idle();
        // Position 8 is the ninth entry, export; the tall qualifier lets its holder be laid out,
        // since holders exist only for positions on screen.
        View export = drawer.findViewHolderForAdapterPosition(8).itemView;
        assertEquals(View.VISIBLE, export.findViewById(R.id.free_icon).getVisibility());
        export.findViewById(R.id.item_rl).performClick();
        // The "from" extra tells CircleGold which gate sent the user: 5 for export here, 3 for the
        // lapsed-Gold reminder below.
        assertEquals("export is Gold: the Gold screen opens instead", 5,
                started(main, "com.obrevio.famcal.activity.CircleGold").getIntExtra("from", 0));

        // a birthday tapped in a widget, once Gold has lapsed: the main screen opens with the Gold reminder
        Intent tapped = new Intent().putExtra("which", 5).putExtra("tplocalpk", "birthday-1");
        // which 5 with a birthday key is the birthday tap a widget row hands WidgetIntent.
        Robolectric.buildActivity(WidgetIntent.class, tapped).setup();
        Activity reminded = next(main, "com.obrevio.famcal.activity.MainActivity");
        AlertDialog reminder = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(family.app.getString(R.string.neverbuy), shadowOf(reminder).getMessage().toString());
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(3, started(reminded, "com.obrevio.famcal.activity.CircleGold").getIntExtra("from", 0));
        assertFalse(MyApplication.isIAB);
    }

    @Test
    public void theSeasonalOfferShowsItsPricesButSellsNothing() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        Activity main = main(family);
        // Sets the season flag directly so the offer screen opens in its seasonal layout.
        SPHelper.getInstance(family.app).setIschristmas(true); // as the offer's days (Dec 23 2019 - Jan 1 2020) left it
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.title_christmas_rl, 0);
        Activity offer = next(main, "com.obrevio.famcal.activity.ChristmasActivity");
        assertEquals(View.VISIBLE, offer.findViewById(R.id.christmas_lin).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.normal_rl).getVisibility());
        assertEquals("$2.00", ((TextView) offer.findViewById(R.id.chrimoney_tv1)).getText().toString());
        assertEquals("$25.00", ((TextView) offer.findViewById(R.id.chrimoney_tv3)).getText().toString());
        offer.findViewById(R.id.christmas_buy3).performClick();
        FamilyFixture.idle();
        // The purchase fails with the billing layer's message, and the offer screen stays open.
        assertEquals("60005: Purchases are not available", ShadowToast.getTextOfLatestToast());
        assertFalse(offer.isFinishing());
        assertFalse(MyApplication.isIAB);

        // A later start clears the flag; the await polls because the clearing depends on a server
        // answer.
        family.start(); // the next start asks the server's date: the season is over
        FamilyFixture.await(() -> !SPHelper.getInstance(family.app).isIschristmas());
    }

    @Test
    @Config(shadows = PaidBilling.class, instrumentedPackages = "com.huawei.hms.iap")
    public void aStoreAnsweringPaidUnlocksNothingWithoutTheAppsSignature() throws Exception {
        // The signature verifies under the test's own public key, so the refusal below comes from
        // the app's key check, not from a malformed signature.
        assertTrue("the purchase is well signed, by a key of the test's own",
                CipherUtil.doCheck(PaidBilling.LIFETIME, PaidBilling.SIGNATURE, PaidBilling.publicKey()));
        FamilyFixture family = FamilyFixture.signUp();
        Activity hub = settings(main(family));
        click(screen(hub), "circle_gold");
        Activity gold = next(hub, "com.obrevio.famcal.activity.CircleGold");
        gold.findViewById(R.id.buy_lin2).performClick();
        FamilyFixture.idle();
        // The PAY intent comes from PaidBilling's startResolutionForResult; feeding RESULT_OK back
        // makes the app parse a signed lifetime purchase.
        Intent pay = shadowOf(gold).getNextStartedActivityForResult().intent;
        assertEquals("com.huawei.hms.iap.PAY", pay.getAction());
        shadowOf(gold).receiveResult(pay, Activity.RESULT_OK, new Intent());
        FamilyFixture.idle();

        assertEquals("Pay successful,sign failed", ShadowToast.getTextOfLatestToast());
        assertFalse(gold.isFinishing());
        assertFalse(MyApplication.isIAB);
        UserDao ann = new CircleDBHelper(family.app).getuserbyuserID(family.email);
        // Gold stays off, and the spare field keeps GoldHelper.freebuykey, the value it had before
        // the refused purchase.
        assertEquals(0, ann.getIsgold());
        assertEquals(GoldHelper.freebuykey, ann.getUserSpareField3());
        assertNotNull("the hub still offers Gold", screen(settings(main(family))).findPreference("circle_gold"));
    }
}
