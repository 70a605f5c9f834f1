/*
 * Shows a paged photo wall held in the shared MyApplication.photoList. The activity is its own
 * pull-to-refresh and Volley listener: pulling down loads page 1 and replaces the list, and
 * pulling up loads the next page and appends to it. New photos picked in PhotoAddActivity are
 * compressed on a background task and put at the top as entries not yet uploaded, and their paths
 * are tracked in uploadList. When the adapter reports that the last upload has finished, the wall
 * reloads from page 1. Deletions made in PhotoImageShowActivity are applied on return, and a
 * broadcast clears the list and the image cache.
 */
package com.cymevex.app.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.PhotoListAdapter;
import com.cymevex.app.data.PhotoBean;
import com.cymevex.app.data.PhotoDetailBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.BitmapUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhibao.zhibaocare.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoViewActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2, Response.Listener<String>, Response.ErrorListener
{
	/**
	 * Passed to HttpClientUtil as the request tag.
	 */
	private final String tag = this.getClass().getSimpleName();
	private PhotoListAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**暂存的发表的图片*/
	private List<String> uploadList = new ArrayList<String>();
	
	/**
	 * Page that the next loadData call asks for, starting at 1. onResponse clears the list only
	 * when this is 1, so page 1 replaces the wall and later pages append to it.
	 */
	private int curPage = 1;
	/**
	 * Sent as page_record, the number of records asked for per page.
	 */
	private final int pageCount = 20;
	
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	/**
	 * onActivityResult reads back the wall index under this same key string to find which
	 * PhotoBean to prune.
	 */
	public static final String EXTRA_WALL_INDEX = "wall_index";
	
	private static final String STATE_POSITION = "STATE_POSITION";

	private View emptyView;
	private View convertView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_photo_wall);
		setRightTitleBg(com.zhibao.store.R.drawable.add);
		setTitleText(R.string.photo_wall);
		// findView must run before initData, which attaches the adapter to mListView, and initData
		// must run before setListener, which uses mAdapter.
		findView();
		initData();
		setListener();
		mContext = this;
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.clear.photo.action");
		// This receiver is unregistered again in onDestroy.
		mContext.registerReceiver(clearReceiver, filter);
	};

	private void findView() {
		mListView = (PullToRefreshListView) findViewById(R.id.prfListView);
	};

	private void setListener() {
		mAdapter.setPhotoClickListener(new PhotoListAdapter.PhotoClickListener()
		{
			public void onClick(int wall_pos, int photo_pos)
			{
				Intent intent = new Intent(mContext,PhotoImageShowActivity.class);
				// Passes the whole PhotoBean of the tapped wall entry, together with the tapped
				// photo's position; request code 2 marks the result as deletions.
				intent.putExtra(EXTRA_IMAGE_URLS,MyApplication.photoList.get(wall_pos));
				intent.putExtra(EXTRA_IMAGE_INDEX,photo_pos);
				intent.putExtra(EXTRA_WALL_INDEX, wall_pos);
				startActivityForResult(intent, 2);
			}
		});
		mListView.setOnRefreshListener(this);
		// With an empty shared list, the first load starts after 1.5 s with the spinner shown.
		// Otherwise the list kept in MyApplication is shown as it is, and the spinner is started
		// and completed at once.
		if(MyApplication.photoList.size() <= 0)
		{
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
					mListView.setRefreshing(true);
					// pull-to-refresh 2.1.1 tells the listener only of a pull by hand
					onPullDownToRefresh(mListView);
				}
			}, 1500);
		}
		else
		{
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setRefreshing(true);
			mListView.onRefreshComplete();
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 1 marks the result as newly picked photos to compress.
		case R.id.exit:
			finish();
			break;
		case R.id.title_right_text://发表
			Intent intent = new Intent(mContext, PhotoAddActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	private void initData() {
		
		mAdapter=new PhotoListAdapter(mContext,MyApplication.photoList, new PhotoListAdapter.OnUploadFinishListener()
		{
			// Pulling is disabled while uploads run.
			public void onStart()
			{
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			public void onFinish(String url)
			{
				// Once every path in uploadList has finished, pulling is re-enabled and page 1 is
				// reloaded, so the server's entries replace the local ones.
				uploadList.remove(url);
				if(uploadList.size() <= 0)
				{
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
					mListView.onRefreshComplete();
					mListView.setRefreshing(true);
					onPullDownToRefresh(mListView);
				}
			}
		});
		mListView.setAdapter(mAdapter);
		// The empty view is set only if the list was empty when the activity was created.
		if(MyApplication.photoList.size() <= 0)
		{
			emptyView = getLayoutInflater().inflate(R.layout.photo_list_empty, null);
			mListView.setEmptyView(emptyView);
		}
	};
	
	protected void onDestroy()
	{
		BitmapHelper.cancel();
		BitmapHelper.clear();
		super.onDestroy();
		mContext.unregisterReceiver(clearReceiver);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mListView.onRefreshComplete();
		Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(String response) {
		mListView.onRefreshComplete();
		try
		{
			JSONObject obj=new JSONObject(response);
			String ret_code=obj.getString("ret_code");
			// For "0" the wall is parsed. "100" goes to mProcessBusy, and any other code just ends
			// the refresh without a message.
			if ("0".equals(ret_code)) {
				if(curPage==1)MyApplication.photoList.clear();
				
				JSONArray arr = obj.getJSONArray("photo_wall");
		        // Each array element becomes one PhotoBean with its photos nested: two elements
		        // holding three photos each add two beans with three details apiece. If a key is
		        // missing, the catch shows the failure toast, but beans added before it stay in
		        // the list.
		        for(int m=0;m<arr.length();m++)
		        {
		        	JSONObject photoObj=arr.getJSONObject(m);
		        	PhotoBean bean=new PhotoBean();
		        	bean.setId(photoObj.getString("id"));
		        	bean.setName(photoObj.getString("name"));
		        	bean.setHeadURL(photoObj.getString("headphoto"));
		        	bean.setTime(photoObj.getString("time"));
		        	
		        	JSONArray detailArr = photoObj.getJSONArray("photos");
		        	for (int n = 0; n < detailArr.length(); n++) {
						JSONObject detailObj =detailArr.getJSONObject(n);
						PhotoDetailBean detail=new PhotoDetailBean();
						detail.setId(detailObj.getString("id"));
						detail.setTime(detailObj.getString("time"));						
						detail.setUrl(detailObj.getString("url"));
						
						bean.getPhotos().add(detail);
					}
		        	MyApplication.photoList.add(bean);
		        }
		        mAdapter.notifyDataSetChanged();
			}else if ("100".equals(ret_code)) {
				mProcessBusy.processReturn100(ret_code);
			}
		}catch(Exception e)
		{
			Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loadData()
	{
		// With no connection no request is sent, and the spinner is started and completed at once
		// so it does not stay on.
		if(!checkInternet())
		{
	    	mListView.setRefreshing(true);
			mListView.onRefreshComplete();
		}
		else
        {
			Map<String, String> map = new HashMap<String, String>();
			map.put("parent_id", PreferenceUtil.getParentID(mContext));
			map.put("cur_page", String.valueOf(curPage));
			map.put("page_record", String.valueOf(pageCount));

			// addVolComm adds common fields to the map, and the reply comes back through
			// onResponse or onErrorResponse.
			HttpClientUtil.addVolComm(mContext, map);
			HttpClientUtil.httpPostForNormal("http://192.168.0.76:8080/yun//api/photo_wall/get.do", map,
					this, this, tag);
        }
	}
	
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		curPage = 1;
		loadData();
	}

	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		curPage++;
		loadData();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and both cases read extras from data.
		if(resultCode == RESULT_OK)
		switch (requestCode) {
		case 1://异步压缩添加的图片
			String[] uris = data.getStringArrayExtra("uris");
			new PhotoCompressTask().execute(uris);
			break;
		case 2://删除照片
			ArrayList<String> delPhotos = data.getStringArrayListExtra("photos");
			int wallIndex = data.getIntExtra("wall_index", 0);
			PhotoBean photo= MyApplication.photoList.get(wallIndex);
			// i advances only when nothing is removed, because a removal shifts the next photo
			// into slot i. For ids [a,b,c] with a and b deleted, a is removed at 0, then b at 0,
			// and c is kept.
			for (int i = 0; i < photo.getPhotos().size();) {
				if(delPhotos.contains(photo.getPhotos().get(i).getId()))
				{
					photo.getPhotos().remove(i);
				}else
				{
					i++;
				}
			}
			// A wall entry left with no photos is dropped from the wall.
			if(photo.getPhotos().size() == 0)
			{
				MyApplication.photoList.remove(photo);
			}
			mAdapter.notifyDataSetChanged();
		
			break;
		default:
			break;
		}
	}
	/**压缩图片异步任务*/
	class PhotoCompressTask extends AsyncTask<String[], Integer, String[]>
	{
        protected void onPreExecute() {
			super.onPreExecute();
			showProgress("图片处理中...");
		}

		protected String[] doInBackground(String[]... params)
		{
			String[] uris=params[0];
			String[] results=new String[uris.length];
			for (int i = 0; i < uris.length; i++)
			{
				// Each file gets a unique temp .jpg name from a UUID.
				String savePath= BitmapHelper.getPhotoWallTempPath(PhotoViewActivity.this)+Access.getUUID()+".jpg";
				try {
					BitmapUtil.compressFileToFile(uris[i], savePath, ScreenMgr.getScreenWidth(PhotoViewActivity.this), ScreenMgr.getScreenHeight(PhotoViewActivity.this),1024);
					results[i]=savePath;
				} catch (IOException e) {
					// If compression fails, the original path is kept, so results matches uris in
					// length and order.
					results[i]=uris[i];
				}
			}
			return results;
		}
		
        protected void onPostExecute(String[] results) {
			super.onPostExecute(results);
			boolean flag = false;
			for (int i = 0; i < MyApplication.photoList.size(); i++)
			{
				PhotoBean bean = MyApplication.photoList.get(i);
				// Looks for the current user's entry from today by comparing the first ten
				// characters of its time, the yyyy-MM-dd part, with today's date.
				if(bean.getId().equals(PreferenceUtil.getId(mContext)) && bean.getTime().substring(0, 10).equals(DateUtil.longToDate("yyyy-MM-dd", System.currentTimeMillis())))
				{
					for (int j = 0; j < results.length; j++)
					{
						PhotoDetailBean detail = new PhotoDetailBean();
						detail.setId("");
						detail.setTime(DateUtil.longToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
						detail.setUrl(results[j]);
						detail.setUploaded(false);
						// New photos go to the front of that entry with an empty id and uploaded
						// set to false, and the entry moves to the top of the wall.
						bean.getPhotos().add(0,detail);
						// Each path is recorded here so the adapter's onFinish can tell when all
						// uploads are done.
						uploadList.add(results[j]);
					}
					MyApplication.photoList.remove(bean);
					MyApplication.photoList.add(0,bean);
					flag=true;
					break;
				}
			}
			// With no matching entry, one is built from the first T_USER row. If the cursor has no
			// row, nothing is added, but the adapter is still notified and the progress dialog
			// still closed.
			if(!flag)
			{
				PhotoBean bean = new PhotoBean();
				Cursor c = Access.query("T_USER", new String[]{"USER_ID","HEAD_URL","USER_NAME","USER_NAME"}, null, null, null, null, null);
				if(c != null && c.moveToFirst())
				{
					bean.setId(c.getString(c.getColumnIndex("USER_ID")));
					String name = c.getString(c.getColumnIndex("USER_NAME")) ;
					if(TextUtils.isEmpty(name))
					{
						name = c.getString(c.getColumnIndex("USER_NAME")) ;
					}
					bean.setName(name);
					bean.setHeadURL(c.getString(c.getColumnIndex("HEAD_URL")));
					bean.setTime(DateUtil.longToDate("yyyy-MM-dd", System.currentTimeMillis()));
					for (int i = 0; i < results.length; i++) {
						PhotoDetailBean detail=new PhotoDetailBean();
						detail.setId("");
						detail.setTime(DateUtil.longToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
						detail.setUrl(results[i]);
						detail.setUploaded(false);
						bean.getPhotos().add(detail);
						uploadList.add(results[i]);
					}
					MyApplication.photoList.add(0,bean);
				}
			}
			mAdapter.notifyDataSetChanged();
			closeProgress();
		}
	};
	/*清空本地相册*/
	private BroadcastReceiver clearReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // Clears the image cache and the shared list and resets curPage, so the next pull
            // loads from page 1.
            if (intent.getAction().equals("com.clear.photo.action"))
            {
            	BitmapHelper.clear();
        		BitmapHelper.cancel();
            	mListView.setMode(PullToRefreshBase.Mode.BOTH);
            	if(MyApplication.photoList != null)
            	{
            		MyApplication.photoList.clear();
            		if(mAdapter != null)
            			mAdapter.notifyDataSetChanged();
            	}
        		curPage = 1;
            }
        }
    };
}
