/*
 * Stores the signed-in user's state in PrefsManager's preferences: credentials, points, rank,
 * offer and reward lists as Gson JSON, and the top-offer and selection-mode names. saveSummary
 * writes a whole summary at once after dropping offers that have no event type, and the getters
 * parse the stored data on every call. isLoggedIn depends only on both credential keys being
 * present, and clearCredentials removes them along with the push-token keys. The class also reads
 * Google account names and derives a username from an account name.
 */
package eu.mirinix.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import eu.mirinix.OfferManager;
import eu.mirinix.network.ApiClient;
import eu.mirinix.models.EventType;
import eu.mirinix.models.Offer;
import eu.mirinix.models.Reward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("ApplySharedPref")
public class UserPrefs {
    public static void saveCredentials(String email, String inviteCode) {
        PrefsManager.getInstance().getPrefs().edit()
                .putString("email", email)
                .putString("invite_code", inviteCode)
                .apply();
    }

    public static void saveSummary(int points,
                                   int rank,
                                   List<Offer> offers,
                                   List<Reward> rewards,
                                   EventType topOffer,
                                   String welnoDexOfferType) {

        // remove invalid data
        List<Offer> verifiedOffers = removeInvalidOffers(offers);

        // removeInvalidOffers edits the given list in place, so the caller's list loses those
        // offers too.
        String offers_json = ApiClient.getInstance().getGson().toJson(verifiedOffers);
        String rewards_json = ApiClient.getInstance().getGson().toJson(rewards);
        // A null topOffer or type is stored as "", which getTopOffer and getWelnoDexOfferType read
        // back just like an absent key.
        PrefsManager.getInstance().getPrefs().edit()
                .putInt("points", points)
                .putInt("rank", rank)
                .putString("offers", offers_json)
                .putString("rewards", rewards_json)
                .putString("top_offer", topOffer != null ? topOffer.name() : "")
                .putString("welnodex_offer_type", welnoDexOfferType != null ? welnoDexOfferType : "")
                .apply();
    }

    private static List<Offer> removeInvalidOffers(List<Offer> offers) {
        Iterator<Offer> iterator = offers.iterator();

        while (iterator.hasNext()) {
            Offer item = iterator.next();
            // Removing through the iterator lets the loop delete items while walking the list; the
            // list must be modifiable.
            if(item.getEventType() == null)
                iterator.remove();
        }

        return offers;
    }

    public static void savePoints(int points) {
        PrefsManager.getInstance().getPrefs().edit().putInt("points", points).apply();
    }

    public static boolean isLoggedIn() {
        SharedPreferences prefs = PrefsManager.getInstance().getPrefs();
        // Only the presence of both keys counts, not their values.
        return prefs.contains("email") && prefs.contains("invite_code");
    }

    public static void clearCredentials(Context ctx) {
        // commit writes synchronously, so the logout is saved before the method returns, unlike
        // the apply calls elsewhere in the class.
        PrefsManager.getInstance().getPrefs().edit()
                .remove("email")
                .remove("invite_code")
                .commit();
        // The token keys are cleared from the default shared preferences with a second synchronous
        // commit.
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit()
                .remove("saved_token")
                .remove("sent_token_to_server")
                .commit();

    }

    public static String getEmail() {
        return PrefsManager.getInstance().getPrefs().getString("email", null);
    }

    public static String getInviteCode() {
        return PrefsManager.getInstance().getPrefs().getString("invite_code", null);
    }

    public static int getPoints() {
        return PrefsManager.getInstance().getPrefs().getInt("points", 0);
    }

    public static ArrayList<Offer> getOffers() {
        // The "[]" default gives an empty list before any summary is saved, and each call returns
        // a new mutable list.
        String offers_json = PrefsManager.getInstance().getPrefs().getString("offers", "[]");
        Offer[] offer_array = ApiClient.getInstance().getGson().fromJson(offers_json, Offer[].class);
        return new ArrayList<>(Arrays.asList(offer_array));
    }

    public static ArrayList<Reward> getRewards() {
        String rewards_json = PrefsManager.getInstance().getPrefs().getString("rewards", "[]");
        Reward[] reward_array = ApiClient.getInstance().getGson().fromJson(rewards_json, Reward[].class);
        return new ArrayList<>(Arrays.asList(reward_array));
    }

    public static EventType getTopOffer() {
        // An absent key reads as "", the same value saveSummary stores for a null top offer.
        String topOffer = PrefsManager.getInstance().getPrefs().getString("top_offer", "");
        return EventType.getByName(topOffer);
    }

    public static OfferManager.SelectionMode getWelnoDexOfferType() {
        String type = PrefsManager.getInstance().getPrefs().getString("welnodex_offer_type", "");
        return OfferManager.SelectionMode.fromString(type);
    }

    // Gets all Google account names
    public static List<String> getGoogleAccounts(Context context) {
        // Only accounts of the "com.google" type are read; when there are none, the result is an
        // empty list.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.name);
        }
        return names;
    }

    // Gets the first Google account name
    public static String getPrimaryGoogleAccount(Context context) {
        List<String> accounts = getGoogleAccounts(context);
        // The first name in the order AccountManager returns them, or null when there is none.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public static String extractUsername(String account) {
        String username = null;
        if (!TextUtils.isEmpty(account)) {
            // split drops trailing empty strings, so "@" alone gives no parts and the method
            // returns null, while "abc@def" gives "abc" and "@def" gives "".
            String[] parts = account.split("@");
            if (parts.length > 0 && (parts[0] != null)) {
                username = parts[0];
            }
        }
        return username;
    }
}
