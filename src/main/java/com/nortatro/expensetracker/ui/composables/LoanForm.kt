/*
 * Renders the loan create/edit form as a single lazy list: a fields item, one row per loan date,
 * and a footer item. The loan itself is not held here. Each edit builds a copy of `LoanFormData`
 * and hands it to `onUpdateData`, and the caller passes the new `data` back in. Local state only
 * decides whether the client sheet or a date dialog is open. Clients are loaded per selected user
 * from the repository. They feed both the selected-client row and the bottom sheet where one is
 * picked.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.util.DateFormatter
import java.time.Instant
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.coroutines.flow.first

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoanForm(
    data: LoanFormData,
    isEditing: Boolean = false,
    onValidationChange: (Boolean) -> Unit = {},
    onUpdateData: (LoanFormData) -> Unit
) {
    // Without a selected user the form renders nothing, because clients are looked up by that
    // user's id.
    val user = AppState.selectedUser ?: return
    val clientDetail = AppState.clientDetail
    
    // Remembered so the loaded clients survive recomposition; the effect below refills it, and the
    // sheet header receives the same list.
    val clientEntities = remember { mutableStateListOf<ClientEntity>() }
    val context = LocalContext.current
    val clientRepository = AppDataContainer(context).clientRepository
    
    // Keyed on `clientDetail`, so the list reloads whenever that client changes. `first()` takes
    // only the first emission, so later repository changes do not refresh this list. When creating
    // a loan from a client's detail, that client becomes the preselected one. When editing, the
    // loan's existing client is kept.
    LaunchedEffect(clientDetail) {
        clientEntities.clear()
        clientEntities.addAll(clientRepository.getAllClients(user.id).first())
        clientDetail?.let { initial ->
            if (!isEditing) {
                onUpdateData(data.copy(clientId = initial.id))
            }
        }
    }

    var showClientSheet by remember { mutableStateOf(false) }
    // Null means no date dialog is open; otherwise it names which of the loan's dates the dialog
    // edits.
    var currentPickerState by remember { mutableStateOf<DatePickerState?>(null) }

    val amountFocusRequester = remember { FocusRequester() }

    // Rebuilt on every recomposition from `data`. For example, creating a loan with no rejected
    // date yields two rows, Expected Return and Loan Date. Editing that same loan yields only
    // Expected Return, so the loan date can be changed only while creating.
    val dateItems = buildList {
        add(DateItem("Expected Return", DatePickerState.EXPECTED_DATE, data.expectedDate?.toEpochMilli()))
        if (!isEditing) {
            add(DateItem("Loan Date", DatePickerState.LOAN_DATE, data.loanDate.toEpochMilli()))
        }
        if (data.rejectedDate != null) {
            add(DateItem("Rejected Date", DatePickerState.REJECTED_DATE, data.rejectedDate?.toEpochMilli()))
        }
    }

    // Null while no client is chosen or the chosen id is not among the loaded clients; the fields
    // item then shows "Choose Client".
    val selectedClient = clientEntities.find { it.id == data.clientId }
    
    val focusManager = LocalFocusManager.current

    // The requester is remembered, so this runs once when the form enters composition. Focus is
    // requested only when creating, because the amount field that owns this requester is composed
    // only then.
    LaunchedEffect(amountFocusRequester) {
        if (!isEditing) {
            amountFocusRequester.requestFocus()
        }
    }

    LazyColumn {
        item {
            LoanFormFieldsContent(
                isEditing = isEditing,
                amountRequester = amountFocusRequester,
                onValidationChange = onValidationChange,
                data = data,
                onUpdateData = onUpdateData,
                onClientClick = { showClientSheet = true },
                selectedClient = selectedClient
            )
        }

        // Tapping a row stores its date type in `currentPickerState`, which opens the dialog at
        // the end of this function.
        items(dateItems.size) { index ->
            val item = dateItems[index]
            LoanFormDateRowContent(
                item = item,
                onShowDatePicker = { currentPickerState = it }
            )
        }

        item {
            LoanFormFooterContent(
                data = data,
                onUpdateData = onUpdateData,
                focusManager = focusManager,
                isEditing = isEditing
            )
        }
    }

    if (showClientSheet) {
        // Declared inside the `if`, so this state leaves composition when the sheet closes, and a
        // reopened sheet starts out of adding mode with an empty name.
        var addingClient by remember { mutableStateOf(false) }
        var clientName by remember { mutableStateOf("") }
        var isSavingClient by remember { mutableStateOf(false) }
        val coroutineScope = rememberCoroutineScope()
        
        // Keyed on `data` and `onUpdateData` so the lambda copies the current form data. A lambda
        // from an earlier composition would copy old data and drop edits made since. Selecting a
        // client also closes the sheet.
        val onClientSelected = remember(data, onUpdateData) {
            { id: UUID ->
                onUpdateData(data.copy(clientId = id))
                showClientSheet = false
            }
        }
        
        val onSheetDismiss = remember { { showClientSheet = false } }

        ModalBottomSheet(onDismissRequest = onSheetDismiss) {
            Column {
                Text(
                    "Choose Client",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.headlineMedium
                )
                Spacer(Modifier.height(8.dp))
                // The minimum height keeps the sheet from collapsing while the client list is
                // empty or still loading.
                LazyColumn(modifier = Modifier.defaultMinSize(minHeight = 200.dp)) {
                    item {
                        LoanFormClientSheetHeaderContent(
                            addingClient = addingClient,
                            clientName = clientName,
                            onClientNameChange = { clientName = it },
                            onAddingChange = { addingClient = it },
                            isSavingClient = isSavingClient,
                            onSavingChange = { isSavingClient = it },
                            coroutineScope = coroutineScope,
                            user = user,
                            clientRepository = clientRepository,
                            onClientSelected = onClientSelected,
                            clientEntities = clientEntities
                        )
                    }
                    // Only the client whose id matches the form's resolved client is marked
                    // selected.
                    items(clientEntities.size) { index ->
                        val client = clientEntities[index]
                        LoanFormClientItemContent(
                            client = client,
                            onClientSelected = onClientSelected,
                            isSelected = selectedClient?.id == client.id
                        )
                    }
                }
            }
        }
    }

    // The dialog opens on the date's current value, or on now when that date is unset; for
    // example, an unset expected date opens on the current time. The `else` branch covers the
    // rejected date.
    currentPickerState?.let { type ->
        val initialMillis = when (type) {
            DatePickerState.LOAN_DATE -> data.loanDate.toEpochMilli()
            DatePickerState.EXPECTED_DATE -> data.expectedDate?.toEpochMilli()
            else -> data.rejectedDate?.toEpochMilli()
        } ?: Instant.now().toEpochMilli()

        // Loan and rejected dates cannot be after now; expected and rejected dates cannot be
        // before the loan date.
        DateSelectionDialog(
            initialMillis = initialMillis,
            onDismiss = { currentPickerState = null },
            onConfirm = { millis ->
                val instant = Instant.ofEpochMilli(millis)
                val updatedData = when (type) {
                    // Only the date being edited is replaced; the confirmed epoch millis become an
                    // `Instant`.
                    DatePickerState.LOAN_DATE -> data.copy(loanDate = instant)
                    DatePickerState.EXPECTED_DATE -> data.copy(expectedDate = instant)
                    else -> data.copy(rejectedDate = instant)
                }
                onUpdateData(updatedData)
                currentPickerState = null
            },
            maxMillis = if (type == DatePickerState.LOAN_DATE || type == DatePickerState.REJECTED_DATE) Instant.now().toEpochMilli() else null,
            minMillis = if (type == DatePickerState.EXPECTED_DATE || type == DatePickerState.REJECTED_DATE) {
                // Converting the loan `Instant` through the system zone and back gives the same
                // instant, so this bound is simply the loan date's epoch millis.
                data.loanDate.atZone(ZoneOffset.systemDefault()).toInstant().toEpochMilli()
            } else null
        )
    }
}

/**
 * Lazy-list item with the client, amount, direction and label of the loan. Amount and direction
 * belong to the loan's first transaction, so they are shown only while creating a loan, and only
 * then is validity reported, by the amount field.
 */
@Composable
internal fun LoanFormFieldsContent(
    isEditing: Boolean,
    amountRequester: FocusRequester,
    onValidationChange: (Boolean) -> Unit,
    data: LoanFormData,
    onUpdateData: (LoanFormData) -> Unit,
    onClientClick: () -> Unit,
    selectedClient: ClientEntity?
) {
    Column {
        // Tapping the client row calls `onClientClick`, which in `LoanForm` opens the client
        // bottom sheet.
        ListItem(
            headlineContent = { Text(selectedClient?.name ?: "Choose Client") },
            supportingContent = { Text("Client") },
            leadingContent = { Avatar(assetId = selectedClient?.avatarAssetId) },
            modifier = Modifier.clickable(onClick = onClientClick)
        )
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (!isEditing) {
                // The amount is kept in `data` as a string. It is parsed to `BigDecimal`, which is
                // null when empty or unparseable. It is written back with `toPlainString`, so a
                // value such as 1E+3 is stored as "1000", and a null value is stored as an empty
                // string.
                AmountInputField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(amountRequester),
                    value = data.amount.toBigDecimalOrNull(),
                    onValueChange = { onUpdateData(data.copy(amount = it?.toPlainString() ?: "")) },
                    onUpdateValidity = onValidationChange
                )
                // Given means the money went out to the client, received means it came in.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both chips read the single `isIn` flag, so exactly one of them is selected
                    // at any time.
                    FilterChip(
                        selected = !data.isIn,
                        onClick = { onUpdateData(data.copy(isIn = false)) },
                        label = { Text("Given") }
                    )
                    FilterChip(
                        selected = data.isIn,
                        onClick = { onUpdateData(data.copy(isIn = true)) },
                        label = { Text("Received") }
                    )
                }
            }
            // A null label is shown as empty text; once typed into, and even after clearing, the
            // label is stored as a string rather than null.
            OutlinedTextField(
                value = data.label ?: "",
                onValueChange = { onUpdateData(data.copy(label = it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Label") },
                singleLine = true
            )
        }
    }
}

/**
 * One date of the loan; a tap opens the picker for it. An unset date reads "Not set".
 */
@Composable
internal fun LoanFormDateRowContent(
    item: DateItem,
    onShowDatePicker: (DatePickerState) -> Unit
) {
    ListItem(
        headlineContent = { Text(item.label) },
        trailingContent = { Text(item.date?.let { DateFormatter.formatDateTime(it) } ?: "Not set") },
        modifier = Modifier.clickable { onShowDatePicker(item.stateId) }
    )
}
