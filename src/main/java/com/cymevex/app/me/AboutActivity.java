/*
 * Fills the about page with the application label and the versionName read from the package
 * manager. The title view comes from BaseActivity.
 */
package com.cymevex.app.me;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.zhibao.zhibaocare.R;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a3_about);
		title.setText("关于我们");

		TextView appNameTV = (TextView) findViewById(R.id.a3_about_app_name);
		TextView versionTV = (TextView) findViewById(R.id.a3_about_version);
		// The label comes from the application entry in the manifest.
		appNameTV.setText(getApplicationInfo().loadLabel(getPackageManager()));
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTV.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, the version line stays blank.
			versionTV.setText("");
		}
	}
}
