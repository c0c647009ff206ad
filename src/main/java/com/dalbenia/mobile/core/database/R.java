package com.dalbenia.mobile.core.database;

public final class R {
    private R() {}
}
