/*
 * Fetches a JSON list of update commands and, for each unseen command marked force, runs the
 * repository's import. doWork delegates to runCheck in the companion, then maps Updated and
 * NoUpdate to success, Retry to retry and Failure to failure. State is kept in SharedPreferences:
 * a stored last update time must be positive before any request is made, and a set of processed
 * ids keeps a forced command from being applied twice.
 */
package com.example.luntan.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.example.luntan.repository.PostRepository
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateCheckWorker @JvmOverloads constructor(
    appContext: Context,
    params: WorkerParameters,
    private val repository: PostRepository = PostRepository(appContext)
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        return when (runCheck(applicationContext, repository, forceUpdate = false)) {
            UpdateCheckResult.Updated -> ListenableWorker.Result.success()
            UpdateCheckResult.NoUpdate -> ListenableWorker.Result.success()
            UpdateCheckResult.Retry -> ListenableWorker.Result.retry()
            UpdateCheckResult.Failure -> ListenableWorker.Result.failure()
        }
    }

    companion object {
        private const val UPDATE_COMMAND_JSON_URL = "https://updates.example/update/command.json"
        private const val PREF_NAME = "app_prefs"
        private const val PREF_PROCESSED_COMMAND_IDS = "processed_command_ids"
        private const val PREF_LAST_UPDATE_TIME = "last_update_time"

        suspend fun runCheck(
            context: Context,
            repository: PostRepository,
            forceUpdate: Boolean
        ): UpdateCheckResult {
            return try {
                val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                val lastUpdateTime = prefs.getLong(PREF_LAST_UPDATE_TIME, 0L)
                // Nothing to check before the first recorded update
                if (lastUpdateTime <= 0L) {
                    return UpdateCheckResult.NoUpdate
                }

                // Copied because the set getStringSet returns must not be changed; a null result
                // falls back to an empty set.
                val processedIds = prefs.getStringSet(PREF_PROCESSED_COMMAND_IDS, emptySet())
                    ?.toMutableSet()
                    ?: mutableSetOf()

                val client = OkHttpClient()
                val request = Request.Builder()
                    .url(UPDATE_COMMAND_JSON_URL)
                    .build()

                // execute() blocks, so it runs on the IO dispatcher; an IOException thrown here
                // reaches the catch below and yields Retry.
                val response = withContext(Dispatchers.IO) {
                    client.newCall(request).execute()
                }
                if (!response.isSuccessful) {
                    response.close()
                    return UpdateCheckResult.Retry
                }

                val content = response.body?.string()
                response.close()
                if (content.isNullOrBlank()) {
                    return UpdateCheckResult.NoUpdate
                }

                // A body holding the JSON literal null parses to null and ends as NoUpdate;
                // malformed JSON throws a non-IO exception and ends as Failure.
                val commandResponse = Gson().fromJson(content, UpdateCommandResponse::class.java)
                    ?: return UpdateCheckResult.NoUpdate

                var hasForceUpdate = false

                // Example: feed ids a and b, a already stored, b forced: only b imports and is
                // recorded. Unforced ids are never stored, so the force test is what skips them.
                for (command in commandResponse.commands) {
                    if (processedIds.contains(command.id)) {
                        continue
                    }

                    if (command.force) {
                        withContext(Dispatchers.IO) {
                            repository.importFromUrl()
                        }
                        prefs.edit()
                            .putLong(PREF_LAST_UPDATE_TIME, System.currentTimeMillis())
                            .apply()
                        processedIds.add(command.id)
                        hasForceUpdate = true
                    }
                }

                // Saved once after the loop, so if an import throws, ids added earlier in this run
                // are not stored.
                prefs.edit()
                    .putStringSet(PREF_PROCESSED_COMMAND_IDS, processedIds)
                    .apply()

                if (hasForceUpdate) UpdateCheckResult.Updated else UpdateCheckResult.NoUpdate
            } catch (e: IOException) {
                UpdateCheckResult.Retry
            } catch (e: Exception) {
                UpdateCheckResult.Failure
            }
        }
    }
}
