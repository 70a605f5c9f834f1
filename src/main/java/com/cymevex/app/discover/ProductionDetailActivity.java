/*
 * Shows one shop product that arrives as the "goodData" extra: a header pager, the name and
 * prices, a favourite button, a product image and a WebView of the product's detail URL. onCreate
 * reads the product, seeds the pager data, binds the views and renders the data from the intent.
 * It then posts a detail request, and a successful reply overwrites the product fields and renders
 * again through setView. A local content-provider row, keyed by product and user id (an empty id
 * when logged out), keeps a cart count and a favourite flag that the cart and favourite actions
 * update. Favouriting and buying need a login; otherwise the user is sent to an entry activity
 * whose names are read from preferences.
 */
package com.cymevex.app.discover;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belmenex.shopwall.utils.ShopWallHttpUtil;
import com.cymevex.app.data.AdvertBean;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.db.ProductionColumns;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.indicator.CirclePageIndicator;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.welvavan.utils.PlatformShareUtil;

/**
 * Serves as the listener for the detail request; favourite requests use FavouriteResponse for
 * success but share onErrorResponse for failures.
 */
public class ProductionDetailActivity extends BaseActivity implements Response.ErrorListener,Response.Listener<String>{
    
	/**
	 * Passed as the request tag on every HTTP call here and used as the prefix of the printed
	 * detail response.
	 */
	private static String TAG=DisStoreActivity.class.getSimpleName();
	/**
	 * Its size is the pager's page count; innitData seeds it with one placeholder, so the pager
	 * has one page.
	 */
	private List<AdvertBean> advertBeans;
	/**
	 * Pager pages, read by the same index as advertBeans; setView replaces the list each time it
	 * runs.
	 */
	private List<ImageView> imageViews;

	private AdvertPageAdapter advertAdapter;
	
	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	
	private TextView productionName;
	private TextView currentPrice;
	private TextView beforPrice;
	private Button favoriting;
	
	private ImageView pro_detail_iv;
	
	private WebView mWebView;
	
	
	/**
	 * Last selected page index; it is still 0 when it is handed to the indicator during setup.
	 */
	private int currentItem;
	/**
	 * Cart count loaded from the local row; insertProductionToDB increments it and writes it back.
	 */
	private int proCount;
	private LinearLayout indicatorLayout;
	private FrameLayout.LayoutParams params;
	private FrameLayout viewPagerFrame;
	
	private ShopGoodsData mGoods;
	
	private WebSettings webSettings;
	
	/**
	 * Chooses between save and cancel when the favourite button is tapped; setView,
	 * insertProduction and FavouriteResponse all write it.
	 */
	private boolean isFavorite=false;
	private Toast toast;
	
	private Button purchase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_produciton_detail);
		setLeftTitleText(R.string.store);
		setTitleText(R.string.production_detail);
		setRightTitleBg(R.drawable.dis_share);
		// mGoods must be read first because findView renders it through setView. innitData must
		// run before findView so the adapter has a count when it is attached. insertProduction
		// runs last, so the favourite flag from the local row replaces the one setView derived
		// until the detail reply renders again.
		getBundleData();
		innitData();
		findView();
		insertProduction();
		
	}
	/**
	 * 分享平台
	 */
	private SHARE_MEDIA[] platforms=new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE,
			SHARE_MEDIA.SINA,
			SHARE_MEDIA.TENCENT,
			SHARE_MEDIA.SMS,
	};
	
	/**
	 * The launching intent must carry a ShopGoodsData under "goodData"; otherwise mGoods stays
	 * null and setView dereferences it without a check.
	 */
	public void getBundleData(){
		if(getIntent()!=null){
			Bundle bundle=getIntent().getExtras();
			if(bundle!=null){
				mGoods=(ShopGoodsData) bundle.getSerializable("goodData");
			}
		}
	}
	
	private void findView(){
		viewPager=(ViewPager) findViewById(R.id.mViewPager);
		indicator=(CirclePageIndicator) findViewById(R.id.indicator);
		
		pro_detail_iv=(ImageView) findViewById(R.id.pro_detail_iv);
		
		//设置Adapter
		advertAdapter=new AdvertPageAdapter();
		viewPager.setAdapter(advertAdapter);
		
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(currentItem);
		// Dot radius of 3.5dp, converted to pixels for this screen's density.
		indicator.setRadius(dip2px(this, 3.5f));
		indicator.setFillColor(getResources().getColor(R.color.gray));
		indicator.setStrokeColor(Color.rgb(147, 147, 147));
		indicator.setStrokeWidth(0f);
		//设置页面监听
		indicator.setOnPageChangeListener(new MyPageChangeListener());
		
		viewPagerFrame=(FrameLayout) findViewById(R.id.viewPager);
		// The pager frame takes 30% of screen height, e.g. 1920px gives 576px.
		viewPagerFrame.getLayoutParams().height=(int) (getScreenHigh()*0.3);
		
		params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		indicatorLayout=(LinearLayout) findViewById(R.id.indicatorLayout);
		// Places the indicator row 30px above the frame's bottom edge, e.g. 576 - 30 = 546px from
		// the top.
		params.topMargin=(int) (getScreenHigh()*0.3)-30;
		
		// Right margin is half the screen width minus 7.5 dot radii, e.g. 1080px wide with a 7px
		// radius gives 540 - 52.5, truncated to 487.
		params.rightMargin=(int) (getScreenWidth()/2-(indicator.getRadius())*7.5);
		indicatorLayout.setLayoutParams(params);
		
		productionName=(TextView) findViewById(R.id.productionName);
		currentPrice=(TextView) findViewById(R.id.currentPrice);
		beforPrice=(TextView) findViewById(R.id.beforPrice);
		//给Text设置过度线
		beforPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		
		favoriting=(Button) findViewById(R.id.favoriting);
		
		mWebView=(WebView) findViewById(R.id.mWebView);
		
		webSettings=mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);//启用本机缓存功能
		
		// Keeps link navigation inside this WebView and stops any page load that reports a
		// certificate error.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the URL here tells the WebView the navigation is
				// already handled.
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		
		purchase=(Button) findViewById(R.id.purchase);
		// Taps are routed to onClick, which branches on the view id.
		purchase.setOnClickListener(this);
		
		leftTitle.setText(getString(R.string.store));
		
		setView();
		
		// Runs after setView, so the intent's data is visible until the detail reply arrives and
		// re-renders.
		getGoodsDetail();
	}
	
	/**
	 * Renders mGoods. It is called from findView, the detail reply and both favourite replies, and
	 * each call reloads the detail URL and restarts the product image load.
	 */
	private void setView(){
		
		mWebView.loadUrl(mGoods.getDetailUrl());
		productionName.setText(mGoods.getGoodsName());
		currentPrice.setText(mGoods.getPrice()+getString(R.string.yuan));
		beforPrice.setText(getString(R.string.price)+mGoods.getOrgPrice()+getString(R.string.yuan));
		
		Drawable favoriDrawable;
		
		// Only favFlag "1" counts as favourited; any other value shows the plain state, and a null
		// flag throws here.
		if(mGoods.getFavFlag().equals("1")){
			favoriDrawable=getResources().getDrawable(R.drawable.favorited);
			favoriting.setText("已收藏");
			isFavorite=true;
		}else{
			favoriDrawable=getResources().getDrawable(R.drawable.favorite);
			favoriting.setText("收藏");
			isFavorite=false;
		}

		/// 这一步必须要做,否则不会显示.   
		favoriDrawable.setBounds(0, 0, favoriDrawable.getMinimumWidth(), favoriDrawable.getMinimumHeight());   
		favoriting.setCompoundDrawables(null, favoriDrawable, null, null );  
		
		// The pager list becomes one centre-cropped default image, while the product image is
		// loaded into pro_detail_iv.
		imageViews=new ArrayList<ImageView>();
		ImageView image = new ImageView(this);
		final String proImageUrl=mGoods.getGoodsImg();
		BitmapHelper.getBitmapUtils(mContext).display(pro_detail_iv, proImageUrl, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				// Dropping the cached entry for this URL means the next display call fetches it
				// again.
				BitmapHelper.getBitmapUtils(mContext).clearCache(proImageUrl);
			}
		});
		image.setImageResource(R.drawable.production_default);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(image);
	}
	
	/**
	 * Creates one placeholder bean that has a title but no URL, so the pager count is 1.
	 */
	private void innitData(){
		advertBeans=new ArrayList<AdvertBean>();
		for (int i = 0; i < 1; i++) {
			AdvertBean advertBean=new AdvertBean();
			advertBean.setTitle("测试数据");
			advertBeans.add(advertBean);
		}
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		private int oldPosition=0;
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentItem=position;
			// Sets a click handler on the page's image that fills an Intent: a non-empty bean URL
			// is sent as "url" with isUrl true, otherwise the bean's content is sent with isUrl
			// false.
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// The placeholder bean has no URL, so its page takes the content branch with
					// isUrl false.
					if(!TextUtils.isEmpty(advertBeans.get(position).getUrl())){
						intent.putExtra("isUrl", true);
						intent.putExtra("url", advertBeans.get(position).getUrl());
					}else{
						intent.putExtra("isUrl", false);
						intent.putExtra("url", advertBeans.get(position).getContent());
					}
				}
			});
			oldPosition=position;
		}
	}

	//广告条的吧右滑动Adapter
	private class AdvertPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return advertBeans==null?0:advertBeans.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, so a view matches only the object it was returned as.
			return view==object;
		}
		/**
		 * imageViews needs an entry for every position counted from advertBeans; both hold one
		 * here.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViews.get(position));
			return imageViews.get(position);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
	
	/**
	 * Only a logged-in user can favourite, so the flag changes on that user's row for this product.
	 */
	private void modifyFavorite(){
		//将收藏状态更新到数据库中
		ContentValues values=new ContentValues();
		// Callers set isFavorite before calling, so the row gets the new state as 1 or 0.
		values.put("PRO_FAVORIT", isFavorite?1:0);
		// Matches the logged-in user's row for this product by the user id stored in preferences.
		this.getContentResolver().update(ProductionColumns.CONTENT_URI, values, "PRO_PROID=? and UER_ID=?",
				new String[] {String.valueOf(mGoods.getId()), String.valueOf(PreferenceUtil.getId(mContext))});
	}
	/**
	 * 插入数据库
	 */
	private void insertProduction(){
		Cursor cursor;
		// A logged-in user reads their own row; a guest reads the row whose user id is the empty
		// string.
		if(isLogin()){
			cursor=this.getContentResolver().query(ProductionColumns.CONTENT_URI, null, "PRO_PROID=? and UER_ID=?",
					new String[] {String.valueOf(mGoods.getId()), String.valueOf(PreferenceUtil.getId(mContext))}, null);
		}else{
			cursor=this.getContentResolver().query(ProductionColumns.CONTENT_URI, null, "PRO_PROID=? and UER_ID=''",
					new String[] {String.valueOf(mGoods.getId())}, null);
		}
		
		ContentValues values=new ContentValues();
		
		// A null cursor skips both loading and inserting, leaving proCount at 0.
		if(cursor!=null){
			if(cursor.moveToFirst()){
				// Both columns are read as text and parsed, so a non-numeric value throws
				// NumberFormatException.
				proCount=Integer.parseInt(cursor.getString(cursor.getColumnIndex("PRO_PROCOUNT")));
				isFavorite=Integer.parseInt(cursor.getString(cursor.getColumnIndex("PRO_FAVORIT")))==1;
				cursor.close();
			}else{
				//插入商品数据
				values.put("PRO_NAME", mGoods.getGoodsName());
				values.put("PRO_URL", mGoods.getDetailUrl());
				values.put("PRO_PRICE", mGoods.getPrice());
				values.put("PRO_PROID", mGoods.getId());
				// A new row starts with a cart count of 0 and is not favourited.
				values.put("PRO_PROCOUNT", 0);
				values.put("PRO_FAVORIT", 0);
				if(isLogin()){
					//登录时将用户ID和数据绑定
					values.put("UER_ID", PreferenceUtil.getId(mContext));
				}else{
					// The empty user id marks a guest row, which the UER_ID='' selections match.
					values.put("UER_ID", "");
				}
				
				values.put("PRO_PROIMAGEURL", mGoods.getGoodsImg());
				
				this.getContentResolver().insert(ProductionColumns.CONTENT_URI, values);
			}
		}
	}
	/**
	 * 加入到购物车
	 */
	private void insertProductionToDB(){
		ContentValues values=new ContentValues();
		// The in-memory count is incremented and written as an absolute value, e.g. a loaded count
		// of 2 stores 3.
		proCount=proCount+1;
		values.put("PRO_PROCOUNT",proCount);
		if(isLogin()){
			// The row is chosen by the same login rule as in insertProduction.
			this.getContentResolver().update(ProductionColumns.CONTENT_URI, values, "PRO_PROID=? and UER_ID=?",
					new String[] {String.valueOf(mGoods.getId()), String.valueOf(PreferenceUtil.getId(mContext))});
		}else{
			this.getContentResolver().update(ProductionColumns.CONTENT_URI, values, "PRO_PROID=? and UER_ID=''",
					new String[] {String.valueOf(mGoods.getId())});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 获取商品详情
	 */
	private void getGoodsDetail() {
		Map<String,String> map = new HashMap<String,String>();
		// The product id and the stored member id go in the request; onResponse handles success
		// and onErrorResponse handles errors.
		map.put("id", mGoods.getId());
		map.put("memberId", PreferenceUtil.getId(mContext));
		ShopWallHttpUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal(Constant.ShopDetailURL,map,this,this,TAG);
	}
	
	/**
	 * 收藏
	 * @param action("save"/"cancel")
	 */
	private void favoriteAction(String action) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("memberId", PreferenceUtil.getId(mContext));
		// "save" sends the id as goodsId and "cancel" sends it as goodsIds; any other action sends
		// nothing.
		if(action.equals("save")) {
			map.put("goodsId", mGoods.getId());
			ShopWallHttpUtil.addVolComm(mContext, map);
			HttpClientUtil.httpPostForNormal(Constant.ShopSaveFavoriteURL,map,new FavouriteResponse("save"),this,TAG);
		}else if(action.equals("cancel")) {
			map.put("goodsIds", mGoods.getId());
			ShopWallHttpUtil.addVolComm(mContext, map);
			HttpClientUtil.httpPostForNormal(Constant.ShopCancelFavoriteURL,map,new FavouriteResponse("cancel"),this,TAG);
		}
	}
	
	@Override
	public void onResponse(String result) {
		System.out.println(TAG+" result === "+result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("ret_code");
			String msg = jsonObject.getString("ret_msg");
			// Only ret_code "0" updates the product; other codes are ignored.
			if("0".equals(code)) {
				JSONObject goodsObject = jsonObject.getJSONObject("goods");
				// Fields are copied one at a time, so a missing key throws partway through and
				// leaves the earlier fields already updated.
				mGoods.setBrowseNum(goodsObject.getString("browseNum"));
				mGoods.setCatId(goodsObject.getString("catId"));
				mGoods.setCreateTime(goodsObject.getString("createTime"));
				mGoods.setDetailUrl(goodsObject.getString("detailUrl"));
				mGoods.setGoodsImg(goodsObject.getString("goodsImg"));
				mGoods.setGoodsName(goodsObject.getString("goodsName"));
				mGoods.setId(goodsObject.getString("id"));
				mGoods.setKeyword(goodsObject.getString("keyword"));
				mGoods.setMerchId(goodsObject.getString("merchId"));
				mGoods.setOnsale(goodsObject.getString("onsale"));
				mGoods.setOrgPrice(goodsObject.getString("orgPrice"));
				mGoods.setPrice(goodsObject.getString("price"));
				mGoods.setSaleTime(goodsObject.getString("saleTime"));
				mGoods.setStore(goodsObject.getString("store"));
				mGoods.setFavFlag(goodsObject.getString("favFlag"));
				
				// Re-renders with the server's data, including the favourite state from favFlag.
				setView();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// NoConnectionError extends NetworkError, so a missing connection shows the network_error
		// text; an error of any other type shows no toast.
		if (error instanceof NetworkError) {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof ServerError) {
			Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof AuthFailureError) {
			Toast.makeText(mContext, R.string.authfailure_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof ParseError) {
			Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof NoConnectionError) {
			Toast.makeText(mContext, R.string.noconnection_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof TimeoutError) {
			Toast.makeText(mContext, R.string.timeout_error, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 收藏返回
	 *
	 */
	class FavouriteResponse implements Response.Listener<String> {
		/**
		 * Either "save" or "cancel", chosen by favoriteAction; it decides how a success reply is
		 * applied.
		 */
		private String action;
		
		public FavouriteResponse(String action) {
			this.action = action;
		}
		
		@Override
		public void onResponse(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ret_code");
				String msg = jsonObject.getString("ret_msg");
				// On success, isFavorite is set before modifyFavorite because that method writes
				// it to the row. favFlag is then set so setView shows the matching button.
				if("0".equals(code)) {
					if(action.equals("save")) {
						isFavorite=true;
						
						// 传到数据库进行保存,记录是否收藏
						modifyFavorite();
						
						msg=getResources().getString(R.string.production_success_favorite);
						toast=Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						mGoods.setFavFlag("1");
						setView();
					}else if(action.equals("cancel")) {
						
						isFavorite=false;
						
						// 传到数据库进行保存,记录是否收藏
						modifyFavorite();
						
						msg=getResources().getString(R.string.production_cancel_favorite);
						toast=Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						mGoods.setFavFlag("0");
						setView();
					}
					//发送广播刷新收藏页面数据
					Intent intent=new Intent("com.zhibao.store.shop.goods.fav.change");
					sendBroadcast(intent);
				}else {
					// A failure shows the server's ret_msg text.
					ToastUtil.showToast(mContext, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.exit){
			finish();
		}
		else if(v.getId()==R.id.title_right_text){
			// Shares the product name as both title and text, with the detail URL as the link, to
			// the platforms listed above.
			PlatformShareUtil.shareContentPlatform(this, mGoods.getGoodsName(), mGoods.getGoodsName(), mGoods.getDetailUrl(), platforms);
			
		}else if(v.getId()==R.id.shopingcart){
			//加入到购物车
			String msg=getResources().getString(R.string.production_add_to_shopping_car);
			// Raises the local cart count before the confirmation toast is shown.
			insertProductionToDB();
			toast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
		}else if(v.getId()==R.id.favoriting){
			//收藏
			//判断当前态是否登录
			if(!isLogin()){
				// A guest is sent to the entry activity named in preferences; CLEAR_TOP with
				// SINGLE_TOP reuses an instance already in the task.
				Intent intent=new Intent();
				intent.setClassName(PreferenceUtil.getStringValue(this, "entryPageName"), PreferenceUtil.getStringValue(this, "entryClassName"));
				intent.putExtra("isJumptoMain", false);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else{
				// Sends the opposite of the current state, e.g. a favourited product sends
				// "cancel".
				if (!isFavorite) {
					favoriteAction("save");
				} else {
					favoriteAction("cancel");
				}
			}
		}else if(v.getId()==R.id.purchase){
			//立即购买
			//判断当前态是否登录
			if(!isLogin()){
				// Same login redirect as favouriting; the entry package name is also logged under
				// "shopdbg".
				Intent intent=new Intent();
				intent.setClassName(PreferenceUtil.getStringValue(this, "entryPageName"), PreferenceUtil.getStringValue(this, "entryClassName"));
				intent.putExtra("isJumptoMain", false);
				Log.d("shopdbg", "entryPageName="+PreferenceUtil.getStringValue(this, "entryPageName"));
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else{
				//商品加入购物车
				MyApplication.intentList.clear();
				//设置商品的数量
				mGoods.setShopingCount("1");
				mGoods.setChoosed(true);
				// The shared list is cleared first, so it holds only this product, with a count of
				// "1" and marked as chosen, before the order page opens.
				MyApplication.intentList.add(mGoods);
				
				Bundle bundle=new Bundle();
				bundle.putSerializable("goodData", mGoods);
				jumpToPage(ConfirmOrderActivity.class, bundle, false, 0);
			}
			
		}
	}
}
