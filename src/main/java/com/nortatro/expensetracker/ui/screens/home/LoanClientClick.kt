/*
 * Binds a client to a click handler, giving a no-argument action that calls it with that client.
 */
package com.nortatro.expensetracker.ui.screens.home

import com.nortatro.expensetracker.data.client.ClientEntity

internal fun clientClickAction(
    onClick: (ClientEntity) -> Unit,
    client: ClientEntity
): () -> Unit = {
    onClick(client)
}
