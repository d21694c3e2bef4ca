package unnamed

/**
 * File formats the export screen offers. Only CSV is written; XLSX writes nothing.
 */
enum class ExportFormat {
    CSV,
    XLSX
}
