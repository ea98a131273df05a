/*
 * Registers fake installed apps with Robolectric's shadow package manager. install builds a
 * PackageInfo whose ApplicationInfo points at a real temporary file, installs it, then adds a
 * MainActivity component with a MAIN/LAUNCHER filter. Tests must use the application from
 * context(), whose package manager is the one changed, to see these apps.
 */
package com.nordevio.controlcenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs apps into Robolectric's package manager, as the system would list them. */
final class TestApps {
    private TestApps() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** An app with a launcher activity and an APK file, as every installed app has. */
    static PackageInfo install(String packageName, String label) throws IOException {
        // The temp file holds the package name's UTF-8 bytes, is deleted when the JVM exits, and
        // both sourceDir and publicSourceDir point at it.
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), packageName.getBytes(StandardCharsets.UTF_8));
        String apkPath = apk.getPath();
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = apkPath;
        pi.applicationInfo.publicSourceDir = apkPath;
        ShadowPackageManager spm = shadowOf(context().getPackageManager());
        spm.installPackage(pi);
        // addActivityIfNotPresent leaves an existing component as is, so reinstalling a package
        // reuses it; the MAIN plus LAUNCHER filter makes it match launcher-intent queries.
        ComponentName cn = new ComponentName(packageName, packageName + ".MainActivity");
        spm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(cn, filter);
        return pi;
    }
}
