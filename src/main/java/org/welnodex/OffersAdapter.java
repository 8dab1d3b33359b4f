/*
 * Binds promoted-app offers to list rows: title, description, points with currency, a coloured
 * type label, a Picasso icon, and up to three looping animations chosen by the offer's flags. Each
 * start method first stops any animation already running on the same view, then stores the new
 * animator in that view's tag. The matching stop method reads the tag back, cancels and detaches
 * the animator, and resets the view. Because the tags hold this state, the icon, info block and
 * title must not use their tags for anything else. removeOffer updates the list in place and
 * notifies only the removed position.
 */
package org.welnodex;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list of offers, which is filled by copying in setOffers.
 */
class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

    /**
     * The list object itself is never replaced, only cleared and refilled, so a reference taken
     * from getOffers stays the one the adapter reads.
     */
    private List<PromoteApp> offers = new ArrayList<>();

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        bindOffer(holder, position);
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public OfferViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_welnodex_offer, parent, false);
        return new OfferViewHolder(view);
    }

    public void bindOffer(OfferViewHolder holder, int position) {
        // The position must be below getItemCount, which RecyclerView ensures as long as every
        // change to the list is notified.
        PromoteApp offer = offers.get(position);
        holder.title.setText(offer.getTitle());
        holder.description.setText(offer.getDescription());

        // For example, 150 points with currency "coins" shows as "150" and "coins" on two lines.
        String points = String.valueOf(offer.getPoints()) + "\n" + offer.getCurrency();
        holder.points.setText(points);

        // The install type must not be null, since its value gives the default label.
        SearchType type = offer.getInstallType();
        String label = type.getValue();
        int color;

        // Usage offers always get the label "USE" and cyan, whatever their install type. Otherwise
        // REGULAR is blue and every other type is purple.
        if (offer.getUsageType() != UsageType.NO_USAGE) {
            label = "USE";
            color = Color.parseColor("#34C8DB");
        } else {
            color = (type == SearchType.REGULAR)
                    ? Color.parseColor("#3498db")   //Regular -> Blue
                    : Color.parseColor("#9b59b6");
        }

        holder.type.setText(label);
        holder.type.setBackgroundColor(color);

        // A load is started on every bind, so the icon request of a reused row is replaced by this
        // offer's.
        PicassoProvider.getInstance(holder.icon.getContext())
                .load(offer.getIcon()).into(holder.icon);

        // Holders are recycled, so every bind must either start or stop each animation. Otherwise
        // a reused row keeps the animation of the offer it showed before.
        if (OfferFlags.isFlagEnabled(offer, "animate_icon")) {
            startIconSpin(holder.icon);
        } else {
            stopIconSpin(holder.icon);
        }

        if (OfferFlags.isFlagEnabled(offer, "animate_info_block")) {
            startPulse(holder.infoBlock);
        } else {
            stopPulse(holder.infoBlock);
        }

        if (OfferFlags.isFlagEnabled(offer, "animate_title")) {
            startColorPulse(holder.title);
        } else {
            stopColorPulse(holder.title);
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Same index rule as binding: a position outside the list throws.
     */
    PromoteApp getOffer(int position) {
        return offers.get(position);
    }

    List<PromoteApp> getOffers() {
        return offers;
    }

    /**
     * Copies the items, so later changes to the caller's list do not reach the adapter. getOffers,
     * however, returns the live internal list.
     */
    void setOffers(List<PromoteApp> offers) {
        // The argument must not be the list returned by getOffers, because clear would empty it
        // before addAll copies it.
        this.offers.clear();
        this.offers.addAll(offers);
        // A full refresh: every visible row is rebound, which also starts or stops each row's
        // animations again.
        notifyDataSetChanged();
    }

    /**
     * Matches by id. If several items share the id, only the last one is removed.
     */
    void removeOffer(PromoteApp offer) {
        int index = -1;

        for (int i = 0; i < offers.size(); i++) {
            PromoteApp item = offers.get(i);

            // Ids are compared with equals, so each stored item's id must not be null.
            if (item.getId().equals(offer.getId())) {
                // The loop keeps going after a match, so the last match wins: with ids [a, b, a],
                // removing a removes index 2.
                index = i;
            }
        }

        if (index != -1) {
            offers.remove(index);
            // Only the removed row is animated out; the rows after it move up without a full
            // rebind.
            notifyItemRemoved(index);
        }
    }

    private void startIconSpin(ImageView icon) {
        // Stopping first means a rebind with the flag still on does not leave two animators
        // turning the same icon.
        stopIconSpin(icon);
        // One full turn around the vertical axis every 2500 ms, at constant speed due to the
        // linear interpolator. RESTART jumps from 360 back to 0, which looks the same.
        ObjectAnimator anim = ObjectAnimator.ofFloat(icon, "rotationY", 0f, 360f);
        anim.setDuration(2500);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.RESTART);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        // The animator is kept in the view's tag so the stop method can find it. Icon, info block
        // and title each use their own view's tag.
        icon.setTag(anim);
    }

    private void stopIconSpin(ImageView icon) {
        // The cast assumes nothing but an ObjectAnimator is ever put in this tag.
        ObjectAnimator anim = (ObjectAnimator) icon.getTag();

        if (anim != null) {
            anim.cancel();
            // Dropping the target releases the view. Rotation is reset because cancel leaves the
            // current angle in place.
            anim.setTarget(null);
            icon.setTag(null);
            icon.setRotationY(0f);
        }
    }

    private void startPulse(View view) {
        // Any earlier pulse on the view is stopped first, so every start begins from scale 1.
        stopPulse(view);
        // Grows to 103% over 1000 ms and then reverses, giving a 2000 ms full cycle.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.03f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.03f));
        anim.setDuration(1000);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();
        view.setTag(anim);
    }

    private void stopPulse(View view) {
        ObjectAnimator anim = (ObjectAnimator) view.getTag();

        if (anim != null) {
            anim.cancel();
            anim.setTarget(null);
            view.setTag(null);
            // Cancel leaves the scale wherever the pulse was, so both axes are set back to 1.
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    private void startColorPulse(TextView text) {
        stopColorPulse(text);
        // Animating "textColor" as an int calls setTextColor each frame, moving from the light
        // blue resource to the pink one and back.
        ObjectAnimator anim = ObjectAnimator.ofInt(text, "textColor",
                ResourcesCompat.getColor(text.getResources(), R.color.welnodex_blue_light, null),
                ResourcesCompat.getColor(text.getResources(), R.color.welnodex_pink, null));
        // ArgbEvaluator blends each colour channel separately. Plain int interpolation would pass
        // through unrelated colours.
        anim.setEvaluator(new ArgbEvaluator());
        anim.setDuration(1000);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();
        text.setTag(anim);
    }

    private void stopColorPulse(TextView text) {
        ObjectAnimator anim = (ObjectAnimator) text.getTag();

        if (anim != null) {
            anim.cancel();
            anim.setTarget(null);
            text.setTag(null);
            // Restores welnodex_blue_light, the pulse's start colour. This only happens when an
            // animator was tagged.
            int defaultColor = ResourcesCompat.getColor(text.getResources(), R.color.welnodex_blue_light, null);
            text.setTextColor(defaultColor);
        }
    }

    /**
     * Looks up the row's views once per created holder, so each bind reads fields instead of
     * searching the layout.
     */
    static class OfferViewHolder extends RecyclerView.ViewHolder {

        View infoBlock;
        ImageView icon;
        TextView title;
        TextView type;
        TextView description;
        TextView points;

        OfferViewHolder(View itemView) {
            super(itemView);
            infoBlock = itemView.findViewById(R.id.info_block);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            type = (TextView) itemView.findViewById(R.id.type);
            description = (TextView) itemView.findViewById(R.id.description);
            points = (TextView) itemView.findViewById(R.id.points);
        }
    }
}
