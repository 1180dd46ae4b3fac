/*
 * Lists the non-loyalty items of the shared contents list, showing an empty-state view when none
 * remain, and lets the user pin an item or open it in preview. While the fragment is resumed, a
 * Timer ticks once a second on its own thread and posts refreshList through a Handler, so the list
 * is rebuilt there and not on the Timer thread; onPause cancels it. The adapter wraps the same
 * _contentList instance that refreshList refills, so that list is changed in place and never
 * replaced. On each resume the fragment also registers itself with FlowLogic as the list delegate.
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

public class AllOffersFragment extends Fragment implements ListDelegate {

    /**
     * This is the adapter's backing list. The adapter keeps this reference, so after onCreateView
     * the list is only cleared and refilled, never reassigned.
     */
    ArrayList<ContentsListItemModel> _contentList;
    private ListAdapter _listAdapter;
    private ListView _listView;
    private RelativeLayout _noitemsView;

    /**
     * This Handler is bound to the looper of the thread that builds the fragment. Timer ticks post
     * _refreshRunnable through it so that refreshList touches views on that thread.
     */
    private final Handler _refreshHandler = new Handler();
    private final Runnable _refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_offers, container, false);

        ImageButton backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        if (backBtn != null) {
            backBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Navigation fires on touch down; returning false leaves the rest of the
                    // gesture to the button.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(0.5f);
                            goBack();
                            break;
                        default:
                            v.setAlpha(1.0f);
                            break;
                    }
                    return false;
                }
            });
        }

        _noitemsView = (RelativeLayout) view.findViewById(R.id.noitemsView);
        TextView noitemsLabel = (TextView) view.findViewById(R.id.noitemsLabel);
        noitemsLabel.setTypeface(Main.font_Regular);
        noitemsLabel.setTextSize(16);

        _listView = (ListView) view.findViewById(R.id.listView);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes _contentList directly, which matches the rows because the
                // adapter shows the same list.
                ContentsListItemModel itemModel = _contentList.get(position);
                FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_PREVIEW);

                // Only the content is carried into the new process model before it is shown as a
                // preview.
                CurrentProcessModel cpm = new CurrentProcessModel();
                cpm.content = itemModel.content;
                ContentLogic.shared().showUserContent(cpm, true, true);
            }
        });

        _contentList = new ArrayList<ContentsListItemModel>();
        _listAdapter = new ListAdapter(this, getActivity(), _contentList);
        _listView.setAdapter(_listAdapter);
        // This is the first fill; onResume clears and rebuilds the list again.
        refreshList();

        TextView headerTitle = (TextView) view.findViewById(R.id.headerTitle);
        headerTitle.setTypeface(Main.font_Semibold);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering on every resume lets FlowLogic's list callbacks reach this instance.
        FlowLogic.shared().listDelegate = this;
        FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_LIST);
        if (Main.shared().contentFromID != 0)
            ContentsListLogic.previewContentsListItem(Main.shared().contentFromID);
        _contentList.clear();
        refreshList();
        // The timer starts only here and stops in onPause, so ticks run only while the fragment is
        // resumed.
        startRefreshTimer();
    }

    @Override
    public void segueToContent() {
        FlowLogic.shared().mainActivityDelegate.segueToContent();
    }

    final void goBack() {
        // The cast requires the host activity to be a MainActivity; going back toggles its
        // sidebar.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.sidebarToggle();
    }

    // MARK: RefreshTimer

    private Timer _refreshTimer = null;

    final void refreshList() {
        // The shared list is copied first, so the loop works on a snapshot of it.
        List<ContentsListItemModel> tempContentsList = new LinkedList<ContentsListItemModel>(Main.shared().contentsList);
        _contentList.clear();
        for (ContentsListItemModel contentsListItemModel : tempContentsList) {
            // Only entries with content that are not loyalty items are kept. For example, three
            // items where one is a loyalty item and one has null content leave one row, and the
            // list is shown.
            if (contentsListItemModel.content != null && !contentsListItemModel.content.isLoyalty)
                _contentList.add(contentsListItemModel);
        }
        // Exactly one of the list and the empty-state view is visible at a time.
        if (_contentList.size() > 0) {
            _listView.setVisibility(View.VISIBLE);
            _noitemsView.setVisibility(View.GONE);
        } else {
            _listView.setVisibility(View.GONE);
            _noitemsView.setVisibility(View.VISIBLE);
        }
        // The adapter reads _contentList directly, so this notification is enough for the list
        // view to redraw.
        _listAdapter.notifyDataSetChanged();
    }

    /**
     * Each call schedules a single task one second ahead, and each tick schedules the next through
     * stepRefresh, which gives a repeating one-second cycle. It is synchronized with
     * stopRefreshTimer, so a tick cannot schedule onto a timer that is being cancelled; once the
     * field is null, the chain ends.
     */
    private synchronized void refreshSchedule() {
        if (_refreshTimer != null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    stepRefresh();
                }
            };
            _refreshTimer.schedule(task, 1000);
        }
    }

    private void startRefreshTimer() {
        // The null check keeps a repeated start from creating a second timer.
        if (_refreshTimer == null) {
            _refreshTimer = new Timer();
            refreshSchedule();
        }
    }

    final void stepRefresh() {
        // This runs on the Timer thread: it posts the list rebuild to the handler's thread, then
        // chains the next tick.
        _refreshHandler.post(_refreshRunnable);
        refreshSchedule();
    }

    private synchronized void stopRefreshTimer() {
        // Cancelling drops all scheduled tasks, and clearing the field turns any tick already
        // running into a no-op when it calls refreshSchedule.
        _refreshTimer.cancel();
        _refreshTimer = null;
    }

    // MARK: List Adapter

    class ListAdapter extends BaseAdapter {

        private final AllOffersFragment fragment;
        private Context _context;
        private ArrayList<ContentsListItemModel> _contentItems;

        public ListAdapter(AllOffersFragment fragment, Context context, ArrayList<ContentsListItemModel> items) {
            this.fragment = fragment;
            _contentItems = items;
            _context = context;
        }

        @Override
        public int getCount() {
            return _contentItems.size();
        }

        @Override
        public ContentsListItemModel getItem(int position) {
            return _contentItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each row's position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Row views are inflated once and then recycled, so every field below is reset for
            // each position.
            if(v == null) {
                LayoutInflater vi = LayoutInflater.from(_context);
                v = vi.inflate(R.layout.alloffers_row, null);
            }

            final ContentsListItemModel itemModel = getItem(position);
            // The row's text and image both come from the language model returned by contentLang.
            ContentLangModel contentLangModel = itemModel.content.contentLang();

            TextView titleTV = (TextView) v.findViewById(R.id.titleTV);
            titleTV.setTypeface(Main.font_Regular);
            titleTV.setTextSize(16);
            titleTV.setText(contentLangModel.pushText);

            File imageFile = Main.getContentImgFile(contentLangModel);
            DebugLog.i("imageFile = " + imageFile);
			// Cleared first, so a recycled row does not keep the image it showed before.
			((ImageView) v.findViewById(R.id.imageIV)).setImageDrawable(null);
			// The image is set only when a file is returned; otherwise the row stays blank after
			// the clear above.
			if (imageFile != null) {
            	Base.setImageFileForID(v, R.id.imageIV, imageFile);
			}

            final ImageButton pinBtn = (ImageButton) v.findViewById(R.id.pinBtn);
            if (pinBtn != null) {
                // The pin icon is looked up by name, icon_pinned or icon_pin, among the drawables
                // of the main activity's package.
                int imageID = v.getResources().getIdentifier("icon_" + (itemModel.isPinned ? "pinned" : "pin"), "drawable",
                        ((Activity)FlowLogic.shared().mainActivityDelegate).getPackageName());
                pinBtn.setImageResource(imageID);

                // A fresh listener is attached on every bind, so a recycled button always acts on
                // the item it currently shows.
                pinBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha(0.5f);
                                // toggleItemPinned returns the new pinned state, which picks the
                                // icon at once without waiting for the next refresh tick.
                                Boolean selected = ContentsListLogic.toggleItemPinned(itemModel.content.ID);
                                ImageButton pinBtn = (ImageButton) v;
                                int imageID = v.getResources().getIdentifier("icon_" + (selected ? "pinned" : "pin"),
                                        "drawable", ((Activity)FlowLogic.shared().mainActivityDelegate).getPackageName());
                                pinBtn.setImageResource(imageID);
                                break;
                            default:
                                v.setAlpha(1.0f);
                                break;
                        }
                        return false;
                    }
                });
            }

            return v;
        }
    }
}
