/*
 * Callback for taps and long presses on a list row, given the row's view and its position.
 */
package org.welnodex;

import android.view.View;

interface ItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
