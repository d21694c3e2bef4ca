/*
 * Loads the native expensetracker library when the class is first used, exposing
 * getEncryptionCode.
 */
package com.nortatro.expensetracker.util.backup

class NativeEncryptionCodeMan {
    external fun getEncryptionCode(): String

    companion object {
        init {
            System.loadLibrary("expensetracker")
        }
    }
}
