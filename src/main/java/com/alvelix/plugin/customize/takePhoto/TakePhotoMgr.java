/*
 * Drives a take-photo or pick-from-album flow that ends in a square crop saved as a JPEG at a
 * folder and name the caller gives. The result is reported through EventSystem under code 788 for
 * the camera flow or 789 for the album flow. takePhoto and choicePicFromAlbum check the target,
 * store the code and target in fields, and start an activity; onActivityResult must then receive
 * the host activity's results to advance each stage. The camera writes straight into the
 * intermediate file, while an album pick is decoded and rewritten there. onCropImage hands the
 * intermediate image to a system crop activity that writes the result file, and saveBitmap
 * recompresses that crop into the target. A cancelled stage reports an empty string under the
 * current code.
 */
package com.alvelix.plugin.customize.takePhoto;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.ShareFileUtils;
import com.alvelix.plugin.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class TakePhotoMgr {
    /**
     * These are the request codes that onActivityResult switches on; a result with any other code
     * is ignored.
     */
    static final int CAMERA_REQUEST_CODE = 101;
    static final int REQUEST_ALBUM = 102;
    static final int REQUEST_CODE_CAPTURE_CROP = 103;
    /**
     * This names the subfolder that holds the intermediate and result images, and it also serves
     * as the log tag.
     */
    public final String APP_TAG = "crop";
    /**
     * The camera output or the decoded album image goes here as the input to the crop; the fixed
     * name means each run overwrites the last.
     */
    public String intermediateName = "1.jpg";
    /**
     * The crop output goes here; the fixed name means each new crop overwrites the previous one.
     */
    public String resultName = "2.jpg";
    private static TakePhotoMgr instance;
    /**
     * The Uri of the intermediate file, shared by camera and crop: a FileProvider content Uri on
     * API 24+ and a file Uri below that.
     */
    private Uri intermediateProvider;
    /**
     * onCropImage sets this Uri as the crop target, and the crop case of onActivityResult reads it
     * back.
     */
    private Uri resultProvider;

    private String getAuthority ()
    {

        // The FileProvider authority comes from the config key BSTRING_AUTHORITIES, and
        // getUriForFile throws unless it matches a declared provider.
        return Utility.getInfoString("BSTRING_AUTHORITIES");
    }

    public static TakePhotoMgr getInstance ()
    {

        if (instance == null) {
            instance = new TakePhotoMgr();
        }
        return instance;
    }

    /**
     * 调用系统裁剪照片工具
     */
    private void onCropImage ()
    {

        // The first branch covers API 27 and up, strictly above O, and uses content Uris with
        // explicit grants; older versions get a file Uri as the crop target and an implicit
        // intent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            // A null intermediate Uri, for example after a failed album decode, ends the flow with
            // an empty result.
            if (intermediateProvider == null) {
                EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                return;
            }
            PluginMgr.getInstance().grantUriPermission("com.android.camera", intermediateProvider, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(intermediateProvider, "image/*");

            // Only the first matching crop activity receives the grants; resNumber ends as the
            // number of matches, so 0 means none was found.
            List<ResolveInfo> resInfoList = PluginMgr.getInstance().getPackageManager()
                    .queryIntentActivities(intent, 0);
            int resNumber = 0;
            if (resInfoList != null && !resInfoList.isEmpty()) {
                PluginMgr.getInstance().grantUriPermission(
                        resInfoList.get(resNumber).activityInfo.packageName,
                        intermediateProvider,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                resNumber = resInfoList.size();
            }
            // No crop activity was found: a toast, and an empty result is reported.
            if (resNumber == 0) {
                Toast.makeText(PluginMgr.getInstance(), "Error, wasn't taken image!", Toast.LENGTH_SHORT).show();
                EventSystem.getInstance().onReceiveEvent(pluginCode, "");
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);

                // The cropper writes into the result file through EXTRA_OUTPUT, and return-data
                // false keeps the bitmap out of the returned intent.
                File resultFile = getPhotoFileUri(resultName);
                resultProvider = FileProvider.getUriForFile(PluginMgr.getInstance(), getAuthority(), resultFile);
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, resultProvider);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // The copy is pinned to the first resolved activity, the same one granted access
                // to both Uris, so no chooser appears.
                Intent cropIntent = new Intent(intent);
                ResolveInfo resInfo = resInfoList.get(0);
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                PluginMgr.getInstance().grantUriPermission(resInfo.activityInfo.packageName, resultProvider, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cropIntent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                PluginMgr.getInstance().startActivityForResult(cropIntent, REQUEST_CODE_CAPTURE_CROP);
            }
        } else {
            resultProvider = Uri.fromFile(getPhotoFileUri(resultName));
            Intent intent = new Intent("com.android.camera.action.CROP");
            // setFlags replaces any earlier flags before read access is added.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(intermediateProvider, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, resultProvider);

            PluginMgr.getInstance().startActivityForResult(intent, REQUEST_CODE_CAPTURE_CROP);
        }
    }

    /**
     * 把Uri转存到intermediate临时文件供裁剪使用
     *
     * @param data Uri
     */
    private void saveBitmapFileToIntermediate (Uri data)
    {

        // Cleared first, so on a failed decode onCropImage reports an empty result rather than
        // cropping an earlier run's image.
        intermediateProvider = null;
        // A decode failure leaves intermediateProvider null, because loadFromUri returns null on
        // an IOException.
        try {
            Bitmap bitmap = loadFromUri(data);
            if (bitmap == null) {
                return;
            }
            File file = getPhotoFileUri(intermediateName);
            // Content Uris from API 24 are needed because handing a file Uri to another app fails
            // on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intermediateProvider = FileProvider.getUriForFile(PluginMgr.getInstance(), getAuthority(), file);
            } else {
                intermediateProvider = Uri.fromFile(file);
            }
            OutputStream fileOutputStream = new FileOutputStream(file);
            // Quality 100 keeps this copy close to the picked image; the heavy compression happens
            // only in saveBitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void choicePicFromAlbum (String savePath, String fileName)
    {

        // Empty inputs, or a folder that can't be created, end the call at once with an empty
        // result under 789, before pluginCode is set.
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName)) {
            ShareFileUtils.showToast(PluginMgr.getInstance(), "保存路径没传");
            EventSystem.getInstance().onReceiveEvent(789, "");
            return;
        }
        File fileDir = new File(savePath);
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                ShareFileUtils.showToast(PluginMgr.getInstance(), "路径格式不存在");
                EventSystem.getInstance().onReceiveEvent(789, "");
                return;
            }
        }

        // These fields are read by later stages, so a new request overwrites the target of any
        // flow still in progress.
        pluginCode = 789;
        this.mSavePath = savePath;
        this.mImageName = fileName;

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // If no gallery activity resolves, nothing is started and no event is sent.
        if (intent.resolveActivity(PluginMgr.getInstance().getPackageManager()) != null) {
            PluginMgr.getInstance().startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    public File getPhotoFileUri (String fileName)
    {

        // Images live in the crop subfolder of getExternalFilesDir; for example, "2.jpg" gives
        // crop/2.jpg there. A failed mkdirs is only logged, and the file itself is not created
        // here.
        File mediaStorageDir = new File(PluginMgr.getInstance().getExternalFilesDir(""), APP_TAG);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(APP_TAG, "failed to create directory");
        }
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    public Bitmap loadFromUri (Uri uri)
    {

        Bitmap image = null;
        try {
            // On API 28+ ImageDecoder is used, and below that the older MediaStore call. An
            // IOException from either is printed and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Applied after API level 28
                ImageDecoder.Source source = ImageDecoder.createSource(PluginMgr.getInstance().getContentResolver(), uri);
                if (source != null) {
                    image = ImageDecoder.decodeBitmap(source);
                }
            } else {
                image = MediaStore.Images.Media.getBitmap(PluginMgr.getInstance().getContentResolver(), uri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public  void onActivityResult (int requestCode, int resultCode, Intent data)
    {

        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // Camera success goes straight to the crop, because the camera already wrote into
                // the Uri stored by takePhoto; the returned intent is not read.
                if (resultCode == PluginMgr.RESULT_CANCELED) {
                    EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                } else {
                    if (resultCode == PluginMgr.RESULT_OK) {
                        onCropImage();
                    } else {
                        EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                    }
                }
                break;

            // Album request code
            case REQUEST_ALBUM:
                if (resultCode == PluginMgr.RESULT_CANCELED) {
                    EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                } else {
                    // The picked image is copied to the intermediate file first; if that copy
                    // fails, onCropImage reports an empty result.
                    if (resultCode == PluginMgr.RESULT_OK && data != null) {
                        saveBitmapFileToIntermediate(data.getData());
                        onCropImage();
                    } else {
                        EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                    }
                }
                break;

            case REQUEST_CODE_CAPTURE_CROP:
                // A cancelled crop reports an empty result.
                if (resultCode == PluginMgr.RESULT_OK) {
                    // A null bitmap from loadFromUri makes saveBitmap report an empty result.
                    Bitmap croppedPic = loadFromUri(resultProvider);
                    saveBitmap(croppedPic, new File(mSavePath, mImageName));
                } else {
                    EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                }
                break;
        }
    }

    public void saveBitmap (Bitmap bitmap, File file)
    {

        if (bitmap == null || file == null) {
            EventSystem.getInstance().onReceiveEvent(pluginCode, "");
            return;
        }

        // The target is always written as JPEG at quality 20, whatever extension its name has.
        try {
            // Opening the stream truncates any existing file with that name.
            FileOutputStream fos = new FileOutputStream(file);

            // compress - quality & extension(png, jpg)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);

            fos.flush();
            fos.close();

            Log.d("Save Bitmap", "The picture is save to your phone!");
            // Success carries the absolute path. An IOException reports an empty result.
            EventSystem.getInstance().onReceiveEvent(pluginCode, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            EventSystem.getInstance().onReceiveEvent(pluginCode, "");
        }
    }

    /**
     * pluginCode selects the event code for every result: 788 after takePhoto, 789 after
     * choicePicFromAlbum, and -1 before either.
     */
    private int pluginCode = -1;
    /**
     * The target folder and file name for the final image are set by the request methods and read
     * in the crop case of onActivityResult.
     */
    private String mSavePath = "";
    private String mImageName = "";

    public void takePhoto (String savePath, String fileName)
    {

        // Empty inputs, or a folder that can't be created, end the call at once with an empty
        // result under 788.
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName)) {
            ShareFileUtils.showToast(PluginMgr.getInstance(), "保存路径没传");
            EventSystem.getInstance().onReceiveEvent(788, "");
            return;
        }
        File fileDir = new File(savePath);
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                ShareFileUtils.showToast(PluginMgr.getInstance(), "路径格式不存在");
                EventSystem.getInstance().onReceiveEvent(788, "");
                return;
            }
        }

        pluginCode = 788;
        this.mSavePath = savePath;
        this.mImageName = fileName;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo into the intermediate file, and the crop later
        // reads it through this same stored Uri.
        File file = getPhotoFileUri(intermediateName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intermediateProvider = FileProvider.getUriForFile(PluginMgr.getInstance(), getAuthority(), file);
        } else {
            intermediateProvider = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, intermediateProvider);
        // If no camera app resolves, nothing is started and no event is sent.
        if (intent.resolveActivity(PluginMgr.getInstance().getPackageManager()) != null) {
            PluginMgr.getInstance().startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }
    }
}
