/*
 * Supplies the footer for the adapter library's load-more feature. One layout is inflated, and
 * child views are handed back for the loading, complete, end and failed states, which
 * BaseLoadMoreView shows or hides to match the current load state.
 */
package com.bramevia.libcommon.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bramevia.libcommon.R

class RecyclerViewLoadMoreView : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_recycler_loadmore_footer, parent, false)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.recycler_loading)
    }

    /**
     * Complete and end both return recycler_end, so these two states look the same.
     */
    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.recycler_end)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.recycler_end)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.recycler_fail)
    }
}
