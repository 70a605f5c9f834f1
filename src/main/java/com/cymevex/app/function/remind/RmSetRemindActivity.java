/*
 * Lets the user create, edit or delete one reminder of a given type (get-up, pharmacy, alarm,
 * birthday, sport) and saves it to a server. Intent extras "bean", "REMIND_TYPE" and "isAdd" pick
 * the mode, then onCreate runs findView and setUIByTypeFlag to build the screen; in edit mode it
 * loads the bean's text, time and radio choice on top. Radio changes flow through onCheckedChanged
 * into the shared fields advance and repeat. The title-bar finish button turns the picker values
 * into epoch millis in time and posts an add or update, and the delete row posts a delete after a
 * confirm dialog. The Volley listeners read ret_code, send a broadcast limited to this app's
 * package and close the screen on success.
 */
package com.cymevex.app.function.remind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.landenia.side.filter.EmojiFilter;
import com.cymevex.app.data.RemindBean;
import com.cymevex.app.datepicker.DatePicker;
import com.cymevex.app.datepicker.TimePicker;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.activity.MedicationActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the checked-change callback so one handler serves both the option group and the
 * solar/lunar group; onClick is wired to this activity for the title button and delete row.
 */
public class RmSetRemindActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private LinearLayout mDeleteLayout;
	private TextView mRightView;

	private TextView mTitle;
	/**
	 * Reminder type from the REMIND_TYPE extra, PHARMACY_TYPE if absent; it picks the title and
	 * icon, what the two radio buttons mean, and how time is computed.
	 */
	private int typeFlag;
	private TimePicker mTimePicker;
	/**
	 * Set to the current time in findView and read again from the time picker on save.
	 */
	private int hour = -1;
	private int minute = -1;
	/**
	 * Non-birthday choice: -1 when rb1 is checked, 1 when rb2 is checked; setUIByTypeFlag forces 1
	 * for birthdays.
	 */
	private int repeat = -1;
	private RemindBean bean;
	private EditText mRemindContentET;
	private String mRemindContent;
	private RadioGroup itemGroup;
	private RadioButton radio1, radio2;
	private Context mContext;
	private DatePicker mDatePicker;
	private LinearLayout mDateLayout;
	/**
	 * Birthday only: 0 for rb1, 1 for rb2; starting at 1 makes a new birthday reminder preselect
	 * rb2.
	 */
	private int advance = 1;
	/**
	 * Epoch millis of the reminder, computed in onClick and sent as a decimal string.
	 */
	private long time;
	private int year, month, day;
	private RadioGroup calendarRG;
	/**
	 * False, the default, means edit mode, in which onCreate reads bean directly, so callers must
	 * pass "bean" then.
	 */
	private boolean isAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.remind_wakeup);
		setRightTitleText(com.zhibao.zhibaocare.R.string.finish);
		
		if (this.getIntent().hasExtra("bean")) {
			bean = (RemindBean) this.getIntent().getSerializableExtra("bean");
		}
		typeFlag = getIntent().getIntExtra("REMIND_TYPE", RemindActivity.PHARMACY_TYPE);
		isAdd = getIntent().getBooleanExtra("isAdd", false);

		mContext = this;
		findView();
		// Runs after findView on purpose so the bean's values replace the current-time defaults
		// set there.
		if (!isAdd) {
			mRemindContentET.setText(bean.getRemindContent());
			mRemindContentET.setSelection(mRemindContentET.getText().length());
			Calendar calendar = Calendar.getInstance();
			// The bean's time is a decimal millisecond string, the same form written by
			// setTime(time + "").
			calendar.setTimeInMillis(Long.parseLong(bean.getTime()));
			if (typeFlag == RemindActivity.BIRTHDAY_TYPE) {
				// Checking a button fires onCheckedChanged, which copies the bean's choice back
				// into advance (0 gives rb1, anything else rb2).
				itemGroup.check(bean.getAdvance() == 0 ? com.zhibao.zhibaocare.R.id.rb1 : com.zhibao.zhibaocare.R.id.rb2);
				mDatePicker.setDate(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
				mTimePicker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			} else {
				// A repeatType of -1 gives rb1 and repeat -1; any other value gives rb2, and the
				// listener sets repeat to 1.
				itemGroup.check(bean.getRepeatType() == -1 ? com.zhibao.zhibaocare.R.id.rb1 : com.zhibao.zhibaocare.R.id.rb2);
				mTimePicker.setTime(calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE));
			}
		}
	}

	private void findView() {
		mRightView = (TextView) findViewById(com.zhibao.zhibaocare.R.id.title_right_text);
		mTitle = (TextView) findViewById(org.welvavan.R.id.title);
		mRemindContentET = (EditText) findViewById(com.zhibao.zhibaocare.R.id.remind_content_et);
		itemGroup = (RadioGroup) findViewById(com.zhibao.zhibaocare.R.id.item_group);
		// Registered before the check calls below, so those calls already update repeat and
		// advance through onCheckedChanged.
		itemGroup.setOnCheckedChangeListener(this);
		radio1 = (RadioButton) findViewById(com.zhibao.zhibaocare.R.id.rb1);
		radio2 = (RadioButton) findViewById(com.zhibao.zhibaocare.R.id.rb2);
		mDeleteLayout = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.delete_remind_layout);

		mTimePicker = (TimePicker) findViewById(com.zhibao.zhibaocare.R.id.time_picker);
		mDateLayout = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.date_layout);
		mDatePicker = (DatePicker) findViewById(com.zhibao.zhibaocare.R.id.date_picker);
		mRightView.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		radio1.setText(com.zhibao.zhibaocare.R.string.rb1);
		radio2.setText(com.zhibao.zhibaocare.R.string.rb2);
		// repeat is still -1 here, so rb1 is checked.
		itemGroup.check(repeat == -1 ? com.zhibao.zhibaocare.R.id.rb1 : com.zhibao.zhibaocare.R.id.rb2);
		mTimePicker.setVisibility(View.VISIBLE);
		mTimePicker.init(Color.WHITE, new ColorDrawable(Color.parseColor("#cccccc")),
				-1, -1, 20, Color.parseColor("#2688ED"), Color.BLACK);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		mTimePicker.setTime(hour, minute);
		EmojiFilter.setEditTextNoSpecialText(this, mRemindContentET);
		// Relies on onCreate having set typeFlag and bean before findView is called.
		setUIByTypeFlag(typeFlag, bean);
		mDeleteLayout.setOnClickListener(this);
	}

	/**
	 * 根据提醒类型显示不同的图标
	 */
	private void setUIByTypeFlag(int typeFlag, RemindBean bean) {
		// An unknown type leaves the title and icon unchanged but still gets the non-birthday
		// setup below.
		switch (typeFlag) {
		case RemindActivity.GET_UP_TYPE:
			mTitle.setText(com.zhibao.zhibaocare.R.string.wakeup);
			setViewDrawableLeft(mRemindContentET, getResources().getDrawable(com.zhibao.zhibaocare.R.drawable.get_up_remind_icon));
			break;
		case RemindActivity.PHARMACY_TYPE:
			mTitle.setText(com.zhibao.zhibaocare.R.string.medications);
			setViewDrawableLeft(mRemindContentET, getResources().getDrawable(com.zhibao.zhibaocare.R.drawable.pharmacy_remind_icon));
			break;
		case RemindActivity.ALARM_TYPE:
			mTitle.setText(com.zhibao.zhibaocare.R.string.clock);
			setViewDrawableLeft(mRemindContentET, getResources().getDrawable(com.zhibao.zhibaocare.R.drawable.alarm_remind_icon));
			break;
		case RemindActivity.BIRTHDAY_TYPE:
			mTitle.setText(com.zhibao.zhibaocare.R.string.birthday);
			setViewDrawableLeft(mRemindContentET, getResources().getDrawable(com.zhibao.zhibaocare.R.drawable.birthday_remind_icon));
			break;
		case RemindActivity.SPORT_TYPE:
			mTitle.setText(com.zhibao.zhibaocare.R.string.exercise);
			setViewDrawableLeft(mRemindContentET, getResources().getDrawable(com.zhibao.zhibaocare.R.drawable.sport_remind_icon));
			break;

		default:
			break;
		}
		Calendar calendar = Calendar.getInstance();
		// Birthdays relabel the radios as advance choices, force repeat to 1 and show the date
		// row, starting on today's date in solar mode.
		if (typeFlag == RemindActivity.BIRTHDAY_TYPE) {
			radio1.setText(com.zhibao.zhibaocare.R.string.rb3);
			radio2.setText(com.zhibao.zhibaocare.R.string.rb4);
			// advance starts at 1, so rb2 is checked and the listener keeps advance at 1.
			itemGroup.check(advance == 0 ? com.zhibao.zhibaocare.R.id.rb1 : com.zhibao.zhibaocare.R.id.rb2);
			repeat = 1;
			mDateLayout = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.date_layout);
			mDateLayout.setVisibility(View.VISIBLE);
			calendarRG = (RadioGroup) findViewById(com.zhibao.zhibaocare.R.id.calendar_group);
			// Checked before the listener is attached on the next line, so this first selection
			// does not call switchLunarSolar.
			calendarRG.check(com.zhibao.zhibaocare.R.id.solar_rb);
			calendarRG.setOnCheckedChangeListener(this);
			mDatePicker = (DatePicker) findViewById(com.zhibao.zhibaocare.R.id.date_picker);
			mDatePicker.setVisibility(View.VISIBLE);
			mDatePicker.init(Color.WHITE,
					new ColorDrawable(Color.parseColor("#cccccc")), -1, -1,
					20, Color.parseColor("#2688ED"), Color.BLACK);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			mDatePicker.setDate(year, month, day);
		} else {
			radio1.setText(com.zhibao.zhibaocare.R.string.rb1);
			radio2.setText(com.zhibao.zhibaocare.R.string.rb2);
			itemGroup.check(repeat == -1 ? com.zhibao.zhibaocare.R.id.rb1 : com.zhibao.zhibaocare.R.id.rb2);
			mTimePicker.setVisibility(View.VISIBLE);
			mTimePicker.init(Color.WHITE, new ColorDrawable(
					Color.parseColor("#cccccc")), -1, -1, 20,
					Color.parseColor("#2688ED"), Color.BLACK);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			mTimePicker.setTime(hour, minute);
		}

		// The delete row is shown only when a bean extra was supplied.
		if (bean == null) {
			mDeleteLayout.setVisibility(View.GONE);
		} else {
			mDeleteLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 显示图标
	 * 
	 * @param view
	 *            要更改的控件
	 * @param drawable
	 *            显示的图标
	 */
	private void setViewDrawableLeft(View view, Drawable drawable) {
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without this the icon would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (view instanceof TextView) {
			((TextView) view).setCompoundDrawables(drawable, null, null, null);
		} else if (view instanceof EditText) {
			((EditText) view).setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the exit view, the title-bar finish text and the delete row.
		switch (v.getId()) {
		case com.zhibao.zhibaocare.R.id.exit:
			finish();
			break;
		case com.zhibao.zhibaocare.R.id.title_right_text:
			mRemindContent = getTrimText(mRemindContentET);
			// Content that is empty after trimming shows a message and nothing is saved.
			if (TextUtils.isEmpty(mRemindContent)) {
				showMessage(getResources().getString(com.zhibao.zhibaocare.R.string.notify_not_null));
				return;
			}
			if (typeFlag == RemindActivity.BIRTHDAY_TYPE) {
				// A birthday time joins the date picker's day with the time picker's hour and
				// minute, with seconds and millis zeroed, in local time.
				Calendar picked = mDatePicker.getCalendar();
				year = picked.get(Calendar.YEAR);
				month = picked.get(Calendar.MONTH);
				day = picked.get(Calendar.DAY_OF_MONTH);
				hour = mTimePicker.getHour();
				minute = mTimePicker.getMinute();
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				time = c.getTimeInMillis();

			} else {
				hour = mTimePicker.getHour();
				minute = mTimePicker.getMinute();
				Calendar c = Calendar.getInstance();
				// With repeat not 0, a time already past today moves to tomorrow: at 14:30 a pick
				// of 08:15 gives tomorrow 08:15:00.000, while 14:30 itself stays today because
				// minute < m is false.
				if (repeat != 0) {
					int h = c.get(Calendar.HOUR_OF_DAY);
					int m = c.get(Calendar.MINUTE);
					if (hour < h || (hour == h && minute < m)) {
						c.add(Calendar.DAY_OF_MONTH, 1);
					}
				}
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				time = c.getTimeInMillis();
			}
			// Add and update post to different endpoints but share addOrUpdateListener, which
			// reads isAdd again.
			if (isAdd) {
				remindAddTask();
			} else {
				remindEditTast();
			}
			break;

		case com.zhibao.zhibaocare.R.id.delete_remind_layout:
			final String del = getResources().getString(com.zhibao.zhibaocare.R.string.del);
			String ok = getResources().getString(R.string.ok);
			String cannal = getResources().getString(R.string.cancel);
			// Arguments are message, cancel text and confirm text, then the cancel callback
			// (empty) and the confirm callback, which shows progress and posts the delete.
			final MyDialog mAlertDailog = new MyDialog(this, del, cannal, ok,
					new MyDialog.OnUnbindDialogListener() {
						// 取消删除
						public void execute() {

						}
					}, new MyDialog.OnUnbindDialogListener() {
						// 确定删除
						public void execute() {
							showProgress(getResources().getString(
									R.string.deleting));
							remindDelTask();
						}
					});
			mAlertDailog.show();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The meaning of rb1 and rb2 depends on typeFlag; the solar and lunar buttons pass false
		// and true to the date picker.
		if (checkedId == com.zhibao.zhibaocare.R.id.rb1) {
			if (typeFlag == RemindActivity.BIRTHDAY_TYPE) {
				advance = 0;
			} else {
				repeat = -1;
			}
		} else if (checkedId == com.zhibao.zhibaocare.R.id.rb2) {
			if (typeFlag == RemindActivity.BIRTHDAY_TYPE) {
				advance = 1;
			} else {
				repeat = 1; 
			}
		} else if (checkedId == com.zhibao.zhibaocare.R.id.solar_rb) {
			mDatePicker.switchLunarSolar(false);
		} else if (checkedId == com.zhibao.zhibaocare.R.id.lunar_rb) {
			mDatePicker.switchLunarSolar(true);
		}

	}

	/**
	 * ret_code "0" is success; "1", "2" and "100" have their own handling and any other code shows
	 * the upload-failure text.
	 */
	Response.Listener<String> addOrUpdateListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			closeProgress();
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String ret_code = jsonObject.getString("ret_code");
					if (ret_code.equals("0")) {
						Intent intent = new Intent();
						if (isAdd) {
							// bean here is the new object built in remindAddTask, so the server's
							// clock_id becomes its id before it is broadcast.
							bean.setId(jsonObject.getString("clock_id"));
							showMessage(getResources().getString(
									R.string.add_successfully));
							intent.setAction("com.remind.data.add");
							intent.putExtra("RemindData", bean);
							// setPackage keeps the broadcast inside this app.
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
							// After an add the app opens MedicationActivity; an edit only closes
							// this screen.
							startActivity(MedicationActivity.class);
							finish();
						} else {
							showMessage(getResources().getString(
									R.string.update_successfully));
							intent.setAction("com.remind.data.edit");
							intent.putExtra("RemindData", bean);
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
							finish();
						}
					} else if (ret_code.equals("1")) {
						showMessage(getResources().getString(
								R.string.systemException));
					} else if (ret_code.equals("2")) {
						showMessage(getResources().getString(R.string.add_fail));
					} else if ("100".equals(ret_code)) {
						// Code "100" is handed to mProcessBusy with no message shown here.
						mProcessBusy.processReturn100(ret_code);
					} else {
						showMessage(getResources().getString(
								R.string.data_up_fail));
					}
				} catch (Exception e) {
					showMessage(getResources()
							.getString(R.string.data_up_fail));
				}
			} else {
				showMessage(getResources().getString(R.string.data_up_fail));
			}
		}
	};
	/**
	 * Same ret_code scheme as for add and update, for the delete endpoint; only JSONException is
	 * caught.
	 */
	Response.Listener<String> delListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			closeProgress();
			if (s != null) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String ret_code = jsonObject.getString("ret_code");
					if (ret_code.equals("0")) {
						showMessage(getResources().getString(R.string.delete_suc));
						Intent intent = new Intent();
						intent.putExtra("RemindData", bean);
						intent.setAction("com.remind.data.delete");
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						closeProgress();
						finish();
					} else if (ret_code.equals("1")) {
						showMessage(getResources().getString(R.string.systemException));
					} else if (ret_code.equals("2")) {
						showMessage(getResources().getString(R.string.delete_fail));
					} else if ("100".equals(ret_code)) {
						mProcessBusy.processReturn100(ret_code);
					} else {
						showMessage(getResources().getString(R.string.del_fail));
					}
				} catch (JSONException e) {
					showMessage(getResources().getString(R.string.del_fail));
				}
			} else {
				showMessage(getResources().getString(R.string.data_up_fail));
			}
		}
	};
	/**
	 * Used only by the delete request. Network and timeout errors get their own message first;
	 * every error then also shows the general delete-error text and cancels pending requests
	 * tagged with MyApplication's simple name.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			closeProgress();
			if (error instanceof NetworkError) {
				showMessage(getResources().getString(R.string.network_anomaly));
			} else if (error instanceof ServerError) {

			} else if (error instanceof AuthFailureError) {

			} else if (error instanceof ParseError) {

			} else if (error instanceof NoConnectionError) {

			} else if (error instanceof TimeoutError) {
				showMessage(getResources().getString(R.string.connection_timeout));
			}
			showMessage(getResources().getString(com.zhibao.zhibaocare.R.string.del_error_mind));
			MyApplication.getInstance().cancelPendingRequests(
					MyApplication.class.getSimpleName());
		}
	};

	/**
	 * Builds a fresh RemindBean with usable set to 0 and sets only advance or repeat, depending on
	 * the type; both fields are still sent.
	 */
	private void remindAddTask() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(mContext));
		bean = new RemindBean();
		bean.setRemindType(typeFlag + "");
		bean.setRemindContent(mRemindContent);
		bean.setEnable(0);
		if (typeFlag == RemindActivity.BIRTHDAY_TYPE) {
			bean.setAdvance(advance);
		} else {
			bean.setRepeatType(repeat);
		}
		bean.setTime(time + "");
		bean.setCreateTimestamp(System.currentTimeMillis() + "");
		// The payload has unquoted keys; only the title goes through JSONObject.quote.
		StringBuffer jsonBuffer = new StringBuffer();
		// the title is user input, so it is quoted and escaped
		jsonBuffer.append("{title:")
				.append(JSONObject.quote(bean.getRemindContent())).append(",");
		// Other values are wrapped in plain quotes, so numbers become strings: repeat -1 is sent
		// as repeat:"-1".
		jsonBuffer.append("type:").append("\"" + bean.getRemindType() + "\"")
				.append(",");
		jsonBuffer.append("time:").append("\"" + bean.getTime() + "\"")
				.append(",");
		jsonBuffer.append("repeat:").append("\"" + bean.getRepeatType() + "\"")
				.append(",");
		jsonBuffer.append("advance:").append("\"" + bean.getAdvance() + "\"")
				.append(",");
		jsonBuffer.append("usable:").append("\"" + bean.getEnable() + "\"")
				.append("}");
		map.put("clock_json", jsonBuffer.toString());
		showProgress(getResources().getString(com.zhibao.zhibaocare.R.string.adding_clock));
		// addVolComm runs on the map before the post, so whatever it adds travels with the
		// request.
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal("https://203.0.113.76:8080/yun/api/clock/add.do", map,
				addOrUpdateListener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						closeProgress();
						showMessage(getResources().getString(
								com.zhibao.zhibaocare.R.string.add_clock_error));
					}
				}, null);
	}

	/**
	 * Changes the passed bean in place, so the edit broadcast carries the new content, time and
	 * choice while id, type and usable keep their old values; unlike add it also sends a
	 * timestamp.
	 */
	private void remindEditTast() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(mContext));
		map.put("timestamp", System.currentTimeMillis() + "");
		bean.setRemindContent(mRemindContent);
		if (typeFlag == RemindActivity.BIRTHDAY_TYPE) {
			bean.setAdvance(advance);
		} else {
			bean.setRepeatType(repeat);
		}
		bean.setTime(time + "");
		bean.setCreateTimestamp(System.currentTimeMillis() + "");
		StringBuffer jsonBuffer = new StringBuffer();
		// the title is user input, so it is quoted and escaped
		jsonBuffer.append("{title:")
				.append(JSONObject.quote(bean.getRemindContent())).append(",");
		jsonBuffer.append("id:").append("\"" + bean.getId() + "\"")
				.append(",");
		jsonBuffer.append("type:").append("\"" + bean.getRemindType() + "\"")
				.append(",");
		jsonBuffer.append("time:").append("\"" + bean.getTime() + "\"")
				.append(",");
		jsonBuffer.append("repeat:").append("\"" + bean.getRepeatType() + "\"")
				.append(",");
		jsonBuffer.append("advance:").append("\"" + bean.getAdvance() + "\"")
				.append(",");
		jsonBuffer.append("usable:").append("\"" + bean.getEnable() + "\"")
				.append("}");
		map.put("clock_json", jsonBuffer.toString());
		showProgress(getResources().getString(com.zhibao.zhibaocare.R.string.edit_clock_mind));
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal("https://203.0.113.76:8080/yun/api/clock/update.do", map,
				addOrUpdateListener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						closeProgress();
						showMessage(getResources().getString(
								com.zhibao.zhibaocare.R.string.modify_error_mind));
					}
				}, null);
	}

	/**
	 * Needs the bean's id as clock_id; it is reached only from the delete row, which is shown only
	 * when a bean was supplied.
	 */
	private void remindDelTask() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(mContext));
		map.put("clock_id", bean.getId());
		map.put("timestamp", System.currentTimeMillis() + "");
		showProgress(getResources().getString(com.zhibao.zhibaocare.R.string.del_colock_mind));
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal("https://203.0.113.76:8080/yun/api/clock/delete.do", map,
				delListener, errorListener, null);
	}
}
