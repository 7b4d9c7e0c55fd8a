/*
 * One page of loaded items with its page number and load outcome.
 */
package com.bramevia.libcommon.net

data class PaginationDataWrapper<T>(
    val data: List<T>? = null,
    val isFirstPage: Boolean,
    val loadState: DataLoadState = DataLoadState.SUCCESS,
    val curPage: Int,
)
