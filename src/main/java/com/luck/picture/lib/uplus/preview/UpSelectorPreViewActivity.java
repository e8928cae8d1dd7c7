/*
 * Customizes a WeChat-style media preview screen by restyling the title bar, send button and
 * original-size checkbox. It switches between a single-select layout (cancel text, no gallery
 * strip, paging selects the page) and a multi-select layout. onImageChecked records the shown page
 * in currentPos, which goEdit and singleCropHandleResult both use to find the media being edited.
 * A crop result for request 69 is written back into the pager adapter and selectData, while
 * request 609 returns the multi-crop output to the caller. onSelectNumChange keeps the send
 * button's colour and text and the gallery strip's visibility in step with selectData.
 */
package com.luck.picture.lib.uplus.preview;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelectorPreviewWeChatStyleActivity;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.language.PictureLanguageUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.uplus.util.StatusBarUtil;
import com.luck.picture.lib.uplus.util.UplusMediaUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpSelectorPreViewActivity extends PictureSelectorPreviewWeChatStyleActivity implements IFullScreen {
    private static final String TAG = "UpSelectorPreViewActivity";
    /**
     * tvEdit opens the crop editor for the current page; tvCancel replaces the back arrow in
     * single-select mode.
     */
    private TextView tvEdit, tvCancel;
    /**
     * Holds the bottom button row, which fullScreen hides and shows.
     */
    private RelativeLayout buttons;
    /**
     * Index into the pager adapter's data of the page last passed to onImageChecked; it stays 0
     * until the first call.
     */
    private int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the base onCreate throws, the error is logged and the activity finishes, and the
        // early return keeps the bar setup below from running on a half-built screen.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Log.e(TAG, TAG + " onCreate error=" + e);
            finish();
            return;
        }
        // Gives a 60% black status bar with light icons and dark navigation icons, then applies
        // extra system bar handling and padding.
        ImmersionBar.with(this).statusBarView(findViewById(R.id.status_bar))
                .statusBarColor(R.color.picture_color_black_60)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(true)
                .init();
        ScreenUtils.setNavigationBarContrastEnforced(this);
        StatusBarUtil.checkOppoColorOs(this, false);
        ScreenUtils.setSystemBarPadding(this);
    }

    /**
     * Overrides the inherited immersive with no work, so this class's bar styling comes only from
     * onCreate.
     */
    @Override
    public void immersive() {

    }

    @Override
    public int getResourceId() {
        return R.layout.picture_uplus_preview;
    }

    @Override
    protected void initWidgets() {
        tvEdit = findViewById(R.id.tv_edit);
        tvCancel = findViewById(R.id.upPictureLeftTextBtn);
        // Clicks on tvCancel reach onClick, which maps upPictureLeftTextBtn to a back press.
        tvCancel.setOnClickListener(this);
        super.initWidgets();
        buttons = findViewById(R.id.rl_buttons);
        localization();
        bottomLine.setVisibility(View.GONE);
        // The empty listeners make the title and select bars clickable, so taps on them are
        // consumed there instead of reaching the views behind.
        titleViewBg.setOnClickListener((view) -> {
        });
        selectBarLayout.setOnClickListener((view) -> {
        });
        tvEdit.setOnClickListener((view) -> {
            goEdit();
        });
        // Sets the checkbox label once at start-up so it shows the total size if original is
        // already checked.
        if (config.isOriginalControl) {
            onSizeChanged(mCbOriginal.isChecked(), selectData);
        }
    }

    private void localization() {
        String cancel = PictureLanguageUtils.localization("cancel", getString(R.string.picture_cancel));
        tvCancel.setText(cancel);
    }

    private boolean isSingleMode() {
        // 1 = 单选模式
        return config.selectionMode == 1;
    }

    /**
     * Once the base class has run, the label becomes the total media size of this.selectData while
     * original is checked, and the plain localized text otherwise; the selectData parameter is not
     * read here.
     */
    @Override
    protected void onSizeChanged(boolean isOriginal, List<LocalMedia> selectData) {
        super.onSizeChanged(isOriginal, selectData);
        String originalText = PictureLanguageUtils.localization("original_drawing", getString(R.string.picture_original_image));
        if (isOriginal) {
            mCbOriginal.setText(UplusMediaUtil.getMediaSize(originalText, this.selectData));
        } else {
            mCbOriginal.setText(originalText);
        }
    }

    @Override
    public void initPictureSelectorStyle() {
        super.initPictureSelectorStyle();
        // 标题颜色
        tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
        bottomLine.setVisibility(View.GONE);
        // 原图颜色
        mCbOriginal.setTextColor(Color.parseColor("#FFFFFFFF"));
        // 标题栏背景
        titleViewBg.setBackgroundColor(getResources().getColor(R.color.picture_color_black_60));
        // 发送按钮
        if (selectData == null || selectData.size() <= 0) {
            mPictureSendView.setTextColor(Color.parseColor("#999999"));
        } else {
            mPictureSendView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // In single-select mode each page change clicks the hidden check view, so the page being
        // shown becomes the selection.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (isSingleMode()) {
                    check.performClick();
                }
            }
        });
        if (isSingleMode()) {
            // With cropping on, swiping is disabled so the crop stays tied to the one image being
            // previewed.
            if (config.enableCrop) {
                // 开启单图裁剪禁止左右滑动
                viewPager.setDisableScroll(true);
            }
            tvCancel.setVisibility(View.VISIBLE);
            pictureLeftBack.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            mRvGallery.setVisibility(View.GONE);
            check.setVisibility(View.GONE);
            String sendText = PictureLanguageUtils.localization("done", getString(R.string.picture_send));
            mPictureSendView.setText(sendText);
            mPictureSendView.setTextColor(getResources().getColor(R.color.picture_color_white));
            mPictureSendView.setBackgroundResource(R.drawable.up_bg_preview_signle_done_btn);
        } else {
            tvCancel.setVisibility(View.GONE);
            pictureLeftBack.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            check.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageChecked(int pos) {
        // currentPos is stored before anything else, so goEdit and the crop result handler see the
        // page that was just shown.
        this.currentPos = pos;
        super.onImageChecked(pos);
        LocalMedia media = adapter.getItem(pos);
        if (selectData != null) {
            // 选择条滚动到当前项
            if (mRvGallery != null && media != null) {
                // The selection bar scrolls to the item's own index only when it is selected.
                int index = selectData.indexOf(media);
                // indexOf returns -1 when the shown media is not selected, and the strip is then
                // left where it is.
                if (index >= 0) {
                    mRvGallery.smoothScrollToPosition(index);
                }
            }
        }
        // 判断是否可以编辑图片
        if (config.showPreviewEditBtn && media != null && !PictureMimeType.isHasVideo(media.getMimeType())
                && !PictureMimeType.isGif(media.getMimeType())) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void fullScreen(boolean enable) {
        super.fullScreen(enable);
        // Entering full screen hides the bottom buttons, and leaving it shows them again.
        if (enable) {
            buttons.setVisibility(View.GONE);
        } else {
            buttons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initCompleteText(int size) {
        super.initCompleteText(size);
        // In single-select mode the count text set by the base class is replaced with the
        // localized "done" label.
        if (isSingleMode()) {
            String sendText = PictureLanguageUtils.localization("done", getString(R.string.picture_send));
            mPictureSendView.setText(sendText);
        }
    }

    private void goEdit() {
        // Takes the media at currentPos, stores its path as config.originalPath, and passes that
        // path and its MIME type to startCrop.
        LocalMedia media = adapter.getData().get(currentPos);
        config.originalPath = media.getPath();
        startCrop(config.originalPath, media.getMimeType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK for request codes 69 and 609, or with result code 96, are
        // handled here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 69:
                    singleCropHandleResult(data);
                    break;
                case 609:
                    // 裁剪多张回调结果
                    data.putParcelableArrayListExtra("com.luck.picture.lib.OutputUriList", (ArrayList) UCrop.getMultipleOutput(data));
                    data.putParcelableArrayListExtra("selectList", (ArrayList) selectData);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        } else if (resultCode == 96) {
            // For result code 96, the Throwable stored under the "com.luck.picture.lib.Error"
            // extra is read and its message is shown as a toast.
            Throwable throwable = (Throwable) data.getSerializableExtra("com.luck.picture.lib.Error");
            ToastUtils.s(getContext(), throwable.getMessage());
        }
    }

    /**
     * 单张裁剪结果处理
     *
     * @param data 裁剪返回的数据
     */
    private void singleCropHandleResult(Intent data) {
        // The method returns without changes when the intent or its output URI is null.
        if (data == null) {
            return;
        }
        // 单图裁剪
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri == null) {
            return;
        }
        String cutPath = resultUri.getPath();
        LocalMedia selectedMedia = adapter.getData().get(currentPos);
        if (selectedMedia != null) {
            // 源路径
            config.originalPath = selectedMedia.getPath();
            selectedMedia.setCutPath(cutPath);
            selectedMedia.setChooseModel(config.chooseMode);
            selectedMedia.setChecked(true);
            // isCutPathForEmpty is true when cutPath is non-empty, and it also becomes the media's
            // cut flag.
            boolean isCutPathForEmpty = !TextUtils.isEmpty(cutPath);
            // On Android Q and later with a content path, the size comes from the cut file if
            // there is one, otherwise from the realPath file, otherwise 0; cutPath is also stored
            // as the Android Q path.
            boolean isAndroidQ = SdkVersionUtils.checkedAndroid_Q() && PictureMimeType.isContent(selectedMedia.getPath());
            if (isAndroidQ) {
                // 裁剪过的
                if (isCutPathForEmpty) {
                    selectedMedia.setSize(new File(cutPath).length());
                } else {
                    // 没有裁剪
                    long size = 0;
                    if (!TextUtils.isEmpty(selectedMedia.getRealPath())) {
                        File file = new File(selectedMedia.getRealPath());
                        size = file.length();
                    }
                    selectedMedia.setSize(size);
                }
                // AndroidQ特有likePath
                selectedMedia.setAndroidQToPath(cutPath);
            } else {
                // Otherwise the size is the cut file's length, or 0 when there is no cut path.
                selectedMedia.setSize(isCutPathForEmpty ? new File(cutPath).length() : 0);
            }
            selectedMedia.setCut(isCutPathForEmpty);
            if (mGalleryAdapter != null) {
                // A selected entry counts as the same media only when both file name and path
                // match; it is then replaced in place and only its row is refreshed. Cropping an
                // unselected image instead appends it and resets the strip's data.
                boolean updateSign = false;
                for (int i = 0; i < selectData.size(); i++) {
                    LocalMedia media = selectData.get(i);
                    if (TextUtils.equals(media.getFileName(), selectedMedia.getFileName())
                            && TextUtils.equals(media.getPath(), selectedMedia.getPath())) {
                        selectData.set(i, selectedMedia);
                        mGalleryAdapter.notifyItemChanged(i);
                        updateSign = true;
                        break;
                    }
                }
                if (!updateSign) {
                    selectData.add(selectedMedia);
                    mGalleryAdapter.setNewData(selectData);
                }
            }
            if (adapter != null) {
                // The pager entry at currentPos is replaced and the whole pager is refreshed so
                // the cropped version shows.
                adapter.getData().set(currentPos, selectedMedia);
                adapter.notifyDataSetChanged();
            }
            // Recomputes the send button and strip first, then syncs the check mark with the
            // now-selected media.
            onSelectNumChange(true);
            check.setSelected(isSelected(selectedMedia));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Base click handling runs first, and the cancel text is then treated as a back press.
        if (id == R.id.upPictureLeftTextBtn) {
            onBackPressed();
        }
    }

    @Override
    protected void onSelectNumChange(boolean isRefresh) {
        // Returns early until the send view exists, so a call made before the widgets are bound
        // does nothing.
        if (mPictureSendView == null) {
            return;
        }
        goneParent();
        boolean isNotEmpty = selectData.size() != 0;
        // 发送按钮
        if (selectData.size() > 0) {
            mPictureSendView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            mPictureSendView.setTextColor(Color.parseColor("#999999"));
        }
        // With a selection in multi-select mode, the count text is set, and the strip is faded in
        // and loaded with selectData only when it is currently hidden.
        if (isNotEmpty && !isSingleMode()) {
            initCompleteText(selectData.size());
            if (mRvGallery.getVisibility() == View.GONE) {
                // 显示
                mRvGallery.animate().alpha(1f).setDuration(300).setInterpolator(new AccelerateInterpolator());
                mRvGallery.setVisibility(View.VISIBLE);
                mGalleryAdapter.setNewData(selectData);
            }
        } else {
            // An empty selection or single-select mode uses style_2's uncomplete text when
            // multi-select has one set, and the localized "done" otherwise; the strip is then
            // hidden.
            if (!isSingleMode()
                    && config.style_2 != null
                    && !TextUtils.isEmpty(config.style_2.pictureUnCompleteText)) {
                mPictureSendView.setText(config.style_2.pictureUnCompleteText);
            } else {
                String sendText = PictureLanguageUtils.localization("done", getString(R.string.picture_send));
                mPictureSendView.setText(sendText);
            }
            mRvGallery.animate().alpha(0f).setDuration(300).setInterpolator(new AccelerateInterpolator());
            mRvGallery.setVisibility(View.GONE);
        }
    }
}
