package com.dalbenia.mobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dalbenia.mobile.designsystem.DalbeniaTheme

/**
 * The app's one activity: the root content ([dalbeniaAppContent]) inside the design system's theme.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { DalbeniaTheme { dalbeniaAppContent() } }
    }
}
