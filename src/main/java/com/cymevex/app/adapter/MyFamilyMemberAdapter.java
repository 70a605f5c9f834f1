/*
 * Lists the user's bound family members from the inherited mList of BindUserBean, rendering each
 * row's name, binding state and head photo. When the adapter is built with isDisplayBindState
 * true, the bind status string picks the row's text and which of the hint and bind button are
 * visible. Tapping the bind button opens a confirm dialog. Confirming posts the binding to
 * Constant.sureUrl and, on success, refreshes this list and tells the registered onDeleteListener
 * to refresh. Head photos with an http or https address are loaded through BitmapHelper's
 * BitmapUtils; anything else shows a default picture.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.zhibaocare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFamilyMemberAdapter extends ArrayListAdapter<BindUserBean> {
	private LayoutInflater inflater;
	/**
	 * Called after a successful bind without a null check, so setOnDeleteListener must be called
	 * before any bind can succeed.
	 */
	onDeleteListener onDel;
	Context context;
	/**
	 * When false, getView leaves the hint, button and name text as the inflated or recycled view
	 * had them.
	 */
	private boolean isDisplayBindState;

	public void setOnDeleteListener(onDeleteListener l){
		this.onDel=l;
	}

	public interface onDeleteListener{
		public void notifyRefresh();
	}

	public MyFamilyMemberAdapter(Context context,boolean isDisplayBindState) {
		super(context);
		this.context = context;
		this.isDisplayBindState=isDisplayBindState;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LayoutInflater.from(context).inflate(
					R.layout.family_list, null));
			holder.family_tv = (TextView) convertView
					.findViewById(R.id.shortcut_tv);
			holder.family_image = (ImageView) convertView
					.findViewById(R.id.shortcut_image);
			holder.bind_hint = (TextView) convertView
					.findViewById(R.id.bind_hint);
			holder.bind_btn = (TextView) convertView
					.findViewById(R.id.bind_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(isDisplayBindState){
			// Status "0" shows the grey waiting hint and the bind name.
			if("0".equals(mList.get(position).getBindStatus())){
				holder.bind_hint.setText(mContext.getResources().getString(
						com.zhibao.store.R.string.wait_ok));
				holder.bind_hint.setTextColor(Color.rgb(118, 118, 118));
				holder.bind_hint.setVisibility(View.VISIBLE);
				holder.family_tv
						.setText(mList.get(position).getBindName());
			}else if("1".equals(mList.get(position).getBindStatus())){
				holder.bind_hint.setText(mContext.getResources().getString(
						com.zhibao.store.R.string.hasbind));
				holder.bind_hint.setTextColor(Color.rgb(36, 157, 45));
				// The first bound member seen while no parent ID is stored becomes the stored
				// parent ID; later rows leave it unchanged because the stored value is no longer
				// empty.
				if("".equals(PreferenceUtil.getParentID(mContext)) &&
						"1".equals(mList.get(position).getBindStatus())){
					PreferenceUtil.setParentID(mContext,mList.get(position).getBindID());
				}
				// An empty bind name falls back to the phone number.
				if("".equals(mList.get(position).getBindName())){
					holder.family_tv.setText(mList.get(position).getBindPhone());
				}else{
					holder.family_tv.setText(mList.get(position).getBindName());
				}
				holder.bind_hint.setVisibility(View.GONE);
				holder.bind_btn.setVisibility(View.GONE);
			}
			else if("2".equals(mList.get(position).getBindStatus())){
				holder.family_tv
						.setText(mList.get(position).getBindPhone());
				holder.bind_hint.setVisibility(View.GONE);
				holder.bind_btn.setVisibility(View.VISIBLE);
			}
		}

		holder.bind_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyDialog mAlertDailog = new MyDialog(mContext,
						"确认要绑定为家庭成员吗？", "取消","确认", new MyDialog.OnUnbindDialogListener() {
					@Override
					public void execute() {
					}
				}, new MyDialog.OnUnbindDialogListener() {
					@Override
					public void execute() {
						// The request carries the stored user id and phone as id and childNumber,
						// and this row's phone as parentNumber; HttpClientUtil.addVolComm receives
						// the map before it is posted.
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", PreferenceUtil.getId(mContext));
						map.put("childNumber", PreferenceUtil.getPhone(mContext));
						map.put("parentNumber", mList.get(position).getBindPhone());
						HttpClientUtil.addVolComm(mContext, map);
						HttpClientUtil.httpPostForNormal(Constant.sureUrl, map, new Response.Listener<String>() {

							@Override
							public void onResponse(String result) {
								if (result != null) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										String ret_code = jsonObject.getString("ret_code");
										// ret_code "0" means success; "1" shows a failure toast,
										// and any other code or unparsable JSON is ignored apart
										// from the printed stack trace.
										if ("0".equals(ret_code)) {

											setList(mList);
											Toast.makeText(mContext, "绑定成功！",
													Toast.LENGTH_SHORT).show();
											onDel.notifyRefresh();
											notifyDataSetChanged();
										} else if ("1".equals(ret_code)) {
											Toast.makeText(mContext,
													"确认绑定失败！",
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
							}
						},null);
					}
				});
				mAlertDailog.show();
				setList(mList);
			}
		});

		Log.d("ygl", "mList.get(position).getHeadPhoto() +++++=="+mList.get(position).getHeadPhoto());
			if (mList.get(position).getHeadPhoto().toLowerCase().startsWith("http://") || mList.get(position).getHeadPhoto().toLowerCase().startsWith("https://")) {
				BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(context);
				bitmapUtils.display(holder.family_image, mList.get(position).getHeadPhoto(),
						new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container, String uri,
												Bitmap bitmap, BitmapDisplayConfig config,
												BitmapLoadFrom from) {
						container.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
						// Drops any cached copy of this photo's address after a failed load.
						BitmapHelper.getBitmapUtils(context).clearCache(mList.get(position).getHeadPhoto());
					}
				});
			} else {
				holder.family_image.setImageResource(R.drawable.unknown_heard);
			}

		return convertView;
	}

	private class ViewHolder {
		private TextView family_tv;
		private ImageView family_image;
		private TextView bind_hint;
		private TextView bind_btn;
	}
}
