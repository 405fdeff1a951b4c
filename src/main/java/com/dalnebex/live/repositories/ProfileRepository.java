package com.dalnebex.live.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnebex.live.util.AppHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Pinned game stories of the signed-in user. The pins are kept per user (by uid) in the "Pins"
 * preferences of the application, so they stay on this device only.
 */
public class ProfileRepository {

    /**
     * Returns false while nobody is signed in. Otherwise adds url to the user's pins, where a url
     * pinned twice is kept once, and returns true.
     */
    public boolean pinToGameStory(String url) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null)
            return false;

        // getStringSet's result must not be changed in place, so a copy is stored.
        Set<String> pins = new HashSet<>(getPreferences().getStringSet(user.getUid(), new HashSet<String>()));
        pins.add(url);
        getPreferences().edit().putStringSet(user.getUid(), pins).commit();
        return true;
    }

    /**
     * The story urls the signed-in user has pinned, in no particular order. Empty while nobody is
     * signed in.
     */
    public ArrayList<String> getPinnedGameStories() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null)
            return new ArrayList<>();

        return new ArrayList<>(getPreferences().getStringSet(user.getUid(), new HashSet<String>()));
    }

    private SharedPreferences getPreferences() {
        return AppHelper.getCurrentApplication().getSharedPreferences("Pins", Context.MODE_PRIVATE);
    }
}
