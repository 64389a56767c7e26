/*
 * Implements InstallCheck by reading a package name from resources and asking PackageLookup for
 * it; a NameNotFoundException means not installed.
 */
package app.install

import android.content.Context
import android.content.pm.PackageManager
import app.R
import packages.PackageLookup

class AppInstallChecker(private val appContext: Context) : InstallCheck {
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            PackageLookup.getPackageInfo(appContext, packageName)
            // Reaching here means the lookup did not throw; the returned info is ignored.
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun isAppInstalled(): Boolean {
        return isPackageInstalled(appContext.getString(R.string.application_package_name))
    }
}
