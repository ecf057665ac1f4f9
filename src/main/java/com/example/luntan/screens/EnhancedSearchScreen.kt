package com.example.luntan.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.luntan.model.Post
import com.example.luntan.ui.theme.PostItem
import com.example.luntan.viewmodel.PostViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val SearchLightBackground = Color(0xFFF8FAFC)
private val SearchDarkBackground = Color(0xFF020617)
private val SearchDarkCard = Color(0xFF0F172A)
private val SearchTextPrimary = Color(0xFF1E293B)
private val SearchTextSecondary = Color(0xFF64748B)
private val SearchDarkTextPrimary = Color(0xFFF1F5F9)
private val SearchDarkTextSecondary = Color(0xFF94A3B8)

/**
 * Search over the posts: history while idle, results after a search. Without post data only the
 * empty-data notice shows, whatever is typed.
 */
@Composable
fun EnhancedSearchScreen(
    navController: NavHostController,
    viewModel: PostViewModel,
    onPostClick: (Post) -> Unit,
    isDarkTheme: Boolean,
    hasPostData: Boolean,
) {
    val query = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // History is loaded once, when the screen first composes; after each save or removal it is
    // reloaded explicitly.
    val searchHistory = remember { mutableStateListOf<String>().apply { addAll(viewModel.getSearchHistory()) } }
    val results = remember { mutableStateListOf<Post>() }
    val showHistory = remember { mutableStateOf(true) }
    val showResults = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    val background = if (isDarkTheme) SearchDarkBackground else SearchLightBackground
    val cardBackground = if (isDarkTheme) SearchDarkCard else Color.White
    val textPrimary = if (isDarkTheme) SearchDarkTextPrimary else SearchTextPrimary
    val textSecondary = if (isDarkTheme) SearchDarkTextSecondary else SearchTextSecondary

    val queryChange = QueryChangeLambda(query, results, showHistory, showResults, errorMessage)
    val searchAction = SearchActionLambda(
        scope, query, focusManager, viewModel, searchHistory, results,
        showHistory, showResults, isLoading, errorMessage,
    )

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = textPrimary)
                }
                OutlinedTextField(
                    value = query.value,
                    onValueChange = queryChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("搜索帖子标题或内容", color = textSecondary) },
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp),
                    trailingIcon = {
                        if (query.value.isNotEmpty()) {
                            // Goes through the same handler as typing, so clearing behaves like
                            // erasing the text by hand.
                            IconButton(onClick = { queryChange("") }) {
                                Icon(Icons.Rounded.Close, contentDescription = "清除", tint = textSecondary)
                            }
                        }
                    },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { searchAction() }),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        focusedBorderColor = AccentPink,
                        cursorColor = AccentPink,
                    ),
                )
                IconButton(onClick = searchAction) {
                    Icon(Icons.Rounded.Search, contentDescription = "搜索", tint = AccentPink)
                }
            }
        },
        containerColor = background,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.Center,
        ) {
            val listPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            val listSpacing = Arrangement.spacedBy(10.dp)
            // Branch order sets priority: missing data, then the spinner, then an error, then
            // results (empty or not), and the history only when no results are showing.
            when {
                !hasPostData -> SearchEmptyState(Icons.Outlined.Inbox, "暂无帖子数据", "请前往设置页面更新数据", textPrimary, textSecondary)
                isLoading.value -> CircularProgressIndicator(color = AccentPink)
                errorMessage.value != null -> Text(errorMessage.value!!, color = textSecondary)
                showResults.value && results.isEmpty() ->
                    SearchEmptyState(Icons.Outlined.SearchOff, "未找到相关帖子", "换个关键词试试", textPrimary, textSecondary)
                showResults.value -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = listPadding,
                    verticalArrangement = listSpacing,
                    content = ItemListLambda(results, textPrimary, textSecondary, onPostClick),
                )
                showHistory.value && searchHistory.isNotEmpty() -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = listPadding,
                    verticalArrangement = listSpacing,
                    content = ClearableListLambda(
                        textPrimary,
                        textSecondary,
                        searchHistory,
                        { scope.launch { clearSearchHistory(viewModel, searchHistory) } },
                        cardBackground,
                        AccentPink,
                        { entry ->
                            query.value = entry
                            searchAction()
                        },
                        { entry ->
                            scope.launch {
                                // Reloaded from the view model rather than edited in place, so the
                                // list follows the stored order.
                                viewModel.removeSearchHistory(entry)
                                searchHistory.clear()
                                searchHistory.addAll(viewModel.getSearchHistory())
                            }
                        },
                    ),
                )
                else -> SearchEmptyState(Icons.Rounded.Search, "输入关键词搜索帖子", null, textPrimary, textSecondary)
            }
        }
    }
}

/**
 * A blank query shows the history again and drops the previous results; any other text only
 * updates the field, the search runs on the search action.
 */
internal fun onQueryChange(
    query: MutableState<String>,
    results: SnapshotStateList<Post>,
    showHistory: MutableState<Boolean>,
    showResults: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    value: String,
) {
    // A non-blank edit keeps the old results on screen until the next search runs.
    query.value = value
    if (value.isBlank()) {
        results.clear()
        showResults.value = false
        showHistory.value = true
        errorMessage.value = null
    }
}

/**
 * Searches title and content for the query, pinned posts first, then saves the query to the
 * history and reloads it. A blank query searches nothing and shows the history.
 */
internal fun enhancedSearchAction(
    scope: CoroutineScope,
    query: MutableState<String>,
    focusManager: FocusManager,
    viewModel: PostViewModel,
    searchHistory: SnapshotStateList<String>,
    results: SnapshotStateList<Post>,
    showHistory: MutableState<Boolean>,
    showResults: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    val text = query.value
    // Nothing is launched for a blank query, so isLoading is never raised here.
    if (text.isBlank()) {
        results.clear()
        showResults.value = false
        showHistory.value = true
        return
    }
    // Hides the soft keyboard before the results appear.
    focusManager.clearFocus()
    // Raised before launching so the spinner shows while searchPosts runs; a stale error is
    // cleared at the same time.
    isLoading.value = true
    errorMessage.value = null
    scope.launch {
        try {
            // Sorted here regardless of the order searchPosts returns.
            val found = viewModel.searchPosts(text)
                .sortedWith(ThenByIdDescendingComparator(ThenByDateDescendingComparator(IsTopDescendingComparator())))
            // Saved only after the search returns; a search that throws leaves the history
            // unchanged.
            viewModel.saveSearchHistory(text)
            // Reloaded rather than appended, so duplicates and order follow the view model's
            // rules.
            searchHistory.clear()
            searchHistory.addAll(viewModel.getSearchHistory())
            results.clear()
            results.addAll(found)
            showHistory.value = false
            showResults.value = true
        } catch (e: Exception) {
            errorMessage.value = "搜索失败: ${e.message}"
        } finally {
            // Runs on success, failure and cancellation alike, so the spinner never outlives the
            // coroutine.
            isLoading.value = false
        }
    }
}

/** The history list: a header with the "清空" button, then one row per entry. */
internal fun clearableListContent(
    textPrimary: Color,
    textSecondary: Color,
    items: List<String>,
    onClear: () -> Unit,
    cardBackground: Color,
    accent: Color,
    onItemClick: (String) -> Unit,
    onDelete: (String) -> Unit,
    lazyListScope: LazyListScope,
) {
    // The header is one unkeyed item ahead of the entries.
    lazyListScope.item {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("搜索历史", color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            val clearContent = ClearHistoryButtonContent(textSecondary)
            TextButton(onClick = onClear) { clearContent(this) }
        }
    }
    // LazyColumn keys must be unique, so the history must not hold the same text twice.
    lazyListScope.items(items, key = { it }) { entry ->
        SearchHistoryItem(entry, onItemClick, onDelete, textPrimary, textSecondary, cardBackground, accent)
    }
}

/** The results list: a count header, then the posts as on the posts screen. */
internal fun itemListContent(
    items: List<Post>,
    textPrimary: Color,
    textSecondary: Color,
    onItemClick: (Post) -> Unit,
    lazyListScope: LazyListScope,
) {
    lazyListScope.item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("搜索结果", color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.width(8.dp))
            // The count is the full list size, e.g. "共 3 条" for three posts.
            Text("共 ${items.size} 条", color = textSecondary, style = MaterialTheme.typography.labelMedium)
        }
    }
    // Post ids serve as keys, so the results must not contain the same id twice.
    lazyListScope.items(items, key = { it.id }) { post -> PostItem(post, onItemClick) }
}

@Composable
private fun SearchHistoryItem(
    entry: String,
    onItemClick: (String) -> Unit,
    onDelete: (String) -> Unit,
    textPrimary: Color,
    textSecondary: Color,
    cardBackground: Color,
    accent: Color,
) {
    // A tap anywhere on the card runs the search; the delete button inside handles its own tap
    // without triggering it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onItemClick(entry) },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground),
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Rounded.History, contentDescription = null, modifier = Modifier.size(18.dp), tint = accent)
            Spacer(Modifier.width(10.dp))
            Text(
                entry,
                modifier = Modifier.weight(1f),
                color = textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            IconButton(onClick = { onDelete(entry) }) {
                // The entry text in the description tells the delete buttons apart for screen
                // readers.
                Icon(Icons.Rounded.Close, contentDescription = "删除 $entry", modifier = Modifier.size(18.dp), tint = textSecondary)
            }
        }
    }
}

@Composable
private fun SearchEmptyState(
    icon: ImageVector,
    message: String,
    description: String?,
    textPrimary: Color,
    textSecondary: Color,
) {
    Column(
        modifier = Modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(48.dp), tint = AccentPink)
        Text(message, color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
        // A null description drops the second line, as in the initial prompt.
        if (description != null) {
            Text(description, color = textSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}
