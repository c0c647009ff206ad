package com.dalbenia.mobile.feature.auth;

public final class R {
    private R() {}
}
