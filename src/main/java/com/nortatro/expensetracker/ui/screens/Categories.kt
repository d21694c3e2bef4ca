/*
 * Shows the selected user's categories in a three-column grid, filtered to all, income or expense,
 * and lets the user add, edit and delete them. CategoriesScreen holds the UI state in remembered
 * MutableState holders and passes them to the grid and the sheets, so a tap or long press in the
 * grid sets a holder and the matching sheet or dialog appears on the next composition. Every
 * change is written back by assigning a new list to AppState.categories. Deletion also goes
 * through the categories repository first, and a failure there ends in a snackbar instead of a
 * list change.
 */
package com.nortatro.expensetracker.ui.screens

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.CategoryFormBottomSheet
import com.nortatro.expensetracker.ui.composables.CategoryFormData
import com.nortatro.expensetracker.ui.composables.CategoryIconWithText
import kotlinx.coroutines.launch

@Composable
fun CategoriesScreen() {
    /**
     * Without a selected user nothing is drawn. Re-seeding in the content below uses this user
     * id.
     */
    val selectedUser = AppState.selectedUser ?: return
    // A null list means there is nothing to draw yet. The null check comes after the remember
    // calls, so those holders are created and kept in the same order whether or not the list has
    // loaded.
    val categories = AppState.categories
    val context = LocalContext.current
    val appDataContainer = AppDataContainer(context)
    val catsRepo = appDataContainer.categoriesRepository

    // Each holder is passed down as MutableState rather than as a value, so the grid, the sheets
    // and the dialog can write to it and this screen recomposes to react.
    val showDialog = remember { mutableStateOf(false) }
    val categoryBeingEdited = remember { mutableStateOf<CategoryEntity?>(null) }
    val categoryBeingDeleted = remember { mutableStateOf<CategoryEntity?>(null) }
    val isAddingCategory = remember { mutableStateOf(false) }
    val selectedFilterIndex = remember { mutableIntStateOf(0) }
    val seeding = remember { mutableStateOf(false) }

    if (categories == null) {
        return
    }

    // selectedFilterIndex indexes this list. The filtering below and the default isIn of a new
    // category both rely on Income being at index 1 and Expense at index 2.
    val filters = listOf(
        FilterData(label = "All", icon = R.drawable.round_compare_arrows_24),
        FilterData(label = "Income", icon = R.drawable.rounded_arrow_inward_24),
        FilterData(label = "Expense", icon = R.drawable.rounded_arrow_outward_24)
    )

    // Index into filters: 1 keeps income categories, 2 keeps expense categories
    val filteredCategories = when (selectedFilterIndex.intValue) {
        // isIn true means income. Index 1 ("Income") keeps those categories and index 2
        // ("Expense") keeps the rest.
        1 -> categories.filter { it.isIn }
        2 -> categories.filter { !it.isIn }
        else -> categories
    }

    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // CategoriesContent returns a function that is called at once with the Scaffold padding. It
    // gets the already filtered list plus the state holders, including seeding and the selected
    // user.
    Scaffold(
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    isAddingCategory.value = true
                },
                content = {
                    Icon(painter = painterResource(R.drawable.round_add_24), contentDescription = null)
                }
            )
        },
        content = { contentPadding ->
            CategoriesContent(
                cats = filteredCategories,
                filters = filters,
                selectedFilter = selectedFilterIndex,
                context = context,
                editingCategory = categoryBeingEdited,
                deletingCategory = categoryBeingDeleted,
                scope = coroutineScope,
                user = selectedUser,
                seeding = seeding
            )(contentPadding)
        }
    )

    // The dialog stays up while categoryBeingDeleted is non-null. It is cleared on success through
    // onClose, on failure through onError, or when the user cancels.
    if (categoryBeingDeleted.value != null) {
        DeleteDialog(
            categoryEntity = categoryBeingDeleted.value!!,
            onError = {
                coroutineScope.launch {
                    // Showing a snackbar suspends until it is dismissed, so it runs in this
                    // screen's scope. The deletion state is cleared right away without waiting for
                    // it.
                    showCategoryInUseSnackbar(snackbarHostState)
                }
                categoryBeingDeleted.value = null
            },
            onClose = {
                categoryBeingDeleted.value = null
            }
        )
    }

    // The sheet is keyed on the entity being edited. Submitting or dismissing clears the holder,
    // which removes the sheet.
    if (categoryBeingEdited.value != null) {
        CategoryFormBottomSheet(
            entity = categoryBeingEdited.value!!,
            onSubmit = { updatedCategory ->
                AppState.categories = categories.map {
                    // Replaces by id and keeps the list order. For ids 1, 2, 3 and an updated 2
                    // the result is 1, new 2, 3. If no id matches, the list is unchanged.
                    if (it.id == updatedCategory.id) updatedCategory else it
                }
                categoryBeingEdited.value = null
            },
            onDismissRequest = {
                categoryBeingEdited.value = null
            }
        )
    }

    // A new category starts as income only when the Income filter is selected, so under All or
    // Expense it starts as expense. It is appended at the end, and its id must not already be in
    // the list, because the grid uses ids as keys.
    if (isAddingCategory.value) {
        CategoryFormBottomSheet(
            data = CategoryFormData(isIn = selectedFilterIndex.intValue == 1),
            onSubmit = { newCategory ->
                AppState.categories = categories + newCategory
                isAddingCategory.value = false
            },
            onDismissRequest = {
                isAddingCategory.value = false
            }
        )
    }
}

/**
 * There are three fixed columns. Category ids act as item keys and must be unique within the list,
 * because a lazy grid rejects duplicate keys. A tap opens the category for editing, a long press
 * asks to delete it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CategoriesListContent(
    categories: List<CategoryEntity>,
    context: Context,
    editingCategory: MutableState<CategoryEntity?>,
    deletingCategory: MutableState<CategoryEntity?>
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        contentPadding = PaddingValues(bottom = 50.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = {
            items(
                items = categories,
                key = { it.id },
                contentType = { "category" },
                itemContent = { category ->
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 6.dp)
                            .combinedClickable(
                                onLongClick = {
                                    deletingCategory.value = category
                                },
                                onClick = {
                                    editingCategory.value = category
                                }
                            )
                    ) {
                        // toULong makes Color read the stored number as a packed Compose color
                        // value, not as a 32-bit ARGB int.
                        CategoryIconWithText(
                            icon = category.getIconResource(context),
                            color = Color(category.color.toULong()),
                            text = category.name
                        )
                    }
                }
            )
        }
    )
}

/**
 * Renders only the filter's label text.
 */
@Composable
fun FilterChipLabel(filter: FilterData) {
    Text(filter.label)
}

/**
 * A null content description makes accessibility services treat the icon as decorative. It is
 * drawn at a fixed 16 dp.
 */
@Composable
fun FilterChipLeadingIcon(filter: FilterData) {
    Icon(
        painter = painterResource(id = filter.icon),
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
}

/**
 * Asks for confirmation, deletes the category through the repository and then removes it from
 * AppState.categories. Any exception from the delete is reported through onError instead.
 */
@Composable
fun DeleteDialog(
    categoryEntity: CategoryEntity,
    onError: () -> Unit,
    onClose: () -> Unit
) {
    // Nothing is drawn while the list is null. The list read here is the one filtered after a
    // successful delete.
    val categories = AppState.categories ?: return

    val context = LocalContext.current
    val appDataContainer = AppDataContainer(context)

    val coroutineScope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button(
                onClick = {
                    coroutineScope.launch {
                        // A new container is built during composition, and the repository is taken
                        // from it only when Delete is pressed.
                        val catsRepo = appDataContainer.categoriesRepository
                        try {
                            // The repository delete runs first. The in-memory list is filtered
                            // only after it returns, so a failed delete leaves AppState.categories
                            // as it was.
                            catsRepo.deleteCategory(categoryEntity)
                            AppState.categories = categories.filterNot {
                                it.id == categoryEntity.id
                            }
                            // Closing comes after the state update, so the caller clears its
                            // deletion holder only once the category is gone from the list.
                            onClose()
                        } catch (ex: Exception) {
                            // Every exception is caught and reported through onError. The caller
                            // shows a snackbar and closes the dialog.
                            onError()
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors().copy(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                ),
                content = {
                    Text("Delete")
                }
            )
        },
        dismissButton = {
            Button(
                onClick = onClose,
                content = {
                    Text("Cancel")
                }
            )
        },
        title = {
            Text("Delete ${categoryEntity.name}")
        },
        text = {
            Text("Are you sure you want to delete the category ${categoryEntity.name}?")
        }
    )
}
