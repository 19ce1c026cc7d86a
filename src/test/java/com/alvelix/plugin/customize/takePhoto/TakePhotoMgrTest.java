/*
 * Tests TakePhotoMgr's capture-and-crop flow through Robolectric's queue of activities started for
 * a result. takePhoto or choicePicFromAlbum starts a camera or picker; its result leads to a crop
 * request, and the cropped file's path goes out on 788 or 789, with "" for each cancel or failure.
 * start registers activities that match the camera, pick and crop intents; answer plays those apps
 * by writing a PNG to the request's EXTRA_OUTPUT and returning RESULT_OK. Images are checked only
 * by their decoded size.
 */
package com.alvelix.plugin.customize.takePhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakePhotoMgrTest.FdImageDecoder.class)
public class TakePhotoMgrTest {

    /** Robolectric's legacy ImageDecoder lacks SDK 35's file-descriptor source: decode it as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            // The descriptor is read as a stream with a 4096-byte buffer, so decoding from a file
            // descriptor works under this shadow.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    @Test
    public void takePhotoCropsTheCameraImageAndReportsOn788() throws Exception {
        PluginMgr activity = start();
        File dir = new File(activity.getFilesDir(), "photos");
        TakePhotoMgr.getInstance().takePhoto(dir.getPath(), "head.jpg");
        Intent camera = next(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        answer(activity, camera, 24, 18); // the camera writes its photo where it was told
        Intent crop = next(activity, "com.android.camera.action.CROP");
        assertEquals(new ComponentName("app" + crop.getAction().hashCode(), "Main"), crop.getComponent()); // the app granted the Uris
        // The crop input is the camera's 24x18 image.
        assertEquals("24x18", size(activity, crop.getData()));
        answer(activity, crop, 10, 10);

        File saved = new File(dir, "head.jpg");
        // The reported path is the given file name inside the given directory.
        assertEquals(Arrays.asList(saved.getPath()), Run.events(788));
        assertEquals("10x10", size(activity, Uri.fromFile(saved)));
    }

    @Test
    public void choicePicFromAlbumCropsThePickedImageAndReportsOn789() throws Exception {
        PluginMgr activity = start();
        File picked = new File(activity.getCacheDir(), "picked.png");
        write(new FileOutputStream(picked), 30, 20);
        File dir = new File(activity.getFilesDir(), "album");
        TakePhotoMgr.getInstance().choicePicFromAlbum(dir.getPath(), "pic.jpg");
        // The picked image is offered as a content Uri from the app's FileProvider, which the pick
        // filter's content scheme matches.
        Uri pickedUri = FileProvider.getUriForFile(activity, "com.onicore.stone.fileprovider", picked);
        // The pick result carries only the data Uri, with no EXTRA_OUTPUT, unlike the camera
        // answer.
        shadowOf(activity).receiveResult(next(activity, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(pickedUri));
        Intent crop = next(activity, "com.android.camera.action.CROP");
        assertEquals("30x20", size(activity, crop.getData())); // a copy of the picked image
        answer(activity, crop, 12, 12);

        File saved = new File(dir, "pic.jpg");
        assertEquals(Arrays.asList(saved.getPath()), Run.events(789));
        assertEquals("12x12", size(activity, Uri.fromFile(saved)));
    }

    @Test
    public void emptyInputsCancelsAndFailuresReportEmpty() throws Exception {
        PluginMgr activity = start();
        TakePhotoMgr mgr = TakePhotoMgr.getInstance();
        String dir = new File(activity.getFilesDir(), "p").getPath();
        // Empty dir to takePhoto and empty name to choicePicFromAlbum each report "" on their own
        // channel without starting anything, otherwise next() below would find their intents
        // first.
        mgr.takePhoto("", "a.jpg");
        mgr.choicePicFromAlbum(dir, "");
        mgr.takePhoto(dir, "a.jpg");
        shadowOf(activity).receiveResult(next(activity, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        mgr.choicePicFromAlbum(dir, "b.jpg");
        shadowOf(activity).receiveResult(next(activity, Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
        // The two 789 entries are the empty name and the cancelled pick.
        assertEquals(Arrays.asList("", ""), Run.events(789));

        mgr.takePhoto(dir, "c.jpg");
        answer(activity, next(activity, MediaStore.ACTION_IMAGE_CAPTURE), 8, 8);
        shadowOf(activity).receiveResult(next(activity, "com.android.camera.action.CROP"), Activity.RESULT_CANCELED, null);
        // 788 now holds the empty dir, the cancelled camera and the cancelled crop.
        assertEquals(Arrays.asList("", "", ""), Run.events(788));
        // A cancelled crop leaves no file at the target path.
        assertFalse(new File(dir, "c.jpg").exists());

        // A picked image that can't be read, after the camera run: nothing of that run is cropped.
        File gone = new File(activity.getCacheDir(), "gone.png");
        mgr.choicePicFromAlbum(dir, "d.jpg");
        shadowOf(activity).receiveResult(next(activity, Intent.ACTION_PICK), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, "com.onicore.stone.fileprovider", gone)));
        // No crop request follows, not even one reusing the earlier camera image.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The unreadable pick adds the third "" on 789.
        assertEquals(Arrays.asList("", "", ""), Run.events(789));

        // The crop app answers OK but wrote nothing; then no crop app at all.
        mgr.takePhoto(dir, "e.jpg");
        answer(activity, next(activity, MediaStore.ACTION_IMAGE_CAPTURE), 8, 8);
        // RESULT_OK with no data and nothing written still reports "".
        shadowOf(activity).receiveResult(next(activity, "com.android.camera.action.CROP"), Activity.RESULT_OK, null);
        // Removing the registered crop activity leaves no app for the crop intent.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName("app" + "com.android.camera.action.CROP".hashCode(), "Main"));
        mgr.takePhoto(dir, "f.jpg");
        answer(activity, next(activity, MediaStore.ACTION_IMAGE_CAPTURE), 8, 8);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // With no crop app the flow ends after the camera with "", so 788 now holds five entries.
        assertEquals(Arrays.asList("", "", "", "", ""), Run.events(788));
    }

    /** PluginMgr started on a device with a camera, a gallery and a crop app. */
    private static PluginMgr start() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // an earlier test's roots
        PluginMgr activity = Run.start();
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        IntentFilter[] apps = {new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE), pick, new IntentFilter("com.android.camera.action.CROP", "image/*")};
        for (IntentFilter app : apps) {
            app.addCategory(Intent.CATEGORY_DEFAULT);
            // The component package is "app" plus the action's hashCode, the same name the tests
            // rebuild to check or remove the crop app.
            ComponentName name = new ComponentName("app" + app.getAction(0).hashCode(), "Main");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(name);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(name, app);
        }
        return activity;
    }

    private static Intent next(PluginMgr activity, String action) {
        // Throws NullPointerException if nothing was started; tests that expect no activity call
        // getNextStartedActivityForResult directly.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** The camera or crop app: writes a w x h image to the request's output and answers OK. */
    private static void answer(PluginMgr activity, Intent request, int w, int h) throws Exception {
        // The request's EXTRA_OUTPUT Uri is where the camera or crop app must write.
        write(activity.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class)), w, h);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    private static void write(OutputStream out, int w, int h) throws Exception {
        try (out) {
            // A blank ARGB_8888 bitmap saved as PNG, so size() reads back exactly w by h.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String size(PluginMgr activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b.getWidth() + "x" + b.getHeight();
        }
    }
}
