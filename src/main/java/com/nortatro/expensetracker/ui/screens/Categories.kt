package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.CategoryFormBottomSheet
import com.nortatro.expensetracker.ui.composables.CategoryFormData
import kotlinx.coroutines.launch

/**
 * One segmented-button entry. The icon is a drawable resource id that is passed to
 * painterResource.
 */
data class FilterData(
    val text: String, val icon: Int
)

@Composable
fun CategoriesScreen() {
    /**
     * Without a selected user nothing is drawn. The account fallback in the tap handler below
     * depends on this user id.
     */
    val selectedUser = AppState.selectedUser ?: return
    val categories = AppState.categories
    val context = LocalContext.current
    val appDataContainer = AppDataContainer(context)
    val catsRepo = appDataContainer.categoriesRepository

    val showDialog = remember { mutableStateOf(false) }
    val categoryBeingEdited = remember { mutableStateOf<CategoryEntity?>(null) }
    val categoryBeingDeleted = remember { mutableStateOf<CategoryEntity?>(null) }
    val isAddingCategory = remember { mutableStateOf(false) }
    val selectedFilterIndex = remember { mutableIntStateOf(0) }

    /**
     * The remembered state is declared above this return. The filter choice and open sheets
     * therefore survive while the list is briefly null.
     */
    if (categories == null) {
        return
    }

    val filters = listOf(
        FilterData(text = "All", icon = R.drawable.round_compare_arrows_24),
        FilterData(text = "Income", icon = R.drawable.rounded_arrow_inward_24),
        FilterData(text = "Expense", icon = R.drawable.rounded_arrow_outward_24)
    )

    // Index into filters: 1 keeps income categories, 2 keeps expense categories
    val filteredCategories = when (selectedFilterIndex.intValue) {
        // isIn() true means income. Index 1 ("Income") keeps those categories and index 2
        // ("Expense") keeps the rest.
        1 -> categories.filter { it.isIn() }
        2 -> categories.filter { !it.isIn() }
        else -> categories
    }

    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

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
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .padding(top = 12.dp, start = 8.dp, end = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Gets both the full and the filtered list, so the counts can differ from what the
                // grid shows.
                CategoriesSize(categories, filteredCategories, AppState)
                HorizontalDivider()
                // There are three fixed columns. The filter row and the empty placeholder span all
                // three, so they sit alone on their rows. Category ids act as item keys and must
                // be unique within the list, because a lazy grid rejects duplicate keys.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    contentPadding = PaddingValues(bottom = 50.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = {
                        item(
                            span = { GridItemSpan(3) },
                            content = {
                                SingleChoiceSegmentedButtonRow(content = {
                                    filters.forEachIndexed { index, filter ->
                                        SegmentedButton(
                                            shape = SegmentedButtonDefaults.itemShape(
                                                index = index,
                                                count = filters.size
                                            ),
                                            onClick = {
                                                selectedFilterIndex.intValue = index
                                            },
                                            selected = selectedFilterIndex.intValue == index,
                                            label = {
                                                Row(
                                                    verticalAlignment = Alignment.CenterVertically,
                                                    horizontalArrangement = Arrangement.spacedBy(
                                                        6.dp
                                                    ),
                                                    content = {
                                                        Icon(
                                                            painter = painterResource(id = filter.icon),
                                                            contentDescription = null,
                                                            modifier = Modifier.size(16.dp)
                                                        )
                                                        Text(filter.text)
                                                    }
                                                )
                                            }
                                        )
                                    }
                                })
                            }
                        )
                        if (filteredCategories.isEmpty()) {
                            // This is shown only when the current filter leaves nothing. In that
                            // case the category items below emit no cells, so only this
                            // placeholder appears under the filter row.
                            item(
                                span = { GridItemSpan(3) },
                                content = {
                                    AppEmptyPlaceholder(
                                        icon = {
                                            Icon(
                                                painter = painterResource(R.drawable.rounded_category_search_24),
                                                contentDescription = null,
                                                tint = MaterialTheme.colorScheme.primary
                                            )
                                        },
                                        text = "There are no categories"
                                    )
                                }
                            )
                        }
                        items(
                            items = filteredCategories,
                            key = { it.id },
                            contentType = { "category" },
                            itemContent = { category ->
                                AppIconDetail(
                                    icon = MosaicIcons.Value[category.icon],
                                    iconContentDescription = category.defectiveIconName,
                                    iconTint = category.foregroundColor.toComposeColor(),
                                    iconBackgroundShape = category.backgroundIconShape.toMaterialShapes(),
                                    iconBackgroundColor = category.backgroundColor.toComposeColor(),
                                    label = category.name,
                                    modifier = Modifier
                                        .padding(horizontal = 6.dp)
                                        .combinedClickable(
                                            onLongClick = {
                                                categoryBeingDeleted.value = category
                                            },
                                            onClick = {
                                                val isIn =
                                                    filteredCategories.firstOrNull()?.isIn() ?: false
                                                val updatedCategories =
                                                    filteredCategories.filter { it.isIn() == isIn}
                                                AppState.transactionForm = TransactionFormDataState(
                                                    form = TransactionForm(
                                                        sourceId = selectedUser.userId,
                                                        isIn = isIn,
                                                        accounts = AppState.accounts?.filter { it.isIn == isIn } ?: emptyList(),
                                                        pickedAccountId = AppState.pickedAccountId ?: selectedUser.userId,
                                                        pickedCategoryId = category.id,
                                                        categories = updatedCategories
                                                    )
                                                )
                                            }
                                        )
                                )
                            }
                        )
                    }
                )
            }
        }
    )

    /**
     * A long press sets this field to open the dialog. Both callbacks clear it, and that removes
     * the dialog again.
     */
    if (categoryBeingDeleted.value != null) {
        DeleteDialog(
            categoryEntity = categoryBeingDeleted.value!!,
            onError = {
                coroutineScope.launch {
                    // The snackbar runs in this screen's scope, not the dialog's. Clearing
                    // categoryBeingDeleted right after takes DeleteDialog out of composition,
                    // which cancels any coroutine started in its own scope.
                    showCategoriesSnackbar(snackbarHostState)
                }
                categoryBeingDeleted.value = null
            },
            onClose = {
                categoryBeingDeleted.value = null
            }
        )
    }

    /**
     * The sheet stays open while an entity is set. Applying the changes and closing the sheet both
     * clear it.
     */
    if (categoryBeingEdited.value != null) {
        CategoryFormBottomSheet(
            categoryEntity = categoryBeingEdited.value!!,
            onApplyChanges = { updatedCategory ->
                AppState.categories = categories.map {
                    // The category is matched by id, so list order is kept. If no id matches, the
                    // list comes back unchanged.
                    if (it.id == updatedCategory.id) updatedCategory else it
                }
                categoryBeingEdited.value = null
            },
            onClose = {
                categoryBeingEdited.value = null
            }
        )
    }

    /**
     * New categories start as income only when the "Income" filter is selected. Under "All" or
     * "Expense" they start as non-income.
     */
    if (isAddingCategory.value) {
        CategoryFormBottomSheet(
            initialFormData = CategoryFormData(isIn = selectedFilterIndex.intValue == 1),
            onApplyChanges = { newCategory ->
                AppState.categories = categories + newCategory
                isAddingCategory.value = false
            },
            onClose = {
                isAddingCategory.value = false
            }
        )
    }
}

@Composable
fun DeleteDialog(
    categoryEntity: CategoryEntity,
    onError: () -> Unit,
    onClose: () -> Unit
) {
    // No dialog is shown when there is no category list, and the callbacks are then never invoked.
    val categories = AppState.categories ?: return

    val context = LocalContext.current
    val appDataContainer = AppDataContainer(context)

    // This scope belongs to the dialog. It is cancelled once the caller clears its state and the
    // dialog leaves composition.
    val coroutineScope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button(
                onClick = {
                    coroutineScope.launch {
                        val catsRepo = appDataContainer.categoriesRepository
                        // The in-memory list changes only after the repository call returns
                        // without throwing. On any failure the list stays as it was and onError
                        // reports it.
                        try {
                            catsRepo.deleteCategory(categoryEntity)
                            // The entity is removed by id from the list read when the dialog was
                            // composed. Other entries keep their order.
                            AppState.categories = categories.filterNot {
                                it.id == categoryEntity.id
                            }
                            // onClose is called last because it removes this dialog and so cancels
                            // the scope this block runs in.
                            onClose()
                        } catch (ex: Exception) {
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
