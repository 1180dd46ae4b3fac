package com.dornemex.beatapp.logic;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.WLSConfig;
import com.dornemex.beatapp.interfaces.LoadAssetsDelegate;
import com.dornemex.beatapp.models.ContentExtModel;
import com.dornemex.beatapp.models.ContentModel;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.dornemex.beatapp.models.LoyaltyDealModel;
import com.dornemex.beatapp.models.LoyaltyModel;
import com.dornemex.beatapp.models.ProfileModel;
import com.dornemex.beatapp.models.SpotModel;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chooses which process and content are shown and when. It is the asset-loading delegate, so
 * content appears only after its assets finish loading, in LoadAssets_end.
 */
public class ContentLogic implements LoadAssetsDelegate {

    protected static final String TAG = "ContentLogic";
    private static ContentLogic instance = null;
    private Timer _protectTimer;
    private long __addPointsLoyaltyID = -1;
    private Boolean _showingContent = false;

    private ContentLogic() {
    }

    public static synchronized ContentLogic shared() {
        if (instance == null) {
            instance = new ContentLogic();
        }
        return instance;
    }

    /**
     * Returns true when the new content may replace the one shown. Off screen 3, or with no
     * current content, it always returns true. A geofence-triggered content never replaces shown
     * content.
     */
    private Boolean _resolveBeaconWifiContentConflicts(ContentModel content){
        // not on content screen or no current content - show content always
        if (FlowLogic.shared().current_screen != FlowLogic.CURRENT_SCREEN_CONTENT || Main.shared().currentProcess.content == null){
            return true;
        }else{
            // new content triggered by geofence can't replace current content
            if (content.isGeofenceTriggered){
                return false;
            }
            // current content has the same source (wifi or beacon) - content can be replaced
            if (Main.shared().currentProcess.content.isBeaconTriggered == content.isBeaconTriggered){
                return true;
            }

            // current has closer proximity than new one - content can be replaced
            if (Main.shared().currentProcess.content.triggerProximity > content.triggerProximity) {
                return true;
            }
            // current shares the same proximity - selection by beacon tcppv
            else if (Main.shared().currentProcess.content.triggerProximity == content.triggerProximity) {

                // current shares the same proximity AND has tcppv but not new one - content can be replaced
                if (Main.shared().currentProcess.content.triggerTCPPV != -1 && content.triggerTCPPV == -1) {
                    return true;
                }
                // current shares the same proximity AND has higher beacon value - content can be replaced
                else if (Main.shared().currentProcess.content.triggerTCPPV > content.triggerTCPPV) {
                    return true;
                }
                // same tcppv - replace only with beacon triggered content
                else if (Main.shared().currentProcess.content.triggerTCPPV == content.triggerTCPPV) {
                    // Sources differ here, so this means a beacon-triggered content replaces a
                    // non-beacon one.
                    if (content.isBeaconTriggered) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Does nothing while in any background mode, and nothing on screens other than 1, 3, 4 and 6.
     */
    private void _showContent() {
        if (!Main.isBackgroundModeAll()) {
            DebugLog.i("_showContent");
            if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_BASE) { // only on welcome screens
                if (FlowLogic.shared().welcomeDelegate != null) {
                    FlowLogic.shared().welcomeDelegate.segueToContent();
                }
            }
            else if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_CONTENT) { // switch previous with new content
                if (FlowLogic.shared().contentDelegate != null) {
                    FlowLogic.shared().contentDelegate.switchContent();
                }
            }
            else if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_NO_CONTENT) { // no content screen
                if (FlowLogic.shared().noContentDelegate != null) {
                    FlowLogic.shared().noContentDelegate.switchContent();
                }
            }
            else if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW) { // preview from a list
                if (FlowLogic.shared().listDelegate != null) {
                    FlowLogic.shared().listDelegate.segueToContent();
                }
            }
        }
    }


    @Override
    public void LoadAssets_end(long contentID){
        DebugLog.i("LoadAssets_end: " + contentID);
        // Loads that finish for a content that is no longer current are ignored. A slower earlier
        // load therefore cannot switch the screen away from newer content.
        if (Main.shared().currentProcess != null && Main.shared().currentProcess.content != null && Main.shared().currentProcess.content.ID == contentID){
            this._showContent();
        }
    }

    // CONTENT, LOYALTY, EXT CONTENTS
    // always adds loyalty points
    public CurrentProcessModel getProcessForCampaignWithSpot(SpotModel spot, Boolean forced) {
        return this.getProcessForCampaignWithSpot(spot, forced, true);
    }

    /**
     * Builds the process for a spot. The result can be null (unselected category) or a deal
     * process in place of the spot's own content. It writes parentSpot, loyalty and pushText
     * fields into the spot's content object itself.
     */
    public CurrentProcessModel getProcessForCampaignWithSpot(SpotModel spot, Boolean forced, Boolean addPoints) {
        CurrentProcessModel process = new CurrentProcessModel();
        process.spot = spot;
        process.content = spot.content;
        // check if content is triggered by loyalty
        if (process.content != null) {
            process.content.parentSpotID = spot.ID;
            process.content.parentSpotType = spot.type;
            if (Main.hasModule(Main.BAP_MODULE_LOYALTY) && spot.loyaltySpot != null && spot.loyaltySpot.loyalty != null) {
                // add, set loyalty reference
                process.loyalty = Main.getLoyaltyPointsItemWithID(spot.loyaltySpot.loyalty.ID);
                // if no current loyalty exists in profile, take it from spot
                if (process.loyalty == null) process.loyalty = spot.loyaltySpot.loyalty;
                // connect content with loyalty and vice versa (for UI)
                process.content.loyaltyID = process.loyalty.ID;
                process.content.isLoyalty = true;
                process.loyalty.spotAddPoints = spot.loyaltySpot.addPoints;

                // add points
                // coupons are added with 0 points
                if (addPoints) {
                    // Coupons still go through addLoyaltyPoints, always with 0 points, whatever
                    // the spot's addPoints is.
                    if (process.loyalty.type != LoyaltyModel.LOYALTY_TYPE_COUPON) {
                        APILogic.shared().addLoyaltyPoints(process.loyalty, spot, spot.loyaltySpot.addPoints, false);
                    } else {
                        APILogic.shared().addLoyaltyPoints(process.loyalty, spot, 0, false);
                    }
                }
                // show deal if points are reached and can_add_points not enabled
                if (process.loyalty.type != LoyaltyModel.LOYALTY_TYPE_COUPON && process.loyalty.deals != null && !process.loyalty.can_add_points) {
                    // show deal - loyalty with same spot, but new content
                    for (LoyaltyDealModel deal : process.loyalty.deals) {
                        // A deal matches only on exact equality. A deal at 10 is missed if points
                        // go from 9 straight to 11.
                        if (process.loyalty.points == deal.points) {
                            // FOUND DEAL
                            DebugLog.i("LOG: Deal: " + deal.content.contentLang().pushText);
                            // deal is here reconstructed as a campaign with created temp spot, so we can process with getCampaignForSpot logic
                            SpotModel dealSpot = new SpotModel(process.content.parentSpotID, process.content.parentSpotType);
                            dealSpot.content = deal.content;
                            dealSpot.ext_contents = deal.ext_contents;
                            dealSpot.loyaltySpot = deal.loyaltySpot;
                            // The points were added above, so the deal spot adds none.
                            CurrentProcessModel dealProcess = ContentLogic.shared().getProcessForCampaignWithSpot(dealSpot, forced, false);
                            // indicates content deal
                            if (dealProcess != null) {
                                dealProcess.isDealProcess = true;
                            }
                            // deal replaces the process only while in content screen
                            if (FlowLogic.shared().isContentScreen()){
                                process = dealProcess;
                            }
                            break;
                        }
                    }
                }
            } else {
                process.loyalty = null;
                process.content.isLoyalty = false;
                process.content.loyaltyID = 0;
            }
        }
        DebugLog.i("LOG: get process for campaign: Process => " + process);

        ////////////////////////////////////////////
        // EXT CONTENTS
        // if ext contents, find satisfied content
        if (process != null && !process.isDealProcess && spot.ext_contents != null && spot.ext_contents.size() > 0 ) {
            // gets only time of current time, sets date to 0
            Date currentDate = Base.onlyTimeDate(new Date());
            // 0 means unknown. The age and gender filters below never exclude anything while these
            // stay 0.
            int gender = 0;
            int age_group = 0;

            // check offline profile
            if (Main.shared().currentProfile != null) {
                gender = Main.shared().currentProfile.gender;
                age_group = ProfileModel.ageGroupFromBirthDate(Main.shared().currentProfile.birthDate);
            }

            for (ContentExtModel extContent : spot.ext_contents) {
                // if hours are set, check only for current day
                if ( extContent.fromTm != null && extContent.toTm != null) {
                    // skip if current time is outside from - to; a from after to spans midnight
                    Date fromTime = Base.onlyTimeDate(extContent.fromTm), toTime = Base.onlyTimeDate(extContent.toTm);
                    if (fromTime.after(toTime) ? currentDate.before(fromTime) && currentDate.after(toTime)
                            : currentDate.before(fromTime) || currentDate.after(toTime)) {
                        continue;
                    }
                }

                // check for weekdays too
                if ( extContent.days != null && extContent.days.length > 0 ){
                    List<String> daysList = Arrays.asList(extContent.days);
                    if (daysList.size() > 0) {
                        // Days are matched as strings of Base.getWeekDay, so entries must use that
                        // numbering.
                        if (!daysList.contains(Integer.toString(Base.getWeekDay(new Date())))) {
                            continue;
                        }
                    }
                }


                // check profile age group
                if (extContent.profile_ages != null && extContent.profile_ages.length > 0){
                    List<String> ageList = Arrays.asList(extContent.profile_ages);
                    if ( age_group != 0 && ! ageList.contains(Integer.toString(age_group)) ){
                        continue;
                    }
                }

                // check profile gender
                if (extContent.profile_genders != null && extContent.profile_genders.length > 0){
                    List<String> genderList = Arrays.asList(extContent.profile_genders);

                    if ( gender != 0 && ! genderList.contains(Integer.toString(gender))){
                        continue;
                    }
                }

                // if continued without anyhitting "continue", return correct ext content content
                process.content = extContent.content;
                break;
            }
        }

        // CATEGORY CHECK
        // check if category is enabled in CategorySelection Screen
        if (process != null && process.content != null){
            // Runs after ext content selection, so the chosen variant's categoryIdx decides. An
            // unselected category makes the whole result null.
            if (!Main.isSelectedCategory(process.content.categoryIdx)){
                process = null;
            }
        }

        // Replaces the name tag in place on the shared content. A later call finds the tag already
        // gone.
        if (process != null && process.content != null && process.content.contentLang() != null && !process.content.contentLang().pushText.isEmpty() ){
            if (Main.shared().currentProfile != null && Main.shared().currentProfile.name != null && !Main.shared().currentProfile.name.isEmpty()){
                process.content.contentLang().pushText = process.content.contentLang().pushText.replace(WLSConfig.PO_REGISTER_NAME_TAG, Main.shared().currentProfile.name);
            }else {
                process.content.contentLang().pushText = process.content.contentLang().pushText.replace(WLSConfig.PO_REGISTER_NAME_TAG, "");
            }
        }

        return process;
    }

    public Boolean isContentProtected(){
        if (Main.shared().isContentProtected){
            DebugLog.i("BLOCKING CONTENT - IT'S IN PROTECTED PERIOD");
        }
        return Main.shared().isContentProtected;
    }

    /**
     * Returns a deal process only when points equal a deal threshold. It adds no points and puts
     * the deal content into the contents list. It returns null otherwise, or when the category
     * filter drops the deal.
     */
    public CurrentProcessModel isLoyaltyDeal(LoyaltyModel loyalty, SpotModel spot){
        CurrentProcessModel process = null;
        Boolean isDeal = false;

        if (loyalty.deals != null){
            // show deal - loyalty with same spot, but new content
            for (LoyaltyDealModel deal : loyalty.deals) {
                if (loyalty.points == deal.points) {
                    // FOUND DEAL
                    // deal is here reconstructed as a campaign with created temp spot, so we can process with getCampaignForSpot logic
                    SpotModel dealSpot = new SpotModel(spot.ID, spot.type);
                    dealSpot.content = deal.content;
                    dealSpot.ext_contents = deal.ext_contents;
                    dealSpot.loyaltySpot = deal.loyaltySpot;
                    // deal found, add to content list
                    isDeal = true;
                    process = ContentLogic.shared().getProcessForCampaignWithSpot(dealSpot, false, false);
                    // indicates content deal
                    if (process != null) {
                        process.isDealProcess = true;
                    }
                    break;
                }
            }
        }

        if (isDeal && process != null && process.content != null){
            ContentsListLogic.addItemWithContent(process.content, false);
        }else{
            process = null;
        }
        return process;
    }

    /**
     * Off screens 3 and 6, or with no current content, this reports that a refresh is needed. On
     * those screens it refreshes only for loyalty content with newly added points, and never
     * during protection.
     */
    public Boolean needToRefreshCurrentContent(){
        // check if we have any content
        if (Main.shared().currentProcess.content != null && (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_CONTENT || FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW)){
            if (isContentProtected()){
                return false;
            }
            // if not protected, check for loyalty update
            // if loyalty is present and it includes new added points
            if (Main.shared().currentProcess.loyalty != null && Main.shared().currentProcess.loyalty.points_added && Main.shared().currentProcess.content.isLoyalty){
                return true;
            }
            return false;
        }
        return true;
    }

    public void protectContent(){
        protectContent(3);
    }

    /**
     * time is in seconds: 3 becomes 3000 ms. Each call cancels the earlier Timer and starts a new
     * one, so the flag clears when the latest call's time is up: calls at 0 s and 2 s with 3
     * unblock at 5 s.
     */
    public void protectContent(int time){
        Main.shared().isContentProtected = true;
        TimerTask unblockTask = new TimerTask() {
            @Override
            public void run() {
                DebugLog.i("UNBLOCKING CONTENT");
                Main.shared().isContentProtected = false;
            }
        };

        if (_protectTimer != null) _protectTimer.cancel();
        _protectTimer = new Timer();
        _protectTimer.schedule(unblockTask, time*1000);
    }


    public void setCurrentScreen(int screen){
        FlowLogic.shared().current_screen = screen;
    }

    /**
     * Returns without action while the UI thread is blocked, on the welcome screen, or when screen
     * 3 or 4 lacks its delegate. In background mode it only marks isBasePending.
     */
    public void showBaseView(){
        DebugLog.i("start showUserContent");
        if (Main.shared().blockUIThread) return;
        DebugLog.i("IS NOT blocked thread");
        if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_BASE ||     // not on welcome
                (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_CONTENT &&
                 FlowLogic.shared().contentDelegate == null) ||   // content screen needs its delegate
                (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_NO_CONTENT &&
                 FlowLogic.shared().noContentDelegate == null)            // no content screen needs its delegate
        ){
            return;
        }

        if (Main.shared().isBackgroundMode){
            Main.shared().isBasePending = true;
            return;
        }

        DebugLog.i("IS NOT background mode");

        Main.shared().isContentPending = false;
        Main.shared().isBasePending = false;

        if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_CONTENT){
            FlowLogic.shared().contentDelegate.backToBase();
        }else if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_NO_CONTENT){
            FlowLogic.shared().noContentDelegate.backToBase();
        }
    }

    // shows current process with correct content version
    public void showCurrentContent(){
        this._showContent();
    }

    // show user content
    // no force
    public void showUserContent(final CurrentProcessModel process){
        this.showUserContent(process, false);
    }

    // force content, ignore blocked thread, protection and conflicts
    public void showUserContent(final CurrentProcessModel process, Boolean forced){
        this.showUserContent(process, forced, false);
    }


    // show user content
    // checks if content is new or current content needs to be refreshed
    public void showUserContent(final CurrentProcessModel process, Boolean forced, Boolean fromList){
        if (Main.shared().isSidebarOpen){
            DebugLog.i("Sidebar is open - breaking");
            return;
        }

        if (!forced && Main.shared().blockUIThread) return;
        DebugLog.i("LOG: IS NOT blocked thread");
        if (!forced && isContentProtected()) {
            DebugLog.i("IT IS PROTECTED");
            return;
        }
        DebugLog.i("LOG: IS NOT content protected");

        // NULL, PROCESS, CONTENT
        if (!(process != null && process.content != null)) return;
        DebugLog.i("LOG: IS NOT process null");

        if (Main.shared().currentProcess != null && Main.shared().currentProcess.content != null){
            DebugLog.i("LOG: content = " + process.content.contentLang().pushText + " , currentContent: " + Main.shared().currentProcess.content.contentLang().pushText);
            // different ID or different update time
            if ( process.content.ID != Main.shared().currentProcess.content.ID || process.content.updated.compareTo(Main.shared().currentProcess.content.updated) != 0 ) {
                DebugLog.i("is NEW content");
                // is new or loyalty added points, continue
            }else{
                // same content, check if it needs refresh
                if ( !forced && !needToRefreshCurrentContent()){
                    DebugLog.i("IS NOT new content");
                    return;
                }else{
                    DebugLog.i("LOG: NEED TO REFRESH CONTENT, isDealProcess: " + Main.shared().currentProcess.isDealProcess);
                    // loyalty deal shown, need to refresh content - if content supports it
                    if ((FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_CONTENT || (!fromList && FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW)) && (
                            Main.shared().currentProcess.content.themeID.equalsIgnoreCase("4_1") ||
                            Main.shared().currentProcess.content.themeID.equalsIgnoreCase("4_2") ||
                            Main.shared().currentProcess.content.themeID.equalsIgnoreCase("5_1") ||
                            Main.shared().currentProcess.content.themeID.equalsIgnoreCase("6_1")) ){

                        DebugLog.i("LOG: BEFORE CONTENT");
                        // show content, we can ignore flow
                        if (FlowLogic.shared().contentDelegate != null){
                            Main.shared().currentProcess = process;
                            DebugLog.i("LOG: REFRESHING CONTENT");
                            FlowLogic.shared().contentDelegate.refreshContent();
                            return;
                        }
                    }
                }
            }
        }
        DebugLog.i("is NEW or LOYALTY ADDED POINTS content");

        // RESOLVE CONFLICTS
        if ( forced || this._resolveBeaconWifiContentConflicts(process.content) ) {
            // In background only isContentPending is set. The process is not stored, so the caller
            // must offer it again later.
            if (Main.isBackgroundModeAll()) {
                Main.shared().isContentPending = true;
                return;
            }
            DebugLog.i("IS NOT background mode");

            _showingContent = true;
            // PROTECT CONTENT
            this.protectContent();
            Main.shared().contentFromID = 0;
            Main.shared().currentProcess = process;

            Main.shared().isBasePending = false;
            Main.shared().isContentPending = false;

            // set current user model
            Main.shared().currentUser = Main.userByID(process.content.userID);
            // show downloading info on welcome screen
            if (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_BASE && FlowLogic.shared().welcomeDelegate != null){
                FlowLogic.shared().welcomeDelegate.updateInfoLabel(Base.localizedString("welcome_downloading"));
                FlowLogic.shared().welcomeDelegate.noContentHoldStepping();
            }
            // load assets, content is shown in LoadAssets_end
            Main.shared().currentProcess.content.loadAssets(this);
            _showingContent = false;
        }

    }


}
