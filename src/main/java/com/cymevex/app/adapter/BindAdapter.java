/*
 * Draws family-binding rows from a list of BindUserBean and handles two user actions. The bind
 * button posts a confirmation request and, on success, refreshes the list and calls
 * onDeleteListener.notifyRefresh. The delete icon calls notifyDelete with the row's phone, then
 * removes the row. Rows share one stored parent ID through PreferenceUtil: a bound row can record
 * it, and the tick on each row is shown only for the row matching it.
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
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.zhibaocare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAdapter extends ArrayListAdapter<BindUserBean> {
	private boolean isNotifiIncoming;
	private boolean isRequestBind;
	private boolean isDisplayBindState;
	private String bindPhone;
	private BindUserBean[] list;
	/**
	 * Edit mode shows the arrow and delete icon and hides the hint and tick on every row. setEdit
	 * only stores the flag, so rows change when getView next runs.
	 */
	private boolean isEdit;

	/**
	 * Must be set through setOnDeleteListener before a user confirms a bind or a delete, since
	 * both success paths call it without a null check.
	 */
	onDeleteListener onDel;
	/**
	 * Kept alongside the inherited mContext; used for avatar loading and the delete dialog.
	 */
	Context context;

	public void setOnDeleteListener(onDeleteListener listener) {
		onDel = listener;
	}

	/**
	 * isDisplayBindState true turns on the status-dependent text, buttons and avatar below; false
	 * leaves those views as inflated or as a recycled row left them.
	 */
	public BindAdapter(Context context, boolean isDisplayBindState) {
		super(context);
		this.isDisplayBindState = isDisplayBindState;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per inflated row and reused through the tag, so every
		// branch below must set visibility explicitly or a recycled row keeps its old state.
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_bind_list, null);
			holder = new ViewHolder();

			holder.nameTV = (TextView) row.findViewById(R.id.disname_tv);
			holder.hintTV = (TextView) row.findViewById(R.id.bind_hint);
			holder.hintTV.setVisibility(View.VISIBLE);
			holder.deleteIV = (ImageView) row.findViewById(R.id.leftImg_IV);
			holder.stateIV = (ImageView) row.findViewById(R.id.indicate);
			holder.stateIV.setImageResource(R.drawable.tick_indicant_icon);
			holder.bindBtn = (TextView) row.findViewById(R.id.bind_btn);
			holder.hintBindTV = (TextView) row.findViewById(R.id.hint_bind_tv);
			holder.bindItem = (RelativeLayout) row.findViewById(R.id.item_bind);
			holder.headImage = (ImageView) row.findViewById(R.id.leftImgHead);
			holder.arrow = (ImageView) row.findViewById(R.id.arrow);

			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Status "0" waits for confirmation, "1" is bound, "2" shows the bind button. Any other
		// value changes nothing here, so a recycled row keeps its previous text and visibility.
		if (isDisplayBindState) {

			if ("0".equals(mList.get(position).getBindStatus())) {
				holder.hintTV.setText(mContext.getResources().getString(
						com.zhibao.store.R.string.wait_ok));
				holder.hintTV.setTextColor(Color.rgb(118, 118, 118));
				holder.hintTV.setVisibility(View.VISIBLE);
				holder.hintBindTV.setVisibility(View.GONE);
				holder.bindBtn.setVisibility(View.GONE);
				holder.stateIV.setVisibility(View.GONE);
				holder.nameTV.setText(mList.get(position).getBindName());

			} else if ("1".equals(mList.get(position).getBindStatus())) {
				holder.hintTV.setText(mContext.getResources().getString(
						com.zhibao.store.R.string.hasbind));
				holder.hintTV.setTextColor(Color.rgb(36, 157, 45));
				// Records this bound row's bind ID as the stored parent ID under the check below,
				// so the tick rule at the end and later rows read it back.
				if (PreferenceUtil.getParentID(mContext) == ""
						&& "1".equals(mList.get(position).getBindStatus())) {
					PreferenceUtil.setParentID(mContext, mList.get(position)
							.getBindID());
				}
				holder.stateIV.setVisibility(View.VISIBLE);
				holder.hintTV.setVisibility(View.GONE);
				holder.hintBindTV.setVisibility(View.GONE);
				holder.bindBtn.setVisibility(View.GONE);
				// An empty bind name falls back to the phone number as the displayed name.
				if ("".equals(mList.get(position).getBindName())) {
					holder.nameTV.setText(mList.get(position).getBindPhone());
				} else {
					holder.nameTV.setText(mList.get(position).getBindName());
				}
			} else if ("2".equals(mList.get(position).getBindStatus())) {
				holder.nameTV.setText(mList.get(position).getBindPhone());
				holder.hintBindTV.setVisibility(View.VISIBLE);
				holder.bindBtn.setVisibility(View.VISIBLE);
				holder.hintTV.setVisibility(View.GONE);
				// The delete icon hidden here is shown again by the edit-mode block further down
				// when isEdit is true.
				holder.deleteIV.setVisibility(View.GONE);
				holder.stateIV.setVisibility(View.GONE);
			}

			holder.headImage.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every getView so it captures the position of the row now
		// shown, not of the row this view was first inflated for.
		holder.bindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MyDialog mAlertDailog = new MyDialog(mContext,
						"确认要绑定为家庭成员吗？", "取消", "确认",
						new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								//取消

							}
						}, new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								// 确认

								Map<String, String> map = new HashMap<String, String>();
								// The request pairs the current user's id and phone (as child
								// number) with this row's phone as parent number.
								map.put("id", PreferenceUtil.getId(mContext));
								map.put("childNumber",
										PreferenceUtil.getPhone(mContext));
								map.put("parentNumber", mList.get(position)
										.getBindPhone());
								HttpClientUtil.addVolComm(mContext, map);
								HttpClientUtil.httpPostForNormal(
										Constant.sureUrl, map,
										new Response.Listener<String>() {

											@Override
											public void onResponse(String response) {

												if (response != null) {
													try {
														JSONObject jsonObject = new JSONObject(
																response);
														String ret_code = jsonObject
																.getString("ret_code");
														// ret_code "0" refreshes and notifies the listener,
														// and "1" shows a failure toast. Any other code
														// shows nothing. A missing ret_code or a non-JSON
														// body throws JSONException, which is only printed.
														if ("0".equals(ret_code)) {
															setList(mList);
															Toast.makeText(mContext, "绑定成功！", Toast.LENGTH_SHORT).show();
															onDel.notifyRefresh();

														} else if ("1"
																.equals(ret_code)) {
															Toast.makeText(mContext, "确认绑定失败！", Toast.LENGTH_SHORT).show();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}
										}, new Response.ErrorListener() {

											// Network errors are ignored, so the user gets no
											// message when the request fails.
											@Override
											public void onErrorResponse(
													VolleyError error) {

											}
										}, null);

							}
						});

				mAlertDailog.show();
				// Runs as soon as the dialog opens, before the user picks either button.
				setList(mList);
			}

		});

		Log.d("ygl",
				"mList.get(position).getHeadPhoto() +++++=="
						+ mList.get(position).getHeadPhoto());
		if (mList.get(position).getHeadPhoto().toLowerCase()
				.startsWith("http://") || mList.get(position).getHeadPhoto().toLowerCase().startsWith("https://")) {
			BitmapHelper.getBitmapUtils(context).display(holder.headImage,
					mList.get(position).getHeadPhoto(),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							// A failed load drops the cached entry for this URL so the next
							// display attempt fetches it again.
							BitmapHelper.getBitmapUtils(context).clearCache(
									mList.get(position).getHeadPhoto());
						}
					});
		} else {
			holder.headImage.setImageResource(R.drawable.unknown_heard);

		}
		Log.d("ygl", "ParentID" + PreferenceUtil.getParentID(mContext));
		Log.d("ygl", "getBindID" + mList.get(position).getBindID());
		// Overrides any tick set in the status branches. Example: stored parent "12", row bind ID
		// "12", default bind "1", not editing gives visible; the same row with default bind "0" or
		// in edit mode hides it. Null bind ID or default bind throws.
		if ("".equals(PreferenceUtil.getParentID(mContext))
				|| !mList.get(position)
						.getBindID()
						.equals(PreferenceUtil.getParentID(mContext))
				|| !mList.get(position).getDefaultBind().equals("1") || isEdit) {
			holder.stateIV.setVisibility(View.GONE);
		} else {
			holder.stateIV.setVisibility(View.VISIBLE);
		}
		if (isEdit) {
			holder.arrow.setVisibility(View.VISIBLE);
			holder.deleteIV.setVisibility(View.VISIBLE);
			holder.hintTV.setVisibility(View.GONE);
		} else {
			holder.arrow.setVisibility(View.GONE);
			holder.deleteIV.setVisibility(View.GONE);
		}

		holder.deleteIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MyDialog mDialog = new MyDialog(context, "确定要移除该家庭成员吗？",
						"取消", "确认", new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								// 取消

							}
						}, new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								// 确认
								onDel.notifyDelete(mList.get(position)
										.getBindPhone());
								// Removal is by the object at the captured position. If it is no
								// longer in the list, remove returns false and no refresh happens.
								if (mList.remove(mList.get(position))) {
									setList(mList);

								}

							}
						});
				mDialog.show();
			}
		});

		return row;
	}

	/**
	 * Caches a row's child views; stored as the row's tag.
	 */
	static class ViewHolder {

		RelativeLayout bindItem;

		TextView nameTV;
		TextView hintTV;
		TextView hintBindTV;
		ImageView headImage;
		ImageView deleteIV;
		ImageView stateIV;
		ImageView arrow;
		TextView bindBtn;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * notifyDelete receives the phone of the member being removed, before it leaves the list;
	 * notifyRefresh follows a successful bind confirmation.
	 */
	public interface onDeleteListener {
		public abstract void notifyDelete(String phone);

		public abstract void notifyRefresh();
	}
}
