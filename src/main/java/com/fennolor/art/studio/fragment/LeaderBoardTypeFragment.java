/*
 * One leaderboard page, given its users, tab type and description through setTab, shows them in a
 * vertical list under a header row, opens a profile when a row is tapped and toggles follow state
 * on follow taps. setTab, setLayoutId, setRegisterId and setTabPosition must all run before
 * onCreateView, because setupAdapter and the click handlers read those fields. Follow taps update
 * the row at once and then call UserRepository, and followEnabled blocks further follow taps until
 * the callback returns.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.binding.RecyclerViewBinding;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.social.feed.LeaderBoardUserAdapter;
import com.fennolor.art.studio.analytics.FbAnalytics;
import com.fennolor.art.studio.post.data.NotificationManager;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;

import java.util.ArrayList;
import java.util.List;

import cas2.wild.animal.photo.editor.R;

public class LeaderBoardTypeFragment extends Fragment implements LeaderBoardUserAdapter.OnUserClickListener
{
	private FragmentActivity activity;
	private RecyclerViewBinding binding;
	private LeaderBoardUserAdapter userAdapter;
	/**
	 * setTab replaces this empty default with the tab's own list, so the header entry that
	 * setupAdapter inserts also ends up in that tab's list.
	 */
	private List<UserForLeaderBoard> users = new ArrayList<UserForLeaderBoard>();
	private int tabType;
	private String tabDescription;
	private int layoutId;
	private int registerId;
	/**
	 * Cleared when a follow request starts and set again in its callback, whatever the result;
	 * taps in between are ignored.
	 */
	private boolean followEnabled = true;
	private int tabPosition;
	private boolean fullscreen;

	private void setupAdapter()
	{
		// null entry reserves the header row
		users.add(0, null);
		// Because of the leading null, adapter position p is list index p, and positions passed
		// back to the click handlers include the header row.
		userAdapter = new LeaderBoardUserAdapter(activity, users, tabType, tabDescription);
		userAdapter.setOnUserClickListener(this);
		LinearLayoutManager linearLayout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		binding.recyclerView.setAdapter(userAdapter);
		binding.recyclerView.setLayoutManager(linearLayout);
	}

	private void notifyUsersChanged()
	{
		if (userAdapter != null)
		{
			userAdapter.notifyDataSetChanged();
		}
	}

	private void notifyUserChanged(int position)
	{
		if (userAdapter != null)
		{
			userAdapter.notifyItemChanged(position);
		}
	}

	/**
	 * Acts only when the host is MainActivity; a failed login changes nothing.
	 */
	private SocialRegisterFragment.LoginListener loginListener = new SocialRegisterFragment.LoginListener()
	{
		@Override
		public void onLoginSuccess()
		{
			if (activity instanceof MainActivity)
			{
				((MainActivity) activity).clearLeaderBoardFollowStates();
				((MainActivity) activity).refreshProfileFragment();
			}
		}

		@Override
		public void onLoginFailure()
		{

		}
	};

	private ProfileFragment profileFragment;

	@Override
	public void onProfileClick(UserForLeaderBoard user, int position)
	{
		// Kept so canClose can route back presses to the open profile. The back listener removes
		// it with commitAllowingStateLoss, which does not throw after the activity has saved its
		// state.
		profileFragment = FragmentNavigator.showProfileWithListener(activity, null, user.userId, layoutId, registerId, null,
			false, fullscreen, new ProfileFragment.BackListener()
			{
				@Override
				public void onBack()
				{
					FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
					transaction.remove(profileFragment);
					transaction.commitAllowingStateLoss();
				}
			});
		FbAnalytics.logFacebookAction(activity, "LeaderBoard", "ClickProfile");
	}

	public LeaderBoardTypeFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		activity = getActivity();
		// The binding survives view recreation, so setupAdapter runs once per instance and the
		// header entry is not inserted twice.
		if (binding == null)
		{
			binding = DataBindingUtil.inflate(inflater, R.layout.fragment_leader_board_type, container, false);
			setupAdapter();
		}

		return binding.getRoot();
	}

	public boolean canClose()
	{
		// Returns false after passing the back press to a visible profile, which tells
		// LeaderBoardFragment not to close.
		if (profileFragment != null && profileFragment.isVisible())
		{
			profileFragment.handleBackPress();
			return false;
		}
		return true;
	}

	public int getTabPosition()
	{
		return tabPosition;
	}

	public void clearFollowStates()
	{
		// The null header entry is skipped, and the whole list is redrawn because any row may have
		// changed.
		if (users != null)
		{
			for (UserForLeaderBoard user : users)
			{
				if (user != null)
				{
					user.clearFollowByCurrentUser();
				}
			}
			notifyUsersChanged();
		}
	}

	public void setLayoutId(int layoutId)
	{
		this.layoutId = layoutId;
	}

	public void setTab(List<UserForLeaderBoard> users, int type, String description)
	{
		this.users = users;
		this.tabType = type;
		this.tabDescription = description;
	}

	public void setRegisterId(int registerId)
	{
		this.registerId = registerId;
	}

	public void setTabPosition(int tabPosition)
	{
		this.tabPosition = tabPosition;
	}

	@Override
	public void onFollowClick(UserForLeaderBoard user, int position)
	{
		// Without a session the register screen opens; a null user only gets a toast.
		if (SessionState.currentUser != null)
		{
			boolean follow = false;
			if (user != null)
			{
				if (followEnabled)
				{
					followEnabled = false;
					// Whether to follow or unfollow is decided from the current user's
					// followingList. For a user already in it, removeFollower runs and follow
					// stays false.
					if (user.isFollowingByUser(SessionState.currentUser.followingList))
					{
						// do unfollow
						UserRepository.removeFollower(user.userId, SessionState.currentUser, new NotificationManager.NotifyCallback()
						{
							@Override
							public void onResult(boolean success)
							{
								followEnabled = true;
								// Whatever the outcome, the callback asks MainActivity to update
								// the feed and to clear follow marks on every other leaderboard
								// page; this page keeps its marks.
								if (activity == null || !(activity instanceof MainActivity))
								{
									return;
								}
								((MainActivity) activity).updateFeedFollowerList(user.userId, SessionState.currentUser.userId, false);
								((MainActivity) activity).resetLeaderBoardFollowStatesExcept(tabPosition);
							}
						});
						FbAnalytics.logFacebookAction(activity, "LeaderBoard", "UnFollow");
					}
					else
					{
						// do follow
						UserRepository.addFollower(user.userId, SessionState.currentUser, new NotificationManager.NotifyCallback()
						{
							@Override
							public void onResult(boolean success)
							{
								followEnabled = true;
								if (activity == null || !(activity instanceof MainActivity))
								{
									return;
								}
								((MainActivity) activity).updateFeedFollowerList(user.userId, SessionState.currentUser.userId, true);
								((MainActivity) activity).resetLeaderBoardFollowStatesExcept(tabPosition);
							}
						});
						follow = true;
						FbAnalytics.logFacebookAction(activity, "LeaderBoard", "Follow");
					}
					// The row is updated before the server answers: follow is false after an
					// unfollow and true after a follow.
					user.followByCurrentUser(follow);
					notifyUserChanged(position);
				}
			}
			else
			{
				Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			FragmentNavigator.showRegister(getActivity(), loginListener, registerId);
		}
	}
}
