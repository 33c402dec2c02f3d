// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth is served, but only talks to Google Play services on a device).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in Google account. The public constructor is the stand-in's, for tests. */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String displayName, String email, String idToken, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Accounts a test hands over are fresh. */
    public boolean isExpired() {
        return false;
    }
}
