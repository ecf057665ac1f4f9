/*
 * Four outcomes of one update check, mapped by the worker to WorkManager results.
 */
package com.example.luntan.work

sealed class UpdateCheckResult {
    object Updated : UpdateCheckResult()
    object NoUpdate : UpdateCheckResult()
    object Retry : UpdateCheckResult()
    object Failure : UpdateCheckResult()
}
