/*
 * Selects the animation token passed to the brain web view.
 */
package com.dalbenia.mobile.designsystem.components.brain

enum class BrainState { Reveal, Processing, Error }
