/*
 * Tests the repositories on the Room database, after resetApp before each test and blocking on
 * each flow's first value. One test covers transactions in seeded categories and their asset
 * links, and one covers loan sums and resolution through the LoanStatus view, cancellation and
 * deletion. A third covers payment account and method links, per-user seeding and AppDataStore
 * preferences.
 */
package com.nortatro.expensetracker

import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import com.nortatro.expensetracker.data.ExpenseTrackerDatabase
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.resetApp
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.AssetManager
import com.nortatro.expensetracker.util.LoanTxCfg
import java.io.SequenceInputStream
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The repositories of AppDataContainer on the real Room database, used the way their callers use them. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Before fun setUp() = resetApp()

    /**
     * Inserts and returns a new asset row; two calls give two distinct ids, as the set of two
     * below shows.
     */
    private fun asset(userId: UUID) = Asset(fileName = "a.jpg", filePath = "images/a", fileExtension = "jpg",
        mimeType = "image/jpeg", fileSize = 3, uploadedBy = userId).also { runBlocking { container.assetsRepository.insert(it) } }

    @Test fun transactionInSeededCategoryWithAssets() = runBlocking {
        val user = seedAccount("Ann")
        val tx = container.transactionsRepository
        val categories = container.categoriesRepository.getAllCategoriesByUserStream(user.id).first()
        // A new account comes with eight categories, of which only Salary is income.
        assertEquals(8, categories.size)
        assertEquals(listOf("Salary"), container.categoriesRepository.getAllIncomeCategoriesByUserStream(user.id).first().map { it.name })
        // A seeded category is a stored row, so a transaction can name it; a method without an account is dropped.
        val cash = container.paymentsRepository.getPaymentMethodsStream(user.id).first().first { it.name == "Cash" }
        val id = UUID.randomUUID()
        tx.insertTransaction(id = id, amount = BigDecimal("12.50"), isIn = false, userId = user.id,
            categoryId = categories.first { it.name == "Food" }.id, paymentMethodId = cash.id)
        val stored = tx.getTransactionStream(id).first()!!
        assertEquals("Food", categories.first { it.id == stored.categoryId }.name)
        assertNull(stored.paymentMethodId)
        // A random category id breaks the foreign key.
        assertThrows(SQLiteConstraintException::class.java) {
            runBlocking { tx.insertTransaction(amount = BigDecimal.ONE, isIn = false, userId = user.id, categoryId = UUID.randomUUID()) }
        }
        // Assets: the excluded ones are the links whose asset is not in the kept list.
        val kept = asset(user.id); val dropped = asset(user.id)
        tx.insertAsset(id, kept.id); tx.insertAsset(id, dropped.id)
        assertEquals(setOf(kept.id, dropped.id), tx.getTransactionAssetsStream(id).first().map { it.id }.toSet())
        // Kept list [kept] leaves only the link to dropped.
        assertEquals(listOf(dropped.id), tx.getExcludedAssets(id, listOf(kept.id)).first().map { it.assetId })
        tx.deleteTransaction(stored)
        assertTrue(tx.getAllTransactionAssetCrossRefs().first().isEmpty())
        // Deleting the transaction removed its links, but both asset rows stay.
        assertEquals(2, container.assetsRepository.getAssetsOfUser(user.id).first().size)
        // A picked image whose stream arrives in parts is stored with the size of all its bytes.
        val picked = Uri.parse("content://picked/photo")
        // SequenceInputStream reads from only one part per call, so one read gets two bytes; a
        // stored size of four shows that every read was counted.
        shadowOf(context.contentResolver).registerInputStreamSupplier(picked) { SequenceInputStream("ab".byteInputStream(), "cd".byteInputStream()) }
        // saveAssetImage stores the asset under this user, where it is then looked up.
        AppState.selectedUser = user
        val savedId = AssetManager.saveAssetImage(context, picked, "photo.jpg")
        assertEquals(4L, container.assetsRepository.getAssetsOfUser(user.id).first().single { it.id == savedId }.fileSize)
    }

    @Test fun loanResolvesWhenPaidBackAndDeletesItsTransactions() = runBlocking {
        val user = seedAccount("Ann")
        val loans = container.loanRepository
        val tx = container.transactionsRepository
        val client = ClientEntity(name = "Carl", userId = user.id)
        container.clientRepository.insertClient(client)
        val loan = LoanEntity(clientId = client.id, label = "Car")
        loans.insertLoan(loan)
        fun isResolvedInView() = ExpenseTrackerDatabase.getDatabase(context).openHelper.readableDatabase
            .query("SELECT DISTINCT isResolved FROM LoanStatus").use { it.moveToFirst(); it.getInt(0) }

        tx.insertTransaction(amount = BigDecimal("100"), isIn = false, userId = user.id, loanId = loan.id)
        tx.insertTransaction(amount = BigDecimal("60"), isIn = true, userId = user.id, loanId = loan.id)
        // 100 lent, 60 paid back: 40 still owed.
        assertEquals(BigDecimal("40"), loans.getUnresolvedLoansOf(user.id, client.id).single().amount)
        assertEquals(1, loans.count(user.id).first())
        assertTrue(loans.getAllResolvedLoans(user.id).isEmpty())
        assertEquals(0, isResolvedInView())
        // Loan transactions stay out of the totals unless asked for.
        assertEquals(0, BigDecimal.ZERO.compareTo(tx.getExpenseAmountBetween(user.id, 0, Long.MAX_VALUE / 2).first()))
        assertEquals(0, BigDecimal("100").compareTo(tx.getExpenseAmountBetween(user.id, 0, Long.MAX_VALUE / 2, LoanTxCfg.SHOWN).first()))

        // 60 + 40.00 repays the 100 in full despite the differing scale, so the loan turns
        // resolved.
        tx.insertTransaction(amount = BigDecimal("40.00"), isIn = true, userId = user.id, loanId = loan.id)
        val resolved = loans.getAllResolvedLoans(user.id).single()
        assertEquals(loan.id, resolved.loanId)
        assertNotNull(resolved.recoveryDate)
        assertTrue(loans.getUnresolvedLoansOf(user.id, client.id).isEmpty())
        assertEquals(1, isResolvedInView())

        assertFalse(loans.getIsLoanCancelled(loan.id))
        // Setting rejectedDate is what marks the loan as cancelled.
        loans.updateLoan(loan.copy(rejectedDate = Instant.now()))
        assertTrue(loans.getIsLoanCancelled(loan.id))
        // Deleting the loan also deletes all three of its transactions.
        loans.deleteLoan(loan)
        assertTrue(tx.getAllTransactionsList().first().isEmpty())
        assertTrue(loans.getAllLoans(user.id).isEmpty())
    }

    @Test fun paymentLinksAndPreferences() = runBlocking {
        val ann = seedAccount("Ann")
        val payments = container.paymentsRepository
        val seeded = payments.getAllAccountsWithMethodsStream(ann.id).first().associate { it.account.name to it.methods.map { m -> m.name }.toSet() }
        // Two seeded accounts holding four methods in all.
        assertEquals(mapOf("Bank Account" to setOf("Credit Card", "Debit Card", "Transfer"), "Wallet" to setOf("Cash")), seeded)
        val card = PaymentAccountEntity(name = "Card", userId = ann.id)
        val visa = PaymentMethodEntity(name = "Visa", userId = ann.id)
        payments.insertPaymentAccount(card); payments.insertPaymentMethod(visa)
        payments.attachMethodToAccount(visa.id, card.id)
        assertEquals(listOf(visa), payments.getAccountWithMethodsStream(card.id).first()!!.methods)
        assertEquals(listOf(card), payments.getMethodWithAccountsStream(visa.id).first()!!.accounts)
        container.transactionsRepository.insertTransaction(amount = BigDecimal.TEN, isIn = false, userId = ann.id,
            paymentMethodId = visa.id, paymentAccountId = card.id)
        assertEquals(1, container.transactionsRepository.getPaymentAccountMethodUsageCount(card.id, visa.id).first())
        payments.detachMethodFromAccount(visa.id, card.id)
        assertTrue(payments.getAccountWithMethodsStream(card.id).first()!!.methods.isEmpty())
        // Detach removed only the link; the method remains.
        assertNotNull(payments.getPaymentMethodStream(visa.id).first())
        // Each user sees their own methods only.
        val bob = seedAccount("Bob")
        // Ann has four seeded methods plus Visa, five in all; Bob has only his four seeded ones.
        assertEquals(5, payments.getPaymentMethodsStream(ann.id).first().size)
        assertEquals(4, payments.getPaymentMethodsStream(bob.id).first().size)

        val prefs = AppDataStore(context)
        // Seeding Bob last left him as the selected user.
        assertEquals(bob.id, prefs.getSelectedUserId())
        // With no currency set the value is an empty string, and clearCurrency returns it to that.
        assertEquals("", prefs.getCurrency())
        prefs.setCurrency("EUR")
        // A new instance reads the stored value, so it outlives the instance that wrote it.
        assertEquals("EUR", AppDataStore(context).getCurrency())
        prefs.clearCurrency()
        assertEquals("", prefs.getCurrency())
        prefs.setOnboardingAccountSetup(true)
        assertTrue(prefs.getOnboardingAccountSetup())
        // Both flags below are false until they are set.
        assertFalse(prefs.getOnboardingPreferencesSetup())
        assertFalse(prefs.getLoansShownWithTxData())
    }
}
