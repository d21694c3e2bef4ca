/*
 * Walks the selected account through a staged reset before the account itself can be deleted. A
 * warning dialog must be confirmed first. StepView then shows one deletion step at a time
 * (transactions, categories, loan clients), and each step can be deleted or skipped.
 * ResetDataScreen owns the shared progress state, stepIndex and doneSteps. StepView reports back
 * through onNext after a deletion, or through onSkip with whether the step had nothing left. Once
 * stepIndex passes the last step, a checklist appears and the account can be deleted only when
 * every step is done and another account exists, after which AppState and the stored selected id
 * move to that account.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.AssetManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@Composable
fun ResetDataScreen(onDone: () -> Unit) {
    // With no selected account nothing is composed; every repository call below is scoped to this
    // account's id.
    val selectedUser=AppState.selectedUser?: return
    val context= LocalContext.current
    // delSteps is remembered, so its delete and count lambdas keep the repositories and context
    // captured in the first composition.
    val container= AppDataContainer(context)
    val stepIndex= remember { mutableIntStateOf(0) } //holds the index of the current step
    val accountsRepository= container.accountsRepository
    val transactionRepository=container.transactionsRepository
    val categoryRepository=container.categoriesRepository
    val clientRepository=container.clientRepository
    // Stays null until the lookup below finishes, and also when the selected account is the only
    // one; either way the Delete Account button stays disabled.
    val nextAccountEntity= remember { mutableStateOf<AccountEntity?>(null) }
    LaunchedEffect(Unit) {
        // first() takes a single snapshot of the accounts stream, so accounts added while this
        // screen is open are not considered.
        val accountsEntityList=accountsRepository.getAllAccountsStream().first()
        val nextEntity=accountsEntityList.firstOrNull { it.id != selectedUser.id } //next account user
        nextAccountEntity.value=nextEntity
    }
    // One flag per entry of delSteps, in the same order. A flag turns true when its step is
    // deleted, or when it is skipped with zero records. All three must be true before the account
    // can be deleted.
    val doneSteps=remember { mutableStateListOf(false,false,false) }
    // Remembered so the Step instances stay the same across recompositions, which keeps StepView's
    // LaunchedEffect(step) from restarting. The transactions step removes images using asset ids
    // read from the cross references before the rows are deleted. The clients step reads avatar
    // ids before deleting the clients for the same reason.
    val delSteps= remember {
        listOf( //all steps
            Step(
                title = "Transactions & Loan Records", //no pre-requisite for step 1
                getCount = { transactionRepository.count(selectedUser.id) },
                delete = {
                    // delete images
                    val assetIds=transactionRepository.getUserTransactionsAssetCrossRefStream(selectedUser.id).first().map { it.assetId }
                    AssetManager.removeAssetImages(context,assetIds)
                    //delete transactions
                    transactionRepository.deleteAllTransactions(selectedUser.id)
                }
            ),
            Step(
                title = "Categories",
                preReq = "Transactions", //this is the essential step b4 this step
                preReqCleared = doneSteps[0],
                getCount = { categoryRepository.count(selectedUser.id) },
                delete = {
                    categoryRepository.deleteAllCategories(selectedUser.id)
                    AppState.categories = listOf() //refresh local category list
                }
            ),
            Step(
                title = "Loan Clients", //no pre-requisite for this step
                preReqCleared = doneSteps[2],
                getCount = { clientRepository.count(selectedUser.id) },
                delete = {
                    val assetIds=clientRepository.getAllClients(selectedUser.id).firstOrNull()?.mapNotNull { it.avatarAssetId }
                        ?: listOf() //get all asset ids related to each loan client profile pic (before the clients are deleted)
                    clientRepository.deleteAllClients(selectedUser.id)
                    AssetManager.removeAssetImages(context,assetIds) //delete all profile pics
                }
            ),
        )
    }
    val scope = rememberCoroutineScope()
    // Runs only from the Delete Account button. It returns without changing anything when no other
    // account is known, so this path never leaves AppState without a selected account.
    val handleDelete= {
        scope.launch {
            //switch to the remaining account before leaving
            val nextUser = nextAccountEntity.value ?: return@launch
            // The photo's asset row and the account point at each other: the photo goes first.
            selectedUser.avatarAssetId?.let {
                // The account is saved with avatarAssetId cleared before its image is removed, so
                // the account row is already detached when the asset goes.
                accountsRepository.updateAccount(selectedUser.copy(avatarAssetId = null))
                AssetManager.removeAssetImages(context, listOf(it))
            }
            accountsRepository.deleteAccount(selectedUser)
            // From here on AppState points at the remaining account, so anything reading
            // AppState.selectedUser sees it rather than the deleted one.
            AppState.selectedUser = nextUser
            // The next account is stored as well, so the next launch does not look for the deleted
            // one, and its categories and payment data replace the deleted account's in AppState.
            val appDataStore = AppDataStore(context)
            appDataStore.updateSelectedUserId(nextUser.id)
            loadUserData(nextUser.id, accountsRepository, categoryRepository, appDataStore, container.paymentsRepository)
            // onDone is called only after loadUserData returns, so the caller leaves this screen
            // with the new account already selected.
            onDone()
        }
    }
    // warningIgnored becomes true only through the dialog's confirm, while warningShown is cleared
    // by either button. After Back both are false and the Scaffold body stays empty while onDone
    // takes effect.
    var warningIgnored by remember { mutableStateOf(false) }
    var warningShown by remember { mutableStateOf(true) }
    Scaffold {
        if(warningIgnored) { //acknowledge first, then show your data appropriately
            Column(Modifier.padding(it)) {
                ScreenHeader("Reset Data")
                // stepIndex runs from 0 to delSteps.size; the value equal to size shows the final
                // checklist instead of a step.
                if (stepIndex.intValue < delSteps.size) { //step-by-step deletion check
                    val index = stepIndex.intValue
                    val step = delSteps[index]
                    // On skip, the following step is jumped over too when it has a preReq and the
                    // current step is not completed. Only Categories has a preReq. Skipping
                    // Transactions with 5 records moves stepIndex from 0 to 2 and leaves
                    // Categories unchecked. Skipping it with 0 records moves to 1 and marks it
                    // done. Skipping the last step adds 1 and reaches the checklist.
                    StepView(step,
                        onNext = { //the current step was deleted
                            stepIndex.intValue++
                            doneSteps[index] = true
                        },
                        onSkip = { unitDeleteCompleted-> //the current step was skipped
                            val nextIndex= if(stepIndex.intValue < (delSteps.size-1)) index+1 else null
                            if (nextIndex!=null && delSteps[nextIndex].preReq!=null && !unitDeleteCompleted)
                            //met a pre requisite scenario (with incomplete requisite)
                                    stepIndex.intValue+=2 //skipping next step
                            else stepIndex.intValue+=1
                            if(unitDeleteCompleted) doneSteps[index]=true
                        }
                    )
                } else { //final account deletion step
                    // stepIndex only moves forward, so one step skipped with records left keeps
                    // this false for the rest of this visit to the screen.
                    val ready = doneSteps.all { it }
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Column(Modifier.fillMaxWidth()) {
                            HorizontalDivider()
                            // Read-only checklist: onCheckedChange is null, so the checkboxes only
                            // mirror doneSteps.
                            delSteps.forEachIndexed { index, step ->
                                ListItem (
                                    headlineContent = { Text(step.title) },
                                    supportingContent = { step.preReq?.let { Text("Requires $it") } },
                                    trailingContent = { Checkbox(checked = doneSteps[index], onCheckedChange = null) }
                                )
                                HorizontalDivider()
                            }
                        }
                        // The weight pushes the buttons to the bottom of the full-height column.
                        Spacer(modifier = Modifier.weight(1f))
                        // Return leaves without deleting the account, and any step already deleted
                        // stays deleted.
                        Button(onClick = onDone) {
                            Text("Return")
                        }
                        // Enabled only with a known next account and all steps done. The texts
                        // below name the missing condition, and the last-account message takes
                        // priority.
                        TextButton(
                            onClick = {
                                handleDelete()
                            },
                            enabled = nextAccountEntity.value != null && ready,
                            colors = ButtonDefaults.textButtonColors().copy(
                                contentColor = MaterialTheme.colorScheme.error
                            )
                        ) {
                            Text("Delete Account")
                        }
                        if (nextAccountEntity.value == null)
                            Text("You can not delete the last account", style = MaterialTheme.typography.bodySmall)
                        else if (!ready)
                            Text("You have not completed all steps", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        else if(warningShown){
            // Back calls onDone to leave the screen, while confirm reveals the steps.
            WarningDialog(
                onBack = {
                    onDone()
                    warningShown=false
                },
                onConfirm = {
                    warningShown=false
                    warningIgnored=true
                }
            )
        }
    }
}


@Composable
private fun StepView(step: Step, onNext: () -> Unit, onSkip: (Boolean) -> Unit) {
    // -1 marks a count not loaded yet. The card then shows Loading and hides the Skip and Delete
    // buttons until the real count arrives.
    val count= remember { mutableIntStateOf(-1) }
    val deleted= remember { mutableStateOf(false) }
    val deleting= remember { mutableStateOf(false) }
    // Keyed on step because the same StepView call site is reused for every step. Without the
    // reset, the remembered count and deleted flag would carry the previous step's values.
    LaunchedEffect(step) {
        count.intValue=-1
        deleted.value=false
        // Only the first emission of the count stream is used, so the number shown is not
        // refreshed while the step is open.
        count.intValue=step.getCount().first()
    }
    val scope = rememberCoroutineScope()
    val handleDelete={
        if(!(deleted.value || deleting.value)) {
            deleting.value=true
            //remove asset images and all other relevant details
            scope.launch {
                step.delete()
                deleting.value=false
                deleted.value=true
            }
        }
    }
    // Skip reports true only when the loaded count is 0. The button is hidden while count is -1,
    // so a step that is still loading is never reported as completed.
    val handleSkip= {
        //a step with nothing to delete counts as completed
        onSkip(count.intValue==0)
    }
    // After a deletion, Deleted stays on screen for 1.5 seconds before onNext advances. The effect
    // restarts on every change of deleted, and the reset to false does nothing here.
    LaunchedEffect(deleted.value) {
        if(deleted.value) {
            delay(1500)
            onNext()
        }
    }
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ElevatedCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Animates when count changes, mainly the switch from -1 to the loaded number. The
            // Deleted text swaps in without animation because deleted is not part of the target
            // state.
            AnimatedContent(count.intValue, label = "Step Count Ready Anim") { currentCount ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(step.title, style = MaterialTheme.typography.titleMedium)
                    if (currentCount < 0) Text("Loading...")
                    else if (deleted.value) Text("Deleted")
                    else {
                        Text("$currentCount record(s)")
                        Row {
                            TextButton(onClick = handleSkip) { Text("Skip") }
                            Button(onClick = handleDelete, enabled = !deleting.value) { Text("Delete") }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun WarningDialog(onBack: () -> Unit, onConfirm: () -> Unit) {
    // The confirm button stays disabled until this box is ticked.
    val isChecked= remember { mutableStateOf(false)}
    // onDismissRequest does nothing, so tapping outside or pressing back keeps the dialog open;
    // only Back or a confirmed Sure closes it.
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            Button(onClick = onConfirm, enabled = isChecked.value,
                colors = ButtonDefaults.buttonColors().copy(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )) {
                Text("Sure", maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        dismissButton = {
            TextButton(onBack) { Text("Back") }
        },
        title = { Text("Warning") },
        text = {
            Column {
                Text("All the reset actions performed here are irreversible. All the relevant data for the currently active account will be deleted based on your following actions. This does not delete the data for other accounts.")
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = isChecked.value,
                        onCheckedChange = { isChecked.value = it }
                    )
                    Text("I understand the consequences")
                }
            }
        }
    )
}
