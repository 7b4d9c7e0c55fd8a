/*
 * Binds BuleItemBean entries to layout_blue_item rows. Each row shows its title, and isConnect
 * switches between a connect button and a status view. Taps on tv_connect reach the adapter's
 * child-click listener.
 */
package com.bramevia.jolimark.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bramevia.jolimark.R
import com.bramevia.jolimark.vo.BuleItemBean

class BuleItemAdapter :
    BaseQuickAdapter<BuleItemBean, BaseViewHolder>(R.layout.layout_blue_item) {

    init {
        addChildClickViewIds(R.id.tv_connect)
    }

    override fun convert(holder: BaseViewHolder, item: BuleItemBean) {
        holder.setText(R.id.blue_title, item.title)

        // Exactly one of the two views is visible for any item.
        if (item.isConnect) {
            holder.setGone(R.id.tv_connect, true)
            holder.setGone(R.id.tv_conncet_style, false)
        } else {
            holder.setGone(R.id.tv_connect, false)
            holder.setGone(R.id.tv_conncet_style, true)
        }


    }
}
