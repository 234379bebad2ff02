/*
 * Contract for an object that registers itself for the local user-profile-saved broadcast; NO_OP
 * registers nothing.
 */
package fr.ixsator.android_v2.settings;

public interface SaveUserPreferencesListener {

    String USER_PROFILE_SAVED_ACTION = "my-event";

    SaveUserPreferencesListener NO_OP = new SaveUserPreferencesListener() {
        @Override
        public void register() {
        //dummy
        }

    };

    void register();
}
