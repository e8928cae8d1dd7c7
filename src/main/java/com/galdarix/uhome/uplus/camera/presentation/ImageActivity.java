/*
 * Runs a single photo capture and reports its outcome to CallBackManager as a Bundle. onCreate
 * restores or creates a target file path, then opens the camera, and onActivityResult routes the
 * result. On success, handleCameraResult optionally registers the photo with the media store,
 * which takes a different path on Android Q and later. returnImagePath then re-encodes the JPEG at
 * the requested quality and reports the local path. Every outcome ends in goBackWithResult, which
 * both notifies the callbacks and finishes the activity, so each launch produces one result
 * bundle.
 */
package com.galdarix.uhome.uplus.camera.presentation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.galdarix.uhome.uplus.camera.bean.OpenCameraRequest;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.util.ImageUtils;
import com.util.UpAlbumHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开相机拍照，按请求将照片保存到相册，并通过回调返回图片路径
 */
public class ImageActivity extends Activity {

    private static final String TAG = "ImageActivity";
    /**
     * Absolute path of the capture file; it stays null until openCamera runs, and initData uses
     * that to tell a fresh launch from a recreated one.
     */
    private String path;
    private String fileName;
    /**
     * Filename part of path, kept separately because the Q-and-later media insert takes only the
     * name.
     */
    private static final int IMAGE_BASE64 = 2;

    /**
     * Values sent as "retCode" in the result bundle: success, user cancel, and any failure.
     */
    public static final String CODE_SUCCESS = "000000";
    public static final String CODE_CANCEL = "180002";
    public static final String CODE_ERROR3 = "180003";

    private OpenCameraRequest openCameraRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // path and fileName must survive recreation while the camera app is in front, because
        // onActivityResult reads the file they point to.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
            fileName = savedInstanceState.getString("fileName");
        }
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
        outState.putString("fileName", fileName);
    }

    private void initData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            return;
        }
        // The request supplies the album flag and JPEG quality; a launch without the "bundle"
        // extra leaves it null and never opens the camera.
        openCameraRequest = (OpenCameraRequest) bundle.getSerializable("request_info");
        // A recreated activity keeps the path of the capture already launched and waits for it.
        if (path == null) {
            openCamera();
        }
    }

    private void openCamera() {
        String pkName = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath();
        UpAlbumHelper.mkdirs(pkName);
        // Names the file "<current millis>.jpg" inside the app-specific DCIM directory, so
        // successive captures get distinct names.
        fileName = System.currentTimeMillis() + ".jpg";
        path = pkName + File.separator + fileName;
        System.out.println(TAG + " openCamera path = " + path);
        ImageUtils.openNewCameraImage(this, path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel is checked before the request code, so it is reported as CODE_CANCEL with
        // eventType "cancel" whatever request produced it.
        if (resultCode == RESULT_CANCELED) { // 取消拍照
            goBackWithResult(CODE_CANCEL, "", "", "cancel");
            return;
        }
        switch (requestCode) {
            // Only request code 1001 counts as a camera result; any other non-cancel result
            // reports CODE_ERROR3.
            case 1001: // 拍照请求
                handleCameraResult();
                break;
            default:
                goBackWithResult(CODE_ERROR3, "", "", "");
                break;
        }
    }

    private void handleCameraResult() {
        Uri imageUri = null;
        // When saving to the album is not requested, imageUri stays null and later steps only
        // rewrite the private file.
        if (openCameraRequest != null && openCameraRequest.isSaveToPhotoAlbum()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){ // >= Q 版本 保存方式
                // The returned media Uri becomes the place saveBmpForQ writes the compressed JPEG
                // to, instead of the private file.
                imageUri = ImageUtils.insertImageToMediaForQ(this, fileName);
            } else{ // Q 版本下，保存到文件夹方式
                saveImageToLocal();
            }
        }
        returnImagePath(imageUri);
        finish();
    }

    // 将图片登记到系统媒体库
    private void saveImageToLocal() {
        try {
            ContentValues values = new ContentValues();
            //关联文件
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            goBackWithResult(CODE_ERROR3, "", "", "");
        }
    }

    // AndroidQ， 保存图片优化方式
    private void saveBmpForQ(Uri uri, Bitmap bitmap, int quality){
        File mFile = new File(path);
        // If the photo has a positive rotation degree, the bitmap is rotated before encoding so
        // the written JPEG is already upright.
        int degree = UpAlbumHelper.readPictureDegree(path);
        if(degree > 0){
            bitmap = UpAlbumHelper.rotateBitmap(bitmap, degree);
        }
        try {
            OutputStream outStream = null;
            // A null uri means no album entry was created, so the private capture file itself is
            // overwritten with the re-encoded image.
            if(uri != null){
                outStream = getContentResolver().openOutputStream(uri);
            }else{
                outStream = new FileOutputStream(mFile);
            }
            if(outStream != null){
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                outStream.flush();
                outStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void returnImagePath(Uri uri) {
        try {
            // If openCameraRequest is null, this call throws, and the catch reports CODE_ERROR3. A
            // quality of 0, treated as unset, becomes 50.
            int quality = openCameraRequest.getQuality();
            if (quality == 0) {
                quality = 50;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){ // < Q 版本 保存方式
                // A quality of 100 leaves the original camera file untouched; any other value, for
                // example the default 50, rewrites it at that JPEG quality.
                if (quality != 100) {
                    UpAlbumHelper.saveBmp(path, bitmap, quality);
                }
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri localUri = Uri.parse("file://" + path);
                intent.setData(localUri);
                sendBroadcast(intent);
            } else { // >= Q 版本 保存方式
                saveBmpForQ(uri, bitmap, quality);
            }
            // The reported "data" is always the private file path, even when a media Uri was
            // written, and "base64Data" is empty.
            goBackWithResult(CODE_SUCCESS, path, "", "nextStep");
        } catch (Exception e) {
            e.printStackTrace();
            goBackWithResult(CODE_ERROR3, "", "", "");
        }
    }

    /**
     * Wraps data and base64Data under "retData" together with eventType, and "retCode" sits beside
     * it. It then finishes, so callers need not finish again.
     */
    private void goBackWithResult(String resultCode, String resultPath, String resultData, String eventType) {
        Map<String, String> map = new HashMap<>();
        map.put("eventType", eventType);
        map.put("data", resultPath);
        map.put("base64Data", resultData);

        Bundle bundle = new Bundle();
        bundle.putString("retCode", resultCode);
        bundle.putSerializable("retData", (Serializable) map);
        CallBackManager.getInstance().notifyCallBacks(bundle);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocalManageUtil.setLocal before the activity uses it.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

}
