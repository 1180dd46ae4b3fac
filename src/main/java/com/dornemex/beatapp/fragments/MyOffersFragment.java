/*
 * Lists the user's pinned offers that are not loyalty content, taken from
 * Main.shared().myContentsList, and lets each row's pin be toggled. refreshList filters a snapshot
 * of that list into _contentList, which the inner ListAdapter renders by reference, and shows
 * either the list or the no-items view. While resumed, a Timer posts refreshList to
 * _refreshHandler about once a second and reschedules itself; onPause cancels it. Tapping a row
 * switches FlowLogic to the preview screen and hands the content to ContentLogic.
 */
package com.dornemex.beatapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.interfaces.ListDelegate;
import com.dornemex.beatapp.logic.ContentLogic;
import com.dornemex.beatapp.logic.ContentsListLogic;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ContentLangModel;
import com.dornemex.beatapp.models.ContentsListItemModel;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.bleesk.likit.R;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyOffersFragment extends Fragment implements ListDelegate {
    private ListAdapter _listAdapter;
    private ListView _listView;
    private RelativeLayout _noitemsView;
    /**
     * Null when no refresh loop runs; refreshSchedule queues nothing once it is null.
     */
    private Timer _refreshTimer = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment; refreshList is posted through it because it changes views.
     */
    private final Handler _refreshHandler = new Handler();

    /**
     * Filled only by refreshList and shared with _listAdapter by reference, so its contents are
     * what the ListView shows after notifyDataSetChanged.
     */
    ArrayList<ContentsListItemModel> _contentList;

    private final Runnable _refreshRunnable = new Runnable() {
        public void run() {
            refreshList();
        }
    };

    //===============================================================================
    // Handlers
    //===============================================================================
    final void goBack() {
       ((MainActivity) getActivity()).sidebarToggle();
    }

    //===============================================================================
    // Custom, private methods
    //===============================================================================
    final void refreshList() {

        // Copies the shared list first, so the loop walks a snapshot rather than Main's list
        // itself.
        List<ContentsListItemModel> myAllContentList = new LinkedList<ContentsListItemModel>(Main.shared().myContentsList);
        _contentList.clear();

        for (ContentsListItemModel item: myAllContentList) {
            // Keeps an item only if it has content, is not loyalty content and is pinned. Example:
            // a pinned offer, an unpinned offer and a pinned loyalty item leave only the pinned
            // offer; an item whose isPinned becomes false drops out on the next refresh.
            if (item.content != null && !item.content.isLoyalty && item.isPinned) {
                _contentList.add(item);
            }
        }

        // Exactly one of the two views is visible; an empty result shows the no-items view.
        if (_contentList.size() > 0) {
            _listView.setVisibility(View.VISIBLE);
            _noitemsView.setVisibility(View.GONE);
        }
        else {
            _listView.setVisibility(View.GONE);
            _noitemsView.setVisibility(View.VISIBLE);
        }

        // Needed because the adapter reads _contentList directly and learns of changes only
        // through this call.
        _listAdapter.notifyDataSetChanged();
    }

    /**
     * Schedules one run a second ahead; repetition comes from stepRefresh calling back in here.
     */
    private synchronized void refreshSchedule() {
        if(_refreshTimer != null) {
            _refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stepRefresh();
                }
            }, 1000L);
        }
    }

    /**
     * Does nothing if a Timer already exists, so only one refresh loop runs.
     */
    private void startRefreshTimer() {
        if (_refreshTimer == null) {
            _refreshTimer = new Timer();
            refreshSchedule();
        }
    }

    /**
     * Runs on the Timer's thread, so the refresh goes through the handler; then the next step is
     * queued.
     */
    final void stepRefresh() {
        _refreshHandler.post(_refreshRunnable);
        refreshSchedule();
    }

    /**
     * Cancelling discards the pending task, and the null field stops refreshSchedule from queuing
     * more until startRefreshTimer builds a new Timer.
     */
    private synchronized void stopRefreshTimer() {
        _refreshTimer.cancel();
        _refreshTimer = null;
    }

    //===============================================================================
    // Lifecycle methods
    //===============================================================================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_offers, container, false);

        //===============================================================================
        // Buttons
        //===============================================================================
        ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.backBtn);
        if(backBtn != null) {
            // ACTION_DOWN dims the button and toggles the sidebar immediately; any other action
            // restores full opacity, and returning false leaves the event to the button itself
            // too.
            backBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(0.5f);
                            goBack();
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                        default:
                            v.setAlpha(1.0f);
                            break;
                    }
                    return false;
                }
            });
        }

        //===============================================================================
        // No-items view, set the looks and feels
        //===============================================================================
        _noitemsView = (RelativeLayout)rootView.findViewById(R.id.noitemsView);
        TextView label = (TextView) rootView.findViewById(R.id.noitemsLabel);
        label.setTypeface(Main.font_Regular);
        label.setTextSize(16);

        //===============================================================================
        // Content list
        //===============================================================================
        _listView = (ListView)rootView.findViewById(R.id.listView);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes _contentList, the same list the adapter renders.
                ContentsListItemModel item = _contentList.get(i);

                // Only the content is set on the process model; no loyalty record or spot is
                // attached here.
                FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_PREVIEW);
                CurrentProcessModel cp = new CurrentProcessModel();
                cp.content = item.content;
                ContentLogic.shared().showUserContent(cp, true, true);
            }
        });
        // Must exist before the adapter and the first refreshList, since both use this same
        // instance.
        _contentList = new ArrayList<ContentsListItemModel>();

        _listAdapter = new ListAdapter(getActivity(), _contentList);
        _listView.setAdapter(_listAdapter);

        // First fill when the view is created; onResume refreshes again before starting the timer.
        refreshList();

        //===============================================================================
        // Fonts
        //===============================================================================
        label = (TextView) rootView.findViewById(R.id.headerTitle);
        label.setTypeface(Main.font_Semibold);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the once-a-second refresh while the fragment is not resumed.
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment as the list delegate, so FlowLogic's segueToContent calls reach
        // it.
        FlowLogic.shared().listDelegate = this;
        FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_LIST);

        refreshList();

        // Started after the refresh, so the first timed refresh follows about a second later.
        startRefreshTimer();
    }


    //===============================================================================
    // ListDelegate methods
    //===============================================================================
    @Override
    public void segueToContent() {
        // Forwards straight to the main activity delegate.
        FlowLogic.shared().mainActivityDelegate.segueToContent();
    }

    //===============================================================================
    // ListAdapter class
    //===============================================================================
    public class ListAdapter extends BaseAdapter {
        private ArrayList<ContentsListItemModel> _contentItems;
        private Context _context;

        public ListAdapter(Context context, ArrayList contentItems) {
            _contentItems = contentItems;
            _context = context;
        }

        @Override
        public int getCount() {
            return _contentItems.size();
        }

        @Override
        public ContentsListItemModel getItem(int i) {
            return _contentItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, so it shifts whenever refreshList changes the list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final View v;

            // Reuses a recycled row when given one, so the title, image and pin icon are all set
            // again below.
            if(view == null) {
                v = LayoutInflater.from(_context).inflate(R.layout.myoffers_row, null);
            } else {
                v = view;
            }

            final ContentsListItemModel item = getItem(i);

            // Relies on each item having content; refreshList only admits items whose content is
            // non-null.
            ContentLangModel contentLang = item.content.contentLang();

            TextView label;

            label = (TextView) v.findViewById(R.id.titleTV);
            label.setTypeface(Main.font_Regular);
            label.setTextSize(16f);
            label.setText(contentLang.pushText);

            // The image view is cleared before loading, so a row without an image file shows
            // nothing instead of a recycled row's old picture.
            final File imageFile = Main.getContentImgFile(contentLang);
            DebugLog.i("imageFile = " + imageFile);
            ((ImageView) v.findViewById(R.id.imageIV)).setImageDrawable(null);

            if (imageFile != null) {
                Base.setImageFileForID(v, R.id.imageIV, imageFile);
            }

            ImageButton button;

            button = (ImageButton) v.findViewById(R.id.pinBtn);
            if(button != null) {
                // The drawable is looked up by name at runtime, "icon_pinned" for a pinned item
                // and "icon_pin" otherwise, in the package of the main activity delegate, which is
                // cast to Activity for this.
                int imageIdentifier = v.getResources().getIdentifier("icon_" + (item.isPinned ? "pinned" : "pin"), "drawable", ((Activity)FlowLogic.shared().mainActivityDelegate).getPackageName());
                button.setImageResource(imageIdentifier);
                // Toggles on ACTION_DOWN rather than on release, and redraws the icon from the
                // state toggleItemPinned returns; the list itself is not rebuilt here and is left
                // for the next timer refresh.
                button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha(0.5f);
                                Boolean selected = ContentsListLogic.toggleItemPinned(item.content.ID);

                                int imageIdentifier = v.getResources().getIdentifier("icon_" + (selected ? "pinned" : "pin"), "drawable", ((Activity)FlowLogic.shared().mainActivityDelegate).getPackageName());
                                ((ImageButton) v).setImageResource(imageIdentifier);
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                            default:
                                v.setAlpha(1.0f);
                                break;
                        }
                        // Returning false leaves the event to the button's own handling as well,
                        // so the rest of the gesture can restore its opacity.
                        return false;
                    }
                });
            }

            return v;
        }
    }
}
