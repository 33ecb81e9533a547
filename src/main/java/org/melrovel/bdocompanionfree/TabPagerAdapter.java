package org.melrovel.bdocompanionfree;

import b.j.a.c_2;
import b.j.a.h_2;
import b.j.a.l;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends l {
	private final List<c_2> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();
	public TabPagerAdapter(h_2 fm) {
		super(fm);
	}
	@Override
	public int c() {
		return fragments.size();
	}
	@Override
	public CharSequence e(int position) {
		return titles.get(position);
	}
	@Override
	public c_2 p(int position) {
		return fragments.get(position);
	}
	/**
	 * Fragments and titles are appended together, so the same index always pairs a fragment with
	 * its title.
	 */
	public void addFragment(c_2 fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}
}
