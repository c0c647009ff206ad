package com.dalbenia.mobile.core.data;

public final class R {
    private R() {}
}
