/*
 * Lists five reminder categories and opens RmSetRemindActivity for the one tapped. findView sets
 * each row's label and icon and registers the activity as its click listener. onClick maps the row
 * id to a type code under REMIND_TYPE, adds isAdd set to true and starts that screen. The exit id
 * finishes the activity instead.
 */
package com.cymevex.app.function.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.zhibao.zhibaocare.R;

/**
 * 提醒功能
 *
 */
public class RemindActivity extends BaseActivity {
	/**
	 * Intent extra key whose value is one of the five codes below, 1 to 5, one per row.
	 */
	public static final String REMIND_TYPE = "REMIND_TYPE";
	public static final int GET_UP_TYPE = 1;
	public static final int PHARMACY_TYPE = 2;
	public static final int ALARM_TYPE = 3;
	public static final int BIRTHDAY_TYPE = 4;
	public static final int SPORT_TYPE = 5;
	private RelativeLayout wakeup_rl;
	private RelativeLayout medications_rl;
	private RelativeLayout clock_rl;
	private RelativeLayout birthday_rl;
	private RelativeLayout exercise_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rem_medication_add_reminder);
		setTitleText(R.string.btn);

		findView();

	}

	private void findView() {
		// Lookups of item_tv and item_iv_left are scoped to each row because all five rows reuse
		// those child ids. A search from the activity root would return only the first match.
		LinearLayout l1 = (LinearLayout) findViewById(R.id.get_up_layout);
		l1.setOnClickListener(this);
		TextView l1TV = (TextView) l1.findViewById(R.id.item_tv);
		ImageView l1IV = (ImageView) l1.findViewById(R.id.item_iv_left);
		l1TV.setText(R.string.wakeup);
		l1IV.setBackgroundResource(R.drawable.get_up_remind_icon);

		LinearLayout l2 = (LinearLayout) findViewById(R.id.pharmacy_layout);
		l2.setOnClickListener(this);
		TextView l2TV = (TextView) l2.findViewById(R.id.item_tv);
		ImageView l2IV = (ImageView) l2.findViewById(R.id.item_iv_left);
		l2TV.setText(R.string.medications);
		l2IV.setBackgroundResource(R.drawable.pharmacy_remind_icon);

		LinearLayout l3 = (LinearLayout) findViewById(R.id.alarm_layout);
		l3.setOnClickListener(this);
		TextView l3TV = (TextView) l3.findViewById(R.id.item_tv);
		ImageView l3IV = (ImageView) l3.findViewById(R.id.item_iv_left);
		l3TV.setText(R.string.clock);
		l3IV.setBackgroundResource(R.drawable.alarm_remind_icon);

		LinearLayout l4 = (LinearLayout) findViewById(R.id.birthday_layout);
		l4.setOnClickListener(this);
		TextView l4TV = (TextView) l4.findViewById(R.id.item_tv);
		ImageView l4IV = (ImageView) l4.findViewById(R.id.item_iv_left);
		l4TV.setText(R.string.birthday);
		l4IV.setBackgroundResource(R.drawable.birthday_remind_icon);

		LinearLayout l5 = (LinearLayout) findViewById(R.id.sport_layout);
		l5.setOnClickListener(this);
		TextView l5TV = (TextView) l5.findViewById(R.id.item_tv);
		ImageView l5IV = (ImageView) l5.findViewById(R.id.item_iv_left);
		l5TV.setText(R.string.exercise);
		l5IV.setBackgroundResource(R.drawable.sport_remind_icon);

	}

	@Override
	public void onClick(View v) {
		// Built before the switch so each case only adds its type code. On exit the intent is
		// discarded unused.
		Intent intent = new Intent(this, RmSetRemindActivity.class);
		switch (v.getId()) {
		case R.id.get_up_layout:
			intent.putExtra(REMIND_TYPE, GET_UP_TYPE);
			break;
		case R.id.pharmacy_layout:
			intent.putExtra(REMIND_TYPE, PHARMACY_TYPE);
			break;
		case R.id.alarm_layout:
			intent.putExtra(REMIND_TYPE, ALARM_TYPE);
			break;
		case R.id.birthday_layout:
			intent.putExtra(REMIND_TYPE, BIRTHDAY_TYPE);
			break;
		case R.id.sport_layout:
			intent.putExtra(REMIND_TYPE, SPORT_TYPE);
			break;
		case R.id.exit:
			finish();
			// Returns rather than breaks, so no screen is started after finishing.
			return;

		// An unmatched id still reaches startActivity, with isAdd but without any REMIND_TYPE
		// extra.
		default:
			break;

		}
		// Example: tapping pharmacy_layout starts RmSetRemindActivity with REMIND_TYPE 2 and isAdd
		// true.
		intent.putExtra("isAdd", true);
		startActivity(intent);

	}

}
