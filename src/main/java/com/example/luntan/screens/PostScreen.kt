/*
 * Renders the forum post list screen in Jetpack Compose: an optional announcement banner, an
 * update banner, a collapsible category and tag filter card, a results bar, then either a lazy
 * post list or an empty-state view, with floating scroll-to-top and search buttons on top.
 * PostScreen holds no post data of its own; the list, the current selection and the saved scroll
 * positions come from the caller, and every change goes back out through callbacks. Several
 * LaunchedEffect collectors watch the main list state: one hides or reshows the filter area by
 * scroll direction, one saves the first visible post id and offset while no filter is active, and
 * one toggles the scroll-to-top button. Changing the category, the tags or the posts cancels the
 * previous filter job and launches applyPostFilters, which is handed the list state, the
 * filter-tracking holders and the filteredPosts holder the list is drawn from.
 */
package com.example.luntan.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Article
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.luntan.model.Post
import com.example.luntan.model.ScrollingAnnouncement
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

// 粉色强调色
val AccentPink = Color(0xFFFF6B9D)
/**
 * Pale pink used behind the filter toggle in light mode and as the circle behind the empty-state
 * icon.
 */
val AccentPinkLight = Color(0xFFFFE4EC)
/**
 * Besides filling the update card, it also tints that card's shadow.
 */
val AccentBlue = Color(0xFF4285F4) // 蓝色 - 用于更新提醒卡片
private val CardWhite = Color.White // 卡片背景色
private val ChipSelected = Color(0xFFFF6B9D) // Chip选中颜色
private val ChipUnselected = Color(0xFFF1F5F9) // Chip未选中颜色
// 深色模式专用颜色
private val DarkCard = Color(0xFF0F172A)
/**
 * In dark mode DarkCard replaces CardWhite for the cards and the scroll-to-top button, and
 * DarkChip replaces ChipUnselected for unselected chips.
 */
private val DarkChip = Color(0xFF1F2937)

/**
 * scrollPosition pairs a post id with a pixel offset, and a null offset is read as 0;
 * onSaveScrollPosition receives the same id-and-offset shape. The four category and tag scroll
 * parameters only seed the chip rows when their states are first created. Filter choices are never
 * changed here directly: chips and the results bar call onCategoryChange and onTagsChange, and the
 * caller passes the new values back in.
 */
@Composable
fun PostScreen(
    posts: List<Post>,
    modifier: Modifier = Modifier,
    onPostClick: (Post) -> Unit,
    scrollPosition: Pair<Int, Int?>? = null,
    onSaveScrollPosition: (Pair<Int, Int>) -> Unit,
    scrollingAnnouncements: List<ScrollingAnnouncement>,
    onAnnouncementClick: (String) -> Unit,
    onSearchClick: () -> Unit, // 搜索按钮回调
    onGoToSettings: () -> Unit = {}, // 前往设置回调
    updateNotificationMessage: String? = null, // 更新通知消息
    onUpdateNotificationDismiss: () -> Unit = {}, // 关闭更新通知
    onUpdateNow: () -> Unit = {}, // 立即更新回调
    // 分类和标签筛选相关状态
    selectedCategory: String? = null,
    onCategoryChange: (String?) -> Unit = {},
    selectedTags: Set<String> = emptySet(),
    onTagsChange: (Set<String>) -> Unit = {},
    // 分类和标签列表的滚动位置状态
    categoryScrollIndex: Int = 0,
    categoryScrollOffset: Int = 0,
    tagScrollIndex: Int = 0,
    tagScrollOffset: Int = 0,
    onSaveCategoryScroll: (Int, Int) -> Unit = { _, _ -> },
    onSaveTagScroll: (Int, Int) -> Unit = { _, _ -> },
    // 深色模式
    isDarkTheme: Boolean = false
) {
    // 协程作用域
    val coroutineScope = rememberCoroutineScope()

    // 检测是否有筛选条件
    val hasActiveFilters = selectedCategory != null || selectedTags.isNotEmpty()

    // 深色模式相关颜色
    val cardBackgroundColor = if (isDarkTheme) DarkCard else CardWhite
    // Passed down to the chip rows as their resting color, so the chips follow the theme while
    // selected chips stay pink.
    val chipUnselectedColor = if (isDarkTheme) DarkChip else ChipUnselected
    // The scroll-to-top button shares the card background so it matches the cards in both themes.
    val topFabContainerColor = if (isDarkTheme) DarkCard else CardWhite

    // 计算初始滚动位置，用于恢复列表滚动状态
    val targetScroll = remember(posts, hasActiveFilters, scrollPosition) {
        // Restoring applies only when there are posts, no active filter and a saved position;
        // otherwise the list starts at the top. The saved value is a post id, so it is looked up
        // in the current list: with posts [id 7, id 9, id 12] and scrollPosition (9, 40) the
        // result is (1, 40); if id 9 is gone, indexOfFirst returns -1 and coerceAtLeast turns that
        // into index 0.
        if (posts.isNotEmpty() && !hasActiveFilters && scrollPosition != null) {
            val postIndex = posts.indexOfFirst { it.id == scrollPosition.first }
            Pair(postIndex.coerceAtLeast(0), scrollPosition.second ?: 0)
        } else {
            Pair(0, 0)
        }
    }
    // rememberLazyListState uses its initial values only when the state is first created and
    // restores its own saved state after that, so a later change to targetScroll does not move the
    // list.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = targetScroll.first,
        initialFirstVisibleItemScrollOffset = targetScroll.second
    )

    // 存储延迟筛选Job的状态
    val filterJob = remember { mutableStateOf<Job?>(null) }
    // 筛选条件展开/收起状态 - 默认展开并记住状态
    val isFilterExpanded = rememberSaveable { mutableStateOf(true) }

    // 筛选区滚动显示状态
    val isFilterScrollVisible = rememberSaveable { mutableStateOf(true) }

    // 跟踪上次滚动位置和累积滚动距离
    val lastScrollOffsetState = remember { mutableStateOf(0) }
    // These plain remembered states belong to the scroll collector below: the last index and
    // offset are overwritten on every emission so the next emission can measure the movement since
    // the previous one, and scrollDeltaState totals upward movement until it reaches 300 px.
    val lastScrollIndexState = remember { mutableStateOf(0) }
    val scrollDeltaState = remember { mutableStateOf(0) } // 累积滚动距离

    // 分类和标签列表的滚动状态，使用传入的初始位置
    val categoryListState = rememberLazyListState(
        initialFirstVisibleItemIndex = categoryScrollIndex,
        initialFirstVisibleItemScrollOffset = categoryScrollOffset
    )
    // Both chip-row states start at the saved positions and report changes through the two saving
    // effects below, so each row reopens where the user left it.
    val tagListState = rememberLazyListState(
        initialFirstVisibleItemIndex = tagScrollIndex,
        initialFirstVisibleItemScrollOffset = tagScrollOffset
    )

    // 筛选前的滚动位置
    val scrollPositionBeforeFilter = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // 是否已经有筛选条件
    val hadActiveFilters = remember { mutableStateOf(hasActiveFilters) }
    // 向上滚动按钮的显示状态
    val showScrollToTopButton = remember { mutableStateOf(false) }
    // 筛选结果
    val filteredPosts = remember(posts) { mutableStateOf(posts) }

    // 提取所有分类和标签
    val allCategories = remember(posts) {
        // Categories are deduplicated, blank ones removed and the rest sorted in natural String
        // order; for categories [b, a, b, ""] the result is [a, b]. Recomputed only when a new
        // posts list arrives.
        posts.map { it.category }.distinct().filter { it.isNotEmpty() }.sorted()
    }

    val allTags = remember(posts) {
        // Tags from every post are flattened into one list before the same distinct, non-empty,
        // sorted pass, so a tag used by many posts appears once.
        posts.flatMap { it.tags }.distinct().filter { it.isNotEmpty() }.sorted()
    }

    // 监听主列表滚动状态，控制筛选区显示和隐藏
    LaunchedEffect(listState) {
        // Index, offset and isScrollInProgress are all read inside the snapshot block, so the flow
        // emits when any of them changes; keying the effect on listState keeps one collector for
        // as long as that state lives.
        snapshotFlow {
            val index = listState.firstVisibleItemIndex
            val offset = listState.firstVisibleItemScrollOffset
            Triple(index, offset, listState.isScrollInProgress)
        }
            .collect { (currentIndex, currentOffset, isScrolling) ->
                val lastIndex = lastScrollIndexState.value
                // Both values come from the previous emission, so each comparison covers only the
                // movement since then, not since the start of the gesture.
                val lastOffset = lastScrollOffsetState.value

                // Once scrolling stops the else branch clears the upward total, so short upward
                // moves separated by pauses do not add up to the 300 px needed.
                if (isScrolling) {
                    // Positive values mean movement down the list and negative values movement
                    // back toward the top; within one item this is the plain offset change, so
                    // offset 120 to 180 gives 60.
                    val totalScrolled =
                        if (currentIndex == lastIndex) {
                            (currentOffset - lastOffset).toFloat()
                        } else {
                            // When the first visible item changed, the distance is estimated with
                            // a fixed 300 px per item. Going from (index 3, offset 50) to (5, 20)
                            // gives 300 * 2 - 50 + 20 = 570; going from (5, 20) back to (4, 100)
                            // gives -(300 * 1 + 20 - 100) = -220.
                            val indexDiff = currentIndex - lastIndex
                            val averageItemHeight = 300f

                            if (indexDiff > 0) {
                                (averageItemHeight * indexDiff - lastOffset + currentOffset)
                            } else {
                                -(averageItemHeight * (-indexDiff) + lastOffset - currentOffset)
                            }
                        }

                    when {
                        // Checked first, so a move of more than 300 px down the list since the
                        // previous emission hides the filter area even near the top; the 570
                        // example above hides it, a 60 px step does not.
                        totalScrolled > 300 -> {
                            if (isFilterScrollVisible.value) {
                                isFilterScrollVisible.value = false
                                scrollDeltaState.value = 0
                            }
                        }
                        // At the very top the filter area comes back at once, regardless of the
                        // accumulated distance.
                        currentIndex == 0 && currentOffset == 0 -> {
                            if (!isFilterScrollVisible.value) {
                                isFilterScrollVisible.value = true
                                scrollDeltaState.value = 0
                            }
                        }
                        // Upward moves add up in scrollDeltaState; at 300 px the filter area shows.
                        currentIndex == 0 || (currentIndex == lastIndex && currentOffset < lastOffset) -> {
                            // totalScrolled is negative here, so subtracting it adds its size:
                            // moving from offset 200 to 150 within one item adds 50, and six such
                            // steps reach 300. A move that changes the index to anything other
                            // than 0 matches no branch and adds nothing.
                            if (totalScrolled < 0) scrollDeltaState.value -= totalScrolled.toInt()
                            if (scrollDeltaState.value >= 300 && !isFilterScrollVisible.value) {
                                isFilterScrollVisible.value = true
                                scrollDeltaState.value = 0
                            }
                        }
                    }
                } else {
                    // Because of this reset the 300 px upward total has to be gathered within one
                    // continuous scroll.
                    scrollDeltaState.value = 0
                }

                // Stored on every emission, scrolling or not, so the next difference starts from
                // the current position.
                lastScrollIndexState.value = currentIndex
                lastScrollOffsetState.value = currentOffset
            }
    }

    // 监听分类列表的滚动位置变化并保存
    LaunchedEffect(categoryListState.firstVisibleItemIndex, categoryListState.firstVisibleItemScrollOffset) {
        // The keys are the row's first visible index and offset, so the effect restarts and
        // reports on each change, including the first composition, where it reports the seeded
        // values back.
        onSaveCategoryScroll(
            categoryListState.firstVisibleItemIndex,
            categoryListState.firstVisibleItemScrollOffset
        )
    }

    // 监听标签列表的滚动位置变化并保存
    LaunchedEffect(tagListState.firstVisibleItemIndex, tagListState.firstVisibleItemScrollOffset) {
        // Same reporting as the category row, for the tag chips.
        onSaveTagScroll(
            tagListState.firstVisibleItemIndex,
            tagListState.firstVisibleItemScrollOffset
        )
    }

    // 在无筛选条件的情况下，监听列表滚动并保存位置
    LaunchedEffect(hasActiveFilters, filteredPosts) {
        // While a filter is active nothing is saved, so the stored position keeps pointing at the
        // post seen before filtering.
        if (!hasActiveFilters) {
            // This flow is cancelled whenever hasActiveFilters changes or a new posts list brings a
            // new filteredPosts holder, because the effect restarts.
            snapshotFlow {
                val index = listState.firstVisibleItemIndex
                val offset = listState.firstVisibleItemScrollOffset
                Pair(index, offset)
            }.distinctUntilChanged()
                .collect { position: Pair<Int, Int> ->
                    if (filteredPosts.value.isNotEmpty()) {
                        // The position is stored as a post id rather than an index: with
                        // filteredPosts [id 7, id 9] and position (1, 40), onSaveScrollPosition
                        // receives (9, 40).
                        val firstVisibleItemIndex = position.first
                        // The footer item sits at the index equal to the number of posts, so this
                        // check skips it instead of reading past the end of the list.
                        if (firstVisibleItemIndex < filteredPosts.value.size) {
                            val firstVisiblePostId = filteredPosts.value[firstVisibleItemIndex].id
                            onSaveScrollPosition(Pair(firstVisiblePostId, position.second))
                        }
                    }
                }
        }
    }

    // 监听是否需要显示返回顶部按钮
    LaunchedEffect(listState) {
        // Shown once the user is past the third item: index 3 or more at any offset shows it,
        // index 2 shows it only beyond 100 px of offset, and index 0 or 1 never does.
        snapshotFlow {
            listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
        }.distinctUntilChanged()
            .collect { (index, offset) ->
                showScrollToTopButton.value = index > 2 || (index == 2 && offset > 100)
            }
    }

    // 使用 LaunchedEffect 监听筛选条件
    LaunchedEffect(selectedCategory, selectedTags, posts) {
        // The job runs in the screen's coroutine scope rather than in this effect, so restarting
        // the effect would not stop it; cancelling here keeps an older filter pass from running on
        // after a newer selection has started its own.
        filterJob.value?.cancel()
        filterJob.value =
            coroutineScope.launch {
                // applyPostFilters receives the selection, the posts, the main list state, the
                // hadActiveFilters and scrollPositionBeforeFilter holders, and the filteredPosts
                // holder that the list below reads.
                applyPostFilters(
                    selectedCategory,
                    selectedTags,
                    listState,
                    posts,
                    hadActiveFilters,
                    scrollPositionBeforeFilter,
                    filteredPosts
                )
            }
    }

    // The Box lets the floating button column overlay the bottom-end corner on top of the
    // scrolling content column.
    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            // 滚动公告组件
            AnimatedVisibility(
                visible = scrollingAnnouncements.isNotEmpty(),
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
            ) {
                // The banner takes the same card background as the filter card and forwards taps
                // through onAnnouncementClick.
                AnnouncementBannerContent(
                    cardBackground = cardBackgroundColor,
                    scrollingAnnouncements = scrollingAnnouncements,
                    onAnnouncementClick = onAnnouncementClick
                )
            }

            // 更新通知横幅组件
            AnimatedVisibility(
                visible = updateNotificationMessage != null,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
            ) {
                // Blue card with a blue-tinted shadow; its visibility follows
                // updateNotificationMessage being non-null.
                Card(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp)
                            .shadow(
                                elevation = 3.dp,
                                shape = RoundedCornerShape(12.dp),
                                ambientColor = AccentBlue.copy(alpha = 0.15f),
                                spotColor = AccentBlue.copy(alpha = 0.2f)
                            ),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = AccentBlue)
                ) {
                    UpdateNotificationContent(
                        updateNotificationMessage = updateNotificationMessage,
                        onUpdateNow = onUpdateNow,
                        onUpdateNotificationDismiss = onUpdateNotificationDismiss
                    )
                }
            }

            // 筛选条件卡片
            if (allCategories.isNotEmpty() || allTags.isNotEmpty()) {
                // The whole filter card is left out when no post has a non-empty category or tag,
                // since there would be no chips to show.
                Card(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp)
                            .shadow(
                                elevation = 2.dp,
                                shape = RoundedCornerShape(14.dp),
                                ambientColor = Color.Black.copy(alpha = 0.03f),
                                spotColor = Color.Black.copy(alpha = 0.03f)
                            ),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                ) {
                    Column(
                        modifier =
                            Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    ) {
                        // 筛选状态指示和折叠按钮
                        val isVisible = isFilterExpanded.value && isFilterScrollVisible.value
                        
                        // The header row stays visible while the chips are collapsed, so the
                        // toggle can always bring them back.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // 左侧：筛选状态
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                Text(
                                    text = "筛选",
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.onSurface,
                                )
                                // Counts the category as one plus one per selected tag: a category
                                // with two tags shows (3), and with nothing selected no count is
                                // drawn.
                                val activeCount = (if (selectedCategory == null) 0 else 1) + selectedTags.size
                                if (activeCount > 0) {
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text(
                                        text = "($activeCount)",
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Medium,
                                        color = AccentPink,
                                    )
                                }
                            }

                            // 右侧：折叠按钮 - 胶囊样式
                            val buttonBackgroundColor = animateColorAsState(
                                targetValue = if (isVisible) {
                                    // 展开时
                                    if (isDarkTheme) Color.White.copy(alpha = 0.14f) else AccentPinkLight.copy(alpha = 0.9f)
                                } else {
                                    // 隐藏时
                                    if (isDarkTheme) Color.White.copy(alpha = 0.08f) else AccentPinkLight.copy(alpha = 0.6f)
                                },
                                animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMedium),
                                label = "toggleBg"
                            ).value

                            // Only the background animates between the expanded and hidden shades;
                            // the content color changes with the theme alone.
                            val buttonContentColor = if (isDarkTheme) Color.White else AccentPink

                            // The two flags combine: clicking while visible clears only
                            // isFilterExpanded and leaves isFilterScrollVisible as it was;
                            // clicking while hidden sets both, so a card hidden by scrolling
                            // reopens on one tap even though isFilterExpanded was still true.
                            Surface(
                                onClick = {
                                    // 点击时切换显示状态
                                    if (isFilterExpanded.value && isFilterScrollVisible.value) {
                                        // 当前可见 → 隐藏
                                        isFilterExpanded.value = false
                                    } else {
                                        // 当前隐藏 → 显示
                                        isFilterExpanded.value = true
                                        isFilterScrollVisible.value = true
                                    }
                                },
                                shape = RoundedCornerShape(999.dp),
                                color = buttonBackgroundColor,
                                tonalElevation = if (isDarkTheme) 1.dp else 0.dp
                            ) {
                                // The label and arrow follow the same combined isVisible value
                                // that drives the chip section below.
                                FilterToggleIcon(isVisible = isVisible, contentColor = buttonContentColor)
                            }
                        }

                        // 可折叠的筛选条件内容 - 集成到Card内
                        AnimatedVisibility(
                            visible = isVisible,
                            enter = expandVertically(
                                animationSpec = spring(
                                    dampingRatio = Spring.DampingRatioMediumBouncy,
                                    stiffness = Spring.StiffnessMedium
                                )
                            ) + fadeIn(animationSpec = tween(durationMillis = 200)),
                            exit = shrinkVertically(
                                animationSpec = spring(
                                    dampingRatio = Spring.DampingRatioNoBouncy,
                                    stiffness = Spring.StiffnessHigh
                                )
                            ) + fadeOut(animationSpec = tween(durationMillis = 150))
                        ) {
                            // The selected values come from the caller and changes go back through
                            // onCategoryChange and onTagsChange, while the remembered row states
                            // keep each row's scroll position across collapse and reopen.
                            PostScreenCategoryFilter(
                                allCategories = allCategories,
                                selectedCategory = selectedCategory,
                                categoryListState = categoryListState,
                                onCategoryChange = onCategoryChange,
                                isDarkTheme = isDarkTheme,
                                chipUnselectedColor = chipUnselectedColor,
                                allTags = allTags,
                                selectedTags = selectedTags,
                                tagListState = tagListState,
                                onTagsChange = onTagsChange
                            )
                        }
                    }
                }
            }

            // 有筛选条件时显示筛选结果栏
            AnimatedVisibility(
                visible = hasActiveFilters,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                // Shown only while a category or tag is selected; it receives the same change
                // callbacks and the filteredPosts holder.
                PostScreenResultsBar(
                    onCategoryChange = onCategoryChange,
                    onTagsChange = onTagsChange,
                    filteredPosts = filteredPosts
                )
            }

            if (filteredPosts.value.isEmpty()) {
                // hasPosts is taken from the unfiltered posts, so the view can tell an empty
                // source from a filter that matched nothing.
                EmptyPostsView(
                    hasActiveFilters = hasActiveFilters,
                    hasPosts = posts.isNotEmpty(),
                    onGoToSettings = onGoToSettings
                )
            } else {
                // The list reads filteredPosts, not posts, so what is shown follows the holder
                // rather than the raw input.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        horizontal = 12.dp,
                        vertical = 8.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Captured once per list content build so the count, the keys and the item
                    // content all read the same list.
                    val postsToDisplay = filteredPosts.value
                    // Items are keyed by post id, which lets the list keep its place when items
                    // change; Compose requires these keys to be unique, so two posts with the same
                    // id in filteredPosts would fail when the list is laid out.
                    items(
                        count = postsToDisplay.size,
                        key = { postsToDisplay[it].id }
                    ) { index ->
                        PostListItemContent(
                            postsToDisplay,
                            listState,
                            filteredPosts,
                            onSaveScrollPosition,
                            onPostClick
                        ).invoke(this, index)
                    }
                    // The footer is one extra item after the posts, so its index equals the post
                    // count; the save effect's bounds check relies on that.
                    item {
                        PostScreenFooter()
                    }
                }
            }
        }

        // 悬浮按钮组
        Column(
            modifier =
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 返回顶部按钮（上方）
            AnimatedVisibility(
                visible = showScrollToTopButton.value,
                enter =
                    scaleIn(
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioMediumBouncy,
                            stiffness = Spring.StiffnessMedium
                        ),
                        initialScale = 0f
                    ) + fadeIn(animationSpec = tween(200)),
                exit =
                    scaleOut(
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessHigh
                        ),
                        targetScale = 0f
                    ) + fadeOut(animationSpec = tween(150))
            ) {
                // The click launches scrollToTop in the screen scope, which is cancelled when
                // PostScreen leaves the composition.
                FloatingActionButton(
                    onClick = {
                        coroutineScope.launch {
                            scrollToTop(listState)
                        }
                    },
                    modifier = Modifier
                        .size(50.dp)
                        .shadow(
                            elevation = 6.dp,
                            shape = CircleShape,
                            ambientColor = AccentPink.copy(alpha = 0.15f),
                            spotColor = AccentPink.copy(alpha = 0.25f)
                        ),
                    shape = CircleShape,
                    containerColor = topFabContainerColor,
                    contentColor = AccentPink,
                    elevation = FloatingActionButtonDefaults.elevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                    )
                ) {
                    ScrollToTopIcon()
                }
            }

            // 搜索按钮（下方）
            FloatingActionButton(
                modifier =
                    Modifier
                        .size(56.dp)
                        .shadow(
                            elevation = 10.dp,
                            shape = CircleShape,
                            ambientColor = AccentPink.copy(alpha = 0.25f),
                            spotColor = AccentPink.copy(alpha = 0.35f)
                        ),
                onClick = onSearchClick,
                shape = CircleShape,
                containerColor = AccentPink,
                contentColor = Color.White,
                elevation = FloatingActionButtonDefaults.elevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                )
            ) {
                SearchIcon()
            }
        }
    }
}

/**
 * 紧凑的分区标题 - 用于在筛选区中区分分类和标签
 */
@Composable
internal fun CompactFilterSectionHeader(
    title: String,
    icon: ImageVector,
    selectedCount: Int
) {
    // Lays out a 12 dp tinted icon, the title and, only when selectedCount is above 0, the count
    // in parentheses, matching the count style of the filter card header.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = AccentPink
        )
        Spacer(modifier = Modifier.width(3.dp))
        Text(
            text = title,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
        )
        if (selectedCount > 0) {
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = "($selectedCount)",
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                color = AccentPink,
            )
        }
    }
}

/**
 * 紧凑的筛选Chip - 用于横向滚动中显示
 */
@Composable
internal fun CompactFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    enabled: Boolean,
    unselectedColor: Color
) {
    // The background animates between ChipSelected and the caller's unselected color, so the theme
    // decides the resting color while selection always uses pink.
    val backgroundColor by animateColorAsState(
        targetValue = if (selected) ChipSelected else unselectedColor,
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMedium),
        label = "chipBgColor"
    )

    // Surface with onClick makes the whole chip the tap target; the selected chip also gets 1 dp
    // of shadow.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(6.dp),
        color = backgroundColor,
        shadowElevation = if (selected) 1.dp else 0.dp
    ) {
        val fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        // Selected text is white on pink; unselected text uses the theme's onSurfaceVariant at 85%
        // so it follows dark mode.
        val textColor = if (selected) Color.White else {
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f)
        }

        // Labels stay on one line and end in an ellipsis, so long category or tag names do not
        // grow the chip row's height.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = textColor,
            fontSize = 11.sp,
            fontWeight = fontWeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * 空状态视图
 */
@Composable
private fun EmptyPostsView(
    hasActiveFilters: Boolean,
    hasPosts: Boolean,
    onGoToSettings: () -> Unit = {}
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Declared without values and assigned once in each when branch; Kotlin checks that
            // every branch sets all three before they are read.
            val icon: ImageVector
            val message: String
            val description: String?

            when {
                // Branch order matters: an empty source list wins over active filters, so with no
                // posts the settings hint shows even if a filter is still selected; with posts but
                // nothing matching, the filter message shows; the last case is posts present, no
                // filter and an empty filteredPosts.
                !hasPosts -> {
                    icon = Icons.Outlined.Inbox
                    message = "暂无帖子"
                    description = "数据已清除，请前往设置页面手动更新"
                }
                hasActiveFilters -> {
                    icon = Icons.Outlined.SearchOff
                    message = "未找到符合条件的帖子"
                    description = "试试调整筛选条件"
                }
                else -> {
                    icon = Icons.AutoMirrored.Outlined.Article
                    message = "暂无内容"
                    description = null
                }
            }

            Box(
                modifier = Modifier
                    .size(80.dp)
                    .background(
                        color = AccentPinkLight,
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = AccentPink,
                )
            }

            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )

            // Only the no-posts and no-match cases carry a description; the centered alignment and
            // the settings button apply to the no-posts case alone.
            if (description != null) {
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                    textAlign = if (!hasPosts) TextAlign.Center else null,
                    style = MaterialTheme.typography.bodySmall,
                )

                // 当数据被清除时显示更新按钮的引导提示
                if (!hasPosts) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // This button calls onGoToSettings, and it is only shown when there are no
                    // posts at all.
                    Button(
                        onClick = onGoToSettings,
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .height(48.dp)
                            .shadow(
                                elevation = 4.dp,
                                shape = RoundedCornerShape(12.dp),
                                ambientColor = AccentPink.copy(alpha = 0.2f),
                                spotColor = AccentPink.copy(alpha = 0.3f)
                            ),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = AccentPink,
                            contentColor = Color.White
                        ),
                        elevation = ButtonDefaults.buttonElevation(
                            defaultElevation = 0.dp,
                            pressedElevation = 0.dp
                        )
                    ) {
                        GoToSettingsButtonText()
                    }
                }
            }
        }
    }
}

/**
 * 更新通知内容 - 蓝色卡片内的消息、"立即更新"和关闭按钮
 */
@Composable
private fun UpdateNotificationContent(
    updateNotificationMessage: String?,
    onUpdateNow: () -> Unit,
    onUpdateNotificationDismiss: () -> Unit
) {
    // The message takes the remaining width through weight(1f), so the update and close buttons
    // keep their size and the text wraps instead.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 14.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Null becomes an empty string because this content can still be drawn during the exit
        // animation after the message was cleared.
        Text(
            text = updateNotificationMessage ?: "",
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
        // Both actions are only forwarded; the banner hides only when the caller sets
        // updateNotificationMessage to null.
        TextButton(onClick = onUpdateNow) {
            Text("立即更新", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        IconButton(onClick = onUpdateNotificationDismiss, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Rounded.Close, contentDescription = "关闭", tint = Color.White, modifier = Modifier.size(18.dp))
        }
    }
}

/**
 * 筛选折叠按钮内容 - 展开时显示"收起"，隐藏时显示"展开"
 */
@Composable
private fun FilterToggleIcon(isVisible: Boolean, contentColor: Color) {
    // Label and arrow both switch on isVisible and share contentColor, so the pair always agrees
    // with the card's state and theme.
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = if (isVisible) "收起" else "展开",
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            color = contentColor
        )
        Icon(
            imageVector = if (isVisible) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = contentColor
        )
    }
}

/**
 * 列表底部 - 提示已到底，并留出空间以免悬浮按钮遮住最后一条帖子
 */
@Composable
private fun PostScreenFooter() {
    // Full width with centered text so the end-of-list note sits under the middle of the posts.
    Text(
        text = "没有更多了",
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 140.dp),
        textAlign = TextAlign.Center,
        fontSize = 12.sp,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
    )
}

/**
 * These small wrappers keep icon size and content descriptions in one place; the descriptions are
 * what screen readers announce for the two floating buttons.
 */
@Composable
private fun ScrollToTopIcon() {
    Icon(Icons.Rounded.KeyboardArrowUp, contentDescription = "返回顶部", modifier = Modifier.size(26.dp))
}

@Composable
private fun SearchIcon() {
    Icon(Icons.Rounded.Search, contentDescription = "搜索", modifier = Modifier.size(26.dp))
}

/**
 * Label for the settings button in the empty view, shown only when there are no posts.
 */
@Composable
private fun GoToSettingsButtonText() {
    Text(text = "前往设置", fontWeight = FontWeight.Bold)
}
