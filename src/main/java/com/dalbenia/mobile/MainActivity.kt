package com.dalbenia.mobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dalbenia.mobile.designsystem.DalbeniaTheme
import com.dalbenia.mobile.designsystem.components.ToastHost

/**
 * The app's one activity: the root content ([dalbeniaAppContent]) inside the design system's theme,
 * with the app-wide toasts drawn over it.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { DalbeniaTheme { ToastHost { dalbeniaAppContent() } } }
    }
}
