/*
 * Robolectric tests across SplashActivity, MainActivity and GalleryActivity, and the Settings and
 * Utils rules behind them. They cover push messages, orientation-driven rotation, the settings
 * dialog, billing, rewards, back handling and inventory results. Billing runs against IabHelper's
 * test hooks, where grantPurchaseForTest makes the store own a SKU. Each test starts from
 * TestState.reset and drains the main looper after clicks so that posted work has run.
 */
package camera.mujji.vintage.effect.digital.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.TestState;
import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.billingUtils.IabResult;
import camera.mujji.vintage.effect.digital.billingUtils.Inventory;
import camera.mujji.vintage.effect.digital.billingUtils.Purchase;
import camera.mujji.vintage.effect.digital.main.services.TaskService;
import camera.mujji.vintage.effect.digital.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static GalleryActivity gallery() {
        return Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    /**
     * The extras mimic a push message, and the version extra decides whether the message is saved.
     */
    private static SplashActivity splash(String version) {
        Intent i = new Intent().putExtra("text", "Hello").putExtra("title", "News").putExtra("version", version).putExtra("purchase", "true");
        return Robolectric.buildActivity(SplashActivity.class, i).setup().get();
    }

    /**
     * Returns the latest dialog as an AlertDialog. If the click opened none, this is whichever
     * dialog came before.
     */
    private static AlertDialog click(GalleryActivity g, int id) {
        g.findViewById(id).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the upgrade dialog and confirms it. Whether a licence follows depends on what the
     * store owns.
     */
    private static void buy(GalleryActivity g) {
        click(g, R.id.upgrade).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // The splash forwards to MainActivity and finishes.
    @Test
    public void splashForwardsToMain() {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    // A numeric version is saved and shown once, then its purchase dialog can buy; "v3" is not saved.
    @Test
    public void pushMessageSavedAndShownOnce() {
        // "v3" is not numeric, so the version stays 0. "3" is saved, and MainActivity then shows
        // the message.
        splash("v3");
        assertEquals(0, Settings.getMessageVersion());
        splash("3");
        assertEquals(3, Settings.getMessageVersion());
        main();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Hello", ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.dismiss();
        idle();
        // Dismissing the message brings up the purchase dialog. Its positive button is enabled,
        // but buying gives no licence because the store owns nothing.
        AlertDialog p = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(p.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(Settings.hasUserProLicence());
        // A second MainActivity opens no new dialog, so the message is shown only once.
        main();
        assertSame(p, ShadowDialog.getLatestDialog());
    }

    // Orientation turns the controls (once per direction), the button opens the gallery, TASK_RESULT is toasted.
    @Test
    public void mainOrientationGalleryAndTaskResult() {
        MainActivity m = main();
        // A reading of 85 rotates the controls to 270. The same reading again leaves them alone
        // even after a manual reset. A reading of 2 gives 360 rather than 0, because correctAngle
        // takes the short turn from 270.
        m.mOrientationEventListener.onOrientationChanged(85);
        assertEquals(270f, m.findViewById(R.id.title).getRotation(), 0);
        m.findViewById(R.id.title).setRotation(0);
        m.mOrientationEventListener.onOrientationChanged(85);
        assertEquals(0f, m.findViewById(R.id.title).getRotation(), 0);
        m.mOrientationEventListener.onOrientationChanged(2);
        assertEquals(360f, m.findViewById(R.id.gallery_button).getRotation(), 0);
        m.findViewById(R.id.gallery_button).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // TaskService results arrive as a local broadcast, and MainActivity toasts the message
        // extra.
        LocalBroadcastManager.getInstance(m).sendBroadcast(new Intent(TaskService.TASK_RESULT).putExtra(TaskService.TASK_MESSAGE, "done"));
        idle();
        assertEquals("done", ShadowToast.getTextOfLatestToast());
    }

    // The gallery's settings dialog changes auto-save and high resolution.
    @Test
    public void settingsDialogChangesOptions() {
        AlertDialog d = click(gallery(), R.id.settings);
        // Clicking position 0 turns auto-save on and leaves high resolution off; clicking position
        // 1 then turns high resolution on.
        d.getListView().performItemClick(null, 0, 0);
        assertTrue(Settings.getAutoSavePhotosEnabled());
        assertFalse(Settings.getUseHighResolution());
        d.getListView().performItemClick(null, 1, 1);
        assertTrue(Settings.getUseHighResolution());
    }

    // Set-up leaves the user unpaid; buy fails until the store owns the purchase.
    @Test
    public void billingUnpaidThenGrantedPurchase() {
        GalleryActivity g = gallery();
        // Building the gallery alone launches billing.
        assertTrue(Settings.isBillingsLaunched());
        assertFalse(Settings.hasUserProLicence());
        buy(g);
        assertFalse(Settings.hasUserProLicence());
        // Once the store owns premium, the same buy flow gives the licence.
        IabHelper.grantPurchaseForTest("premium");
        buy(g);
        assertTrue(Settings.hasUserProLicence());
    }

    // The reward button plays the ad, hides the upsell views and saves the reward.
    @Test
    public void rewardHidesUpsell() {
        GalleryActivity g = gallery();
        View banner = g.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A single click hides the reward, upgrade and banner views and saves the reward.
        click(g, R.id.reward);
        for (int id : new int[]{R.id.reward, R.id.upgrade, R.id.banner}) {
            assertEquals(View.GONE, g.findViewById(id).getVisibility());
        }
        assertFalse(Settings.showBanner());
    }

    // Rule: correctAngle turns the short way in both directions and keeps near values.
    @Test
    public void correctAngle() {
        // 270 from 0 wraps to -90, 0 from 270 wraps to 360, and 180 from 90 differs by only 90 so
        // it is kept.
        assertEquals(-90, (int) Utils.correctAngle(270, 0));
        assertEquals(360, (int) Utils.correctAngle(0, 270));
        assertEquals(180, (int) Utils.correctAngle(180, 90));
    }

    // Rule: premium or campaign licence each give pro; neither does not.
    @Test
    public void licenceCheck() {
        assertFalse(Settings.hasUserProLicence());
        Settings.saveLicense(true);
        assertTrue(Settings.hasUserProLicence());
        // Clearing the premium licence first shows that the campaign licence alone gives pro.
        Settings.saveLicense(false);
        Settings.saveCampaignLicense(true);
        assertTrue(Settings.hasUserProLicence());
    }

    // Rule: a reward turns the banner off for REWARD_PERIOD only.
    @Test
    public void rewardTurnsBannerOffForPeriod() {
        assertTrue(Settings.showBanner());
        Settings.addReward();
        assertFalse(Settings.showBanner());
        // Backdating reward_time by exactly REWARD_PERIOD counts the period as elapsed, so the
        // banner returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putLong("reward_time", System.currentTimeMillis() - Settings.REWARD_PERIOD).commit();
        assertTrue(Settings.showBanner());
    }

    // Rule: back runs preBackPressedAction always, doBack while active, the default otherwise.
    @Test
    public void backDelegation() {
        MainActivity m = main();
        // The array and StringBuilder let the anonymous listener change state and record calls,
        // with p for preBackPressedAction and d for doBack.
        final boolean[] active = {true};
        final StringBuilder log = new StringBuilder();
        m.setOnBackPressedListener(new OnBackPressedListener() {
            public boolean isActive() { return active[0]; }
            public void preBackPressedAction() { log.append('p'); }
            public void doBack() { log.append('d'); }
        });
        // While active, back runs pre then doBack and the activity stays. Once inactive, back runs
        // pre only, and the default back then finishes the activity.
        m.onBackPressed();
        assertEquals("pd", log.toString());
        assertFalse(m.isFinishing());
        active[0] = false;
        m.onBackPressed();
        assertEquals("pdp", log.toString());
        assertTrue(m.isFinishing());
    }

    // Rule: inventory failure keeps the licence; owned sets it; missing or refunded clears it.
    @Test
    public void inventoryHandling() throws Exception {
        IabHelper.QueryInventoryFinishedListener l = main().mQueryFinishedListener;
        // The helper is built with a null context. Its test hooks answer queryInventoryAsync
        // before returning, as the asserts right after rely on.
        IabHelper helper = new IabHelper(null, "k");
        Settings.saveLicense(true);
        // A failing result with a null inventory leaves the licence saved earlier in place.
        l.onQueryInventoryFinished(new IabResult(6, "error"), null);
        assertTrue(Settings.hasUserProLicence());
        helper.queryInventoryAsync(true, null, null, l);
        assertFalse(Settings.hasUserProLicence());
        IabHelper.grantPurchaseForTest("premium");
        helper.queryInventoryAsync(true, null, null, l);
        assertTrue(Settings.hasUserProLicence());
        // The three-argument constructor is reached through reflection, with state 1 used as the
        // refunded purchase.
        Constructor<Purchase> c = Purchase.class.getDeclaredConstructor(String.class, String.class, int.class);
        c.setAccessible(true);
        final Purchase refunded = c.newInstance("premium", "o", 1);
        // The inventory returns the refunded purchase for premium only, and its non-completed
        // state clears the licence.
        l.onQueryInventoryFinished(new IabResult(0, "ok"), new Inventory() {
            public Purchase getPurchase(String sku) { return "premium".equals(sku) ? refunded : null; }
        });
        assertFalse(Settings.hasUserProLicence());
    }
}
