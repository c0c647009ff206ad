package com.dalbenia.mobile

/**
 * Where the root sends the user: a held session still loading its user, sign-in, onboarding or home.
 */
internal enum class Destination { Verifying, Auth, Onboarding, Home }
