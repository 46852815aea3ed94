/*
 * Stand-in for the Twitter Kit for Android (com.twitter.sdk.android:twitter-core), which no registry
 * here serves: only the members the app calls. It asks nothing of a network: TwitterLoginButton
 * signs in the account whose user name the user enters in a small dialog on the device; the user
 * id is derived from that name (the same name always gives the same id).
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
