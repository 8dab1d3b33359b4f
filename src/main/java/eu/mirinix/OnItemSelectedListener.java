/*
 * Callback for a tapped list item and its position.
 */
package eu.mirinix;

public interface OnItemSelectedListener<T> {
    void onItemSelected(T item, final int position);
}
