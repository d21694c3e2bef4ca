/*
 * Shows a modal bottom sheet form that creates or edits a category, with its name, income or
 * expense type, color and icon. The starting values come from an existing entity when editing,
 * otherwise from the supplied data, otherwise from blank defaults using the first palette color.
 * Each edit replaces the immutable form data with a copy, and that replacement redraws the sheet.
 * The submit button starts a coroutine that either updates the given entity or inserts a new row
 * for the selected user, and then passes the saved category to onSubmit.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.theme.categoryColors
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryFormBottomSheet(
    data: CategoryFormData? = null,
    entity: CategoryEntity? = null,
    showExpenseSwitch: Boolean = true,
    onSubmit: (CategoryEntity) -> Unit = {},
    onDismissRequest: () -> Unit,
) {
    // When no user is selected, the composable draws nothing and returns, so no sheet appears.
    val selectedUser = AppState.selectedUser ?: return
    var loading by remember { mutableStateOf(false) }
    // The entity takes precedence over data, and data takes precedence over the defaults. Because
    // remember has no keys, passing a different entity or data later does not reset a form that is
    // already shown.
    var formData by remember {
        mutableStateOf(
            if (entity != null) CategoryFormData(
                name = entity.name,
                color = Color(entity.color.toULong()),
                isIn = entity.isIn,
                icon = entity.icon
            ) else data ?: CategoryFormData(
                name = "",
                color = categoryColors[0],
                isIn = false
            )
        )
    }
    val context = LocalContext.current
    val container = AppDataContainer(context = context)
    val coroutineScope = rememberCoroutineScope()

    // Recomputed on each recomposition. It disables the button while the name is blank or a save
    // is running, so a second tap cannot start a second save. The same check is repeated inside
    // the coroutine.
    val valid = formData.name.isNotBlank() && !loading
    val isForUpdate = entity != null

    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismissRequest, sheetState = bottomSheetState) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "${if (isForUpdate) "Update" else "Add"} Category",
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(16.dp))
            // Input longer than 20 characters is rejected whole rather than cut short. Pasting a
            // 25-character string leaves the field unchanged.
            OutlinedTextField(value = formData.name, onValueChange = { value ->
                if (value.length > 20) return@OutlinedTextField
                formData = formData.copy(name = value)
            }, modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp), textStyle = MaterialTheme.typography.bodyMedium,
                label = { Text("Name") }, singleLine = true)
            // The type switch only appears when creating a category and the caller allows it. When
            // editing, isIn keeps the entity's value. The switch works in expense terms, so its
            // value is inverted: an expense sets isIn to false.
            if (showExpenseSwitch && !isForUpdate) ListItem(headlineContent = {
                Text("Type")
            }, trailingContent = {
                IncomeExpenseSwitch(
                    isExpense = !formData.isIn,
                    onCheckedChange = { isExpense -> formData = formData.copy(isIn = !isExpense) },
                )
            }, colors = ListItemDefaults.colors(containerColor = Color.Transparent))
            else Spacer(Modifier.height(16.dp))
            ListItem(headlineContent = {}, colors = ListItemDefaults.colors(containerColor = Color.Transparent))
            LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                item { }
                items(categoryColors.size) { index ->
                    val color = categoryColors[index]
                    // Selection is matched by exact Color equality. A stored color that is not in
                    // categoryColors therefore shows no swatch as selected until the user picks
                    // one.
                    val isSelected = color == formData.color
                    IconButton(onClick = { formData = formData.copy(color = color) }) {
                        // The selected swatch is drawn at 20% alpha, so the check mark, tinted
                        // with the full color, shows up against it.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .background(if (isSelected) color.copy(alpha = 0.2f) else color, CircleShape)
                        )
                        // Check mark fades in over the selected color swatch
                        AnimatedVisibility(visible = isSelected) {
                            Icon(
                                imageVector = ImageVector.vectorResource(R.drawable.rounded_check_24),
                                contentDescription = "Check Icon",
                                tint = color
                            )
                        }
                    }
                }
                item { }
            }
            Spacer(Modifier.height(16.dp))
            ListItem(headlineContent = {
                Text("Icon")
            }, colors = ListItemDefaults.colors(containerColor = Color.Transparent))
            // The icon picker receives the current color, so its tint follows the swatch the user
            // chose.
            IconPicker(
                picked = formData.icon,
                onPick = { icon -> formData = formData.copy(icon = icon) },
                color = formData.color
            )
            Spacer(Modifier.height(16.dp))
            Button(onClick = {
                coroutineScope.launch {

                    if (!valid) return@launch

                    // Stores the packed 64-bit Compose color as a Long. This is the reverse of
                    // Color(entity.color.toULong()) used when loading, so a saved color reads back
                    // exactly.
                    val color = formData.color.value.toLong()

                    // Setting loading to true recomposes the sheet with the button disabled. It is
                    // set back to false after onSubmit on both the update path and the insert
                    // path.
                    loading = true

                    val categoryRepository = container.categoriesRepository
                    // Editing path. copy keeps the entity's other fields, such as its key, and
                    // replaces only name, color, isIn and icon. The updated object itself is
                    // handed to onSubmit.
                    if (entity != null) {
                        val updatedEntity = entity.copy(
                            name = formData.name,
                            color = color,
                            isIn = formData.isIn,
                            icon = formData.icon
                        )
                        categoryRepository.updateCategory(updatedEntity)

                        onSubmit(updatedEntity)
                        loading = false
                        return@launch
                    }

                    // Insertion path. The new category is tied to the selected user's id, which
                    // was captured when the composable started.
                    categoryRepository.insertCategory(
                        formData.name,
                        color,
                        selectedUser.id,
                        formData.isIn,
                        formData.icon
                    )

                    // The first emission of the latest-category stream is taken, and then the
                    // first element of that emission. onSubmit therefore receives the row as
                    // stored rather than the form values. This read comes after the insert call
                    // returns.
                    onSubmit(
                        categoryRepository.getLatestCategoryStream().first().first()
                    )
                    loading = false
                }
            }, modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(), enabled = valid) {
                // The label follows the mode. "Update" is shown only when an entity was passed in.
                Text(if (isForUpdate) "Update" else "Add")
            }
        }
    }

}
