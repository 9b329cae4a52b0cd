/*
 * Robolectric tests that launch the app through AppStart with a platform property, tap through the
 * ADAS purchase and activation screens, and wait for real OkHttp and engine-thread work by
 * draining the main looper in waitFor. Helpers open the purchase screen from the record screen,
 * read the latest dialog's text and search the broadcasts sent. The later tests build engine
 * models and controllers directly, inject fakes and reach private state through ReflectionHelpers.
 */
package com.tw.ixnovia;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drarilio.adasIntegration.data.KyBaseData;
import com.drarilio.adasIntegration.data.KyEventData;
import com.drarilio.algodata.AdasEventData.AlgoEventData;
import com.drarilio.algodata.AdasEventData.AlgoEventData.AlgoAdasResult;
import com.drarilio.algodata.BaseData;
import com.drarilio.data.AdasConfig;
import com.drarilio.data.FcwWorldInfo;
import com.drarilio.data.LdwInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamedex.Adas;
import com.quamedex.SVDrawHigh;
import com.quamedex.WarnType;
import com.sun.net.httpserver.HttpServer;
import com.tw.ixnovia.adas.AdasInterfaceImp;
import com.tw.ixnovia.adas.AdasModel;
import com.tw.ixnovia.adas.Controller;
import com.tw.ixnovia.adas_v7a.AdasInterfaceImpV7a;
import com.tw.ixnovia.adas_v7a.AdasModelV7a;
import com.tw.ixnovia.adas_v7a.ControllerV7a;
import com.tw.ixnovia.adas_v7a.NV21Processor;
import com.tw.ixnovia.adashigh.AdasInterfaceImpHigh;
import com.tw.ixnovia.adashigh.AdasModelHigh;
import com.tw.ixnovia.adashigh.ControllerHigh;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.http.OkhttpUtils;
import com.tw.ixnovia.http.Result;
import com.tw.ixnovia.ui.activity.AdasScanActivity;
import com.tw.ixnovia.ui.activity.AdasSettingActivity;
import com.tw.ixnovia.ui.activity.RecordActivity;
import com.tw.ixnovia.ui.activity.WebActivity;
import com.tw.ixnovia.widget.CustomToolBar;
import com.tw.ixnovia.widget.SVDraw;
import com.tw.ixnovia.widget.SVDrawV7a;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ADAS from the app's start: purchase and activation, the engines, the settings screens
 * and the terms page. The licence server and the engines refuse, so every run ends at the refusal.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdasTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards; start puts the recordings in it so
     * runs do not share files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RecordActivity start(String platform) throws Exception {
        // The properties are set before launch so the app reads them as it starts; the tests pass
        // TS18A, V17A or V20 to reach different ADAS paths.
        SystemProperties.set("ro.systemtw.version", platform);
        SystemProperties.set("persist.camera.reverse", "3");
        return AppStart.launch(folder.newFolder("record").getPath()).get();
    }

    /** Taps the ADAS button of a device that is not activated: the purchase screen opens. */
    private static AdasScanActivity openAdas(RecordActivity record) {
        // The button frame is checked first, so a hidden button fails here rather than at the
        // click.
        assertEquals(View.VISIBLE, record.findViewById(R.id.fl_adas).getVisibility());
        record.findViewById(R.id.adas_setting).performClick();
        // Robolectric records started activities without creating them, so the intent is taken and
        // the purchase screen is built from it by hand.
        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(AdasScanActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AdasScanActivity.class, next).setup().get();
    }

    /** OkHttp and the engine threads run for real: the main looper runs until the app shows the answer. */
    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. Each round runs whatever network or engine
        // threads have posted to the main looper, and the final assert fails the test on timeout.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shown.getAsBoolean());
    }

    private static String dialogMessage() {
        // Null until a dialog has been shown; otherwise the text of its tvMessage view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean broadcastSent(String prefix) {
        // Checks every broadcast sent so far, skipping ones whose action is null.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.getAction() != null && intent.getAction().startsWith(prefix));
    }

    /** Switches the purchase screen to code entry. */
    private static void codeEntry(AdasScanActivity scan) {
        // The toolbar's right text switches from QR payment to typing a code.
        scan.findViewById(R.id.toolbar_right_tv).performClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.layout_wifi_acti).getVisibility());
    }

    /**
     * Types into the code field and taps confirm, the same path a user takes.
     */
    private static void send(String code, AdasScanActivity scan) {
        ((TextView) scan.findViewById(R.id.edit)).setText(code);
        scan.findViewById(R.id.btn_wifi_sure).performClick();
    }

    @Test
    public void purchaseShowsTheOrderStaysUnpaidAndTheCodeIsRefused() throws Exception {
        AdasScanActivity scan = openAdas(start("TS18A"));
        TextView price = scan.findViewById(R.id.tv_price);
        // The price text stays empty until the order request has answered.
        waitFor(() -> price.getText().length() > 0);

        assertEquals("¥99.00", price.getText().toString());
        // The QR bitmap is read back with ZXing's reader, so the test checks what a scanner would
        // read, not the image itself.
        Bitmap qr = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String order = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text doubles as the failure message, so a mismatch shows it.
        assertTrue(order, order.startsWith(SystemProperties.get("persist.dvr.api_url") + "/adas/trade/pay?orderNo="));
        // Three rounds let the payment polling run against an unpaid order; with no payment, no
        // activation broadcast may have gone out.
        for (int i = 0; i < 3; i++) {
            AppStart.idle(2);
            Thread.sleep(300);
        }
        AppStart.idle(0);
        assertFalse(broadcastSent("quamedex.action.active"));

        codeEntry(scan);
        // The server refuses the code, and the refusal appears as the unauthorized dialog.
        send("ADAS-1234", scan);
        waitFor(() -> dialogMessage() != null);
        assertEquals(text(R.string.unauthorized), dialogMessage());
    }

    @Test
    public void switchingVersionLeavesOnlyTheNewOrderRunning() throws Exception {
        AdasScanActivity scan = openAdas(start("V20"));
        TextView price = scan.findViewById(R.id.tv_price);
        // V20 first shows the higher price of 199.
        waitFor(() -> price.getText().toString().equals("¥199.00"));
        // 180 s here and 150 s below make 330 s for the first order, but only 150 s for the order
        // that replaces it.
        AppStart.idle(180);
        // Choosing the basic version drops the price to 99 and asks for a new order.
        scan.findViewById(R.id.tv_adas_select_basic).performClick();
        waitFor(() -> price.getText().toString().equals("¥99.00"));
        AppStart.idle(150); // past the first order's five minutes, not the new one's

        // The error panel would appear if the first order's timer had survived the switch.
        assertEquals(View.GONE, scan.findViewById(R.id.rl_qr_code_error).getVisibility());
    }

    @Test
    public void aFailedPollIsSentAgainAndALateOrderAfterLeavingIsDropped() throws Exception {
        AdasScanActivity scan = openAdas(start("TS18A"));
        // The private handler and runnable are read by reflection; pollPending is true while the
        // next status poll is queued.
        Handler handler = ReflectionHelpers.getField(scan, "handler");
        BooleanSupplier pollPending = () -> handler.hasCallbacks(ReflectionHelpers.getField(scan, "pollingRunnable"));
        waitFor(pollPending);
        String api = ReflectionHelpers.getField(OkhttpUtils.getInstance(), "baseUrl");
        ReflectionHelpers.setField(OkhttpUtils.getInstance(), "baseUrl", api + "/moved"); // the next poll gets a 404
        // Lets the queued poll fire against the moved path and fail.
        AppStart.idle(2);
        // A poll queued again after the failure shows that a failed poll is retried.
        waitFor(pollPending);
        // Restored so the retry below reaches the server.
        ReflectionHelpers.setField(OkhttpUtils.getInstance(), "baseUrl", api);

        scan.findViewById(R.id.rl_qr_code_error).performClick(); // retry: a new order is asked for
        // Destroys the screen while the new order request is still in flight.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(scan);
        Thread.sleep(500);
        // There is no assertion: the test passes if the late answer reaching a destroyed screen
        // throws nothing.
        AppStart.idle(2); // the new order arrives after the screen is gone
    }

    @Test
    public void settingsOpenBeforeActivationAndTheCalibrationKeyWaitsForAnEngine() throws Exception {
        start("TS18A");
        // Built directly, without activation, so no engine exists in this test.
        AdasSettingActivity settings = Robolectric.buildActivity(AdasSettingActivity.class).setup().get();
        // With the ADAS switch on, the calibration tap would need an engine; none exists, and the
        // function list must stay shown.
        DVRPreference.getInstance().setAdasOpen(true);
        settings.findViewById(R.id.btn_front_calib_status).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_functions).getVisibility());
    }

    @Test
    public void keysOnAUsbDiskAreSentAndRefusedADamagedOneToo() throws Exception {
        start("TS18A");
        File disk = folder.newFolder("udisk");
        new File(disk, "adas").mkdir();
        // One key that is valid base64 and one that is not, so key reading meets both a decodable
        // and an undecodable file.
        Files.write(new File(disk, "adas/device.key").toPath(), "AAAAAAAAAAAAAAAAAAAAAA==".getBytes());
        Files.write(new File(disk, "adas/damaged.key").toPath(), "not base64!".getBytes());
        Application app = RuntimeEnvironment.getApplication();
        // Registers the temp folder as a mounted, removable USB volume so storage queries see it.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb", disk, "USB", UserHandle.CURRENT, "mounted").setIsRemovable(true).build());
        // The mount broadcast carries the volume's file: URI, as the platform's own mount
        // broadcasts do.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(disk)));

        waitFor(() -> dialogMessage() != null);
        // The server's refusal ends in the same unauthorized dialog as a typed code.
        assertEquals(text(R.string.unauthorized), dialogMessage());
    }

    @Test
    public void activationBroadcastStartsTheEnginesWhichRefuse() throws Exception {
        RecordActivity record = start("TS18A");
        // Activates the basic engine first and waits until its interface exists and activation has
        // finished.
        record.sendBroadcast(new Intent("quamedex.action.active.Adas"));
        Controller basic = DVRApplication.getInstance().getController();
        waitFor(() -> basic.getKyAdasInterface() != null && !Constant.isActivating);
        // Then the high engine, in the same way.
        record.sendBroadcast(new Intent("quamedex.action.active.Adas.high"));
        ControllerHigh high = DVRApplication.getInstance().getControllerHigh();
        waitFor(() -> high.getadas() != null && !Constant.isActivating);
        AppStart.idle(2);

        // The engines refuse, so neither controller is initialised and no success broadcast is
        // sent.
        assertFalse(basic.isInit());
        assertFalse(high.isInit());
        assertFalse(broadcastSent("init_success"));
        assertFalse(broadcastSent("active_success"));
    }

    @Test
    public void settingsStayBehindTheCheckWhenTheV7aEngineRefuses() throws Exception {
        RecordActivity record = start("V17A");
        AdasScanActivity scan = openAdas(record);
        scan.sendBroadcast(new Intent("quamedex.action.active.Adas"));
        DVRApplication app = DVRApplication.getInstance();
        // On V17A only the V7a controller is created; the wait ends when it exists and activation
        // has stopped.
        waitFor(() -> ReflectionHelpers.getField(app, "mControllerV7a") != null && !Constant.isActivating);
        AppStart.idle(2);

        // The basic controller is never made on this platform.
        assertNull(ReflectionHelpers.getField(app, "mController"));
        assertFalse(app.getmControllerV7a().isInit());
        // After the refusal no settings screen opens and the purchase screen stays open.
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
        // The ADAS button still leads to the purchase screen afterwards.
        openAdas(record);
    }

    @Test
    public void termsLinkOpensTheArticle() throws Exception {
        AdasScanActivity scan = openAdas(start("TS18A"));
        // The first clickable span in the terms text is invoked directly, with the text view as
        // its widget.
        TextView terms = scan.findViewById(R.id.tv_service_terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);

        Intent next = shadowOf(scan).getNextStartedActivity();
        // The web screen is built from the captured intent; its web view's last loaded URL must be
        // the article address.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("https://api.dvr-content.example/travel/api/article/get?articleId=86",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPageInsteadOfAResultAndAMissingPageAreFailuresThatFreeTheConnection() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            // Length 0 makes the server send a chunked body; the page is HTML, not a Result.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>Busy</html>".getBytes());
            exchange.close();
        });
        server.start();
        // The app takes its API base from this property.
        SystemProperties.set("persist.dvr.api_url", "http://127.0.0.1:" + server.getAddress().getPort());
        // Clears the singleton so the next getInstance builds a client for the new address.
        ReflectionHelpers.setStaticField(OkhttpUtils.class, "sOkhttpUtils", null);
        OkhttpUtils http = OkhttpUtils.getInstance();
        List<String> codes = new ArrayList<>();
        // Records "data" on success and the failure code otherwise, so the sequence of outcomes
        // can be compared.
        OkhttpUtils.OkCallback<Object> callback = new OkhttpUtils.OkCallback<Object>() {
            @Override
            public void onResponse(Object data) {
                codes.add("data");
            }

            @Override
            public void onFailure(String code, String msg) {
                codes.add(code);
            }
        };
        // An HTML body that can't be read as a Result fails with the HTTP status, 200, for both
        // GET and POST.
        http.doGet("/page", Result.class, null, callback);
        http.doPost("/page", Result.class, null, callback);
        waitFor(() -> codes.size() == 2);
        // No context is registered for this path, so the server answers 404.
        http.doGet("/none", Result.class, null, callback);
        waitFor(() -> codes.size() == 3);
        // With every pooled connection idle, no response body is left holding a connection.
        ConnectionPool pool = ((OkHttpClient) ReflectionHelpers.getField(http, "mOkHttpClient")).connectionPool();
        waitFor(() -> pool.idleConnectionCount() == pool.connectionCount());
        server.stop(0);

        // Both /page requests first, then /none.
        assertEquals(Arrays.asList("200", "200", "404"), codes);
    }

    @Test
    public void toolbarTakesTheBackgroundItsLayoutGives() {
        // The bar_background attribute names a drawable resource; the toolbar's first child must
        // be drawn with it.
        CustomToolBar bar = new CustomToolBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bar_background, "@drawable/bg_qr_code_error").build());
        assertEquals(R.drawable.bg_qr_code_error, shadowOf(bar.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void v7aOverlayDrawsOnItsOwnThread() {
        SVDrawV7a overlay = new SVDrawV7a(RuntimeEnvironment.getApplication(), null);
        // surfaceCreated is called by hand because no window hosts the view; the overlay's handler
        // must then run on a looper other than the main one.
        overlay.surfaceCreated(overlay.getHolder());
        assertNotEquals(Looper.getMainLooper(), overlay.getHandler().getLooper());
        overlay.surfaceDestroyed(overlay.getHolder());
    }

    @Test
    public void offlineTheCodeIsCheckedForEmptinessThenForTheNetwork() throws Exception {
        RecordActivity record = start("TS18A");
        ConnectivityManager connectivity = record.getSystemService(ConnectivityManager.class);
        // Every known network is replaced by a disconnected one, so the app sees no connection.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        AdasScanActivity scan = openAdas(record);
        // The purchase screen shows the no-network text in its QR error view.
        assertEquals(text(R.string.no_network), ((TextView) scan.findViewById(R.id.tv_qr_code_error)).getText().toString());

        codeEntry(scan);
        // A code of only spaces counts as empty and is refused before the network is checked.
        send("  ", scan);
        assertEquals(text(R.string.enter_adas_code), ShadowToast.getTextOfLatestToast());
        // A real code passes the emptiness check and then fails on the missing network.
        send("ADAS-1234", scan);
        assertEquals(text(R.string.net_error_not_active), ShadowToast.getTextOfLatestToast());
    }

    // The engines refuse activation, so the cases below hand the classes plain input directly.

    @Test
    public void carsSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        // Written with one car: the 30 and 1.5 must read back as disY and disX, and the 7 as idx.
        new FcwWorldInfo(1, new FcwWorldInfo.CarWorldInfo[]{new FcwWorldInfo.CarWorldInfo(30, -2, 1.5f, 0, 7)})
                .writeToParcel(parcel, 0);
        // Rewinds so reading starts at the first byte written.
        parcel.setDataPosition(0);
        FcwWorldInfo.CarWorldInfo car = FcwWorldInfo.CREATOR.createFromParcel(parcel).getCar()[0];
        assertEquals(30, car.disY, 0);
        assertEquals(1.5f, car.disX, 0);
        assertEquals(7, car.idx);
    }

    /** The left half's VU pairs are all (10, 200); a stretch must keep every pair so. */
    @Test
    public void stretchedFramesKeepTheirVuPairs() {
        // Loads OpenCV's native code, which the processors need.
        OpenCVLoader.initDebug();
        // An 8×2 NV21 frame is 24 bytes: 16 luma bytes, then one chroma row of four VU pairs at
        // offsets 16 to 23.
        byte[] frame = new byte[24];
        // The left two pairs are (10, 200) and the right two are (90, 90).
        System.arraycopy(new byte[]{10, (byte) 200, 10, (byte) 200, 90, 90, 90, 90}, 0, frame, 16, 8);
        byte[] pairs = {10, (byte) 200, 10, (byte) 200, 10, (byte) 200, 10, (byte) 200};
        // Each of the three processors must return all four pairs as (10, 200).
        assertArrayEquals(pairs, Arrays.copyOfRange(NV21Processor.processNV21(frame, 8, 2), 16, 24));
        assertArrayEquals(pairs, Arrays.copyOfRange(NV21Processor.processNV21Correct(frame, 8, 2), 16, 24));
        assertArrayEquals(pairs, Arrays.copyOfRange(NV21Processor.processNV21NoLock(frame, 8, 2), 16, 24));
    }

    /** Lane x = 10y - 5: samples lie 10 columns apart, so only a joined curve covers the gap. */
    @Test
    public void birdsEyeViewDrawsALaneAsOneCurve() {
        OpenCVLoader.initDebug();
        AlgoAdasResult.AlgoAdasLdwResult ldw = new AlgoAdasResult.AlgoAdasLdwResult();
        ldw.lineNum = 1;
        ldw.line = new BaseData.AlgoLdwLine[]{new BaseData.AlgoLdwLine(1, 1, null, 0, 0,
                new BaseData.AlgoCurveLane(0, 0, 10, -5, 0, 1, 1, 0))};
        AlgoEventData event = new AlgoEventData(0, new AlgoAdasResult(null, ldw, null, null));
        // In a 200-wide, 2000-high image, the pixel at row 1988 and column 105 must be 255 in its
        // first channel.
        assertEquals(255, SVDrawHigh.drawBirdsEyeView(event, 200, 2000).get(1999 - 11, 105)[0], 0);

        // The basic drawer gets the same lane in its own data classes and must light the same
        // pixel.
        KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasLdwResult basicLdw = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasLdwResult();
        basicLdw.lineNum = 1;
        basicLdw.line = new KyBaseData.AlgoLdwLine[]{new KyBaseData.AlgoLdwLine(null, 0, 0,
                new KyBaseData.AlgoCurveLane(0, 0, 10, -5, 0, 1, 1, 0))};
        KyEventData.AlgoEventData basic = new KyEventData.AlgoEventData(0, new KyEventData.AlgoEventData.AlgoAdasResult(null, basicLdw, null, null));
        assertEquals(255, SVDraw.drawBirdsEyeView(basic, 200, 2000).get(1999 - 11, 105)[0], 0);
    }

    @Test
    public void afterASuccessfulInitTheSwitchAndTheSpeedReachTheModels() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> switched = new ArrayList<>();
        // Both fakes record setAdasEnable calls in one list, so the order of the calls is checked
        // too.
        AdasInterfaceImp imp = new AdasInterfaceImp(app, "", "", "") {
            @Override
            public void setAdasEnable(boolean enable) {
                switched.add(enable);
            }
        };
        AdasModel model = new AdasModel(null);
        model.setAdasInterfaceImp(imp);
        model.setSpeed(60);
        Controller basic = new Controller(app);
        // Private fields are set as a successful init would leave them, with mAdasInit at 0.
        ReflectionHelpers.setField(basic, "mAdasInterfaceImp", imp);
        ReflectionHelpers.setField(basic, "mAdasModel", model);
        ReflectionHelpers.setField(basic, "mAdasInit", 0);
        AdasInterfaceImpHigh impHigh = new AdasInterfaceImpHigh(app, "", "", "", "");
        impHigh.adas = new Adas() {
            @Override
            public void setAdasEnable(boolean enable) {
                switched.add(enable);
            }
        };
        AdasModelHigh modelHigh = new AdasModelHigh(null);
        modelHigh.setAdasInterfaceImp(impHigh);
        modelHigh.setSpeed(80);
        ControllerHigh high = new ControllerHigh(app);
        ReflectionHelpers.setField(high, "mAdasInterfaceImpHigh", impHigh);
        ReflectionHelpers.setField(high, "mAdasModelHigh", modelHigh);
        ReflectionHelpers.setField(high, "mAdasInit", 0);

        // Basic is switched off and high on, so the list must read false, then true.
        basic.setAdasOpen(false);
        high.setAdasOpen(true);
        assertEquals(Arrays.asList(false, true), switched);
        // The speeds set on the models come back through each controller.
        assertEquals(60, basic.getAdasSpeed(), 0);
        assertEquals(80, high.getAdasSpeed(), 0);
    }

    @Test
    public void aWarningRepeatedWithinThreeSecondsSoundsOnce() {
        AdasInterfaceImpHigh imp = new AdasInterfaceImpHigh(RuntimeEnvironment.getApplication(), "", "", "", "");
        imp.adas = new Adas() {
            @Override
            public void getAdasEventResult(byte[] data, int width, int height, boolean flag, WarnCallBack callBack) {
                // Every analysis reports a forward collision warning.
                callBack.getWarn(WarnType.FCW);
            }
        };
        AdasModelHigh model = new AdasModelHigh(null);
        model.setAdasInterfaceImp(imp);
        List<Integer> sounds = new ArrayList<>();
        model.setSoundListener(sounds::add);
        // Advances the clock 4 s first, past a 3 s window counted from zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        // Two back-to-back runs give two warnings inside the window, and only the first may sound.
        model.getRunnable().run();
        model.getRunnable().run();
        assertEquals(1, sounds.size());
    }

    /** The V7a engine gives no config until the app writes one; a lane result must not throw. */
    @Test
    public void aLaneResultWithoutAConfigIsHandled() {
        AdasModelV7a model = new AdasModelV7a(null);
        model.setAdasInterfaceImp(new AdasInterfaceImpV7a(RuntimeEnvironment.getApplication(), "", "", "") {
            @Override
            public LdwInfo getLdwResults() {
                // A lane state of 1, with every other field left at its default.
                return new LdwInfo() {
                    @Override
                    public int getState() {
                        return 1;
                    }
                };
            }
        });
        model.setSoundListener(sound -> { });
        // There is no assertion: passing means run threw nothing while no config was set.
        model.getRunnable().run();
    }

    /** Setup is still at work when release comes: release must still leave no engine behind. */
    @Test
    public void releaseDuringSetupLeavesNoEngine() {
        ControllerV7a controller = new ControllerV7a(RuntimeEnvironment.getApplication());
        // init queues setup on the controller's own thread; release comes before that thread has
        // run it.
        controller.init(null);
        controller.release();
        // Runs the queued setup now, after release.
        shadowOf(ReflectionHelpers.<HandlerThread>getField(controller, "mControllerThread").getLooper()).idle();

        controller.setAdasConfig(new AdasConfig());
        // A config set afterwards is not kept, showing that no engine is left.
        assertNull(controller.getAdasConfig());
    }
}
