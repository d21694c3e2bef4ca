package com.nortatro.expensetracker.ui.screens.importdata

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * This is a three-step import flow. All choices live here, so returning to an earlier step keeps
 * them until they are overwritten.
 */
@Composable
fun ImportSteps(onBack: () -> Unit) {
    var step by remember { mutableStateOf(Step.ChooseFile) }
    var records by remember { mutableStateOf<List<List<String>>>(listOf()) }
    var selectedFileUri by remember { mutableStateOf<Uri?>(null) }
    var selectedDataType by remember { mutableStateOf(ImportDataType.TX) }
    var categoryStrategy by remember { mutableStateOf(CategoryStrategy.Create) }
    var fieldColMap by remember { mutableStateOf(mapOf<Field, Int>()) }
    var skipFirstRow by remember { mutableStateOf(false) }
    // This stays empty until ConfigureStep's onProceed supplies a format.
    var dateFormat by remember { mutableStateOf("") }

    AnimatedContent(
        targetState = when (step) {
            Step.ChooseFile -> @Composable {
                PickFileStep() { dataType, fileUri, parsedRecords ->
                    step = Step.Configure
                    selectedDataType = dataType
                    selectedFileUri = fileUri
                    records = parsedRecords
                }
            }

            Step.Configure -> @Composable {
                // Configure is entered only from PickFileStep's callback, which sets the URI in
                // the same handler.
                ConfigureStep(
                    ImportDataType.TX,
                    selectedFileUri!!,
                    records,
                    onBack = { step = Step.ChooseFile },
                    onProceed = { cStrat, hasHeaders, colMap, fmt ->
                        step = Step.Work
                        categoryStrategy = cStrat
                        skipFirstRow = hasHeaders
                        fieldColMap = colMap
                        dateFormat = fmt
                    }
                )
            }

            Step.Work -> @Composable {
                WorkStepTx(
                    records = if (skipFirstRow) records.drop(1) else records,
                    fieldColumnMapping = fieldColMap,
                    categoryStrategy = categoryStrategy,
                    dateFormat = dateFormat,
                    onBack = { step = Step.ChooseFile },
                    onSkip = onBack,
                )
            }
        }
    ) {
        // This runs the selected step's content inside the animation.
        it()
    }

}
