/*
 * Hook that UserLogoutClickListener runs only after the user confirms logout.
 */
package fr.ixsator.android_v2.settings.listeners;

public interface UserLogoutClickCallback {
    public void onUserLogoutClicked();
}
