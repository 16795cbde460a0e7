/*
 * Hosts the app's whole navigation graph over one full-screen background image. The start
 * destination comes from the session's current user: login when there is none, week otherwise.
 * Screens only receive callbacks, and each callback becomes a navigate or popBackStack call on one
 * shared controller. Route arguments travel as path segments and are parsed back to Long.
 */
package com.quanerix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.quanerix.R
import com.quanerix.core.Session
import com.quanerix.ui.screens.AdminScreen
import com.quanerix.ui.screens.DayScreen
import com.quanerix.ui.screens.EntryFormMode
import com.quanerix.ui.screens.EntryFormScreen
import com.quanerix.ui.screens.LoginScreen
import com.quanerix.ui.screens.RegisterScreen
import com.quanerix.ui.screens.WeekScreen

@Composable
fun AppRoot() {
    val nav = rememberNavController()
    // collectAsState subscribes to Session.user, so a change recomposes AppRoot and recomputes
    // start.
    val user by Session.user.collectAsState()
    val start = if (user == null) "login" else "week"

    // The Image is composed before the NavHost, so every screen draws on top of the same
    // background.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Fond global
        Image(
            painter = painterResource(R.drawable.login_bg),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )

        NavHost(navController = nav, startDestination = start) {
            // Popping login inclusively leaves week at the bottom of the stack, so Back leaves the
            // app instead of returning to login.
            composable("login") {
                LoginScreen(
                    onLoggedIn = {
                        nav.navigate("week") { popUpTo("login") { inclusive = true } }
                    },
                    onRegister = { nav.navigate("register") }
                )
            }
            composable("register") {
                // Register sits above login on the stack, so popUpTo("login") inclusive removes
                // both and week becomes the only entry.
                RegisterScreen(
                    onDone = {
                        nav.navigate("week") { popUpTo("login") { inclusive = true } }
                    },
                    onBack = { nav.popBackStack() }
                )
            }

            // On logout the session is cleared before navigating, and week is popped so login
            // becomes the root again.
            composable("week") {
                WeekScreen(
                    onOpenDay = { epochDay -> nav.navigate("day/$epochDay") },
                    onAdmin = { nav.navigate("admin") },
                    onLogout = {
                        Session.clear()
                        nav.navigate("login") { popUpTo("week") { inclusive = true } }
                    }
                )
            }

            composable("day/{epochDay}") { backStack ->
                val epochDay = backStack.arguments?.getString("epochDay")?.toLongOrNull() ?: 0L
                DayScreen(
                    dateEpochDay = epochDay,
                    onBack = { nav.popBackStack() },
                    onAdd = { nav.navigate("entry/new/$epochDay") },
                    onEdit = { id -> nav.navigate("entry/edit/$id") }
                )
            }

            composable("entry/new/{epochDay}") { backStack ->
                val day = backStack.arguments?.getString("epochDay")?.toLongOrNull() ?: 0L
                // Neither callback passes data back; both only pop the form and return to the
                // screen that opened it.
                EntryFormScreen(
                    mode = EntryFormMode.New(day),
                    onCancel = { nav.popBackStack() },
                    onDone = { nav.popBackStack() }
                )
            }

            composable("entry/edit/{entryId}") { backStack ->
                val id = backStack.arguments?.getString("entryId")?.toLongOrNull() ?: 0L
                EntryFormScreen(
                    mode = EntryFormMode.Edit(id),
                    onCancel = { nav.popBackStack() },
                    onDone = { nav.popBackStack() }
                )
            }

            composable("admin") {
                AdminScreen(onBack = { nav.popBackStack() })
            }
        }
    }
}
