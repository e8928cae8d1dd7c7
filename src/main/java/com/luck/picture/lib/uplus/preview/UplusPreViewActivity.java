/*
 * Full-screen media preview built on the WeChat-style preview base: it adds an edit button, its
 * own done-button text and a set of selection rules that run before an item may be checked. Paging
 * calls onImageChecked, which records currentPos and decides whether editing is offered. Toggling
 * the check runs onCheckedComplete, which validates limits, durations and type mixing and then
 * updates the gallery strip through onSelectedChange. Finishing goes through bothMimeTypeWith or
 * separateMimeTypeWith, either into UCrop or straight back. Crop results arrive in
 * onActivityResult and are written into selectData at currentPos, and updateResult packs the
 * selection for the caller.
 */
package com.luck.picture.lib.uplus.preview;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.language.PictureLanguageUtils;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.tools.VoiceUtils;
import com.luck.picture.lib.uplus.util.StatusBarUtil;
import com.luck.picture.lib.uplus.util.UplusMediaUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.CutInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 预览界面
 *
 */
public class UplusPreViewActivity extends UplusPreviewWeChatStyleActivity implements IFullScreen {

    private static final String TAG = "UplusPreViewActivity";

    /**
     * Bottom row that holds the edit button; fullScreen hides and shows it together with the base
     * chrome.
     */
    private RelativeLayout buttons;
    private TextView tvEdit;

    //选中index
    private int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the base onCreate throws, the error is logged and the activity finishes; the early
        // return keeps the rest of this method from touching views that may never have been set
        // up.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Log.e(TAG, TAG + " onCreate error=" + e);
            finish();
            return;
        }
        // Refreshes the "original" checkbox label. Selection comes from the gallery adapter when
        // one exists, otherwise from selectData.
        if (config.isOriginalControl) {
            onSizeChanged(mCbOriginal.isChecked(), mGalleryAdapter == null ? selectData : mGalleryAdapter.getSelectMedia());
        }

        // Status bar is tinted black at 60% with light text, and the navigation bar uses dark
        // icons.
        ImmersionBar.with(this)
                .statusBarView(findViewById(R.id.status_bar))
                .statusBarColor(R.color.picture_color_black_60)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(true)
                .init();

        ScreenUtils.setNavigationBarContrastEnforced(this);

        StatusBarUtil.checkOppoColorOs(this, false);
        // System bar padding is applied last, after the immersion and color-OS calls above.
        ScreenUtils.setSystemBarPadding(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.picture_uplus_preview;
    }

    @Override
    protected void initWidgets() {
        // Bound before super.initWidgets(), so this class's overrides that use buttons or tvEdit
        // do not meet null if the base setup calls them.
        buttons = findViewById(R.id.rl_buttons);
        tvEdit = findViewById(R.id.tv_edit);

        super.initWidgets();

        localization();

        // An empty listener makes the title bar clickable, so taps on it are consumed there and
        // not passed to the views behind it.
        titleViewBg.setOnClickListener((View v) -> { });

        // Same for the bottom select bar: its taps are swallowed.
        selectBarLayout.setOnClickListener((View v) -> { });

        tvEdit.setOnClickListener((View v) -> {
            goEdit();
        });

        // Runs the same label refresh as onCreate, now that the widgets exist.
        if (config.isOriginalControl) {
            onSizeChanged(mCbOriginal.isChecked(), mGalleryAdapter == null ? selectData : mGalleryAdapter.getSelectMedia());
        }
    }

    private void localization() {
        // Label comes from the language table under key "edit", with the string resource as
        // fallback.
        final String previewSetting = PictureLanguageUtils.localization("edit", getString(R.string.up_picture_edit));
        tvEdit.setText(previewSetting);
    }

    @Override
    public void initPictureSelectorStyle() {
        super.initPictureSelectorStyle();
        // Title and send text are forced to white whatever the configured style sets.
        tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
        mPictureSendView.setTextColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected void onSizeChanged(boolean check, List<LocalMedia> result) {
        // When original is checked, the label gets the total size of the current selection
        // appended through UplusMediaUtil.getMediaSize; unchecked shows the bare localized label.
        super.onSizeChanged(check, result);
        final String previewSetting = PictureLanguageUtils.localization("original_drawing", getString(R.string.picture_original_image));
        if (check) {
            mCbOriginal.setText(UplusMediaUtil.getMediaSize(previewSetting, mGalleryAdapter == null ? selectData : mGalleryAdapter.getSelectMedia()));
        } else {
            mCbOriginal.setText(previewSetting);
        }
    }

    /**
     * Left empty on purpose, so the interface callback does nothing in this screen.
     */
    @Override
    public void immersive() {
    }

    @Override
    public void fullScreen(boolean show) {
        // Entering full screen hides the bottom button row as well; leaving it shows the row
        // again.
        super.fullScreen(show);
        if (show) {
            buttons.setVisibility(View.GONE);
        } else {
            buttons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageChecked(int position) {
        // currentPos is the index that goEdit and singleCropHandleResult later read from
        // selectData.
        currentPos = position;

        //去掉默认选中item
        if (mGalleryAdapter == null) {
            // Without a gallery adapter the base behavior decides the check state.
            super.onImageChecked(position);
        } else {
            // Otherwise the check mirrors whether the gallery adapter holds the item at this
            // position as selected, and it is cleared when the gallery is empty.
            if (mGalleryAdapter.getItemCount() > 0) {
                LocalMedia media = mGalleryAdapter.getItem(position);
                if (media != null) {
                    check.setSelected(mGalleryAdapter.isMediaSelected(media));
                }
            } else {
                check.setSelected(false);
            }
        }

        if (mRvGallery != null) {
            mRvGallery.smoothScrollToPosition(position);
        }

        // Edit is offered only when showPreviewEditBtn is set and the item at this index in
        // selectData is neither a video nor a GIF. An index outside selectData hides the button.
        if (selectData != null && position >= 0 && position < selectData.size()) {
            LocalMedia localMedia = selectData.get(position);
            if (config.showPreviewEditBtn && !(PictureMimeType.isHasVideo(localMedia.getMimeType()) || PictureMimeType.isGif(localMedia.getMimeType()))) {
                tvEdit.setVisibility(View.VISIBLE);
            } else {
                tvEdit.setVisibility(View.GONE);
            }
        } else {
            tvEdit.setVisibility(View.GONE);
        }
    }

    /**
     * 完成
     * completeText
     */
    @Override
    protected void initCompleteText(int size) {
        // The shown count comes from the gallery selection, or from selectData when there is no
        // gallery adapter; the size argument only picks between the done and not-done text in
        // single mode. Example, multi mode without style_2: 2 selected and maxSelectNum 9 gives
        // the "done_$_$" placeholder text filled with 2 and 9.
        boolean style2 = config.style_2 != null;
        int selectedCount = mGalleryAdapter == null ? selectData.size() : mGalleryAdapter.getSelectMediaSize();
        // Mixed image/video mode always counts against config.maxSelectNum.
        if (config.isWithVideoImage) {
            // 混选模式下走这里
            if (config.selectionMode == 1) {
                // 单选模式下
                if (size <= 0) {
                    // Nothing selected in single mode: the style's uncomplete text if it is set,
                    // else the localized "done".
                    String previewSetting = PictureLanguageUtils.localization("done", getString(R.string.picture_send));
                    mPictureSendView.setText(style2 && !TextUtils.isEmpty(config.style_2.pictureUnCompleteText) ? config.style_2.pictureUnCompleteText
                            : previewSetting);
                } else {
                    if (style2 && config.style_2.isCompleteReplaceNum && !TextUtils.isEmpty(config.style_2.pictureCompleteText)) {
                        // Count replacement in single mode always uses 1 as the maximum, for
                        // example "1/1".
                        mPictureSendView.setText(PictureLanguageUtils.getPlaceholderText(config.style_2.pictureCompleteText, selectedCount, 1));
                    } else {
                        String previewSetting = PictureLanguageUtils.localization("done", getString(R.string.picture_send));
                        mPictureSendView.setText(style2 && !TextUtils.isEmpty(config.style_2.pictureCompleteText)
                                ? config.style_2.pictureCompleteText : previewSetting);
                    }
                }
            } else {
                // 多选模式下
                if (style2 && config.style_2.isCompleteReplaceNum && !TextUtils.isEmpty(config.style_2.pictureCompleteText)) {
                    // With count replacement, zero selected falls back to the uncomplete text
                    // rather than "0/max".
                    if (selectedCount > 0) {
                        mPictureSendView.setText(PictureLanguageUtils.getPlaceholderText(config.style_2.pictureCompleteText, selectedCount, config.maxSelectNum));
                    } else {
                        mPictureSendView.setText(config.style_2.pictureUnCompleteText);
                    }
                } else {
                    // Without count replacement, a non-empty uncomplete text takes priority over
                    // the counted text even when items are selected.
                    String previewSetting = PictureLanguageUtils.getPlaceholderText(this,
                            "done_$_$", R.string.picture_send_num, selectedCount, config.maxSelectNum);
                    mPictureSendView.setText(style2 && !TextUtils.isEmpty(config.style_2.pictureUnCompleteText)
                            ? config.style_2.pictureUnCompleteText : previewSetting
                    );
                }
            }
        } else {
            // 单一模式下走这里
            int maxSelectNum = config.maxSelectNum;
            // Single-type mode: when the first selected item is a video and maxVideoSelectNum is
            // positive, that limit replaces maxSelectNum, for example 3 rather than 9. selectData
            // must not be empty here, since get(0) is read without a check.
            if (PictureMimeType.isHasVideo(selectData.get(0).getMimeType()) && config.maxVideoSelectNum > 0) {
                maxSelectNum = config.maxVideoSelectNum;
            }

            if (config.selectionMode == 1) {
                if (size <= 0) {
                    String previewSetting = PictureLanguageUtils.localization("done", getString(R.string.picture_send));
                    mPictureSendView.setText(style2 && !TextUtils.isEmpty(config.style_2.pictureUnCompleteText) ? config.style_2.pictureUnCompleteText
                            : previewSetting);
                } else {
                    if (style2 && config.style_2.isCompleteReplaceNum && !TextUtils.isEmpty(config.style_2.pictureCompleteText)) {
                        mPictureSendView.setText(PictureLanguageUtils.getPlaceholderText(config.style_2.pictureCompleteText, selectedCount, 1));
                    } else {
                        String previewSetting = PictureLanguageUtils.localization("done", getString(R.string.picture_send));
                        mPictureSendView.setText(style2 && !TextUtils.isEmpty(config.style_2.pictureCompleteText)
                                ? config.style_2.pictureCompleteText : previewSetting);
                    }
                }
            } else {
                // 多选模式下
                if (style2 && config.style_2.isCompleteReplaceNum && !TextUtils.isEmpty(config.style_2.pictureCompleteText)) {
                    if (selectedCount > 0) {
                        mPictureSendView.setText(PictureLanguageUtils.getPlaceholderText(config.style_2.pictureCompleteText, selectedCount, maxSelectNum));
                    } else {
                        mPictureSendView.setText(config.style_2.pictureUnCompleteText);
                    }
                } else {
                    String previewSetting = PictureLanguageUtils.getPlaceholderText(this,
                            "done_$_$", R.string.picture_send_num, selectedCount, maxSelectNum);
                    mPictureSendView.setText(style2 && !TextUtils.isEmpty(config.style_2.pictureUnCompleteText)
                            ? config.style_2.pictureUnCompleteText
                            : previewSetting);
                }
            }
        }
    }

    @Override
    protected void onSelectedChange(boolean isAddRemove, LocalMedia currentMedia) {
        // Adding marks the media checked. Single mode replaces the gallery content through
        // addSingleMediaToData, while multi mode appends through selectMedia.
        if (isAddRemove) {
            currentMedia.setChecked(true);
            // 刷新当前选择的图片
            if (config.selectionMode == 1) {
                // 单选
                mGalleryAdapter.addSingleMediaToData(currentMedia);
            } else {
                // 多选
                mGalleryAdapter.selectMedia(currentMedia);
            }
        } else {
            // Removing unchecks the media and drops it from the gallery strip.
            currentMedia.setChecked(false);
            mGalleryAdapter.unSelectedMedia(currentMedia);

            // 底部切换选择预览
            if (isBottomPreview) {
                // In bottom preview the entry at the current position in selectData is marked
                // checked again after the removal.
                if (selectData != null && selectData.size() > position) {
                    LocalMedia localMedia = selectData.get(position);
                    localMedia.setChecked(true);
                }

                // If the gallery has no items left, the preview closes through the back path.
                // Otherwise the title is refreshed as position+1 over the pager size, for example
                // 2 of 5.
                if (mGalleryAdapter.isDataEmpty()) {
                    onActivityBackPressed();
                } else {
                    String title = PictureLanguageUtils.getPlaceholderText(position + 1, adapter.getSize());
                    tvTitle.setText(title);
                    check.setSelected(mGalleryAdapter.isMediaSelected(currentMedia));
                }
            }
        }
    }

    @Override
    protected void onCheckedComplete() {
        // Toggle handler for the check mark; it does nothing when the pager has no items.
        if (adapter.getSize() > 0) {
            LocalMedia image = adapter.getItem(viewPager.getCurrentItem());
            String realPath = image.getRealPath();
            // A real path that is set but no longer exists on disk shows a type-specific toast,
            // and the toggle is refused.
            if (!TextUtils.isEmpty(realPath) && !new File(realPath).exists()) {
                ToastUtils.s(getContext(), PictureMimeType.s(getContext(), image.getMimeType()));
                return;
            }

            // The first selected item's type is the reference for the type-mismatch rule below;
            // with nothing selected it stays empty and that rule is skipped.
            String mimeType = "";
            int size = selectData.size();
            if (size > 0) {
                mimeType = selectData.get(0).getMimeType();
            }

            // Mixed mode counts the videos already in the gallery selection so the video limit can
            // be checked separately from the total.
            int selectMediaSize = mGalleryAdapter.getSelectMediaSize();
            if (config.isWithVideoImage) {
                int videoSize = 0;
                for (int i = 0; i < selectMediaSize; i++) {
                    LocalMedia localMedia = mGalleryAdapter.getSelectMedia().get(i);
                    if (PictureMimeType.isHasVideo(localMedia.getMimeType())) {
                        videoSize++;
                    }
                }

                // Every limit below applies only when adding (check not selected), so removing an
                // item always passes. Example: maxVideoSelectNum 2, two videos selected, adding a
                // third shows the max message with 2.
                if (image != null && PictureMimeType.isHasVideo(image.getMimeType())) {
                    // 当前要保存的是视频
                    if (config.maxVideoSelectNum <= 0) {
                        // 不允许视频和图片同时出现
                        showToast(PictureLanguageUtils.localization("cannot_select_image_and_video", getString(R.string.picture_rule)));
                        return;
                    }

                    // The total limit applies to videos too, ahead of the video-only limit.
                    if (mGalleryAdapter != null && mGalleryAdapter.getSelectMediaSize() >= config.maxSelectNum && !check.isSelected()) {
                        // 当前所选图片数量等于图片最大选择数量
                        showToast(StringUtils.getSelectMaxNumberMsg(getContext(), image.getMimeType(), config.maxSelectNum));
                        return;
                    }

                    if (videoSize >= config.maxVideoSelectNum && !check.isSelected()) {
                        showToast(StringUtils.getSelectMaxNumberMsg(getContext(), image.getMimeType(), config.maxVideoSelectNum));
                        return;
                    }

                    // Durations are compared raw, and the message divides the minimum by 1000.
                    // Example: minimum 3000 and a 2000 duration refuse the video, and the message
                    // shows 3.
                    if (!check.isSelected() && config.selectVideoMinSecond > 0 && image.getDuration() < config.selectVideoMinSecond) {
                        // 视频少于最低指定时长
                        showToast(PictureLanguageUtils.getPlaceholderText(this,
                                "cannot_select_video_below_$", R.string.picture_choose_min_seconds, config.selectVideoMinSecond / 1000));
                        return;
                    }

                    if (!check.isSelected() && config.selectVideoMaxSecond > 0 && image.getDuration() > config.selectVideoMaxSecond) {
                        // 视频大于最大指定时长
                        showToast(PictureLanguageUtils.localization("video_time_has_exceeded", getString(R.string.picture_choose_max_seconds)));
                        return;
                    }
                }

                // Images in mixed mode are limited only by the total maxSelectNum.
                if (image != null && PictureMimeType.isHasImage(image.getMimeType())) {
                    // 当前要保存的是图片
                    if (mGalleryAdapter != null && mGalleryAdapter.getSelectMediaSize() >= config.maxSelectNum && !check.isSelected()) {
                        // 当前所选图片数量等于图片最大选择数量
                        showToast(StringUtils.getSelectMaxNumberMsg(getContext(), image.getMimeType(), config.maxSelectNum));
                        return;
                    }
                }
            } else {
                // Single-type mode refuses a new item whose type family differs from the first
                // selected one.
                if (!TextUtils.isEmpty(mimeType) && !PictureMimeType.isMimeTypeSame(mimeType, image.getMimeType())) {
                    // 选图和选视频的模式下
                    showToast(PictureLanguageUtils.localization("cannot_select_image_and_video", getString(R.string.picture_rule)));
                    return;
                }

                // When videos are selected and a video limit exists, the selection size is checked
                // against maxVideoSelectNum instead of maxSelectNum.
                if (PictureMimeType.isHasVideo(mimeType) && config.maxVideoSelectNum > 0) {
                    // 只选视频时
                    if (selectMediaSize >= config.maxVideoSelectNum && !check.isSelected()) {
                        showToast(StringUtils.getSelectMaxNumberMsg(getContext(), image.getMimeType(), config.maxVideoSelectNum));
                        return;
                    }
                    if (!check.isSelected() && config.selectVideoMinSecond > 0 && image.getDuration() < config.selectVideoMinSecond) {
                        // 视频少于最低指定时长
                        showToast(PictureLanguageUtils.getPlaceholderText(this,
                                "cannot_select_video_below_$", R.string.picture_choose_min_seconds, config.selectVideoMinSecond / 1000));
                        return;
                    }
                    if (!check.isSelected() && config.selectVideoMaxSecond > 0 && image.getDuration() > config.selectVideoMaxSecond) {
                        // 视频大于最大指定时长
                        showToast(PictureLanguageUtils.localization("video_time_has_exceeded", getString(R.string.picture_choose_max_seconds)));
                        return;
                    }
                } else {
                    // Otherwise the total limit applies, and videos still go through the duration
                    // bounds.
                    if (selectMediaSize >= config.maxSelectNum && !check.isSelected()) {
                        showToast(StringUtils.getSelectMaxNumberMsg(getContext(), image.getMimeType(), config.maxSelectNum));
                        return;
                    }
                    if (PictureMimeType.isHasVideo(image.getMimeType())) {
                        if (!check.isSelected() && config.selectVideoMinSecond > 0 && image.getDuration() < config.selectVideoMinSecond) {
                            // 视频少于最低指定时长
                            showToast(PictureLanguageUtils.getPlaceholderText(this,
                                    "cannot_select_video_below_$", R.string.picture_choose_min_seconds, config.selectVideoMinSecond / 1000));
                            return;
                        }
                        if (!check.isSelected() && config.selectVideoMaxSecond > 0 && image.getDuration() > config.selectVideoMaxSecond) {
                            // 视频大于最大指定时长
                            showToast(PictureLanguageUtils.localization("video_time_has_exceeded", getString(R.string.picture_choose_max_seconds)));
                            return;
                        }
                    }
                }
            }

            boolean isChecked;
            // Flips the check state; the animation plays only on select.
            if (!check.isSelected()) {
                isChecked = true;
                check.setSelected(true);
                check.startAnimation(animation);
            } else {
                isChecked = false;
                check.setSelected(false);
            }

            // Marks the selection as changed so updateResult puts it into the result intent.
            isChangeSelectedData = true;

            // Deselect: the first selectData entry matching by path or by id is handled, then the
            // loop stops, so duplicates beyond it are left alone.
            if (!isChecked) {
                int size1 = selectData.size();
                for (int i = 0; i < size1; i++) {
                    LocalMedia media = selectData.get(i);
                    if (media.getPath().equals(image.getPath()) || media.getId() == image.getId()) {
                        onSelectedChange(false, image);
                        super.subSelectPosition();
                        super.notifyCheckChanged(media);
                        break;
                    }
                }
            } else {
                // Single mode reduces selectData to just this item before it is added to the
                // gallery.
                VoiceUtils.getInstance().play();
                if (config.selectionMode == 1) {
                    selectData.clear();
                    selectData.add(image);
                }

                // Missing width or height is measured here: content URIs through the Uri helpers,
                // other paths directly. Orientation -1 is set first, and a type that is neither
                // image nor video leaves both values at 0.
                if (image.getWidth() == 0 || image.getHeight() == 0) {
                    // 宽高不存在，需要自己手动获取了
                    image.setOrientation(-1);
                    int width = 0, height = 0;
                    if (PictureMimeType.isContent(image.getPath())) {
                        if (PictureMimeType.isHasVideo(image.getMimeType())) {
                            int[] size1 = MediaUtils.getVideoSizeForUri(getContext(), Uri.parse(image.getPath()));
                            width = size1[0];
                            height = size1[1];
                        } else if (PictureMimeType.isHasImage(image.getMimeType())) {
                            int[] size2 = MediaUtils.getImageSizeForUri(getContext(), Uri.parse(image.getPath()));
                            width = size2[0];
                            height = size2[1];
                        }
                    } else {
                        if (PictureMimeType.isHasVideo(image.getMimeType())) {
                            int[] size1 = MediaUtils.getVideoSizeForUrl(image.getPath());
                            width = size1[0];
                            height = size1[1];
                        } else if (PictureMimeType.isHasImage(image.getMimeType())) {
                            int[] size2 = MediaUtils.getImageSizeForUrl(image.getPath());
                            width = size2[0];
                            height = size2[1];
                        }
                    }

                    image.setWidth(width);
                    image.setHeight(height);
                }
                // Orientation is resolved asynchronously with the Android Q width/height swap
                // flags, and no listener is passed.
                MediaUtils.setOrientationAsynchronous(getContext(), image, config.isAndroidQChangeWH, config.isAndroidQChangeVideoWH, null);
                onSelectedChange(true, image);
                // The item's number is the size of selectData at this point, and it is shown on
                // the check only in checkNumMode.
                image.setNum(selectData.size());
                if (config.checkNumMode) {
                    check.setText(String.valueOf(image.getNum()));
                }
            }
            // Runs after both add and remove so counters and the done text refresh.
            onSelectNumChange(true);
        }
    }

    @Override
    protected void bothMimeTypeWith(String mimeType, LocalMedia currentMedia) {
        // Finish path for mixed mode, working from the gallery's selected list.
        List<LocalMedia> selectedData = mGalleryAdapter.getSelectMedia();

        if (config.enableCrop) {
            // Cleared before cropping and set back to true only when no image needs cropping.
            isCompleteOrSelected = false;
            boolean isHasImage = PictureMimeType.isHasImage(mimeType);
            // Single mode with an image crops just the current item, whose path is recorded as
            // originalPath.
            if (config.selectionMode == 1 && isHasImage) {
                // 如果是单图状态下并且有图像时
                config.originalPath = currentMedia.getPath();
                startCrop(config.originalPath, currentMedia.getMimeType());
            } else {
                // 支持混图模式下
                int count = 0;
                // Builds one CutInfo per selected item and skips null entries or empty paths.
                // Videos are included, but only images add to count.
                ArrayList<CutInfo> cuts = new ArrayList<>();
                int size = selectedData.size();
                for (int index = 0; index < size; index++) {
                    LocalMedia media = selectedData.get(index);
                    if (media == null || TextUtils.isEmpty(media.getPath())) {
                        continue;
                    }
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        count++;
                    }
                    CutInfo cutInfo = new CutInfo();
                    cutInfo.setId(media.getId());
                    cutInfo.setPath(media.getPath());
                    cutInfo.setImageWidth(media.getWidth());
                    cutInfo.setImageHeight(media.getHeight());
                    cutInfo.setMimeType(media.getMimeType());
                    cutInfo.setAndroidQToPath(media.getAndroidQToPath());
                    cutInfo.setId(media.getId());
                    cutInfo.setDuration(media.getDuration());
                    cutInfo.setRealPath(media.getRealPath());
                    cuts.add(cutInfo);
                }
                // A selection with no images skips the cropper, is treated as complete and goes
                // back.
                if (count <= 0) {
                    // 单独视频，不需要裁剪，直接返回结果
                    isCompleteOrSelected = true;
                    onBackPressed();
                } else {
                    // 如果裁剪的标准是图片类型
                    startCrop(cuts);
                }
            }
        } else {
            // With crop disabled the screen closes without cropping.
            onBackPressed();
        }
    }

    @Override
    protected void separateMimeTypeWith(String mimeType, LocalMedia currentMedia) {
        // Finish path for single-type mode; cropping happens only when crop is on and the type is
        // an image.
        List<LocalMedia> selectedData = mGalleryAdapter.getSelectMedia();
        if (config.enableCrop && PictureMimeType.isHasImage(mimeType)) {
            isCompleteOrSelected = false;
            if (config.selectionMode == 1) {
                // 如果是单图状态下并且有图像时
                config.originalPath = currentMedia.getPath();
                startCrop(config.originalPath, currentMedia.getMimeType());
            } else {
                // Every selected item with a path becomes a CutInfo; unlike the mixed path there
                // is no image count, so the multi-crop always starts.
                ArrayList<CutInfo> cuts = new ArrayList<>();
                int size = selectedData.size();
                for (int index = 0; index < size; index++) {
                    LocalMedia media = selectedData.get(index);
                    if (media == null || TextUtils.isEmpty(media.getPath())) {
                        continue;
                    }
                    CutInfo cutInfo = new CutInfo();
                    cutInfo.setId(media.getId());
                    cutInfo.setPath(media.getPath());
                    cutInfo.setImageWidth(media.getWidth());
                    cutInfo.setImageHeight(media.getHeight());
                    cutInfo.setMimeType(media.getMimeType());
                    cutInfo.setAndroidQToPath(media.getAndroidQToPath());
                    cutInfo.setId(media.getId());
                    cutInfo.setDuration(media.getDuration());
                    cutInfo.setRealPath(media.getRealPath());
                    cuts.add(cutInfo);
                }
                // 如果裁剪的标准是图片类型
                startCrop(cuts);
            }
        } else {
            // Videos or crop disabled: return without cropping.
            onBackPressed();
        }
    }

    /**
     * 编辑
     */
    private void goEdit() {
        // Edits the item at currentPos in selectData; the cropped result comes back under request
        // 69 and is handled by singleCropHandleResult.
        LocalMedia currentMedia = selectData.get(currentPos);
        config.originalPath = currentMedia.getPath();
        startCrop(config.originalPath, currentMedia.getMimeType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled per request code; the code's comments label 69 as
        // single crop and 609 as multi crop.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 单图裁剪
                case 69:
                    singleCropHandleResult(data);
                    break;
                // 多图裁剪
                case 609:
                    // Multi crop returns at once: the output URI list and the current selectData
                    // are added to the returned intent, which becomes RESULT_OK, and the preview
                    // finishes.
                    data.putParcelableArrayListExtra("com.luck.picture.lib.OutputUriList", (ArrayList<? extends Parcelable>) UCrop.getMultipleOutput(data));
                    data.putParcelableArrayListExtra("selectList", (ArrayList<? extends Parcelable>) selectData);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        } else if (resultCode == 96) {
            // 裁剪出错
            Throwable throwable = (Throwable) data.getSerializableExtra("com.luck.picture.lib.Error");
            // Result code 96 is treated as a crop failure, and the message of the Throwable stored
            // under the error extra is toasted.
            ToastUtils.s(getContext(), throwable.getMessage());
        }
    }

    /**
     * Writes a single crop result into selectData at currentPos; it does nothing if the intent or
     * its output URI is missing.
     */
    private void singleCropHandleResult(Intent data) {
        if (data == null) {
            return;
        }

        Uri resultUri = UCrop.getOutput(data);
        if (resultUri == null) {
            return;
        }

        String path = resultUri.getPath();
        LocalMedia media = selectData.get(currentPos);
        if (media != null) {
            config.originalPath = media.getPath();
            media.setCutPath(path);
            media.setChooseModel(config.chooseMode);
            // isCut depends only on the output path being non-empty. Example: a non-empty cut path
            // makes size the cut file's length.
            boolean isCut = !TextUtils.isEmpty(path);
            // On Android Q with a content URI, the size falls back to the real file's length, or 0
            // without a real path, and androidQToPath receives the cut path.
            if (SdkVersionUtils.checkedAndroid_Q() && PictureMimeType.isContent(media.getPath())) {
                if (isCut) {
                    media.setSize(new File(path).length());
                } else {
                    media.setSize(TextUtils.isEmpty(media.getRealPath()) ? 0 : new File(media.getRealPath()).length());
                }
                media.setAndroidQToPath(path);
            } else {
                media.setSize(isCut ? new File(path).length() : 0);
            }
            media.setCut(isCut);
            // After the entry is updated, the gallery strip redraws that one item and the pager
            // rebinds the whole list so the cropped image shows.
            selectData.set(currentPos, media);
            if (mGalleryAdapter != null) {
                mGalleryAdapter.notifyItemChanged(currentPos);
            }

            if (adapter != null) {
                adapter.bindData(selectData);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void updateResult() {
        // Selection extras are added only if a toggle happened; the original flag is added
        // whenever original control is on.
        Intent intent = new Intent();
        if (isChangeSelectedData) {
            intent.putExtra("isCompleteOrSelected", isCompleteOrSelected);
            intent.putParcelableArrayListExtra("selectList", (ArrayList<? extends Parcelable>) mGalleryAdapter.getSelectMedia());
        }

        if (config.isOriginalControl) {
            intent.putExtra("isOriginal", config.isCheckOriginalImage);
        }

        // The result code is always RESULT_CANCELED; callers read the extras to see what changed.
        setResult(RESULT_CANCELED, intent);
    }
}
