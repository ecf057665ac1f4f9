/*
 * Deletes one post through the repository, then shows a snackbar and refreshes the view model; if
 * deletion throws, neither the message nor the refresh happens.
 */
package com.example.luntan

import androidx.compose.runtime.MutableState
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.PostViewModel

suspend fun deletePostAndRefresh(
    repository: PostRepository,
    post: Post,
    viewModel: PostViewModel,
    snackbarMessage: MutableState<String>,
    showCustomSnackbar: MutableState<Boolean>
) {
    repository.deletePost(post)
    MainActivityRootContent.showSnackbar(snackbarMessage, showCustomSnackbar, "删除成功")
    viewModel.refresh()
}
