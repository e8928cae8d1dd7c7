/*
 * A photo and video picker screen that builds on the WeChat-style selector with its own layout, a
 * cancel button, a tip line and a size label on the "original" checkbox. Media is read by
 * readLocalMedia, either page by page through initPageModel or all at once, and fills mAdapter.
 * Taps go to crop or preview, and previewCallback applies whatever the preview screen returns.
 * onComplete checks minimum counts and then hands the selection to crop, compress or onResult.
 * onResult enforces a total size limit and delivers the list to the static listener or as the
 * activity result. The shared config and the adapter's selected list drive most decisions.
 */
package com.luck.picture.lib.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.language.PictureLanguageUtils;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.luck.picture.lib.model.LocalMediaPageLoader;
import com.luck.picture.lib.observable.ImagesObservable;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.JumpUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.tools.ValueOf;
import com.luck.picture.lib.uplus.util.StatusBarUtil;
import com.luck.picture.lib.uplus.util.UplusMediaUtil;
import com.yalantis.ucrop.model.CutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于UPlusPicture样式的选择界面，同时用于继承并复写UI
 */
public class UplusPictureSelectorActivity extends PictureSelectorWeChatStyleActivity {
    /**
     * Prefix for the log line written when the parent onCreate throws.
     */
    private final static String TAG = "UplusPictureSelectorActivity";
    private TextView mTvTipContent;
    private TextView mTvItemCount, mTvPictureLeft;
    /**
     * Last list passed to onChange, read again when the original checkbox is toggled; it stays
     * null until the first onChange call.
     */
    private List<LocalMedia> selectData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the parent setup throws, the screen is closed and the method returns, so nothing
        // below touches widgets that may never have been bound.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e){
            Log.e(TAG, TAG + " onCreate error=" + e);
            finish();
            return;
        }
        // After recreation the checkbox text is rebuilt so it matches the restored checked state.
        if (savedInstanceState != null && config.isOriginalControl) {//恢复 是否原选中
            onCheckChanged(mCbOriginal, mCbOriginal.isChecked());
        }
        StatusBarUtil.checkOppoColorOs(this,true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, for example when coming back from preview, so the size label
        // reflects the current selection.
        if (config.isOriginalControl) {
            onCheckChanged(mCbOriginal, mCbOriginal.isChecked());
        }

    }

    @Override
    public int getResourceId() {
        return R.layout.picture_uplus_style_selector;
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        // These lookups need super.initWidgets to have set the layout first, and localization
        // needs mTvPictureLeft, so the order matters.
        mTvTipContent = findViewById(R.id.pictureTipContent);
        mTvItemCount = findViewById(R.id.picture_item_count);
        mTvPictureLeft = findViewById(R.id.picture_left);
        localization();
        mTvPictureLeft.setOnClickListener(this);

        // The tip line is shown only for a non-null, non-empty tipContent; otherwise it takes no
        // space.
        if (config.tipContent != null && config.tipContent.length() > 0) {
            mTvTipContent.setVisibility(View.VISIBLE);
            mTvTipContent.setText(config.tipContent);
        } else {
            mTvTipContent.setVisibility(View.GONE);
        }
        // The horizontal centering rule is added only when the album row sits in a RelativeLayout.
        if (rlAlbum.getLayoutParams() != null && rlAlbum.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) rlAlbum.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // The empty-state text follows chooseMode: image-only and video-only get their own
        // wording, and every other mode gets the combined text.
        if (config.chooseMode == PictureMimeType.ofImage()) {
            String empty_image = PictureLanguageUtils.localization("no_picture", getString(R.string.up_empty_image));
            mTvEmpty.setText(empty_image);
        } else if (config.chooseMode == PictureMimeType.ofVideo()) {
            String empty_video = PictureLanguageUtils.localization("no_video", getString(R.string.up_empty_video));
            mTvEmpty.setText(empty_video);
        } else {
            String empty = PictureLanguageUtils.localization("no_picture_or_video", getString(R.string.picture_empty));
            mTvEmpty.setText(empty);
        }
        // In single mode the bottom bar is hidden, because a tap finishes or previews right away
        // instead of building a multi-selection.
        mBottomLayout.setVisibility(isSingleMode() ? View.GONE : View.VISIBLE);
    }

    /**
     * 取消国际化
     */
    private void localization() {
        // Looks up the localized text under the "cancel" key and falls back to the bundled string
        // resource.
        String cancel = PictureLanguageUtils.localization("cancel", getString(R.string.picture_cancel));
        mTvPictureLeft.setText(cancel);
    }

    /**
     * TitleBar
     */
    @Override
    public void initPictureSelectorStyle() {
        super.initPictureSelectorStyle();
        // A zero value counts as unset, so the button keeps its layout colour and size. The
        // right-side style values are reused for the left cancel button.
        if (config.style_2.pictureRightSelectedTextColor != 0) {
            mTvPictureLeft.setTextColor(config.style_2.pictureRightSelectedTextColor);
        }
        if (config.style_2.pictureRightTextSize != 0) {
            mTvPictureLeft.setTextSize(config.style_2.pictureRightTextSize);
        }
        //单选时 隐藏发送按钮
        mPictureSendView.setVisibility(isSingleMode() ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否是单选
     */
    private boolean isSingleMode() {
        // A selectionMode of 1 means single pick. Elsewhere in this class, 2 is checked for
        // multi-pick minimum rules.
        return config.selectionMode == 1;//单选
    }

    @Override
    public void onChange(List<LocalMedia> selectData) {
        super.onChange(selectData);
        this.selectData = selectData;
        // The label is recomputed only while the original checkbox is checked. When unchecked it
        // shows the plain text set in onCheckChanged.
        if (mCbOriginal.isChecked()) {
            refreshSelectSize(selectData);
        }
    }

    @Override
    protected void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckChanged(buttonView, isChecked);
        // Only the original checkbox is handled. Checking it shows the size of the selection, and
        // unchecking it restores the plain localized label.
        if (buttonView == mCbOriginal) {
            if (isChecked) {
                refreshSelectSize(selectData);
            } else {
                String original_picture = PictureLanguageUtils.localization("original_drawing", getString(R.string.picture_original_image));
                mCbOriginal.setText(original_picture);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The cancel button first closes an open folder popup. Only when no popup is showing does
        // it leave the screen.
        if (id == R.id.picture_left) {//左上角 取消响应执行
            if (folderWindow != null && folderWindow.isShowing()) {
                folderWindow.dismiss();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * The label is built by UplusMediaUtil from the localized "original" prefix and the given
     * list, which may be null before any onChange call.
     */
    private void refreshSelectSize(List<LocalMedia> selectData) {
        String original_picture = PictureLanguageUtils.localization("original_drawing", getString(R.string.picture_original_image));
        String mediaSize = UplusMediaUtil.getMediaSize(original_picture, selectData);
        mCbOriginal.setText(mediaSize);
    }

    /**
     * 预览优化 即时共享数据
     */
    @Override
    protected void onPreview() {
        // Preview of the current selection. A shallow copy goes under "previewSelectList" and the
        // adapter's own list under "selectList"; the cast relies on the adapter returning an
        // ArrayList.
        List<LocalMedia> selectedData = mAdapter.getSelectedData();
        ArrayList<LocalMedia> copyData = new ArrayList<>();
        for (int i = 0, length = selectedData.size(); i < length; i++) {
            copyData.add(selectedData.get(i));
        }
        // A custom preview callback replaces the built-in screen completely. It gets the live
        // selected list starting at position 0.
        if (PictureSelectionConfig.onCustomImagePreviewCallback != null) {
            PictureSelectionConfig.onCustomImagePreviewCallback.onCustomPreviewCallback(getContext(), selectedData, 0);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("previewSelectList", copyData);
        bundle.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) selectedData);
        bundle.putBoolean("bottom_preview", true);
        bundle.putBoolean("isOriginal", config.isCheckOriginalImage);
        bundle.putBoolean("isShowCamera", mAdapter.isShowCamera());
        bundle.putString("currentDirectory", mTvPictureTitle.getText().toString());
        // The request code differs between single and multiple mode, so the return can be told
        // apart.
        JumpUtils.startUplusPicturePreviewActivity(getContext(), config.isWeChatStyle, bundle, isSingleMode() ? 69 : 609);
        // A configured non-zero enter animation overrides the default picture_anim_enter.
        overridePendingTransition(config.windowAnimationStyle != null
                        && config.windowAnimationStyle.activityPreviewEnterAnimation != 0 ? config.windowAnimationStyle.activityPreviewEnterAnimation :
                        R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
    }

    /**
     * 返回的相册使用ArrayList，强转使用不会抛出类型转换异常
     */
    @Override
    public void onPictureClick(LocalMedia pictureList, int position) {
        // In single mode with cropping on, tapping an image replaces the selection with that one
        // item and opens the cropper. Every other tap opens preview of the whole current list at
        // the tapped position.
        if (config.selectionMode == 1 && config.enableCrop && PictureMimeType.isHasImage(pictureList.getMimeType())) {
            List<LocalMedia> data = new ArrayList<>();
            data.add(pictureList);
            mAdapter.bindSelectData(data);
            startCrop(pictureList.getPath(), pictureList.getMimeType());
        } else {
            startPreview(mAdapter.getData(), position);
        }
    }

    @Override
    public void startPreview(List<LocalMedia> previewImages, int position) {
        // Audio never opens the media preview: single mode returns it at once as the result, and
        // multi mode plays it in a dialog.
        LocalMedia media = previewImages.get(position);
        String pictureType = media.getMimeType();
        Bundle bundle = new Bundle();
        List<LocalMedia> data = new ArrayList<>();
        if (PictureMimeType.isHasAudio(pictureType)) {
            if (config.selectionMode == 1) {
                data.add(media);
                onResult(data);
            } else {
                AudioDialog(media.getPath());
            }
        } else {
            if (PictureMimeType.isHasImage(pictureType)) {
                // The custom preview callback is used only for images. Videos always go through
                // the built-in preview.
                if (PictureSelectionConfig.onCustomImagePreviewCallback != null) {
                    PictureSelectionConfig.onCustomImagePreviewCallback.onCustomPreviewCallback(getContext(), previewImages, position);
                    return;
                }
            }
            List<LocalMedia> selectedData = mAdapter.getSelectedData();
            //优化数据共享
            ImagesObservable.getInstance().savePreviewMediaData(new ArrayList<>(previewImages));
            bundle.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) selectedData);
            bundle.putInt("position", position);
            bundle.putBoolean("isOriginal", config.isCheckOriginalImage);
            bundle.putBoolean("isShowCamera", mAdapter.isShowCamera());
            // The folder id and item count come from tags on the title view, set in initPageModel
            // and converted by ValueOf.
            bundle.putLong("bucket_id", ValueOf.toLong(mTvPictureTitle.getTag(R.id.view_tag)));
            bundle.putInt("page", mPage);
            bundle.putParcelable("PictureSelectorConfig", config);
            bundle.putInt("count", ValueOf.toInt(mTvPictureTitle.getTag(R.id.view_count_tag)));
            bundle.putString("currentDirectory", mTvPictureTitle.getText().toString());
            JumpUtils.startPicturePreviewActivity(getContext(), config.isWeChatStyle, bundle, config.selectionMode == 1 ? 69 : 609);
            overridePendingTransition(config.windowAnimationStyle != null
                            && config.windowAnimationStyle.activityPreviewEnterAnimation != 0 ? config.windowAnimationStyle.activityPreviewEnterAnimation :
                            R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
        }
    }

    @Override
    protected void initPageModel(List<LocalMediaFolder> folders) {
        // A null folder list means loading failed, so the error empty state is shown instead. An
        // empty but non-null list still goes through the paging path.
        if (folders != null) {
            folderWindow.bindFolder(folders);
            mPage = 1;
            // The first folder is loaded. Without one, the count tag is 0 and the bucket id is -1.
            LocalMediaFolder folder = folderWindow.getFolder(0);
            mTvPictureTitle.setTag(R.id.view_count_tag, folder != null ? folder.getImageNum() : 0);
            mTvPictureTitle.setTag(R.id.view_index_tag, 0);
            long bucketId = folder != null ? folder.getBucketId() : -1;
            mRecyclerView.setEnabledLoadMore(true);
            LocalMediaPageLoader.getInstance(getContext(), config).loadPageMediaData(bucketId, mPage,
                    (data, currentPage, isAlreadyQuery) -> {
                        // Results that arrive after the activity has started finishing are
                        // dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (mAdapter != null) {
                            isHasMore = true;
                            // An already-queried page with no rows triggers a request for the next
                            // page instead of changing the list.
                            if (isAlreadyQuery && data.size() == 0) {
                                onRecyclerViewPreloadMore();
                                return;
                            }
                            int currentSize = mAdapter.getSize();
                            int resultSize = data.size();
                            // oldCurrentListSize grows by the adapter size on every callback, so
                            // it is a running total, not the current size.
                            oldCurrentListSize += currentSize;
                            // New data is applied only when it is at least as large as the
                            // adapter's list. For example, adapter 0 and result 60 rebinds all 60.
                            // Adapter 60 and result 80, with a running total that differs from 80,
                            // compares the first item: if it matches, the list is rebound,
                            // otherwise the 80 are appended. A smaller result is ignored.
                            if (resultSize >= currentSize) {
                                if (currentSize > 0 && currentSize < resultSize && oldCurrentListSize != resultSize) {
                                    LocalMedia media = data.get(0);
                                    if (isLocalMediaSame(media)) {
                                        mAdapter.bindData(data);
                                    } else {
                                        mAdapter.getData().addAll(data);
                                    }
                                } else {
                                    mAdapter.bindData(data);
                                }
                            }
                            // The empty state is decided after binding, from the adapter's actual
                            // contents.
                            if (mAdapter.isDataEmpty()) {
                                String text = PictureLanguageUtils.localization("no_picture_or_video", getString(R.string.picture_empty));
                                showDataNull(text, R.drawable.picture_icon_no_data);
                            } else {
                                hideDataNull();
                            }
                        }
                    });
        } else {
            String text = PictureLanguageUtils.localization("get_album_data_error", getString(R.string.picture_data_exception));
            showDataNull(text, R.drawable.picture_icon_data_error);
        }
    }

    @Override
    protected void onComplete() {//完成选择
        List<LocalMedia> result = mAdapter.getSelectedData();
        int num = result.size();
        // An empty selection gives an empty mime type, so eqImg is false and no type-specific
        // minimum applies in the non-mixed branch.
        LocalMedia media = result.size() > 0 ? result.get(0) : null;
        String mimeType = media != null
                ? media.getMimeType() : "";
        boolean eqImg = PictureMimeType.isHasImage(mimeType);
        // 图片\视频混选时,分别统计图片和视频数量
        if (config.isWithVideoImage) {
            int imgNum = 0;
            int videoNum = 0;
            for (int i = 0; i < num; i++) {
                LocalMedia item = result.get(i);
                if (PictureMimeType.isHasVideo(item.getMimeType())) {
                    videoNum++;
                } else {
                    imgNum++;
                }
            }
            // Minimum counts are enforced only for multiple selection (mode 2).
            if (config.selectionMode == 2) {
                if (config.minSelectNum > 0) {
                    if (imgNum < config.minSelectNum) {
                        String minImgNumWords = PictureLanguageUtils.getPlaceholderText(this, "min_select_image_cannot_less_$"
                                , R.string.picture_min_img_num, config.minSelectNum);
                        showToast(minImgNumWords);
                        return;
                    }
                }
                if (config.minVideoSelectNum > 0) {
                    if (videoNum < config.minVideoSelectNum) {
                        String minVideoNumWords = PictureLanguageUtils.getPlaceholderText(this, "min_select_video_cannot_less_$"
                                , R.string.picture_min_video_num, config.minVideoSelectNum);
                        showToast(minVideoNumWords);
                        return;
                    }
                }
            }
        } else {
            if (config.selectionMode == 2) {
                // Without mixing, the first item's type picks the minimum, and the whole count num
                // is compared against it.
                if (PictureMimeType.isHasImage(mimeType)) {
                    if (config.minSelectNum > 0) {
                        if (num < config.minSelectNum) {
                            String minImgNumWords = PictureLanguageUtils.getPlaceholderText(this, "min_select_image_cannot_less_$"
                                    , R.string.picture_min_img_num, config.minSelectNum);
                            showToast(minImgNumWords);
                            return;
                        }
                    }
                } else if (PictureMimeType.isHasVideo(mimeType)) {
                    if (config.minVideoSelectNum > 0) {
                        if (num < config.minVideoSelectNum) {
                            String minVideoNumWords = PictureLanguageUtils.getPlaceholderText(this, "min_select_video_cannot_less_$"
                                    , R.string.picture_min_video_num, config.minVideoSelectNum);
                            showToast(minVideoNumWords);
                            return;
                        }

                    }
                }
            }
        }
        // With returnEmpty, an empty selection skips crop and compress. In multi mode any positive
        // minimum still blocks it, since 0 is below it; otherwise the empty list is delivered and
        // the screen closes.
        if (config.returnEmpty && num == 0) {
            if (config.selectionMode == 2) {
                String empty_list;
                if (config.minSelectNum > 0) {
                    if (num < config.minSelectNum) {
                        empty_list = PictureLanguageUtils.getPlaceholderText(this, "min_select_image_cannot_less_$"
                                , R.string.picture_min_img_num, config.minSelectNum);
                        showToast(empty_list);
                        return;
                    }
                }
                if (config.minVideoSelectNum > 0) {
                    if (num < config.minVideoSelectNum) {
                        empty_list = PictureLanguageUtils.getPlaceholderText(this, "min_select_video_cannot_less_$"
                                , R.string.picture_min_video_num, config.minVideoSelectNum);
                        showToast(empty_list);
                        return;
                    }
                }
            }
            if (PictureSelectionConfig.listener != null) {
                PictureSelectionConfig.listener.onResult(result);
            } else {
                setResult(RESULT_OK, PictureSelector.putIntentResult(result));
            }
            closeActivity();
            return;
        }
        // 选择了原图时直接回调结果
        if (config.isCheckOriginalImage) {
            onResult(result);
            return;
        }
        // The flag passed along is whether the first selected item is an image.
        if (config.chooseMode == PictureMimeType.ofAll() && config.isWithVideoImage) {
            // 如果是全部类型并且是图片视频混选
            bothMimeTypeWith(eqImg, result);
        } else {
            separateMimeTypeWith(eqImg, result);
        }
    }

    /**
     * 拦截结果
     */
    @Override
    protected void onResult(List<LocalMedia> images) {
        //限制文件总大小
        if (config.maxCountSize >= 0 && UplusMediaUtil.getMediaSize(images) > config.maxCountSize) {
            dismissDialog();
            ToastUtils.s(this,
                    PictureLanguageUtils.localization("exceeded_upload_file_size", getString(R.string.up_maxcount_hit)));
            return;
        }
        // Android Q
        if (SdkVersionUtils.checkedAndroid_Q() && config.isAndroidQTransform) {
            showPleaseDialog();
            onResultToAndroidAsy(images);
        } else {
            dismissDialog();
            //回调结果
            if (config.camera && config.selectionMode == 2 && selectionMedias != null) {
                images.addAll(images.size() > 0 ? images.size() - 1 : 0, selectionMedias);
            }
            if (config.isCheckOriginalImage) {
                // Each item is marked as original, and its original path is set to its current
                // path.
                for (int i = 0, j = images.size(); i < j; i++) {
                    LocalMedia image = images.get(i);
                    image.setOriginal(true);
                    image.setOriginalPath(image.getPath());
                }
            }
            // The static listener takes priority over returning the list through the activity
            // result intent.
            if (PictureSelectionConfig.listener != null) {
                PictureSelectionConfig.listener.onResult(images);
            } else {
                setResult(RESULT_OK, PictureSelector.putIntentResult(images));
            }
            closeActivity();
        }
    }

    @Override
    protected void bothMimeTypeWith(boolean eqVideo, List<LocalMedia> result) {
        int resultSize = result.size();
        LocalMedia media = resultSize > 0 ? result.get(0) : null;
        // An empty selection does nothing here, so no result is sent and the screen stays open.
        if (media == null) {
            return;
        }
        if (config.enableCrop) {
            //裁剪  image 单个单选
            if (config.selectionMode == 1 && eqVideo) { //单选且是图片 进入图片单裁剪
                config.originalPath = media.getPath();
                startCrop(config.originalPath, media.getMimeType());
            } else {
                ArrayList<CutInfo> list = new ArrayList<>();
                int imageNum = 0;
                for (int i = 0, j = result.size(); i < j; i++) {
                    LocalMedia item = result.get(i);
                    // Items with no path are skipped. Videos still get a CutInfo, but only images
                    // are counted.
                    if (item == null || TextUtils.isEmpty(item.getPath())) {
                        continue;
                    }

                    if (PictureMimeType.isHasImage(item.getMimeType())) {
                        imageNum++;
                    }
                    CutInfo cutInfo = new CutInfo();
                    cutInfo.setId(item.getId());
                    cutInfo.setPath(item.getPath());
                    cutInfo.setImageWidth(item.getWidth());
                    cutInfo.setImageHeight(item.getHeight());
                    cutInfo.setMimeType(item.getMimeType());
                    cutInfo.setDuration(item.getDuration());
                    cutInfo.setRealPath(item.getRealPath());
                    list.add(cutInfo);
                }
                // If no images are present, cropping is skipped and the list goes straight to
                // onResult.
                if (imageNum <= 0) {
                    onResult(result);
                } else {
                    startCrop(list);
                }
            }
        } else if (config.isCompress) {
            compressImage(result);
        } else {
            onResult(result);
        }
    }

    /**
     * 取消预览时回调
     */
    @Override
    protected void previewCallback(Intent data) {
        // A missing intent, for example when preview was closed without data, changes nothing.
        if (data == null) {
            return;
        }
        // The original flag from preview is adopted only when the original control is enabled, and
        // the checkbox is synced to it.
        if (config.isOriginalControl) {
            config.isCheckOriginalImage = data.getBooleanExtra("isOriginal",
                    config.isCheckOriginalImage);
            mCbOriginal.setChecked(config.isCheckOriginalImage);
        }
        List<LocalMedia> selectList = data.getParcelableArrayListExtra("selectList");
        if (mAdapter != null && selectList != null) {
            boolean isCompleteOrSelected = data.getBooleanExtra("isCompleteOrSelected", false);
            // When preview finished the selection, the adapter selection is updated first and the
            // list then goes to compress or onResult.
            if (isCompleteOrSelected) {
                onChangeData(selectList);
                if (config.isWithVideoImage) {
                    //任意压缩可以处理图片和视频
                    if (config.isCompress && !config.isCheckOriginalImage) {
                        compressImage(selectList);
                    } else {
                        onResult(selectList);
                    }
                } else {
                    String pictureType = selectList.size() > 0 ? selectList.get(0).getMimeType() : "";
                    //结果回调
                    if (config.isCompress && PictureMimeType.isHasImage(pictureType) && !config.isCheckOriginalImage) {
                        compressImage(selectList);
                    } else {
                        onResult(selectList);
                    }
                }
            } else {
                //no compressed and crop status
                isStartAnimation = true;

            }
            // In both branches the returned selection is rebound and the whole grid is refreshed
            // so that check marks match.
            mAdapter.bindSelectData(selectList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * special medialoader
     */
    @Override
    protected void readLocalMedia() {
        // Paged loading first fetches the folder list, then loads the first folder's page through
        // initPageModel and syncs the folder covers.
        if (config.isPageStrategy) {
            LocalMediaPageLoader loader = LocalMediaPageLoader.getInstance(getContext(), config);
            loader.loadAllMedia((folders, currentPage, isAlreadyQuery) -> {
                if (!isFinishing()) {
                    isHasMore = true;
                    initPageModel(folders);
                    synchronousCover();
                }
            });
        } else {
            // get a list of all the media
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<List<LocalMediaFolder>>() {

                @Override
                public List<LocalMediaFolder> doInBackground() {
                    // Without paging, every folder is loaded by LocalMediaLoader on an IO thread,
                    // and the list is passed to initStandardModel.
                    LocalMediaLoader loader = new LocalMediaLoader(getContext(), config);
                    return loader.loadAllMedia();
                }

                @Override
                public void onSuccess(List<LocalMediaFolder> result) {
                    initStandardModel(result);
                }
            });
        }
    }
}
