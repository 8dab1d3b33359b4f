/*
 * Backs a RecyclerView of offers in which some rows are native ads. getItemViewType maps each
 * Offer's event type to a row kind, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder passes the Offer at that position to the holder's bind. Plain offer rows
 * fill title, description, points and extra text, and start or stop optional looping animations
 * that are kept in view tags. Ad rows load an AdMob ad or show the details currently held by the
 * AdManager. Row taps go to the listener set through setListener. The adapter changes the caller's
 * list object directly through addOffers and removeOffer.
 */
package eu.mirinix.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import eu.mirinix.OnItemSelectedListener;
import eu.mirinix.models.EventType;
import eu.mirinix.models.Offer;
import eu.mirinix.utils.AdManager;
import eu.mirinix.utils.DebugLog;
import eu.mirinix.utils.DeviceUtils;
import eu.mirinix.utils.OfferUtils;
import eu.mirinix.utils.RandomHolder;
import eu.moneymaker.R;

import java.util.List;

/**
 * Adapter for list of available offers.
 *
 */

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.BaseOfferViewHolder> {

    /**
     * The same list object the constructor received; the adapter adds to it and removes from it
     * directly.
     */
    private List<Offer> offers;

    private RandomHolder randomHolder;
    private OnItemSelectedListener<Offer> listener;
    private AdManager adManager;

    /**
     * Row kinds returned by getItemViewType; 0, the default, means a plain offer row.
     */
    private static final int TYPE_AD_ADMOB = 1, TYPE_AD_APPNEXT = 2, TYPE_AD_STARTAPP = 3;

    public OffersAdapter(List<Offer> offers, RandomHolder randomHolder, AdManager adManager) {
        this.offers = offers;
        this.randomHolder = randomHolder;
        this.adManager = adManager;
    }

    /**
     * Picks the layout and holder by view type; any type other than the three ad constants gets
     * the plain offer layout.
     */
    @Override
    public BaseOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseOfferViewHolder viewHolder;
        if (viewType == TYPE_AD_ADMOB) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_native_ad, parent, false);
            viewHolder = new NativeAdAdmobViewHolder(view);
        } else if (viewType == TYPE_AD_APPNEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_native_appnext, parent, false);
            viewHolder = new NativeAdAppnextViewHolder(view);
        } else if (viewType == TYPE_AD_STARTAPP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_native_startapp, parent, false);
            viewHolder = new NativeAdStartAppViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offer, parent, false);
            viewHolder = new OfferViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseOfferViewHolder holder, int position) {
        // Each holder subclass decides what to do with the Offer at this position; the AdMob
        // holder ignores it.
        holder.bind(offers.get(position));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * NATIVE_AD_ADMOB and NATIVE_AD_STARTAPP map to their ad rows; every other event type gives 0
     * and so a plain offer row.
     */
    @Override
    public int getItemViewType(int position) {
        int curOfferViewType;
        switch (offers.get(position).getEventType()) {
            case NATIVE_AD_ADMOB: curOfferViewType = TYPE_AD_ADMOB;
                break;
            case NATIVE_AD_STARTAPP: curOfferViewType = TYPE_AD_STARTAPP;
                break;
            default: curOfferViewType = 0;
                break;
        }
        return curOfferViewType;
    }

    /**
     * Appends in order and sends one insert notice per item at the new last index. With 3 offers
     * held and 2 added, the notices go to index 3 and then index 4.
     */
    public void addOffers(List<Offer> offers) {
        for (int i = 0; i < offers.size(); i++) {
            this.offers.add(offers.get(i));
            this.notifyItemInserted(this.offers.size() - 1);
        }
    }

    /**
     * List.remove matches by equals and drops only the first match; the whole list is redrawn even
     * when nothing was removed.
     */
    public void removeOffer(Offer offer) {
        offers.remove(offer);
        notifyDataSetChanged();
    }

    /**
     * Matches by identity, not equals. Only the same Offer instance held in the list is found, and
     * when none matches, no change is reported.
     */
    public void refreshOffer(Offer offer) {
        int offerIndex = -1;
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i) == offer) {
                offerIndex = i;
                break;
            }
        }
        if (offerIndex >= 0) {
            notifyItemChanged(offerIndex);
        }
    }

    public void setListener(OnItemSelectedListener<Offer> listener) {
        this.listener = listener;
    }

    abstract class BaseOfferViewHolder extends RecyclerView.ViewHolder {

        public BaseOfferViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public abstract void bind(final Offer offer);
    }

    class OfferViewHolder extends BaseOfferViewHolder {

        @Bind(R.id.cardView) View mCardView;

        @Bind(R.id.info_block) View mInfoBlockView;

        @Bind(R.id.title) TextView mTitleView;

        @Bind(R.id.info) TextView mInfoView;

        @Bind(R.id.points) TextView mPointsView;

        @Bind(R.id.extra) TextView mExtraView;

        @Bind(R.id.icon) ImageView mIconView;

        public OfferViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Holders are reused, so every step below sets or clears each view, and nothing from an
         * earlier offer stays on the row.
         */
        public void bind(final Offer offer) {
            OfferUtils.loadIcon(mIconView, offer);

            // An empty or null title or description falls back to the default string of the
            // offer's event type.
            String title = !TextUtils.isEmpty(offer.getTitle()) ? offer.getTitle()
                    : mIconView.getContext().getString(offer.getEventType().getTitleResId());
            String info = !TextUtils.isEmpty(offer.getDescription()) ? offer.getDescription()
                    : mIconView.getContext().getString(offer.getEventType().getDescriptionResId());

            mTitleView.setText(title);
            mInfoView.setText(info);

            // Zero points shows the infinity sign. A positive POLLFISH offer shows a range from a
            // tenth of its points, rounded down, up to the full value: 55 points gives "5-55".
            String pointsStr = offer.getPoints() == 0 ? "\u221e" : offer.getPoints() + "";
            if (offer.getEventType() == EventType.POLLFISH && offer.getPoints() > 0) {
                pointsStr = (offer.getPoints() / 10) + "-" + offer.getPoints();
            }
            mPointsView.setText(pointsStr);

            // Negative points hide the points text but keep its space, and only then is the extra
            // label shown in its place; zero or more hides the extra label.
            mPointsView.setVisibility(offer.getPoints() < 0 ? View.INVISIBLE : View.VISIBLE);

            // An empty or null extra shows the sponsored label.
            mExtraView.setText(TextUtils.isEmpty(offer.getExtra()) ? mExtraView.getResources().getString(R.string.sponsored_label) : offer.getExtra());
            mExtraView.setVisibility(offer.getPoints() >= 0 ? View.INVISIBLE : View.VISIBLE);

            bindClick(offer);
            // Each option either starts its animation or stops any animation left on a recycled
            // view by an earlier offer.
            if (OfferUtils.hasOption(offer, "animate_icon")) {
                startIconAnimation(mIconView);
            } else {
                stopIconAnimation(mIconView);
            }

            if (OfferUtils.hasOption(offer, "animate_info_block")) {
                startPulse(mInfoBlockView);
            } else {
                stopPulse(mInfoBlockView);
            }

            if (OfferUtils.hasOption(offer, "animate_title")) {
                startColorAnimation(mTitleView);
            } else {
                stopColorAnimation(mTitleView);
            }
        }

        /**
         * Reports taps through onItemSelected with the current layout position. The listener is read at
         * tap time, so a listener set later still applies; with none set, taps do nothing.
         */
        private void bindClick(final Offer offer) {
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(offer, getLayoutPosition());
                    }
                }
            });
        }

        /**
         * Stops any earlier animator first so repeated binds do not stack animators. The running
         * animator goes into the view's tag, which is how stopIconAnimation finds it. The icon
         * turns a full turn about its Y axis every 2.5 seconds at a steady speed, without end.
         */
        private void startIconAnimation(ImageView imageView) {
            stopIconAnimation(imageView);
            ObjectAnimator animation = ObjectAnimator.ofFloat(imageView, "rotationY", 0.0f, 360f);
            animation.setDuration(2500);
            animation.setRepeatCount(ObjectAnimator.INFINITE);
            animation.setRepeatMode(ObjectAnimator.RESTART);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
            imageView.setTag(animation);
        }

        /**
         * Reads the animator back from the tag, so the icon's tag must hold only such an animator
         * or null. Cancelling, clearing the target and resetting the rotation leave the icon flat
         * for the next offer.
         */
        private void stopIconAnimation(ImageView imageView) {
            ObjectAnimator animation = (ObjectAnimator) imageView.getTag();
            if (animation != null) {
                animation.cancel();
                animation.setTarget(null);
                imageView.setTag(null);
                imageView.setRotationY(0.0f);
            }
        }

        /**
         * Each scale value has only an end value, so the block grows from its current scale to
         * 1.02 over one second and back, without end. Stopping first keeps the start at scale 1.
         */
        private void startPulse(View view) {
            stopPulse(view);
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 1.02f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.02f));
            scaleDown.setDuration(1000);
            scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
            scaleDown.start();
            view.setTag(scaleDown);
        }

        /**
         * Resets both scales to 1 so a reused block is not left part way through a pulse.
         */
        private void stopPulse(View view) {
            ObjectAnimator animation = (ObjectAnimator) view.getTag();
            if (animation != null) {
                animation.cancel();
                animation.setTarget(null);
                view.setTag(null);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }
        }

        /**
         * Cycles the title color from black to the accent color and back each second.
         * ArgbEvaluator blends each color channel on its own; plain int steps across the packed
         * color value would produce unrelated colors in between.
         */
        private void startColorAnimation(TextView view) {
            stopColorAnimation(view);
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(view, "textColor", Color.BLACK, ResourcesCompat.getColor(view.getResources(), R.color.colorAccent, null));
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.setDuration(1000);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            objectAnimator.start();
            view.setTag(objectAnimator);
        }

        /**
         * Sets the text back to black, the same color the animation starts from.
         */
        private void stopColorAnimation(TextView view) {
            ObjectAnimator animation = (ObjectAnimator) view.getTag();
            if (animation != null) {
                animation.cancel();
                animation.setTarget(null);
                view.setTag(null);
                view.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Creates one express ad view per holder, sized to the card's inner width and 80 dp high,
     * places it inside the card and requests an ad right away.
     */
    class NativeAdAdmobViewHolder extends BaseOfferViewHolder {

        @Bind(R.id.cardView) CardView mCardView;

        NativeExpressAdView adView;

        public NativeAdAdmobViewHolder(View itemView) {
            super(itemView);

            adView = new NativeExpressAdView(itemView.getContext());
            int width = getAdWidth(itemView.getContext());
            DebugLog.log("AD", "computed width: " + width);
            AdSize adSize = new AdSize(width, 80);
            adView.setAdSize(adSize);

            adView.setAdUnitId(itemView.getResources().getString(R.string.admob_native_express_id));
            mCardView.addView(adView);

            // Loads the ad at creation time. Later binds from onBindViewHolder pass a real Offer
            // and skip the load, so a reused holder keeps the ad it already has.
            bind(null);
        }

        @Override
        public void bind(final Offer offer) {
            if (offer == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        // Screen width minus the card margins on both sides, converted back to dp
        private int getAdWidth(Context context) {
            // The result is an int in dp. For example, on a 1080 px wide screen where 11 dp is 33
            // px, the width passed to pxToDp is 1080 - 66 = 1014 px.
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            return DeviceUtils.pxToDp(context, widthPixels - DeviceUtils.dpToPx(context, 11f) * 2);
        }
    }

    class NativeAdAppnextViewHolder extends BaseOfferViewHolder implements View.OnClickListener {

        @Bind(R.id.cardView) View mCardView;

        @Bind(R.id.title) TextView mTitleView;

        @Bind(R.id.info) TextView mInfoView;

        @Bind(R.id.privacy_block) View mPrivacyView;

        @Bind(R.id.icon) ImageView mIconView;

        @Bind(R.id.progress_block) View progressView;

        public NativeAdAppnextViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Offer offer) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Shows whatever native ad details the AdManager holds at bind time, not the row's Offer
     * content.
     */
    class NativeAdStartAppViewHolder extends BaseOfferViewHolder {

        @Bind(R.id.cardView) View mCardView;

        @Bind(R.id.title) TextView mTitleView;

        @Bind(R.id.info) TextView mInfoView;

        @Bind(R.id.extra) TextView mExtraView;

        @Bind(R.id.icon) ImageView mIconView;

        @Bind(R.id.progress_block) View progressView;

        public NativeAdStartAppViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Offer offer) {
            NativeAdDetails nativeAdDetails = adManager.getNativeAdDetails();
            // With no ad available, only the progress block shows. The method then binds this
            // row's offer to the click and returns before setting text or image.
            progressView.setVisibility(nativeAdDetails != null ? View.GONE : View.VISIBLE);
            if (nativeAdDetails == null) {
                bindClick(offer);
                return;
            }

            // An impression is sent on every bind that finds ad details, including when a recycled
            // holder scrolls back into view.
            nativeAdDetails.sendImpression(mTitleView.getContext());

            // The extra label comes from the row's Offer, with the advertisement label when it is
            // empty.
            mExtraView.setText(TextUtils.isEmpty(offer.getExtra()) ? mExtraView.getResources().getString(R.string.advertisement_label) : offer.getExtra());

            mTitleView.setText(nativeAdDetails.getTitle());
            mInfoView.setText(nativeAdDetails.getDescription());
            // Picasso loads the ad image into the icon without blocking the bind.
            Picasso.with(mIconView.getContext()).load(nativeAdDetails.getImageUrl()).into(mIconView);

            // Taps report the row's Offer and its position to the listener, not the ad itself.
            bindClick(offer);
        }

        /**
         * The listener is read when the tap happens, so one set after binding still gets the tap;
         * with no listener set, taps do nothing.
         */
        private void bindClick(final Offer offer) {
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(offer, getLayoutPosition());
                    }
                }
            });
        }
    }
}
