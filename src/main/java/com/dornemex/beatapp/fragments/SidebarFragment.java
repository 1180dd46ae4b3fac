/*
 * Builds the sliding menu's five buttons and turns taps into menu selections, which are stored in
 * FlowLogic and forwarded to the main activity's delegate. The sliding menu's open and close
 * callbacks set a local _active flag and Main's isSidebarOpen. Every button handler checks
 * _active, so taps count only while the menu is open. When the fragment is created outside an
 * orientation change, it reselects currentItem to apply the starting selection.
 */
package com.dornemex.beatapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.logic.FlowLogic;
import com.bleesk.likit.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;

public class SidebarFragment extends Fragment implements OnCloseListener, OnOpenListener {
	/**
	 * Index of the selected button, 0 to 4 in the order nearby, all offers, my offers, loyalties,
	 * settings.
	 */
	public int currentItem = 0;

	/**
	 * Gate for button clicks. It is false until onOpen runs, so a newly created sidebar ignores
	 * taps until the menu is first opened.
	 */
	Boolean _active = false;

	/**
	 * Stores the position in FlowLogic and in this fragment before notifying the delegate, so the
	 * shared value is already updated when selectMenuItem runs. With no delegate, only the stored
	 * values change.
	 */
	final void selectItem(int position) {
		FlowLogic.shared().sidebarCurrentItem = position;
		currentItem = position;

		if (FlowLogic.shared().mainActivityDelegate != null) {
			FlowLogic.shared().mainActivityDelegate.selectMenuItem(position);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClose() {
		_active = false;
		Main.shared().isSidebarOpen = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int orientationChangingFlag = FlowLogic.shared().orientationChangingFlag;

		// During an orientation change the selection is not reapplied. On a new instance
		// currentItem is 0, so this selects the nearby item.
		if (orientationChangingFlag == FlowLogic.ORIENTATION_CHANGING_STATE_NONE) {
			selectItem(currentItem);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the Fragment's UI and return it.
		View view = inflater.inflate(R.layout.sidebar, container, false);

		// SETUP FONTS
		((Button) view.findViewById(R.id.nearbyBtn))
				.setTypeface(Main.font_Regular);
		((Button) view.findViewById(R.id.allOffersBtn))
				.setTypeface(Main.font_Regular);
		((Button) view.findViewById(R.id.myOffersBtn))
				.setTypeface(Main.font_Regular);
		((Button) view.findViewById(R.id.loyaltiesBtn))
				.setTypeface(Main.font_Regular);
		((Button) view.findViewById(R.id.settingsBtn))
				.setTypeface(Main.font_Regular);

		// SETUP BUTTONS
		((Button) view.findViewById(R.id.nearbyBtn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (_active) {
							selectItem(0);
						}
					}
				});

		((Button) view.findViewById(R.id.allOffersBtn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (_active) {
							selectItem(1);
						}
					}
				});

		((Button) view.findViewById(R.id.myOffersBtn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (_active) {
							// The URL is stored in Main before selecting, so the screen opened for
							// position 2 finds it already set.
							Main.shared().urlToDisplay = "http://offers.example";
							selectItem(2);
						}
					}
				});

		((Button) view.findViewById(R.id.loyaltiesBtn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (_active) {
							selectItem(3);
						}
					}
				});

		((Button) view.findViewById(R.id.settingsBtn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (_active) {
							selectItem(4);
						}
					}
				});

		return view;
	}

	@Override
	public void onOpen() {
		Log.i("Sidebar", "OnOpen");

		_active = true;
		Main.shared().isSidebarOpen = true;
	}

}
