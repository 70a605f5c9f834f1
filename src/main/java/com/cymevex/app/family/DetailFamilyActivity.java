/*
 * Shows one family contact's name, phone and head photo, taken from the launching intent's extras,
 * and lets the user edit the name and replace the photo. Edit mode is switched through mHandler
 * messages. The photo comes from the camera or the gallery and is cropped to a 120x120 PNG in the
 * temp directory, and photoPath always names the newest file. Saving posts the new remark, plus
 * the photo file if it exists. On a "0" reply the local BINDER_NAME row is renamed by phone and
 * the activity finishes.
 */
package com.cymevex.app.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.common.debug.MTLog;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.store.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲情联系人详情
 */
@SuppressLint("HandlerLeak")
public class DetailFamilyActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate before the first photoPath is built, since
	 * GlobalInit.getInstance is called with it cast to Activity.
	 */
	private Context ctx;

	private ImageView image;
	private EditText et, et1, zhibao_et;
	/**
	 * Remote head photo address from the HEAD_PHOTO extra; only http or https values are loaded
	 * from the network.
	 */
	private String imageUrl = "";
	/**
	 * Starts as temp dir plus photoName, where the camera writes; a camera crop then moves it to a
	 * fresh UUID file, and the save reads whatever it names at that moment.
	 */
	private String photoPath = "";
	private String photoName = "head.png";

	private Button editBtton;

	private MyDialog mAlertDailog;

	MenuUtils menuUtils;

	/**
	 * Held softly, so the decoded head bitmap may be reclaimed under memory pressure; it is only
	 * read right after decoding.
	 */
	private SoftReference<Bitmap> headBmp;
	private String name;
	private String phone;

	/**
	 * When true, a successful save broadcasts a refresh and starts MyFamilyActivity instead of
	 * setting result 124.
	 */
	private boolean isNotifiIncoming = false;

	/**
	 * Message codes for mHandler: SET_VISIBLE enters edit mode and SET_GONE leaves it.
	 */
	private final static int SET_VISIBLE = 1;
	private final static int SET_GONE = 2;

	/**
	 * Name captured when saving starts, so bindListener writes to the database the same value that
	 * was sent.
	 */
	private String r_name;
	private String r_phone;
	/**
	 * The file sent as headPhoto; it is deleted in onDestroy.
	 */
	private File mUploadFile;
	private Map<String, File> fileMap;
	private String id;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case SET_VISIBLE:
				setEditButton(true);
				break;
			case SET_GONE:
				setEditButton(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.family_detail_contact);
		setLeftTitleText(R.string.family);
		setTitleText(com.zhibao.zhibaocare.R.string.detail);
		findView();
		setListener();
		ctx = this;
		initMenu();

		// Without extras, name, phone and id stay null and imageUrl keeps its empty default.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			name = extras.getString("BINDER_NAME");
			phone = extras.getString("BINDER_PHONE");
			imageUrl = extras.getString("HEAD_PHOTO");
			id = extras.getString("ID");
		}
		// Must match the camera's EXTRA_OUTPUT path, because the request 100 handler crops from
		// this exact file.
		photoPath = GlobalInit.getInstance((Activity) ctx).getTempPath()
				+ photoName;
		initTestData();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (mUploadFile != null) {
			mUploadFile.delete();
		}
	}

	private void findView() {
		image = (ImageView) findViewById(com.zhibao.zhibaocare.R.id.image);
		et = (EditText) findViewById(com.zhibao.zhibaocare.R.id.edText);
		et1 = (EditText) findViewById(com.zhibao.zhibaocare.R.id.edText1);
		editBtton = (Button) findViewById(com.zhibao.zhibaocare.R.id.editBtton);
		zhibao_et = (EditText) findViewById(com.zhibao.zhibaocare.R.id.zhibao_et);
	}

	private void setListener() {
	}

	private void initMenu() {
		String[] fristMenu_text = { getString(R.string.photograph),
				getString(com.zhibao.zhibaocare.R.string.local_album) };
		// menu item ids: camera, local album
		int[] fristMenu_id = { 268435473, 268435474 };
		// Texts and ids are parallel arrays, so text i is shown for menu item id i.
		menuUtils = new MenuUtils(this, fristMenu_text, fristMenu_id,
				new MenuClickListener());
	}

	class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the menu first, so it closes whichever item was tapped.
			menuUtils.hideMenu();
			switch (v.getId()) {
			case 268435474:
				try {
					// The gallery result returns with request code 200 and is cropped there.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 268435473:
				try {
					// The camera is only launched with mounted external storage; otherwise a
					// message is shown and no request starts.
					String sdCardState = Environment.getExternalStorageState();
					boolean sdCardExist = sdCardState
							.equals(android.os.Environment.MEDIA_MOUNTED);
					if (sdCardExist) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Writes the shot to temp dir plus photoName, the same path photoPath has
						// from onCreate.
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(GlobalInit
										.getInstance((Activity) mContext)
										.getTempPath() + photoName)));
						startActivityForResult(intent, 100);
					} else {
						showMessage(getString(R.string.insert_sd));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled crop, leaves photoPath and the
		// image unchanged.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 100:
				// photo taken: crop it into a new temp file
				try {
					Intent intent = new Intent("com.android.camera.action.CROP");

					// The crop source URI is built from the old photoPath before the reassignment
					// below, so input and output are different files.
					intent.setDataAndType(Uri.fromFile(new File(photoPath)),
							"image/*");
					intent.putExtra("crop", "true");

					// outputX outputY 是裁剪图片宽高
					intent.putExtra("outputX", 120);
					intent.putExtra("outputY", 120);
					intent.putExtra("scale", true);
					// A fresh UUID name for the cropped output; request 300 then decodes this new
					// path.
					photoPath = GlobalInit.getInstance((Activity) ctx).getTempPath()
							+ Access.getUUID() + ".png";
					intent.putExtra("output", Uri.fromFile(new File(photoPath)));
					intent.putExtra("return-data", false);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.PNG.toString());
					intent.putExtra("noFaceDetection", true); // no face
																// detection
					startActivityForResult(intent, 300);
				} catch (Exception e) {
					MTLog.e("照相得到图片错误:" + e);
					e.printStackTrace();
				}
				break;
			case 10:
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						FileOutputStream fileOutputStream = new FileOutputStream(
								new File(photoPath));
						photo.compress(Bitmap.CompressFormat.PNG, 75,
								fileOutputStream);
						image.setImageBitmap(photo);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				// Gallery crops write to the current photoPath with no new UUID, so they overwrite
				// whatever file it already names.
				Uri uri = data.getData();
				if (uri != null) {
					Intent _intent = new Intent("com.android.camera.action.CROP");
					_intent.setDataAndType(uri, "image/*");
					_intent.putExtra("crop", "true");
					// outputX outputY 是裁剪图片宽高
					_intent.putExtra("outputX", 120);
					_intent.putExtra("outputY", 120);
					_intent.putExtra("scale", true);
					_intent.putExtra("output", Uri.fromFile(new File(photoPath)));
					_intent.putExtra("return-data", false);
					_intent.putExtra("outputFormat",
							Bitmap.CompressFormat.PNG.toString());
					_intent.putExtra("noFaceDetection", true); // no face
																// detection
					startActivityForResult(_intent, 300);
				}
				break;
			case 300:
				// cropped image ready
				try {
					Log.i("xjlie", "photoPath--->" + photoPath);
					// decodeFile returns null for a missing or unreadable file, and
					// setImageBitmap(null) then clears the image.
					headBmp = new SoftReference<Bitmap>(
							BitmapFactory.decodeFile(photoPath));
					image.setImageBitmap(headBmp.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
	}

	private void initTestData() {
		et.setText(name);
		et1.setText(phone);

		zhibao_et.setText(phone);
		if (imageUrl.toLowerCase().startsWith("http://") || imageUrl.toLowerCase().startsWith("https://")) {
			BitmapHelper.getBitmapUtils(DetailFamilyActivity.this).display(
					image, imageUrl, new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView container, String uri,
								Drawable drawable) {
							// Clears the cached entry for this address after a failed load, so the
							// next display tries the network again.
							BitmapHelper.getBitmapUtils(
									DetailFamilyActivity.this).clearCache(
									imageUrl);
						}
					});
		} else {
			image.setBackgroundResource(com.zhibao.zhibaocare.R.drawable.unknown_heard);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.zhibao.zhibaocare.R.id.exit:
			// A GONE edit button means edit mode is active, so leaving asks for confirmation
			// first.
			if (editBtton.getVisibility() == View.GONE) {
				showMyDialog();

			} else {
				finish();
			}
			break;
		case com.zhibao.zhibaocare.R.id.editBtton:
			mHandler.sendEmptyMessage(SET_VISIBLE);
			break;
		case com.zhibao.zhibaocare.R.id.title_right_text:
			// With no network nothing is read or sent; otherwise the trimmed name is captured
			// before uploading.
			if (!NetUtils.isConnected(this)) {
				showMessage(getString(com.zhibao.zhibaocare.R.string.not_notwork_hint));
				return;
			}
			r_name = et.getText().toString().trim();
			showMessage(getString(R.string.updating));
			uploadSerBindOrEdit(r_name);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the name field's clickability and focus on or off; in edit mode, tapping the image
	 * hides the keyboard and opens the camera/album menu.
	 */
	private void setEditButton(boolean isEdit) {
		setTitleText(com.zhibao.zhibaocare.R.string.detail);
		et.setClickable(isEdit);
		et.setFocusable(isEdit);
		et.requestFocus();
		et.setFocusableInTouchMode(isEdit);
		if (isEdit) {
			editBtton.setVisibility(View.GONE);
			setRightTitleText(com.zhibao.zhibaocare.R.string.finish);
			// Puts the cursor at the start of the name when edit mode opens.
			et.setSelection(0);
			et.requestFocusFromTouch();
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					menuUtils.showMenu();
				}
			});
		} else {
			editBtton.setVisibility(View.VISIBLE);
			setRightTitleGone();
		}
	}

	private void showMyDialog() {
		// "是" finishes without saving; "否" only closes the dialog and keeps edit mode.
		mAlertDailog = new MyDialog(DetailFamilyActivity.this, "是否退出编辑",
				"是", "否", new MyDialog.OnUnbindDialogListener() {

					@Override
					public void execute() {
						finish();
					}
				}, new MyDialog.OnUnbindDialogListener() {

					@Override
					public void execute() {

					}
				});
		mAlertDailog.show();
	}

	/**
	 * The form sends the remark, the id stored in preferences, the contact phone as bind_number
	 * and userkey "1". headPhoto is attached only when photoPath names an existing regular file;
	 * otherwise fileMap is null and only text fields go out.
	 */
	private void uploadSerBindOrEdit(String remark) {
		fileMap = new HashMap<String, File>();
		mUploadFile = new File(photoPath);
		File oldFile = new File(imageUrl);
		Map<String, String> map = new HashMap<String, String>();
		map.put("remark", remark);
		map.put("id", PreferenceUtil.getId(mContext));
		map.put("bind_number", phone);
		map.put("userkey", "1");

		if (mUploadFile.exists() && mUploadFile.isFile()) {

			fileMap.put("headPhoto", mUploadFile);
		} else {
			fileMap = null;

		}
		HttpClientUtil.addVolComm(this, map);
		// upload the new remark and, if present, the new head photo
		HttpClientUtil.httpPostUploadFileRequest(
				"http://192.168.0.76:8080/yun/api/children/bind/update.do",
				fileMap, map, bindListener, errorListener, null);
	}

	/**
	 * Parses ret_code from the JSON reply: "0" renames the local row, "1" shows a failure message,
	 * and any other code does nothing; JSON errors are only logged.
	 */
	Response.Listener<String> bindListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String result) {
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Log.i("result", result);
					String retCode = obj.getString("ret_code");
					if ("0".equals(retCode)) {

						// Only the row of this member's phone is renamed.
						ContentValues values = new ContentValues();
						values.put("BINDER_NAME", r_name);
						// Succeeds only if at least one row matched the phone; zero rows updated
						// is reported as a failure even though the server accepted the change.
						boolean cudDB = getContentResolver().update(BindColumns.CONTENT_URI,
								values, "BINDER_PHONE = ?", new String[] { phone }) > 0;
						if (!cudDB) {
							showMessage(getString(R.string.modi_failure));
						} else {
							showMessage(getString(R.string.update_successfully));
							if (isNotifiIncoming) {
								Intent intent = new Intent();
								intent.setAction("action.refresh.bindActivity");
								sendBroadcast(intent);
								Intent inent = new Intent(mContext,
										MyFamilyActivity.class);
								inent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(inent);
							} else {
								// With no notification path, the caller receives result code 124
								// when this activity finishes.
								setResult(124);
							}
							DetailFamilyActivity.this.finish();
						}
					} else if ("1".equals(retCode)) {
						showMessage(getString(R.string.modi_failure));
					}
				} catch (JSONException e) {
					Log.d("khb", "e==" + e);
				}
			}
		}
	};
	/**
	 * Closes the progress indicator and shows one generic error message whatever the Volley error
	 * type.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			closeProgress();
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
			}
			showMessage(getString(R.string.error));
		}
	};
}
