package com.bralavio.lemp.core.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.bralavio.lemp.core.RunningApp;
import com.bralavio.lemp.core.util.res.ImageUtil;
import com.bralavio.lemp.core.view.image.ImageViewerActivity;
import com.bralavio.lemp.core.view.signature.SignatureActivity;
import com.fenvano.lemp.AppHost;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plug-ins that reach the device or other apps (camera, gallery, location, viewers, maps,
 * browser) and the core screens they open, sent by the running app's page.
 */
@Config(shadows = DevicePluginsTest.MediaScanner.class)
public class DevicePluginsTest extends RunningApp {

    /** The device's media scanner (host's part): reports each scanned file as done. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    private static File internal(String path, byte[] bytes) throws Exception {
        File f = new File(ImageUtil.ROOT_PATH, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** A path as the answer's JSON writes it. */
    private static String json(String path) {
        return path.replace("/", "\\/");
    }

    private static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void cameraCaptureAnswersThePicturePath() throws Exception {
        AppHost.send("CAMERA_CAPTURE", "{\"target_directory\":\"files/pics\",\"target_directory_type\":\"internal\","
                + "\"picture_name\":\"p.jpg\",\"rotate\":false,\"callback\":\"cam\"}");
        Intent capture = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenvano.lemp.malcs.provider", output.getAuthority());

        // the camera app writes the picture where it was told to
        internal("files/pics/p.jpg", png());
        answerStarted(Activity.RESULT_OK, new Intent());
        String cam = answer("cam");
        assertTrue(cam, cam.contains(json(new File(ImageUtil.ROOT_PATH, "files/pics/p.jpg").getPath())));
    }

    @Test
    public void mediaPickOpensTheGalleryForTheTypes() throws Exception {
        AppHost.send("GET_MEDIA_PICK", "{\"type_list\":[\"image\",\"video\"],\"callback\":\"pick\"}");
        Intent pick = startedForResult();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("*/*", pick.getType());
        assertArrayEquals(new String[]{"image/*", "video/*"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        answerStarted(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(internal("files/g.png", png()))));
        String pick2 = answer("pick");
        assertTrue(pick2, pick2.contains("\"result\""));
    }

    @Test
    public void signaturePadSavesThePngAndAnswers() throws Exception {
        AppHost.send("GET_SIGNATURE", "{\"target_path\":\"files/sign.png\",\"target_path_type\":\"internal\","
                + "\"width\":100,\"height\":50,\"callback\":\"sig\"}");
        SignatureActivity pad = opened(SignatureActivity.class);
        android.view.View view = ((android.view.ViewGroup) pad.findViewById(com.fenvano.lemp.malcs.R.id.signature_pad)).getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 40, 30, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 40, 30, 0));
        pad.findViewById(com.fenvano.lemp.malcs.R.id.btn_signature_save).performClick();
        returnResult(pad);

        String answer = answer("sig");
        File png = new File(ImageUtil.ROOT_PATH, "files/sign.png");
        assertTrue(answer, answer.contains("\"result\":true") && answer.contains(json(png.getPath())));
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(png.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());
    }

    @Test
    public void openFileShowsImagesInTheViewer() throws Exception {
        internal("files/pic.png", png());
        AppHost.send("OPEN_FILE", "{\"target_path\":\"files/pic.png\",\"target_path_type\":\"internal\",\"callback\":\"of\"}");
        ImageViewerActivity viewer = opened(ImageViewerActivity.class);
        assertEquals(new File(ImageUtil.ROOT_PATH, "files/pic.png").getPath(), viewer.getIntent().getStringExtra("imgName"));
        viewer.onBackPressed();
        returnResult(viewer);
        // the viewer's result reaches the page (Robolectric's ImageDecoder decodes no files, so
        // the viewer shows no picture here and answers false)
        assertTrue(answer("of").contains("{message:{\"result\":"));
    }

    @Test
    public void openFileHandsOtherFilesToAViewerThroughTheLocalFileProvider() throws Exception {
        internal("files/doc.pdf", "%PDF-1.4".getBytes());
        AppHost.send("OPEN_FILE", "{\"target_path\":\"files/doc.pdf\",\"target_path_type\":\"internal\",\"callback\":\"pdf\"}");
        Intent view = startedForResult();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("provider.load.localfile.lemp", view.getData().getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals("%PDF-1.4".getBytes(), in.readAllBytes());
        }
    }

    @Test
    public void showMapAndShowWebsiteOpenOtherApps() throws Exception {
        AppHost.send("SHOW_MAP", "{\"location\":\"Seoul\"}");
        assertEquals("geo:0,0?q=Seoul", started().getDataString());
        AppHost.send("SHOW_WEBSITE", "{\"url\":\"https://example.org/\"}");
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/", web.getDataString());
    }
}
