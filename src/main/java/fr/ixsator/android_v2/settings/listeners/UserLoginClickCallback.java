/*
 * Single-method hook that UserLoginClickListener invokes on each click of its view.
 */
package fr.ixsator.android_v2.settings.listeners;

public interface UserLoginClickCallback {
    public void onUserLoginClicked();
}
