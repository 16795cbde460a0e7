package com.quanerix.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** The screens draw white text over the dark login_bg, so the app runs on Material's dark scheme. */
@Composable
fun QuaneRixTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = darkColorScheme(), content = content)
}
