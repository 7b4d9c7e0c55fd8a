/*
 * Wraps the PictureSelector library for picking images and for turning picked items into files or
 * thumbnails. Each showAlbum overload first rebuilds the shared white style into
 * mPictureParameterStyle through getWhiteStyle. It then launches an images-only gallery whose
 * result comes back under PictureConfig.CHOOSE_REQUEST. After selection, getFile and setViewImage
 * resolve each LocalMedia to one path in the same order: the compressed path, then the Android Q
 * copy path, then the original path, with content strings converted through FileUtils.uri2Path.
 * clearCache removes the library's image cache only when write-storage permission is granted.
 */
package com.bramevia.libcommon.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramevia.libcommon.BaseApp;
import com.bramevia.libcommon.R;
import com.bramevia.libcommon.widget.GridImageAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  PictureSelector 相册选择的使用
 */
public class PictureSelectorUtil {
    /**
     * Holds the style handed to the picker. getWhiteStyle replaces it on every showAlbum call, so
     * both overloads share this state through the instance.
     */
    private PictureParameterStyle mPictureParameterStyle;
    public static PictureSelectorUtil instance;

    /**
     * 单例
     */
    public static PictureSelectorUtil getInstance() {
        // Creates the instance lazily when the static field is still null; while it stays set,
        // later calls return the same object.
        if (instance == null) {
            synchronized (PictureSelectorUtil.class) {
                instance = new PictureSelectorUtil();
            }
        }

        return instance;
    }

    /**
     * 打开相册
     * @param activity 上下文
     * @param maxSelect 最大选择数
     * @param themeStyle 选择模式(单选/多选)
     * @param selectedData 原始已选择数据
     */
    public void showAlbum(Activity activity, int maxSelect, int themeStyle, List<LocalMedia> selectedData) {
        // Must run before the builder chain, because setPictureStyle reads mPictureParameterStyle,
        // which would otherwise still be null on the first call.
        getWhiteStyle(activity);
        // Configures an images-only picker without GIFs or videos. It allows at least 1 and at
        // most maxSelect items, shows 4 columns, turns the camera entry and preview on and
        // cropping off, and compresses at quality 60 with minimumCompressSize 100. The items in
        // selectedData are marked as already chosen.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureStyle(mPictureParameterStyle)
                .isWithVideoImage(false)
                .isMaxSelectEnabledMask(true)
                .maxSelectNum(maxSelect)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .selectionMode(themeStyle)
                .isSingleDirectReturn(false)
                .isPreviewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .isEnableCrop(false)
                .isCompress(true)
                .compressQuality(60)
                .synOrAsy(true)
                .isGif(false)
                .selectionData(selectedData)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 碎片方式，打开相册
     * @param context 上下文
     * @param maxSelect 最大选择数
     * @param themeStyle 选择模式(单选/多选)
     * @param selectedData 原始已选择数据
     */
    public void showAlbum(Fragment fragment, Context context, int maxSelect, int themeStyle, List<LocalMedia> selectedData) {
        // Same options as the Activity overload, except that the fragment launches the picker and
        // receives the result, while context is only used to resolve the style's colors.
        getWhiteStyle(context);
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureStyle(mPictureParameterStyle)
                .isWithVideoImage(false)
                .isMaxSelectEnabledMask(true)
                .maxSelectNum(maxSelect)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .selectionMode(themeStyle)
                .isSingleDirectReturn(false)
                .isPreviewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .isEnableCrop(false)
                .isCompress(true)
                .compressQuality(60)
                .synOrAsy(true)
                .isGif(false)
                .selectionData(selectedData)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 清理(图片)缓存
     * @param activity 上下文
     */
    public void clearCache(Activity activity) {
        // Without WRITE_EXTERNAL_STORAGE the method returns without deleting anything and without
        // reporting it.
        boolean hasWriteStorage = PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStorage){
            PictureFileUtils.deleteCacheDirFile(activity, PictureMimeType.ofImage());
        }
    }

    /**
     * 选择(图片)数据
     * @param mAdapter 图片适配器
     * @return 图片列表
     */
    public List<File> getFile(GridImageAdapter mAdapter) {
        // Returns an empty list when the adapter or its data is null or empty. Otherwise it holds
        // one File per item whose path resolves to a non-empty string, in adapter order.
        List<File> files = new ArrayList<>();
        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
            for (LocalMedia media : mAdapter.getData()) {
                String path;
                // Path priority: a compressed copy wins, then the Android Q copy path, then the
                // raw path.
                if (media.isCompressed()) {
                    path = media.getCompressPath();
                } else if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
                    path = media.getAndroidQToPath();
                } else {
                    path = media.getPath();
                    // A raw path beginning with "content" is a content URI string, so it is
                    // converted to a file path using the application context from
                    // BaseApp.instance.
                    if (path.startsWith("content")) {
                        path = FileUtils.uri2Path(BaseApp.instance.getApplicationContext(), path);
                    }
                }
                // Items whose resolved path is empty, for example when the conversion gives an
                // empty result, are skipped rather than added as empty files.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                files.add(new File(path));
            }
        }
        return files;
    }

    /**
     * 设置显示图片数据
     * @param media 当前图片数据
     * @param imageView 图片显示
     * @return 图片路径
     */
    public String setViewImage(Context context, LocalMedia media, ImageView imageView) {
        // A null item yields an empty string and leaves imageView untouched.
        if(media == null) return "";
        // Resolves the path with the same priority as getFile, but converts content strings with
        // the caller's context instead of the application context.
        String path;
        if (media.isCompressed()) {
            path = media.getCompressPath();
        } else if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
            path = media.getAndroidQToPath();
        } else {
            path = media.getPath();
            if (path.startsWith("content")) {
                path = FileUtils.uri2Path(context, path);
            }
        }
        if (!TextUtils.isEmpty(path)){
            // Loads a Uri when the path is a content string of an uncompressed item, and otherwise
            // the plain string. The image is center-cropped, shows the color_f6f6f6 placeholder
            // while loading, and is cached on disk under DiskCacheStrategy.ALL.
            RequestBuilder  requestBuilder = Glide.with(context)
                    .load(PictureMimeType.isContent(path) && !media.isCompressed() ? Uri.parse(path) : path).centerCrop()
                    .placeholder(R.color.color_f6f6f6)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder.into(imageView);
        }

        // The resolved path is returned even when it is empty, in which case no load was started.
        return path;
    }

    /**
     * 配置样式--白色样式
     */
    private void getWhiteStyle(Context context) {
        // A fresh style object is built on each call, so no setting carries over between calls.
        // Colors are resolved from the given context's resources through ContextCompat.getColor.
        mPictureParameterStyle = new PictureParameterStyle();
        // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isChangeStatusBarFontColor = true;
        // 是否开启右下角已完成(0/9)风格
        mPictureParameterStyle.isOpenCompletedNumStyle = false;
        // 是否开启类似QQ相册带数字选择风格
        mPictureParameterStyle.isOpenCheckNumStyle = false;

        // 状态栏背景色
        mPictureParameterStyle.pictureStatusBarColor = Color.parseColor("#FFFFFF");
        // 标题栏背景色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#FFFFFF");
        // 相册文件夹列表选中圆点
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        // 相册返回箭头
        mPictureParameterStyle.pictureLeftBackIcon  = R.drawable.ic_arrow_back_black;
        // 标题栏右侧 上下箭头
        mPictureParameterStyle.pictureTitleUpResId  = R.drawable.ic_orange_arrow_up;
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.ic_orange_arrow_down;
        // 标题栏字体颜色
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(context, R.color.black);
        // 取消按钮字体颜色
        mPictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(context, R.color.black);
        // 相册列表样式
        mPictureParameterStyle.pictureAlbumStyle = R.style.Style_Picture_Select_bg;
        // 单选或多选选择器
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector;
        // 底部栏背景色
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(context, R.color.color_fafafa);
        // 已选数量圆点背景样式
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
        // 预览按钮字体颜色
        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(context, R.color.color_fa632d);
        // 不可预览按钮字体颜色
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(context, R.color.color_9b9b9b);
        // 完成按钮字体颜色
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(context, R.color.color_fa632d);
        // 完成按钮不可用时字体颜色
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(context, R.color.color_9b9b9b);
        // 预览界面底部背景色
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(context, R.color.white);
        // 原图按钮勾选样式
        mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_checkbox;
        // 原图文字颜色
        mPictureParameterStyle.pictureOriginalFontColor = ContextCompat.getColor(context, R.color.color_53575e);
        //外部预览删除按钮样式
        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_black_delete;
        //外部预览界面是否显示删除按钮
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;
    }
}
