/*
 * Renders the categories screen as a header, a row of filter chips, an animated category list and,
 * when the list is empty, a prompt whose button seeds categories for the current user. All mutable
 * UI state lives in the MutableState holders passed to the constructor, so the caller owns it and
 * sees every change: chips write the selected filter index, and list items receive the editing and
 * deleting holders to set. Seeding runs on the supplied coroutine scope and toggles the seeding
 * flag around the work.
 */
package com.nortatro.expensetracker.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.Seeder
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CategoriesContent(
    private val cats: List<CategoryEntity>,
    private val filters: List<FilterData>,
    private val selectedFilter: MutableIntState,
    private val context: Context,
    private val editingCategory: MutableState<CategoryEntity?>,
    private val deletingCategory: MutableState<CategoryEntity?>,
    private val scope: CoroutineScope,
    private val user: AccountEntity,
    private val seeding: MutableState<Boolean>
) {
    /**
     * Called like a composable function with the scaffold's padding; it reads only constructor
     * values, so a new instance is needed to show a different list.
     */
    @Composable
    operator fun invoke(contentPadding: PaddingValues) {
        Column(
            Modifier
                .padding(contentPadding)
                .fillMaxHeight()
        ) {
            ScreenHeader(title = "Categories")
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The chip's position in filters is its identity: index 1 is selected exactly when
                // selectedFilter holds 1.
                filters.forEachIndexed { idx, f ->
                    FilterChip(
                        selected = selectedFilter.intValue == idx,
                        onClick = { selectedFilter.intValue = idx },
                        label = { FilterChipLabel(f) },
                        leadingIcon = { FilterChipLeadingIcon(f) }
                    )
                }
            }
            // The lambda's cats is the target state being shown, which shadows the field so that
            // outgoing content keeps rendering its old list during the transition.
            AnimatedContent(cats, label = "Categories List") { cats ->
                CategoriesListContent(
                    categories = cats,
                    context = context,
                    editingCategory = editingCategory,
                    deletingCategory = deletingCategory
                )
            }
            // The empty prompt is placed below the list and takes the remaining height to centre
            // its text and button.
            if (cats.isEmpty()) {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "No categories found",
                        modifier = Modifier.padding(16.dp),
                        textAlign = TextAlign.Center
                    )
                    Button(
                        onClick = {
                            scope.launch {
                                // Setting the flag disables the button until seeding returns,
                                // which blocks a second tap from starting a parallel seed.
                                seeding.value = true
                                val categories = Seeder.seedCategories(context, user.id)
                                // Pushes the seeded list into the shared app state rather than
                                // this instance's cats, which cannot change.
                                AppState.categories = categories
                                seeding.value = false
                            }
                        },
                        enabled = !seeding.value
                    ) { Text("Find categories") }
                }
            }
        }
    }
}
