/*
 * Backs a pager with fragments and titles kept in two parallel lists. addFragment appends to both,
 * so index i in each list refers to the same page, and getCount, getItem and getPageTitle read by
 * that index.
 */
package org.melrovel.bdocompanionfree;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();
	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public int getCount() {
		return fragments.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}
}
