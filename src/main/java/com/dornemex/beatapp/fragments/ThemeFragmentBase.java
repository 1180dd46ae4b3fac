/*
 * Base for themed content screens. It inflates a layout looked up by name from layoutThemeID,
 * hides the action bar, and wires the header, actions, pin button and share button for the content
 * of Main's current process. Subclasses override layoutThemeID and setupThemeUI to pick their
 * layout and add their own view setup. The inflated view is kept so share can screenshot it later.
 * The lifecycle hooks replay an action deferred by an orientation change, clear FlowLogic's
 * content-switching flag on resume, and release the shared media players on stop.
 */
package com.dornemex.beatapp.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.Styling;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.interfaces.CTABackPressedListener;
import com.dornemex.beatapp.interfaces.ThemeFragmentDelegate;
import com.dornemex.beatapp.logic.ActionsLogic;
import com.dornemex.beatapp.logic.ContentsListLogic;
import com.dornemex.beatapp.logic.FlowLogic;
import com.bleesk.likit.R;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class ThemeFragmentBase extends ContentFragment implements ThemeFragmentDelegate {
	protected static final String TAG = "ThemeFramentBase";
	/**
	 * Set only when onCreateView gets past the current-process check; the early return there
	 * leaves it unchanged.
	 */
	View __fragment;

	// Facebook
	SocialAuthAdapter adapter;

	public CTABackPressedListener ctaBackPressedListener;

	public ThemeFragmentBase() {}

	public static ThemeFragmentBase newInstance() {
		return new ThemeFragmentBase();
	}
	
	/**
	 * Acts only on the preview screen, where it asks the main activity to reselect its current
	 * menu item. On any other screen, or with no delegate, it does nothing.
	 */
	public void goBack() {		
		if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW) {
			if (FlowLogic.shared().mainActivityDelegate != null) {
				((MainActivity) FlowLogic.shared().mainActivityDelegate).selectSameMenuItem();
			}
		}
	}

	@Override
	public String layoutThemeID() {
		// Combined with the theme_ prefix in onCreateView, this default loads the layout named
		// theme_1_1.
		return "1_1";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		DebugLog.i("ON ATTACH THEME FRAGMENT");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replay an action that was interrupted by an orientation change
		if (FlowLogic.shared().orientationChangingActionToPlay != null) {
			ActionsLogic.shared().playAction(getActivity(), FlowLogic.shared().orientationChangingActionToPlay);
			// Cleared after playing so the action runs once and not again on the next recreation.
			FlowLogic.shared().orientationChangingActionToPlay = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Without a current process and its content there is nothing to show, so the superclass
		// view is returned and no theme layout is inflated.
		if (Main.shared().currentProcess == null || Main.shared().currentProcess.content == null) {
			return view;
		}

		try {
			// The layout ID is resolved by name at runtime; getIdentifier returns 0 when no layout
			// of that name exists.
			view = inflater.inflate(
					getResources().getIdentifier("theme_" + layoutThemeID(),
							"layout", getActivity().getPackageName()),
					container, false);
			
			// Themed screens are shown without the action bar.
			setActionBarVisible(false);

			// SETUP HEADER
			Styling.setupHeader(view);

			setupThemeUI(view);

			// SETUP ACTIONS
			ActionsLogic.shared().setupActionsForContent(getActivity(), Main.shared().currentProcess.content.contentLang(), view);

			ImageButton pinBtn = (ImageButton) view.findViewById(R.id.pinBtn);

			if (pinBtn != null) {
				
				// On the preview screen the pin button becomes a remove button, which leaves the
				// preview through goBack.
				if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW) {
					
					String resourceName = "icon_remove_white";
					int imageResource = view.getResources().getIdentifier(resourceName, "drawable", ((Activity) FlowLogic.shared().mainActivityDelegate).getPackageName());
					pinBtn.setVisibility(View.VISIBLE);
					pinBtn.setImageResource(imageResource);
					
					pinBtn.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The action fires on ACTION_DOWN. Returning false lets the button's
							// own touch handling run, so it keeps getting the gesture and the
							// later UP or CANCEL restores full opacity.
							switch(event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								v.setAlpha(0.5f);
								
								goBack();
								
								break;
							}
							case MotionEvent.ACTION_UP:							
							case MotionEvent.ACTION_CANCEL:
							default: {																
								v.setAlpha(1.0f);								
								break;
							}}
							
							return false;
						}
					});
				} else {
					// Content tied to a loyalty hides the pin button; INVISIBLE keeps its space in
					// the layout.
					if (Main.shared().currentProcess.loyalty != null) {
						pinBtn.setVisibility(View.INVISIBLE);
					} else {
						pinBtn.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN: {
									v.setAlpha(0.5f);

									// toggleItemPinned returns the new state, which picks the
									// icon: icon_pinned_white when pinned, icon_pin_white
									// otherwise.
									Boolean pinned = ContentsListLogic.toggleItemPinned(Main.shared().currentProcess.content.ID);

									String resourceName = "icon_" + (pinned ? "pinned_white" : "pin_white");
									int imageResource = v.getResources().getIdentifier(resourceName, "drawable", ((Activity) FlowLogic.shared().mainActivityDelegate).getPackageName());

									pinBtn.setImageResource(imageResource);

									break;
								}
								case MotionEvent.ACTION_UP:							
								case MotionEvent.ACTION_CANCEL:
								default: {																
									v.setAlpha(1.0f);								
									break;
								}}

								return false;
							}
						});

						pinBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}
				}
			}
			
			// The share button, when the theme layout has one, screenshots the view and opens the
			// share chooser on press.
			ImageButton shareBtn = (ImageButton) view.findViewById(R.id.shareBtn);

			if (shareBtn != null) {
				shareBtn.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							v.setAlpha(0.5f);
							
							share();
							
							break;
						}
						case MotionEvent.ACTION_UP:							
						case MotionEvent.ACTION_CANCEL:
						default: {																
							v.setAlpha(1.0f);								
							break;
						}}						
						return false;
					}
				});
			}

		} catch (InflateException e) {
			// If inflate itself throws, view still holds the superclass view, which is then stored
			// and returned.
			DebugLog.d("Error inflating fragment");
		}

		__fragment = view;

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		DebugLog.i("ON DETACH THEME FRAGMENT");
	}

	@Override
	public void onResume() {
		super.onResume();

		FlowLogic.shared().isContentSwitching = false;
	}

	@Override
	public void onStop() {
		super.onStop();

		DebugLog.i("ThemeBaseFragment onStop");

		// The shared media player is released and replaced with a fresh instance, so FlowLogic
		// holds an unreleased player after this fragment stops.
		FlowLogic.shared().mediaPlayer.release();
		FlowLogic.shared().mediaPlayer = new MediaPlayer();

		// The video player leaves fullscreen before it is released. The field is then nulled, so
		// this check fails until another player is assigned.
		if (FlowLogic.shared().youTubePlayer != null) {
			FlowLogic.shared().youTubePlayer.setFullscreen(false);
			FlowLogic.shared().youTubePlayer.release();
			FlowLogic.shared().youTubePlayer = null;
		}
	}

	public void setActionBarVisible(Boolean visible) {
		ActionBar actionBar = getActivity().getActionBar();

		if(actionBar != null) {
			// Checking isShowing first avoids calling show or hide when the bar is already in the
			// requested state; with no action bar nothing happens.
			if (visible && !actionBar.isShowing()) {
				actionBar.show();
			}
			else if (!visible && actionBar.isShowing()) {
				actionBar.hide();
			}
		}
	}

	@Override
	public void refreshContent() {
		
	}

	@Override
	public void setupThemeUI(View view) {
		
	}
	
	public void share(){

		// The current content supplies the subject line; without it the method does nothing.
		if (Main.shared().currentProcess != null && Main.shared().currentProcess.content != null) {
		
		// Take a screenshot of the fragment and share it
		String path = Base.saveScreenshot(__fragment);

		Uri uri = Uri.fromFile(new File(path));
		DebugLog.e("Screenshot file: " + path);

		// This intent is the chooser's base and sends the subject and screenshot as an email-type
		// message. intent2 is only used to ask which activities handle JPEG sends.
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, Main.shared().currentProcess.content.contentLang().pushText);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("message/rfc822");

		Intent intent2 = new Intent(Intent.ACTION_SEND);
		intent2.setType("image/jpeg");

		final Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.CONTENT_SHARE_WITH));

		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent2, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);

			String packageName = ri.activityInfo.packageName;

			// An email app found here becomes the package of the base intent, so the chooser's
			// main entry targets it; if several match, the last one wins.
			if (packageName.contains("android.email")) {
				intent.setPackage(packageName);
			} else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
				Intent intent_share = new Intent();
				intent_share.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent_share.setAction(Intent.ACTION_SEND);
				intent_share.setType("image/jpeg");
				// Attach the screenshot
				intent_share.putExtra(Intent.EXTRA_STREAM, uri);

				intentList.add(new LabeledIntent(intent_share, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		// An empty list gives an empty array, leaving the chooser with only the base intent's
		// targets.
		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(chooserIntent);
		}
	}

}
