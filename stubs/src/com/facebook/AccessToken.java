/*
 * Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login), which no registry
 * here serves: only the members the app calls. It asks nothing of a network: LoginButton signs in
 * the account whose name and e-mail the user enters in a small dialog on the device; the account
 * id is derived from that e-mail (the same e-mail always gives the same id).
 */
package com.facebook;

public final class AccessToken {
    private final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }
}
