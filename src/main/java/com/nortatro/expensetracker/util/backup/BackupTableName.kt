/*
 * Names each backup table; every constant serializes as its @SerialName string, so backup keys
 * hold those strings rather than the constant names.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BackupTableName {
    @SerialName("accounts")
    ACCOUNTS,
    
    @SerialName("categories")
    CATEGORIES,
    
    @SerialName("clients")
    CLIENTS,
    
    @SerialName("loans")
    LOANS,
    
    @SerialName("transactions")
    TRANSACTIONS,
    
    @SerialName("assets")
    ASSETS,
    
    /**
     * Renaming any serial name stops backups written with the old key from decoding.
     */
    @SerialName("transactionassetcrossref")
    TRANSACTION_ASSET_CROSSREF,
    
    @SerialName("payment_accounts")
    PAYMENT_ACCOUNTS,
    
    @SerialName("payment_methods")
    PAYMENT_METHODS,
    
    @SerialName("payment_method_account_crossref")
    PAYMENT_METHOD_ACCOUNT_CROSSREF
}
