/*
 * Captures photos with the system camera, inserts images into MediaStore, and caches thumbnails.
 * Thumbnails live in the app's external DCIM "photo" directory, each named by the MD5 hex of its
 * source path plus ".jpeg". checkOrCreateThumbImage returns a cached file if one exists. Otherwise
 * it tries the MediaStore mini thumbnail, found by the image id for the path, and falls back to
 * decoding the file and rotating it by EXIF. openNewCameraImage empties that same directory before
 * it launches the camera, which clears the cached thumbnails too.
 */
package com.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    public final static int GET_IMAGE_BY_CAMERA = 1001;
    public final static int GET_IMAGE_FROM_PHONE = 1002;
    public static final String PHOTO_DIR = "photo";

    /**
     * The captured photo is written to fileName, and the result comes back with request code
     * GET_IMAGE_BY_CAMERA.
     */
    public static void openNewCameraImage(Activity activity, String fileName) {
        String path = getNewCameraPath(activity);
        deleteFace(activity, path);
        try {
            //调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //设置相机拍摄照片存放位置
            Uri fileUri;
            // The authority must match a FileProvider declared for this package, and fileName must
            // lie inside one of that provider's configured paths.
            fileUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".plugins.upalbumplugin.fileProvider",
                    new File(fileName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    fileUri);
            activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
        } catch (UnsupportedOperationException e) {
            Toast.makeText(activity.getApplicationContext(), "暂无法访问SD卡, 请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts an empty JPEG row under Pictures/examplebrand and returns its Uri for the caller to
     * write into, or null if the insert fails. RELATIVE_PATH applies on API 29 and later.
     */
    public static Uri insertImageToMediaForQ(Activity activity, String mediaName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, mediaName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, "Image.jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/examplebrand");

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = activity.getContentResolver();
        Uri insertUri = contentResolver.insert(uri, values);

        System.out.println(TAG + " insertImageToMediaForQ insertUri = " + insertUri);

        return insertUri;
    }


    /**
     * If the path is missing, creates one directory level and returns without a scan broadcast. If
     * it is a directory, deletes each direct child, where a non-empty subdirectory fails to
     * delete. If it is a regular file, nothing is deleted and only the scan broadcast is sent.
     */
    public static void deleteFace(Activity activity, String path) {
        File file = new File(path);
        if (!file.exists()) {
            boolean mkdir = file.mkdir();
            System.out.println("mkdir face dir is " + mkdir);
            return;
        } else if (file.isDirectory()) {//判断是否是目录
            if (file.listFiles() != null) {
                System.out.println("delete face, the file size " + file.listFiles().length);
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f != null) {
                        String name = f.getName();
                        boolean delete = files[i].delete();
                        System.out.println("delete face, the name is" + name + ", result is " + delete);
                    }
                }
            }
        }
        //通知媒体库扫描该目录
        Uri uri = Uri.fromFile(file);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

    }

    public static String getNewCameraPath(Activity activity) {
        String path;
        // The result looks like <app external files>/DCIM/photo.
        path = activity.getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + File.separator + PHOTO_DIR;
        return path;
    }

    /**
     * Maps the EXIF rotation tags to 90, 180 or 270. Flipped or transposed orientations, a missing
     * tag and a failed read all give 0.
     */
    public static int getOrientation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    break;
            }

            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getFileSize(String path) {
        File file = new File(path);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // available() on a regular file reports its remaining bytes, which here is the
                // whole size; a missing file or a read error gives "0".
                return fis.available() + "";
            } catch (IOException e) {
                e.printStackTrace();
                return "0";
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return "0";
        }
    }

    //生成正方形缩略图
    public static String checkOrCreateThumbImage(Activity activity, String path) {
        // Returns the cache path even when no thumbnail could be written, so callers must check
        // that the file exists.
        String image = generalPath(activity, path);
        if (new File(image).exists()) {
            return image;
        } else {
            //如果没有就新建一份缩略图
            ContentResolver cr = activity.getContentResolver();
            String imageId = getImageIdFromPath(cr, path);
            Bitmap bitmap = getThumbnailsFromImageId(cr, imageId);
            if (bitmap != null) {
                int size = 300;
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // The side is the smaller of width, height and 300: a 512x384 thumbnail gives 300,
                // and a 200x240 one gives 200, so the crop is always square.
                size = Math.min(w, h);
                size = Math.min(size, 300);
                saveBmp(image, ThumbnailUtils.extractThumbnail(bitmap, size, size), 100);
            } else {
                // Used when the path has no MediaStore id or no thumbnail; it falls back to
                // decoding the original file with a 300x300 cap and writes to the same cache path.
                checkOrCreateThumbImage(activity, path, 300, 300);
            }
            return image;
        }
    }

    private static String generalPath(Activity activity, String origin) {
        String dir = getNewCameraPath(activity);
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        // An empty origin makes stringToMd5 return null, so the file name becomes "null.jpeg".
        return dir + File.separator + stringToMd5(origin) + ".jpeg";
    }

    /**
     * Returns 32 lowercase hex characters for the MD5 of the UTF-8 bytes, or null for null or
     * empty input.
     */
    public static String stringToMd5(String plainText) {
        if (TextUtils.isEmpty(plainText)) return null;

        try {
            //定义一个字节数组
            byte[] secretBytes;
            // 生成一个MD5摘要计算器
            MessageDigest md = MessageDigest.getInstance("MD5");
            //对字符串计算摘要
            md.update(plainText.getBytes(StandardCharsets.UTF_8));
            //获得摘要数据
            secretBytes = md.digest();
            //将摘要转换为16进制字符串
            StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
            for (byte secretByte : secretBytes) {
                //将每个数据转换16进制编码
                int u = secretByte & 0xff;
                if (u < 16) {//如果小于16，前面补零。9->09
                    md5code.append("0");
                }
                md5code.append(Integer.toHexString(u));
            }
            return md5code.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }


    public static void saveBmp(String path, Bitmap bitmap, int quality) {
        FileOutputStream fos;
        File file = new File(path);
        // The EXIF orientation is read from the destination path before it is overwritten. For a
        // new file the read fails and rotate stays 0, so only an existing file's old orientation
        // rotates the bitmap.
        int rotate = readPictureDegree(path);
        if (rotate > 0) {
            bitmap = rotateBitmap(bitmap, rotate);
        }
        fos = null;
        try {
            fos = new FileOutputStream(file);
            // quality is the JPEG quality from 0 to 100; every caller here passes 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int readPictureDegree(String path) {
        // Uses the same mapping as getOrientation, with 0 for unrotated, unknown or unreadable
        // images.
        int degree = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(path);

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postRotate(rotate);
        // With filter set to true, the pixels are resampled bilinearly, and a 90 or 270 rotation
        // swaps width and height in the result.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }



    public static String getImageIdFromPath(ContentResolver cr, String path) {
        String imageId;
        Cursor cursor = null;
        try {
            String whereClause = MediaStore.Images.Media.DATA + " = ?";

            // Matches the DATA column exactly against the path, so a path in any other form finds
            // no row.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, whereClause, new String[]{path}, null);

            if (cursor != null && cursor.getCount() != 0) {

                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                // Returns an empty string if the _ID column is absent, null if there are no rows,
                // and null on any exception; the cursor is closed in all of these cases.
                imageId = "";

                if (idIndex >= 0) {
                    imageId = cursor.getString(idIndex);
                }

                return imageId;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private static Bitmap getThumbnailsFromImageId(ContentResolver cr, String imageId) {
        // A null or empty id returns null, which sends the caller to the file-decoding fallback.
        if (imageId != null && !"".equals(imageId)) {
            long id = Long.parseLong(imageId);
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inDither = false;
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, op);
        }
        return null;
    }

    /**
     * Decodes the full-size file without sampling, so a very large image can exhaust memory. That
     * error is caught and the method still returns the path, even though no file was written.
     */
    static String checkOrCreateThumbImage(Activity activity, String path, int width, int height) {
        String image = generalPath(activity, path);
        if (new File(image).exists()) {
            return image;
        } else {
            //如果没有就新建一份缩略图
            BitmapFactory.Options op = new BitmapFactory.Options();
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path, op);
                if (bitmap != null) {
                    // The rotation is applied before the caps, so a 4000x3000 photo tagged 90
                    // becomes 3000x4000 and is then cut to 300x300.
                    bitmap = rotateBitmap(bitmap, readPictureDegree(path));
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    width = Math.min(width, w);
                    // The caps never exceed the bitmap's own size, so a 200x150 image gives a
                    // 200x150 thumbnail that is not square.
                    height = Math.min(height, h);
                    saveBmp(image, ThumbnailUtils.extractThumbnail(bitmap, width, height), 100);
                }
            } catch (OutOfMemoryError e) {
                System.out.println("image too large, " + "outOfMemoryError");
            }

            return image;
        }
    }

}
