/*
 * Supplies drawables for Html text: each image source gets an empty placeholder drawable at once,
 * and Picasso fills it later. When the bitmap arrives, it is wrapped, sized and put into the
 * placeholder. The text view's text is then set again so layout uses the new size. Each target
 * stays in the static set from the request until its result, so Picasso's weak reference does not
 * let it be collected.
 */
package eu.mirinix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the images of an HTML text (the &lt;img&gt; sources) with Picasso and shows each in the
 * text view once it has arrived.
 */
public class TextImageGetter implements Html.ImageGetter {
    // Picasso holds targets weakly: keep them until their image arrives or fails
    private static final Set<Target> pending = new HashSet<>();

    private final TextView textView;

    public TextImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The text draws this holder in place of the image. It has empty bounds until the bitmap
        // loads, so nothing shows before then.
        final ImageHolder holder = new ImageHolder();
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pending.remove(this);
                final BitmapDrawable image = new BitmapDrawable(textView.getResources(), bitmap);
                // The bitmap's pixel size is treated as dp and scaled by density, e.g. a bitmap
                // 100 pixels wide at density 2 is shown 200 px wide.
                final int width = DeviceUtils.dpToPx(textView.getContext(), bitmap.getWidth());
                final int height = DeviceUtils.dpToPx(textView.getContext(), bitmap.getHeight());
                image.setBounds(0, 0, width, height);
                holder.image = image;
                // The holder's own bounds must be set too, since the text layout sizes the image
                // from the holder, not from the inner drawable.
                holder.setBounds(0, 0, width, height);
                // set the text again so the view measures the loaded image
                textView.setText(textView.getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure the holder stays empty with zero size, so that source shows no image.
                pending.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before the load starts, because Picasso may deliver a cached bitmap at once and
        // onBitmapLoaded removes the target.
        pending.add(target);
        Picasso.with(textView.getContext()).load(source).into(target);
        return holder;
    }

    private static class ImageHolder extends Drawable {
        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the holder starts empty and later holds an image
            // whose transparency is not known.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
