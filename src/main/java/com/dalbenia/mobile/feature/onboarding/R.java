package com.dalbenia.mobile.feature.onboarding;

public final class R {
    private R() {}
}
