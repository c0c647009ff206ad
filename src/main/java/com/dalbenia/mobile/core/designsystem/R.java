package com.dalbenia.mobile.core.designsystem;

public final class R {
    private R() {}
}
