package com.dalbenia.mobile.core.network;

public final class R {
    private R() {}
}
