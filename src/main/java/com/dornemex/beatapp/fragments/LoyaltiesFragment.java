/*
 * Shows the loyalty items from the shared contents list in a ListView and rebuilds that list about
 * once a second while the fragment is resumed. refreshList filters a snapshot of
 * Main.shared().contentsList into _contentList, which the inner ListAdapter renders by reference,
 * then shows either the list or the no-items view. onResume registers the fragment as FlowLogic's
 * list delegate, refreshes and starts a Timer whose one-shot tasks post refreshList to
 * _refreshHandler and reschedule themselves; onPause cancels the Timer. Tapping a row builds a
 * CurrentProcessModel from the content, its loyalty record and a spot, and passes it to
 * ContentLogic for preview.
 */
package com.dornemex.beatapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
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
import com.dornemex.beatapp.models.LoyaltyModel;
import com.dornemex.beatapp.models.LoyaltySpotModel;
import com.dornemex.beatapp.models.SpotModel;
import com.bleesk.likit.R;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoyaltiesFragment extends Fragment implements ListDelegate {
    private ListAdapter _listAdapter;
    private ListView _listView;
    private RelativeLayout _noitemsView;
    /**
     * Null whenever no refresh loop is running; refreshSchedule checks it under the fragment's
     * lock, so once stopRefreshTimer clears it no further task is queued.
     */
    private Timer _refreshTimer = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment; the timer thread uses it to run refreshList there, because refreshList changes
     * views.
     */
    private final Handler _refreshHandler = new Handler();

    /**
     * Filled only by refreshList and shared with _listAdapter by reference, so clearing and
     * refilling this list is exactly what the ListView shows after notifyDataSetChanged.
     */
    ArrayList<ContentsListItemModel> _contentList;

    private final Runnable _refreshRunnable = new Runnable() {
        public void run() {
            refreshList();
        }
    };

    //===============================================================================
    // Navigation methods, handlers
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
        List<ContentsListItemModel> allContentList = new LinkedList<ContentsListItemModel>(Main.shared().contentsList);
        _contentList.clear();

        // Coupons with at least one point are held here and appended after the rest, so redeemed
        // coupons sink to the bottom. Example: A (non-coupon type), B (coupon, 1 point), C
        // (coupon, 0 points) and D (not loyalty content) give A, C, B; D is dropped.
        List<ContentsListItemModel> redeemedItems = new ArrayList<ContentsListItemModel>();

        for (ContentsListItemModel item: allContentList) {
            if (item.content != null && item.content.isLoyalty) {
                // Loyalty content with no matching loyalty record is left out of the list
                // entirely.
                LoyaltyModel loyalty = Main.getLoyaltyPointsItemWithID(item.content.loyaltyID);
                if ( loyalty != null) {
                    if (loyalty.type == LoyaltyModel.LOYALTY_TYPE_COUPON && loyalty.points >= 1) {
                        redeemedItems.add(item);
                    } else {
                        _contentList.add(item);
                    }
                }
            }
        }

        _contentList.addAll(redeemedItems);

        // Exactly one of the two views is visible; an empty result hides the list and shows the
        // no-items view.
        if (_contentList.size() > 0) {
            _listView.setVisibility(View.VISIBLE);
            _noitemsView.setVisibility(View.GONE);
        }
        else {
            _listView.setVisibility(View.GONE);
            _noitemsView.setVisibility(View.VISIBLE);
        }

        // Needed because the adapter reads _contentList directly and has no other way to learn
        // that it changed.
        _listAdapter.notifyDataSetChanged();
    }

    /**
     * Schedules a single run one second ahead; the loop only continues because stepRefresh calls
     * back in here, giving about one refresh per second.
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
     * Does nothing if a Timer already exists, so a second start never runs two loops side by side.
     */
    private void startRefreshTimer() {
        if (_refreshTimer == null) {
            _refreshTimer = new Timer();
            refreshSchedule();
        }
    }

    /**
     * Runs on the Timer's thread: it posts the refresh to the handler instead of calling
     * refreshList directly, then queues the next step.
     */
    final void stepRefresh() {
        _refreshHandler.post(_refreshRunnable);
        refreshSchedule();
    }

    /**
     * Cancelling discards the Timer's pending task, and nulling the field stops refreshSchedule
     * from queuing new ones until startRefreshTimer creates a fresh Timer.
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
        View rootView = inflater.inflate(R.layout.loyalties, container, false);

        //===============================================================================
        // Buttons
        //===============================================================================
        ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.backBtn);
        if(backBtn != null) {
            // Acts on the press itself: ACTION_DOWN dims the button and toggles the sidebar at
            // once, and any other action restores full opacity. Returning false leaves the event
            // to the button's own handling as well.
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
        // The clicked position indexes _contentList directly, which lines up with the rows because
        // the adapter renders that same list.
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ContentsListItemModel item = _contentList.get(i);
                // Rows without content are ignored rather than opened.
                if(item == null || item.content == null)
                    return;

                CurrentProcessModel process = new CurrentProcessModel();
                process.content = item.content;
                // The loyalty record may be null; the spot still gets a LoyaltySpotModel, but
                // addPoints is copied from spotAddPoints only when a record exists.
                process.loyalty = Main.getLoyaltyPointsItemWithID(item.content.loyaltyID);
                process.spot = new SpotModel(process.content.parentSpotID, process.content.parentSpotType);
                process.spot.loyaltySpot = new LoyaltySpotModel();
                process.spot.loyaltySpot.loyalty = process.loyalty;
                if (process.loyalty != null) process.spot.loyaltySpot.addPoints = process.loyalty.spotAddPoints;

                // The screen state is switched to preview before ContentLogic shows the content.
                FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_PREVIEW);

                ContentLogic.shared().showUserContent(process, true, true);
            }
        });
        // Must exist before the adapter is built and before refreshList runs, since both use it;
        // the adapter keeps this same instance.
        _contentList = new ArrayList<ContentsListItemModel>();

        _listAdapter = new ListAdapter(getActivity(), _contentList);
        _listView.setAdapter(_listAdapter);

        // First fill, so the view has rows as soon as it is created; onResume refreshes again and
        // then starts the timer.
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
        // A non-zero contentFromID makes ContentsListLogic preview that item as the screen
        // returns.
        if (Main.shared().contentFromID != 0)
            ContentsListLogic.previewContentsListItem(Main.shared().contentFromID);

        refreshList();

        // Started after the refresh, so the first timed refresh comes about a second after the
        // list is already filled.
        startRefreshTimer();
    }

    //===============================================================================
    // ListDelegate methods
    //===============================================================================
    @Override
    public void segueToContent() {
        // Forwards straight to the main activity delegate; the fragment adds nothing of its own.
        FlowLogic.shared().mainActivityDelegate.segueToContent();
    }

    //===============================================================================
    // ListAdapter class - list functions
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
            // The id is just the position, so ids shift whenever refreshList reorders or drops
            // rows.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final View v;

            // Reuses a recycled row when one is passed in, which is why each field below is reset
            // before it is set.
            if(view == null) {
                v = LayoutInflater.from(_context).inflate(R.layout.loyalties_row, null);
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

            label = (TextView) v.findViewById(R.id.pointsTV);
            label.setTypeface(Main.font_Regular);
            label.setTextSize(12f);
            // Cleared first so a recycled row does not keep the previous item's points text, its
            // redeemed colour or its fading.
            label.setText("");
            // Restores the points label to the title's colours, undoing the dark grey a redeemed
            // coupon may have left on a recycled row.
            label.setTextColor(((TextView) v.findViewById(R.id.titleTV)).getTextColors());
            v.setAlpha(1f);

            // get points if it has loyalty
            LoyaltyModel loyalty = Main.getLoyaltyPointsItemWithID(item.content.loyaltyID);
            if (loyalty != null) {
                // Non-coupon loyalty shows progress, e.g. 3 of 10 points as "3 / 10"; a coupon
                // with 1 or more points shows the redeemed label in dark grey and fades the whole
                // row to 25%; a coupon with 0 points keeps the empty text.
                if (loyalty.type != LoyaltyModel.LOYALTY_TYPE_COUPON) {
                    label.setText(loyalty.points + " / " + loyalty.maxPoints);
                } else if (loyalty.type == LoyaltyModel.LOYALTY_TYPE_COUPON && loyalty.points >= 1) {
                    label.setText(R.string.loyalties_redeemed_label);
                    label.setTextColor(Color.parseColor("#333333"));
                    v.setAlpha(0.25f);
                }
            }

            // The image view is cleared before loading, so a recycled row shows no picture rather
            // than the previous item's when this item has no image file.
            final File imageFile = Main.getContentImgFile(contentLang);
            DebugLog.i("imageFile = " + imageFile);
            ((ImageView) v.findViewById(R.id.imageIV)).setImageDrawable(null);

            if (imageFile != null) {
                Base.setImageFileForID(v, R.id.imageIV, imageFile);
            }

            ImageButton button;

            button = (ImageButton) v.findViewById(R.id.removeBtn);
            if(button != null) {
                // Removes by content ID through ContentsListLogic, then rebuilds the list right
                // away instead of waiting for the next timer tick.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.content != null) {
                            ContentsListLogic.removeItemWithContentID(item.content.ID);
                        }
                        refreshList();
                    }
                });
            }

            return v;
        }
    }
}
