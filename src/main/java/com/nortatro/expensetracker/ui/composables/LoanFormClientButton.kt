package com.nortatro.expensetracker.ui.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.client.ClientRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoanFormClientButton(
    private val cScope: CoroutineScope,
    private val user: AccountEntity,
    private val clientRepo: ClientRepository,
    private val onChoose: (java.util.UUID) -> Unit,
    private val formName: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val clientEntities: SnapshotStateList<ClientEntity>
) : @Composable (() -> Unit) {

    @Composable
    override fun invoke() {
        // saving is set to true before launching and is never reset here.
        IconButton(
            onClick = {
                saving.value = true
                cScope.launch {
                    // The new client gets a random id, the current user's account, and formName as
                    // it is when the coroutine runs.
                    val entity = ClientEntity(
                        id = UUID.randomUUID(),
                        name = formName.value,
                        accountId = user.id
                    )
                    // The insert comes before the list add and onChoose, so the chosen id already
                    // exists in the repository. If the insert throws, neither of them runs.
                    clientRepo.insertClient(entity)
                    clientEntities.add(entity)
                    onChoose(entity.id)
                }
            },
            enabled = formName.value.isNotBlank()
        ) {
            Icon(Icons.Default.Check, contentDescription = "Add Client")
        }
    }
}
