// Stand-in for recyclerview-animators' FadeInAnimator: the served 1.1.0 is written against an older
// RecyclerView.ItemAnimator than recyclerview-v7 28.0.0, so this hands on to DefaultItemAnimator, whose add is a fade-in.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
