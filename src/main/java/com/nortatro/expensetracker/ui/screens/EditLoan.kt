/*
 * Shows an edit screen for the loan held in AppState.editingLoan, pre-filling a LoanForm from it
 * and the selected user. LoanForm sends edits back into formData and reports validity into error,
 * which hides the save button while the form is invalid. On save, a LoanEntity built from the form
 * is written through the repository and mirrored into AppState.editingLoan, then onDone is called.
 * The saved flag blocks double submission and is cleared only when saving fails.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.loan.LoanRepository
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.LoanForm
import com.nortatro.expensetracker.ui.composables.LoanFormData
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import kotlinx.coroutines.launch

@Composable
fun EditLoanScreen(onDone: () -> Unit) {
    // With no selected user or no loan being edited, the screen renders nothing and never calls
    // onDone.
    val selectedUser = AppState.selectedUser ?: return
    val loan = AppState.editingLoan ?: return
    val loanRepo: LoanRepository =
        AppDataContainer(LocalContext.current).loanRepository

    // Set before the coroutine starts, so a second tap during an in-flight save is ignored; on
    // success it stays true.
    var saved by remember { mutableStateOf(false) }

    // Pre-fill from existing loan info
    var formData by remember {
        // Remembered without keys, so the form is seeded from the loan only once; later changes to
        // AppState.editingLoan do not re-fill it.
        mutableStateOf(
            LoanFormData(
                userId = selectedUser.id,
                id = loan.loanId,
                loanDate = loan.loanDate,
                expectedDate = loan.expectedDate,
                recoveryDate = loan.recoveryDate,
                clientId = loan.clientId,
                label = loan.label,
                description = loan.description,
                interestRate = loan.interestRate,
                rejectedDate = loan.rejectedDate,
                rejectedReason = loan.rejectedReason
            )
        )
    }

    val cScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // True while LoanForm reports the form invalid.
    var error by remember { mutableStateOf(false) }

    // The lambda reads formData and saved through their State objects, so each click uses the
    // values current at that moment rather than those from when it was remembered.
    val onClick =
        remember(cScope, loan, loanRepo, onDone) {
            {
                if (!saved) {
                    saved = true
                    cScope.launch {
                        try {
                            // Blank text fields are stored as null; for example a label of "  "
                            // becomes null. Only the id and these edited fields are passed, so the
                            // form's loanDate and recoveryDate are not written here.
                            val entity =
                                LoanEntity(
                                    id = loan.loanId,
                                    expectedDate = formData.expectedDate,
                                    clientId = formData.clientId,
                                    label = formData.label.takeIf { !it.isNullOrBlank() },
                                    description = formData.description.takeIf { !it.isNullOrBlank() },
                                    interestRate = formData.interestRate,
                                    rejectedDate = formData.rejectedDate,
                                    rejectedReason =
                                        formData.rejectedReason.takeIf { !it.isNullOrBlank() }
                                )
                            // If this throws, the catch below runs and AppState is left unchanged;
                            // the copy that follows keeps fields such as loanDate from the
                            // original loan.
                            loanRepo.updateLoan(entity)

                            // Update loan in app state
                            AppState.editingLoan =
                                loan.copy(
                                    expectedDate = entity.expectedDate,
                                    clientId = entity.clientId,
                                    label = entity.label,
                                    description = entity.description,
                                    interestRate = entity.interestRate,
                                    rejectedDate = entity.rejectedDate,
                                    rejectedReason = entity.rejectedReason
                                )

                            // Called only after both the repository and AppState hold the new
                            // values.
                            onDone()
                        } catch (e: Exception) {
                            // showSnackbar suspends until the message is dismissed, so saved stays
                            // true and clicks stay blocked until then.
                            snackbarHostState.showSnackbar("Failed to save loan")
                            saved = false
                        }
                    }
                }
            }
        }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            AnimatedVisibility(!error) {
                ExtendedFloatingActionButton(
                    onClick = onClick,
                    content = { Text("Save Changes") }
                )
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ScreenHeader(title = "Update Loan")
            // onValidationChange passes true for valid input, so error is its negation.
            LoanForm(
                data = formData,
                isEditing = true,
                onValidationChange = { error = !it },
                onUpdateData = { formData = it }
            )
        }
    }
}
