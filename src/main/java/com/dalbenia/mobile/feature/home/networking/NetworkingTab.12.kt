package com.dalbenia.mobile.feature.home.networking
