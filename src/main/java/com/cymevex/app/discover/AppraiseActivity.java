package com.cymevex.app.discover;

import android.os.Bundle;
import android.view.View;

import com.landenia.app.base.BaseActivity;
import com.zhibao.store.R;

/**
 * 评价。Opened from the sample service orders (MyOrderActivity's rows, OrderDetailActivity) with
 * no extras, so it shows only its title bar.
 */
public class AppraiseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a4_appraise);
		title.setText("评价");
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's exit is handled; other clicks do nothing.
		if (v.getId() == R.id.exit) {
			finish();
		}
	}
}
