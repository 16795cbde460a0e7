/*
 * Holds the signed-in user as an observable StateFlow next to a plain token field; set replaces
 * both together, and clear resets both to null.
 */
package com.quanerix.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object Session {
    private val _user = MutableStateFlow<SessionUser?>(null)
    val user: StateFlow<SessionUser?> = _user
    var token: String? = null

    fun set(user: SessionUser, authToken: String? = null) {
        _user.value = user
        token = authToken
    }

    fun clear() {
        _user.value = null
        token = null
    }
}
