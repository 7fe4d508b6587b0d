/*
 * Drives the receiving screens under Robolectric against a server that answers per delivery code
 * and logs each request to target/stubs.log. Each test starts from reset(), which clears
 * ScanActivity1's static maps and codes, drops the table-manager singletons and builds a fresh
 * ScanActivity1. Scans go through camera() or the PDA text dialog, then await() waits until the
 * lot list matches mapSAP or a dialog appears. Lots are opened with pick(); SendActivity,
 * SendActivity2 or LossActivity is then built from the intent that follows. Request counts are
 * taken as log lines past an index read before the action, so only new requests are counted.
 */
package com.example.com.yanghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.com.yhscan.dao.InspectLotManger;
import com.example.com.yhscan.dao.LgortManger;
import com.example.com.yhscan.dao.LossManger;
import com.example.com.yhscan.entity.InspectLot;
import com.example.com.yhscan.entity.Lgort;
import com.example.com.yhscan.entity.LossRate;
import com.example.com.yhscan.entity.SAP_INSPECT_LOT;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * The receiving side, on the stand-in's delivery codes (stubs/data.json). Only the reversal (B), the
 * posting (C) and the full return (D) change the server's lots; the others only read them or are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivingTest {
    /**
     * Delivery codes with four underscore-separated parts; the second is the part number, which
     * the scan pads with leading zeros to 18 digits (A's 500501000578 becomes 000000500501000578).
     */
    static final String A = "100123_500501000578_20261201_1", B = "100124_500501000579_20261202_1",
            C = "100125_500501000638_20261203_1", D = "100126_500601000385_20261204_1",
            E = "100127_12345_20261205_1", G = "100129_500501000580_20261207_1", NONE = "100128_999_20261206_1",
            H = "100130_500501000581_20261208_1";
    /**
     * The rows expected for A, in sorted order, so the order the list shows them in does not
     * matter.
     */
    static final List<String> LOTS_A = Arrays.asList("标签-50-检验中-张三", "瓶盖-100-合格", "瓶盖-200-合格", "纸箱-80-不合格");
    /**
     * The Robolectric application, whose shared preferences and tables the screens under test
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiving screen of the current test; every helper that scans or picks works on it.
     */
    private ScanActivity1 scan;

    /**
     * Runs before each test: static state outlives any one activity, so it is cleared before the
     * screen is built.
     */
    @Before
    public void reset() {
        // Lots as SAP lists them, keyed by lot number; listed() treats it as the set of rows
        // expected.
        ScanActivity1.mapSAP = new HashMap<>();
        // Lots as LIMS/MES answers them; await() compares entries by identity to tell a fresh
        // answer from an old one.
        ScanActivity1.mapMES = new HashMap<>();
        ScanActivity1.PRUEFLOS = ScanActivity1.deliveryCode = ScanActivity1.deliveryCodeOld = "";
        ScanActivity1.get_lot_time = 0;
        ScanActivity1.carNum = null;
        ScanActivity1.setLossLgort = "";
        // the table managers are process-wide singletons: one per test, on this test's files
        ReflectionHelpers.setStaticField(LossManger.class, "lossManager", null);
        ReflectionHelpers.setStaticField(LgortManger.class, "lgortManager", null);
        ReflectionHelpers.setStaticField(InspectLotManger.class, "inspectLotManager", null);
        // The factory is written before the activity is built, so the screen starts under factory
        // YH.
        user("YH");
        scan = Robolectric.buildActivity(ScanActivity1.class).setup().get();
    }

    // ---------- helpers ----------

    private void user(String factory) {
        // Stores the logged-in user as JSON with only a FactoryID; commit() writes it at once, so
        // a screen built right after reads the new factory.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"FactoryID\":\"" + factory + "\"}").commit();
    }

    /** Camera scan of code; waits until its lots are listed or a dialog shows, and returns that dialog's message. */
    private String scan(final String code) throws Exception {
        // Returns an empty string when no dialog appeared, so a successful scan is asserted with
        // assertEquals("", ...).
        return await(() -> camera(code));
    }

    /**
     * Does what the camera would: presses the scan button, checks that ScanActivity was asked for,
     * then delivers RESULT_OK with the code under Intents.Scan.RESULT.
     */
    private void camera(String code) {
        click(scan, "扫描送货码");
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Drops the camera request, so a later getNextStartedActivity() sees only what the screen
        // starts next.
        shadowOf(scan).clearNextStartedActivities();
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
    }

    private String await(Runnable action) throws Exception {
        // A copy taken before the action: entries that are still the same objects afterwards show
        // that no new answer has arrived.
        final Map<String, SAP_INSPECT_LOT> before = new HashMap<>(ScanActivity1.mapMES);
        // The newest dialog before the action; any other dialog afterwards counts as the scan's
        // outcome.
        final Dialog last = ShadowDialog.getLatestDialog();
        action.run();
        // every LIMS answer replaces its lot's entry in mapMES and redraws the list
        Waits.until(() -> ShadowDialog.getLatestDialog() != last || listed(before));
        // A new dialog wins over the list: its message is returned, otherwise "".
        return ShadowDialog.getLatestDialog() != last ? Waits.dialogMessage() : "";
    }

    /**
     * True only when every lot in mapSAP has a mapMES entry that is non-null and not the object
     * held before, and the adapter shows exactly that many rows. An empty mapSAP returns false, so
     * a scan that finds no lots can only end through a dialog.
     */
    private boolean listed(Map<String, SAP_INSPECT_LOT> before) {
        for (String lot : ScanActivity1.mapSAP.keySet()) {
            if (ScanActivity1.mapMES.get(lot) == null || ScanActivity1.mapMES.get(lot) == before.get(lot)) {
                return false;
            }
        }
        return !ScanActivity1.mapSAP.isEmpty() && list().getAdapter().getCount() == ScanActivity1.mapSAP.size();
    }

    private ListView list() {
        return (ListView) scan.findViewById(R.id.producrCodeList);
    }

    /**
     * Reads each adapter item's toString(), which is the text the tests compare, such as
     * "瓶盖-100-合格".
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    private List<String> sortedRows() {
        return rows(list()).stream().sorted().collect(Collectors.toList());
    }

    /**
     * Clicks the first row that starts with the given text, so a row with more parts, like
     * "标签-50-检验中-张三", can be picked by a shorter prefix. Fails listing all rows when none matches.
     */
    private void pick(String row) {
        List<String> rows = rows(list());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(row)) {
                list().performItemClick(null, i, i);
                return;
            }
        }
        fail("no row " + row + " in " + rows);
    }

    /**
     * Scans, requires that no dialog appeared, picks the row and checks that SendActivity comes
     * next. The intent is returned so a test can build SendActivity from it more than once.
     */
    private Intent picked(String code, String row) throws Exception {
        assertEquals("", scan(code));
        pick(row);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds SendActivity from the intent the picked row started, so it gets the same extras the
     * app passes.
     */
    private SendActivity send(String code, String row) throws Exception {
        return Robolectric.buildActivity(SendActivity.class, picked(code, row)).setup().get();
    }

    /** Nothing in the app opens SendActivity2: started by hand once the lot is picked. */
    private SendActivity2 send2(String code, String row) throws Exception {
        assertEquals("", scan(code));
        pick(row);
        return Robolectric.buildActivity(SendActivity2.class, new Intent(scan, SendActivity2.class)).setup().get();
    }

    /**
     * findViewsWithText matches views whose text contains the button text; the first match is
     * clicked, and it throws if nothing matched.
     */
    private static void click(Activity activity, String button) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Dialog buttons act through the main looper. */
    private static void press(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(activity, id));
        }
        return texts;
    }

    private static void set(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Presses 提交 and returns the message of the dialog the screen shows in answer.
     */
    private static String submit(Activity activity) {
        click(activity, "提交");
        return Waits.dialogMessage();
    }

    /**
     * Waits for the given toast, for answers that arrive after the call returns.
     */
    private static void toast(String text) throws Exception {
        Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lines the stand-in server logged so far, one per request. */
    private static List<String> requests() throws Exception {
        return Files.readAllLines(Paths.get("target", "stubs.log"));
    }

    /**
     * Counts log lines after index from that end with "/" plus the endpoint name; from is taken
     * with requests().size() before the action.
     */
    private static long sent(int from, String action) throws Exception {
        List<String> log = requests();
        return log.subList(from, log.size()).stream().filter(l -> l.endsWith("/" + action)).count();
    }

    /** Runs with the proxy pointed at a closed port: no server answers. */
    private static <T> T offline(Callable<T> body) throws Exception {
        // Saved so the finally block can put the proxy port back even when body throws.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            return body.call();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Today, except on a month's last day, when it is the next day, the first of the following
     * month; LocalDate.now() uses the default zone, as the screens do.
     */
    private static String postingDate() {
        LocalDate today = LocalDate.now();
        return (today.getDayOfMonth() == today.lengthOfMonth() ? today.plusDays(1) : today).toString();
    }

    /** Calendar and SimpleDateFormat read the default zone: an offset zone makes "now" fall on day. */
    private static void today(LocalDate day) {
        // Milliseconds from now to noon UTC on day; as a raw zone offset this moves local "now" to
        // that noon. An int holds at most 2,147,483,647 ms, about 24.8 days, which bounds how far
        // day may be.
        long offset = day.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "UTC"));
    }

    /**
     * The button pressed on the receiving screen chooses the table; the intent it starts is used
     * to build LossActivity, so that choice reaches the screen.
     */
    private LossActivity lossScreen(String button) {
        click(scan, button);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(LossActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LossActivity.class, next).setup().get();
    }

    /**
     * The add/edit dialog's three fields in entry order; in storage-location mode they hold
     * factory, location and description.
     */
    private static final int[] FIELDS = {R.id.material_number, R.id.factory, R.id.loss_rate};

    /** Opens the add/edit dialog, returns its three fields as prefilled. */
    private static List<String> edit(LossActivity screen) {
        click(screen, "新增/修改");
        List<String> shown = new ArrayList<>();
        for (int field : FIELDS) {
            shown.add(((EditText) ShadowDialog.getLatestDialog().findViewById(field)).getText().toString());
        }
        return shown;
    }

    /** Fills the add/edit dialog, confirms it, returns the toast or message shown. */
    private static String save(LossActivity screen, String... values) {
        // Cleared so a toast left from an earlier step is never returned as this save's answer.
        ShadowToast.reset();
        click(screen, "新增/修改");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
        }
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // If another dialog replaced the edit dialog, its message is the answer (a rejected
        // entry); otherwise the toast, which is null if none was shown.
        return ShadowDialog.getLatestDialog() != dialog ? Waits.dialogMessage() : ShadowToast.getTextOfLatestToast();
    }

    private static ListView lossList(LossActivity screen) {
        return (ListView) screen.findViewById(R.id.lossRateList);
    }

    // ---------- the jobs ----------

    @Test
    public void aScannedDeliveryCodeListsItsLotsAndCarrier() throws Exception {
        assertEquals("", scan(A));
        assertEquals("100123_000000500501000578_20261201_1", ScanActivity1.deliveryCode);
        // Rows are compared sorted because their order is not what is tested.
        assertEquals(LOTS_A, sortedRows()); // 8900005 (LTCA) left out
        assertEquals("苏A12345", text(scan, R.id.carNum));
        // Scanning the same code again replaces the entries, so the list does not grow.
        assertEquals("", scan(A)); // scanned again: the same list
        assertEquals(LOTS_A, sortedRows());
    }

    @Test
    public void aLotOpensOnlyWithADecisionThatAllowsStorage() throws Exception {
        assertEquals("", scan(A));
        pick("标签-50-检验中-张三");
        assertEquals("无法入库缺少决策信息!", Waits.dialogMessage());
        pick("纸箱-80-不合格");
        assertEquals("该决策无法入库!", Waits.dialogMessage());
        pick("瓶盖-100-合格");
        assertEquals("确定冲销该检验批信息吗?", Waits.dialogMessage());
        assertNull(shadowOf(scan).getNextStartedActivity());
        pick("瓶盖-200-合格");
        assertEquals(SendActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8900002", ScanActivity1.PRUEFLOS);
    }

    @Test
    public void aPostedLotIsReversedOnThePickedDateAndListedAgain() throws Exception {
        // Code B's lot 8900011 is already posted, so picking it opens the reversal dialog.
        assertEquals("", scan(B));
        pick("瓶盖-60-合格");
        final android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText date = (EditText) confirm.findViewById(R.id.cancel_date);
        assertEquals(postingDate(), date.getText().toString());
        // The date is changed only through the picker, never typed.
        assertFalse(date.isEnabled());
        confirm.findViewById(R.id.cancel_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is the twelfth month.
        picker.updateDate(2026, 11, 5);
        press(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2026-12-05", date.getText().toString());
        // Confirming goes through await(): the reversal is followed by a new lookup, and the call
        // returns once the list is rebuilt.
        assertEquals("", await(() -> press(confirm.getButton(DialogInterface.BUTTON_POSITIVE))));
        assertTrue(ShadowToast.showedToast("检验批8900011冲销成功"));
        // A null STAT34 marks the lot as unposted, so picking it again opens SendActivity instead
        // of the reversal dialog.
        assertNull(ScanActivity1.mapSAP.get("8900011").getSTAT34());
        pick("瓶盖-60-合格");
        assertEquals(SendActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReceiptIsPostedOnceToLimsAndSapAndTheScreenCloses() throws Exception {
        // Two locations for factory 1100, which the location picker then lists by code; the
        // default 1001 is not taken from this table.
        LgortManger.getInstance(app).insert(new Lgort("1100", "2001", "成品库"));
        LgortManger.getInstance(app).insert(new Lgort("1100", "2002", "辅料库"));
        final SendActivity send = send(C, "酒瓶-2000-合格");
        assertEquals(Arrays.asList("酒瓶-2000-20(抽样量)", "无", "0", "1001", postingDate()),
                texts(send, R.id.CheckQuantity, R.id.DefectInfo, R.id.destoryCount, R.id.lgort, R.id.budat));
        // The loss amount comes from a server answer after the screen opens, so it is waited for.
        Waits.until(() -> "30".equals(text(send, R.id.loss_num)));
        send.findViewById(R.id.lgort_btn).performClick();
        ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lgort_list_p);
        assertEquals(Arrays.asList("2001", "2002"), rows(places));
        places.performItemClick(null, 1, 1);
        assertEquals("2002", text(send, R.id.lgort));
        set(send, R.id.lmenge07, "0");
        set(send, R.id.lmenge08, "0");
        set(send, R.id.lmenge01, "2000");
        // Log index before submitting; only requests sent after it are counted below.
        final int from = requests().size();
        click(send, "提交");
        // The second press, before the first answer arrives, is refused with a toast; the counts
        // below show only one posting went out.
        click(send, "提交");
        assertEquals("请勿重复提交!", ShadowToast.getTextOfLatestToast());
        Waits.until(send::isFinishing);
        assertEquals("检验批8900021入库过账成功", ShadowToast.getTextOfLatestToast());
        assertEquals("X", ScanActivity1.mapSAP.get("8900021").getSTAT34());
        // Both endpoints are hit exactly once even though 提交 was pressed twice.
        Waits.until(() -> sent(from, "SET_INSPECT_LOTQuantity") == 1);
        assertEquals(1, sent(from, "ZFM_MES_INSPECT_INSTOCK"));
        pick("酒瓶-2000-合格");
        // The lot is now posted, so picking it asks for reversal.
        assertEquals("确定冲销该检验批信息吗?", Waits.dialogMessage());
    }

    @Test
    public void theLossRateShowsInPercentAndFillsTheRoundedLossAmount() throws Exception {
        final SendActivity send = send(A, "瓶盖-200-合格");
        Waits.until(() -> !text(send, R.id.loss_num).isEmpty());
        assertEquals("2.00%", text(send, R.id.loss));
        // 2.00% of the 200 on the row gives 4.
        assertEquals("4", text(send, R.id.loss_num));
    }

    @Test
    public void aFullReturnPostsTheWholeLot() throws Exception {
        // The rate is stored under the 18-digit padded part code, and SendActivity2 shows it in
        // the loss field's hint.
        LossManger.getInstance(app).insert(new LossRate("000000500601000385", "1100", "0.01"));
        final SendActivity2 back = send2(D, "酒瓶-40-退货");
        assertEquals(Arrays.asList("酒瓶-40-4(抽样量)", "1001", postingDate()), texts(back, R.id.CheckQuantity, R.id.lgort, R.id.budat));
        assertEquals("扣损量(扣损率:0.01)", ((EditText) back.findViewById(R.id.loss_num)).getHint().toString());
        set(back, R.id.lmenge07, "40");
        click(back, "提交");
        Waits.until(back::isFinishing);
        assertEquals("检验批8900031入库过账成功", ShadowToast.getTextOfLatestToast());
        assertEquals("X", ScanActivity1.mapSAP.get("8900031").getSTAT34());
    }

    /** The LossActivity job as the user runs it: stored rows listed, one added, the checked one edited, rows deleted. */
    private void maintain(String button, String stored, String[] added, String changed, int... deleted) throws Exception {
        LossActivity screen = lossScreen(button);
        ListView list = lossList(screen);
        assertEquals(Arrays.asList(stored), rows(list));
        save(screen, added);
        assertEquals(Arrays.asList(stored, String.join("-", added)), rows(list));
        // Clicking row 1 checks it, and the edit dialog then shows that row's values.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(added), edit(screen));
        assertEquals("更新成功:1条数据", save(screen, added[0], added[1], changed));
        assertEquals(added[0] + "-" + added[1] + "-" + changed, rows(list).get(1));
        for (int row : deleted) {
            list.performItemClick(null, row, row);
        }
        click(screen, "删除");
        assertEquals("删除: " + deleted.length + "条数据!", ShadowToast.getTextOfLatestToast());
        assertEquals(2 - deleted.length, rows(list).size());
    }

    @Test
    public void lossRatesAreListedAddedEditedAndDeleted() throws Exception {
        LossManger.getInstance(app).insert(new LossRate("500501000638", "1100", "0.015"));
        maintain("扣损率", "500501000638-1100-0.015", new String[]{"500601000385", "1100", "0.01"}, "0.02", 0, 1);
        // With both rows deleted the table reads back as null rather than an empty list.
        assertNull(LossManger.getInstance(app).queryAll());
    }

    @Test
    public void storageLocationsAreListedAddedEditedAndDeleted() throws Exception {
        LgortManger.getInstance(app).insert(new Lgort("1100", "1001", "原料库"));
        maintain("库存地点", "1100-1001-原料库", new String[]{"1100", "2001", "成品库"}, "成品二库", 0);
        // Only the edited row is left, with its new description.
        assertEquals("[1100-2001-成品二库]", LgortManger.getInstance(app).queryAll().toString());
    }

    @Test
    public void aLotReportedToMesLeavesTheLocalTable() throws Exception {
        assertEquals("", scan(C));
        pick("酒瓶-2000-合格");
        InspectLotManger lots = InspectLotManger.getInstance(app);
        // Two local rows share MES id MES1001; only the row for the picked lot should go once MES
        // takes the report.
        lots.insert(new InspectLot(ScanActivity1.deliveryCode, ScanActivity1.PRUEFLOS, "MES1001"));
        lots.insert(new InspectLot(ScanActivity1.deliveryCode, "8900099", "MES1001"));
        scan.toMesInspectInstock("MES1001");
        toast("提交检验批次信息给MES成功!");
        List<InspectLot> left = lots.queryAll();
        assertEquals(1, left.size());
        assertEquals("8900099", left.get(0).getPRUEFLOS());
        // An MES id the server does not know ends in a failure dialog.
        scan.toMesInspectInstock("MES9999");
        Waits.until(() -> "提交数据到MES失败,请稍后在提交!".equals(Waits.dialogMessage()));
    }

    // ---------- the rules and error paths ----------

    @Test
    public void scanning_checksTheFormatPadsRetriesAsScannedAndReportsNoLotsOrNoAnswer() throws Exception {
        int from = requests().size();
        assertEquals("", scan(E)); // padded 000000000000012345: none; as scanned: 8900041
        assertEquals(Arrays.asList("标签-10-合格"), rows(list()));
        assertEquals(E, ScanActivity1.deliveryCode);
        assertEquals(2, sent(from, "ZFM_MES_GET_INSPECT_LOT"));
        // A code in the wrong form gets a dialog without any lookup, so the count stays at 2.
        assertEquals("该二维码不是送货码,请重新扫描!", scan("ABC123"));
        assertEquals(2, sent(from, "ZFM_MES_GET_INSPECT_LOT"));
        assertEquals("a rejected code must not replace the one in use", E, ScanActivity1.deliveryCode);
        // NONE is also tried twice, padded and as scanned, before the dialog, taking the count
        // from 2 to 4.
        assertEquals("sap没有检验批信息!", scan(NONE));
        assertEquals(0, rows(list()).size());
        assertEquals(4, sent(from, "ZFM_MES_GET_INSPECT_LOT"));
        // With no server reachable the scan reports a failure instead of listing.
        assertEquals("获取检验批次信息失败!", offline(() -> scan(A)));
        assertEquals("", scan(E)); // the retry still happens after a failed scan
        assertEquals(Arrays.asList("标签-10-合格"), rows(list()));
    }

    @Test
    public void scanning_leavesOutALotThatMesGivesNoPartName() throws Exception {
        // camera() is used without await(): only one row will be listed, so listed() cannot end
        // the wait.
        camera(H); // 8900062 has no MATNRNAME
        // Both answers are in mapMES before the list is checked, so the missing row is left out
        // rather than still pending.
        Waits.until(() -> ScanActivity1.mapMES.containsKey("8900061") && ScanActivity1.mapMES.containsKey("8900062"));
        assertEquals(Arrays.asList("瓶盖-30-合格"), rows(list()));
    }

    @Test
    public void scanning_onThePdaUsesTheTextDialogAndPadsLikeTheCamera() throws Exception {
        // With this device model the scan button opens a text dialog instead of the camera.
        ShadowBuild.setModel("i6300A");
        click(scan, "扫描送货码");
        assertNull(shadowOf(scan).getNextStartedActivityForResult());
        final Dialog pda = ShadowDialog.getLatestDialog();
        final EditText field = (EditText) pda.findViewById(R.id.scan_pda_text);
        field.setText("ABC123");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("该二维码不是送货码,请重新扫描!", Waits.dialogMessage());
        // A rejected code clears the field and keeps the dialog open for another try.
        assertEquals("", field.getText().toString());
        assertEquals("", await(() -> {
            field.setText(A);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }));
        // An accepted code closes the dialog and lists the lots as a camera scan would, with the
        // same padding.
        assertFalse(pda.isShowing());
        assertEquals(LOTS_A, sortedRows());
        assertEquals("100123_000000500501000578_20261201_1", ScanActivity1.deliveryCode);
    }

    @Test
    public void commit_checksEachQuantityAndTheSumBeforeSendingAnything() throws Exception {
        final SendActivity send = send(A, "瓶盖-200-合格"); // 200 PC, Storage "true"
        Waits.until(() -> "4".equals(text(send, R.id.loss_num)));
        int from = requests().size();
        set(send, R.id.loss_num, "4件");
        assertEquals("扣损量为数字,请正确填写!", submit(send));
        set(send, R.id.loss_num, "4");
        assertEquals("退货交货量为数字,必须填写该值!", submit(send));
        set(send, R.id.lmenge07, "10");
        assertEquals("让步接收量为数字,必须填写该值!", submit(send));
        set(send, R.id.lmenge08, "0");
        assertEquals("非限制使用量为数字,必须填写该值!", submit(send));
        set(send, R.id.lmenge01, "190");
        set(send, R.id.lmenge04, "十");
        assertEquals("冻结库存为数字!", submit(send));
        set(send, R.id.lmenge04, "10");
        assertEquals("必须填写冻结原因!", submit(send));
        set(send, R.id.grund, "破损");
        set(send, R.id.lgort, "");
        assertEquals("库位未填写", submit(send));
        set(send, R.id.lgort, "1001");
        // 10 + 0 + 190 = 200, but the frozen 10 counts too
        assertEquals("退货交货量、让步接收量、非限制使用量的和与检验批数量不相等，请重新填写！", submit(send));
        assertFalse(send.isFinishing());
        // None of the refused commits sent either posting request, and the screen stayed open.
        assertEquals(0, sent(from, "ZFM_MES_INSPECT_INSTOCK") + sent(from, "SET_INSPECT_LOTQuantity"));
    }

    @Test
    public void postingDate_isTodayOrOnAMonthsLastDayTheFirstOfTheNextMonth() throws Exception {
        assertEquals("", scan(A));
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        // the nearest month end and a mid-month day, both within 24 days (an int offset) of now
        LocalDate monthEnd = now.getDayOfMonth() > 15 ? now.withDayOfMonth(now.lengthOfMonth()) : now.withDayOfMonth(1).minusDays(1);
        // The default zone is saved so the finally block restores it for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each pair is the day "now" is moved to and the posting date expected then: a month's
            // last day expects the next day, the 15th expects itself.
            for (LocalDate[] day : new LocalDate[][]{{monthEnd, monthEnd.plusDays(1)}, {now.withDayOfMonth(15), now.withDayOfMonth(15)}}) {
                today(day[0]);
                pick("瓶盖-200-合格");
                final SendActivity send = Robolectric.buildActivity(SendActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
                assertEquals(day[1].toString(), text(send, R.id.budat));
                SendActivity2 back = Robolectric.buildActivity(SendActivity2.class, new Intent(scan, SendActivity2.class)).setup().get();
                assertEquals(day[1].toString(), text(back, R.id.budat));
                // Lets this SendActivity's loss-rate answer arrive before the next pick on the
                // receiving screen.
                Waits.until(() -> !text(send, R.id.loss_num).isEmpty());
                pick("瓶盖-100-合格"); // posted: the reversal date
                // The reversal dialog of the posted lot shows the same date as both posting
                // screens.
                assertEquals(day[1].toString(), ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cancel_date)).getText().toString());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lossRate_onlyListedPartsForYh_serviceErrorShown_noAnswerToasted() throws Exception {
        Intent g = picked(G, "瓶盖-500-合格");
        final SendActivity noRate = Robolectric.buildActivity(SendActivity.class, g).setup().get();
        toast("未维护物料500501000580在工厂1100的扣损率");
        // Both loss fields stay empty when no rate exists.
        assertEquals("", text(noRate, R.id.loss) + text(noRate, R.id.loss_num));
        offline(() -> {
            // The same intent builds a second SendActivity, this time with no server reachable.
            Robolectric.buildActivity(SendActivity.class, g).setup();
            toast("获取扣损率失败!");
            return null;
        });
        Intent e = picked(E, "标签-10-合格");
        int from = requests().size();
        Robolectric.buildActivity(SendActivity.class, e).setup();
        assertEquals("此物料暂不查询扣损率", ShadowToast.getTextOfLatestToast());
        // E's part is not looked up at all under factory YH: no rate request is sent.
        assertEquals(0, sent(from, "GetBulklossRate"));
        user("1100"); // other factories ask for every part, leading zeros stripped
        Robolectric.buildActivity(SendActivity.class, e).setup();
        toast("未维护物料12345在工厂1100的扣损率");
    }

    @Test
    public void sendActivity2_checksReturnLocationDateAndSumAndShowsSapsError() throws Exception {
        // Lot 8900001 is 100 pieces and SAP has already posted it, so every local check passes at
        // the end and SAP's error is shown.
        SendActivity2 back = send2(A, "瓶盖-100-合格"); // 100 PC, already posted at SAP
        assertEquals("退货交货量为数字,必须填写该值!", submit(back));
        set(back, R.id.lmenge07, "99");
        // 99 returned against 100 in the lot fails the sum check.
        assertEquals("退货交货量和与检验批数量不相等，请重新填写！", submit(back));
        set(back, R.id.lmenge07, "100");
        set(back, R.id.loss_num, "一");
        assertEquals("扣损量为数字,请正确填写!", submit(back));
        set(back, R.id.loss_num, "");
        set(back, R.id.lgort, "");
        assertEquals("库位未填写", submit(back));
        set(back, R.id.lgort, "1001");
        set(back, R.id.budat, "");
        assertEquals("过账日期未填写", submit(back));
        set(back, R.id.budat, postingDate());
        click(back, "提交");
        Waits.until(() -> "检验批8900001已过账".equals(Waits.dialogMessage()));
        // After SAP's error the screen stays open.
        assertFalse(back.isFinishing());
    }

    @Test
    public void lossScreen_updatesOnlyWhenBothKeyPartsMatch_inBothModes() throws Exception {
        for (String mode : new String[]{"扣损率", "库存地点"}) {
            LossActivity screen = lossScreen(mode);
            assertEquals("新增成功:1条数据", save(screen, "K1", "K2", "a"));
            assertEquals("新增成功:1条数据", save(screen, "K1", "K3", "b"));
            assertEquals("新增成功:1条数据", save(screen, "K4", "K2", "c"));
            assertEquals("更新成功:1条数据", save(screen, "K1", "K2", "d"));
            assertEquals(Arrays.asList("K1-K2-d", "K1-K3-b", "K4-K2-c"), rows(lossList(screen)));
        }
    }

    @Test
    public void lossScreen_namesTheFirstEmptyField_inBothModes() throws Exception {
        String[][] modes = {{"扣损率", "物料编码没有填写!", "工厂信息没有填写!", "扣损率没有填写!"},
                {"库存地点", "工厂信息没有填写!", "库存地点没有填写!", "仓储地点的描述没有填写!"}};
        for (String[] mode : modes) {
            LossActivity screen = lossScreen(mode[0]);
            // A single space counts as empty.
            assertEquals(mode[1], save(screen, " ", "1100", "0.01"));
            assertEquals(mode[2], save(screen, "1100", "", "0.01"));
            assertEquals(mode[3], save(screen, "1100", "1001", ""));
            // No refused save added a row.
            assertTrue(rows(lossList(screen)).isEmpty());
        }
    }
}
