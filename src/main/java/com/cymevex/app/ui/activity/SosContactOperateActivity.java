/*
 * Lets a user add, view, edit or delete one SOS emergency contact (name, phone number and an
 * optional head photo) and saves the change to a server. onCreate builds the views and the photo
 * menu, then loadData reads an EmergencyBean and an order string from the launching intent; when a
 * bean is present, the screen switches from add mode to read-only browse mode. The right title
 * text either moves browse mode into edit mode or validates the fields and calls addEmergency. The
 * delete button goes through a confirm dialog to deleteEmergency. Photos from the camera, album or
 * contact picker come back through onActivityResult and are written to one shared temp file, which
 * addEmergency uploads if it exists. Both server listeners branch on ret_code and hand the bean
 * back to the caller with setResult before finishing.
 */
package com.cymevex.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cymevex.app.common.debug.MTLog;
import com.cymevex.app.data.EmergencyBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.dialog.EditLinearLayout;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.dialog.TextLinearLayout;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.ContactInfoUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.FileUtil;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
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
 * 描述：SOS;紧急号码;添加
 */
    
public class SosContactOperateActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SosContactOperateActivity.class.getSimpleName();
	
	private Context ctx;
	private TextView mTopTitle;// title 
	
	// 查询，新增，编辑
	public static final int OPERATE_ADD_FLAG = 1;
	public static final int OPERATE_BROWER_FLAG = 2;
	public static final int OPERATE_EDIT_FLAG = 3;
	/**
	 * Holds one of the three OPERATE_ flags. It starts as add, loadData switches it to browse when
	 * a bean was passed, and the title_right_text click reads it to choose between entering edit
	 * mode and saving.
	 */
	private int currentOperateFlag = OPERATE_ADD_FLAG;
	
	TextView deleteTV;
	TextLinearLayout addFromContact;
	EditLinearLayout nameInput, numInput;
	//编辑;删除
	private TextView mRightView;
	ImageView headIv; //头像
	/**
	 * isHasDate is true only when an existing bean was passed, and picks "updated" or "added" as
	 * the success text; isSlectPicd becomes true when the temp photo file exists at save time and
	 * decides head_type.
	 */
	private boolean isHasDate,isSlectPicd;
	/**
	 * A random name for each activity instance, so every screen writes its own temp photo; the
	 * camera, crop, contact-photo and upload steps all use this one name under the temp path.
	 */
	private String photoName = Access.getUUID() + ".jpg";
	private String photoPath = "";
	MenuUtils menuUtils;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	private Boolean isSelect = false;
	private String name; //名称
	private String num;//电话号码
	/**
	 * Comes from the launching intent and is sent as the contact's slot, both inside the save JSON
	 * and as the key of the delete request.
	 */
	private String order;//排序
	/**
	 * The contact being shown; null in add mode until addEmergency creates it, and then returned
	 * to the caller in the result intent.
	 */
	EmergencyBean emergency;
	private Bitmap bitmap;
	EditText nameInputEdit,numInputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.shortcut_sos_contact_operate_activity);
		setTitleText(com.zhibao.zhibaocare.R.string.sos_constact_title);
		setRightTitleText(com.zhibao.zhibaocare.R.string.finish);
		ctx=this;
		// Must be set before any photo intent starts, because the camera output, the crop input
		// and output, and the upload all point at this path.
		this.photoPath = GlobalInit.getInstance((Activity) ctx).getTempPath() + photoName;
		initView();
		initMenu();
		// Runs after initView has applied add mode, so a passed bean replaces the add-mode UI with
		// browse mode.
		loadData();
	}
	
	private void initView(){
		mRightView=(TextView)findViewById(com.zhibao.zhibaocare.R.id.title_right_text);
		DateUtil.isZh(getApplicationContext());
		
		addFromContact=(TextLinearLayout)findViewById(com.zhibao.zhibaocare.R.id.add_layout);
		nameInput=(EditLinearLayout)findViewById(com.zhibao.zhibaocare.R.id.input_name);
		numInput=(EditLinearLayout)findViewById(com.zhibao.zhibaocare.R.id.input_num);
		headIv=(ImageView)findViewById(com.zhibao.zhibaocare.R.id.head_iv);
		deleteTV=(TextView)findViewById(com.zhibao.zhibaocare.R.id.deleteBtn);
		
		nameInputEdit=nameInput.getInputView();
		numInputEdit=numInput.getInputView();
		
		// 限制输入电话号码
		numInputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		// 限制输入名字
		nameInputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		addFromContact.setLeftImg(com.zhibao.zhibaocare.R.drawable.contact_icon);
		addFromContact.setContent(getString(R.string.add_from_contacts));
		
		if(DateUtil.isZh(getApplicationContext())){
			nameInput.setTitle(getString(R.string.name));
		}else{
			nameInput.setTitle(getString(R.string.name) +"    ");
		}
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		numInput.setTitle(getString(R.string.number));
		numInput.setInputType(InputType.TYPE_CLASS_PHONE);

		// 屏蔽特殊符号
		EmojiFilter.setEditTextNoSpecialText(SosContactOperateActivity.this, nameInputEdit);  

		addFromContact.setOnClickListener(this);
		headIv.setOnClickListener(this);
		deleteTV.setOnClickListener(this);
		// Applies the initial add mode; loadData may switch it right after.
		setUIByOperateFlag(currentOperateFlag);
	}
	
	/**
	 * Sets title, right text, focusability, head-image clickability and visibility for a mode. In
	 * browse mode the inputs lose focusability and the head image stops responding, so the fields
	 * are read-only until edit mode. Add mode leaves the right text alone, so it keeps the
	 * "finish" label set in onCreate.
	 */
	private void setUIByOperateFlag(int operateFlag){
		switch (operateFlag) {
		//添加联系人
		case OPERATE_ADD_FLAG:
			setTitleText(com.zhibao.zhibaocare.R.string.add_sos_constact);
			headIv.setClickable(true);
			nameInput.getInputView().setFocusable(true);
			numInput.getInputView().setFocusable(true);
			
			nameInput.getInputView().setHint(R.string.name);
			numInput.getInputView().setHint(R.string.number);
			addFromContact.setVisibility(View.VISIBLE);
			deleteTV.setVisibility(View.GONE);
			break;
		//列表点击查询
		case OPERATE_BROWER_FLAG:
			setTitleText(com.zhibao.zhibaocare.R.string.sos_constact_title);
			setRightTitleText(com.zhibao.zhibaocare.R.string.edit);
			addFromContact.setVisibility(View.GONE);
			headIv.setClickable(false);
			nameInput.getInputView().setFocusable(false);
			numInput.getInputView().setFocusable(false);
			deleteTV.setVisibility(View.GONE);
			break;
		//编辑完成
		case OPERATE_EDIT_FLAG:
			setTitleText(com.zhibao.zhibaocare.R.string.edit_sos_constact);
			setRightTitleText(com.zhibao.zhibaocare.R.string.finish);
			
			nameInput.getInputView().requestFocusFromTouch();
			headIv.setClickable(true);
			
			//手机输入
			numInput.getInputView().setFocusable(true);
			numInput.getInputView().setFocusableInTouchMode(true);
			// Focus is requested on the number field first and then on the name field, so the name
			// field is the one left focused.
			numInput.getInputView().requestFocus();
			numInput.getInputView().requestFocusFromTouch();
			
			// 名字输入
			nameInput.getInputView().setFocusable(true);
			nameInput.getInputView().setFocusableInTouchMode(true);
			nameInput.getInputView().requestFocus();
			nameInput.getInputView().requestFocusFromTouch();
			
			addFromContact.setVisibility(View.VISIBLE);
			deleteTV.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * The two titles and two ids are matched by position: the first entry starts the camera and
	 * the second the album, as handled in MenuClickListener.
	 */
	private void initMenu(){
		String[] titles = new String[] { getString(R.string.photograph),
				getString(com.zhibao.zhibaocare.R.string.local_album) };
		int[] ids = new int[] { R.id.pop_menu_btn_comit,
				R.id.pop_menu_btn_update };
		menuUtils = new MenuUtils(SosContactOperateActivity.this, titles, ids, new MenuClickListener());
	}
	
	private void loadData(){
		emergency = (EmergencyBean) getIntent().getSerializableExtra("data");
		order=getIntent().getStringExtra("order");
		
		if(emergency!=null){
			isHasDate=true;
			currentOperateFlag = OPERATE_BROWER_FLAG;
			setUIByOperateFlag(currentOperateFlag);
			
			nameInputEdit.setText(emergency.getName());
			numInputEdit.setText(emergency.getPhone());
			// Moves the cursor to the end of the prefilled text so that editing appends rather
			// than inserts at the start.
			nameInputEdit.setSelection(nameInputEdit.getText().length());
			numInputEdit.setSelection(numInputEdit.getText().length());
			// The remote head image loads only for a non-blank URL; otherwise the layout's default
			// portrait stays.
			if(emergency.getHeadImgUrl()!=null && !emergency.getHeadImgUrl().trim().equals("")){
				HttpClientUtil.httpImageLoader(emergency.getHeadImgUrl()
						, headIv, com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon
						, com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon, null, TAG);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.zhibao.zhibaocare.R.id.head_iv:	//选择头像
			InputMethodManager imm = (InputMethodManager) this
			.getSystemService(Context.INPUT_METHOD_SERVICE);
	// Hides the keyboard so it does not cover the photo menu that opens next.
	imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			menuUtils.showMenu();
			break;
		case com.zhibao.zhibaocare.R.id.add_layout:	//选择联系人
			Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		    // Request code 400 is handled in onActivityResult, which fills in the name, number and
		    // photo from the picked contact.
		    startActivityForResult(intent, 400);
			break;
		case com.zhibao.zhibaocare.R.id.deleteBtn:	//删除
			MyDialog mDialog = new MyDialog(this,
					getResources().getString(R.string.delete_message),
						getResources().getString(R.string.cancel),
						getResources().getString(R.string.ok),
						new MyDialog.OnUnbindDialogListener() {
							@Override
							public void execute() {
								
							}
						},
						new MyDialog.OnUnbindDialogListener() {
							@Override
							public void execute() {
								showProgress(getString(R.string.deleting_contacts));
								deleteEmergency();
							}
						});

				mDialog.show();
				
			break;
			
		case com.zhibao.zhibaocare.R.id.exit:
			finish();
			break;
		// In browse mode this only unlocks editing and saves nothing; in add or edit mode it
		// validates and then saves.
		case com.zhibao.zhibaocare.R.id.title_right_text:
			switch (currentOperateFlag) {
			case OPERATE_BROWER_FLAG:
				currentOperateFlag = OPERATE_EDIT_FLAG;
				setUIByOperateFlag(currentOperateFlag);
				break;
			default:
				name=nameInputEdit.getText().toString();
				num=numInputEdit.getText().toString();
				// A name of only spaces, e.g. "  ", trims to "" and is rejected before the number
				// is checked.
				if(name!=null && name.trim().equalsIgnoreCase("")){
					showMessage(getString(R.string.enter_conname));
					return;
				}
				// The number must pass one of the three StrUtils checks. A number that counts as
				// mobile must also be 11 digits, starting with 1 and then 3 to 9: "13812345678"
				// passes, while "12812345678" gets the toast.
				if(StrUtils.isMobile(num) || StrUtils.isPhone(num) || StrUtils.isMessagePhone(num)){
					if(StrUtils.isMobile(num) && !num.matches("[1][3-9]\\d{9}")){
						Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct, Toast.LENGTH_SHORT).show();
						return;
					}
					// The save request is sent only when checkInternet reports a connection.
					if(checkInternet()){
						addEmergency();
					}
				}else{
					// For an invalid number, the message is shown and the soft keyboard is opened
					// on both the wrapper layout and its edit text, so the user can retype it at
					// once.
					showMessage(getString(R.string.enter_cor_num));
					numInputEdit.requestFocus();
					numInput.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) numInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				       inputManager.showSoftInput(numInput, 0);
					InputMethodManager editManager = (InputMethodManager) numInputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				       editManager.showSoftInput(numInputEdit, 0);
				}
				break;
			}
			break;
		}
	}

	/**
	 * Two photo chains end in the temp file. Camera (100) is followed by a crop that returns a
	 * bitmap in the extras (10), which is written to photoPath. Album (200) is followed by a crop
	 * that writes straight to photoPath (300), which is then decoded from disk. Results other than
	 * RESULT_OK are ignored in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100: // 相机
				try {
					Intent intent = new Intent("com.android.camera.action.CROP");
					// The camera already wrote the full photo to photoPath through EXTRA_OUTPUT,
					// so the crop reads that same file.
					intent.setDataAndType(
							Uri.fromFile(new File(this.photoPath)), IMAGE_UNSPECIFIED);
					// 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
					intent.putExtra("crop", "true");
					// outputX,outputY 是剪裁图片的宽高
					intent.putExtra("outputX", 120);
					intent.putExtra("outputY", 120);
					intent.putExtra("scale", true);
					// With return-data true, the cropped 120x120 image comes back as a bitmap in
					// the result extras, which case 10 reads.
					intent.putExtra("return-data", true);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.PNG.toString());
					intent.putExtra("noFaceDetection", true); // no face
																// detection

					startActivityForResult(intent, 10);
				} catch (Exception e) {
					MTLog.e("照相得到图片错误:" + e);
					e.printStackTrace();
				}
				break;
			case 300: // 调用剪裁方法
				try {
					// The decoded bitmap is held only through a soft reference; any exception,
					// such as a cancelled crop, is swallowed and the old image stays.
					headBmp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(
							GlobalInit.getInstance((Activity) ctx).getTempPath() + photoName));
					headIv.setImageBitmap(headBmp.get());
				} catch (Exception e) {
					// 取消剪裁
				}
				break;
			case 200: // 相册
				Uri uri = data.getData();

				if (uri != null) {
					Intent i = new Intent("com.android.camera.action.CROP");
					i.setDataAndType(uri, IMAGE_UNSPECIFIED);
					i.putExtra("crop", "true");
					i.putExtra("outputX", 120);
					i.putExtra("outputY", 120);
					i.putExtra("scale", true);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							this.photoPath)));
					// With return-data false, the crop writes to the EXTRA_OUTPUT file instead,
					// which is why case 300 reads from disk.
					i.putExtra("return-data", false);
					i.putExtra("outputFormat",
							Bitmap.CompressFormat.PNG.toString());
					i.putExtra("noFaceDetection", true); // no face
															// detection

					startActivityForResult(i, 300);
				}
				break;
			case 10:
				try {
					Bundle extras = data.getExtras();
					
					if (extras != null) {
						Bitmap photo = (Bitmap) extras.getParcelable("data");

						FileOutputStream stream = new FileOutputStream(
								new File(this.photoPath));
						// The quality value 75 is ignored for PNG, which is lossless; this write
						// is what makes the cropped photo available to addEmergency.
						photo.compress(Bitmap.CompressFormat.PNG, 75, stream);	//bitmap截取压缩后生成文件URL
						headIv.setImageBitmap(photo);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 400:
				if (resultCode == Activity.RESULT_OK) {
					Uri contactData = data.getData();
					@SuppressWarnings("deprecation")
					Cursor c = managedQuery(contactData, null, null, null, null);
					
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
					    	String phoneNum = ContactInfoUtil.getContactPhone(ctx, c);
					        String contactName = ContactInfoUtil.getContactName(c);
					        bitmap = ContactInfoUtil.getContactHeadPic(SosContactOperateActivity.this, c);
					        if(!TextUtils.isEmpty(phoneNum)){
					            phoneNum = StrUtils.repaleStr(phoneNum, " ", "");
					        }
							numInputEdit.setText(phoneNum);
					        isSelect=true;
					        if (bitmap != null) {
					        	headIv.setImageBitmap(bitmap);
					        	 FileOutputStream fos;
								try {
									fos = new FileOutputStream(
											GlobalInit.getInstance().getTempPath() + photoName);
									 // The contact photo is saved as JPEG at quality 100 under the
									 // same temp name, so the next save uploads it as the head
									 // photo.
									 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
					        }else{
					        	// With no contact photo, only the view shows the default drawable;
					        	// no file is written here.
					        	headIv.setImageResource(R.drawable.headimage);
					        }
					        nameInputEdit.setText(contactName);
					        nameInputEdit.setSelection(nameInputEdit.getText().length());
					        numInputEdit.setSelection(numInputEdit.getText().length());
					        
					        // On Ice Cream Sandwich and later, the cursor is left open;
					        // managedQuery ties it to the activity's lifecycle.
					        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					            c.close();
					        }
					    }
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 添加联系人
	 */
	private void addEmergency(){
		// The temp file exists only if the camera crop, the album crop or a contact photo wrote
		// it; its presence decides whether a head photo is uploaded.
		mUploadFile = new File(GlobalInit.getInstance().getTempPath() + photoName);
		if (mUploadFile.exists()
				&& mUploadFile.isFile()) {
			isSlectPicd = true;
		}
		StringBuffer sb=new StringBuffer();
		// emergency_json is built by hand: the name is escaped and quoted by JSONObject.quote,
		// while the phone and order are just wrapped in quotes. For example, name Tom, number 110
		// and order 2 give {name:"Tom",phone:"110",order:"2"}.
		sb.append("{name:").append(JSONObject.quote(name)).append(",");
		sb.append("phone:").append("\""+num+"\"").append(",");
		sb.append("order:").append("\""+order+"\"").append("}");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(ctx));
		map.put("emergency_json", sb.toString());
		map.put("timestamp",System.currentTimeMillis() + "");
		Map<String, File> fileMap = new HashMap<String, File>();

		// head_type "1" goes with the file under the "headphoto" part; "2" means no photo, and the
		// file map is passed as null.
		if (isSlectPicd) {
			map.put("head_type", "1");
			fileMap.put("headphoto", mUploadFile);
		}else {
			map.put("head_type", "2");
			fileMap=null;
		}
		// An existing bean is updated in place; a new one also gets the order, an id from getId()
		// and a timestamp, so the caller receives a complete bean.
		if(emergency!=null){
			emergency.setName(name);
			emergency.setPhone(num);
		}else{
			emergency=new EmergencyBean();
			emergency.setName(name);
			emergency.setPhone(num);
			emergency.setOrder(order);
			emergency.setId(getId());
			emergency.setTimestamp(System.currentTimeMillis() + "");
		}
		showProgress(getString(R.string.saving_information));
		// The parameter map goes through HttpClientUtil.addVolComm before the multipart post is
		// sent.
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostUploadFileRequest(
				"https://203.0.113.76:8080/yun/api/install/save_emergency.do", fileMap, map,
				addEmergencyListener, errorListener, TAG);
	}
	
	
	/**
	 * Held softly so the decoded head bitmap can be reclaimed under memory pressure.
	 */
	private SoftReference<Bitmap> headBmp;
	/**
	 * Handles the save reply. On ret_code "0" it shows a success text, stores a non-empty
	 * headphoto URL in the bean, deletes the temp file and returns EDIT_DATE_RESULT_CODE with the
	 * bean. Codes 1, 2 and 100, or any other code, show a message and keep the screen open. An
	 * empty reply or invalid JSON shows the network anomaly text.
	 */
	Response.Listener<String> addEmergencyListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String object) {
			closeProgress();
			if (object != null
					&& !object.equalsIgnoreCase("")) {
				try {
					JSONObject obj = new JSONObject(object);
					String retCode = obj.getString("ret_code");
					if ("0".equalsIgnoreCase(retCode)) {
						if (isHasDate) {
							showMessage(getResources().getString(R.string.update_successfully));
						} else {
							showMessage(getResources().getString(R.string.add_successfully));
						}
						String headPortraitUrl = obj.getString("headphoto");
						if(!"".equals(headPortraitUrl)){
							emergency.setHeadImgUrl(headPortraitUrl);
						}
						
						isSlectPicd=false;
						currentOperateFlag = OPERATE_BROWER_FLAG;
						setUIByOperateFlag(currentOperateFlag);
						// The uploaded temp photo is removed so it does not remain in the temp
						// directory.
						FileUtil.delete(mUploadFile);
						// 返回到紧急号码列表;包含结束操作
						setResult(SosActivity.EDIT_DATE_RESULT_CODE,
								new Intent().putExtra("data", emergency));
						finish();
					} else if ("1".equalsIgnoreCase(retCode)) {
						showMessage(getString(R.string.systemException));
					} else if ("2".equalsIgnoreCase(retCode)) {
						showMessage(getResources().getString(R.string.add_fail));
					} else if ("100".equals(retCode)) {
						mProcessBusy.processReturn100(retCode);
					} else {
						showMessage(getResources().getString(R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getResources().getString(R.string.network_anomaly));
				}
			} else {
				showMessage(getResources().getString(R.string.network_anomaly));
			}
		}
	};
	
	
	
	/**
	 * 删除联系人
	 */
	private void deleteEmergency(){
		// Delete identifies the contact by parent_id and order; the bean's id is not sent.
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(ctx));
		map.put("timestamp",System.currentTimeMillis() + "");
		map.put("order", order);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("https://203.0.113.76:8080/yun/api/install/emergency/delete.do", map, 
				deleteEmergencyListener, errorListener, null);
	}
	
	/**
	 * Finishes the activity in every branch, failures included, but sets DELETE_DATE_RESULT_CODE
	 * only on ret_code "0", so only then does the caller learn of the removal.
	 */
	Response.Listener<String> deleteEmergencyListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			closeProgress();
			if (response != null
					&& !response.equalsIgnoreCase("")) {
				try {
					JSONObject obj = new JSONObject(response);
					String retCode = obj.getString("ret_code");
					if ("0".equalsIgnoreCase(retCode)) {
						showMessage(getResources().getString(R.string.delete_suc));
						setResult(SosActivity.DELETE_DATE_RESULT_CODE,
								new Intent().putExtra("data", emergency));
					} else if ("1".equalsIgnoreCase(retCode)) {
						showMessage(getResources().getString(R.string.systemException));
					} else if ("2".equalsIgnoreCase(retCode)) {
						showMessage(getResources().getString(R.string.delete_fail));
					} else if ("100".equals(retCode)) {
						mProcessBusy.processReturn100(retCode);
					} else {
						showMessage(getResources().getString(R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getResources().getString(R.string.network_anomaly));
				}
			} else {
				showMessage(getResources().getString(R.string.network_anomaly));
			}
			finish();
		}
	};
	/**
	 * Shared by save and delete. NetworkError, which in Volley also covers NoConnectionError, and
	 * TimeoutError show a message; the other error types only close the progress. Every error then
	 * cancels the pending requests tagged with MyApplication's simple name.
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

			MyApplication.getInstance().cancelPendingRequests(
					MyApplication.class.getSimpleName());
		}
	};
	
	/**
	 * Hides the menu first, then starts the camera (100) or the album picker (200), matching the
	 * first and second menu ids.
	 */
	class MenuClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			menuUtils.hideMenu();
			switch (v.getId()) {
			case R.id.pop_menu_btn_comit:// 拍照
				try {
					String status = Environment.getExternalStorageState();
					// The camera is started only while external storage is mounted, because its
					// output goes to the temp file.
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(GlobalInit
										.getInstance((Activity) ctx)
										.getTempPath() + photoName)));

						startActivityForResult(intent, 100);
					} else {
						showMessage(getString(R.string.insert_sd));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.pop_menu_btn_update:// 本地图片
				try {
					Intent intent = new Intent(
							Intent.ACTION_PICK);
					intent.setType(IMAGE_UNSPECIFIED);
					startActivityForResult(intent, 200);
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
	 * Removes special characters from the name as it is typed. Calling setText here fires this
	 * watcher again, but the second pass finds the text already filtered, so it stops there.
	 */
	private TextWatcher watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        	String editable = nameInputEdit.getText().toString();
    		String str = EmojiFilter.stringFilter(editable.toString());
    		if(!editable.equals(str)){
    			nameInputEdit.setText(str);
    			// Moves the cursor to the end of the filtered name and warns the user with a
    			// toast.
    			nameInputEdit.setSelection(str.length());
    			Toast.makeText(SosContactOperateActivity.this, getResources().getString(
        				R.string.not_special_char), Toast.LENGTH_SHORT).show();
    		}
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
	
	/**
	 * Set by addEmergency to the temp photo path and deleted after a successful save.
	 */
	private File mUploadFile;//头像
	
}
