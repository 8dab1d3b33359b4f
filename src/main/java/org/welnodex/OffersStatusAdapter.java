/*
 * Binds TrackedOffer rows for the status screen: a title, a coloured status label, a start button
 * for pending offers with total or daily usage, and the description rendered as HTML. For pending
 * offers with a usage rule, the description is a format string whose placeholder formatUsageStatus
 * fills with the time left or per-day progress. That progress is read from UsageLimitHelper only
 * when the usage access status is 1. The activity replaces the rows through setOffers and asks
 * hasOffers and hasPendingUsage what to show.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class OffersStatusAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list. setOffers copies into it, so later changes to the caller's list
     * are not shown until setOffers runs again.
     */
    private List<TrackedOffer> offers = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OfferViewHolder.
        bindOffer((OfferViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public OfferViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_rank_app_started_offer, parent, false);
        return new OfferViewHolder(itemView);
    }

    public void bindOffer(OfferViewHolder holder, int position) {
        TrackedOffer offer = offers.get(position);

        holder.titleView.setText(offer.getTitle());

        // These defaults apply to any status other than 0 and 2; for example, status 1 shows as
        // completed in green.
        int statusColor = Color.GREEN;
        int statusLabel = R.string.status_completed;

        switch (offer.getStatus()) {
            case 0:
                statusColor = Color.parseColor("#1abb9c");
                statusLabel = R.string.status_pending;
                break;

            case 2:
                statusColor = Color.parseColor("#e74c3c");
                statusLabel = R.string.status_canceled;
                break;
        }

        holder.statusView.setText(statusLabel);
        holder.statusView.setBackgroundColor(statusColor);

        // Rows are recycled, so both branches must set the button's visibility. NO_USAGE or any
        // other usage type hides it.
        if ((offer.getUsageType() == UsageType.TOTAL || offer.getUsageType() == UsageType.DAILY)
                && offer.getStatus() == 0) {
            // The listener is replaced on every bind, so a recycled row never launches the
            // previous row's package.
            holder.setStartAction(offer.getPackageName());
            holder.startButton.setVisibility(View.VISIBLE);
        } else {
            holder.startButton.setVisibility(View.GONE);
        }

        String message = offer.getDescription();
        // A null or empty description clears the text, which also removes text left over from a
        // recycled row.
        if (!TextUtils.isEmpty(message)) {
            Context context = holder.actionsView.getContext();
            // Only pending offers with a usage rule are formatted; other descriptions are shown as
            // written, placeholder and all.
            if (offer.getUsageType() != UsageType.NO_USAGE && offer.getStatus() == 0) {
                message = formatUsageStatus(context, offer);
            }
            Spanned text;
            // FROM_HTML_MODE_LEGACY needs API 24 (N); older versions use the one-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
            } else {
                text = Html.fromHtml(message);
            }

            holder.actionsView.setText(text);
        } else {
            holder.actionsView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    List<? extends TrackedOffer> getOffers() {
        return offers;
    }

    void setOffers(List<? extends TrackedOffer> offers) {
        this.offers.clear();
        this.offers.addAll(offers);
        notifyDataSetChanged();
    }

    boolean hasOffers() {
        return !offers.isEmpty();
    }

    boolean hasPendingOffers() {
        for (TrackedOffer offer : offers) {
            if (offer.getStatus() == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when any row is pending (status 0) and still has a usage rule; an empty list gives
     * false.
     */
    boolean hasPendingUsage() {
        for (TrackedOffer offer : offers) {
            if (offer.getStatus() == 0
                    && offer.getUsageType() != UsageType.NO_USAGE) {
                return true;
            }
        }

        return false;
    }

    /**
     * The text starts as the "usage required" string and is kept when the access status is not 1
     * or the type is neither TOTAL nor DAILY.
     */
    private String formatUsageStatus(Context context, TrackedOffer offer) {
        String usageStatus = context.getString(R.string.welnodex_app_usage_required_in_offer_status);
        if (offer.getUsageType() == UsageType.TOTAL) {
            AppLog.debug("OffersStatusAdapter", "Formatting " + offer.getPackageName() + " with usage type total");
            // status 1: checking usage is allowed
            if (AppUsageHelper.getUsageAccessStatus(context) == 1) {
                // A positive daysUsed counts the total rule as met without asking
                // UsageLimitHelper.
                if (offer.getDaysUsed() > 0) {
                    AppLog.debug("OffersStatusAdapter", "Usage already completed and notified");
                    usageStatus = context.getString(R.string.welnodex_app_usage_completed_in_offer_status);
                } else {
                    // A total rule uses only the first entry of minutesToUse. The millis left are
                    // turned into whole seconds for DurationFormatter; for example, 90,500 ms
                    // gives 90 s.
                    long remaining = UsageLimitHelper.getRemainingUsageMillis(context, offer.getPackageName(), offer.getMinutesToUse()[0]);
                    if (remaining > 0) {
                        usageStatus = DurationFormatter.formatDuration(context, TimeUnit.MILLISECONDS.toSeconds(remaining));
                    } else {
                        usageStatus = context.getString(R.string.welnodex_app_usage_completed_in_offer_status);
                    }
                }
            } else {
                AppLog.debug("OffersStatusAdapter", "Checking usage status not allowed");
            }
        } else if (offer.getUsageType() == UsageType.DAILY) {
            AppLog.debug("OffersStatusAdapter", "Formatting " + offer.getPackageName() + " with usage type daily");
            if (AppUsageHelper.getUsageAccessStatus(context) == 1) {
                // Every day adds a line that begins with <br/>, so the text starts with a break
                // before day 1.
                usageStatus = "";
                int[] minutesToUse = offer.getMinutesToUse();
                // dailyRemaining is read with the same index as minutesToUse, so it needs at least
                // as many entries.
                long[] dailyRemaining = UsageLimitHelper.getDailyRemainingMillis(context, offer.getPackageName(), offer.getInstallTimestamp(), minutesToUse);
                // The install timestamp is in seconds. Days are 24-hour windows counted from
                // install, not calendar days. Example: install at 1,000 s and i = 1 gives a window
                // from 87,400,000 to 173,800,000 ms.
                long installTime = TimeUnit.SECONDS.toMillis(offer.getInstallTimestamp());
                for (int i = 0; i < minutesToUse.length; i++) {
                    long startDay = installTime + TimeUnit.DAYS.toMillis(i);
                    long endDay = startDay + TimeUnit.DAYS.toMillis(1);
                    long remaining = dailyRemaining[i];
                    long now = System.currentTimeMillis();
                    // A day that is over shows as not done while time remains, or as completed
                    // otherwise.
                    if (now > endDay) {
                        usageStatus += "<br/>";
                        usageStatus += context.getString(R.string.welnodex_app_usage_day_in_offer_status);
                        usageStatus += (i + 1) + ": ";
                        usageStatus += remaining > 0 ? context.getString(R.string.welnodex_app_usage_uncompleted_in_offer_status) : context.getString(R.string.welnodex_app_usage_completed_in_offer_status);
                    } else {
                        // A day that has not started shows as pending; otherwise now falls inside
                        // the window, so it is today's day.
                        if (now < startDay && now < endDay) {
                            usageStatus += "<br/>";
                            usageStatus += context.getString(R.string.welnodex_app_usage_day_in_offer_status);
                            usageStatus += (i + 1) + ": ";
                            usageStatus += context.getString(R.string.welnodex_app_usage_pending_in_offer_status);
                        } else {
                            usageStatus += "<br/>";
                            usageStatus += context.getString(R.string.welnodex_app_usage_day_in_offer_status);
                            // Today's line carries the today marker, then the time left, or
                            // completed once nothing remains.
                            usageStatus += (i + 1) + "(" + context.getString(R.string.welnodex_app_usage_today_in_offer_status) + "): ";
                            usageStatus += remaining > 0 ? DurationFormatter.formatDuration(context, TimeUnit.MILLISECONDS.toSeconds(remaining)) : context.getString(R.string.welnodex_app_usage_completed_in_offer_status);
                        }
                    }
                }
            } else {
                AppLog.debug("OffersStatusAdapter", "Checking usage status not allowed");
            }
        }

        // The description must hold one string placeholder. Locale.US makes formatting independent
        // of the device language, and String.format ignores the argument when there is no
        // placeholder.
        return String.format(Locale.US, offer.getDescription(), usageStatus);
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView statusView;
        TextView actionsView;
        Button startButton;

        OfferViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            statusView = (TextView) itemView.findViewById(R.id.txt_status);
            actionsView = (TextView) itemView.findViewById(R.id.txt_actions);
            startButton = (Button) itemView.findViewById(R.id.btn_start_offer);
        }

        /**
         * getLaunchIntentForPackage returns null when the package has no launch entry or is not
         * installed; a toast is shown instead.
         */
        void setStartAction(final String packageName) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent appIntent = v.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (appIntent != null) {
                        v.getContext().startActivity(appIntent);
                    } else {
                        Toast.makeText(v.getContext(), "Cannot start offer", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
