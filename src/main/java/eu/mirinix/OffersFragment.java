/*
 * Shows the offers passed in the arguments as a RecyclerView list, and turns a tap on an offer
 * into an action chosen by the offer's EventType: an SDK ad or offer wall, an activity started for
 * a result, a dialog, or a web view. Completions come back through SDK listeners or through
 * onActivityResult request codes. These either submit a pending offer to the server through
 * submitOfferWithValue, or reload the account and show any points gained. Pending-offer fields
 * carry the chosen offer from launch to callback and are cleared once submitted, so each
 * completion submits once. The SDKs are set up in onActivityCreated and resumed in onResume, which
 * relies on welnoDexWall and rewardedVideoAd already existing.
 */
package eu.mirinix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import butterknife.Bind;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adgatemedia.sdk.classes.AdGateMedia;
import com.adgatemedia.sdk.network.OnOfferWallLoadFailed;
import com.adgatemedia.sdk.network.OnOfferWallLoadSuccess;
import com.adscendmedia.sdk.ui.MarketResearchActivity;
import com.adscendmedia.sdk.ui.OffersActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.trialpay.android.Trialpay;
import com.trialpay.android.TrialpayEvent;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import okhttp3.HttpUrl;

import eu.mirinix.adapters.OffersAdapter;
import eu.mirinix.models.AccountResponse;
import eu.mirinix.models.BaseResponse;
import eu.mirinix.models.EventType;
import eu.mirinix.models.IpResponse;
import eu.mirinix.models.Offer;
import eu.mirinix.models.ReferralsResponse;
import eu.mirinix.models.SelfApp;
import eu.mirinix.models.SelfAppsResponse;
import eu.mirinix.models.SubmitOfferRequest;
import eu.mirinix.models.SubmitOfferResponse;
import eu.mirinix.network.ApiCallback;
import eu.mirinix.network.ApiClient;
import eu.mirinix.network.HeaderInterceptor;
import eu.mirinix.utils.AdManager;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.AppHelper;
import eu.mirinix.utils.DebugLog;
import eu.mirinix.utils.DeviceUtils;
import eu.mirinix.utils.HttpUtils;
import eu.mirinix.utils.OfferUtils;
import eu.mirinix.utils.RandomHolder;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.adxmi.android.os.OffersManager;

import org.welnodex.WelnoDex;

/**
 * Main offer list.
 */
public class OffersFragment extends BaseFragment implements PollfishSurveyCompletedListener, PollfishSurveyReceivedListener,
        PollfishUserNotEligibleListener, OnItemSelectedListener<Offer>, AdManager.StartAppListener {
    /**
     * Filled by the view binder once the view exists and set back to null on unbind, which is why
     * late callbacks such as AdColony's onClosed and the submit callback check it first.
     */
    @Bind(R.id.list) RecyclerView mRecyclerView;
    /**
     * Taken from the arguments in onCreate; findOfferByType searches this list, so it must be
     * assigned before any lookup.
     */
    private ArrayList<Offer> offers;
    private Offer pollfishOffer;
    private Snackbar snackbar;
    /**
     * Set through setAutoOpenType before the view is created. onViewCreated uses it to pick an
     * offer to open, and the delayed selection clears it. While it is non-null, the Pollfish
     * snackbar is not shown.
     */
    private EventType autoOpenType;
    private boolean animate;
    private Offer topOffer;
    /**
     * The last offer that passed the network, VPN and emulator checks. Wall-closed callbacks use
     * it to title the points-earned message.
     */
    private Offer currentOffer;
    /**
     * Set when the user confirms the self-app dialog and read back on request code 250, together
     * with selfAppPackage.
     */
    private Offer selfAppOffer;
    private String selfAppPackage;
    private Offer googleShareOffer;
    private Offer facebookShareOffer;
    private Offer appRateOffer;
    private Offer vungleOffer;
    private Offer admobVideoOffer;
    /**
     * Set just before an AdColony ad is shown. Whichever runs first with it still set wins: the
     * reward listener submits it, or the close runnable only refreshes the account.
     */
    private Offer adColonyPendingOffer;
    private TrialpayEvent trialpayEvent;
    /**
     * True only between a successful AdGate load and the wall being closed or failing to load;
     * AD_GATE selections are refused while it is false.
     */
    private boolean adGateLoaded;
    /**
     * Set by the Pollfish callbacks. POLLFISH selection needs pollfishSurveyAvailable, and
     * completion submits only while pollfishUserNotEligible is false.
     */
    boolean pollfishSurveyAvailable = false;
    boolean pollfishUserNotEligible = false;
    /**
     * The last filled AdColony interstitial. Showing it does not clear it, so loadAdColonyOffer
     * requests a new one only once this is null or expired.
     */
    private AdColonyInterstitial adColonyOffer;
    /**
     * Created in the constructor so that both exist before onViewCreated hands them to the
     * adapter, and before initStartApp registers this fragment as the listener.
     */
    private RandomHolder randomHolder;
    private Offer startAppOffer;
    private OfferManager welnoDexWall;
    /**
     * Set on CHECK_IN selection and submitted by onInterstitialFinished after the interstitial
     * ends.
     */
    private Offer checkInOffer;
    private RewardedVideoAd rewardedVideoAd;
    private AdManager startAppHelper;

    /**
     * After a successful NativeX session it prefetches the Main_Menu_Screen ad, which the NATIVEX
     * case can show only once it is ready. The activity check covers sessions that finish after
     * detach.
     */
    private SessionListener sessionListener = new SessionListener() {
        public void createSessionCompleted(boolean success, boolean retryingConnection,
                                           String message) {
            if (success) {
                if (getActivity() != null) {
                    MonetizationManager.fetchAd(getActivity(), NativeXAdPlacement.Main_Menu_Screen, nativeXAdListener);
                }
                DebugLog.log("OffersFragment", "Wahoo! Now I'm ready to show an ad.");
            } else {
                DebugLog.log("OffersFragment", "Oh no! Something isn't set up correctly - re-read the documentation or ask customer support for some help - https://selfservice.nativex.com/Help");
            }
        }
    };

    /**
     * Only DISMISSED is acted on: it reloads the account so the points message uses the current
     * offer's title. All other events are just logged.
     */
    private OnAdEventV2 nativeXAdListener = new OnAdEventV2() {
        @Override
        public void onEvent(AdEvent eventType, AdInfo adInfo, String message) {
            DebugLog.log("OffersFragment", "Placement: " + adInfo.getPlacement() + " - " + eventType);
            switch (eventType) {
                case DISMISSED:
                    refreshAccount(currentOffer);
                    break;
            }
        }
    };

    private OnOfferWallLoadSuccess adGateLoadSuccessListener = new OnOfferWallLoadSuccess() {
        @Override
        public void onOfferWallLoadSuccess() {
            DebugLog.log("OffersFragment", "AdGate loaded successfully");
            adGateLoaded = true;
        }
    };

    private OnOfferWallLoadFailed adGateLoadFailedListener = new OnOfferWallLoadFailed() {
        @Override
        public void onOfferWallLoadFailed(String reason) {
            DebugLog.log("OffersFragment", "Failed to load AdGate: " + reason);
            adGateLoaded = false;
        }
    };

    /**
     * After the wall closes, the account is refreshed and a new wall load is started at once.
     * adGateLoaded stays false until that load succeeds, so the next AD_GATE tap is refused until
     * then.
     */
    private AdGateMedia.OnOfferWallClosed adGateWallClosedListener = new AdGateMedia.OnOfferWallClosed() {
        @Override
        public void onOfferWallClosed() {
            DebugLog.log("OffersFragment", "AdGate closed");
            refreshAccount(currentOffer);
            adGateLoaded = false;
            loadAdGateWall();
        }
    };

    private VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Only a successful end with a pending Vungle offer submits it. Clearing the field afterwards
     * keeps a later onAdEnd from submitting the same offer twice.
     */
    private EventListener vungleListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasSuccessful, boolean wasCallToActionClicked) {
            if (wasSuccessful && vungleOffer != null) {
                submitOffer(vungleOffer);
                vungleOffer = null;
            }
        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onAdUnavailable(String reason) {

        }

        @Override
        public void onAdPlayableChanged(boolean b) {

        }

        @Override
        public void onVideoView(boolean b, int i, int i1) {

        }
    };

    private AdColonyInterstitialListener adColonyListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            adColonyOffer = ad;
            DebugLog.log("OffersFragment", "AdColony received new video offer");
        }

        // The refresh runs 1500 ms later on the list view. If the reward callback has already
        // submitted and cleared adColonyPendingOffer, the runnable does nothing. Without a reward,
        // it reloads the account instead.
        @Override
        public void onClosed(AdColonyInterstitial ad) {
            DebugLog.log("OffersFragment", "AdColony offer closed");
            if (mRecyclerView != null) {
                mRecyclerView.postDelayed(adColonyCloseRunnable, 1500L);
            }
        }

        // An expiring ad is replaced only while the fragment is attached, since loadAdColonyOffer
        // reads a string resource.
        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            DebugLog.log("OffersFragment", "AdColony offer expiring");
            if (isAdded()) {
                loadAdColonyOffer();
            }
        }
    };

    private Runnable adColonyCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (adColonyPendingOffer != null) {
                DebugLog.log("OffersFragment", "Loading info after AdColony");
                refreshAccount(adColonyPendingOffer);
                adColonyPendingOffer = null;
            }
        }
    };

    private AdColonyRewardListener adColonyRewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(AdColonyReward reward) {
            DebugLog.log("OffersFragment", "AdColony onReward");
            if (adColonyPendingOffer != null) {
                submitOffer(adColonyPendingOffer);
                adColonyPendingOffer = null;
            }
        }
    };

    /**
     * Each event invalidates the options menu, so onPrepareOptionsMenu can show or hide the
     * quick-offer item to match welnoDexWall.getCurrentApp().
     */
    private OfferManager.OfferListener welnoDexListener = new OfferManager.OfferListener() {

        @Override
        public void onOfferReady() {
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
                AnalyticsTracker.trackEvent("welnodex single offer", "available", UserPrefs.getInviteCode());
            }
        }

        @Override
        public void onOffersFailed() {
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
                AnalyticsTracker.trackEvent("welnodex single offer", "load fail", UserPrefs.getInviteCode());
            }
        }

        @Override
        public void onOfferRemoved() {
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
                // When an offer is removed, the account is reloaded and any gain is shown under
                // the WelnoDex title.
                loadAccountAndShowPoints(getString(R.string.welnodex_title));
                AnalyticsTracker.trackEvent("welnodex single offer", "complete", UserPrefs.getInviteCode());
            }
        }
    };

    /**
     * Offers and the top EventType are stored as serializable arguments. A null topType leaves
     * topOffer null, and then no menu is inflated.
     */
    public static OffersFragment newInstance(ArrayList<Offer> offers, EventType topType, boolean animate) {
        final OffersFragment fragment = new OffersFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("offers", offers);
        bundle.putSerializable("top_offer", topType);
        bundle.putBoolean("animate", animate);
        fragment.setArguments(bundle);
        return fragment;
    }

    public OffersFragment() {
        randomHolder = new RandomHolder();
        startAppHelper = new AdManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle is read without a null check, so the fragment is expected to come
        // from newInstance.
        final Bundle args = getArguments();
        offers = (ArrayList<Offer>) args.getSerializable("offers");
        // offers must be assigned on the line above before these lookups, because findOfferByType
        // iterates it.
        topOffer = findOfferByType((EventType) args.getSerializable("top_offer"));
        pollfishOffer = findOfferByType(EventType.POLLFISH);
        animate = args.getBoolean("animate");

        // Registered here and removed in onDestroy, so Vungle callbacks reach this fragment for
        // its whole lifetime.
        vunglePub.addEventListeners(vungleListener);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.menu_offers));

        // These calls need an attached activity. initAdmob and initWelnoDex also create the
        // objects that onResume, onPause and the options menu use.
        setupTrialpay();
        loadAdGateWall();
        initStartApp();
        initAdmob();
        initAdColony();
        initWelnoDex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (animate) {
            mRecyclerView.setItemAnimator(new FadeInAnimator());
        }

        // The adapter starts empty and the offers are added afterwards. With animate set, they are
        // added 400 ms later so the FadeInAnimator plays insert animations.
        final OffersAdapter adapter = new OffersAdapter(new ArrayList<Offer>(), randomHolder, startAppHelper);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);

        if (animate) {
            mRecyclerView.postDelayed(new Runnable() {
                public void run() {
                    adapter.addOffers(offers);
                }
            }, 400L);
        } else {
            adapter.addOffers(offers);
        }

        // An auto-open type that matches no offer in the list is simply ignored.
        if (autoOpenType != null) {
            DebugLog.log("OffersFragment", "Finding auto open offer: " + autoOpenType);
            final Offer offer = findOfferByType(autoOpenType);
            if (offer != null) {
                DebugLog.log("OffersFragment", "Found auto open offer: " + offer.getEventType());
                selectOfferWithDelay(offer);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 250 Play Store install of a self app, 301 Google share, 302 Facebook
        // share, 200 and 888 offer walls and the bonus web view, 150 the Play Store rating page.
        if (requestCode != -1) {
            if (requestCode == 250) {
                // The result code is ignored here. The reward depends only on whether the chosen
                // package is now installed; if it is not, selfAppOffer stays set for a later
                // return.
                if (selfAppOffer != null && !TextUtils.isEmpty(selfAppPackage)) {
                    boolean isInstalled = AppHelper.isPackageInstalled(getActivity(), selfAppPackage);
                    if (isInstalled) {
                        submitOfferWithValue(selfAppOffer, selfAppPackage);
                        selfAppOffer = null;
                    }
                }
            } else if (requestCode == 301) {
                if (resultCode == Activity.RESULT_OK) {
                    if (googleShareOffer != null) {
                        submitOffer(googleShareOffer);
                        googleShareOffer = null;
                    }
                }
            } else if (requestCode == 302) {
                if (resultCode == Activity.RESULT_OK) {
                    if (facebookShareOffer != null) {
                        submitOffer(facebookShareOffer);
                        facebookShareOffer = null;
                    }
                }
            } else if (requestCode == 200 || requestCode == 888) {
                // Walls report completion to the server themselves here, so only the account is
                // reloaded to show any gain.
                refreshAccount(currentOffer);
            } else if (requestCode == 150) {
                // The result code is ignored. The rating saved in the offer's metadata by
                // showRatingDialog is submitted as the value.
                if (appRateOffer != null) {
                    submitOfferWithValue(appRateOffer, appRateOffer.getMetaData());
                    appRateOffer = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same user id, with the auth prefix kept, is passed to Pollfish and NativeX on every
        // resume, so both are set up again each time the fragment returns.
        final String userId = buildUserId(false);
        initPollfish(userId);
        createNativeXSession(userId);
        startAppHelper.resume();
        vunglePub.onResume();
        // Relies on welnoDexWall and rewardedVideoAd having been created in onActivityCreated
        // before the first resume.
        welnoDexWall.onOfferCompleted(getActivity());
        rewardedVideoAd.resume(getActivity());
        loadAdColonyOffer();
        AnalyticsTracker.trackScreen(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only when a top offer was passed; otherwise findItem in
        // onPrepareOptionsMenu can return null, which is checked there.
        if (topOffer != null) {
            inflater.inflate(R.menu.fragment_offers, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem quickOffer = menu.findItem(R.id.action_quick_offer);
        if (quickOffer != null) {
            // The quick offer is visible only while the WelnoDex manager has a current app.
            quickOffer.setVisible(welnoDexWall.getCurrentApp() != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items report the event as consumed even when nothing opens; anything else
        // goes to the superclass.
        boolean consumed = true;
        if (item.getItemId() == R.id.action_quick_offer) {
            if (welnoDexWall.getCurrentApp() != null) {
                welnoDexWall.getCurrentApp().openWithDialog(getActivity(), 1000, null);
                AnalyticsTracker.trackEvent("welnodex single offer", "select", UserPrefs.getInviteCode());
            }
        } else if (item.getItemId() == R.id.action_top_offer) {
            if (topOffer != null) {
                // Position -1 marks the top-offer menu entry for the analytics action in
                // onItemSelected.
                onItemSelected(topOffer, -1);
            }
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        vunglePub.onPause();
        rewardedVideoAd.pause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Trialpay listener and the global AdColony reward listener refer to this fragment, so
        // both are cleared on destroy. A showing snackbar is dismissed as well.
        Trialpay.setEventListener(null);
        vunglePub.removeEventListeners(vungleListener);
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        rewardedVideoAd.destroy(getActivity());
        AdColony.removeRewardListener();
    }

    /**
     * A new survey resets the ineligible flag. The snackbar appears only when no auto-open is
     * pending and the Pollfish offer's extra is "notify"; an existing snackbar is shown again
     * rather than rebuilt.
     */
    @Override
    public void onPollfishSurveyReceived(boolean playful, int price) {
        pollfishSurveyAvailable = true;
        pollfishUserNotEligible = false;
        AnalyticsTracker.trackEvent("pollfish", playful ? "received playful" : "received regular", UserPrefs.getInviteCode());
        if (autoOpenType == null && pollfishOffer != null && "notify".equals(pollfishOffer.getExtra())) {
            if (snackbar != null) {
                snackbar.show();
            } else {
                showPollfishSnackbar(playful);
            }
        }
    }

    private void showPollfishSnackbar(final boolean playful) {
        if (getView() != null) {
            // Playful surveys advertise a tenth of the offer's points, with integer division: 50
            // points shows 5, and 15 shows 1.
            final int points = playful ? pollfishOffer.getPoints() / 10 : pollfishOffer.getPoints();
            snackbar = Snackbar.make(getView(), getString(R.string.pollfish_notify_message, points, getString(R.string.points)), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.pollfish_notify_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the field first means the POLLFISH branch of onItemSelected
                            // finds no snackbar to dismiss, and the next survey builds a new one.
                            snackbar = null;
                            onItemSelected(pollfishOffer, 0);
                            AnalyticsTracker.trackEvent("pollfish", playful ? "start from notify playful" : "start from notify regular", UserPrefs.getInviteCode());
                        }
                    });
            snackbar.show();
        }
    }

    @Override
    public void onUserNotEligible() {
        pollfishUserNotEligible = true;
        AnalyticsTracker.trackEvent("pollfish", "user not eligible", UserPrefs.getInviteCode());
    }

    @Override
    public void onPollfishSurveyCompleted(boolean playful, int price) {
        pollfishSurveyAvailable = false;
        // The offer is submitted with "true" or "false" as its value. The ineligible flag is reset
        // only by the next survey-received callback.
        if (pollfishOffer != null && !pollfishUserNotEligible) {
            submitOfferWithValue(pollfishOffer, String.valueOf(playful));
            AnalyticsTracker.trackEvent("pollfish", playful ? "completed playful" : "completed regular", UserPrefs.getInviteCode());
        }
    }

    /**
     * Position -1 means the top-offer menu, -2 an automatic selection, and any other value is a
     * list position. The checks run in order: network, VPN restriction, emulator restriction. Only
     * then is the offer dispatched. An EventType with no case here does nothing.
     */
    @Override
    public void onItemSelected(final Offer offer, int position) {
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            showError(R.string.error_no_internet_connection);
        } else {
            String action = "select";
            if (position == -1) {
                action = "select top offer";
            } else if (position == -2) {
                action = "auto select";
            }
            AnalyticsTracker.trackEvent("offer", action, offer.getEventType().name());

            if (OfferUtils.hasOption(offer, "restrict_vpn") && DeviceUtils.isVpnConnected(getActivity())) {
                AnalyticsTracker.trackEvent("offer", "select with vpn", offer.getEventType().name());
                showError(R.string.error_offer_not_available);
            } else if (OfferUtils.hasOption(offer, "restrict_emulator") && DeviceUtils.isEmulator()) {
                AnalyticsTracker.trackEvent("offer", "select on emulator", offer.getEventType().name());
                showError(R.string.error_offer_not_available);
            } else {
                // Set only after every check passes, so a refused selection keeps the previous
                // offer's title for later refreshes.
                currentOffer = offer;
                switch (offer.getEventType()) {
                    case ADSCENDMEDIA:
                        // The wall gets basic auth from the username and invite code. SUB_ID_2 to
                        // SUB_ID_4 carry the offer id, device name and device id, and its result
                        // returns as code 200.
                        final String adscendAuth = HttpUtils.buildBasicAuth(UserPrefs.extractUsername(UserPrefs.getEmail()), UserPrefs.getInviteCode());

                        final Hashtable<String, String> params = new Hashtable<>();
                        params.put(OffersActivity.SUB_ID_2, String.valueOf(offer.getId()));
                        params.put(OffersActivity.SUB_ID_3, HeaderInterceptor.getDeviceName());
                        params.put(OffersActivity.SUB_ID_4, DeviceUtils.getDeviceId(getActivity()));

                        final Intent asIntent = OffersActivity.getIntentForOfferWall(getActivity(),
                                getString(R.string.adscendmedia_publisher_id),
                                getString(R.string.adscendmedia_oferwall_id),
                                adscendAuth,
                                params);
                        startActivityForResult(asIntent, 200);
                        break;
                    case ADXMI:
                        showAdxmiOffers();
                        break;
                    case TRIALPAY:
                        openTrialpay();
                        break;
                    case WELNODEX:
                        final String welnoDexAuth = HttpUtils.buildAuthHeader(UserPrefs.extractUsername(UserPrefs.getEmail()), UserPrefs.getInviteCode(), false);
                        // An empty offer title falls back to the WelnoDex string resource for the
                        // wall title.
                        final String wallTitle = TextUtils.isEmpty(offer.getTitle()) ? getString(R.string.welnodex_title) : offer.getTitle();
                        final WelnoDex.Params welnoDexParams = new WelnoDex.Params.Builder(welnoDexAuth)
                                .setCustomParam("104000")
                                .setOfferWallTitle(wallTitle)
                                .setAdmobInterstitialId(getString(R.string.admob_interstitial_welnodex_id))
                                .build();
                        startActivityForResult(WelnoDex.getOffersIntent(getActivity(), welnoDexParams), 200);
                        break;
                    case HEYZAP:
                        if (IncentivizedAd.isAvailable()) {
                            // The incentive listener is replaced on each selection and captures
                            // this offer, so completion submits the offer that was last tapped.
                            IncentivizedAd.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {
                                @Override
                                public void onComplete(String s) {
                                    submitOffer(offer);
                                }

                                @Override
                                public void onIncomplete(String s) {
                                    showError(R.string.error_supersonic_uncompleted);
                                }
                            });
                            IncentivizedAd.display(getActivity());
                        } else {
                            showError(R.string.error_offer_not_available);
                        }
                        break;
                    case NATIVEX:
                        // Only a prefetched ad can be shown; its dismissal reaches
                        // nativeXAdListener, which refreshes the account.
                        if (MonetizationManager.isAdReady(NativeXAdPlacement.Main_Menu_Screen)) {
                            MonetizationManager.showReadyAd(getActivity(), NativeXAdPlacement.Main_Menu_Screen, nativeXAdListener);
                        } else {
                            showError(R.string.error_offer_not_available);
                        }
                        break;
                    case AD_GATE:
                        if (adGateLoaded) {
                            AdGateMedia.getInstance().showOfferWall(getActivity(), adGateWallClosedListener);
                        } else {
                            showError(R.string.error_offer_not_available);
                        }
                        break;
                    case VUNGLE:
                        if (vunglePub.isAdPlayable()) {
                            // The offer is stored before playAd so that onAdEnd can find and
                            // submit it.
                            vungleOffer = offer;
                            vunglePub.playAd();
                        } else {
                            showError(R.string.error_offer_not_available);
                        }
                        break;
                    case ADMOB_VIDEO:
                        if (rewardedVideoAd.isLoaded()) {
                            // Submission happens in onRewarded, which also starts loading the next
                            // video.
                            admobVideoOffer = offer;
                            rewardedVideoAd.show();
                        } else {
                            showError(R.string.error_offer_not_available);
                        }
                        break;
                    case ADCOLONY:
                        if (adColonyOffer != null) {
                            // The pending offer is set before show so that the reward listener or
                            // the close runnable can consume it.
                            adColonyPendingOffer = offer;
                            adColonyOffer.show();
                        } else {
                            showError(R.string.error_offer_not_available);
                        }
                        break;
                    case ADSCENDMEDIA_SURVEY:
                        final String surveyAuth = HttpUtils.buildBasicAuth(UserPrefs.extractUsername(UserPrefs.getEmail()), UserPrefs.getInviteCode());

                        final Hashtable<String, String> surveyParams = new Hashtable<>();
                        surveyParams.put(OffersActivity.SUB_ID_2, String.valueOf(offer.getId()));
                        surveyParams.put(OffersActivity.SUB_ID_3, HeaderInterceptor.getDeviceName());
                        surveyParams.put(OffersActivity.SUB_ID_4, DeviceUtils.getDeviceId(getActivity()));

                        final Intent surveyIntent = MarketResearchActivity.getIntentForMarketResearch(getActivity(),
                                getString(R.string.adscendmedia_publisher_id),
                                getString(R.string.adscendmedia_survey_id),
                                surveyAuth,
                                surveyParams);
                        startActivityForResult(surveyIntent, 200);
                        break;
                    case POLLFISH:
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                        if (pollfishSurveyAvailable) {
                            // Works only if onPollfishSurveyReceived has marked a survey as
                            // available; otherwise an error is shown.
                            PollFish.show();
                        } else {
                            showError(R.string.error_survey_not_available);
                        }
                        break;
                    case AD_APP_INSTALL:
                        // No offer is submitted from this case; nothing here tracks a completion.
                        StartAppAd.showAd(getActivity());
                        break;
                    case GOOGLE_SHARE:
                        if (AppHelper.canShareViaGoogle(getActivity())) {
                            googleShareOffer = offer;
                            // An extra of "ios" is passed as a boolean flag to the share activity.
                            // The result returns as code 301.
                            ShareActivity.shareViaGoogle(OffersFragment.this, 301, "ios".equals(offer.getExtra()));
                        } else {
                            showError(R.string.error_share_failed);
                        }
                        break;
                    case FACEBOOK_SHARE:
                        if (FacebookSdk.isInitialized()) {
                            facebookShareOffer = offer;
                            ShareActivity.shareViaFacebook(OffersFragment.this, 302, "ios".equals(offer.getExtra()));
                        } else {
                            showError(R.string.error_share_failed);
                            // When the SDK is not ready, the tap shows an error and starts
                            // initialization so that a later tap can share.
                            if (getActivity() != null) {
                                FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
                            }
                        }
                        break;
                    case SELF_APP_INSTALL:
                        selfAppOffer = offer;
                        // selfAppOffer is set here and again when the dialog is confirmed.
                        // loadSelfApps decides whether a dialog appears at all.
                        loadSelfApps(offer);
                        break;
                    case REFERRAL:
                        loadReferrals(offer);
                        break;
                    case CHECK_IN:
                        checkInOffer = offer;
                        // interstitialHelper is not declared in this class. When it is null
                        // nothing is shown, and checkInOffer stays set until
                        // onInterstitialFinished runs.
                        if (interstitialHelper != null) {
                            interstitialHelper.show();
                        }
                        break;
                    case APP_RATE:
                        showRatingDialog(offer);
                        break;
                    case BONUS:
                        // The signature covers the email, a fresh random id, the offer id and
                        // points. The same id, the offer id and the title are appended as query
                        // parameters to the URL in the offer's extra. That extra must be an
                        // absolute http or https URL, because the parse result is used directly.
                        final String bonusMail = UserPrefs.getEmail();
                        final String bonusId = UUID.randomUUID().toString();
                        final String bonusOfferId = String.valueOf(offer.getId());
                        final String bonusStringToSign = HttpUtils.computeSignature(bonusMail, bonusId, bonusOfferId, String.valueOf(offer.getPoints()), "application/json; charset=UTF-8", "android");
                        final String bonusAuth = HttpUtils.buildAuthHeader(bonusMail, bonusStringToSign, false);
                        final HttpUrl bonusUrl = HttpUrl.parse(offer.getExtra()).newBuilder()
                                    .addQueryParameter("id", bonusId)
                                    .addQueryParameter("offerid", bonusOfferId)
                                    .addQueryParameter("type", offer.getTitle())
                                    .build();
                        final Intent bonusIntent = WebViewActivity.createIntent(getActivity(), offer.getTitle(), bonusUrl.url().toString(), "web_bonus", bonusAuth);
                        startActivityForResult(bonusIntent, 888);
                        break;
                    case NATIVE_AD_STARTAPP:
                        // showAd returns false when no StartApp ad is ready, which shows the
                        // not-available error.
                        if (!startAppHelper.showAd(getActivity())) {
                            showError(R.string.error_offer_not_available);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Takes effect only if called before onViewCreated, which is the only place autoOpenType is
     * read to open an offer.
     */
    public void setAutoOpenType(String offer) {
        this.autoOpenType = EventType.getByName(offer);
    }

    /**
     * Asks the server for the public IP and falls back to the device's own address when that call
     * fails. The wall opens only while the fragment is still attached.
     */
    private void showAdxmiOffers() {
        ApiClient.getInstance().getIpService().getIp().enqueue(new ApiCallback<IpResponse>() {
            @Override
            public void onSuccess(IpResponse response) {
                if (isAdded() && getActivity() != null) {
                    showAdxmiWall(response.getIp());
                }
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {
                if (isAdded() && getActivity() != null) {
                    showAdxmiWall(DeviceUtils.getIpAddress(getActivity()));
                }
            }
        });
    }

    private void showAdxmiWall(String ip) {
        // The custom user id is an auth header made from the username and a signature over the
        // invite code and IP, so the wall's server callbacks can be tied to this user and address.
        final String authValue = HttpUtils.buildAuthHeader(
                UserPrefs.extractUsername(UserPrefs.getEmail()),
                HttpUtils.computeSignature(UserPrefs.getInviteCode(), ip),
                false);
        Context context = getActivity().getApplicationContext();
        OffersManager.getInstance(context).setCustomUserId(authValue);
        OffersManager.setUsingServerCallBack(true);
        startActivityForResult(OffersManager.getInstance(context).getShowOffersWallIntent(0), 200);
    }

    /**
     * Uses the same IP lookup and device-address fallback as showAdxmiOffers, then configures
     * Trialpay with whichever address was obtained.
     */
    private void setupTrialpay() {
        ApiClient.getInstance().getIpService().getIp().enqueue(new ApiCallback<IpResponse>() {
            @Override
            public void onSuccess(IpResponse response) {
                if (isAdded() && getActivity() != null) {
                    configureTrialpay(response.getIp());
                }
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {
                if (isAdded() && getActivity() != null) {
                    configureTrialpay(DeviceUtils.getIpAddress(getActivity()));
                }
            }
        });
    }

    private void configureTrialpay(String ip) {
        final String userId = HttpUtils.buildAuthHeader(UserPrefs.extractUsername(UserPrefs.getEmail()), UserPrefs.getInviteCode(), false);
        Trialpay.state.setCustomParam("auth", userId);
        Trialpay.state.setCustomParam("device_name", HeaderInterceptor.getDeviceName());
        Trialpay.state.setCustomParam("device_id", DeviceUtils.getDeviceId(getActivity()));
        Trialpay.state.setCustomParam("ip", ip);

        // trialpayEvent stays null until this runs, and fireTrialpayEvent does nothing while it is
        // null.
        trialpayEvent = Trialpay.createEvent("Offerwall");
        Trialpay.setEventListener(new Trialpay.EventListener() {
            @Override
            public boolean shouldOpen(TrialpayEvent trialpayEvent) {
                DebugLog.log("Trialpay", "shouldOpen");
                return true;
            }

            @Override
            public void openFlow(TrialpayEvent trialpayEvent, String s) {
                DebugLog.log("Trialpay", "openFlow");
            }

            @Override
            public void onUnavailable(TrialpayEvent trialpayEvent) {
                DebugLog.log("Trialpay", "onUnavailable: " + trialpayEvent.getFullName());
                showError(R.string.error_offer_not_available);
            }

            @Override
            public void onClosed(TrialpayEvent trialpayEvent) {
                DebugLog.log("Trialpay", "onClosed");
                // Closing the Trialpay flow reloads the account, titled by the current offer.
                refreshAccount(currentOffer);
            }
        });
    }

    /**
     * Unlike setupTrialpay, a failed IP lookup here shows the server's message instead of falling
     * back, and no event is fired.
     */
    private void openTrialpay() {
        ApiClient.getInstance().getIpService().getIp().enqueue(new ApiCallback<IpResponse>() {
            @Override
            public void onSuccess(IpResponse response) {
                if (isAdded() && getActivity() != null) {
                    fireTrialpayEvent(response.getIp());
                }
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {
                if (isAdded() && getActivity() != null) {
                    showErrorMessage(errorResponse.getMessage());
                }
            }
        });
    }

    private void fireTrialpayEvent(String ip) {
        if (trialpayEvent != null) {
            // The IP parameter is refreshed just before firing, because the address may have
            // changed since configureTrialpay ran.
            Trialpay.state.setCustomParam("ip", ip);
            trialpayEvent.fire();
        }
    }

    private void initPollfish(String userId) {
        // Custom mode is on only when the Pollfish offer exists and has the "custom_mode" option.
        final boolean customMode = pollfishOffer != null && OfferUtils.hasOption(pollfishOffer, "custom_mode");
        final PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder(getString(R.string.pollfish_id));
        paramsBuilder.customMode(customMode);
        paramsBuilder.requestUUID(userId);
        paramsBuilder.indicatorPosition(Position.BOTTOM_LEFT);
        paramsBuilder.pollfishSurveyReceivedListener(this);
        paramsBuilder.pollfishSurveyCompletedListener(this);
        paramsBuilder.pollfishUserNotEligibleListener(this);

        PollFish.initWith(getActivity(), paramsBuilder.build());
        // The Pollfish panel is hidden right after init, so a survey opens only through
        // PollFish.show in the POLLFISH case.
        PollFish.hide();
    }

    private void createNativeXSession(String userId) {
        MonetizationManager.createSession(getActivity(), getString(R.string.nativex_app_id), userId, sessionListener);
    }

    private void loadAdGateWall() {
        final String userId = buildUserId(false);
        final HashMap<String, String> customParams = new HashMap<>();
        // s2 and s3 carry the device name and device id to the AdGate wall.
        customParams.put("s2", HeaderInterceptor.getDeviceName());
        customParams.put("s3", DeviceUtils.getDeviceId(getActivity()));
        AdGateMedia.getInstance().loadOfferWall(getActivity(), getString(R.string.ad_gate_wall_key), userId, customParams, adGateLoadSuccessListener, adGateLoadFailedListener);
    }

    private void initStartApp() {
        // The native ad is requested only when the list contains a NATIVE_AD_STARTAPP offer. Its
        // load callbacks then refresh or remove that row.
        startAppOffer = findOfferByType(EventType.NATIVE_AD_STARTAPP);
        if (startAppOffer != null) {
            startAppHelper.loadNativeAd(getActivity(), this);
        }
    }

    /**
     * All callers here pass false, so the auth prefix is kept.
     */
    private String buildUserId(boolean trimPrefix) {
        return HttpUtils.buildAuthHeader(UserPrefs.extractUsername(UserPrefs.getEmail()), UserPrefs.getInviteCode(), trimPrefix);
    }

    private void submitOffer(final Offer offer) {
        submitOfferWithValue(offer, null);
    }

    /**
     * Each call signs the email, a new random message id, the offer id, points, HTTP date, content
     * type and platform. An MD5 of that, with length, is used as the basic-auth password. A fresh
     * id means every call, even a repeated one, is a separate message.
     */
    private void submitOfferWithValue(final Offer offer, String metadata) {
        final String email = UserPrefs.getEmail();
        final String messageId = UUID.randomUUID().toString();
        final String date = HttpUtils.httpDate();
        final String offerId = String.valueOf(offer.getId());
        final String offerPoints = String.valueOf(offer.getPoints());

        final String stringToSign = HttpUtils.computeSignature(email, messageId, offerId, offerPoints, date, "application/json; charset=UTF-8", "android");
        final String sign = HttpUtils.md5WithLength(stringToSign);
        final String offerAuth = HttpUtils.buildBasicAuth(email, sign);

        final SubmitOfferRequest submitOfferRequest = new SubmitOfferRequest(messageId, offer.getId(), offer.getPoints(), metadata);
        ApiClient.getInstance().getOfferService().submitOffer(offerAuth, date, submitOfferRequest).
                enqueue(new ApiCallback<SubmitOfferResponse>() {
                    @Override
                    public void onSuccess(SubmitOfferResponse response) {
                        if (response.isSuccessful()) {
                            // A returned point value of 0 leaves the stored points untouched.
                            if (response.getPoints() != 0) {
                                UserPrefs.savePoints(response.getPoints());
                                updatePoints();
                            }
                            // A successful app rating removes its row from the list, and a
                            // check-in records its time through OfferUtils. Both outcomes show the
                            // server's message.
                            if (offer.getEventType() == EventType.APP_RATE) {
                                if (mRecyclerView != null) {
                                    ((OffersAdapter) mRecyclerView.getAdapter()).removeOffer(offer);
                                }
                                appRateOffer = null;
                            } else if (offer.getEventType() == EventType.CHECK_IN) {
                                OfferUtils.saveCheckIn(getActivity());
                            }
                        }
                        showOfferResult(offer, response.getMessage());
                        AnalyticsTracker.trackEvent("offer",
                                response.isSuccessful() ? "submit success" : "submit failure",
                                offer.getEventType().name());
                    }

                    @Override
                    public void onError(BaseResponse errorResponse, int statusCode) {
                        // Network or server errors show the error body's message and log the
                        // status code.
                        showOfferResult(offer, errorResponse.getMessage());
                        AnalyticsTracker.trackEvent("offer", "submit failure", offer.getEventType().name(), statusCode);
                    }
                });
    }

    /**
     * Needs an attached activity to build the offer title; otherwise nothing is loaded.
     */
    private void refreshAccount(Offer offer) {
        if (getActivity() != null) {
            final String title = OfferUtils.getOfferTitle(getActivity(), offer);
            loadAccountAndShowPoints(title);
        }
    }

    /**
     * Compares the stored points with the server's total. For example, stored 120 and returned 150
     * shows "+30". A gain of zero or less shows nothing, and failures are ignored silently.
     */
    private void loadAccountAndShowPoints(final String title) {
        final String email = UserPrefs.getEmail();
        final String inviteCode = UserPrefs.getInviteCode();
        final String auth = HttpUtils.buildBasicAuth(email, inviteCode);
        final String date = HttpUtils.httpDate();
        ApiClient.getInstance().getUserService().getAccount(auth, date).enqueue(new ApiCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                final int oldPoints = UserPrefs.getPoints();
                // The summary is saved even when the fragment is detached; only the points message
                // needs isAdded.
                UserPrefs.saveSummary(response.getAccount().getPoints(), response.getAccount().getRank(), response.getOffers(),
                        response.getRewards(), response.getTopOffer(), response.getWelnodexOfferType());
                updatePoints();
                final int earnings = response.getAccount().getPoints() - oldPoints;
                if (earnings > 0 && isAdded()) {
                    showPointsEarned(title, "+" + earnings);
                }
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {

            }
        });
    }

    private void loadSelfApps(final Offer offer) {
        final String email = UserPrefs.getEmail();
        final String inviteCode = UserPrefs.getInviteCode();
        final String auth = HttpUtils.buildBasicAuth(email, inviteCode);
        ApiClient.getInstance().getOfferService().getSelfApps(auth).enqueue(new ApiCallback<SelfAppsResponse>() {
            @Override
            public void onSuccess(SelfAppsResponse response) {
                if (isAdded() && getActivity() != null) {
                    if (response.isSuccessful()) {
                        // filterInstalledApps removes installed apps from the response's own list,
                        // so the dialog below picks only among apps not yet installed.
                        if (filterInstalledApps(response.getSelfApps()).isEmpty()) {
                            showError(R.string.error_self_apps_not_available);
                        } else {
                            showSelfAppDialog(offer, response.getSelfApps());
                        }
                    } else {
                        showErrorMessage(response.getMessage());
                    }
                }
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {
                // Unlike onSuccess, this path does not check isAdded before showing the message.
                showErrorMessage(errorResponse.getMessage());
            }
        });
    }

    private void showSelfAppDialog(final Offer offer, final List<SelfApp> selfApps) {
        // The caller only reaches this with a non-empty filtered list, so nextInt gets a positive
        // bound.
        final SelfApp selfApp = selfApps.get(new Random().nextInt(selfApps.size()));
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(selfApp.getTitle());
        builder.setMessage(selfApp.getDescription());
        builder.setPositiveButton(R.string.self_apps_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selfAppOffer = offer;
                selfAppPackage = selfApp.getPackagename();
                // The package is stored before the Play Store opens, so onActivityResult with 250
                // can check whether it is installed.
                AppHelper.openPlayStore(OffersFragment.this, selfApp.getPackagename(), 250);
            }
        });
        builder.create().show();
    }

    /**
     * Removes entries in place through the iterator and returns the same list object.
     */
    private List<SelfApp> filterInstalledApps(List<SelfApp> selfApps) {
        final Iterator<SelfApp> it = selfApps.iterator();
        while (it.hasNext()) {
            final SelfApp selfApp = it.next();
            if (AppHelper.isPackageInstalled(getActivity(), selfApp.getPackagename())) {
                it.remove();
            }
        }
        return selfApps;
    }

    private void loadReferrals(final Offer offer) {
        final String email = UserPrefs.getEmail();
        final String inviteCode = UserPrefs.getInviteCode();
        final String auth = HttpUtils.buildBasicAuth(email, inviteCode);
        ApiClient.getInstance().getOfferService().getReferrals(auth).enqueue(new ApiCallback<ReferralsResponse>() {
            @Override
            public void onSuccess(ReferralsResponse response) {
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        showReferralDialog(offer, inviteCode, response.getReferrals(), response.canReferrer());
                    } else {
                        showErrorMessage(response.getMessage());
                    }
                }
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {
                showErrorMessage(errorResponse.getMessage());
            }
        });
    }

    private void showReferralDialog(final Offer offer, final String inviteCode, int referrals, final boolean canReferrer) {
        final String DIALOG_TAG = "referral_dialog";
        final FragmentManager fragmentManager = getFragmentManager();
        // Any earlier referral dialog is removed by tag before a new one is added, so only one is
        // shown at a time.
        final Fragment prev = fragmentManager.findFragmentByTag(DIALOG_TAG);
        if (prev != null && isAdded()) {
            fragmentManager.beginTransaction().remove(prev).commit();
        }

        final ReferralDialogFragment dialogFragment = ReferralDialogFragment.newInstance(inviteCode, referrals, canReferrer);
        dialogFragment.setListener(new ReferralDialogFragment.ReferralListener() {
            @Override
            public void onConfirm(String info) {
                // Only users allowed to name a referrer submit; the entered info becomes the
                // offer's value. Empty info shows an error, and other users' confirms are only
                // tracked.
                if (canReferrer) {
                    if (!TextUtils.isEmpty(info)) {
                        submitOfferWithValue(offer, info);
                    } else {
                        showError(R.string.error_reward_request_invalid_info);
                    }
                } else {
                    AnalyticsTracker.trackEvent("referral", "click", "ok");
                }
            }

            @Override
            public void onCopyCode() {
                AppHelper.copyToClipboard(getActivity(), inviteCode);
                AnalyticsTracker.trackEvent("referral", "click", "copy");
            }
        });
        fragmentManager.beginTransaction().add(dialogFragment, DIALOG_TAG).commit();
    }

    /**
     * Returns the first offer with the given type, or null when the type is null or not found.
     */
    private Offer findOfferByType(EventType type) {
        if (type != null) {
            for (Offer offer : offers) {
                if (offer.getEventType() == type) {
                    return offer;
                }
            }
        }
        return null;
    }

    /**
     * Submits a pending check-in once and clears it; a call with no pending check-in only logs.
     */
    public void onInterstitialFinished() {
        DebugLog.log("offers", "onInterstitialFinished");
        if (checkInOffer != null) {
            DebugLog.log("offers", "Submitting check in offer");
            submitOffer(checkInOffer);
            checkInOffer = null;
        }
    }

    private void selectOfferWithDelay(final Offer offer) {
        // POLLFISH waits 3500 ms and others 1500 ms. The POLLFISH branch opens a survey only if
        // onPollfishSurveyReceived has already run by then.
        final int waitTime = offer.getEventType() == EventType.POLLFISH ? 3500 : 1500;
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.com_facebook_loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable may outlive the fragment, so it stops if detached. The
                // progress dialog is then left uncancelled.
                if (!isAdded()) {
                    return;
                }
                // Clearing autoOpenType lets later surveys show the Pollfish snackbar again.
                autoOpenType = null;
                dialog.cancel();
                onItemSelected(offer, -2);
            }
        }, waitTime);
    }

    /**
     * The StartApp row is redrawn when loading starts and finishes, and removed if loading fails.
     */
    @Override
    public void onAdLoadStarted() {
        ((OffersAdapter) mRecyclerView.getAdapter()).refreshOffer(startAppOffer);
    }

    @Override
    public void onAdLoaded() {
        ((OffersAdapter) mRecyclerView.getAdapter()).refreshOffer(startAppOffer);
    }

    @Override
    public void onAdLoadFailed() {
        ((OffersAdapter) mRecyclerView.getAdapter()).removeOffer(startAppOffer);
    }

    private void initAdmob() {
        MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));

        // A single rewarded-video instance is kept. onResume, onPause and onDestroy forward
        // lifecycle calls to it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                DebugLog.log("AdmobVideAd", "Loaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                DebugLog.log("AdmobVideAd", "Opened");
            }

            @Override
            public void onRewardedVideoStarted() {
                DebugLog.log("AdmobVideAd", "Videos started");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                DebugLog.log("AdmobVideAd", "Closed");
            }

            @Override
            public void onRewarded(RewardItem reward) {
                DebugLog.log("AdmobVideAd", "Rewarded: " + reward);
                if (admobVideoOffer != null) {
                    submitOffer(admobVideoOffer);
                    admobVideoOffer = null;
                }
                // Loading the next video right after a reward lets the next ADMOB_VIDEO selection
                // show at once.
                loadAdmobVideo();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                DebugLog.log("AdmobVideAd", "Left application");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                DebugLog.log("AdmobVideAd", "Failed to load: " + errorCode);
            }
        });

        loadAdmobVideo();
    }

    private void loadAdmobVideo() {
        // Skips the request while a video is already loaded.
        if (!rewardedVideoAd.isLoaded()) {
            final AdRequest request = new AdRequest.Builder().build();
            rewardedVideoAd.loadAd(getString(R.string.admob_video_id), request);
        }
    }

    private void initAdColony() {
        final String userId = buildUserId(false);
        final AdColonyAppOptions appOptions = new AdColonyAppOptions().setUserID(userId);
        AdColony.configure(getActivity(), appOptions, getString(R.string.adcolony_app_id), getString(R.string.adcolony_zone_id));
        // The reward listener is global to the SDK and is removed again in onDestroy.
        AdColony.setRewardListener(adColonyRewardListener);
    }

    void loadAdColonyOffer() {
        // A request is sent only when there is no ad or the current one has expired. The fill
        // arrives in onRequestFilled.
        if (adColonyOffer == null || adColonyOffer.isExpired()) {
            AdColony.requestInterstitial(getString(R.string.adcolony_zone_id), adColonyListener, null);
        }
    }

    private void initWelnoDex() {
        final String username = UserPrefs.extractUsername(UserPrefs.getEmail());
        final String inviteCode = UserPrefs.getInviteCode();
        final String auth = HttpUtils.buildAuthHeader(username, inviteCode, false);
        final WelnoDex.Params params = new WelnoDex.Params.Builder(auth)
                .setCustomParam("104000")
                .setAdmobInterstitialId(getString(R.string.admob_interstitial_welnodex_id))
                .build();
        // The selection mode comes from preferences, which loadAccountAndShowPoints updates
        // through saveSummary.
        final OfferManager.SelectionMode mode = UserPrefs.getWelnoDexOfferType();
        welnoDexWall = new OfferManager(params, mode, welnoDexListener);
        welnoDexWall.loadOffers(getActivity());
    }

    private void showRatingDialog(final Offer offer) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(OfferUtils.getOfferTitle(getActivity(), offer));

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null);
        final RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.rating_bar);
        builder.setView(dialogView);

        builder.setNeutralButton(android.R.string.cancel, null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast truncates half stars, so 3.5 becomes 3.
                int rating = (int) ratingBar.getRating();
                DebugLog.log("OffersFragment", "Rating: " + rating);
                if (rating == 0) {
                    showError(R.string.rating_dialog_no_rating_error);
                } else if (rating >= parseIntOrDefault(offer.getExtra(), 4)) {
                    appRateOffer = offer;
                    appRateOffer.setMetaData(String.valueOf(rating));
                    AppHelper.openPlayStore(OffersFragment.this, getActivity().getPackageName(), 150);
                } else {
                    submitOfferWithValue(offer, String.valueOf(rating));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Any parse failure, including a null or non-numeric value, returns defValue.
     */
    private int parseIntOrDefault(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defValue;
        }
    }

}
