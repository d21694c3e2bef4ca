/*
 * Wraps a loan entity's fields in a kotlinx-serializable value for backups, encoding UUID and
 * Instant fields through custom serializers. fromEntity copies an entity's fields in, and toEntity
 * builds a new LoanEntity from them.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.loan.LoanEntity
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class SerializableLoan(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
    @Serializable(with = InstantSerializer::class)
    val expectedDate: Instant?,
    @Serializable(with = UUIDSerializer::class)
    val clientId: UUID?,
    val label: String?,
    val description: String?,
    val interestRate: Double?,
    @Serializable(with = InstantSerializer::class)
    val rejectedDate: Instant?,
    val rejectedReason: String?,
) {
    /**
     * Arguments are passed by position, so they must follow LoanEntity's constructor order;
     * swapping two same-typed fields such as label and description would still compile.
     */
    fun toEntity() = LoanEntity(
        id, expectedDate, clientId, label, description, interestRate, rejectedDate, rejectedReason
    )

    companion object {
        fun fromEntity(entity: LoanEntity) = SerializableLoan(
            entity.id,
            entity.expectedDate,
            entity.clientId,
            entity.label,
            entity.description,
            entity.interestRate,
            entity.rejectedDate,
            entity.rejectedReason
        )
    }
}
