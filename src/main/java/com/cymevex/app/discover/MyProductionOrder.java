/*
 * Hosts four order-list fragments in a ViewPager, with a row of four radio-button tabs kept in
 * step with the pager. onCreate binds the pager, builds the fragment list and its adapter,
 * attaches the page listener, then sizes and wires the tabs. A tab click and a swipe both end in
 * setCursorBg, which puts an underline drawable under the selected tab and a transparent one under
 * the rest. Tab index i stands for fragment index i, so both lists must keep the same order and
 * length.
 */
package com.cymevex.app.discover;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.landenia.app.base.BaseFragmentActivity;
import com.belmenex.shopwall.adapter.MyViewPagerAdapter;
import com.belmenex.shopwall.fragment.ProDropshipFragment;
import com.belmenex.shopwall.fragment.ProMyOrderFragment;
import com.belmenex.shopwall.fragment.ProOrderAllFragment;
import com.belmenex.shopwall.fragment.ProOrderPayFragment;
import com.cymevex.app.framework.ScreenMgr;
import com.zhibao.store.R;

import java.util.ArrayList;

/**
 * 生产订单
 */
public class MyProductionOrder extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private PagerAdapter mAdapter;
    private ArrayList<Fragment> fragments;

    /**
     * Tabs in fragment order; position i selects page i.
     */
    private ArrayList<RadioButton> title = new ArrayList<RadioButton>();
    /**
     * A quarter of the value at index 1 of ScreenMgr.getScreenSize, used as the width of every
     * tab.
     */
    private int screenWidth_4;
    /**
     * Scratch params shared by the loops; getParamsWidth writes into whichever params were read
     * last.
     */
    private ViewGroup.LayoutParams radioParams;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.dis_store_order);
        setTitleText(R.string.my_order);
        setLeftHasTextTitleImage(R.drawable.left_back);
        findView();
        initData();
        setListener();
        // initTitle runs last because it needs screenWidth_4, which initData sets.
        initTitle();
    }

    private void findView() {
        pager = (ViewPager) findViewById(R.id.viewPager_content);

    }

    private void initData() {
        screenWidth_4 = ScreenMgr.getScreenSize(this)[1] / 4;
        fragments = new ArrayList<Fragment>();
        fragments.add(new ProOrderAllFragment());
        fragments.add(new ProOrderPayFragment());
        fragments.add(new ProDropshipFragment());
        fragments.add(new ProMyOrderFragment());
        mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
                fragments);
        pager.setAdapter(mAdapter);
    }

    private void setListener() {
        pager.setOnPageChangeListener(this);
        // Starts on page 0, which initTitle also marks with the underline.
        pager.setCurrentItem(0);
    }

    private void initTitle() {
        title.add((RadioButton) findViewById(R.id.radio_all));
        title.add((RadioButton) findViewById(R.id.radio_pay));
        title.add((RadioButton) findViewById(R.id.radio_send));
        title.add((RadioButton) findViewById(R.id.radio_receive));

        // The fixed 4 must match the sizes of both title and fragments, or get(i) goes out of
        // range.
        for (int i = 0; i < 4; i++) {
            radioParams = title.get(i).getLayoutParams();
            getParamsWidth(title.get(i));
            if (i == 0) {
                Drawable top = getResources().getDrawable(R.drawable.check_im);
                top.setBounds(0, 0, top.getMinimumWidth(),
                        top.getMinimumHeight());
                title.get(i).setCompoundDrawables(null, null, null, top);
            }
            // Sets the params back on the tab so the new width takes effect.
            title.get(i).setLayoutParams(radioParams);
            title.get(i).setOnClickListener(new MyOnClickListener(i));
        }
    }

    private void getParamsWidth(RadioButton rb) {

        // Sets the width on radioParams, the params most recently read by the caller's loop.
        radioParams.width = screenWidth_4;
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.title_left_btn) {
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Called when the page changes; the tab at the same index is checked and gets the
        // underline.
        title.get(arg0).setChecked(true);
        setCursorBg(arg0);
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index;

        public MyOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View arg0) {
            // A tab click switches the page and updates that tab's check and underline directly.
            pager.setCurrentItem(index);
            title.get(index).setChecked(true);
            setCursorBg(index);
        }
    }

    /**
     * Gives the selected tab the check drawable and every other tab a transparent one, each
     * bounded by its drawable's minimum size.
     */
    private void setCursorBg(int count) {
        for (int i = 0; i < 4; i++) {
            radioParams = title.get(i).getLayoutParams();
            getParamsWidth(title.get(i));
            if (i == count) {
                Drawable top = getResources().getDrawable(R.drawable.check_im);
                top.setBounds(0, 0, top.getMinimumWidth(),
                        top.getMinimumHeight());
                title.get(i).setCompoundDrawables(null, null, null, top);
            } else {
                Drawable top = getResources().getDrawable(
                        R.drawable.color_transparent);
                top.setBounds(0, 0, top.getMinimumWidth(),
                        top.getMinimumHeight());
                title.get(i).setCompoundDrawables(null, null, null, top);
            }
        }
    }

}
