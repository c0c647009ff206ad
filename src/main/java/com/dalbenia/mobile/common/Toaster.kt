package com.dalbenia.mobile.common

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

enum class ToastKind { INFO, ERROR, SUCCESS }

data class Toast(val title: String, val message: String, val kind: ToastKind)

/**
 * App-wide toasts: any layer calls [show]; the UI collects [toasts] and draws each one.
 */
object Toaster {
    private val _toasts = MutableSharedFlow<Toast>(extraBufferCapacity = 16)
    val toasts: SharedFlow<Toast> = _toasts.asSharedFlow()

    fun show(title: String, message: String, kind: ToastKind = ToastKind.INFO) {
        _toasts.tryEmit(Toast(title, message, kind))
    }
}
