/*
 * Binds each selected LocalMedia to a gv_filter_image row, drawing the picture through
 * PictureSelectorUtil.
 */
package com.bramevia.libcommon.widget

import com.bramevia.libcommon.R
import com.bramevia.libcommon.databinding.GvFilterImageBinding
import com.bramevia.libcommon.utils.PictureSelectorUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia

/**
 * 已选图片列表适配器：显示图片，点击删除标记移除该图片
 */
class GridImageAdapter : BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.gv_filter_image) {

    override fun convert(holder: BaseViewHolder, item: LocalMedia) {
        val binding = GvFilterImageBinding.bind(holder.itemView)
        PictureSelectorUtil.getInstance().setViewImage(context, item, binding.fiv)
        // remove drops this item from the adapter's list and refreshes the rows; the listener
        // captures the item itself, not a position that could shift.
        binding.ivDel.setOnClickListener { remove(item) }
    }
}
