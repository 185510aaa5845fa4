/*
 * Shows a tabbed leaderboard: creating the view puts up a loading view and asks LeaderBoardStore
 * for the board, and a board with a non-null list is turned into a horizontal strip of tab headers
 * plus a ViewPager with one LeaderBoardTypeFragment page per tab. Header taps move the pager
 * through selectTab, and page changes mark the matching header tab, so the two stay in step.
 * setLayoutId and setRegisterId must be called before the data arrives, because setupTabs copies
 * both values into each page. Until setupTabs has built pagerAdapter, tryClose always closes and
 * the follow-state methods do nothing.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fennolor.art.studio.social.feed.LeaderBoardTabAdapter;
import com.fennolor.art.studio.analytics.FbAnalytics;
import com.fennolor.art.studio.post.data.LeaderBoardStore;
import com.fennolor.art.studio.post.data.LoadingView;
import com.fennolor.art.studio.social.model.LeaderBoard;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cas2.wild.animal.photo.editor.R;

public class LeaderBoardFragment extends Fragment implements LeaderBoardTabAdapter.OnTabSelectedListener
{
	private OnCloseListener onCloseListener;

	public interface OnCloseListener
	{
		void onClose();
	}

	private FragmentActivity activity;
	private ViewPager viewPager;
	private RecyclerView headerRecyclerView;
	private LoadingView loader;
	private LeaderBoardTabAdapter headerAdapter;
	private TabPagerAdapter pagerAdapter;

	private int registerId;
	private int layoutId;

	public LeaderBoardFragment()
	{
	}

	/**
	 * Stops at the first page that refuses. A page's canClose also forwards a back press to its
	 * open profile, so this check has a side effect and later pages are not asked.
	 */
	private boolean canCloseTabs()
	{
		if (pagerAdapter == null)
		{
			return true;
		}
		for (int i = 0; i < pagerAdapter.getCount(); i++)
		{
			Fragment fragment = pagerAdapter.getItem(i);
			if (fragment != null && fragment instanceof LeaderBoardTypeFragment)
			{
				if (!((LeaderBoardTypeFragment) fragment).canClose())
				{
					return false;
				}
			}
		}
		return true;
	}

	public void setLayoutId(int layoutId)
	{
		this.layoutId = layoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_leader_board, container, false);
		activity = getActivity();
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		headerRecyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_leader_board_header);
		loader = new LoadingView();
		loader.show(activity, (ViewGroup) rootView, -1);
		loader.startAnimation();

		// Runs on every view creation, so a recreated view requests the board again.
		loadLeaderBoard();

		return rootView;
	}

	private void loadLeaderBoard()
	{
		LeaderBoardStore.addLeaderBoardListener(new ValueEventListener()
		{
			@Override
			public void onCancelled(DatabaseError error)
			{
				// Callbacks can arrive after the fragment is detached, when getString would throw
				// IllegalStateException; the guard drops them.
				if (!isAdded())
				{
					return;
				}
				loader.hide();
				Toast.makeText(activity, getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onDataChange(DataSnapshot snapshot)
			{
				// A null snapshot, a value that maps to no LeaderBoard, or a board with a null
				// list all fall through to the error toast below.
				if (snapshot != null)
				{
					LeaderBoard board = snapshot.getValue(LeaderBoard.class);
					if (board != null && board.list != null)
					{
						if (!isAdded())
						{
							return;
						}
						// Success does not hide the loader here; setupTabs hides it once the pager
						// is built.
						setupHeader(board.list);
						setupTabs(board.list);
						return;
					}
				}
				if (!isAdded())
				{
					return;
				}
				loader.hide();
				Toast.makeText(activity, getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Tab 0, when there is one, is marked selected to match the pager's starting page.
	 */
	private void setupHeader(List<LeaderBoardTab> tabs)
	{
		// With an empty list, no header tab is selected and setupTabs adds no pages.
		if (!tabs.isEmpty())
		{
			tabs.get(0).setSelected(true);
		}
		headerAdapter = new LeaderBoardTabAdapter(activity, tabs);
		headerAdapter.setOnTabSelectedListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
		headerRecyclerView.setAdapter(headerAdapter);
		headerRecyclerView.setLayoutManager(layoutManager);
	}

	private void setupTabs(List<LeaderBoardTab> tabs)
	{
		// The child manager ties the pages to this fragment rather than to the activity.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		// Both comparators order users by descending total, for example likes 5, 12, 3 become 12,
		// 5, 3. Ties return 0, and Collections.sort is stable, so tied users keep the order they
		// arrived in.
		Comparator<UserForLeaderBoard> likeComparator = new Comparator<UserForLeaderBoard>()
		{
			@Override
			public int compare(UserForLeaderBoard u1, UserForLeaderBoard u2)
			{
				if (u1.likeTotal > u2.likeTotal)
				{
					return -1;
				}
				if (u1.likeTotal < u2.likeTotal)
				{
					return 1;
				}
				return 0;
			}
		};
		Comparator<UserForLeaderBoard> followerComparator = new Comparator<UserForLeaderBoard>()
		{
			@Override
			public int compare(UserForLeaderBoard u1, UserForLeaderBoard u2)
			{
				if (u1.followerTotal > u2.followerTotal)
				{
					return -1;
				}
				if (u1.followerTotal < u2.followerTotal)
				{
					return 1;
				}
				return 0;
			}
		};
		for (int i = 0; i < tabs.size(); i++)
		{
			LeaderBoardTab tab = tabs.get(i);
			LeaderBoardTypeFragment fragment = new LeaderBoardTypeFragment();
			// Tabs of any other type keep the user order they arrived in.
			if (tab.type == LeaderBoardTab.TYPE_LIKE)
			{
				// Sorts in place, so the same list object held by the tab and handed to the page
				// is reordered.
				Collections.sort(tab.list, likeComparator);
			}
			else if (tab.type == LeaderBoardTab.TYPE_FOLLOWER)
			{
				Collections.sort(tab.list, followerComparator);
			}
			fragment.setTab(tab.list, tab.type, tab.description);
			fragment.setLayoutId(layoutId);
			fragment.setRegisterId(registerId);
			// Page positions start at 1, not at the pager's 0-based index: the third page gets 3.
			// resetFollowStatesExcept compares against this 1-based value.
			fragment.setTabPosition(i + 1);
			// Every page gets the same title, so getPageTitle returns "Header" at any position.
			pagerAdapter.addFragment(fragment, "Header");
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				if (headerAdapter != null)
				{
					// ViewPager reports a page change both for swipes and for selectTab's
					// setCurrentItem, so the header follows either way.
					headerAdapter.setSelectedTab(position);
					FbAnalytics.logFacebookAction(activity, "LeaderBoard", "Tab: " + position);
				}
			}
		});
		// The starting page raises no onPageSelected, so its view is logged here.
		FbAnalytics.logFacebookAction(activity, "LeaderBoard", "Tab: " + 0);
		loader.hide();
	}


	@Override
	public void selectTab(int position)
	{
		// Expects the pager's 0-based index, which the header adapter reports.
		viewPager.setCurrentItem(position);
	}

	public void setOnCloseListener(OnCloseListener onCloseListener)
	{
		this.onCloseListener = onCloseListener;
	}

	/**
	 * Returns true and notifies the listener only when every page agrees. On false, a page has
	 * already handled the back press by closing its profile.
	 */
	public boolean tryClose()
	{
		if (canCloseTabs())
		{
			if (onCloseListener != null)
			{
				onCloseListener.onClose();
			}
			return true;
		}
		return false;
	}

	public void clearFollowStates()
	{
		if (pagerAdapter != null)
		{
			for (int i = 0; i < pagerAdapter.getCount(); i++)
			{
				Fragment tab = pagerAdapter.getItem(i);
				if (tab != null && tab instanceof LeaderBoardTypeFragment)
				{
					((LeaderBoardTypeFragment)tab).clearFollowStates();
				}
			}
		}
	}

	/**
	 * tabPosition is the 1-based value from setTabPosition. Passing 2 clears the first and third
	 * pages and leaves the second page's follow marks as they are.
	 */
	public void resetFollowStatesExcept(int tabPosition)
	{
		if (pagerAdapter != null)
		{
			for (int i = 0; i < pagerAdapter.getCount(); i++)
			{
				Fragment tab = pagerAdapter.getItem(i);
				if (tab != null && tab instanceof LeaderBoardTypeFragment)
				{
					if (((LeaderBoardTypeFragment)tab).getTabPosition() != tabPosition)
					{
						((LeaderBoardTypeFragment)tab).clearFollowStates();
					}
				}
			}
		}
	}

	public void setRegisterId(int registerId)
	{
		this.registerId = registerId;
	}

	/**
	 * Keeps parallel lists, and addFragment appends to both, so a page and its title share one
	 * index.
	 */
	class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
	{
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		/**
		 * The manager hands back a page it already holds under the same tag instead of the new
		 * one, so the list keeps the page actually shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// canCloseTabs and both follow-state loops go through getItem, so after a restore they
			// reach the page the manager actually shows, not the unused new instance.
			fragments.set(position, fragment);
			return fragment;
		}

		public void addFragment(Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}
	}
}
