/*
 * Small static helpers for wherever offers, rewards and history entries are shown: picking a
 * title, testing a flag in a comma separated list, formatting an amount, loading an icon, and
 * storing the check-in time. loadIcon picks an event type based on the item's concrete class. It
 * then passes the item's icon URL, with that type's icon resource as the fallback, to load. load
 * uses Picasso only when there is a URL.
 */
package eu.mirinix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import eu.mirinix.models.BaseOffer;
import eu.mirinix.models.EventType;
import eu.mirinix.models.Offer;
import eu.mirinix.models.Reward;

/**
 * Helpers shared by the offer, reward and history lists.
 */
public class OfferUtils {

    /**
     * The offer's own title, or its event type's title when it has none.
     */
    public static String getOfferTitle(Context context, Offer offer) {
        if (!TextUtils.isEmpty(offer.getTitle())) {
            return offer.getTitle();
        }
        // Assumes the offer has an event type. Its title resource is used only when the offer's
        // own title is null or empty.
        return context.getString(offer.getEventType().getTitleResId());
    }

    /**
     * Flags are a comma separated list of option names, e.g. "restrict_vpn,animate_icon".
     */
    public static boolean hasOption(BaseOffer offer, String option) {
        if (offer != null && !TextUtils.isEmpty(offer.getFlags())) {
            for (String flag : offer.getFlags().split(",")) {
                // Each flag is trimmed, so "restrict_vpn, animate_icon" still contains
                // "animate_icon". Matching is exact and case-sensitive.
                if (option.equals(flag.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An amount with its type, e.g. 5 and "USD" give "5 USD".
     */
    public static String formatAmount(int amount, String amountType) {
        // An empty or null type gives the bare number, e.g. 5 and "" give "5".
        return TextUtils.isEmpty(amountType) ? String.valueOf(amount) : amount + " " + amountType;
    }

    /**
     * Icon of an offer, a reward, a reward request or a balance history entry, with the event type's icon
     * (of an offer or a reward) as fallback.
     */
    public static void loadIcon(ImageView imageView, BaseOffer item) {
        EventType type = null;
        if (item instanceof Offer) {
            type = ((Offer) item).getEventType();
        } else if (item instanceof Reward) {
            type = EventType.getByName(((Reward) item).getEventType());
        }
        // Items of any other class, or with no type found, pass 0 as the fallback.
        load(imageView, item.getIcon(), type != null ? type.getIconResId() : 0);
    }

    private static void load(ImageView imageView, String url, int fallbackResId) {
        if (TextUtils.isEmpty(url)) {
            // With no URL the fallback is set directly; a fallback of 0 clears the view, so a
            // reused view does not keep an older image.
            imageView.setImageResource(fallbackResId);
            return;
        }
        RequestCreator request = Picasso.with(imageView.getContext()).load(url);
        if (fallbackResId != 0) {
            // With a fallback, it shows both while loading and on failure; with 0 neither is set.
            request.placeholder(fallbackResId).error(fallbackResId);
        }
        request.into(imageView);
    }

    /**
     * Remembers when the daily check-in was last credited.
     */
    public static void saveCheckIn(Context context) {
        // Overwrites the previous time, so only the latest check-in is kept.
        PrefsManager.getInstance().getPrefs().edit()
                .putLong("last_check_in", System.currentTimeMillis())
                .apply();
    }
}
