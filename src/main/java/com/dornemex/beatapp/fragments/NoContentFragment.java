/*
 * Shows a screen for when there is no content, with one try-again button that hands control back
 * to the main activity's delegate. On creation it registers itself as FlowLogic's no-content
 * delegate, and each resume records the no-content screen as the current one. The ContentDelegate
 * callbacks work on shared flags: switchContent marks a content switch as in progress, and
 * backToBase clears that flag together with Main's current process.
 */
package com.dornemex.beatapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.interfaces.ContentDelegate;
import com.dornemex.beatapp.logic.FlowLogic;
import com.bleesk.likit.R;

public class NoContentFragment extends Fragment implements ContentDelegate {
	protected static final String TAG = "NoContentFragment";
	
	public static NoContentFragment newInstance() {
		return new NoContentFragment();
	}
	
	@Override
	public void backToBase() {
		// Both are reset together so the flow returns to a state with no active process and no
		// pending switch.
		FlowLogic.shared().isContentSwitching = false;
		Main.shared().currentProcess = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Overwrites any earlier registration, so the most recently created instance is the one
		// FlowLogic calls back.
		FlowLogic.shared().noContentDelegate = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the Fragment's UI and return it.
		View view = inflater.inflate(R.layout.no_offers, container, false);
		
		// FONT
		((TextView) view.findViewById(R.id.titleTV)).setTypeface(Main.font_Regular);
		((Button) view.findViewById(R.id.tryAgainBtn)).setTypeface(Main.font_Regular);
		
		// BUTTONS
		((Button) view.findViewById(R.id.tryAgainBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Retry is handed entirely to the main activity's backToBase; this fragment
				// reloads nothing itself.
				FlowLogic.shared().mainActivityDelegate.backToBase();
			}
		});
		
		// SETUP NAV BAR
		((MainActivity)getActivity()).registerSidebarBtn(view);
		
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	@Override
	public void onResume() {
		super.onResume();

		FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_NO_CONTENT);
	}

	@Override
	public void refreshContent() {

	}


	@Override
	public void switchContent() {
		// In background mode no switch is flagged, and isContentSwitching keeps whatever value it
		// had.
		if (!Main.shared().isBackgroundMode) {
			FlowLogic.shared().isContentSwitching = true;
		}		
	}
}
