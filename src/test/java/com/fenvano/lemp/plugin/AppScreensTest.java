package com.fenvano.lemp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.exifinterface.media.ExifInterface;

import com.bralavio.lemp.core.util.res.ImageUtil;
import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.RunningAppTest;
import com.fenvano.lemp.plugin.malps.LocationActivity;
import com.fenvano.lemp.view.PaymentWebviewActivity;
import com.fenvano.lemp.view.barcode.CaptureActivity;
import com.fenvano.lemp.view.filebrowser.FileBrowserActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's plug-ins that open a screen (the app's own or the device's) and answer the page with
 * what the screen returns, run from the start page of the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest extends RunningAppTest {

    /** A JPEG the device's camera or gallery would hold. */
    static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.util.Random noise = new java.util.Random(7);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, noise.nextInt());
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The device's media store with one picture (the picker's and gallery's answer). */
    public static class MediaStoreWithOnePicture extends ContentProvider {
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? picture.getAbsolutePath()
                        : projection[i].equals(MediaStore.MediaColumns.SIZE) ? picture.length() : picture.getName();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's contacts with one phone entry. */
    public static class ContactsWithOnePhone extends MediaStoreWithOnePicture {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"홍길동", "010-1234-5678"});
            return cursor;
        }
    }

    @Test
    public void cameraCaptureSavesThePictureRotatesItAndAnswersOnce() throws Exception {
        AppHost.send("CAMERA_CAPTURE", "{\"callback\":\"c\",\"target_directory_type\":\"internal\",\"directory\":\"photo\",\"picture_name\":\"p1.jpg\"}");
        Intent camera = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenvano.lemp.malcs.provider", output.getAuthority());

        // the camera app writes the picture where it was asked to (a moment later)
        File picture = jpeg(new File(ImageUtil.ROOT_PATH, "photo/p1.jpg"), 64, 48);
        AppHost.run(() -> false, 500);
        answerStarted(Activity.RESULT_OK, new Intent());
        JSONObject answer = message(answer("c"));
        assertTrue(answer.getBoolean("result"));
        assertEquals(picture.getAbsolutePath(), answer.getString("path"));
        String script = AppHost.lastScript(AppHost.current().fWebView);
        AppHost.run(() -> false, 300);
        assertEquals("one answer per capture", script, AppHost.lastScript(AppHost.current().fWebView));
    }

    @Test
    public void cameraCaptureCancelledAnswersFalse() throws Exception {
        AppHost.send("CAMERA_CAPTURE", "{\"callback\":\"c\",\"target_directory_type\":\"internal\",\"directory\":\"photo\",\"picture_name\":\"p2.jpg\"}");
        startedForResult();
        answerStarted(Activity.RESULT_CANCELED, null);
        assertFalse(message(answer("c")).getBoolean("result"));
    }

    @Test
    public void customCameraUsesTheFileProviderAndRotateImage() throws Exception {
        AppHost.send("CCAMERA_CAPTURE", "{\"callback\":\"c\",\"target_directory_type\":\"internal\",\"directory\":\"photo\",\"picture_name\":\"c1.jpg\"}");
        Intent camera = startedForResult();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenvano.lemp.malcs.fileprovider", output.getAuthority());
        File picture = jpeg(new File(ImageUtil.ROOT_PATH, "photo/c1.jpg"), 64, 48);
        AppHost.run(() -> false, 500);
        answerStarted(Activity.RESULT_OK, new Intent());
        JSONObject answer = message(answer("c"));
        assertEquals(picture.getAbsolutePath(), answer.getString("path"));
        assertTrue(answer.getLong("size") > 0);

        // a picture name that leaves the folder is refused: no camera opens
        AppHost.send("CCAMERA_CAPTURE", "{\"callback\":\"x\",\"target_directory_type\":\"internal\",\"directory\":\"photo\",\"picture_name\":\"../../x.jpg\"}");
        AppHost.run(() -> false, 500);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void rotateResizeShrinksALargePictureAndAMissingOneFails() throws Exception {
        File picture = jpeg(new File(ImageUtil.ROOT_PATH, "photo/big.jpg"), 1600, 1200);
        ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        long before = picture.length();
        assertTrue(before >= 150 * 1024);
        JSONObject answer = message(call("ROTATE_RESIZE", "{\"callback\":\"r\",\"target_path\":\"" + picture + "\",\"picture_name\":\"big.jpg\"}", "r"));
        assertTrue(answer.getBoolean("result"));
        assertTrue(picture.length() < before);

        assertFalse(message(call("ROTATE_IMAGE", "{\"callback\":\"m\",\"target_path\":\"/nowhere/x.jpg\"}", "m")).getBoolean("result"));
    }

    @Test
    public void galleryCopiesThePickedPictureIntoTheAppFolder() throws Exception {
        MediaStoreWithOnePicture.picture = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/g1.jpg"), 32, 32);
        Robolectric.setupContentProvider(MediaStoreWithOnePicture.class, MediaStore.AUTHORITY);
        AppHost.send("GALLERY", "{\"callback\":\"g\",\"picture_name\":\"copy.jpg\"}");
        Intent picker = startedForResult();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        answerStarted(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        JSONObject answer = message(answer("g"));
        assertTrue(answer.getBoolean("result"));
        File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/LGL/copy.jpg");
        assertEquals(copy.getAbsolutePath(), answer.getString("target_path"));
        assertTrue(copy.isFile());
    }

    @Test
    public void imageUploadReturnsThePhotoPickersPicture() throws Exception {
        MediaStoreWithOnePicture.picture = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/u1.jpg"), 32, 32);
        Robolectric.setupContentProvider(MediaStoreWithOnePicture.class, MediaStore.AUTHORITY);
        AppHost.send("IMAGE_UPLOAD", "{\"callback\":\"u\"}");
        Intent picker = startedForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        Uri picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1");
        answerStarted(Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject image = message(answer("u")).getJSONArray("images").getJSONObject(0);
        assertEquals(picked.toString(), image.getString("uri"));
        assertEquals("u1.jpg", image.getString("filename"));
    }

    @Test
    public void imageInfoReadsSizeAndGpsPosition() throws Exception {
        File picture = jpeg(new File(ImageUtil.ROOT_PATH, "photo/gps.jpg"), 40, 30);
        ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
        exif.setLatLong(-33.5, 151.25);
        exif.saveAttributes();
        JSONObject answer = message(call("GET_IMAGE_INFO", "{\"callback\":\"i\",\"file_path\":[{\"source_path_type\":\"internal\",\"source_path\":\"photo/gps.jpg\",\"index\":\"0\"},"
                + "{\"source_path_type\":\"internal\",\"source_path\":\"photo/none.jpg\",\"index\":\"1\"}]}", "i"));
        JSONArray list = answer.getJSONArray("list");
        JSONObject detail = list.getJSONObject(0).getJSONObject("detail");
        assertEquals(40, detail.getInt("width"));
        assertEquals(-33.5, detail.getDouble("latitude"), 0.001);
        assertEquals(151.25, detail.getDouble("longitude"), 0.001);
        assertEquals(0, list.getJSONObject(1).getLong("file_size"));
    }

    @Test
    public void fileBrowserReturnsTheChosenFile() throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "Download/a.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "a".getBytes());
        AppHost.send("FILE_BROWSER", "{\"callback\":\"f\"}");
        Intent opened = startedForResult();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, opened).setup().get();
        click(browser, "Download/");
        click(browser, "a.txt");
        assertTrue(browser.isFinishing());
        answerStarted(shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(doc.getAbsolutePath(), message(answer("f")).getString("file_path"));
    }

    private static void click(Activity browser, String name) {
        ListView list = (ListView) ((android.view.ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void paymentPostsToTheGatewayAndReturnsItsCode() throws Exception {
        AppHost.send("PAYMENT_WEBVIEW", "{\"callback\":\"p\",\"payUrl\":\"http://127.0.0.1:18080/pay\",\"postData\":\"amount=1000\"}");
        Intent opened = startedForResult();
        assertEquals("amount=1000", opened.getStringExtra("postData"));
        PaymentWebviewActivity payment = Robolectric.buildActivity(PaymentWebviewActivity.class, opened).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        // the gateway's pages load in the screen; its return page ends the payment
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/pay/step2"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "malpspay://result?code=0"));
        answerStarted(shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        JSONObject answer = message(answer("p"));
        assertTrue(answer.getBoolean("result"));
        assertEquals(0, answer.getInt("code"));

        // without post data the screen is not opened: cancel
        assertEquals(2, message(call("PAYMENT_WEBVIEW", "{\"callback\":\"q\",\"payUrl\":\"http://127.0.0.1:18080/pay\"}", "q")).getInt("code"));
    }

    @Test
    public void phonePickReturnsTheChosenContact() throws Exception {
        Robolectric.setupContentProvider(ContactsWithOnePhone.class, ContactsContract.AUTHORITY);
        AppHost.send("PHONE_PICK", "{\"callback\":\"c\"}");
        Intent picker = startedForResult();
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.getData());
        answerStarted(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        JSONObject answer = message(answer("c"));
        assertEquals("홍길동", answer.getString("name"));
        assertEquals("010-1234-5678", answer.getString("phoneNumber"));

        AppHost.send("PHONE_PICK", "{\"callback\":\"n\"}");
        startedForResult();
        answerStarted(Activity.RESULT_CANCELED, null);
        assertFalse(message(answer("n")).getBoolean("result"));
    }

    @Test
    public void qrReaderScansInTheCaptureScreen() throws Exception {
        AppHost.send("QR_BARCODE_READER", "{\"callback\":\"q\",\"mode\":\"qrcode\",\"flashEnable\":true}");
        Intent opened = startedForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(opened)).setup().get();
        assertEquals(Intents.Scan.ACTION, capture.getIntent().getAction());
        assertEquals(Intents.Scan.QR_CODE_MODE, capture.getIntent().getStringExtra(Intents.Scan.MODE));
        assertEquals(View.VISIBLE, ((CheckBox) capture.findViewById(com.fenvano.lemp.malps.ViewResIds.torchCheckBox)).getVisibility());
        assertNotNull(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));

        // the scanner's result, as CaptureManager returns it
        Intent scanned = CaptureManager.resultIntent(new BarcodeResult(new Result("https://127.0.0.1/q/7", null, null, BarcodeFormat.QR_CODE), null), null);
        answerStarted(Activity.RESULT_OK, scanned);
        JSONObject answer = message(answer("q"));
        assertTrue(answer.getBoolean("result"));
        assertEquals("https://127.0.0.1/q/7", answer.getString("data"));
    }

    @Test
    public void showPdfDownloadsTheFileAndOpensItThroughTheFileProvider() throws Exception {
        byte[] pdf = "%PDF-1.4 guide".getBytes(StandardCharsets.UTF_8);
        server.publishDocument("/docs/guide.pdf", pdf);
        AppHost.send("SHOW_PDF", "{\"sev_url\":\"http://127.0.0.1:18080/\",\"pdf_file\":\"guide.pdf\",\"pdf_file_path\":\"docs/\"}");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.fenvano.lemp.malcs.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(view.getData().getPath().endsWith("/guide.pdf"));
        assertEquals("%PDF-1.4 guide", new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "guide.pdf").toPath()), StandardCharsets.UTF_8));

        // a file the server does not have opens nothing
        AppHost.send("SHOW_PDF", "{\"sev_url\":\"http://127.0.0.1:18080/\",\"pdf_file\":\"none.pdf\",\"pdf_file_path\":\"docs/\"}");
        AppHost.run(() -> server.requests().contains("GET /docs/none.pdf"), 3000);
        AppHost.run(() -> false, 300);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void locationAnswersTheFirstFix() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppHost.send("GET_LOCATION", "{\"callback\":\"l\",\"waitting_time\":1}");
        assertTrue(AppHost.run(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 5000));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        JSONObject answer = message(answer("l"));
        assertTrue(answer.getBoolean("result"));
        assertEquals(37.5665, answer.getDouble("latitude"), 1e-6);
    }

    @Test
    public void locationAnswersTheLastGpsFixWhenNoLiveFixComes() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(33.4996);
        last.setLongitude(126.5312);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        JSONObject answer = message(call("GET_LOCATION", "{\"callback\":\"l\",\"waitting_time\":1}", "l"));
        assertTrue(answer.getBoolean("result"));
        assertEquals(126.5312, answer.getDouble("longitude"), 1e-6);
    }

    @Test
    public void locationOpensTheSettingsScreenWhenNetworkLocationIsOff() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppHost.send("GET_LOCATION", "{\"callback\":\"l\",\"waitting_time\":1}");
        Intent opened = startedForResult();
        assertEquals(LocationActivity.class.getName(), opened.getComponent().getClassName());
        LocationActivity settings = Robolectric.buildActivity(LocationActivity.class, opened).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, system.intent.getAction());

        // the user turns network location on and comes back
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(35.1796);
        last.setLongitude(129.0756);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        shadowOf(settings).receiveResult(system.intent, Activity.RESULT_CANCELED, null);
        assertTrue(settings.isFinishing());
        answerStarted(shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(129.0756, message(answer("l")).getDouble("longitude"), 1e-6);
    }

    @Test
    public void locationSettingOffAnswersAnErrorAndAsksToTurnItOn() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        JSONObject answer = message(call("GET_LOCATION", "{\"callback\":\"l\"}", "l"));
        assertFalse(answer.getBoolean("result"));
        assertEquals("setting off", answer.getString("provider"));
        assertTrue(AppHost.run(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing(), 2000));
    }
}
