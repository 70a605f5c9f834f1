/*
 * Runs the screen for adding, viewing, editing or deleting one shortcut contact, made of a name, a
 * phone number and an optional head picture. onCreate binds the views, builds the photo menu, then
 * reads the "data" and "order" intent extras; a passed contact puts the screen in browse mode,
 * otherwise it stays in add mode. The right title button moves browse mode to edit mode, and in
 * add or edit mode it checks the inputs and posts them through HttpClientUtil, with the picture
 * file when there is one. Camera, gallery and contact picks return through onActivityResult, which
 * sends camera and gallery images through a crop that writes to photoPath, the file addEmergency
 * later uploads. Server replies close the progress dialog; a successful save or delete reports
 * back through setResult before the screen closes.
 */
package com.cymevex.app.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.util.Log;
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
import com.cymevex.app.data.LnkmanBean;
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
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the head picture, the pick-from-contacts row and
 * the delete text, which initView wires up, and for the exit and right title ids handled in
 * onClick.
 */
public class ShortcutOperateActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = ShortcutOperateActivity.class.getSimpleName();
	
	private Context ctx;
	
	/**
	 * Starts in add mode. loadData moves it to browse mode when a contact is passed, the right
	 * title button moves browse mode to edit mode, and a successful save sets browse mode again
	 * just before the screen closes.
	 */
	private int currentOperateFlag = OPERATE_ADD_FLAG;// 1表示添加状态，2表示查看状态，3表示编辑状态
	public static final int OPERATE_ADD_FLAG = 1;
	public static final int OPERATE_BROWER_FLAG = 2;
	public static final int OPERATE_EDIT_FLAG = 3;
	
	/**
	 * Set only when a contact arrives in the intent; after a successful save it selects the
	 * "updated" message instead of the "added" one.
	 */
	private boolean isHasDate;
	
	/**昵称(也是记录的关联人姓名)和手机号码*/
	private String name, num;
	/** 快捷联系人的顺序 */
	private String order;
	
	/**上传的头像文件*/
	private File mUploadFile;
	/**是否有头像需要上传*/
	private boolean isSlectPicd;
	
	/** 当前操作的快捷联系人 **/
	LnkmanBean lnkman;
	/**
	 * Generated once per activity instance, so every camera shot on this screen writes to the same
	 * temp file name, and the crop step reads it back from there.
	 */
	private String photoName = Access.getUUID() + ".png";
	private String photoPath = "";
	private Boolean isSelect = false;
	
	/**响应Menu点击事件*/
	class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup is hidden first, so it closes whichever item was tapped, even when
			// starting the camera or the gallery then throws.
			menuUtils.hideMenu();
			switch (v.getId()) {
				// 拍照
				case MENU_CAMERA:
					try {
						// The camera starts only when external storage is mounted; otherwise a
						// message asks for a card and nothing is launched.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write its image to this file instead
							// of returning a thumbnail; the REQUEST_CAMERA branch of
							// onActivityResult crops that same path.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(GlobalInit.getInstance((Activity) ctx).getTempPath() + photoName)));
							startActivityForResult(intent, REQUEST_CAMERA);
						} else {
							showMessage(getString(R.string.insert_sd));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// 从图库添加图片
				case MENU_ALBUM:
					try {
						// ACTION_PICK with an image MIME type lets the user choose from a gallery
						// app; the chosen Uri arrives in the REQUEST_IMAGE branch.
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType(IMAGE_UNSPECIFIED);
						startActivityForResult(intent, REQUEST_IMAGE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}
	
	/**编辑关联人信息菜单的编号*/
	private static final int MENU_CAMERA = 268435473;
	/**
	 * These ids are handed to MenuUtils as item ids and matched against v.getId() in
	 * MenuClickListener, so the two must differ from each other.
	 */
	private static final int MENU_ALBUM = 268435474;
	
	/**拍照、相册、裁剪和选择联系人的请求码*/
	private static final int PHOTO_REQUEST_TAKE_PHOTO = 10;
	/**
	 * Each code sends a returned result to its own branch in onActivityResult; camera and gallery
	 * results both lead to the crop, whose result comes back as PHOTO_RESOULT.
	 */
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_IMAGE = 200;
	private static final int PHOTO_RESOULT = 300;
	private static final int REQUEST_CODE1 = 400;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById returns null until a
		// content view exists.
		setContentView(com.zhibao.zhibaocare.R.layout.shortcut_sos_contact_operate_activity);
		ctx = this;
		// This is the default crop target and the file uploaded. It is recomputed as a UUID file
		// after each camera shot; the camera itself always writes temp path plus photoName.
		photoPath = GlobalInit.getInstance((Activity) ctx).getTempPath() + photoName;

		// Order matters: initView binds the views and applies add mode, initMenu builds the menu
		// the head picture opens, and only then can loadData switch the bound views to browse mode
		// and fill them.
		initView(); // 初始化布局
		initMenu(); // 初始化Menu数据
		loadData(); // 加载传递进来的数据
	}

	/**初始化布局*/
	private void initView() {
		DateUtil.isZh(getApplicationContext());
		
		addFromContact = (TextLinearLayout) findViewById(com.zhibao.zhibaocare.R.id.add_layout);
		nameInput = (EditLinearLayout) findViewById(com.zhibao.zhibaocare.R.id.input_name);
		numInput = (EditLinearLayout) findViewById(com.zhibao.zhibaocare.R.id.input_num);
		headIv = (ImageView) findViewById(com.zhibao.zhibaocare.R.id.head_iv);
		deleteTV = (TextView)findViewById(com.zhibao.zhibaocare.R.id.deleteBtn);
		// The inner EditText of each labelled row is kept in a field, because text, selection,
		// focus and input type are all handled directly on it.
		nameInputEdit = nameInput.getInputView();
		numInputEdit = numInput.getInputView();
		numInputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		nameInputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		
		addFromContact.setLeftImg(com.zhibao.zhibaocare.R.drawable.contact_icon);
		addFromContact.setContent(getString(R.string.add_from_contacts));
		
		if (DateUtil.isZh(getApplicationContext())){
			nameInput.setTitle(getString(R.string.name));
		}else{
			nameInput.setTitle(getString(R.string.name) + "    ");
		}
		
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		numInput.setTitle(getString(R.string.number));
		numInput.setInputType(InputType.TYPE_CLASS_PHONE);
		//添加对edittext的监听 
		EmojiFilter.setEditTextNoSpecialText(this, nameInputEdit);
		addFromContact.setOnClickListener(this);
		headIv.setOnClickListener(this);
		deleteTV.setOnClickListener(this);
		
		// currentOperateFlag is still add mode at this point; loadData runs afterwards and may
		// switch it.
		setUIByOperateFlag(currentOperateFlag);
	}
	
	
	/**
	 * Sets the title, right button text, picture clickability, input focusability and row
	 * visibility for one mode, and does nothing for any other value. Browse mode locks the inputs
	 * and hides both the contacts row and the delete text; the delete text is shown only in edit
	 * mode.
	 */
	private void setUIByOperateFlag(int flag){
		switch (flag) {
		// 初始化布局,设置添加状态下默认显示的布局
		case OPERATE_ADD_FLAG:
			setTitleText(com.zhibao.zhibaocare.R.string.add_shortcut_constact);
			setRightTitleText(com.zhibao.zhibaocare.R.string.finish);
			headIv.setClickable(true);
			nameInput.getInputView().setFocusable(true);
			numInput.getInputView().setFocusable(true);
			nameInput.getInputView().setHint(R.string.name);
			numInput.getInputView().setHint(R.string.number);
			addFromContact.setVisibility(View.VISIBLE);
			deleteTV.setVisibility(View.GONE);
			break;
		// 浏览状态，查看联系人信息
		case OPERATE_BROWER_FLAG:
			setTitleText(com.zhibao.zhibaocare.R.string.Phonebook_Details);
			setRightTitleText(com.zhibao.zhibaocare.R.string.edit);
			addFromContact.setVisibility(View.GONE);
			headIv.setClickable(false);
			nameInput.getInputView().setFocusable(false);
			numInput.getInputView().setFocusable(false);
			deleteTV.setVisibility(View.GONE);
			break;
		// 编辑状态，修改联系人信息
		case OPERATE_EDIT_FLAG:
			setTitleText(com.zhibao.zhibaocare.R.string.edit_shortcut_constact);
			setRightTitleText(com.zhibao.zhibaocare.R.string.finish);
			nameInput.getInputView().requestFocusFromTouch();
			headIv.setClickable(true);
			// setFocusable(false) in browse mode also cleared focusability in touch mode, so both
			// are restored. Focus is requested on the number field first and the name field last,
			// which leaves the name field focused.
			numInput.getInputView().setFocusable(true);
			numInput.getInputView().setFocusableInTouchMode(true);
			numInput.getInputView().requestFocus();
			numInput.getInputView().requestFocusFromTouch();
			nameInput.getInputView().setFocusable(true);
			nameInput.getInputView().setFocusableInTouchMode(true);
			nameInput.getInputView().requestFocus();
			nameInput.getInputView().requestFocusFromTouch();
			addFromContact.setVisibility(View.VISIBLE);
			deleteTV.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**加载传递进来的数据*/
	private void loadData() {
		// The contact comes in as a serializable extra named data. order is read whether or not a
		// contact is present, is null when the caller leaves it out, and is sent with both save
		// and delete.
		lnkman = (LnkmanBean) getIntent().getSerializableExtra("data");
		order = getIntent().getStringExtra("order");
		if (lnkman != null) {
			
			isHasDate = true;
			currentOperateFlag = OPERATE_BROWER_FLAG;
			setUIByOperateFlag(currentOperateFlag);
			
			nameInputEdit.setText(lnkman.getName());
			numInputEdit.setText(lnkman.getPhone());
			// Both cursors are moved to the end of their text, so typing after a switch to edit
			// mode appends to it.
			nameInputEdit.setSelection(nameInputEdit.getText().length());
			numInputEdit.setSelection(numInputEdit.getText().length()); // 将光标移至文字末尾
			// A missing or blank photo URL keeps the layout's picture. Otherwise the image loader
			// fetches it, with the default portrait drawable passed for both of its placeholder
			// arguments.
			if (null !=lnkman.getHeadphoto() && !"".equals(lnkman.getHeadphoto().trim())) {
				
				HttpClientUtil.httpImageLoader(lnkman.getHeadphoto(), headIv, com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon,com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon,null,TAG);
			}
		}
	}
	/**名字的输入框*/
	EditText nameInputEdit;
	/**电话号码输入框*/
	EditText numInputEdit;
	/**Label标题的输入框*/
	EditLinearLayout nameInput;
	/**Label标题的输入框*/
	EditLinearLayout numInput;
	/**从手机联系人中添加*/
	TextLinearLayout addFromContact;
	/**顶部显示用户头像的图标Icon*/
	ImageView headIv;
	/**
	 * Held through a soft reference, so the decoded crop result can be reclaimed under memory
	 * pressure; once set, the ImageView holds the bitmap through its own drawable.
	 */
	private SoftReference<Bitmap> headBmp;
	/**底部删除联系人*/
	TextView deleteTV;
	MenuUtils menuUtils;
	private Matcher m;
	private Bitmap bitmap;

	/**初始化Menu数据*/
	private void initMenu() {
		String []menuTitles ={
				getString(R.string.photograph),
				getString(com.zhibao.zhibaocare.R.string.local_album)
			};
		int[]menuItemIds = {
				MENU_CAMERA,MENU_ALBUM};
		
		// MenuClickListener is an inner class, so its clicks can reach this activity's photoName,
		// ctx and menuUtils.
		menuUtils = new MenuUtils(this,menuTitles,menuItemIds, new MenuClickListener());
	}
	
	// 号码和文本输入框的最大长度
	int MAX_NUM_INPUT_LENGTH = 11;
	int MAX_TEXT_INPUT_LENGTH = 20;
	
	/**过滤emoji表情和特殊字符的输入监听*/
	private TextWatcher watcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = nameInputEdit.getText().toString();  
			String str = EmojiFilter.stringFilter(editable.toString());  
			// The whole name text is read rather than s, filtered, and written back only when the
			// filter changed it. The equality check stops the loop, because setText triggers this
			// watcher again with text that is already filtered.
			if(!editable.equals(str)){  
				nameInputEdit.setText(str);
				nameInputEdit.setSelection(str.length());
				Toast.makeText(ShortcutOperateActivity.this,R.string.not_special_char,Toast.LENGTH_SHORT).show();
			} 
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	
	};

	/**点击事件监听*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 选择联系人头像
		case com.zhibao.zhibaocare.R.id.head_iv:
			// The keyboard is hidden before the photo menu opens, so the menu is not drawn beneath
			// it.
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				menuUtils.showMenu();
			
			break;

		// 从联系人中获取联系信息
		case com.zhibao.zhibaocare.R.id.add_layout:
			Intent intent ;
			intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// The picked contact returns to the REQUEST_CODE1 branch of onActivityResult, which
			// fills the name, the number and the picture.
			startActivityForResult(intent, REQUEST_CODE1);
			break;

		case com.zhibao.zhibaocare.R.id.exit:
			finish();
			break;

		// 删除联系人
		case com.zhibao.zhibaocare.R.id.deleteBtn:
			// Of the two listeners, the first does nothing and the second shows a progress dialog
			// and calls deleteEmergency, whose listeners close that dialog.
			MyDialog mDialog = new MyDialog(this, getResources().getString(R.string.delete_message),
					getResources().getString(R.string.cancel),
					getResources().getString(R.string.ok), new MyDialog.OnUnbindDialogListener() {
						@Override
						public void execute() {
						}
					}, new MyDialog.OnUnbindDialogListener() {
						@Override
						public void execute() {
							showProgress(getString(R.string.deleting_contacts));
							deleteEmergency();
						}
					});
			mDialog.show();
			break;

		// 保存
		case com.zhibao.zhibaocare.R.id.title_right_text:
			// The same button saves and starts editing: in add or edit mode it checks the inputs
			// and saves, and in browse mode it only switches to edit mode.
			switch (currentOperateFlag) {
				case OPERATE_ADD_FLAG:
				case OPERATE_EDIT_FLAG:
					name = nameInputEdit.getText().toString();
					num = numInputEdit.getText().toString();
					// A name that is empty or only whitespace stops the save with a message before
					// the number is checked.
					if (name != null && name.trim().equalsIgnoreCase("")) {
						showMessage(getString(R.string.enter_conname));
						return;
					}
					if (StrUtils.isMobile(num) || StrUtils.isPhone(num)|| StrUtils.isMessagePhone(num)) {
						// This runs only after one of the StrUtils checks accepts the number. A
						// landline or service number passes; a mobile number needs 11 digits: a 1,
						// then 3 to 9, then nine more digits.
						if(!StrUtils.isMobile(num) || num.matches("[1][3-9]\\d{9}")){
							// When checkInternet returns false, nothing is sent and no progress
							// dialog is shown, so the screen stays editable.
							if (checkInternet()) {
								addEmergency();
							}
						}else{
							Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct, Toast.LENGTH_SHORT).show();
						}
						
					} else {
						// When none of the three checks accepts the number, focus goes back to the
						// number field and the keyboard is asked for on both the row and its inner
						// EditText.
						showMessage(getString(R.string.enter_cor_num));
						numInputEdit.requestFocus();
						numInput.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) numInput
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);

						inputManager.showSoftInput(numInput, 0);
						inputManager = (InputMethodManager) numInputEdit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(numInputEdit, 0);
					}
					break;
				case OPERATE_BROWER_FLAG:
					currentOperateFlag = OPERATE_EDIT_FLAG;
					setUIByOperateFlag(currentOperateFlag);
					break;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results of every request are ignored, so a cancelled crop leaves the
		// previous picture on screen.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bitmap photo;
		switch (requestCode) {
			//获取缩略图
			case REQUEST_CAMERA:
				try{
					Intent intent = new Intent("com.android.camera.action.CROP");
					// The input is the file the camera wrote: temp path plus photoName.
					intent.setDataAndType(Uri.fromFile(new File(GlobalInit.getInstance((Activity) ctx).getTempPath() + photoName)),IMAGE_UNSPECIFIED);
					// With return-data false, the crop writes a 120 by 120 PNG to the output file
					// instead of putting the bitmap in the result intent; PHOTO_RESOULT then reads
					// it back from photoPath.
					intent.putExtra("crop", "true");
					intent.putExtra("outputX", 120);
					intent.putExtra("outputY", 120);
					intent.putExtra("scale", true);
					photoPath = GlobalInit.getInstance((Activity) ctx).getTempPath() +Access.getUUID() + ".png";
					intent.putExtra("output", Uri.fromFile(new File(photoPath)));
					intent.putExtra("return-data", false);
					intent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
					intent.putExtra("noFaceDetection",true);
					startActivityForResult(intent, PHOTO_RESOULT);
				}catch(Exception e){
					MTLog.e("照相得到图片错误:"+e);
					e.printStackTrace();
				}
				break;
			//获取原图
			case REQUEST_IMAGE: 
				// A gallery pick is cropped into photoPath as it stands, which is either the
				// onCreate default or the UUID path of an earlier camera shot; a null Uri does
				// nothing.
				Uri uri = data.getData();
				if (uri != null) {
					Intent i = new Intent("com.android.camera.action.CROP");
					i.setDataAndType(uri,IMAGE_UNSPECIFIED);
					i.putExtra("crop", "true");
					i.putExtra("outputX", 120);
					i.putExtra("outputY", 120);
					i.putExtra("scale", true);
					i.putExtra("output", Uri.fromFile(new File(photoPath)));
					i.putExtra("return-data", false);
					i.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
					i.putExtra("noFaceDetection",true);
					startActivityForResult(i, PHOTO_RESOULT);
				}
				break;
			//处理结果
			case PHOTO_RESOULT: 
				try {
					Log.i("tmpdev", "photoPath--->"+photoPath);
					// decodeFile returns null rather than throwing when the crop produced no
					// readable file, and the view then shows no picture.
					headBmp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(photoPath));
					headIv.setImageBitmap(headBmp.get());
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			
			case PHOTO_REQUEST_TAKE_PHOTO:
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The bitmap from the data extra is written to photoPath, so the next save
						// uploads it as the head picture.
						photo = extras.getParcelable("data");

						FileOutputStream stream;
						stream = new FileOutputStream(new File(photoPath));

						// PNG is lossless, so the quality value 75 has no effect on the output.
						photo.compress(Bitmap.CompressFormat.PNG, 75, stream);

						headIv.setImageBitmap(photo);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE1:	
			if (resultCode == RESULT_OK) {
				   Uri contactData = data.getData();
				   Cursor c = managedQuery(contactData, null, null, null, null);
			       if (c.getCount() > 0) {
			        	if(c.moveToFirst()){
			        		String phoneNum =ContactInfoUtil.getContactPhone(ctx, c)	;
			        		String contactName = ContactInfoUtil.getContactName(c);
			        		// The contact's photo, if any, becomes the head picture. It is also
			        		// written to photoPath, which is the file addEmergency uploads.
			        		bitmap = ContactInfoUtil.getContactHeadPic(this, c);
			        		if (!TextUtils.isEmpty(phoneNum)) {
			        			// The number goes through StrUtils.repaleStr with a space and an
			        			// empty string before it is shown; a null or empty number skips
			        			// this step and is set as it is.
			        			phoneNum = StrUtils.repaleStr(phoneNum, " ", "");
			        		}
			        		numInputEdit.setText(phoneNum);
			        		isSelect = true;
			        		if (bitmap != null) {
			        			headIv.setImageBitmap(bitmap);
			        			
			        			try {
									FileOutputStream fos = new FileOutputStream(photoPath); 
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//把位图的压缩信息写入到一个指定的输出流中
			        			} catch (FileNotFoundException e) {
			        				e.printStackTrace();
			        			}
			        		} else {
			        			// Only the view changes here; a file left at photoPath by an
			        			// earlier crop stays in place and is still uploaded on save.
			        			headIv.setImageResource(R.drawable.headimage);
			        		}
			        		nameInputEdit.setText(contactName);
			        		nameInputEdit.setSelection(nameInputEdit.getText().length());
			        		numInputEdit.setSelection(numInputEdit.getText().length());	
			        		// The cursor comes from managedQuery, so the activity manages it; it
			        		// is closed here by hand only below Ice Cream Sandwich.
			        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								c.close();
							}
			        	}
			       }
			
			}
			break;
		}
		
	}
	
	private void backContact(Intent intent) {
		Uri uri = intent.getData();
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		while (cursor.moveToNext()) {
			int nameFieldColumnIndex = cursor.getColumnIndex("display_name");
			cursor.getString(nameFieldColumnIndex);
			String ContactId = cursor.getString(cursor.getColumnIndex("_id"));
			// 查询该联系人的电话
			Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=" + ContactId, null, null);
			while (phone.moveToNext()) {
				 // 电话数据
			}
		}
		// 关闭游标
		cursor.close();
	}
	
	/**添加联系人*/
	private void addEmergency() {
		
		// 根据用户是否选择了图像，设置不同的标识
		mUploadFile = new File(photoPath);
		// Only a file at photoPath counts as a chosen picture: the crop output or the contact's
		// photo. Its presence alone decides head_type.
		if (mUploadFile.exists() && mUploadFile.isFile()) {
			// Once set, this stays true until a successful save clears it in addShortListener.
			isSlectPicd = true;
		}
		
		// 设置获取上传参数
		StringBuffer sb = new StringBuffer();
		// lnkman_json is assembled by hand. The name goes through JSONObject.quote, which adds
		// quotes and escapes quotes and backslashes, and phone and order are wrapped in plain
		// quotes, so name A, phone 13812345678 and order 1 give
		// {name:"A",phone:"13812345678",order:"1"}.
		sb.append("{name:").append(JSONObject.quote(name)).append(",");
		sb.append("phone:").append("\"" + num + "\"").append(",");
		sb.append("order:").append("\"" +order+ "\"").append("}");
		Map<String, String> map = new HashMap<String, String>();
		// parent_id comes from stored preferences and timestamp is the current time in
		// milliseconds; addVolComm receives the map only after every field is set.
		map.put("parent_id", PreferenceUtil.getParentID(ctx));
		map.put("lnkman_json", sb.toString());
		map.put("timestamp", System.currentTimeMillis() + "");
		Map<String, File> fileMap = new HashMap<String, File>();
		if (isSlectPicd) {
			// head_type 1 sends the file under the headphoto key, while head_type 2 passes no file
			// map at all.
			map.put("head_type", 1 + "");
			fileMap.put("headphoto", mUploadFile);
		} else {
			map.put("head_type", 2 + "");
			fileMap = null;
		}
		// The bean is updated before the request is sent, so it already holds the new values when
		// the success listener hands it back to the caller. A new bean gets its id from getId()
		// and the current time as its timestamp.
		if (lnkman != null) {
			lnkman.setName(name);
			lnkman.setPhone(num);
			lnkman.setOrder(order);
		}else{
			lnkman = new LnkmanBean();
			lnkman.setId(getId());
			lnkman.setName(name);
			lnkman.setPhone(num);
			lnkman.setOrder(order);
			lnkman.setTimestamp(System.currentTimeMillis()+"");
		}
		 // The success listener and the error listener both close this progress dialog.
		 showProgress(getString(R.string.saving_information));
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostUploadFileRequest(
				"http://192.168.0.76:8080/yun/api/install/save_lnkman.do", 
				fileMap, map, addShortListener, errorListener, TAG);
	}
	
	/**
	 * The delete request is keyed only by parent_id and order, so order must match the entry the
	 * caller listed.
	 */
	private void deleteEmergency(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id",PreferenceUtil.getParentID(ctx));
		map.put("timestamp", System.currentTimeMillis()+"");
		map.put("order", order);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("http://192.168.0.76:8080/yun/api/install/lnkman/delete.do",map,deleteShortListener,errorListener,null);
	}
	
	/** 添加联系人的异步请求监听*/
	Response.Listener<String> addShortListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			closeProgress();
			// An empty body shows network_anomaly, and so do an unparsable body, a missing
			// ret_code and any ret_code other than 0, 1, 2 or 100.
			if (result == null || result.equalsIgnoreCase("")) {
				showMessage(getString(R.string.network_anomaly));
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equalsIgnoreCase(retCode)) {
						MTLog.i("添加快捷联系人成功!");
						if (isHasDate) {
							showMessage(getString(R.string.update_successfully));
						}else{
							showMessage(getString(R.string.add_successfully));
						}
						// A success reply must carry headphoto, because getString throws when the
						// key is absent and the catch then shows network_anomaly; an empty value
						// keeps the previous URL.
						String headPortraitUrl = obj.getString("headphoto");
						if (!"".equals(headPortraitUrl)) {
							lnkman.setHeadphoto(headPortraitUrl);
						}
						isSlectPicd = false;
						currentOperateFlag = OPERATE_BROWER_FLAG;
						setUIByOperateFlag(currentOperateFlag);
						
						// The uploaded picture file is removed once the server has accepted it.
						FileUtil.delete(mUploadFile);
						// The caller gets EDIT_DATE_RESULT_CODE with the updated bean after an add
						// as well as after an edit.
						setResult(ShortcutActivity.EDIT_DATE_RESULT_CODE, new Intent().putExtra("data", lnkman));
						finish();
					}else if ("1".equalsIgnoreCase(retCode)) {
						showMessage(getString(R.string.systemException));
					} else if ("2".equalsIgnoreCase(retCode)) {
						showMessage(getString(R.string.add_fail));
					} else if ("100".equals(retCode)) {
						mProcessBusy.processReturn100(retCode);
					} else {
						showMessage(getString(R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getString(R.string.network_anomaly));
				}
			}
			// The screen closes after a successful save, so the browse-mode switch above is only
			// momentary; after a failure it stays open with what was typed.
		}
	};
	
	Response.Listener<String> deleteShortListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			closeProgress();
			if (result == null || result.equalsIgnoreCase("")) {
				showMessage(getString(R.string.network_anomaly));
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equalsIgnoreCase(retCode)) {
						showMessage(getString(R.string.delete_suc));
						// Only a 0 reply sets DELETE_DATE_RESULT_CODE; every other reply leaves
						// the result unset, and the screen closes in every case.
						setResult(ShortcutActivity.DELETE_DATE_RESULT_CODE, new Intent().putExtra("data", lnkman));
					}else if ("1".equalsIgnoreCase(retCode)) {
						showMessage(getString(R.string.systemException));
					} else if ("2".equalsIgnoreCase(retCode)) {
						showMessage(getString(R.string.delete_fail));
					} else if ("100".equals(retCode)) {
						mProcessBusy.processReturn100(retCode);
					} else {
						showMessage(getString(R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getString(R.string.network_anomaly));
				}
			}
			finish();
		}
	};
	
		 /**请求的异常情况*/
		    Response.ErrorListener errorListener =new Response.ErrorListener() {  
		            
		    @Override  
		    public void onErrorResponse(VolleyError error) {  
		    closeProgress();
		    	// Only network and timeout errors show a message; server, auth and parse errors
		    	// just close the progress dialog. In Volley, NoConnectionError is a subclass of
		    	// NetworkError, so it takes the first branch.
		    	if (error instanceof  NetworkError){
		    		  showMessage(getString(R.string.network_request_error));
				} else if (error instanceof ServerError) {
				} else if (error instanceof AuthFailureError) {
				} else if (error instanceof ParseError) {
				} else if (error instanceof NoConnectionError) {
				} else if (error instanceof TimeoutError) {
					showMessage(getString(R.string.connection_timeout));
				}
		    	MyApplication.getInstance().cancelPendingRequests(MyApplication.class.getSimpleName());
		    	
		    }  
		};
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The MIME type used by the gallery pick and by both crop intents.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";


}
