/*
 * Binds BuleItemBean entries to layout_blue_item rows the same way BuleItemAdapter does. The title
 * is set, and isConnect decides whether the tv_connect button or the tv_conncet_style view is
 * shown.
 */
package com.bramevia.jolimark.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bramevia.jolimark.R
import com.bramevia.jolimark.vo.BuleItemBean

class BuleNewItemAdapter :
    BaseQuickAdapter<BuleItemBean, BaseViewHolder>(R.layout.layout_blue_item) {
    init {
        // Registering tv_connect sends taps on it to the adapter's child-click listener instead of
        // the row click.
        addChildClickViewIds(R.id.tv_connect)
    }

    override fun convert(holder: BaseViewHolder, item: BuleItemBean) {
        holder.setText(R.id.blue_title, item.title)

        if (item.isConnect) {
            holder.setGone(R.id.tv_connect, true)
            holder.setGone(R.id.tv_conncet_style, false)
        } else {
            holder.setGone(R.id.tv_connect, false)
            holder.setGone(R.id.tv_conncet_style, true)
        }


    }
}
