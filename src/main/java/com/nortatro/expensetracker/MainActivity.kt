/*
 * Starts the app: the single activity turns on edge-to-edge drawing, initializes Firebase and
 * fetches its analytics instance, then sets the Compose content to MainUI inside
 * ExpenseTrackerTheme.
 */
package com.nortatro.expensetracker

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.nortatro.expensetracker.ui.MainUI
import com.nortatro.expensetracker.ui.theme.ExpenseTrackerTheme
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.analytics

// The one preferences file of the app; AppDataStore reads and writes it.
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        this.enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        Log.d("MainActivity", "Firebase Analytics initialized")
        // Initialization comes before the analytics access on the next line, which needs a set-up
        // default app.
        FirebaseApp.initializeApp(this)
        // Read only to create the analytics instance; the value is discarded.
        Firebase.analytics
        setContent {
            ExpenseTrackerTheme {
                MainUI()
            }
        }
    }
}
