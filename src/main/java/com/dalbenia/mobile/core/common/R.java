package com.dalbenia.mobile.core.common;

public final class R {
    private R() {}
}
