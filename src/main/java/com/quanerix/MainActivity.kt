/*
 * Hosts the app's Compose UI: on creation it sets the content to AppRoot wrapped in QuaneRixTheme,
 * and it keeps no state of its own.
 */
package com.quanerix

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.quanerix.ui.AppRoot
import com.quanerix.ui.theme.QuaneRixTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            QuaneRixTheme {
                AppRoot()
            }
        }
    }
}
