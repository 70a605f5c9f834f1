/*
 * Shows the signed-in user's profile from the user content provider and lets the user change the
 * avatar, sex, name, phone and address. A cursor loader, restarted on every resume, fills the
 * views and rebuilds mAccountBean from the user table. Click handlers either open other screens
 * carrying that bean or change it here. A new avatar comes from the camera or the gallery through
 * a crop activity, is written to the temp file at photoPath and uploaded; a sex change is posted
 * as a form field. After the server accepts a change, updateDatabasesData writes name, sex and
 * head URL back to the provider.
 */
package com.cymevex.app.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentValues;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.common.debug.MTLog;
import com.cymevex.app.data.AccountBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.cymevex.app.utils.FileUtil;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the profile rows, the loader callback for the user table, and
 * the single Volley error listener for both network requests below.
 */
public class HeadImageActivity extends BaseActivity implements View.OnClickListener,LoaderManager.LoaderCallbacks<Cursor>,
Response.ErrorListener {
	
	/**
	 * Tags both Volley requests, and onErrorResponse cancels pending requests by the same tag.
	 */
	private  static final String TAG = HeadImageActivity.class.getSimpleName();
	
	/**
	 * Modes read by setUIByOperateFlag: edit makes the avatar and sex rows clickable and hides the
	 * name text, while browse shows the name and phone.
	 */
	public static final int OPERATE_BROWER_FLAG = 1;
	public static final int OPERATE_EDIT_FLAG = 2;
	
	private Context mContext;
	private AccountBean mAccountBean;
	private AccountBean mOriginalAccountBean;
	
	private File mUploadFile;
	
	/**
	 * Generated once per activity instance, so the camera output, the crop output and the uploaded
	 * file all share this one name.
	 */
	private String photoName = ""+Access.getUUID()+".jpg"; //图像名
	private String photoPath = "";
	
	private TextView name_tv;//姓名
	private TextView sex_tv;//性别
	private RelativeLayout headimage_rl;//头像
	private RelativeLayout num_rl;//手机号
	private RelativeLayout address_rl;//地址
	private ImageView num_im;
	private EditText mNameET;
	private EditText mPhoneET;
	
	/**
	 * Parsed from USER_THIRDPARTY_NUMBER in onLoadFinished, with 0 when that column is empty; only
	 * the value 2 allows rebinding an already bound phone.
	 */
	private int loginType;
		
	private ImageView person_im;
	private RelativeLayout name_rl;
	private RelativeLayout sex_rl;
	private TextView num_tv;
	private SoftReference<Bitmap> headBmp;
	private Map<String, File> fileMap;
	private MenuUtils menuUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headimage);
		
		setTitleText(R.string.personal_data);
		mContext = this;
		
		// Must run after mContext is assigned, because GlobalInit needs the activity to supply the
		// temp directory.
		photoPath = GlobalInit.getInstance((Activity) mContext).getTempPath() + photoName;
		
		initView();
		initMenu();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Re-reads the user table with loader id 0 each time the screen returns, for example after
		// AccountCommUpdateActivity or AddressActivity finishes.
		getLoaderManager().restartLoader(0, null, this);
	}

	private void initView() 
	{
		headimage_rl = (RelativeLayout) findViewById(R.id.headimage_rl);
		person_im = (ImageView) findViewById(R.id.person_im);
		name_rl = (RelativeLayout) findViewById(R.id.name_rl);
		name_tv = (TextView) findViewById(R.id.name_tv);
		sex_rl = (RelativeLayout) findViewById(R.id.sex_rl);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		num_rl = (RelativeLayout) findViewById(R.id.num_rl);
		num_tv = (TextView) findViewById(R.id.num_tv);
		num_im = (ImageView) findViewById(R.id.num_im);
		address_rl = (RelativeLayout) findViewById(R.id.address_rl);
		TextView zhibao_tv = (TextView) findViewById(R.id.zhibao_tv);
		
		Log.d("ygl", "PreferenceUtil.getPhone(mContext)=="+PreferenceUtil.getPhone(mContext));
		Log.d("ygl", "PreferenceUtil.getId(mContext)=="+PreferenceUtil.getId(mContext));
		zhibao_tv.setText(PreferenceUtil.getMemberNum(mContext));
		
		headimage_rl.setOnClickListener(this);
		name_rl.setOnClickListener(this);
		sex_rl.setOnClickListener(this);
		num_rl.setOnClickListener(this);
		address_rl.setOnClickListener(this);
		// currentOperateFlag starts as OPERATE_BROWER_FLAG at its declaration, so the first layout
		// is always browse mode.
		setUIByOperateFlag(currentOperateFlag);
	}
	
	private void initMenu() {
		String[] menuTitles = new String[]{
				getString(com.zhibao.store.R.string.photograph),
				getString(R.string.local_album)
				};
		// These ids must match the cases in MenuClickListener.onClick, which tells the two menu
		// entries apart by them alone.
		int[] ids = new int[] {
				268435473, //拍照
				268435474, //本地相册
				};
		menuUtils = new MenuUtils(this, menuTitles, ids, new MenuClickListener());
	}
	
	private void setUIByOperateFlag(int operateFlag) 
	{
		switch (operateFlag) 
		{
		case OPERATE_EDIT_FLAG:
			setTitleText(R.string.self_edit_accout_title);
			headimage_rl.setClickable(true);
			sex_rl.setClickable(true);
			name_tv.setVisibility(View.GONE);
			break;
		default:
			setTitleText(R.string.self_accout_title);
			name_tv.setVisibility(View.VISIBLE);
			num_tv.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) 
	{
		// The intent is built for every click with the current bean, which is still null if the
		// loader has not finished. Only the name and phone branches start it; the two flags reuse
		// an existing AccountCommUpdateActivity instance instead of stacking another.
		Intent intent = new Intent(this,AccountCommUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("accountBean", mAccountBean);
		
		switch (v.getId()) 
		{
		case R.id.headimage_rl:
			menuUtils.showMenu();
			break;
		case R.id.name_rl:
			intent.setClass(this, AccountCommUpdateActivity.class);
			intent.putExtra("type", "name");
			startActivity(intent);
			break;
		case R.id.sex_rl:
			showSelectSexDialog(this);
			break;
		case R.id.num_rl:
			// The placeholder text written by onLoadFinished when no phone is bound doubles as the
			// marker for an unbound phone.
			if (num_tv.getText().toString().equals("未设置")) {					//手机未绑定
				intent.setClass(this, AccountCommUpdateActivity.class);
				intent.putExtra("type", "phone");
				startActivity(intent);
			} else if (loginType == 2 && !num_tv.getText().toString().equals("未设置")) {		//第三方登录更改绑定手机
				intent.setClass(this, AccountCommUpdateActivity.class);			
				intent.putExtra("type", "phone2");
				startActivity(intent);
				Log.d("ygl", "sssss");
			}
			break;
		case R.id.address_rl:
			Bundle bundle=new Bundle();
			bundle.putBoolean("isModify",true);				
			jumpToPage(AddressActivity.class, bundle, false, 0);
			break;
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Request codes form two chains: camera 100 then crop 10,
		// and gallery 200 then crop 300.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100: //拍照返回，进行裁剪
				
				try {
					// Crops the full camera photo at photoPath to 120x120 and asks for the result
					// inline as the "data" extra, which case 10 reads.
					Intent intent = new Intent("com.android.camera.action.CROP");
			        intent.setDataAndType(Uri.fromFile(new File(photoPath)),"image/*");
			        intent.putExtra("crop", "true");
			        intent.putExtra("outputX", 120);
			        intent.putExtra("outputY", 120);
			        intent.putExtra("scale", true);  //黑边
			        intent.putExtra("return-data", true);
			        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			        intent.putExtra("noFaceDetection", true); // no face detection
			        
			        startActivityForResult(intent, 10);
				} catch (Exception e) {
					MTLog.e("照相得到图片错误:"+e);
					e.printStackTrace();
				}
		        
				break;
			case 10: //拍照裁剪后返回图片数据
				try {
					Bundle extras = data.getExtras();
					if(extras!=null && extras.getParcelable("data")!=null)
					{
						Bitmap photo = extras.getParcelable("data");
						// Overwrites the camera photo at photoPath with the cropped bitmap, so
						// updateHeadPortrait uploads the crop rather than the full photo; the
						// quality value 75 has no effect for PNG.
						FileOutputStream outStream = new FileOutputStream(new File(photoPath));              
						photo.compress(Bitmap.CompressFormat.PNG, 75, outStream); 
						person_im.setImageBitmap(photo);
						updateHeadPortrait();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 200: //相册选择返回，进行裁剪
				// Gallery images are cropped straight into photoPath through the "output" extra
				// with return-data false, so case 300 reads the file instead of an extra.
				Uri originalUri = data.getData();
				if(originalUri != null){
					Intent i = new Intent("com.android.camera.action.CROP");
			        i.setDataAndType(originalUri, "image/*");
			        i.putExtra("crop", "true");
			        i.putExtra("outputX", 120);
			        i.putExtra("outputY", 120);
			        i.putExtra("scale", true);
			        i.putExtra("output", Uri.fromFile(new File(photoPath)));
			        i.putExtra("return-data", false);
			        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			        i.putExtra("noFaceDetection", true); // no face detection
			        startActivityForResult(i, 300);
				}

				break;
			case 300: //裁剪结果已写入文件
				try {
					// Reads the same file as photoPath (temp path plus photoName); decodeFile
					// yields null for an unreadable file, which clears the image view.
					headBmp = new SoftReference<Bitmap>(
							BitmapFactory.decodeFile(GlobalInit.getInstance((Activity) mContext).getTempPath()+photoName));
					person_im.setImageBitmap(headBmp.get());
					updateHeadPortrait();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 选择性别
	 * 
	 * @param curContext
	 */
	public void showSelectSexDialog(final Context curContext) {
		View view = LayoutInflater.from(curContext).inflate( R.layout.self_account_sex_dialog, null);
		final LinearLayout boyLayout = (LinearLayout) view.findViewById(R.id.boy_layout);
		final LinearLayout girlLayout = (LinearLayout) view.findViewById(R.id.girl_layout);
		final ImageView boyIv = (ImageView) view.findViewById(R.id.boy_check_iv);
		final ImageView girlIv = (ImageView) view.findViewById(R.id.girl_check_iv);
		final AlertDialog builder = new AlertDialog.Builder(curContext, AlertDialog.THEME_HOLO_LIGHT).setView(view)
				.create();
		// Preselects male only for sex "0"; any other value, or no bean yet, preselects female.
		if (mAccountBean != null && mAccountBean.getSex().equals("0")) {
			boyIv.setVisibility(View.VISIBLE);
			girlIv.setVisibility(View.GONE);
		} else {
			girlIv.setVisibility(View.VISIBLE);
			boyIv.setVisibility(View.GONE);
		}
		
		boyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boyIv.setVisibility(View.VISIBLE);
				girlIv.setVisibility(View.GONE);
				sex_tv.setText(R.string.self_boy);
				// The bean is changed before the request is sent; the database is written only
				// after the server answers ret_code "0".
				mAccountBean.setSex("0");
				updateNormalInfo("sex", mAccountBean);
				builder.dismiss();
			}
		});
		girlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				girlIv.setVisibility(View.VISIBLE);
				boyIv.setVisibility(View.GONE);
				sex_tv.setText(R.string.self_girl);
				mAccountBean.setSex("1");
				updateNormalInfo("sex", mAccountBean);
				builder.dismiss();
			}
		});
		builder.show();

	}
	private Map<String, String> map;
	private int currentOperateFlag = OPERATE_BROWER_FLAG;


	/**
	 * @Description: 修改头像
	 */
	private void updateHeadPortrait() {
		// Uploads the file at photoPath as "head_photo" along with the user's member_id; the
		// progress dialog opened here is closed in onResponse or onErrorResponse.
		if (!NetUtils.isConnected(this)){
			showMessage(getString(R.string.not_notwork_hint));
		}
		showProgress("正在修改头像~");
		fileMap = new HashMap<String, File>();
		mUploadFile = new File(photoPath);
		if (mUploadFile.exists() && mUploadFile.isFile()) {
			fileMap.put("headphoto", mUploadFile);
		} else {
			fileMap = null;
		}
		Map<String, String> uploadPortraitMap = new HashMap<String, String>();
		uploadPortraitMap.put("member_id", mAccountBean.getServerID());
		Map<String, File> uploadFileMap = new HashMap<String, File>();
		uploadFileMap.put("head_photo", mUploadFile);
		HttpClientUtil.addVolComm(mContext, uploadPortraitMap);
		HttpClientUtil.httpPostUploadFileRequest("http://203.0.113.76:8080/yun/api/user/upload_headphoto.do", 
				uploadFileMap, uploadPortraitMap, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						closeProgress();
						try {
							JSONObject obj = new JSONObject(result);
							String retCode = obj.getString("ret_code");
							// "0" means success and "100" is handed to mProcessBusy. On success a
							// missing "url" key shows the failure text, while an empty url shows
							// nothing and skips the database write.
							if ("0".equals(retCode)) {
								if (obj.has("url")) {
									String headPortraitUrl = obj.getString("url");
									if (!"".equals(headPortraitUrl)) {
										mAccountBean.setHeadPortraitURL(headPortraitUrl);
										updateDatabasesData(mAccountBean);
										showMessage("修改头像成功~");
									}
								} else {
									showMessage("修改头像失败");
								}
							} else if ("100".equals(retCode)){
								mProcessBusy.processReturn100(retCode);
							} else {
								showMessage("修改头像失败");
							}
						} catch (Exception e) {
							showMessage("修改头像");
						}
					}
				}, this, TAG);
	}
		
	/**
	 * @Description: 更新普通的基本信息
	 */
	private void updateNormalInfo(String paramName, AccountBean accountBean){
		if (!NetUtils.isConnected(this)){
			showMessage(getString(R.string.not_notwork_hint));
		}
		map = new HashMap<String, String>();
		map.put("phone_brand", Constant.phoneBrand[0]);
		map.put("head_type", "2");
		// Builds a JSON-like string with unquoted keys. For sex "1" and server id "42" the result
		// is {sex:"1",member_id:"42"}; any other paramName sends only member_id.
		StringBuffer sb = new StringBuffer();
		if (mAccountBean != null) {
			sb.append("{");
			if (paramName.equals("sex")) {
				sb.append("sex:").append("\"" + mAccountBean.getSex() + "\"").append(",");
			}
			sb.append("member_id:").append("\"" + mAccountBean.getServerID() + "\"")
					.append("}");
		}
		map.put("member", sb.toString());
		showProgress("正在修改资料...");
		updateAccountInfo(map);
	}
	
	/**
	 * @Description: 更新个人资料
	 * @param map
	 */
	private void updateAccountInfo(Map<String, String> map) {
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("http://203.0.113.76:8080/yun/api/user/editmember.do", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						closeProgress();
						try {
							JSONObject jsonObject = new JSONObject(result);
							String retCode = jsonObject.getString("ret_code");
							// Saves the already changed mAccountBean, and through it the sex
							// chosen in the dialog, to the user table.
							if ("0".equals(retCode)) {
								updateDatabasesData(mAccountBean);
							} else if ("100".equals(retCode)) {
								mProcessBusy.processReturn100(retCode);
							} else {
								showMessage("修改资料失败");
							}
						} catch (Exception e) {
							showMessage("修改资料失败");
						}
					}
				}, this, TAG);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Shared by the avatar upload and the profile edit, so the message is the same for both;
		// it cancels every request tagged with TAG.
		closeProgress();
		showMessage("修改资料失败");
		MyApplication.getInstance().cancelPendingRequests(TAG);
	}
	
	private void updateDatabasesData(AccountBean accountBean) {
		// Holds the bean's lock while its three fields are copied, so no other code synchronized
		// on it can change them in between.
		synchronized (accountBean) {
			ContentValues values = new ContentValues();
			values.put("USER_NAME", accountBean.getUserName());
			values.put("USER_SEX", accountBean.getSex());
			values.put("HEAD_URL", accountBean.getHeadPortraitURL());
			// A null selection updates every row in the user table, not only the current user's.
			getContentResolver().update(UserColumns.CONTENT_URI, values, null, null);
		}
		// Any successful save returns the screen to browse mode.
		currentOperateFlag = OPERATE_BROWER_FLAG;
		setUIByOperateFlag(currentOperateFlag);
		// Runs after every successful save, including a sex change, and deletes whatever file is
		// at photoPath at that moment.
		FileUtil.delete(mUploadFile);
		showMessage("修改成功");
	}
	
	/*头像菜单点击事件*/
	class MenuClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Hides the popup menu first so it is gone whether or not an activity can be started.
			menuUtils.hideMenu();
			switch (v.getId()) {
			case 268435473: //拍照
				try {
					// The camera is offered only while external storage is mounted; otherwise the
					// user is asked to insert a card.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						// Points the camera output at the same temp file as photoPath, which
						// request 100 then crops.
						intent.putExtra("output", Uri.fromFile(new File(GlobalInit.getInstance((Activity) mContext).getTempPath()+photoName)));
						startActivityForResult(intent, 100);
					}else{
						showMessage(getString(com.zhibao.store.R.string.insert_sd));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 268435474: //本地相册
				try {
					// Opens a picker for any image type; the chosen Uri comes back in case 200.
					Intent i = new Intent(Intent.ACTION_PICK);
					i.setType("image/*");
					startActivityForResult(i, 200);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries all columns and all rows of the user table, without selection or sort order.
		return new CursorLoader(this, UserColumns.CONTENT_URI,
				null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Every row overwrites mAccountBean and the views, so with several rows the last row
		// decides what is shown.
		if (cursor != null && cursor.getCount() > 0) {
			int length = cursor.getCount();
			for (int i = 0; i < length; i++) {
				cursor.moveToPosition(i);
				String headPortraitURL = cursor.getString(cursor.getColumnIndex("HEAD_URL"));
				String userName = cursor.getString(cursor
						.getColumnIndex("USER_NAME"));
				String sex = cursor.getString(cursor.getColumnIndex("USER_SEX"));
				String bindPhone = cursor.getString(cursor
						.getColumnIndex("USER_PHONE"));
				String password = cursor.getString(cursor.getColumnIndex("USER_PWD"));
				String serverID = cursor.getString(cursor.getColumnIndex("USER_ID"));
				String serverNumber = cursor.getString(cursor.getColumnIndex("USER_NUMBER"));
				String stringLoginType = cursor.getString(cursor.getColumnIndex("USER_THIRDPARTY_NUMBER"));
				// An empty or null column gives loginType 0; otherwise the stored digits are
				// parsed.
				loginType = TextUtils.isEmpty(stringLoginType) ? 0 : Integer.parseInt(stringLoginType);
						
				mAccountBean = new AccountBean(headPortraitURL, serverID, serverNumber, userName, password, sex, bindPhone);
		
				// A separate copy is kept as the baseline for the unsaved-changes check in
				// onKeyDown, so changes to mAccountBean do not reach it.
				mOriginalAccountBean = new AccountBean(headPortraitURL, serverID, serverNumber, userName, password,sex, bindPhone);
				if(headPortraitURL != null&&!"".equals(headPortraitURL)){
					asyncLoadImage(headPortraitURL, person_im);
				}
				name_tv.setText(userName);
				
				// This placeholder is the exact text that onClick compares against to detect an
				// unbound phone.
				if (TextUtils.isEmpty(bindPhone)) {
					num_tv.setText("未设置");
				} else {
					// When a phone is bound, the compound drawables are cleared from num_tv before
					// the number is shown.
					num_tv.setCompoundDrawables(null, null, null, null);
					num_tv.setText(bindPhone);
				}
				
				// Uses the same rule as the sex dialog: "0" shows male and every other value shows
				// female.
				if (sex.equals("0"))  {
					sex_tv.setText(R.string.self_boy);
				}else {
					sex_tv.setText(R.string.self_girl);
				}
				
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only in edit mode. It copies the name field into the bean and compares the bean
		// with the snapshot from onLoadFinished; if they differ it shows a dialog and returns true
		// so the back key does nothing more. Both dialog buttons finish the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK&&currentOperateFlag==OPERATE_EDIT_FLAG){
			mAccountBean.setUserName(mNameET.getText().toString().trim());
			if (!mAccountBean.equals(mOriginalAccountBean)) {
				MyDialog mDialog = new MyDialog(this,
						"亲，您更新了个人资料但未保存,是否要保存？",
						getResources().getString(com.zhibao.store.R.string.cancel), getResources()
								.getString(com.zhibao.store.R.string.ok),
						new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								finish();
							}
						}, new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								showProgress(getString(com.zhibao.store.R.string.deleting_contacts));
								finish();
							}
						});
				mDialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
