package com.example.luntan

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.AppDataViewModel
import com.example.luntan.viewmodel.PostViewModel
import com.example.luntan.viewmodel.SettingsViewModel
import com.example.luntan.work.UpdateCheckWorker
import java.util.concurrent.TimeUnit

class MainActivity : ComponentActivity() {
    // Bound to this activity's application (the shared default factory keeps the first one it saw).
    val settingsViewModel: SettingsViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }
    val appDataViewModel: AppDataViewModel by viewModels()

    var selectedUri by mutableStateOf<Uri?>(null)
    var showSettings by mutableStateOf(false)
    var currentScreen by mutableStateOf("Home")
    var selectedPost by mutableStateOf<Post?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = PostRepository(this)
        // The factory runs only when no PostViewModel is stored yet, so after a rotation the
        // retained instance keeps the repository from the first onCreate.
        val viewModel: PostViewModel by viewModels {
            viewModelFactory { initializer { PostViewModel(applicationContext, repository) } }
        }
        val sharedPrefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // Registration has to happen before the activity starts, hence onCreate; the picked Uri,
        // or null when the picker is cancelled, lands in selectedUri.
        val launcher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> selectedUri = uri }

        // aapt merges no library manifests, so WorkManager's startup provider is not there.
        if (!WorkManager.isInitialized()) WorkManager.initialize(applicationContext, Configuration.Builder().build())
        // KEEP leaves an already scheduled "update_check" untouched, so a relaunch does not
        // restart its period; 15 minutes is WorkManager's shortest periodic interval.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "update_check",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<UpdateCheckWorker>(15, TimeUnit.MINUTES).build()
        )

        setContent {
            // The manual-import flag is read once, when the content is set.
            MainActivityRootContent(repository, this, viewModel, sharedPrefs, sharedPrefs.getBoolean("hasImportedManually", false), launcher).invoke()
        }
    }

    // Adds the Markdown sample post once, the first time data is marked loaded.
    suspend fun importSampleMarkdownIfNeeded(activity: MainActivity, repository: PostRepository, sharedPrefs: SharedPreferences) {
        if (sharedPrefs.getBoolean("sampleMarkdownImported", false)) return
        // The flag is written only after the insert returns, so a failed insert leaves it false
        // and the next call tries again.
        repository.insertPost(loadSamplePost(activity))
        sharedPrefs.edit().putBoolean("sampleMarkdownImported", true).apply()
    }
}

internal const val SAMPLE_POST_ID = -1

// The sample post shipped as an asset: its first line is the title, the whole text the content.
internal fun loadSamplePost(context: Context): Post {
    // A missing asset throws here; use closes the reader either way.
    val markdown = context.assets.open("sample_post.md").bufferedReader().use { it.readText() }
    return Post(
        id = SAMPLE_POST_ID,
        title = markdown.lineSequence().first().removePrefix("#").trim(),
        content = markdown,
        category = "示例",
        author = "论坛"
    )
}
