/*
 * Single static entry point that each test's setUp calls before building activities. It returns
 * the application context so callers can keep it.
 */
package camera.mujji.vintage.effect.digital;

import android.content.Context;
import android.support.v4.content.FileProvider;

import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.models.manual.Adjustment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Map;

/**
 * Puts the process-wide state back as a new install has it, since Robolectric keeps static fields
 * from one test to the next: an empty store, no purchase, no billing helper, settings unset, and
 * no file provider roots kept from an earlier test's folders.
 */
public final class TestState {

    public static Context reset() {
        Context context = RuntimeEnvironment.getApplication();
        // The default Realm file is deleted before initRealm runs, so the store reopens empty.
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        IabHelper.revokePurchasesForTest();
        // Cleared so that no billing helper from an earlier test is reused.
        Settings.mHelper = null;
        Settings.initRealm(context);
        Settings.initialize(context);
        Settings.setImportInProcess(false);
        Settings.setBillingsLaunched(false);
        Adjustment.init();
        // FileProvider caches path strategies per authority in the static sCache. Clearing it
        // makes the next getUriForFile rebuild its roots for this test's directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return context;
    }
}
