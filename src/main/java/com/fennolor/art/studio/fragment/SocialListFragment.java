/*
 * Lists the users whose ids arrive in the arguments, loading them through UserRepository and
 * moving any highlighted ids to the top. Tapping a row opens that user's profile, and the follow
 * button starts a follow or unfollow request. Arguments must come from newInstance, since
 * onCreateView reads every key from them. handleBack closes an open profile first and otherwise
 * removes this fragment.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.social.feed.SocialUserAdapter;
import com.fennolor.art.studio.post.data.NotificationManager;
import com.fennolor.art.studio.post.data.LoadingView;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.User;

import java.util.ArrayList;
import java.util.List;

import cas2.wild.animal.photo.editor.R;

public class SocialListFragment extends Fragment implements SocialUserAdapter.OnUserActionListener
{
	private FragmentActivity activity;
	private ProfileFragment profileFragment;
	private SocialUserAdapter adapter;
	private List<String> userIds;
	private boolean fullscreen;
	private List<String> highlightIds;
	private boolean followEnabled = true;
	private int layoutId;
	private int registerId;

	public SocialListFragment()
	{
	}

	/**
	 * Everything goes into the arguments Bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static SocialListFragment newInstance(ArrayList<String> listUser,
		ArrayList<String> highlightList, int layoutId, int registerId, boolean fullscreen)
	{
		SocialListFragment fragment = new SocialListFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("listUser", listUser);
		args.putStringArrayList("highlightList", highlightList);
		args.putInt("layoutId", layoutId);
		args.putInt("registerId", registerId);
		args.putBoolean("fullscreen", fullscreen);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_social_list_user, container, false);
		activity = getActivity();

		final Bundle bundle = getArguments();
		userIds = bundle.getStringArrayList("listUser");
		highlightIds = bundle.getStringArrayList("highlightList");
		layoutId = bundle.getInt("layoutId");
		registerId = bundle.getInt("registerId");
		fullscreen = bundle.getBoolean("fullscreen");

		final RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.rcv_social_list_user);
		final LoadingView loader = new LoadingView();
		loader.show(activity, (ViewGroup) rootView, -1);
		loader.startAnimation();
		UserRepository userManager = new UserRepository();
		userManager.loadUsers(userIds, new UserRepository.UsersCallback()
		{
			@Override
			public void onResult(List<User> users)
			{
				// The load may finish after the fragment is detached; the result is then dropped
				// and the loader is left as it is.
				if (!isAdded())
				{
					return;
				}
				adapter = new SocialUserAdapter(activity);
				// Each highlighted user is inserted at index 0, so the highlights end up in
				// reverse order of arrival. Loaded A, B, C, D with B and D highlighted becomes D,
				// B, A, C.
				if (highlightIds != null && highlightIds.size() > 0)
				{
					// highlighted users are moved to the top of the list
					List<User> newList = new ArrayList<>();
					for (User user : users)
					{
						if (containsUser(user, highlightIds))
						{
							user.setHighLight(true);
							newList.add(0, user);
						}
						else
						{
							newList.add(user);
						}
					}
					adapter.setUsers(newList);
				}
				else
				{
					adapter.setUsers(users);
				}
				adapter.setOnUserActionListener(SocialListFragment.this);
				LinearLayoutManager linearLayout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
				recyclerView.setAdapter(adapter);
				recyclerView.setLayoutManager(linearLayout);
				DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(), linearLayout.getOrientation());
				recyclerView.addItemDecoration(itemDecor);
				loader.hide();
			}
		});
		// Runs right away, before the load finishes.
		if (fullscreen)
		{
			rootView.setPadding(0, 0, 0, 0);
		}
		return rootView;
	}

	/**
	 * A linear scan with exact string equality on the user id.
	 */
	private boolean containsUser(User user, List<String> highlightsUserIds)
	{
		for (String userId : highlightsUserIds)
		{
			if (user.userId.equals(userId))
			{
				return true;
			}
		}
		return false;
	}

	private ProfileFragment.BackListener backListener = new ProfileFragment.BackListener()
	{
		@Override
		public void onBack()
		{
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.remove(profileFragment);
			transaction.commitAllowingStateLoss();
		}
	};

	@Override
	public void onUserClick(User user, int position)
	{
		// Tapping your own row does nothing; with no session, any row opens a profile.
		if (SessionState.currentUser == null || !SessionState.currentUser.userId.equals(user.userId))
		{
			profileFragment = FragmentNavigator.showProfileWithListener(activity, user, user.userId, layoutId, registerId, null,
				false, fullscreen, backListener);
		}
	}

	/**
	 * Returns false when a visible profile consumed the back press; otherwise removes this
	 * fragment and returns true.
	 */
	public boolean handleBack()
	{
		if (profileFragment != null && profileFragment.isVisible())
		{
			profileFragment.handleBackPress();
			return false;
		}

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.remove(SocialListFragment.this);
		transaction.commitAllowingStateLoss();
		return true;
	}

	@Override
	public void onFollowClick(User user, int position)
	{
		// Taps with no session or on your own row are ignored, with no register prompt.
		if (SessionState.currentUser != null && !SessionState.currentUser.userId.equals(user.userId))
		{
			if (followEnabled)
			{
				followEnabled = false;
				// The choice rests on whether the tapped user records the current user's id as a
				// follower.
				if (user.isFollowedByUser(SessionState.currentUser.userId))
				{
					// do unfollow
					UserRepository.unfollowUser(user, SessionState.currentUser, new NotificationManager.NotifyCallback()
					{
						@Override
						public void onResult(boolean success)
						{
							followEnabled = true;
						}
					});
				}
				else
				{
					// do follow
					UserRepository.followUser(user, SessionState.currentUser, new NotificationManager.NotifyCallback()
					{
						@Override
						public void onResult(boolean success)
						{
							followEnabled = true;
						}
					});
				}
				// The row is redrawn as soon as the request starts, not when the callback reports
				// back.
				notifyItemChanged(position);
			}
		}
	}

	public void notifyItemChanged(int position)
	{
		if (adapter != null)
		{
			adapter.notifyItemChanged(position);
		}
	}
}
