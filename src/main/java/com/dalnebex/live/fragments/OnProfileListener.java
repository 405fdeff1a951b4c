/*
 * Four no-argument callbacks that a host activity implements. ProfileExternal requires it at
 * attach time.
 */
package com.dalnebex.live.fragments;

public interface OnProfileListener {
    void onShowStart();
    void onShowProfileInternal();
    void onShowSignUp();
    void onShowLogin();
}
