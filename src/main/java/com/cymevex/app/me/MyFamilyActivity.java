/*
 * Lists the user's bound family members from a local T_BINDER table and keeps that table in step
 * with the server. bindRequest posts the parent id, and onResponse rewrites the table and picks
 * the default binder. A loader restart then rebuilds bindUserBeanList and hands it to the adapter.
 * The title button toggles between browse and edit mode. In edit mode, tapped delete icons collect
 * phones in deleNumber, and a confirmation dialog sends them to the unbind endpoint, whose
 * listener removes the matching local rows. Broadcasts from elsewhere and onResume also trigger a
 * server sync plus a local reload.
 */
package com.cymevex.app.me;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.cymevex.app.adapter.BindAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.family.DetailFamilyActivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFamilyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> ,Response.Listener<String>,Response.ErrorListener,BindAdapter.onDeleteListener{
	/**
	 * Rows currently shown; rebuilt by getBindData and onLoadFinished. List positions are used
	 * with an offset of one (position-1) to index it.
	 */
	private ArrayList<BindUserBean>bindUserBeanList;
	
	private DropDownRefreshListView mBindListView;//手表列表
	private LinearLayout bindLayout;
	private BindAdapter mBindAdapter;
	
	/**
	 * Browse mode: tapping a row makes it the default binder.
	 */
	public static final int OPERATE_BROWER_FLAG = 1; 
	/**
	 * Edit mode: tapping a row opens its details, and delete icons queue rows for unbinding.
	 */
	public static final int OPERATE_EDIT_FLAG = 2;
	
	private int currentOperateFlag= OPERATE_BROWER_FLAG;
	private View btnContainer;
	/**
	 * Local UUID of the row most recently built in onResponse; flagID and updateDefaulteBindID are
	 * derived from it.
	 */
	private String id;
	/**
	 * True between onCreate/onResume and onPause/onDestroy; static, so it can be read without an
	 * instance.
	 */
	public static boolean isForeground = false;
	
	/**
	 * Phones queued for unbinding, each followed by a comma, e.g. "138,139,"; the trailing comma
	 * is cut before sending.
	 */
	private String deleNumber ="";
	
	private List<Map<String, String>>dataList;
	/**
	 * Beans taken out of bindUserBeanList while queued, so cancelling the dialog can put them
	 * back.
	 */
	private ArrayList<BindUserBean> deleteUserBeanList;
	private Context context;
	private IntentFilter filter;
	private static final String TAG = "ygl";
	/**
	 * Result codes from child screens that make onActivityResult reload the list; other codes are
	 * ignored.
	 */
	public static final int EDIT_DATE_RESULT_CODE=124;
	public static final int DELETE_DATE_RESULT_CODE=125;
	/**change_default_bind*/
	private String updateDefaulteBindID = null;
	/**
	 * Local UUID of the first status "1" entry in a sync, used when the stored default binder is
	 * no longer present.
	 */
	private String flagID;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.zhibao.zhibaocare.R.id.title_right_text:
			switch (currentOperateFlag) {
			case OPERATE_BROWER_FLAG:
				currentOperateFlag = OPERATE_EDIT_FLAG;
				setUIByOperateFlag(currentOperateFlag);
				break;
			case OPERATE_EDIT_FLAG:
				if(!TextUtils.isEmpty(deleNumber)){
					// Drops the trailing comma, e.g. "138,139," becomes "138,139" before the
					// confirmation dialog.
					deleNumber = deleNumber.substring(0,deleNumber.length()-1);
					uninstallBind(deleNumber);
					
				}else{
					currentOperateFlag = OPERATE_BROWER_FLAG;
					setUIByOperateFlag(currentOperateFlag);
				}
				break;
			default:
				break;
			}
			break;
		// Back/exit leaves edit mode first and only closes the screen from browse mode.
		case com.zhibao.zhibaocare.R.id.exit:
			if(currentOperateFlag == OPERATE_EDIT_FLAG){
				currentOperateFlag = OPERATE_BROWER_FLAG;
				setUIByOperateFlag(currentOperateFlag);
			}else{
				finish();
			}
			break;
		case R.id.family_tv:
			jumpToPage(AddFamilyACtivity.class,null,false,0);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before initData, because initData uses the adapter that findView
		// creates. setclick issues the first server request.
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.family);
		setTitleText(com.zhibao.zhibaocare.R.string.my_family);
		setRightTitleText(com.zhibao.zhibaocare.R.string.compile);
		context=this;
		findView();
		initData();
		setclick();
		getLoaderManager().restartLoader(0, null, this);
		filter = new IntentFilter();
	    filter.addAction("action.refresh.bindActivity");
		filter.addAction("brocast_action_request_bind");
		filter.addAction("action.remove.bind");
	    filter.addAction("action.bind.success");
	    registerReceiver(myReceiver,filter);
	    isForeground = true;
	}

	/**
	 * Also called from onResume, so each resume builds a fresh adapter and empties
	 * deleteUserBeanList.
	 */
	private void findView() {
		// 设置已绑定的手表列表
		mBindListView = (DropDownRefreshListView) findViewById(com.zhibao.zhibaocare.R.id.bindlist_lv);
		btnContainer = findViewById(com.zhibao.zhibaocare.R.id.btnContainer);
		PreferenceUtil.getId(mContext);
		
		// 初始化绑定手表列表适配器
		mBindAdapter = new BindAdapter(this, true);
		mBindListView.setAdapter(mBindAdapter);
		mBindAdapter.setOnDeleteListener(this);
		
		deleteUserBeanList = new ArrayList<BindUserBean>();
		setUIByOperateFlag(currentOperateFlag);
	}
	/**
	 * Broadcasts the photo-clear action only when switching to a different binder. The new parent
	 * id is stored, and the list reloaded, only if both SQL updates succeed.
	 */
	private void changeDefaultBind(String bindID) {
		if(!bindID.equals(PreferenceUtil.getParentID(this))){
			Intent intent = new Intent();
	        intent.setAction("com.clear.photo.action");
	        sendBroadcast(intent);
		}
		// Clears the flag on the old default before setting it on the new row, so at most the
		// chosen row keeps DEFAULT_BIND '1'.
		String sqlString = "update T_BINDER set DEFAULT_BIND = '0' where  BINDER_ID = "+DatabaseUtils.sqlEscapeString(PreferenceUtil.getParentID(this));
		String sqlString2 = "update T_BINDER set DEFAULT_BIND = '1' where BINDER_ID = "+DatabaseUtils.sqlEscapeString(bindID);
		if(Access.cudDB(sqlString) && Access.cudDB(sqlString2)){
			PreferenceUtil.setParentID(context, bindID);
	        showMessage(getResources().getString(com.zhibao.zhibaocare.R.string.self_change_bind_success));
	        deleNumber = "";
	        getLoaderManager().restartLoader(0, null, this);
		}
	}
	private void setclick() {
		mBindListView.setOnItemClickListener(this);
		// The bottom button opens the detail screen in edit mode and the add screen in browse
		// mode.
		btnContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(currentOperateFlag == OPERATE_EDIT_FLAG){
					jumpToPage(DetailFamilyActivity.class,null,false,0);
				}else{
					jumpToPage(AddFamilyACtivity.class,null,false,0);
				}
			}
		});
		
		// Pull-to-refresh syncs only with a connection and an active binding id; without an id it
		// ends the refresh animation itself.
		mBindListView.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (checkInternet()) {
					if(!TextUtils.isEmpty(getId())){
						bindRequest();
					}else{
						showMessage("请先绑定...");
						mBindListView.onRefreshComplete();
					}
				}
			}
		});
		// Starts a server sync as soon as the listeners are set.
		bindRequest();
	}
	/**
	 * 返回当前活动绑定信息中的绑定id
	 * @return
	 */
   @Override
   public String getId(){
	   String strId = PreferenceUtil.getBindActive(this);
	   String id = "";
	   if(TextUtils.isEmpty(strId)){
		   id = "";
	   }else{
		   String[] temp= strId.split(",");
		   if(temp.length==3){
			   id = temp[1];
		   }
	   }
	   return id;
   }
	/**
	 * Adds the common request fields to the parent id. The reply goes to this activity's
	 * onResponse or onErrorResponse.
	 */
	private void bindRequest() {//手表绑定解绑列表
		Map<String, String> map = new HashMap<String, String>();
		map.put("id",PreferenceUtil.getId(mContext));
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("http://192.168.0.76:8080/yun/api/children/bind/getlist.do", map, this, this,
				null);
	}

	/**
	 * Browse mode shows the bottom button and the edit label; edit mode hides the button and shows
	 * the finish label. The adapter redraws either way.
	 */
	private void setUIByOperateFlag(int operateFlag){
		switch (operateFlag) {
		case OPERATE_BROWER_FLAG:
			setRightTitleText(com.zhibao.zhibaocare.R.string.compile);
			btnContainer.setVisibility(View.VISIBLE);
			if(mBindAdapter!=null){
				mBindAdapter.setEdit(false);
				mBindAdapter.notifyDataSetChanged();
			}
			break;
		case OPERATE_EDIT_FLAG:
			setRightTitleText(com.zhibao.zhibaocare.R.string.finish);
			btnContainer.setVisibility(View.GONE);
			// Edit mode is only entered after findView, so the adapter exists here.
			mBindAdapter.setEdit(true);
			mBindAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==EDIT_DATE_RESULT_CODE||resultCode==DELETE_DATE_RESULT_CODE){
			deleNumber = "";
			getLoaderManager().restartLoader(0, null, this);
		}
	}
	@Override
	public void onBackPressed() {
		if(currentOperateFlag == OPERATE_EDIT_FLAG){
			currentOperateFlag = OPERATE_BROWER_FLAG;
			setUIByOperateFlag(currentOperateFlag);
		}else{
			finish();
		}
	}
	/**
	 * The first dialog listener restores the queued rows and empties the queue; the second sends
	 * the unbind request for the joined phones.
	 */
	private void uninstallBind(final String deleNumber) {
		MyDialog mDialog = new MyDialog(this, "确认要批量删除", getResources().getString(R.string.cancel),
				getResources().getString(R.string.ok), new MyDialog.OnUnbindDialogListener() {

					@Override
					public void execute() {
						// Restored beans are appended, so they reappear at the end of the list
						// until the next reload.
						bindUserBeanList.addAll(deleteUserBeanList);
						mBindAdapter.setList(bindUserBeanList);
						deleteUserBeanList.clear();
						MyFamilyActivity.this.deleNumber = "";
					}
				}, new MyDialog.OnUnbindDialogListener() {
					@Override
					public void execute() {
						unBind("",deleNumber);
					}
				});
		mDialog.show();
	}
	
	
	/**
	 * 删除绑定
	 * @param barrier
	 * @param number
	 */
	private void unBind(String barrier,String number) {
		showProgress(getString(R.string.unbind));
		Map<String, String> map = new HashMap<String, String>();
		JPushInterface.getRegistrationID(MyFamilyActivity.this);
		map.put("number", number);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("http://192.168.0.76:8080/yun/api/children/bind/update.do", map, unBindListener,
				errorListener, null);
	}
	
	private void initData(){//绑定数据
		mBindAdapter.setList(getBindData());
	}
	
	//获取绑定手表或者儿童端数据
	private ArrayList<BindUserBean> getBindData(){
		bindUserBeanList = new ArrayList<BindUserBean>();
		dataList = Access.getListMap("select * from T_BINDER where BIND_STATUS = '1'");
		if(dataList != null){
			int size = dataList.size();
			if(size > 0){
				for(int i = 0; i < size; i++){
					Map<String, String> map = dataList.get(i);
					BindUserBean bindUserBean = new BindUserBean();
					bindUserBean.setBindID(map.get("BINDER_ID"));
					bindUserBean.setBindName(map.get("BINDER_NAME"));
					bindUserBean.setBindPhone(map.get("BINDER_PHONE"));
					bindUserBean.setBindStatus(map.get("BIND_STATUS"));
					bindUserBean.setCreateTime(map.get("CREATE_TIME"));
					bindUserBean.setId(map.get("ID"));
					bindUserBean.setDefaultBind(map.get("DEFAULT_BIND"));
					bindUserBean.setHeadPhoto(map.get("HEAD_PHOTO"));
					Log.d(TAG, "map.getID=="+map.get("ID"));
					Log.d(TAG, "map.getBindName=="+map.get("BINDER_NAME"));
					Log.d(TAG, "map.getHEAD_PHOTO=="+map.get("HEAD_PHOTO"));
					bindUserBeanList.add(bindUserBean);
				}
			}
		}
		return bindUserBeanList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setRightTitleGone();
		unregisterReceiver(myReceiver);
		isForeground = false;
	}

   /**
    * ret_code 0 deletes the local rows whose phone is in deleNumber. If that delete fails, it
    * reports, resets and returns early. ret_code 100 shows no message, and other codes or
    * malformed JSON show a failure. Every path closes the progress, clears the queue and returns
    * to browse mode.
    */
   Response.Listener<String> unBindListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			try {
				if(result!=null){
					Log.i("UnbindTaskResult", result);
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.has("ret_code")){
						int ret_code = jsonObject.getInt("ret_code");
						if(ret_code==0){//删除本地数据 
							// toSqlInList quotes each queued phone, e.g. "138,139" gives IN
							// ('138','139').
							String sql = "delete FROM T_binder WHERE binder_phone IN ("+toSqlInList(deleNumber)+")";
							if(!Access.cudDB(sql)){
								showMessage("批量解绑失败~~");
								deleNumber = "";
								currentOperateFlag = OPERATE_BROWER_FLAG;
								setUIByOperateFlag(currentOperateFlag);
							    closeProgress();
							    deleteUserBeanList.clear();
							    return;
							}
							showMessage(getString(R.string.unbind_success));
						}else if(100!=ret_code){
							showMessage(getString(R.string.unbind_failure));
						}
					}else{
						showMessage(getString(R.string.unbind_failure));
					}
				}else{
					showMessage(getString(R.string.unbind_failure));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMessage(getString(R.string.unbind_failure));
			}
			closeProgress();
			deleNumber = "";
			currentOperateFlag = OPERATE_BROWER_FLAG;
			setUIByOperateFlag(currentOperateFlag);
		}
	};

	/**
	 * All error kinds end the same way: progress closed, queue cleared, browse mode restored and a
	 * failure message shown.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
			}
			closeProgress();
			deleNumber = "";
			currentOperateFlag = OPERATE_BROWER_FLAG;
			setUIByOperateFlag(currentOperateFlag);
			showMessage("解除绑定失败...");
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		final ImageView   delIV = (ImageView) view.findViewById(com.zhibao.zhibaocare.R.id.leftImg_IV);
		delIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Appends the phone plus a comma and moves the bean into deleteUserBeanList, so
				// the row disappears from view until the deletion is confirmed or cancelled.
				deleNumber = deleNumber+bindUserBeanList.get((position-1)).getBindPhone()+",";
				deleteUserBeanList.add(bindUserBeanList.get(position-1));
				 if(bindUserBeanList.remove(bindUserBeanList.get((position-1)))){
					 mBindAdapter.setList(bindUserBeanList);
					}
			}
		});
		
		switch (currentOperateFlag) {
		case OPERATE_EDIT_FLAG:
			// Passes name, phone, photo and binder id to the detail screen under the same keys as
			// the table columns.
			Bundle band = new Bundle();
			band.putString("BINDER_NAME", bindUserBeanList.get(position-1).getBindName());
			band.putString("BINDER_PHONE", bindUserBeanList.get(position-1).getBindPhone());
			band.putString("HEAD_PHOTO", bindUserBeanList.get(position-1).getHeadPhoto());
			//通过节点对应的位置得到是哪个人，从而进行编辑
			band.putString("ID", bindUserBeanList.get(position-1).getBindID());
			
			bindUserBeanList.get(position-1).getHeadPhoto();
			Intent intent = new Intent();
			intent.putExtras(band);
			intent.setClass(context, DetailFamilyActivity.class);
			startActivityForResult(intent, 111);
			// A server sync is started alongside opening the detail screen.
			bindRequest();//跳到详情的时候刷新一下，防止数据没有刷新
			break;
		default:
			// Only status "1" rows can become the default; "0" and "2" just show a message.
			if(bindUserBeanList.get(position-1).getBindStatus().equals("0")){
				showMessage("只能选择已绑定的状态切换");
			}else if(bindUserBeanList.get(position-1).getBindStatus().equals("2")){
				showMessage("只能选择已绑定的状态切换");
			}else{
				changeDefaultBind(bindUserBeanList.get(position-1).getBindID());
			}
			break;
		}
	}
	
	/**
	 * 绑定列表相关
	 */
	@Override
	public void onErrorResponse(VolleyError arg0) {
		restdata();
		mBindListView.onRefreshComplete();
		showMessage("刷新绑定列表失败...");
	}

	/**
	 * Clears the state that onResponse builds for choosing the default binder.
	 */
	private void restdata() {
		updateDefaulteBindID = null;
		flagID = "";
	}

	@Override
	public void onResponse(String result) {
		if(result!=null&&!result.equalsIgnoreCase("")){
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String retCode = obj.getString("ret_code");
				if("0".equalsIgnoreCase(retCode)){
					Log.d(TAG, "obj=="+obj);
					JSONArray userInfos = obj.getJSONArray("binduser_json");
					if(userInfos!=null&&userInfos.length()>0){
						//保存到本地数据
						String clearDataSQL = "delete from T_BINDER";
						
						// Batch layout: index 0 deletes every row, then one insert per entry. With
						// two entries the array holds three statements.
						String[] sqls = new String[userInfos.length()+1];
						sqls[0] = clearDataSQL;
						boolean includeDe = false;//标志本地是否和服务器相同
						String firstDefId = null;
						for(int i = 0 ;i<userInfos.length();i++){
							JSONObject bindObj = userInfos.getJSONObject(i);
							 String headUrl = "";
							if(bindObj.has("headPhoto")){
								headUrl = bindObj.getString("headPhoto");
								
							}
							id = Access.getUUID();
							// Each entry gets a fresh local UUID and DEFAULT_BIND '0'. A missing
							// headPhoto is stored as "".
							sqls[i+1] = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ID,BIND_STATUS,HEAD_PHOTO,CREATE_TIME,DEFAULT_BIND) values("
									+DatabaseUtils.sqlEscapeString(id)+","
									+DatabaseUtils.sqlEscapeString(bindObj.getString("remark"))+","
									+DatabaseUtils.sqlEscapeString(bindObj.getString("phone"))+","
									+DatabaseUtils.sqlEscapeString(bindObj.getString("id"))+","
									+DatabaseUtils.sqlEscapeString(bindObj.getString("status"))+","
									+DatabaseUtils.sqlEscapeString(headUrl)+",'"+System.currentTimeMillis()+"','0'"+")";
							Log.d(TAG, "remark"+bindObj.getString("remark"));
							Log.d(TAG, "phone"+bindObj.getString("phone"));
							Log.d(TAG, "id=="+bindObj.getString("id"));
							
							Log.d(TAG, "status"+bindObj.getString("status"));
							Log.d(TAG, "headPhoto"+headUrl);
							//判断是更新记录
							if((PreferenceUtil.getParentID(this)!="")&&bindObj.getString("id").equals(PreferenceUtil.getParentID(this))&&"1".equals(bindObj.getString("status"))){
								//后台的默认id
								includeDe = true;
								updateDefaulteBindID = "update T_BINDER set DEFAULT_BIND='1'"+" where ID="+"'"+id+"'";
							}
							//之前默认的绑定人不存在时，取第一个已经绑定成功的人id作为默认绑定人
							if("1".equals(bindObj.getString("status"))){
								if(firstDefId==null){
									firstDefId = bindObj.getString("id");
									flagID  =id;
								}
							}
							
						}
						Log.d(TAG, "includeDe"+includeDe);
						// If the stored default is gone, the first status "1" entry becomes the
						// parent id. With none, the parent id is cleared and no row is marked.
						if(!includeDe){
							Log.d(TAG, "firstDefId"+firstDefId);
							if(firstDefId!=null){
								PreferenceUtil.setParentID(this, firstDefId);
								updateDefaulteBindID = "update T_BINDER set DEFAULT_BIND='1'"+" where ID="+"'"+flagID+"'";
							}else{
								PreferenceUtil.setParentID(this, "");
							}
						}
						// The default flag is applied only after the whole batch succeeds, because
						// the delete-and-insert would otherwise overwrite it.
						if(Access.cudDB(sqls)){
							 if(updateDefaulteBindID!=null){
								   Access.cudDB(updateDefaulteBindID);
							   }
							
							getLoaderManager().restartLoader(0, null, this);
							restdata();
							showMessage("刷新绑定列表成功...");
						}
					}else if(userInfos.length()==0){//后台没有数据，直接清空本地数据
						String clearDataSQL = "delete from T_BINDER";
						if(Access.cudDB(clearDataSQL)){
							PreferenceUtil.setParentID(this, "");
							restdata();
							getLoaderManager().restartLoader(0, null, this);
						}
					}
					// Sent whenever ret_code is "0". This activity's receiver registers that
					// action but ignores it in onReceive, so no sync loop follows.
					Intent intent = new Intent();
					intent.setAction("action.refresh.bindActivity");
			        sendBroadcast(intent);//绑定刷新广播
					
				}
			} catch (JSONException e) {
				Log.d(TAG,"JSONException"+e);
			}
			
			
			
		}
		mBindListView.onRefreshComplete();
	
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. Each of the three handled actions
	 * starts a server sync and a local reload.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String actionStr = intent.getAction();
        	if(actionStr.equals("brocast_action_request_bind")){
        		bindRequest();
        		getLoaderManager().restartLoader(0, null, MyFamilyActivity.this);
        	}else if(actionStr.equals("action.remove.bind")){//删除绑定成功，刷新绑定列表
        		bindRequest();
        		getLoaderManager().restartLoader(0, null, MyFamilyActivity.this);
        	}else if(actionStr.equals("action.bind.success")){//绑定成功，刷新绑定列表
        		bindRequest();
        		getLoaderManager().restartLoader(0, null, MyFamilyActivity.this);
        	}
            
        }
    };
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, BindColumns.CONTENT_URI, null, null, null, "BIND_STATUS desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		bindUserBeanList = new ArrayList<BindUserBean>();
		dataList = Access.getListMap("select * from T_BINDER where BIND_STATUS in ('0','1','2')");
		int size = dataList.size();
		Log.d("ygl", "data"+data.getCount());
		if(size > 0){
			for(int i = 0; i < size; i++){
				Map<String, String> map = dataList.get(i);
				BindUserBean bindUserBean = new BindUserBean();
				bindUserBean.setBindID(map.get("BINDER_ID"));
				bindUserBean.setBindName(map.get("BINDER_NAME"));
				bindUserBean.setBindPhone(map.get("BINDER_PHONE"));
				bindUserBean.setBindStatus(map.get("BIND_STATUS"));
				bindUserBean.setCreateTime(map.get("CREATE_TIME"));
				bindUserBean.setId(map.get("ID"));
				bindUserBean.setHeadPhoto(map.get("HEAD_PHOTO"));
				bindUserBean.setDefaultBind(map.get("DEFAULT_BIND"));
				Log.d("ygl", "map.getBindName=="+map.get("BINDER_NAME"));
				Log.d("ygl", "map.getHEAD_PHOTO=="+map.get("HEAD_PHOTO"));
				bindUserBeanList.add(bindUserBean);
				
			}
		}else{
			currentOperateFlag = OPERATE_BROWER_FLAG;
			setUIByOperateFlag(currentOperateFlag);
		}
		mBindAdapter.setList(bindUserBeanList);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	@Override
	public void notifyDelete(String phone) {
		 unBind("11",phone);
		 String sql = "delete FROM T_binder WHERE binder_phone IN ("+toSqlInList(phone)+")";
		 Access.cudDB(sql);
	}

	/**
	 * Splits on commas and quotes each part. A trailing comma adds nothing because String.split
	 * drops trailing empty parts. An empty input gives '' as the single item.
	 */
	private static String toSqlInList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(DatabaseUtils.sqlEscapeString(value));
		}
		return sb.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		findView();
		setclick();
		initData();
		notifyRefresh();
		getLoaderManager().restartLoader(0, null, this);
		isForeground = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	public void notifyRefresh() {
		bindRequest();
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed so this can be started from a non-activity Context.
	 */
	public static void launch(Context c) {
		Intent intent = new Intent(c, MyFamilyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}

}
