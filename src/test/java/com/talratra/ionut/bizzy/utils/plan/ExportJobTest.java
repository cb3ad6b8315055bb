/*
 * Robolectric tests that drive the app through its screens and check what the sales-graph export
 * and the plan PDF export leave behind. start() sets the shared app and db fields, so every test
 * calls it first, directly or through openGraph. It signs the user in, optionally stores one plan
 * in SQLite and through the Firebase transfer, launches from the splash screen and runs the sync
 * service by hand. The graph tests then open SalesGraphActivity, while the PDF tests open the plan
 * editor, confirm the export and wait for the background task. The results are checked on disk, in
 * the database, in dialogs and intents, and in the PDF's text and images read back with iText.
 */
package com.talratra.ionut.bizzy.utils.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.BusinessPlanEditActivity;
import com.talratra.ionut.bizzy.activities.MainActivity;
import com.talratra.ionut.bizzy.activities.SalesGraphActivity;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.host.Host;
import com.talratra.ionut.bizzy.models.BusinessPlanDetailsModel;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastMonth;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastYear;
import com.talratra.ionut.bizzy.services.UpdateDataService;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.EnumTypes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportJobTest {

    private static final String TITLE = "Corner Coffee Shop";
    private static final String SUMMARY = "We roast our own beans on Elm Street.";
    private static final String MISSION = "Good coffee for every commuter.";

    /**
     * Null until start() runs; the helpers below read them without checking, so start() must come
     * before any of them.
     */
    private Application app;
    private DatabaseHandler db;

    @Test
    public void graphButtonShowsForecastChartAndItsExportRecordsTheImageAsThePlansGraphFile() {
        SalesGraphActivity graph = openGraph();
        LineChart chart = graph.findViewById(R.id.line_chart);
        // openGraph typed a price of 25 and 40 units into January of year 1 only, so the first
        // point is 25 × 40 = 1000 and February, never filled in, stays 0.
        assertEquals(3, chart.getData().getDataSets().size());
        LineDataSet year1 = chart.getData().getDataSets().get(0);
        assertEquals("Year 1", year1.getLabel());
        assertEquals(1000f, year1.getEntries().get(0).getY(), 0f);
        assertEquals(0f, year1.getEntries().get(1).getY(), 0f);

        shadowOf(graph).clickMenuItem(R.id.graph_export);
        // Lets the export's queued work finish before the database and file are inspected.
        Host.idle();

        BusinessPlanModel stored = db.getBusinessPlanModels().get(0);
        File image = new File(stored.getGraphFile());
        // The image goes into the Bizzy/Graph folder of external storage and keeps the chart's
        // on-screen pixel size, which the next lines compare.
        assertEquals(external("Bizzy/Graph"), image.getParentFile());
        Bitmap written = BitmapFactory.decodeFile(image.getPath());
        assertEquals(chart.getWidth(), written.getWidth());
        assertEquals(chart.getHeight(), written.getHeight());
        // The graph path is a local change to the stored plan, so the plan's Firebase status must
        // read UnSynced afterwards.
        assertEquals(EnumTypes.FirebaseStatus.UnSynced, db.getBusinessPlanStatus(stored.getId()));
        assertEquals("Saved revenue graph.", ShadowToast.getTextOfLatestToast());
        assertTrue(graph.isFinishing());
    }

    @Test
    public void aDismissedStorageRequestLeavesTheGraphUnexported() {
        SalesGraphActivity graph = openGraph();
        // Denying the permission before the click makes the export ask for it instead of writing,
        // and it asks with request code 666.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        shadowOf(graph).clickMenuItem(R.id.graph_export);
        Host.idle();
        assertEquals(666, shadowOf(graph).getLastRequestedPermission().requestCode);
        // The user dismisses the system's prompt, so both result arrays come back empty.
        graph.onRequestPermissionsResult(666, new String[0], new int[0]);
        Host.idle();
        // With no grant the plan keeps a null graph file and the screen stays open, unlike the
        // success case, where it finishes.
        assertNull(db.getBusinessPlanModels().get(0).getGraphFile());
        assertFalse(graph.isFinishing());
    }

    @Test
    public void exportWritesPdfWithTheTextsForecastTablesAndGraphAndOffersToOpenIt() throws IOException {
        // The plan starts with a real graph image, the 400×240 blue bitmap written by
        // ExportPDFManager, so the PDF has exactly one picture to embed, and the user is not
        // paying.
        BusinessPlanModel plan = plan(ExportPDFManager.exportSalesGraph(drawnBitmap()));
        BusinessPlanEditActivity edit = openPlan(start(false, plan));

        AlertDialog confirm = export(edit);
        // Because the plan already has a graph, the confirm dialog shows the plain export message
        // with no missing-graph warning.
        assertEquals(app.getString(R.string.dialog_message_export_plan), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog done = awaitExportResult();
        assertEquals("Successfully exported \"" + TITLE + "\". Do you want to view it now?", message(done));

        // Accepting the result dialog opens a chooser that wraps an ACTION_VIEW intent for the
        // written PDF.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        // The file is named after the plan title, in the Bizzy folder of external storage.
        assertEquals(external("Bizzy/Corner Coffee Shop.pdf"), pdf);

        PdfReader reader = new PdfReader(pdf.getPath());
        String text = text(reader);
        assertEquals(TITLE, reader.getInfo().get("Title"));
        // The table row checks the worked numbers from plan(): 40 units at cost 10 and price 25
        // give revenue 1000 and gross profit 1000 − 40 × 10 = 600, which is 600 / 1000 = 60%.
        for (String expected : new String[] {"1. Executive Summary", SUMMARY, "2.1 Mission Statement", MISSION,
                "6. Sales Forecast", "Year 1", "Total revenue: $1,000", "Total gross profit: $600",
                "Jan 40 0% 10 25 1000 600 60%", "Revenues graph"}) {
            assertTrue(expected + " in\n" + text, text.contains(expected));
        }
        // The section-2 heading text must be absent from the PDF, while the 2.1 Mission Statement
        // subsection above must be present.
        assertFalse(text.contains("2. Company Overview"));
        // Counts image XObjects on all pages, so exactly one means the graph was embedded once.
        assertEquals(1, images(reader));
    }

    @Test
    public void exportWithoutGraphWarnsThePayingUserAndLeavesTheGraphOut() throws IOException {
        // A paying user, and plan(null) gives a plan with no graph file.
        BusinessPlanEditActivity edit = openPlan(start(true, plan(null)));

        AlertDialog confirm = export(edit);
        // Only the prefix is compared, because the missing-graph warning may have more text after
        // it.
        assertTrue(message(confirm).startsWith(app.getString(R.string.dialog_message_export_plan_missing_graph)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitExportResult();

        PdfReader reader = new PdfReader(external("Bizzy/Corner Coffee Shop.pdf").getPath());
        String text = text(reader);
        assertTrue(text.contains(SUMMARY));
        assertFalse(text.contains("Revenues graph"));
        // Without a graph file the PDF has neither the graph heading nor any image.
        assertEquals(0, images(reader));
    }

    @Test
    public void exportAfterAnEarlierCopyWasDeletedOverwritesNoOtherCopy() throws IOException {
        BusinessPlanEditActivity edit = openPlan(start(false, plan(null)));
        // Three exports before; the user has since deleted the second, "(1)".
        File kept = external("Bizzy/Corner Coffee Shop (2).pdf");
        kept.getParentFile().mkdirs();
        // Files already exist under the base name and "(2)", while "(1)" is free. The export must
        // still take "(3)", one past the highest number present, rather than filling the gap.
        Files.write(external("Bizzy/Corner Coffee Shop.pdf").toPath(), "first".getBytes());
        Files.write(kept.toPath(), "third".getBytes());

        export(edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitExportResult().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent view = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(external("Bizzy/Corner Coffee Shop (3).pdf"), new File(view.getData().getPath()));
        // The earlier "(2)" copy keeps its bytes, so the new export did not overwrite it.
        assertEquals("third", new String(Files.readAllBytes(kept.toPath())));
    }

    @Test
    public void deniedStoragePermissionShowsItsDialogInsteadOfExporting() {
        BusinessPlanEditActivity edit = openPlan(start(false, plan(null)));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AlertDialog confirm = export(edit);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The user dismisses the system's prompt, so both result arrays come back empty: nothing.
        edit.onRequestPermissionsResult(666, new String[0], new int[0]);
        Host.idle();
        // Empty result arrays lead to no new dialog, so the confirm dialog is still the latest one
        // shown.
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());

        // A second attempt asks for the permission again, and this time the request is answered
        // with a real denial.
        export(edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
        assertEquals(666, request.requestCode);
        // The system answers the request: denied.
        edit.onRequestPermissionsResult(666, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Host.idle();

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // After a denial the app first explains why it needs the permission. Pressing the negative
        // button then gives the not-granted message, and no PDF is written.
        assertEquals(app.getString(R.string.message_dialog_permissions_denied), message(asked));
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(app.getString(R.string.dialog_message_storage_permissions_not_granted),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(external("Bizzy/Corner Coffee Shop.pdf").exists());
    }

    /**
     * Splash → MainActivity for a signed-in user (paying if asked: set here, in the test), with the
     * plan stored as BusinessPlansFragment stores it; then the sync MainActivity started, which
     * puts the overview into SQLite.
     */
    private MainActivity start(boolean paying, BusinessPlanModel plan) {
        app = Host.prepare();
        Host.signIn("owner@example.com", "secret1");
        db = DatabaseHandler.getInstance(app);
        if (paying) {
            // Premium is switched on before the splash screen starts, so the app sees a paying
            // user from its first screen.
            Host.premium();
        }
        if (plan != null) {
            db.addBusinessPlan(plan);
            // The plan goes both into SQLite and through the Firebase transfer. A failed save
            // throws, which fails the test instead of letting it go on without a stored plan.
            new FirebaseDataTransferImpl(app).saveBusinessPlan(plan, new FirebaseDataTransferListener() {
                @Override
                public void onTransferComplete() {
                }

                @Override
                public void onTransferFailed(String errorMessage) {
                    throw new IllegalStateException(errorMessage);
                }
            });
            // Lets the save finish before the app starts, so the sync below can find the plan.
            Host.idle();
        }
        MainActivity main = (MainActivity) Host.startFromSplash();

        // MainActivity's next started service must be UpdateDataService. Robolectric does not run
        // started services itself, so Host.runSync runs it here.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(UpdateDataService.class.getName(), sync.getComponent().getClassName());
        Host.runSync(sync);
        // Guards that the sync filled the overview titles before the test goes on to the plan
        // screens.
        assertFalse(db.getBusinessPlanOverviewModel().getTitles().isEmpty());
        return main;
    }

    /** A paying user adds the plan, sells 40 units at 25 in its forecast's first month and taps the graph button. */
    private SalesGraphActivity openGraph() {
        // No plan is stored up front. The user adds one titled TITLE through the UI, and
        // start(true, …) makes the user a paying one.
        BusinessPlanEditActivity edit = Host.addPlan(start(true, null), TITLE);
        // The user scrolls the summary down to the sales forecast section and taps it.
        ((ListView) edit.findViewById(R.id.plan_summary_expandable_list)).setSelection(5);
        Host.idle();
        // The row is found by its visible text, so the selection above must bring it into the
        // laid-out list first.
        Host.find(edit.getWindow().getDecorView(), "6. Sales Forecast").performClick();
        Host.idle();

        // The section's info shows first; "Got it" closes it.
        edit.findViewById(R.id.button_got_it).performClick();
        Host.idle();
        View table = edit.findViewById(R.id.sales_expandable_list_view);
        // Price is entered before units, both into January of year 1, matching the 1000 the first
        // graph test expects.
        enterSalesValue(table, R.id.sell_price, "25");
        enterSalesValue(table, R.id.units_sold, "40");
        edit.findViewById(R.id.button_graph).performClick();
        Host.idle();
        // The graph button starts SalesGraphActivity as the next activity, and it is returned here
        // for the test to drive.
        return (SalesGraphActivity) Host.next();
    }

    private BusinessPlanEditActivity openPlan(MainActivity main) {
        RecyclerView plans = main.findViewById(R.id.plans_recycler_view);
        // Taps the plan row at position 0 of the plans list, which opens BusinessPlanEditActivity.
        plans.getChildAt(0).findViewById(R.id.layout).performClick();
        Host.idle();
        return (BusinessPlanEditActivity) Host.next();
    }

    private static AlertDialog export(BusinessPlanEditActivity edit) {
        edit.findViewById(R.id.plan_summary_export).performClick();
        Host.idle();
        // The export button shows the confirm dialog, which is the latest alert dialog once the
        // queue is idle.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The export runs on the app's AsyncTask; its result dialog follows the progress dialog. */
    private static AlertDialog awaitExportResult() {
        await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so the progress dialog counts as the
            // latest one while the export runs. The wait ends only once a non-progress dialog is
            // showing.
            return latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets time pass (background threads and the main looper's delayed messages) until done. */
    private static void await(BooleanSupplier done) {
        // A 30-second wall-clock limit, after which the assertion below fails with "timed out".
        long end = System.currentTimeMillis() + 30_000;
        Host.idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives the background threads time to run. Advancing the looper
                // clock by 10 ms then delivers the delayed messages they posted.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Host.idleFor(Duration.ofMillis(10));
        }
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps the first month's field (January of year 1) and types the value into its dialog. */
    private static void enterSalesValue(View table, int field, String value) {
        // findViewById returns the first matching view in the table, which is January of year 1.
        // Each tap opens a text-input dialog for that field.
        table.findViewById(field).performClick();
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.text_input_edit_title)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /**
     * A plan as the editors leave it: the executive summary and mission statement written, and a
     * forecast whose January of year 1 sells 40 units at 25 that cost 10 each.
     */
    private static BusinessPlanModel plan(String graphFile) {
        Map<String, BusinessPlanTitleModel> titles = new HashMap<>();
        // Indexes the overview titles and their direct children by their text, two levels only.
        // For a repeated text, the last one put wins.
        for (BusinessPlanTitleModel title : BusinessPlanUtils.getBusinessPlanOverviewModel().getTitles()) {
            titles.put(title.getText(), title);
            for (BusinessPlanTitleModel child : title.getTitles()) {
                titles.put(child.getText(), child);
            }
        }
        Map<Integer, SalesForecastYear> years = new LinkedHashMap<>();
        // Three forecast years keyed 0 to 2 and numbered 1 to 3. LinkedHashMap keeps that order in
        // the JSON written below.
        for (int i = 0; i < 3; i++) {
            years.put(i, new SalesForecastYear(i + 1));
        }
        SalesForecastMonth jan = years.get(0).getSalesForecastMonth().get(0);
        jan.setUnitsSold(40);
        jan.setCostPerUnit(10);
        jan.setSellPrice(25);
        // The derived values are set by hand rather than computed: 40 × 25 = 1000 revenue, 1000 −
        // 400 = 600 gross profit, 60%. The year totals equal January's because no other month has
        // sales.
        jan.setRevenue(1000);
        jan.setGrossProfit(600);
        jan.setGrossProfitPercent(60);
        years.get(0).setTotalRevenue(1000);
        years.get(0).setTotalGrossProfit(600);

        String date = "01/02/2024 10:00:00";
        BusinessPlanDetailsModel details = new BusinessPlanDetailsModel();
        BusinessPlanUtils.saveValueToPlan(details, SUMMARY, date, titles.get("Executive Summary"));
        BusinessPlanUtils.saveValueToPlan(details, MISSION, date, titles.get("Mission Statement"));
        // The forecast is stored as the Gson JSON of the year map, under the Sales Forecast title.
        BusinessPlanUtils.saveValueToPlan(details, new Gson().toJson(years), date, titles.get("Sales Forecast"));

        BusinessPlanModel plan = new BusinessPlanModel();
        // A random id gives each built plan its own key.
        plan.setId(UUID.randomUUID().toString());
        plan.setTitle(TITLE);
        plan.setDescription("A plan for the coffee shop.");
        try {
            // The details are stored as one encoded string. The checked IOException is rethrown
            // unchecked, so callers need no throws clause.
            plan.setDetails(AppUtils.encodeToString(details));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A null graph file means the plan has no graph, which takes the export's missing-graph
        // path.
        plan.setGraphFile(graphFile);
        return plan;
    }

    private static File external(String path) {
        // Resolves against the external storage directory that Robolectric provides for the test.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static Bitmap drawnBitmap() {
        // A 400×240 bitmap filled with solid blue, enough to give the export one real image.
        Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        return bitmap;
    }

    private static String text(PdfReader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1. A newline after each page keeps words on separate pages from
        // joining.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        return text.toString();
    }

    private static int images(PdfReader reader) {
        int images = 0;
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            PdfDictionary xObjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            // Pages that have no XObject dictionary hold no images and are skipped.
            if (xObjects == null) {
                continue;
            }
            for (PdfName key : xObjects.getKeys()) {
                PdfStream stream = xObjects.getAsStream(key);
                // Only XObjects of subtype Image are counted, so form XObjects are left out.
                if (PdfName.IMAGE.equals(stream.getAsName(PdfName.SUBTYPE))) {
                    images++;
                }
            }
        }
        return images;
    }
}
