/*
 * Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login), which no registry
 * here serves: only the members the app calls. It asks nothing of a network: LoginButton signs in
 * the account whose name and e-mail the user enters in a small dialog on the device; the account
 * id is derived from that e-mail (the same e-mail always gives the same id).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
