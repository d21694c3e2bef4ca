package com.nortatro.expensetracker.data

/**
 * Table and column names as compile-time constants, so DAO queries can name them in their
 * annotations. Each value must match the name the table or column has in the database.
 */
object DatabaseEntities {
    const val Asset = "assets"

    object Asset_ {
        const val id = "id"
        const val uploadedBy = "uploadedBy"
        const val createdAt = "createdAt"
    }
}
