package com.dalbenia.mobile.designsystem.components

/** Named mood presets for the aurora. */
enum class AuroraMood { Default, Loading, Success, Error }
