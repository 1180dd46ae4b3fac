/*
 * Shows the welcome screen: a rotating radar image and an info label while content is searched
 * for, then a switch to the no-content screen after a fixed number of full rotations. onResume
 * resets the rotation count and starts a Timer chain in which each 50 ms task calls stepRadar, and
 * stepRadar schedules the next task. onPause cancels the Timer. Rotation and label text are
 * applied through Handler posts rather than directly from the Timer thread. The fragment registers
 * itself in onCreate as FlowLogic's welcome delegate, so other code can hold or reset the count,
 * change the label or trigger either segue.
 */
package com.dornemex.beatapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.interfaces.WelcomeDelegate;
import com.dornemex.beatapp.logic.FlowLogic;
import com.bleesk.likit.R;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeFragment extends Fragment implements WelcomeDelegate {

    protected static final String TAG = "WelcomeFragment";

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    /**
     * When true, completed rotations no longer count toward the no-content switch; startRadar
     * clears it on each fresh start.
     */
    private Boolean __noContentHoldStepping = false;
    TextView __infoLabel;
    /**
     * Holds the latest text for the label; the runnable reads it when it runs, so several quick
     * updates show only the last one.
     */
    String __infoLabelText = "";

    private final Handler __infoLabelHandler = new Handler();
    private final Runnable __infoLabelRunnable = new Runnable() {
        public void run() {
            __infoLabel.setText(__infoLabelText);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this fragment the target of FlowLogic's welcome delegate calls for as long as it
        // is registered.
        FlowLogic.shared().welcomeDelegate = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.welcome, container, false);

        __infoLabel = (TextView) v.findViewById(R.id.searchLabel);
        __infoLabel.setTypeface(Main.font_Regular);

        ((MainActivity)getActivity()).registerSidebarBtn(v);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the timer ends the 50 ms chain and drops a task that is already queued.
        stopRadar();
        DebugLog.i("welcome on pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count restarts on every resume, so the five rotations before the no-content switch
        // are counted from the moment the screen returns.
        noContentResetStep();
        startRadar();
        FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_BASE);
        Main.shared().isBasePending = false;
        // A pending content switch is carried out as soon as the welcome screen resumes, then
        // cleared so it happens only once.
        if (FlowLogic.shared().isContentSwitching) {
            segueToContent();
            FlowLogic.shared().isContentSwitching = false;
        }

        updateInfoLabel(Base.localizedString("welcome_searching"));
    }

    ImageView _radarImage;
    private Timer _radarTimer = null;
    private int _radar_steps = 60;
    int _radar_step = 1;
    /**
     * Integer division 360 / 60 gives 6 degrees per step; 60 steps of 50 ms make one full turn in
     * about 3 seconds, and five turns take about 15 seconds.
     */
    float _radar_angle = 360 / _radar_steps;

    private int _no_content_steps = 5;
    private int _no_content_step = 1;

    private final Handler _radarHandler = new Handler();
    private final Runnable _radarRunnable = new Runnable() {
        public void run() {
            _radarImage.setRotation(_radar_step * _radar_angle);
        }
    };

    /**
     * Schedules a single task 50 ms ahead instead of a repeating one, so the next tick is queued
     * only after stepRadar has finished. It shares the lock with stopRadar, so the timer cannot be
     * cancelled between the null check and schedule; scheduling on a cancelled Timer throws
     * IllegalStateException.
     */
    private synchronized void radarSchedule() {
        if (_radarTimer != null) {
            _radarTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stepRadar();
                }
            }, 50);
        }
    }

    /**
     * Creates a timer only if none is running, so a second resume doesn't start a parallel chain.
     * The radar view is looked up through the activity.
     */
    private void startRadar() {
        if (_radarTimer == null) {
            __noContentHoldStepping = false;
            _radarImage = (ImageView) getActivity().findViewById(R.id.radar);

            _radarTimer = new Timer();
            radarSchedule();
        }
    }

    /**
     * Runs on the Timer thread. While the sidebar is open the step isn't advanced, so the radar
     * holds still but keeps ticking. Each wrap from 60 back to 1 counts one rotation, unless the
     * app is in background mode or counting is held; once the count passes 5 it resets to 1 and
     * the screen segues.
     */
    final void stepRadar() {
        if (!Main.shared().isSidebarOpen) {
            _radar_step++;
            if (_radar_step > _radar_steps) {
                _radar_step = 1;

                if (!Main.shared().isBackgroundMode) {

                    if (!__noContentHoldStepping) {
                        // count the full radar rotations and switch to the no content screen
                        // only after all of them are completed, so the rotations stay smooth

                        _no_content_step++;
                        if (_no_content_step > _no_content_steps) {
                            _no_content_step = 1;
                            segueToNoContent();
                            // Returning skips both the rotation post and the reschedule, so the
                            // chain stops after the segue.
                            return;
                        }
                    }
                }
            }
        }

        // Posted to the Handler so the view is rotated on the Handler's thread and not the Timer
        // thread; for example, step 15 gives 15 * 6 = 90 degrees.
        _radarHandler.post(_radarRunnable);
        radarSchedule();
    }

    private synchronized void stopRadar() {
        if (_radarTimer != null) {
            _radarTimer.cancel();
            _radarTimer = null;
        }
    }

    @Override
    public void noContentHoldStepping() {
        __noContentHoldStepping = true;
    }

    @Override
    public void noContentResetStep() {
        _no_content_step = 1;
    }

    @Override
    public void segueToContent() {
        FlowLogic.shared().mainActivityDelegate.segueToContent();
    }

    @Override
    public void segueToNoContent() {
        FlowLogic.shared().mainActivityDelegate.segueToNoContent();
    }

    @Override
    public void updateInfoLabel(String text) {
        __infoLabelText = text;
        __infoLabelHandler.post(__infoLabelRunnable);
    }
}
