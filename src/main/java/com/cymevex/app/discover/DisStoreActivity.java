/*
 * Shows store categories as tabs over a ViewPager with one StoreSortInfoAllFragment per category.
 * onCreate binds the pager adapter to an empty fragment list and posts a request for the
 * categories. onResponse parses them into shortData, and setNavigation rebuilds the tabs and
 * fragments. titleRdList, widList and fragmentList are filled together, so index i means the same
 * category in all three. Tab clicks move the pager, and each page change checks the matching tab,
 * redraws every underline and scrolls the tab strip.
 */
package com.cymevex.app.discover;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragmentActivity;
import com.landenia.app.param.UserRequestParamenter;
import com.belmenex.shopwall.adapter.MyViewPagerAdapter;
import com.belmenex.shopwall.data.ShopSortData;
import com.belmenex.shopwall.fragment.StoreSortInfoAllFragment;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  发现四大店铺的分类
 */
public class DisStoreActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,  Response.Listener<String>, Response.ErrorListener{
	/**
	 * Passed as the request tag.
	 */
	private static String TAG = DisStoreActivity.class.getSimpleName();
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<RadioButton> titleRdList = new ArrayList<RadioButton>();
	private List<ShopSortData> shortData = new ArrayList<ShopSortData>();
	// 判断当前页面的下标
	private int mCurPage = 0;
	private MyViewPagerAdapter mAdapter;
	private ViewPager pager;
	/**
	 * 10 dip turned into pixels; it is the top offset of each tab underline and doubles as extra
	 * bottom space.
	 */
	private int botpadDip;// 适配高度dip
	private HorizontalScrollView hsv;
	private RadioGroup tabsrg;
	/**
	 * Reused while drawables are built; each tab keeps the drawable it was given, so this field
	 * only holds the last one made.
	 */
	private Drawable bottomDrawable;
	/**
	 * A quarter of the value at index 1 of the screen size array; the selected tab is scrolled to
	 * sit this far from the strip's left edge.
	 */
	private int screenWidth_4;
	/**
	 * Raw pixels, not dp. It is each tab's left and right padding, so twice this value is removed to
	 * get the underline width.
	 */
	private int padding = 20;
	/**
	 * Underline width for each tab, kept so setCursorBg can redraw underlines without measuring
	 * again.
	 */
	private List<Integer> widList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converted before findView and setNavigation, which use it for underline bounds.
		botpadDip = ScreenMgr.dip2px(mContext, 10);
		setContentView(R.layout.dis_store);
		setTitleText(R.string.store);
		setLeftHasTextTitleImage(R.drawable.left_back);
		setLeftTitleText(R.string.find);
		setRightTitleText(R.string.my_order);
		findView();
		// Runs after findView because the response handler fills the tab group and pager adapter
		// set up there.
		getSortData();
		setListener();
	}
	
	/**
	 * 联网获得父类分类列表
	 */
	private void getSortData() {		
		showProgress(getString(R.string.loading));
		Map<String, String> map = UserRequestParamenter.getProSortInfoParams();
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.ShopSortURL, map, this, this, TAG);
	}

	/**
	 * 找到控件
	 */
	private void findView() {
		// Must be set before onPageSelected runs, because that method uses it as the scroll
		// offset.
		screenWidth_4 = ScreenMgr.getScreenSize(this)[1] / 4;
		pager = (ViewPager) findViewById(R.id.viewPager_content);
		hsv = (HorizontalScrollView) findViewById(R.id.hsView);
		tabsrg = (RadioGroup) findViewById(R.id.tabs_rg);
		// 绑定数据
		mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),fragmentList);
		pager.setAdapter(mAdapter);
	}

	/**
	 * 设置监听器 ViewPager的页面改变监听
	 */
	private void setListener() {
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(0);
	}
	
	/**
	 * 检查销毁状态时隐藏左侧标题图片
	 */
	@Override
	public boolean isDestroyed() {
		// Every call to isDestroyed also hides the left title image, not only calls made during
		// teardown.
		setLeftTitleImageGone();
		return super.isDestroyed();
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			finish();
		} else if (v.getId() == R.id.search_llt) {		//搜索
			jumpToPage(SearchMerchantActivity.class, null, false, 0);
		} else if (v.getId() == R.id.title_right_btn) {		//我的订单
			/**登录验证*/
			if (!isLogin()) {
				Intent intent = new Intent();
				// Login screen comes from the package and class names saved in preferences instead
				// of a fixed class; CLEAR_TOP with SINGLE_TOP brings an existing copy to the front
				// if one is on the task stack.
				intent.setClassName(PreferenceUtil.getStringValue(this, "entryPageName"),
						PreferenceUtil.getStringValue(this, "entryClassName"));
				intent.putExtra("isJumptoMain", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				jumpToPage(MyProductionOrder.class, null, false, 0);		//自定义跳转方法
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		mCurPage = position;
		// Needs a tab built for this page; e.g. a tab whose left edge is 600 px with a 270 px
		// offset scrolls the strip to 330.
		hsv.smoothScrollTo(titleRdList.get(mCurPage).getLeft() - screenWidth_4, 0);
		hsv.scheduleLayoutAnimation();
		setCursorBg(mCurPage);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		// A toast appears only for the listed error types; the general failure message below
		// always appears.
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
		showMessage("拉取数据失败~");
	}

	@Override
	public void onResponse(String result) {
		closeProgress();
		try {
			// A null body only closes the progress dialog; tabs stay as they were.
			if (result == null) {
			} else {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ret_code");		//0代表成功
				if ("0".equals(code)) {
					// Read as a string and parsed again, which accepts the field as an array or as
					// a string holding one.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("categoryList"));
					// Cleared before parsing; an "id" or "sort" that is not an integer throws into
					// the empty catch and leaves shortData partly filled with the tabs not
					// rebuilt.
					shortData.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						ShopSortData data = new ShopSortData();
						int id = Integer.parseInt(item.getString("id"));
						int sortOrder = Integer.parseInt(item.getString("sort"));
						String sortName = item.getString("catName");
						
						data.setSortId(id);
						data.setSortOrder(sortOrder);
						data.setSortName(sortName);
						shortData.add(data);
					}
					
					setNavigation();
				} else {
					// Any code other than "0" goes to the shared busy handler, and the existing
					// tabs stay.
					mProcessBusy.processReturn100(code);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 设置导航
	 */
	private void setNavigation() {
		// Every list and view built from the last response is cleared, so a second response
		// replaces the tabs instead of adding to them.
		mCurPage = 0;
		widList.clear();
		titleRdList.clear();
		// 清除掉再加
		tabsrg.removeAllViews();
		fragmentList.clear();

		for (int i = 0; i < shortData.size(); i++) {
			RadioButton radioBtn = new RadioButton(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// A transparent button drawable hides the radio circle so the button looks like a text
			// tab.
			radioBtn.setButtonDrawable(R.color.transparent);
			radioBtn.setSingleLine(true);
			radioBtn.setText(shortData.get(i).getSortName());
			radioBtn.setTextAppearance(mContext, R.style.store_top_textView_style);
			radioBtn.setPadding(padding, 0, padding, 0);

			if (i == 0) {
				radioBtn.setChecked(true);
				bottomDrawable = getResources().getDrawable(R.drawable.check_im);
			} else {
				bottomDrawable = getResources().getDrawable(R.drawable.color_transparent);
				radioBtn.setChecked(false);
			}
			// An UNSPECIFIED spec lets the button report its natural width before layout; e.g.
			// measured 120 px minus 2 × 20 padding gives an 80 px underline under the text only.
			int width = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			radioBtn.measure(width, height);
			int mwidth = radioBtn.getMeasuredWidth();
			widList.add(mwidth - padding*2);		//设置好宽度
			// Top edge is botpadDip below the text and bottom is minimum height plus 2 ×
			// botpadDip, leaving space under the line.
			bottomDrawable.setBounds(0, botpadDip, mwidth - padding*2, bottomDrawable.getMinimumHeight() + botpadDip*2);
			radioBtn.setCompoundDrawables(null, null, null, bottomDrawable);

			tabsrg.addView(radioBtn, params);
			radioBtn.setOnClickListener(new MyOnClickListener(i));

			// Each category id goes to its fragment as a string.
			fragmentList.add(new StoreSortInfoAllFragment(shortData.get(i).getSortId() + ""));
			titleRdList.add(radioBtn);
		}
		// The pager sees the new fragments only after this call.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * control cursor background 
	 * @param count
	 */
	private void setCursorBg(int count) {
		// Redraws every tab, so only the selected one has the check_im underline and all others
		// get a transparent one of the same width.
		for (int i = 0; i < titleRdList.size(); i++) {
			if (i == count) {
				titleRdList.get(i).setChecked(true);
				bottomDrawable = getResources().getDrawable(R.drawable.check_im);
			} else{				
				titleRdList.get(i).setChecked(false);
				bottomDrawable = getResources().getDrawable(R.drawable.color_transparent);
			}
			bottomDrawable.setBounds(0, botpadDip, widList.get(i), bottomDrawable.getMinimumHeight() + botpadDip*2);		//下面留点空白
			titleRdList.get(i).setCompoundDrawables(null, null, null, bottomDrawable);		
		}
	}
	
	/**
	 * 内部类，自定义监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Tab position captured when the tabs are built; setCurrentItem fires onPageSelected,
		 * which checks the tab and redraws the underlines.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
	}
}
