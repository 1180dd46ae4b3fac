/*
 * Shows a web page in a WebView. On each view creation it loads Main's urlToDisplay if one is set,
 * and reports load errors as a short toast with the error description. The back button depends on
 * the screen: outside the preview screen it toggles the sidebar, and on the preview screen it has
 * the main activity reselect its current menu item.
 */
package com.dornemex.beatapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.logic.FlowLogic;
import com.bleesk.likit.R;

public class UrlDisplayFragment extends Fragment {
	protected static final String TAG = "UrlDisplayFragment";
	/**
	 * Holds the view from the most recent onCreateView.
	 */
	View view = null;
	
	private void goBack() {
		((MainActivity)getActivity()).sidebarToggle();
	}

	public static UrlDisplayFragment newInstance() {
		return new UrlDisplayFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// INIT UI
		view = inflater.inflate(R.layout.url_display, container, false);

	    ImageButton backBtn = (ImageButton) view.findViewById(R.id.backBtn);

	    if (backBtn != null) {
	    	backBtn.setOnTouchListener(new View.OnTouchListener() {
	    		
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) {
	    			switch(event.getAction()) {
	    			case MotionEvent.ACTION_DOWN: {
	    				v.setAlpha(0.5f);
	    				
	    				// The screen is read from FlowLogic when the button is pressed, not when
	    				// the view was created.
	    				if (FlowLogic.shared().current_screen != FlowLogic.CURRENT_SCREEN_PREVIEW) {
	    					((MainActivity)getActivity()).sidebarToggle();
	    				}   else {
	    					((MainActivity)getActivity()).selectSameMenuItem();
	    				}
	    				break;
	    			}
	    			case MotionEvent.ACTION_UP:							
					case MotionEvent.ACTION_CANCEL:
					default: {																
						v.setAlpha(1.0f);								
						break;
					}}

					// Returning false keeps the button's own touch handling, so later UP or CANCEL
					// events reset the alpha.
					return false;											
	    		}
	    	});
	    }

		Activity activity = getActivity();
		WebView wb = (WebView)view.findViewById(R.id.webView);
		// The error handler shows its toast on the activity captured when this view was created.
		wb.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}

		});

		// With no URL set, the WebView stays empty.
		if (Main.shared().urlToDisplay != null) {
			wb.loadUrl(Main.shared().urlToDisplay);
		}
		
		return view;
	}



	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();


	}

}
