/*
 * Builds the app's root screen. It first blocks everything behind a captcha until a verified flag
 * is stored, then holds the home feed state and starts two effects: a one-shot network refresh and
 * a loop that polls a remote command feed once a second. Navigation runs through a Scaffold whose
 * bottom bar maps screen names to nav routes. The page content comes from AppNavGraphInnerContent,
 * which receives the MutableState holders created here; refreshAllData writes into those same
 * holders. Every loader below fetches JSON with OkHttp on the IO dispatcher and parses it with
 * Gson, and each one turns a failure into null or an empty list instead of throwing.
 */
package com.example.luntan.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.luntan.model.CarouselItem
import com.example.luntan.model.ImageAnnouncement
import com.example.luntan.model.ImageAnnouncementResponse
import com.example.luntan.model.Post
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.repository.PostRepository
import com.example.luntan.screens.CaptchaScreen
import com.example.luntan.screens.ThemeMode
import com.example.luntan.viewmodel.AppDataViewModel
import com.example.luntan.viewmodel.PostViewModel
import com.example.luntan.viewmodel.SettingsViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * These are the primary and backup feeds for the home announcements. loadHomeAnnouncements asks
 * the backup only when the primary returns null or an empty list.
 */
private const val HOME_ANNOUNCEMENT_JSON_URL = "https://files.forum-app.example/1announcement/1announcement.json"
private const val HOME_ANNOUNCEMENT_BACKUP_URL = "https://backup.forum-app.example/v2.0/1announcement/1announcement.json"

// 强调色：粉色（RGB: 255, 107, 157）
private val AccentPink = Color(0xFFFF6B9D)
// 强调绿色（RGB: 0, 212, 170）
private val AccentGreen = Color(0xFF00D4AA)
// 背景灰色（RGB: 248, 250, 252）
private val SoftGray = Color(0xFFF8FAFC)
// 亮色模式导航栏背景（纯白）
private val NavBarBgLight = Color(0xFFFFFFFF)
// 亮色模式导航未选中项颜色（灰色）
private val NavItemInactiveLight = Color(0xFF9CA3AF)
// 深色模式背景（近黑带蓝）
private val DarkBackground = Color(0xFF020617)
// 深色模式卡片背景（比背景稍浅）
private val DarkCard = Color(0xFF0F172A)
// 深色模式导航栏背景
private val NavBarBgDark = Color(0xFF020617)
// 深色模式导航未选中项颜色（灰蓝）
private val NavItemInactiveDark = Color(0xFF64748B)

/**
 * The launch counter is incremented by the remember block in AppNavGraph. That block sits after
 * the captcha gate, so launches that end at the captcha are not counted.
 */
private const val PREF_APP_LAUNCH_COUNT = "app_launch_count"
/**
 * This key holds the ids of remote commands already handled, so a command is not acted on again on
 * later polls or later launches.
 */
private const val PREF_PROCESSED_COMMAND_IDS = "processed_command_ids"

/**
 * The polling loop in AppNavGraph reads this feed once a second.
 */
private const val UPDATE_COMMAND_JSON_URL = "https://files.forum-app.example/update/command.json"

/**
 * The caller owns the screen, selected-post and settings state and passes it in as values plus
 * callbacks. This composable owns the verification gate, the home feed state, the command polling
 * and the nav controller.
 */
@Composable
fun AppNavGraph(
    posts: List<Post>,
    repository: PostRepository,
    viewModel: PostViewModel,
    appDataViewModel: AppDataViewModel,
    settingsViewModel: SettingsViewModel,
    onImportClicked: () -> Unit,
    onDelete: (Post) -> Unit,
    onSettingsClicked: () -> Unit,
    onThemeChanged: (ThemeMode) -> Unit,
    onFontSizeChanged: (Float) -> Unit,
    onClearData: (SnackbarHostState) -> Unit,
    onImportFromUrl: (Boolean) -> Unit,
    currentThemeMode: ThemeMode,
    fontSizeScale: Float,
    currentScreen: String,
    selectedPost: Post?,
    showSettings: Boolean,
    onScreenChange: (String) -> Unit,
    onPostSelected: (Post?) -> Unit,
    onSettingsChange: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The preferences object is remembered so it is not looked up again on every recomposition.
    // The same file holds the verified flag, the launch count and the processed command ids.
    val prefs = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    // The flag is read from preferences only once. After that, this state decides the gate, and
    // setting it to true recomposes past the early return.
    var isVerified by remember { mutableStateOf(prefs.getBoolean("isVerified", false)) }

    val systemDark = isSystemInDarkTheme()
    // Both keys matter only in SYSTEM mode. For example, SYSTEM mode on a dark system gives true,
    // while LIGHT mode gives false whatever the system setting is.
    val isDark = remember(currentThemeMode, systemDark) {
        when (currentThemeMode) {
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
            ThemeMode.SYSTEM -> systemDark
        }
    }
    val scaffoldBg = if (isDark) DarkBackground else SoftGray

    // While unverified, the function returns before any state below is remembered. So no feed is
    // loaded and no polling starts until the captcha is passed.
    if (!isVerified) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            CaptchaScreen(
                onVerified = {
                    prefs.edit().putBoolean("isVerified", true).apply()
                    isVerified = true
                }
            )
        }
        return
    }

    // ========== 首页数据状态 ==========
    val isLoading = remember { mutableStateOf(false) }
    // These holders are filled by refreshAllData and read by the inner content. They use plain
    // remember, so they start empty whenever this composable re-enters composition.
    val scrollingAnnouncements = remember { mutableStateOf<List<ScrollingAnnouncement>>(emptyList()) }
    val carouselItems = remember { mutableStateOf<List<CarouselItem>>(emptyList()) }
    val imageAnnouncements = remember { mutableStateOf<List<ImageAnnouncement>>(emptyList()) }
    val homeAnnouncements = remember { mutableStateOf<List<HomeProcessedAnnouncement>>(emptyList()) }

    // 在线指令相关状态
    val updateNotificationMessage = remember { mutableStateOf<String?>(null) }
    // The set is copied with toSet because the instance returned by getStringSet must not be
    // modified. A null result falls back to an empty set.
    var processedCommandIds by remember { mutableStateOf(prefs.getStringSet(PREF_PROCESSED_COMMAND_IDS, emptySet())?.toSet() ?: emptySet()) }

    // This writes the new set to preferences and to state. Callers pass a fresh union set rather
    // than mutating the current one.
    fun saveProcessedCommandIds(newSet: Set<String>) {
        prefs.edit().putStringSet(PREF_PROCESSED_COMMAND_IDS, newSet).apply()
        processedCommandIds = newSet
    }

    // 判断是否是第一次启动
    val launchCount = remember {
        val count = prefs.getInt(PREF_APP_LAUNCH_COUNT, 0)
        prefs.edit().putInt(PREF_APP_LAUNCH_COUNT, count + 1).apply()
        count + 1
    }
    val isFirstLaunch = remember { launchCount <= 1 }

    // 非首次启动且已有数据时，启动后自动更新一次数据库
    // A stored update time above zero means at least one import has happened; zero is the "never
    // imported" value.
    val hasPostData = settingsViewModel.lastUpdateTime > 0
    var hasRunStartupUpdate by remember { mutableStateOf(false) }

    // hasRunStartupUpdate stops a second import if a key changes while this composable stays
    // composed. The update time is saved as soon as the callback returns.
    LaunchedEffect(isFirstLaunch, hasPostData) {
        if (!isFirstLaunch && hasPostData && !hasRunStartupUpdate) {
            hasRunStartupUpdate = true
            onImportFromUrl(true)
            settingsViewModel.saveUpdateTime()  // 更新时间戳
        }
    }

    // 跨重组保存的页面状态
    val selectedCategory = rememberSaveable { mutableStateOf<String?>(null) }
    // These rememberSaveable holders keep filters and list scroll positions across configuration
    // changes. They are handed to the inner content so each page can restore where it was.
    val selectedTags = rememberSaveable { mutableStateOf(emptySet<String>()) }
    var expandedCategories by rememberSaveable { mutableStateOf(emptySet<String>()) }
    val postsListIndex = rememberSaveable { mutableIntStateOf(0) }
    val postsListOffset = rememberSaveable { mutableIntStateOf(0) }
    val categoryListIndex = rememberSaveable { mutableIntStateOf(0) }
    val categoryListOffset = rememberSaveable { mutableIntStateOf(0) }
    val tagListIndex = rememberSaveable { mutableIntStateOf(0) }
    val tagListOffset = rememberSaveable { mutableIntStateOf(0) }
    val profileScrollPosition = rememberSaveable { mutableIntStateOf(0) }
    var selectedTabIndex by rememberSaveable { mutableIntStateOf(0) }

    // The effect runs once per entry into composition. Both lists are freshly empty at that point,
    // so the check mainly stops a reload when data is already present.
    LaunchedEffect(Unit) {
        if (scrollingAnnouncements.value.isEmpty() && homeAnnouncements.value.isEmpty()) {
            refreshAllData(isLoading, scrollingAnnouncements, carouselItems, imageAnnouncements, homeAnnouncements)
        }
    }

    // Ids already in processedCommandIds are dropped first. A force command is skipped without
    // being recorded while no import has happened, so later polls look at it again. On the first
    // check of a first launch, a force command only shows its message. For example, a force
    // command with show set gets its message on poll one and is imported and recorded on poll two.
    // A non-force command is always recorded. Within one batch, the last message shown wins.
    fun processUpdateCommands(commands: List<UpdateCommand>, isFirstStartupCheck: Boolean) {
        // The update time is read at each call, so an import done by an earlier command or by the
        // startup effect counts here.
        val hasData = settingsViewModel.lastUpdateTime > 0
        val newCommands = commands.filter { it.id !in processedCommandIds }
        if (newCommands.isEmpty()) return
        val newProcessed = mutableSetOf<String>()
        for (cmd in newCommands) {
            if (cmd.force) {
                // 强制指令：没有历史数据时忽略；首次启动的第一次检查只显示消息，不执行也不记录
                if (!hasData) continue
                if (isFirstStartupCheck) {
                    if (cmd.show) updateNotificationMessage.value = cmd.message
                    continue
                }
                onImportFromUrl(false)
                settingsViewModel.saveUpdateTime()
                newProcessed.add(cmd.id)
                if (cmd.show) updateNotificationMessage.value = cmd.message
            } else {
                if (cmd.show) {
                    updateNotificationMessage.value = cmd.message
                    newProcessed.add(cmd.id)
                } else {
                    newProcessed.add(cmd.id)
                }
            }
        }
        // All ids from one batch go into a single preferences write, joined with the ids already
        // stored.
        if (newProcessed.isNotEmpty()) {
            saveProcessedCommandIds(processedCommandIds + newProcessed)
        }
    }

    // 在线指令轮询（每秒检查一次）
    LaunchedEffect(Unit) {
        // isFirstCheck is cleared only after a non-null response, so failed fetches do not use up
        // the first-check window.
        var isFirstCheck = true
        // isActive, together with the cancellable delay, ends the loop when the effect leaves
        // composition.
        while (isActive) {
            try {
                val response = loadUpdateCommand()
                if (response != null) {
                    processUpdateCommands(response.commands, isFirstLaunch && isFirstCheck)
                    isFirstCheck = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            delay(1000)
        }
    }

    // These favorites positions are passed down like the saveable holders above.
    val favoritesListIndex = rememberSaveable { mutableIntStateOf(0) }
    val favoritesListOffset = rememberSaveable { mutableIntStateOf(0) }
    var searchListIndex by rememberSaveable { mutableIntStateOf(0) }
    var searchListOffset by rememberSaveable { mutableIntStateOf(0) }

    // 导航状态
    val navController = rememberNavController()
    // This host is separate from the caller's snackbarHostState. The outer host is shown by this
    // Scaffold, while the inner one is handed down to the page content.
    val innerSnackbarHostState = remember { SnackbarHostState() }

    // The back stack entry is observed as state, so the bar recomposes on every navigation. The
    // search route maps to "Posts" so the Posts tab stays highlighted. Any unknown route falls
    // back to the caller's currentScreen.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    val displayScreen = when (currentRoute) {
        "home" -> "Home"
        "posts" -> "Posts"
        "profile" -> "Profile"
        "search" -> "Posts"  // 搜索页显示为 Posts
        else -> currentScreen
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        bottomBar = {
            if (selectedPost == null && !showSettings) {
                // The bar is shown only when no post is open and settings are hidden.
                CompactBottomNavigationBar(
                    currentScreen = displayScreen,
                    isDark = isDark,
                    onScreenChange = { screen ->
                        val route = when (screen) {
                            "Home" -> "home"
                            "Posts" -> "posts"
                            "Profile" -> "profile"
                            else -> "home"
                        }
                        navController.navigate(route) {
                            // Popping up to the start destination with saveState, plus
                            // launchSingleTop and restoreState, keeps one copy of each tab. Each
                            // tab gets its saved back stack back when it is reselected.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                )
            }
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { data ->
                Snackbar(snackbarData = data)
            }
        },
        containerColor = scaffoldBg
    ) { innerPadding ->
        AppNavGraphInnerContent(
            navController, onScreenChange, onSettingsClicked, context, isDark, viewModel, posts, onPostSelected,
            postsListIndex, postsListOffset, onSettingsChange, onImportFromUrl, settingsViewModel,
            selectedCategory, selectedTags, categoryListIndex, categoryListOffset, tagListIndex, tagListOffset,
            appDataViewModel, profileScrollPosition, repository, favoritesListIndex, favoritesListOffset, hasPostData,
            showSettings, onThemeChanged, onFontSizeChanged, onClearData, onImportClicked, currentThemeMode,
            fontSizeScale, innerSnackbarHostState, selectedPost, homeAnnouncements, isLoading,
            scrollingAnnouncements, carouselItems, imageAnnouncements, updateNotificationMessage, onDelete
        ).invoke(innerPadding)
    }
}

// ========== 底部导航组件 ==========
@Composable
private fun CompactBottomNavigationBar(
    currentScreen: String,
    isDark: Boolean,
    onScreenChange: (String) -> Unit
) {
    // Background and inactive colors follow the isDark value resolved from the theme mode.
    val navBarBg = if (isDark) NavBarBgDark else NavBarBgLight
    val navItemInactiveColor = if (isDark) NavItemInactiveDark else NavItemInactiveLight

    // route here is a screen name compared with displayScreen, not a navigation route;
    // onScreenChange in AppNavGraph turns it into the route.
    val navItems = listOf(
        NavItem("Home", "首页", Icons.Outlined.Home, Icons.Filled.Home),
        NavItem("Posts", "帖子", Icons.Outlined.List, Icons.Filled.List),
        NavItem("Profile", "我的", Icons.Outlined.Person, Icons.Filled.Person),
    )

    NavigationBar(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 8.dp, spotColor = Color.Black.copy(alpha = 0.05f)),
        containerColor = navBarBg,
        contentColor = navItemInactiveColor,
        tonalElevation = 0.dp
    ) {
        // The list has a fixed order, so each item's animateColorAsState keeps the same slot
        // between recompositions.
        navItems.forEach { item ->
            val selected = currentScreen == item.route

            // 颜色过渡动画
            val iconColor by animateColorAsState(
                targetValue = if (selected) AccentPink else navItemInactiveColor,
                animationSpec = spring(
                    stiffness = Spring.StiffnessMedium
                ),
                label = "iconColor"
            )
            // The label uses the same target and spring as the icon, so the two change color
            // together.
            val labelColor by animateColorAsState(
                targetValue = if (selected) AccentPink else navItemInactiveColor,
                animationSpec = spring(
                    stiffness = Spring.StiffnessMedium
                ),
                label = "textColor"
            )

            NavigationBarItem(
                selected = selected,
                onClick = { onScreenChange(item.route) },
                icon = {
                    Icon(
                        imageVector = if (selected) item.filledIcon else item.outlinedIcon,
                        contentDescription = item.label,
                        tint = iconColor
                    )
                },
                label = {
                    Text(
                        text = item.label,
                        color = labelColor,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = AccentPink,
                    selectedTextColor = AccentPink,
                    indicatorColor = AccentPink.copy(alpha = 0.1f),
                    unselectedIconColor = navItemInactiveColor,
                    unselectedTextColor = navItemInactiveColor,
                ),
            )
        }
    }
}

/**
 * The outlined icon is used when the item is unselected and the filled one when it is selected.
 */
data class NavItem(
    val route: String,
    val label: String,
    val outlinedIcon: androidx.compose.ui.graphics.vector.ImageVector,
    val filledIcon: androidx.compose.ui.graphics.vector.ImageVector
)

// ========== 数据加载函数 ==========

internal suspend fun refreshAllData(
    isLoading: MutableState<Boolean>,
    scrollingAnnouncements: MutableState<List<ScrollingAnnouncement>>,
    carouselItems: MutableState<List<CarouselItem>>,
    imageAnnouncements: MutableState<List<ImageAnnouncement>>,
    homeAnnouncements: MutableState<List<HomeProcessedAnnouncement>>
) {
    /**
     * The four loads run one after another. The four lists are assigned only after all of them
     * return, so the UI never sees part of a refresh. A feed that fails replaces its previous list
     * with an empty one. The finally block clears the loading flag even if the coroutine is
     * cancelled.
     */
    isLoading.value = true
    try {
        val scrolling = loadScrollingAnnouncements()
        val carousel = loadCarouselItems()
        val images = loadImageAnnouncements()
        val home = loadHomeAnnouncements()
        scrollingAnnouncements.value = scrolling
        carouselItems.value = carousel
        imageAnnouncements.value = images
        homeAnnouncements.value = home
    } finally {
        isLoading.value = false
    }
}

/**
 * The result is null for a non-success status, a null body or any exception, including bad JSON.
 * The first image URL becomes the cover, or an empty string if there is none. cleanContent removes
 * every image URL and trims only the ends. For example, "Notice <image url> text" keeps an inner
 * double space, and "x.png?v=1" leaves "?v=1" behind because the match stops at the extension.
 */
private suspend fun fetchAnnouncementsFromUrl(url: String): List<HomeProcessedAnnouncement>? {
    return withContext(Dispatchers.IO) {
        try {
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val json = response.body?.string()
                if (json != null) {
                    val homeResponse = Gson().fromJson(json, HomeAnnouncementResponse::class.java)
                    homeResponse.data.map { ann ->
                        val imageRegex = Regex("""(https?://\S+\.(?:jpg|jpeg|png|gif|webp))""", RegexOption.IGNORE_CASE)
                        val firstMatch = imageRegex.find(ann.content)
                        val firstImage = firstMatch?.value ?: ""
                        val fullContent = imageRegex.replace(ann.content, "").trim()
                        HomeProcessedAnnouncement(
                            title = ann.title,
                            coverUrl = firstImage,
                            cleanContent = fullContent,
                            date = ann.date,
                            fullContent = ann.content
                        )
                    }
                } else null
            } else { response.close(); null }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

/**
 * An empty primary list counts as failure, just like null. A failed backup ends as an empty list.
 */
private suspend fun loadHomeAnnouncements(): List<HomeProcessedAnnouncement> {
    val primary = fetchAnnouncementsFromUrl(HOME_ANNOUNCEMENT_JSON_URL)
    if (primary != null && primary.isNotEmpty()) return primary
    return fetchAnnouncementsFromUrl(HOME_ANNOUNCEMENT_BACKUP_URL) ?: emptyList()
}

/**
 * A missing body becomes "[]". The elvis operator covers Gson returning null, for example for an
 * empty or JSON-null body. Any exception gives an empty list without logging.
 */
private suspend fun loadScrollingAnnouncements(): List<ScrollingAnnouncement> {
    return try {
        withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url("https://files.forum-app.example/scrollingannouncement/scrollingannouncement.json")
                .build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val json = response.body?.string() ?: "[]"
                Gson().fromJson<List<ScrollingAnnouncement>>(
                    json,
                    object : TypeToken<List<ScrollingAnnouncement>>() {}.type
                ) ?: emptyList()
            } else { response.close(); emptyList() }
        }
    } catch (e: Exception) { emptyList() }
}

/**
 * This follows the same pattern as the scrolling feed: a missing body, a null parse result or any
 * exception all give an empty list.
 */
private suspend fun loadCarouselItems(): List<CarouselItem> {
    return try {
        withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url("https://files.forum-app.example/carousel/carousel.json")
                .build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val json = response.body?.string() ?: "[]"
                Gson().fromJson<List<CarouselItem>>(
                    json,
                    object : TypeToken<List<CarouselItem>>() {}.type
                ) ?: emptyList()
            } else { response.close(); emptyList() }
        }
    } catch (e: Exception) { emptyList() }
}

/**
 * This feed is wrapped in an object with a data field, so the default for a missing body is an
 * object whose data list is empty.
 */
private suspend fun loadImageAnnouncements(): List<ImageAnnouncement> {
    return try {
        withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url("https://files.forum-app.example/imageannouncement/imageannouncement.json")
                .build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val json = response.body?.string() ?: "{\"data\":[]}"
                Gson().fromJson(json, ImageAnnouncementResponse::class.java).data
            } else { response.close(); emptyList() }
        }
    } catch (e: Exception) { emptyList() }
}

/**
 * A null result tells the polling loop to skip this tick and keep its first-check flag set.
 */
private suspend fun loadUpdateCommand(): UpdateCommandResponse? {
    return try {
        withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val request = Request.Builder().url(UPDATE_COMMAND_JSON_URL).build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val json = response.body?.string()
                if (json != null) {
                    Gson().fromJson(json, UpdateCommandResponse::class.java)
                } else null
            } else { response.close(); null }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Any failure to start the view intent, such as no activity being able to handle it, is swallowed,
 * so the caller gets no signal.
 */
internal fun openUrl(context: Context, url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    } catch (_: Exception) {}
}
