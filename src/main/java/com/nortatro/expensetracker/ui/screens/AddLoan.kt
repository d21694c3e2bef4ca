/*
 * Shows a form for entering a new loan. When Add is pressed, it stores a loan row, one transaction
 * tied to that loan carrying the amount and direction, and an asset record for each attached
 * image. The form reports its data and its validity back into remembered state, which the submit
 * handler reads. Saving runs in a coroutine from the composition's scope. The saved flag blocks
 * repeat submits while a save is running, and a failure removes the loan row and shows a snackbar.
 */
package com.nortatro.expensetracker.ui.screens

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
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.LoanFormData
import com.nortatro.expensetracker.ui.composables.LoanForm
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.util.AssetManager
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.launch

@Composable
fun AddLoanScreen(onDone: () -> Unit) {
    // With no selected user the screen draws nothing at all.
    val selectedUser = AppState.selectedUser ?: return
    val context = LocalContext.current
    val container = AppDataContainer(context)
    val loanRepository = container.loanRepository
    val transactionsRepository = container.transactionsRepository

    // The form starts out tied to the selected user's id.
    var formData by remember { mutableStateOf(LoanFormData(userId = selectedUser.id)) }
    var error by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    val snackbarHostState = remember { SnackbarHostState() }

    // The keys leave out formData, error and saved, but the lambda reads these delegated state
    // properties when it runs, so it sees their current values.
    val handleSubmit: () -> Unit = remember(scope, loanRepository, transactionsRepository, context, onDone) {
        {
            scope.launch {
                // Skip when the form is invalid or a save has already started
                if (error || saved) return@launch
                // The flag is set before the first suspending call, so a second tap that launches
                // another coroutine returns early. It is cleared only on failure, so after a
                // successful save the button stays inert.
                saved = true

                var insertedLoan: LoanEntity? = null
                try {
                    val loanId = UUID.randomUUID()

                    val newLoan = LoanEntity(
                        id = loanId,
                        expectedDate = formData.expectedDate,
                        clientId = formData.clientId,
                        label = formData.label,
                        description = formData.description,
                        interestRate = formData.interestRate,
                    )

                    loanRepository.insertLoan(newLoan)
                    // This is assigned only after the insert returns, so the catch block deletes a
                    // loan only if it was really stored.
                    insertedLoan = newLoan

                    val transId = UUID.randomUUID()

                    // The transaction takes the loan's date as its creation time and has no
                    // description or category. If the amount cannot be turned into a BigDecimal,
                    // the error lands in the catch below.
                    transactionsRepository.insertTransaction(
                        id = transId,
                        amount = BigDecimal(formData.amount),
                        isIn = formData.isIn,
                        userId = formData.userId,
                        description = null,
                        categoryId = null,
                        createdAt = formData.loanDate,
                        loanId = loanId,
                    )

                    // Each image is copied first and then linked to the transaction. A failure
                    // partway through also goes to the catch.
                    formData.assets.forEach { uri ->
                        val fileName = AssetManager.saveAssetImage(context, uri)
                        transactionsRepository.insertAsset(transId, fileName)
                    }
                    onDone()
                } catch (e: Exception) {
                    // A loan row already stored is deleted again (its transaction and asset links go
                    // with it by cascade), so a retry does not store the loan twice.
                    insertedLoan?.let { loanRepository.deleteLoan(it) }
                    snackbarHostState.showSnackbar(message = "Failed to save loan")
                    saved = false
                }
            }
        }

    }

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }, floatingActionButton = {
        ExtendedFloatingActionButton(onClick = handleSubmit, content = { Text("Add") })
    }, content = { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ScreenHeader("Add Loan")
            // The form reports whether it is valid. Storing the negation in error is what makes
            // submit skip invalid input.
            LoanForm(data = formData, onValidationChange = {
                error = !it
            }, onUpdateData = { formData = it })
        }
    })
}
