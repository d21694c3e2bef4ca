/*
 * Renders the entries of a category dropdown and writes each choice into caller-owned state
 * holders. An optional add entry opens a selection dialog, a none entry clears the choice, and
 * each category gets its own entry; every click collapses the menu through the shared expanded
 * flag. With an empty category list, only the add entry can appear.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.nortatro.expensetracker.data.category.CategoryEntity
import java.util.UUID

internal class CategoryDropdownMenuContent(
    private val allowAddition: Boolean?,
    private val categories: List<CategoryEntity>,
    private val onPick: ((UUID?) -> Unit),
    private val dialogSelectionOpen: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>,
    private val picked: MutableState<CategoryEntity?>,
    private val ctx: Context
) {
    @Composable
    fun ColumnScope.Content() {
        // A null allowAddition counts as false, so the add entry and its divider stay hidden.
        if (allowAddition == true) {
            DropdownMenuItem(
                text = {
                    AddCategoryText()
                },
                onClick = remember {
                    {
                        dialogSelectionOpen.value = true
                        expanded.value = false
                    }
                },
                trailingIcon = {
                    AddCategoryTrailingIcon()
                }
            )
        }
        // With no categories, neither the none option nor the divider is shown.
        if (categories.isNotEmpty()) {
            if (allowAddition == true) {
                HorizontalDivider()
            }

            // Option that clears the current selection
            DropdownMenuItem(
                text = {
                    NoneOptionText()
                },
                onClick = remember(onPick) {
                    {
                        onPick(null)
                        picked.value = null
                        expanded.value = false
                    }
                }
            )

            // Keying remember on onPick and cat rebuilds a category's click handler only when one
            // of them changes.
            categories.forEach { cat ->
                DropdownMenuItem(
                    text = {
                        CategoryItemText(cat)
                    },
                    onClick = remember(onPick, cat) {
                        {
                            // The callback gets only the id, while picked stores the whole entity.
                            onPick(cat.id)
                            picked.value = cat
                            expanded.value = false
                        }
                    },
                    trailingIcon = {
                        CategoryItemTrailing(cat, ctx)
                    }
                )
            }
        }
    }
}
