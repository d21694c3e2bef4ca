/*
 * Builds a category picker from the AppState categories of one type. Three local states drive it:
 * expanded opens the menu, picked is what the button shows, and dialogSelectionOpen shows the
 * category form sheet. The menu body is built by CategoryDropdownMenuContent, which receives all
 * three states and the change callback. A category submitted from the sheet is appended to
 * AppState, picked and reported in that order. The small composables at the end are text and icon
 * pieces for the menu rows.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.CategoryFormBottomSheet
import com.nortatro.expensetracker.ui.composables.CategoryFormData
import com.nortatro.expensetracker.ui.composables.CategoryIcon
import com.nortatro.expensetracker.ui.composables.CategoryIconWithTextRow
import java.util.UUID

/**
 * Picks one category of the given type, or none. The menu can also open the category form; a
 * category added there is put in AppState and picked at once.
 */
@Composable
fun CategoryDropdown(
    onCategoryChange: (UUID?) -> Unit,
    categoryId: UUID?,
    isExpense: Boolean,
) {
    // The context is needed to resolve each category's icon resource, both on the button and in
    // the menu content.
    val ctx = LocalContext.current
    // Only the categories of the chosen type are offered.
    val categories = (if (isExpense) AppState.expenseCategories else AppState.incomeCategories) ?: emptyList()

    // Handed to the menu content as well, so the button, the menu and that content share one open
    // flag.
    val expanded = remember { mutableStateOf(false) }
    // Read only to show the sheet; the sheet's submit and dismiss both set it back to false.
    val dialogSelectionOpen = remember { mutableStateOf(false) }
    // Follows categoryId, so a pick cleared from outside (a type switch) shows as none here too.
    val picked = remember(categoryId, categories) { mutableStateOf(categories.find { it.id == categoryId }) }

    Box {
        TextButton(onClick = { expanded.value = true }) {
            val category = picked.value
            // A null pick shows the None text instead of a category row.
            if (category != null) CategoryIconWithTextRow(
                icon = category.getIconResource(ctx),
                color = Color(category.color.toULong()),
                text = category.name
            ) else NoneOptionText()
            Icon(Icons.Rounded.ArrowDropDown, contentDescription = "Pick Category")
        }
        // Dismissing only closes the menu; the pick stays as it was.
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Content is called with the menu-content object as receiver, built from this
            // composable's own state holders.
            with(
                CategoryDropdownMenuContent(
                    true, categories, onCategoryChange, dialogSelectionOpen, expanded, picked, ctx
                )
            ) { Content() }
        }
    }

    if (dialogSelectionOpen.value) {
        // The form is prefilled with this dropdown's type and shows no expense switch, so the type
        // cannot be changed there.
        CategoryFormBottomSheet(
            data = CategoryFormData(isIn = !isExpense),
            showExpenseSwitch = false,
            onSubmit = { category ->
                AppState.categories = (AppState.categories ?: emptyList()) + category
                picked.value = category
                onCategoryChange(category.id)
                dialogSelectionOpen.value = false
            },
            onDismissRequest = { dialogSelectionOpen.value = false }
        )
    }
}

/**
 * Fixed English label, not a string resource.
 */
@Composable
internal fun AddCategoryText() {
    Text("Add Category")
}

@Composable
internal fun AddCategoryTrailingIcon() {
    // The plus icon is loaded from a vector drawable resource.
    Icon(ImageVector.vectorResource(R.drawable.round_add_24), contentDescription = "Add Category")
}

@Composable
internal fun NoneOptionText() {
    Text("None")
}

@Composable
internal fun CategoryItemText(category: CategoryEntity) {
    Text(category.name)
}

@Composable
internal fun CategoryItemTrailing(category: CategoryEntity, ctx: Context) {
    // Icon in the category's own colour, drawn with unframed set to true.
    CategoryIcon(icon = category.getIconResource(ctx), color = Color(category.color.toULong()), unframed = true)
}
