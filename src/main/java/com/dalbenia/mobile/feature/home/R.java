package com.dalbenia.mobile.feature.home;

public final class R {
    private R() {}
}
