/*
 * Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login), which no registry
 * here serves: only the members the app calls. It asks nothing of a network: LoginButton signs in
 * the account whose name and e-mail the user enters in a small dialog on the device; the account
 * id is derived from that e-mail (the same e-mail always gives the same id).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns whether the result belonged to a Facebook sign-in. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // The stand-in's sign-in runs in its own dialog and starts no activity, so no
            // activity result is ever one of its own.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
