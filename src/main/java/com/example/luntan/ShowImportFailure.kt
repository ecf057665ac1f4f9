/*
 * Shows a failure snackbar with the exception's message appended; a null message appears as the
 * text null.
 */
package com.example.luntan

import androidx.compose.runtime.MutableState

suspend fun showImportFailure(
    e: Exception,
    snackbarMessage: MutableState<String>,
    showCustomSnackbar: MutableState<Boolean>
) {
    MainActivityRootContent.showSnackbar(snackbarMessage, showCustomSnackbar, "导入失败: ${e.message}")
}
