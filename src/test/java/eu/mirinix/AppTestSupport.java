/*
 * Helpers shared by the Robolectric tests. They create a fresh account on the backend through the
 * app's own API client and store it as the start screen would, host a fragment in a bare
 * BaseActivity, and read the visible text of views. Network replies are first routed to the main
 * looper, so the tests drive them by idling that looper. newAccount keeps that order, calling
 * answerOnMainThread before any request.
 */
package eu.mirinix;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.mirinix.models.AccountResponse;
import eu.mirinix.models.RegisterRequest;
import eu.mirinix.models.RegisterResponse;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.AdPrefs;
import eu.mirinix.utils.HttpUtils;
import eu.mirinix.utils.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.UUID;


/**
 * What the app's tests share: an account of their own on the
 * replacement server, a screen hosting a fragment, and waiting for the server while the main
 * looper runs.
 */
class AppTestSupport {

    /**
     * On a device Retrofit answers on the main thread; under the JVM it answers on OkHttp's
     * threads, so the app's client is given the main looper as its callback executor.
     */
    static void answerOnMainThread() throws Exception {
        // The private retrofit field is replaced by reflection, since the client exposes only a
        // getter. The rebuilt instance from newBuilder keeps every other setting of the old one.
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Handler main = new Handler(Looper.getMainLooper());
        field.set(ApiClient.getInstance(), ApiClient.getInstance().getRetrofit().newBuilder().callbackExecutor(main::post).build());
    }

    /** Registers a new account and stores what the start screen stores: credentials and summary. */
    static String newAccount() throws Exception {
        answerOnMainThread();
        // A random address keeps each account new on the shared backend, so tests never see one
        // another's points.
        RegisterResponse registered = register("user-" + UUID.randomUUID() + "@mail.example");
        UserPrefs.saveCredentials(registered.getEmail(), registered.getInviteCode());
        loadSummary();
        return registered.getEmail();
    }

    /**
     * Runs synchronously through execute() on the calling thread, so the callback executor plays
     * no part. The password is empty here, while later calls pass the invite code.
     */
    static RegisterResponse register(String email) throws Exception {
        RegisterRequest request = new RegisterRequest();
        request.setName("app2");
        return ApiClient.getInstance().getUserService()
                .register(HttpUtils.buildBasicAuth(email, ""), HttpUtils.httpDate(), request).execute().body();
    }

    static void loadSummary() throws Exception {
        AccountResponse account = ApiClient.getInstance().getUserService()
                .getAccount(HttpUtils.buildBasicAuth(UserPrefs.getEmail(), UserPrefs.getInviteCode()), HttpUtils.httpDate())
                .execute().body();
        // If the account call is refused, body() is null and this line fails with a
        // NullPointerException.
        UserPrefs.saveSummary(account.getAccount().getPoints(), account.getAccount().getRank(), account.getOffers(),
                account.getRewards(), account.getTopOffer(), account.getWelnodexOfferType());
        AdPrefs.saveAdSettings(account.getAdSettings());
    }

    static BaseActivity host(Fragment fragment) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // commitNow attaches the fragment at once. Idling the looper then runs any posted work,
        // such as replies delivered through answerOnMainThread's executor.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }


    /** The row at this adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        // Throws a NullPointerException when no holder is bound at the position, for instance past
        // the adapter's end.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Every text shown under the view, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view adds nothing, and neither do its children, so text inside a
        // collapsed section never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
