/*
 * Holds account form input, defaulting to a blank name, avatar id 0 and no asset Uri.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri

data class AccountFormData(
    val name: String = "",
    val avatarId: Int = 0,
    val avatarAssetUri: Uri? = null
)
