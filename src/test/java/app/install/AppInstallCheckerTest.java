/*
 * Runs under Robolectric and checks that AppInstallChecker reports false until a package with the
 * expected store package name is registered with the shadow package manager, and true after that.
 */
package app.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallCheckerTest {
    @Test
    public void reportsWhetherStoreAppIsInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        AppInstallChecker checker = new AppInstallChecker(context);
        assertFalse(checker.isAppInstalled());

        PackageInfo store = new PackageInfo();
        store.packageName = "ru.vk.store";
        // The checker was built before the install, so this passes only if it queries the package
        // manager on every call.
        shadowOf(context.getPackageManager()).installPackage(store);
        assertTrue(checker.isAppInstalled());
    }
}
