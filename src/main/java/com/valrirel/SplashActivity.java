/*
 * Shows the app's version name under the splash layout and, 2000 ms later, runs SplashNavigator on
 * the main thread.
 */
package com.valrirel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.SplashNavigator;

/**
 * Splash screen showing the app version, then moving on after a short delay.
 */
public final class SplashActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        android.widget.TextView versionView = (android.widget.TextView) findViewById(R.id.version_text);
        try {
            android.content.pm.PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // The format gets the version name and an empty string as its second argument.
            versionView.setText(getString(R.string.version_format, versionName, ""));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the label is left blank and the splash still continues.
            versionView.setText("");
        }
        // Posting to the main looper runs the navigation on the UI thread after two seconds.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new SplashNavigator(this, (byte) 1), 2000);
    }
}
