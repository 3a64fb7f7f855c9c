/*
 * Fills the about screen's name and version from this app's own package record, and closes the
 * screen from the back bar.
 */
package com.calderio.colorful.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.calderio.colorful.R;
import com.calderio.colorful.databinding.LayoutBackActionBinding;

/**
 * Shows the app's name and version, as the package manager reports them.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The back bar is an included layout, so its binding is made from that layout's root view,
        // found by id.
        LayoutBackActionBinding.bind(findViewById(R.id.layout_back_action)).idIvBack.setOnClickListener(v -> finish());
        PackageManager pm = getPackageManager();
        try {
            // Flags 0 asks for no extra package data; only the label and versionName are read.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.id_tv_app_name)).setText(info.applicationInfo.loadLabel(pm));
            ((TextView) findViewById(R.id.id_tv_version)).setText(getString(R.string.string_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
