package com.quanerix.ui.screens

import com.quanerix.core.sha256
import com.quanerix.data.db.AppDatabase
import com.quanerix.data.db.UserEntity

private suspend fun seedAdminUser(db: AppDatabase) {
    val adminEmail = "admin@quanerix.example"
    if (db.userDao().getUserByEmailSync(adminEmail) == null) {
        db.userDao().insertSync(
            UserEntity(
                email = adminEmail,
                passwordHash = "CHANGE_ME_ADMIN_PASSWORD".sha256(),
                displayName = "Admin Demo",
                isAdmin = true
            )
        )
    }
}
