/*
 * Keeps a list of promoted apps loaded through WelnoDex.loadOffers and exposes one of them at a
 * time as the current offer. The load results arrive in onOffersLoaded or onOffersFailedToLoad,
 * which pick a current app by the selection mode and tell the listener. After the user acts,
 * onOfferCompleted checks whether the current app's package is now installed. If it is, the app is
 * dropped, the removal is announced, and the next app is picked, or offers are reloaded once the
 * list is empty.
 */
package eu.mirinix;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.welnodex.DeviceValidationResult;
import org.welnodex.OnOffersLoadListener;
import org.welnodex.PromoteApp;
import org.welnodex.WelnoDex;

public class OfferManager implements OnOffersLoadListener {

    public enum SelectionMode {
        FIRST, LAST, RANDOM;

        /**
         * Matches constant names case-insensitively and returns null for anything else; e.g.
         * "random" maps to RANDOM, while "middle" or a null argument (its NullPointerException is
         * caught too) give null, which makes loadOffers do nothing.
         */
        public static SelectionMode fromString(String mode) {
            try {
                return SelectionMode.valueOf(mode.toUpperCase());
            } catch (Exception e) {
                return null;
            }
        }
    }

    public interface OfferListener {

        void onOffersFailed();

        void onOfferReady();

        void onOfferRemoved();
    }

    private WelnoDex.Params params;

    /**
     * Held weakly so this manager never keeps the listener alive; once it is collected, every
     * callback below is silently dropped.
     */
    private WeakReference<OfferListener> listener;

    private SelectionMode mode;

    private List<PromoteApp> offers = new ArrayList<>();

    private PromoteApp currentApp;

    private Random random = new Random();

    public OfferManager(WelnoDex.Params params, SelectionMode mode, OfferListener listener) {
        this.params = params;
        this.mode = mode;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onOffersLoaded(List<PromoteApp> result) {
        offers = result;
        // An empty result replaces the list but leaves currentApp unchanged and notifies no one.
        if (!offers.isEmpty() && listener.get() != null) {
            currentApp = selectNextApp();
            listener.get().onOfferReady();
        }
    }

    @Override
    public void onOffersFailedToLoad(DeviceValidationResult validationResult, String errorMessage) {
        if (listener.get() != null) {
            listener.get().onOffersFailed();
        }
    }

    public void loadOffers(Context context) {
        if (mode != null) {
            WelnoDex.loadOffers(context, params, this);
        }
    }

    public void onOfferCompleted(Context context) {
        if (currentApp != null) {
            boolean installed = isPackageInstalled(context, currentApp.getPackageName());
            // Without a live listener nothing changes, even when the app is installed, so the same
            // app is checked again on the next call.
            if (installed && listener.get() != null) {

                offers.remove(currentApp);
                listener.get().onOfferRemoved();

                currentApp = null;
                if (!offers.isEmpty()) {
                    currentApp = selectNextApp();
                    listener.get().onOfferReady();
                } else {
                    loadOffers(context);
                }
            }
        }
    }

    public PromoteApp getCurrentApp() {
        return currentApp;
    }

    private PromoteApp selectNextApp() {
        PromoteApp result = null;

        // Callers reach this only with a non-empty list. RANDOM draws an index from 0 to size-1,
        // e.g. 0, 1 or 2 for three offers.
        switch (mode) {
            case LAST:
                result = offers.get(offers.size() - 1);
                break;

            case FIRST:
                result = offers.get(0);
                break;

            case RANDOM:
                int index = random.nextInt(offers.size());
                result = offers.get(index);
                break;
        }

        return result;
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        // getApplicationInfo throws NameNotFoundException for a package that is not on the device,
        // which is the only way to get false.
        boolean result = true;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }
}
