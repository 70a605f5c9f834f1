/*
 * Collects a family member's name, phone number and optional cropped head photo, posts them to the
 * server as a multipart upload, and on a successful reply records the binding as a T_BINDER row in
 * the local database. onCreate wires the views, picks its mode from the launch extras, builds the
 * photo menu and starts a loader that reads the user table to fill serverID. The photo path runs
 * from the menu to the camera (100) or the gallery (200), then to a crop (10 or 300), and always
 * ends in the file at photoPath. Submitting runs bindOrEdit to validate, then uploadSerBindOrEdit
 * to send. bindListener then branches on ret_code and the three bind flags to choose between an
 * update and an insert.
 */
package com.cymevex.app.me;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import com.cymevex.app.data.AccountBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.cymevex.app.utils.Utils;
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
 * The activity is its own click listener for the views registered in setclick and onCreate, its
 * own Volley error listener, and the loader callback for the user table.
 */
public class AddFamilyACtivity extends BaseActivity implements  Response.ErrorListener,LoaderManager.LoaderCallbacks<Cursor>{
	private TextView right_text;
	private TextView add_family_tv1;
	private EditText add_family_et,add_family_tv4;
	private RelativeLayout add_family_rl2;
	private RelativeLayout add_family_rl3;
	private ImageView add_family_im;
	MenuUtils menuUtils;
	private Button btn;
	private boolean isAddImage;
	private static final String TAG = AddFamilyACtivity.class.getSimpleName();
	private String phoneStr,remarkStr;
	private RelativeLayout headimage_rl,sex_rl,name_rl,num_rl,address_rl;
	private String serverID;
	/**
	 * Made once per activity instance, so the camera output, both crop steps and the upload all
	 * point at the same file name in the temp directory.
	 */
	private String photoName = Access.getUUID()+".jpg";// 最后压缩的图片名字
	private String photoPath = "";// 图片的路径
	private Context mContext;
	private static final int REQUEST_CONTACT = 0;
	/**
	 * True when the activity was started with any extras, which puts it in skip-or-submit mode
	 * instead of finish mode.
	 */
	private boolean flag = false;
	private AccountBean mAccountBean;
	private File mUploadFile;// 上传的文件对象
	private Map<String, File> fileMap;// 上传的文件
	private Map<String, String> map;
	private AccountBean mOriginalAccountBean;// 获取原始信息
	/**
	 * A soft reference lets the decoded head bitmap be reclaimed under memory pressure, so get()
	 * may return null later.
	 */
	private SoftReference<Bitmap> headBmp;
	/**
	 * The three flags below are read by bindOrEdit and bindListener to choose between updating an
	 * existing T_BINDER row and deleting then inserting one.
	 */
	private boolean hasBindData;//是否已绑定
	private boolean isNotifiIncoming;
	private boolean isRequestBind;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.add_family);
		setTitleText(com.zhibao.zhibaocare.R.string.add_my_family);
		mContext = this;
		// Must be set before any photo request, because the camera, crop and upload steps all read
		// or write this path.
		photoPath = GlobalInit.getInstance(this).getTempPath() + photoName;
		right_text=(TextView)findViewById(com.zhibao.zhibaocare.R.id.title_right_text);
		add_family_tv1=(TextView)findViewById(com.zhibao.zhibaocare.R.id.add_family_tv1);
		add_family_rl2=(RelativeLayout)findViewById(com.zhibao.zhibaocare.R.id.add_family_rl2);
		add_family_rl3=(RelativeLayout)findViewById(com.zhibao.zhibaocare.R.id.add_family_rl3);
		add_family_tv4=(EditText)findViewById(com.zhibao.zhibaocare.R.id.add_family_tv4);
		add_family_et=(EditText)findViewById(com.zhibao.zhibaocare.R.id.add_family_et);
		add_family_im = (ImageView)findViewById(com.zhibao.zhibaocare.R.id.add_family_im);
		btn = (Button) findViewById(com.zhibao.zhibaocare.R.id.btn);
		// Has to run after btn is found, since it changes btn's visibility.
		getBundleData();
		btn.setOnClickListener(this);
		setclick();
		// menuUtils must exist before add_family_rl2 is tapped, because that click calls showMenu
		// on it.
		initMenu();
		// 初始化loader
		getLoaderManager().restartLoader(0, null, this);
	};
	/**
	 * getExtras returns null when no extras were passed. Any non-null bundle, even an empty one,
	 * switches on flag mode: the right title becomes the skip text, the submit button shows and
	 * the exit view is hidden.
	 */
	private void getBundleData() {
		Bundle b = this.getIntent().getExtras();
		if (b!=null) {
			flag = true;
			setRightTitleText(com.zhibao.zhibaocare.R.string.jump);
			btn.setVisibility(View.VISIBLE);
			findViewById(com.zhibao.zhibaocare.R.id.exit).setVisibility(View.GONE);
		} else {
			setRightTitleText(com.zhibao.zhibaocare.R.string.finish);
		}
	}
	private void setclick() {
		add_family_tv1.setOnClickListener(this);
		add_family_rl2.setOnClickListener(this);
		add_family_rl3.setOnClickListener(this);

	}
	/**
	 * With no network, the title action only shows a hint. In flag mode it goes to MainActivity
	 * and finishes without saving anything; otherwise it submits. The btn case starts the submit
	 * and then jumps to MainActivity at once, without waiting for the server reply.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.zhibao.zhibaocare.R.id.title_right_text:
			if (!NetUtils.isConnected(this)) {
				showMessage(getString(com.zhibao.zhibaocare.R.string.not_notwork_hint));
				return;
			}
			if (flag) {
				jumpToPage(MainActivity.class, null, false,0);
				finish();
			} else {
				bindOrEdit();
			}
			break;
		case com.zhibao.zhibaocare.R.id.add_family_tv1:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, REQUEST_CONTACT);
			break;
		case com.zhibao.zhibaocare.R.id.btn:
			bindOrEdit();
			jumpToPage(MainActivity.class, null, false,0);
			break;
		case com.zhibao.zhibaocare.R.id.add_family_rl2:
			menuUtils.showMenu();
			break;
		case com.zhibao.zhibaocare.R.id.add_family_im:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			isAddImage = true;
			break;
		case com.zhibao.zhibaocare.R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Both the name and the phone must be non-empty. A phone longer than 10 characters must also
	 * pass StrUtils.isMobile, while a shorter one such as "12345" skips that check and goes
	 * straight on to upload. A phone that is already bound locally is rejected unless
	 * isRequestBind and isNotifiIncoming are both true.
	 */
	private void bindOrEdit() {
		if (!NetUtils.isConnected(this)) {
			showMessage(getString(com.zhibao.zhibaocare.R.string.not_notwork_hint));
			return;
		}
		remarkStr = add_family_tv4.getText().toString().trim();
		phoneStr = add_family_et.getText().toString().trim();
		if ("".equals(remarkStr)) {
			showMessage(getString(R.string.fill_name));
			return;
		}else if ("".equals(phoneStr)) {
			showMessage(getString(com.zhibao.commlibs.R.string.acti_phone_correct));
			return;
		} else if (phoneStr.length()>10) {
			if (!StrUtils.isMobile(phoneStr)) {
				showMessage(getString(com.zhibao.commlibs.R.string.acti_phone_correct));
				return;
			}
		}
		if (!hasBindData){
			if (Access.isBindForPhone(phoneStr)) {
				if (!isRequestBind||!isNotifiIncoming) {
					showMessage(phoneStr+getString(com.zhibao.zhibaocare.R.string.self_exists_bind_hint));
					return;
				}
			}
		}else{
			showMessage(getString(R.string.updating));
		}
		uploadSerBindOrEdit(phoneStr,remarkStr);
	}
	/**
	 * Sends id, remark, number and device_token as form fields. head_photo is attached only when
	 * photoPath holds a real file; otherwise fileMap is null and the request goes out without a
	 * file. If JPush has no registration ID yet, the one saved under REGISTRATION_ID is used.
	 */
	private void uploadSerBindOrEdit(String phone,String remark) {
		Map<String, String> map = new HashMap<String, String>(); 
		map.put("id", PreferenceUtil.getId(this));
		fileMap = new HashMap<String, File>();
		map.put("remark", remark);
		String device_token = JPushInterface.getRegistrationID(mContext);
		map.put("number", phone);
		mUploadFile = new File(photoPath);
		if (mUploadFile.exists()&&mUploadFile.isFile()) {
			fileMap.put("head_photo",mUploadFile);
		}else{
			fileMap = null;
		}
		if (device_token==null) {
			device_token = PreferenceUtil.getStringValue(mContext,"REGISTRATION_ID");
		}
		map.put("device_token", device_token);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostUploadFileRequest("http://192.168.0.76:8080/yun/api/children/bind.do", fileMap, map,
				bindListener, errorListener, TAG);
	}

	// 转义SQL字符串字面量中的单引号
	private static String sqlEscape(String value) {
		// Doubles each single quote so the value stays one SQL string literal, e.g. O'Neil becomes
		// O''Neil. A null input gives back null, which string concatenation turns into the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * ret_code 0 updates or inserts a row with BIND_STATUS 0, and ret_code 1 inserts a row with
	 * BIND_STATUS 1. Code 2, any other code, a JSON error or a null body shows a failure message
	 * and finishes. Code 100 does nothing and leaves the screen open.
	 */
	Response.Listener<String> bindListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String result) {
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Log.i("result",result);
					String retCode = obj.getString("ret_code");
					if ("0".equals(retCode)) {// 添加绑定成功
						String sql;
						if (hasBindData&&!isRequestBind) {//若先前有此绑定
							sql = "update T_BINDER set BINDER_NAME = '"+sqlEscape(remarkStr)+"',DEFAULT_BIND = '0' Where BINDER_PHONE = '"+sqlEscape(phoneStr)+"'";
						}else{
							if (isRequestBind||isNotifiIncoming) {//删除手机里已有的数据
								int rowRes = getContentResolver().delete(BindColumns.CONTENT_URI, "BINDER_PHONE='"+sqlEscape(phoneStr)+"'", null);
								// If no local row was deleted, the method returns before the
								// insert, so in request or notification mode a missing local row
								// stops the save.
								if (rowRes<1) {
									showMessage("添加请求绑定失败~");
									return;
								}
							}
							// CREATE_TIME is stored as epoch milliseconds in text form. bind_id
							// comes from the reply, and if it is absent getString throws, which
							// leads to the JSONException branch below.
							sql = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ID,BIND_STATUS,CREATE_TIME,DEFAULT_BIND) values('"+ 
									Access.getUUID() +"','"+sqlEscape(remarkStr)+"','"+sqlEscape(phoneStr)+"','"+sqlEscape(obj.getString("bind_id"))+"','0','"+System.currentTimeMillis()+"','0')";
						}
						if (!Access.cudDB(sql)) {
							if (hasBindData&&!isRequestBind) {
								showMessage(getString(R.string.modi_failure));
							}else{
								showMessage("绑定失败");
							}
						}else{
							if (hasBindData&&!isRequestBind) {
								showMessage(getString(R.string.update_successfully));
							}else{
								showMessage(getString(R.string.bind_send_suc));
							}
							// When opened from a notification, it broadcasts a refresh and
							// restarts MyFamilyActivity. Otherwise it returns result code 124 to
							// the caller before finishing.
							if (isNotifiIncoming) {
								Intent intent = new Intent();
								intent.setAction("action.refresh.bindActivity");
								sendBroadcast(intent);
								Intent inent = new Intent(mContext, MyFamilyActivity.class);
								inent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(inent);
							} else {
								AddFamilyACtivity.this.setResult(124);
							}
							finish();
						}
					} else if ("1".equals(retCode)) {
						if (hasBindData&&!isRequestBind) {
							showMessage(getString(R.string.modi_failure));
						}else{
							if (isRequestBind||isNotifiIncoming) {//删除手机里已有的数据
								int rowRes = getContentResolver().delete(BindColumns.CONTENT_URI, "BINDER_PHONE='"+sqlEscape(phoneStr)+"'", null);
								if (rowRes<1) {
									showMessage("添加请求绑定失败~");
									return;
								}
							}
							String queryStr = "select * from T_BINDER where DEFAULT_BIND = '1'";
							String sql;
							if (Access.getListMap(queryStr).size()==0) {//如果数据库中的默认绑定为空，则默认此手机号码为默认绑定
								sql = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ID,BIND_STATUS,CREATE_TIME,DEFAULT_BIND) values('"+ 
										Access.getUUID() +"','"+sqlEscape(remarkStr)+"','"+sqlEscape(phoneStr)+"','"+sqlEscape(obj.getString("bind_id"))+"','1','"+System.currentTimeMillis()+"','1')";
								// The bind_id is saved as the parent ID only when this row becomes
								// the default binding.
								PreferenceUtil.setParentID(mContext,obj.getString("bind_id"));
							}else{
								sql = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ID,BIND_STATUS,CREATE_TIME,DEFAULT_BIND) values('"+ 
										Access.getUUID() +"','"+sqlEscape(remarkStr)+"','"+sqlEscape(phoneStr)+"','"+sqlEscape(obj.getString("bind_id"))+"','1','"+System.currentTimeMillis()+"','0')";
							}
							if (!Access.cudDB(sql)) {
								showMessage("绑定失败！");
							}else{
								showMessage(getString(R.string.bind_success));
								if (isNotifiIncoming) {//跳转到MyFamily界面刷新
									Intent intent = new Intent();
									intent.setAction("action.refresh.bindActivity");
									sendBroadcast(intent);
									Intent inent = new Intent(mContext, MyFamilyActivity.class);
									inent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(inent);
								} else {
									AddFamilyACtivity.this.setResult(124);
								}
								finish();
							}	
						}
					}else if ("2".equals(retCode)) {
						showMessage("绑定失败！！");
						finish();
					}else if ("100".equals(retCode)) {
						
					} else {
						showMessage("绑定失败！！！");
						finish();
					}
				} catch (JSONException e) {
					// Also reached when ret_code or bind_id is missing from the reply.
					showMessage("绑定失败！！！！！");
					finish();
					Log.d("ygl", "e==" + e);
				}
			} else {
				showMessage("绑定失败！！！！！！");
				finish();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Every Volley failure ends in the same generic error message, whatever its subtype.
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
	private void initMenu() {
		String[] titles = {getString(R.string.photograph),getString(com.zhibao.zhibaocare.R.string.local_album)};
		// 拍照、本地相册菜单项的id
		final int[] ids = { 268435473, 268435474 };
		// The ids must stay in the same order as titles and must match the cases in
		// MenuClickListener.
		menuUtils = new MenuUtils(this, titles, ids, new MenuClickListener());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result skips every step, so backing out of the camera or the crop leaves the
		// current photo as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CONTACT:// 通讯录返回
			if (data != null) {
				Uri result = data.getData();
				String[] contact = Utils.getPhoneContacts(result, mContext);
				String name = null;
				String phone = null;
				if (contact != null && contact.length > 0) {
					name = contact[0];
					phone = contact[1];
					if (!TextUtils.isEmpty(phone)) {
						// Spaces are removed with StrUtils.repaleStr, so a formatted number such
						// as "123 4567 8901" becomes 11 digits and then has to pass the isMobile
						// check.
						phone = StrUtils.repaleStr(phone, " ", "");
					}
					add_family_tv4.setText(name);
					add_family_et.setText(phone);
					if (!TextUtils.isEmpty(phone)) {
						add_family_et.setSelection(phone.length());
					}
				}
			}
			break;
		// The camera wrote its picture to photoPath. The crop asks for a 120x120 result returned
		// inline under "data", which is handled in case 10.
		case 100:// 照相
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(photoPath)),
						"image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("outputX", 120);
				intent.putExtra("outputY", 120);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.PNG.toString());
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, 10);	
			} catch (final Exception e) {
				MTLog.e("照相得到图片错误:" + e);
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					// Overwrites photoPath with the cropped bitmap, so the upload sends the
					// cropped image. PNG is lossless, so the quality value of 75 is ignored.
					FileOutputStream stream = new FileOutputStream(new File(photoPath));
					photo.compress(Bitmap.CompressFormat.PNG, 75, stream);
					add_family_im.setImageBitmap(photo);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		// A gallery pick is cropped straight into photoPath through the "output" extra with no
		// inline data, and that result comes back as 300.
		case 200:// 相册
			Uri uri = data.getData();
			if (uri != null) {
				Intent i = new Intent("com.android.camera.action.CROP");
				i.setDataAndType(uri, "image/*");
				i.putExtra("crop", "true");
				i.putExtra("outputX", 120);
				i.putExtra("outputY", 120);
				i.putExtra("scale", true);
				i.putExtra("output", Uri.fromFile(new File(photoPath)));
				i.putExtra("return-data", false);
				i.putExtra("outputFormat",
						Bitmap.CompressFormat.PNG.toString());
				i.putExtra("noFaceDetection", true);
				startActivityForResult(i, 300);
			}
			break;
		case 300:// 相册
			try {
				// This path is the same as photoPath, because it joins the same temp directory and
				// photoName.
				headBmp = new SoftReference<Bitmap>(BitmapFactory.decodeFile((GlobalInit
						.getInstance((Activity) mContext).getTempPath() + photoName)));
				add_family_im.setImageBitmap(headBmp.get());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Posts serverID and the photo under headphoto to the same endpoint used for binding. A
	 * ret_code of 0 with a non-empty url counts as success. Code 100 is handed to mProcessBusy,
	 * and anything else, or a parse failure, shows a failure message. Transport errors go to this
	 * activity's onErrorResponse.
	 */
	private void updateHeadPortrait() {
		if (!NetUtils.isConnected(this)) {
			showMessage(getString(com.zhibao.zhibaocare.R.string.not_notwork_hint));
		}
		fileMap = new HashMap<String, File>();
		mUploadFile = new File(photoPath);
		Log.d("ygl", "photoPath===" + photoPath);
		Log.d("ygl", "mUploadFile===" + mUploadFile);
		if (mUploadFile.exists() && mUploadFile.isFile()) {
			fileMap.put("headphoto", mUploadFile);
		} else {
			fileMap = null;
		}
		
		Map<String, String> uploadPortraitMap = new HashMap<String, String>();
		uploadPortraitMap.put("id", serverID);
		Map<String, File> uploadFileMap = new HashMap<String, File>();
		uploadFileMap.put("headphoto", mUploadFile);
		HttpClientUtil.addVolComm(mContext, uploadPortraitMap);
		HttpClientUtil.httpPostUploadFileRequest("http://192.168.0.76:8080/yun/api/children/bind.do", uploadFileMap, uploadPortraitMap,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							String retCode = obj.getString("ret_code");
							if ("0".equals(retCode)){
									if (obj.has("url")) {
										final String headPortraitUrl = obj
												.getString("url");
										if (!"".equals(headPortraitUrl)) {
											showMessage("上传头像成功~");
										}
									} else {
										showMessage("上传头像失败");
									}
							} else if ("100".equals(retCode)) {
								mProcessBusy.processReturn100(retCode);
							} else {
								showMessage("上传头像失败");
							}
						} catch (Exception e) {
							showMessage("上传头像失败");
						}
					}
				}, this, TAG);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
	}
	/**
	 * Closes the progress display and cancels every queued request tagged with TAG.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		MyApplication.getInstance().cancelPendingRequests(TAG);
	}
	/**
	 * Hides the menu first. The camera choice opens only when external storage is mounted and
	 * writes its picture to the temp photo path, then returns 100. The album choice returns 200.
	 */
	class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			menuUtils.hideMenu();
			switch (v.getId()) {
			case 268435473:
				try {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(GlobalInit.getInstance(
										(Activity) AddFamilyACtivity.this.mContext).getTempPath() + photoName)));
						startActivityForResult(intent, 100);
					} else {
						showMessage(getString(R.string.insert_sd));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 268435474:
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries every row and column of the user table.
		return new CursorLoader(this, UserColumns.CONTENT_URI, null, null, null, null);
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty or null cursor leaves serverID as it was, which is null at first.
		if (cursor==null||cursor.getCount()<=0) {
			return;
		}
		// Each row overwrites serverID, so with three rows the value kept is the USER_ID of the
		// third row.
		for (int i = 0,j=cursor.getCount(); i < j; i++) {
			cursor.moveToPosition(i); 
			serverID = cursor.getString(cursor.getColumnIndex("USER_ID"));
			Log.d("khb", "serverID=="+serverID);
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
}
