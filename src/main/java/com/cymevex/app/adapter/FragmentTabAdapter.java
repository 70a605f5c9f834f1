/*
 * Wires a RadioGroup to a list of fragments sharing one container. The constructor commits the
 * first fragment and registers the adapter as the group's listener. Each check change maps the
 * checked child's index to a fragment, adds it on first use, and then shows it while hiding the
 * rest. currentTab carries the visible index from one switch to the next, and an optional listener
 * is told the new index after each switch.
 */
package com.cymevex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 用 RadioGroup 切换一组 Fragment：第 i 个子按钮对应 fragments 里的第 i 个。
 * 第一个 Fragment 在创建时加入容器；切换时隐藏其他的，显示（首次时加入）选中的那个，
 * 并手动调用离开的 Fragment 的 onPause() 和已加入的目标 Fragment 的 onResume()。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<? extends Fragment> fragments; // 一个tab页面对应一个Fragment
	private RadioGroup rgs; // 用于切换tab
	private FragmentActivity fragmentActivity; // Fragment所属的Activity
	private int fragmentContentId; // Activity中所要被替换的区域的id
	/**
	 * The field starts at 0, which matches the fragment the constructor adds.
	 */
	private int currentTab; // 当前Tab页面索引
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener; // 用于让调用者在切换tab时候增加新的功能

	/**
	 * Precondition: fragments is non-empty and in the same order as the RadioGroup's children,
	 * since child i selects fragment i. An empty list fails at get(0).
	 */
	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<? extends Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		// 默认显示第一页
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();

		// The listener is registered after the first fragment is committed, so the initial page
		// does not wait for a check event.
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The loop stops at the first child whose id matches; a checkedId that matches no child
		// leaves the tabs as they are.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

				// currentTab still holds the old index here, because showTab updates it only after
				// the switch.
				fragments.get(currentTab).onPause(); // 暂停当前tab
				if (fragment.isAdded()) {
					fragment.onResume(); // 启动目标tab的onResume()
				} else {
					// A fragment not yet added is added in this transaction rather than given a
					// manual onResume.
					ft.add(fragmentContentId, fragment);
				}
				ft.commit();
				// Show and hide go in a second transaction committed after the add, so the
				// fragment just added is part of the container when it is shown.
				showTab(i); // 显示目标tab

				// 如果设置了切换tab额外功能功能接口
				if (null != onRgsExtraCheckedChangedListener) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				return;
			}
		}
	}

	/**
	 * 切换tab：显示第 idx 个，隐藏其余的
	 */
	private void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// This is set only after the show and hide transaction is committed, so the next switch
		// pauses the fragment now shown.
		currentTab = idx; // 更新目标tab为当前tab
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab额外功能功能接口
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
