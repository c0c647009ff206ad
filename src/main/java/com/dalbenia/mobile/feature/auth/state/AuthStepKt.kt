package com.dalbenia.mobile.feature.auth.state
