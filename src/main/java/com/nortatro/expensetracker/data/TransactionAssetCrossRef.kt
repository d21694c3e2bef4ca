/*
 * Pairs a transaction id with an asset id.
 */
package com.nortatro.expensetracker.data

import java.util.UUID

data class TransactionAssetCrossRef(
    val transactionId: UUID,
    val assetId: UUID
)
