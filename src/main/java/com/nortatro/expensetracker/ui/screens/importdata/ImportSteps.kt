/*
 * Runs a three-step import wizard: choose a file, configure the columns, then do the work. All
 * wizard state is held in remembered variables in ImportSteps. Each step's onDone callback moves
 * the step forward and fills in the state that later steps read. Back from Configure or Work goes
 * to ChooseFile, and Work's onDone ends the wizard through the caller's onBack.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun ImportSteps(onBack: () -> Unit) {
    // This value picks which step lambda AnimatedContent gets as its target.
    var step by remember { mutableStateOf(Step.ChooseFile) }
    // Parsed rows, each a list of cell texts; the list is empty until PickFileStep finishes.
    var records by remember { mutableStateOf<List<List<String>>>(listOf()) }
    var selectedFileUri by remember { mutableStateOf<Uri?>(null) }
    var selectedDataType by remember { mutableStateOf(ImportDataType.TX) }
    var categoryStrategy by remember { mutableStateOf(CategoryStrategy.Create) }
    // Maps a field to its zero-based column index, holding only the fields that were mapped.
    var fieldColMap by remember { mutableStateOf(mapOf<Field, Int>()) }
    var skipFirstRow by remember { mutableStateOf(false) }
    // This stays empty until ConfigureStep's onDone supplies a format.
    var dateFormat by remember { mutableStateOf("") }

    // Each branch is a lambda (in parentheses, or the braces would be the branch's block), and the
    // content runs the one for the current step.
    AnimatedContent(
        targetState = when (step) {
            Step.ChooseFile -> (@Composable {
                PickFileStep() { dataType, fileUri, parsedRecords ->
                    step = Step.Configure
                    selectedDataType = dataType
                    selectedFileUri = fileUri
                    records = parsedRecords
                }
            })

            Step.Configure -> (@Composable {
                // The !! relies on ChooseFile having set the URI before it moved the step to
                // Configure.
                ConfigureStep(
                    ImportDataType.TX,
                    selectedFileUri!!,
                    records,
                    onBack = { step = Step.ChooseFile },
                    onDone = { cStrat, hasHeaders, colMap, fmt ->
                        step = Step.Work
                        categoryStrategy = cStrat
                        skipFirstRow = hasHeaders
                        // Unmapped fields are left out, so the worker finds only mapped columns.
                        fieldColMap = colMap.mapNotNull { (field, col) -> col?.let { field to it } }.toMap()
                        dateFormat = fmt
                    }
                )
            })

            Step.Work -> (@Composable {
                // When the first row is a header it is dropped first, so 11 parsed rows reach the
                // worker as 10.
                WorkStepTx(
                    data = if (skipFirstRow) records.drop(1) else records,
                    fieldColMap = fieldColMap,
                    categoryStrategy = categoryStrategy,
                    dateFormat = dateFormat,
                    onBack = { step = Step.ChooseFile },
                    onDone = onBack,
                )
            })
        }
    ) {
        // Runs the composable lambda chosen for the current step.
        it()
    }

}
