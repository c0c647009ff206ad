/*
 * Lists the four lock states that a lesson can be in.
 */
package com.dalbenia.mobile.feature.home.components.ruta

enum class LessonLock { OPEN, PARTIAL, SOON, VIP }
