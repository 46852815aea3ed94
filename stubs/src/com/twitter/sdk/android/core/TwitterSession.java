/*
 * Stand-in for the Twitter Kit for Android (com.twitter.sdk.android:twitter-core), which no registry
 * here serves: only the members the app calls. It asks nothing of a network: TwitterLoginButton
 * signs in the account whose user name the user enters in a small dialog on the device; the user
 * id is derived from that name (the same name always gives the same id).
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
