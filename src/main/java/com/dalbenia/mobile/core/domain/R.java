package com.dalbenia.mobile.core.domain;

public final class R {
    private R() {}
}
