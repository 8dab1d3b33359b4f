/*
 * Gives BaseFragment a ButterKnife binder that binds nothing and unbinds nothing.
 */
package eu.mirinix;

import butterknife.ButterKnife;

public class BaseFragment$$ViewBinder<T extends eu.mirinix.BaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
  }

  @Override
  public void unbind(T target) {
  }
}
