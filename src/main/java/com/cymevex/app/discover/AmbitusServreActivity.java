package com.cymevex.app.discover;

import android.os.Bundle;
import android.view.View;

import com.landenia.app.base.BaseActivity;
import com.zhibao.store.R;

/**
 * 叫服务。Opened from the sample service screens (DisServerSortActivity, DisAmbitusActivity) with
 * no extras, so it shows only its title bar.
 */
public class AmbitusServreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a4_ambitus_servre);
		title.setText("叫服务");
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's exit is handled; other clicks do nothing.
		if (v.getId() == R.id.exit) {
			finish();
		}
	}
}
