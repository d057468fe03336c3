/*
 * Static getters and setters read and write one private preferences file; each setter writes a
 * single key, except saveMessage, which writes five, and applies it with apply(). Alongside the
 * stored values it keeps in-memory state that lasts only as long as the process: the billing
 * helper, whether billing has launched and whether an import is running. Reward time, licence
 * flags and message versions are combined here into the banner, licence and show-once decisions
 * that callers use.
 */
package camera.mujji.vintage.effect.digital.main;

import android.content.Context;
import android.content.SharedPreferences;

import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.utils.RealmDB;

/**
 * Process-wide settings kept in SharedPreferences, plus the shared RealmDB and billing helper.
 * initialize must run before any stored value is read or written.
 */
public class Settings {
    /**
     * How long a reward from a rewarded ad hides the banner.
     */
    public static final long REWARD_PERIOD = 24 * 60 * 60 * 1000L;

    /**
     * The file name and the keys below are what installs have already stored, so renaming one
     * would leave its saved value unread.
     */
    private static final String PREFERENCES = "settings";
    private static final String KEY_LICENSE = "license";
    private static final String KEY_CAMPAIGN_LICENSE = "campaign_license";
    private static final String KEY_PREMIUM_PRICE = "premium_price";
    private static final String KEY_PREMIUM_PRICE_MICROS = "premium_price_micros";
    private static final String KEY_CAMPAIGN_PRICE = "campaign_price";
    private static final String KEY_CAMPAIGN_PRICE_MICROS = "campaign_price_micros";
    private static final String KEY_LAUNCH_COUNTER = "launch_counter";
    private static final String KEY_NEW_FILM_DATE = "new_film_date";
    private static final String KEY_FILM_ID = "film_id";
    private static final String KEY_RESTORED_PICTURE_FILM_ID = "restored_picture_film_id";
    private static final String KEY_SPECIAL_TASK = "special_task_started";
    private static final String KEY_AUTO_SAVE = "auto_save";
    private static final String KEY_HIGH_RESOLUTION = "high_resolution";
    private static final String KEY_REWARD_TIME = "reward_time";
    private static final String KEY_MESSAGE_URL = "message_url";
    private static final String KEY_MESSAGE_TEXT = "message_text";
    private static final String KEY_MESSAGE_TITLE = "message_title";
    private static final String KEY_MESSAGE_VERSION = "message_version";
    private static final String KEY_MESSAGE_PURCHASE = "message_purchase";
    private static final String KEY_SHOWN_MESSAGE_VERSION = "shown_message_version";

    /**
     * Shared by every screen; Dialogs and MainActivity reach the billing helper through this
     * field.
     */
    public static IabHelper mHelper;

    private static SharedPreferences preferences;
    private static RealmDB realm;
    /**
     * volatile lets a write made on another thread be seen by the UI thread without locking.
     */
    private static volatile boolean billingsLaunched = false;
    private static volatile boolean importInProcess = false;

    /**
     * Binds the preferences to this context on every call, and opens the realm when there is none.
     */
    public static void initialize(Context context) {
        // Passing the application context keeps this static field from holding an activity.
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (getRealm() == null) {
            initRealm(context);
        }
    }

    public static void initRealm(Context context) {
        // Callers check getRealm for null first, as initialize and MainActivity do, so only one
        // shared instance is kept.
        realm = new RealmDB(context);
    }

    public static RealmDB getRealm() {
        return realm;
    }

    private static SharedPreferences.Editor edit() {
        // Each call opens a fresh editor; the chains end in apply, which returns at once and
        // writes to disk in the background.
        return preferences.edit();
    }

    public static void saveMessage(String url, String text, String title, int version, String purchase) {
        // All five message fields go in one apply, so readers see the new version and text
        // together.
        edit().putString(KEY_MESSAGE_URL, url)
                .putString(KEY_MESSAGE_TEXT, text)
                .putString(KEY_MESSAGE_TITLE, title)
                .putInt(KEY_MESSAGE_VERSION, version)
                .putString(KEY_MESSAGE_PURCHASE, purchase)
                .apply();
    }

    public static String getMessageUrl() {
        return preferences.getString(KEY_MESSAGE_URL, null);
    }

    public static String getMessageText() {
        return preferences.getString(KEY_MESSAGE_TEXT, null);
    }

    public static String getMessageTitle() {
        return preferences.getString(KEY_MESSAGE_TITLE, null);
    }

    public static String getMessagePurchase() {
        return preferences.getString(KEY_MESSAGE_PURCHASE, null);
    }

    /**
     * 0 when no message is saved.
     */
    public static int getMessageVersion() {
        return preferences.getInt(KEY_MESSAGE_VERSION, 0);
    }

    public static int getShownMessageVersion() {
        // This starts at 0, so any saved message with version 1 or above counts as unseen.
        return preferences.getInt(KEY_SHOWN_MESSAGE_VERSION, 0);
    }

    public static void setShownMessageVersion(int version) {
        edit().putInt(KEY_SHOWN_MESSAGE_VERSION, version).apply();
    }

    public static void setPremiumPrice(String price) {
        edit().putString(KEY_PREMIUM_PRICE, price).apply();
    }

    public static String getPremiumPrice() {
        return preferences.getString(KEY_PREMIUM_PRICE, null);
    }

    public static void setPremiumPriceMicros(long micros) {
        edit().putLong(KEY_PREMIUM_PRICE_MICROS, micros).apply();
    }

    public static void setPremiumCampaignPrice(String price) {
        edit().putString(KEY_CAMPAIGN_PRICE, price).apply();
    }

    public static void setPremiumCampaignPriceMicros(long micros) {
        edit().putLong(KEY_CAMPAIGN_PRICE_MICROS, micros).apply();
    }

    public static void saveLicense(boolean value) {
        edit().putBoolean(KEY_LICENSE, value).apply();
    }

    public static void saveCampaignLicense(boolean value) {
        edit().putBoolean(KEY_CAMPAIGN_LICENSE, value).apply();
    }

    /**
     * The licence check: true while the premium or the campaign licence is saved.
     */
    public static boolean hasUserProLicence() {
        return preferences.getBoolean(KEY_LICENSE, false) || preferences.getBoolean(KEY_CAMPAIGN_LICENSE, false);
    }

    public static void increaseLaunchCounter() {
        // Adds one to the stored count, so 0 becomes 1 on the first call.
        edit().putInt(KEY_LAUNCH_COUNTER, getLaunchCounter() + 1).apply();
    }

    public static int getLaunchCounter() {
        return preferences.getInt(KEY_LAUNCH_COUNTER, 0);
    }

    public static void setBillingsLaunched(boolean launched) {
        // Not persisted, so each process starts with false, and the buy button in Dialogs stays
        // disabled until this is set.
        billingsLaunched = launched;
    }

    public static boolean isBillingsLaunched() {
        return billingsLaunched;
    }

    /**
     * Milliseconds of the time a new film becomes available, 0 when none is set.
     */
    public static long getNewFilnDate() {
        // This reads the key that setNewFilmDate writes; clearNewFilmDate stores 0 rather than
        // removing it, so 0 always means unset.
        return preferences.getLong(KEY_NEW_FILM_DATE, 0);
    }

    public static void setNewFilmDate(long millis) {
        edit().putLong(KEY_NEW_FILM_DATE, millis).apply();
    }

    public static void clearNewFilmDate() {
        edit().putLong(KEY_NEW_FILM_DATE, 0).apply();
    }

    /**
     * 0 when there is no current film.
     */
    public static Long getFilmId() {
        // The primitive long is boxed, so a stored 0 or a missing key both give 0L, never null.
        return preferences.getLong(KEY_FILM_ID, 0);
    }

    public static void setCurrentFilmId(Long filmId) {
        // filmId is unboxed here, so it must not be null.
        edit().putLong(KEY_FILM_ID, filmId).apply();
    }

    public static void setRestoredPictureFilmId(Long filmId) {
        edit().putLong(KEY_RESTORED_PICTURE_FILM_ID, filmId).apply();
    }

    public static boolean specialTaskHasBeenStarted() {
        return preferences.getBoolean(KEY_SPECIAL_TASK, false);
    }

    public static boolean getAutoSavePhotosEnabled() {
        return preferences.getBoolean(KEY_AUTO_SAVE, false);
    }

    public static void setAutoSavePhotosEnabled(boolean enabled) {
        edit().putBoolean(KEY_AUTO_SAVE, enabled).apply();
    }

    public static boolean getUseHighResolution() {
        return preferences.getBoolean(KEY_HIGH_RESOLUTION, false);
    }

    public static void setUseHighResolution(boolean enabled) {
        edit().putBoolean(KEY_HIGH_RESOLUTION, enabled).apply();
    }

    public static boolean getRewardsEnabled() {
        // Always true; nothing is read from preferences.
        return true;
    }

    public static void addReward() {
        // Stores the moment the reward was earned, which showBanner measures elapsed time from.
        edit().putLong(KEY_REWARD_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * False while a reward added less than REWARD_PERIOD ago is active.
     */
    public static boolean showBanner() {
        // With no reward saved the stored time is 0, so the elapsed time is huge and the banner
        // shows. A reward added 23 hours ago gives 82,800,000 ms, which is less than 86,400,000,
        // so the banner stays hidden.
        return System.currentTimeMillis() - preferences.getLong(KEY_REWARD_TIME, 0) >= REWARD_PERIOD;
    }

    public static boolean isImportInProcess() {
        return importInProcess;
    }

    public static void setImportInProcess(boolean inProcess) {
        // Kept only in memory, so it is false again after the process restarts.
        importInProcess = inProcess;
    }
}
