/*
 * Suspends the caller until onRefresh finishes, running it in the current coroutine.
 */
package com.example.luntan.screens

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.homeScreenRefresh(onRefresh: suspend () -> Unit) = onRefresh()
