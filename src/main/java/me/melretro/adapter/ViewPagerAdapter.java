package me.melretro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 装 Fragment 的 ViewPager 适配器。切换页面时暂停旧页、恢复新页；离开的页面只移除视图，Fragment 保留。
 */
public class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private int currentPageIndex = 0;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public ViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			fragmentManager.beginTransaction().add(container.getId(), fragment).commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		} else if (fragment.getView() != null && fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = ((Fragment) object).getView();
		if (view != null) {
			container.removeView(view);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// 已经显示过的页面才走 onPause / onResume
		Fragment old = fragments.get(currentPageIndex);
		if (old.isResumed()) {
			old.onPause();
		}
		Fragment fragment = fragments.get(position);
		if (fragment.isResumed()) {
			fragment.onResume();
		}
		currentPageIndex = position;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	/** 页面切换的额外监听 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onExtraPageSelected(int position) {
		}

		public void onExtraPageScrollStateChanged(int state) {
		}
	}
}
