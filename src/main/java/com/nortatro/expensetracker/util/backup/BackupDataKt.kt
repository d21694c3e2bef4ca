/*
 * Registers ten entity classes as polymorphic subclasses of Any for kotlinx.serialization, so a
 * format built with backupSerializersModule can encode and decode values declared as Any by
 * recording and resolving their concrete type.
 */
@file:JvmName("BackupDataKt")

package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.TransactionAssetCrossRef
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentMethodAccountCrossRef
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

val backupSerializersModule = SerializersModule {
    // Lookup applies only where the declared type is Any; serializing or decoding an unlisted
    // class throws SerializationException, and each listed class needs a generated serializer.
    polymorphic(Any::class) {
        // Ten classes, listed in the same order as the BackupTableName entries.
        subclass(AccountEntity::class)
        subclass(CategoryEntity::class)
        subclass(ClientEntity::class)
        subclass(LoanEntity::class)
        subclass(TransactionEntity::class)
        subclass(Asset::class)
        subclass(TransactionAssetCrossRef::class)
        subclass(PaymentAccountEntity::class)
        subclass(PaymentMethodEntity::class)
        subclass(PaymentMethodAccountCrossRef::class)
    }
}
