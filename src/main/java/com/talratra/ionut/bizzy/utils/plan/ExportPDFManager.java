/*
 * Builds a business plan PDF on a background AsyncTask. The task loads the plan and overview from
 * the database, opens a uniquely named output file under the "Bizzy" external-storage folder, and
 * writes the title metadata, numbered text sections, a sales forecast table and an optional graph
 * image through iText. startPDFExport stores the Context and listener in fields that the inner
 * task reads on both threads, so it must run before any task callback, and a second call replaces
 * both fields for a task still running. A separate static helper saves a bitmap as a timestamped
 * JPEG and returns its path.
 */
package com.talratra.ionut.bizzy.utils.plan;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.BusinessPlanDetailsModel;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanOverviewModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastMonth;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastYear;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.ModelWithValidation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ExportPDFManager {
    /**
     * Read by the background task for database access and string resources; doInBackground returns
     * an error result while it is null.
     */
    private Context context;
    /**
     * Used in every task callback without a null check, so startPDFExport must be given a non-null
     * listener.
     */
    private PDFExportListener exportListener;

    /**
     * Starts exporting the whole PDF file in an AsyncTask.
     *
     * @param context the context used for the database and string resources
     * @param planId  the plan ID
     */
    public void startPDFExport(Context context, String planId, PDFExportListener exportListener) {
        // Both fields are set before execute because execute runs onPreExecute synchronously on
        // the calling thread, and that call already uses the listener.
        this.context = context;
        this.exportListener = exportListener;

        // Only the first plan ID is used, and AsyncTask requires execute to be called from the
        // main thread.
        new PDFExportTask().execute(planId);
    }

    /**
     * Exports a bitmap image as a JPEG file
     *
     * @param capturedBitmap the bitmap
     * @return the absolute path to the file
     */
    public static String exportSalesGraph(Bitmap capturedBitmap) {
        // Stays null when the folder cannot be created or writing throws, so callers get null
        // rather than an exception.
        String imagePath = null;
        // The stamp has one-second resolution, so two captures in the same second get the same
        // name and the later write replaces the earlier file.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        String dateFormatted = simpleDateFormat.format(new Date());

        File graphDirectory = new File(Environment.getExternalStorageDirectory(), "Bizzy/Graph/");
        // The stamp is followed directly by "sales.jpg" with no separator between them.
        File imageFile = new File(graphDirectory, dateFormatted + "sales.jpg");

        if (!graphDirectory.exists()) {
            // mkdirs also creates a missing "Bizzy" parent folder, not just "Graph".
            if (!graphDirectory.mkdirs()) {
                return imagePath;
            }
        }

        try {
            OutputStream fout = new FileOutputStream(imageFile);
            // A quality of 100 is the highest JPEG setting.
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            // The path is set only after close returns, so a non-null result means the whole image
            // was written.
            imagePath = imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * This listener is used to report the state of the export AsyncTask
     */
    public interface PDFExportListener {
        /**
         * Runs on the main thread from onPreExecute, before any background work.
         */
        void onExportStarted();

        /**
         * Receives the task's fixed milestones from 10 up to 100, delivered through a Handler post
         * on the main thread.
         */
        void onExportProgress(int percent);

        /**
         * Reached from onPostExecute and also from onCancelled, so it is the single completion
         * point for both outcomes.
         */
        void onExportFinalized(ModelWithValidation<String> result);
    }

    /**
     * This AsyncTask is used for saving the business plan as one pdf to device's storage
     */
    private class PDFExportTask extends AsyncTask<String, Integer, ModelWithValidation<String>> {
        /**
         * The task's input is the plan ID, its progress is a percent, and its result wraps either
         * the absolute PDF path or an ExportPDFException.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            exportListener.onExportStarted();
        }

        @Override
        protected ModelWithValidation<String> doInBackground(String... planIds) {
            // Covers execute being called with no arguments or a null array.
            if (ArrayUtils.isEmpty(planIds)) {
                return new ModelWithValidation<String>().getFromError(
                        new ExportPDFException("Business plan ID missing"));
            }

            String id = planIds[0];
            // isBlank rejects null, empty and whitespace-only IDs alike.
            if (context == null || StringUtils.isBlank(id)) {
                return new ModelWithValidation<String>().getFromError(
                        new ExportPDFException("Business plan could not be retrieved"));
            }

            DatabaseHandler db = DatabaseHandler.getInstance(context);
            BusinessPlanOverviewModel businessPlanOverviewModel = db.getBusinessPlanOverviewModel();
            // The ID must match a stored plan, because this model's title is read next to name the
            // file.
            BusinessPlanModel businessPlanModel = db.getBusinessPlanModel(id);
            publishProgress(10);

            // The file is created and opened before any PDF content exists, so a naming or
            // permission failure returns early with that helper's message.
            ModelWithValidation<ExportOutputDetails> outputDetails = getExportFileOutputStream(businessPlanModel);
            if (!outputDetails.isValid()) {
                return new ModelWithValidation<String>().getFromError(outputDetails.getException());
            }

            try {
                // A4 page with iText's default margins; the graph width later comes from this page
                // size.
                Document document = new Document(PageSize.A4);
                // Binds a writer to the opened stream; content added after open() is written
                // through it.
                PdfWriter.getInstance(document, outputDetails.getResult().getOutputStream());

                publishProgress(20);
                // open() must come before any document.add call in the helpers below.
                document.open();

                addMetaData(document, businessPlanModel);
                addTexts(document, businessPlanOverviewModel, businessPlanModel);

                // close() writes the closing PDF structure and closes the output stream as well.
                document.close();
                publishProgress(100);

                // Returns the path of the file actually created, which may carry a numeric suffix
                // such as "My Big Coffee (1).pdf".
                return new ModelWithValidation<String>().getFromResult(outputDetails.getResult()
                        .getFile().getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                // The writer closes the file only with the document, so a failed export closes it
                // here and leaves no partial PDF behind.
                try {
                    outputDetails.getResult().getOutputStream().close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
                outputDetails.getResult().getFile().delete();
                return new ModelWithValidation<String>().getFromError(
                        new ExportPDFException("Could not export business plan sections because " + e.getMessage()));
            }
        }

        /**
         * Sets only the PDF title property, then reports 25 percent.
         */
        private void addMetaData(Document document, BusinessPlanModel model) {
            document.addTitle(model.getTitle());
            publishProgress(25);
        }

        /**
         * Decodes the serialized plan details, then writes twelve numbered articles in a fixed
         * order, publishing progress between groups. If decoding fails, nothing is added here.
         */
        private void addTexts(Document document, BusinessPlanOverviewModel overview, BusinessPlanModel plan)
                throws IOException, DocumentException {
            BusinessPlanDetailsModel details = null;
            try {
                // A decoding error or a failed cast is caught below and leaves details null.
                details = (BusinessPlanDetailsModel) AppUtils.decodeFromString(plan.getDetails());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (details == null) {
                return;
            }
            // Article N reads titles.get(N - 1), so the overview must hold at least twelve
            // articles, each with enough sub-titles for the section numbers used below.
            List<BusinessPlanTitleModel> titles = overview.getTitles();

            String text;

            // Executive Summary
            text = details.getExecutiveSummary().getText();
            // Passing true sets the article heading in the 18 pt title font; sub-sections pass
            // false and get the 16 pt font.
            addTitleAndContent(document, getTitleFormatted(titles, 1, 0), text, true);

            // Company Overview
            text = details.getCompanyOverview().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 2, 0), text, true);
            text = details.getCompanyOverview().getMissionStatement().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 2, 1), text, false);
            text = details.getCompanyOverview().getMarketsAndProducts().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 2, 2), text, false);
            text = details.getCompanyOverview().getObjectives().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 2, 3), text, false);

            publishProgress(30);

            // Product Or Service Description
            text = details.getProductOrServiceDescription().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 3, 0), text, true);
            text = details.getProductOrServiceDescription().getDescription().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 3, 1), text, false);
            text = details.getProductOrServiceDescription().getMarketComparison().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 3, 2), text, false);
            text = details.getProductOrServiceDescription().getProprietaryRights().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 3, 3), text, false);
            text = details.getProductOrServiceDescription().getStageOfDevelopment().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 3, 4), text, false);

            // Industry And Marketplace Analysis
            text = details.getIndustryAndMarketplaceAnalysis().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 4, 0), text, true);
            text = details.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 4, 1), text, false);
            text = details.getIndustryAndMarketplaceAnalysis().getMarketplaceAnalysis().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 4, 2), text, false);
            text = details.getIndustryAndMarketplaceAnalysis().getCustomerAnalysis().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 4, 3), text, false);
            text = details.getIndustryAndMarketplaceAnalysis().getCompetitorAnalysis().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 4, 4), text, false);

            publishProgress(40);

            // Marketing And Sales Strategy
            text = details.getMarketingAndSalesStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 5, 0), text, true);
            text = details.getMarketingAndSalesStrategy().getTargetMarketStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 5, 1), text, false);
            text = details.getMarketingAndSalesStrategy().getProductOrServiceStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 5, 2), text, false);
            text = details.getMarketingAndSalesStrategy().getPricingStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 5, 3), text, false);
            text = details.getMarketingAndSalesStrategy().getDistributionStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 5, 4), text, false);
            text = details.getMarketingAndSalesStrategy().getAdvertisingAndPromotionStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 5, 5), text, false);
            text = details.getMarketingAndSalesStrategy().getSalesStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 5, 6), text, false);

            publishProgress(50);

            // Sales Forecasts
            String jsonText = details.getSalesForecast().getText();
            // This article's text holds JSON forecast data rather than prose, so it goes to the
            // table builder instead of addTitleAndContent.
            addSalesForecastsTable(document, jsonText, getTitleFormatted(titles, 6, 0));
            // This heading is fixed English text, unlike the other headings, which come from the
            // overview titles.
            addSalesForecastsGraph(document, plan, "Revenues graph");
            publishProgress(60);

            // Operations
            text = details.getOperations().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 7, 0), text, true);
            text = details.getOperations().getOperationsStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 7, 1), text, false);
            text = details.getOperations().getScopeOfOperations().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 7, 2), text, false);
            text = details.getOperations().getOngoingOperations().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 7, 3), text, false);
            text = details.getOperations().getOperatingExpenses().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 7, 4), text, false);

            // Development
            text = details.getDevelopment().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 8, 0), text, true);
            text = details.getDevelopment().getDevelopmentStrategy().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 8, 1), text, false);
            text = details.getDevelopment().getDevelopmentTimeline().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 8, 2), text, false);
            text = details.getDevelopment().getDevelopmentExpenses().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 8, 3), text, false);

            publishProgress(70);

            // Management
            text = details.getManagement().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 9, 0), text, true);
            text = details.getManagement().getCompanyOrganisation().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 9, 1), text, false);
            text = details.getManagement().getManagementTeam().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 9, 2), text, false);
            text = details.getManagement().getAdministrativeExpenses().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 9, 3), text, false);

            publishProgress(80);

            // Summary Of Financial
            text = details.getSummaryOfFinancial().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 10, 0), text, true);
            text = details.getSummaryOfFinancial().getFinancialAssumptions().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 10, 1), text, false);
            text = details.getSummaryOfFinancial().getFinancialForecast().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 10, 2), text, false);
            text = details.getSummaryOfFinancial().getCapitalRequirements().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 10, 3), text, false);
            text = details.getSummaryOfFinancial().getFinancialRisks().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 10, 4), text, false);
            text = details.getSummaryOfFinancial().getExitStrategies().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 10, 5), text, false);

            publishProgress(90);

            // Offering
            text = details.getOffering().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 11, 0), text, true);
            text = details.getOffering().getInvestmentRequirements().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 11, 1), text, false);
            text = details.getOffering().getValuationOfBusiness().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 11, 2), text, false);
            text = details.getOffering().getOffer().getText();
            addTitleAndContent(document, getTitleFormatted(titles, 11, 3), text, false);

            // References
            text = details.getReferences().getText();
            // Passes false, so the article-level heading "12. ..." is set in the 16 pt sub-title
            // font.
            addTitleAndContent(document, getTitleFormatted(titles, 12, 0), text, false);
        }

        /**
         * Blank text skips the heading too, so an empty section leaves no trace. A sub-section can
         * therefore appear while its parent article's heading is missing, when only the parent
         * text is blank.
         */
        private void addTitleAndContent(Document document, String heading, String text, boolean isHeading)
                throws DocumentException {
            if (StringUtils.isNotBlank(text)) {
                if (isHeading) {
                    document.add(new Paragraph(heading, getTitleFont()));
                } else {
                    document.add(new Paragraph(heading, getSubTitleFont()));
                }
                // Spacing is one empty line between heading and body and two after the body.
                addEmptyLines(document, 1);
                document.add(new Paragraph(text, getContentFont()));
                addEmptyLines(document, 2);
            }
        }

        private void addSalesForecastsTable(Document document, String json, String heading)
                throws DocumentException {
            // Only null or empty JSON stops here; input that Gson reads as null, or as an empty
            // map, is caught by the check below.
            if (StringUtils.isEmpty(json)) {
                return;
            }
            // The anonymous TypeToken subclass keeps the generic type, so Gson turns JSON object
            // keys such as "1" into Integer keys and each value into a SalesForecastYear.
            Type mapType = new TypeToken<Map<Integer, SalesForecastYear>>() {
            }.getType();
            Map<Integer, SalesForecastYear> salesForecastYearMap = new Gson().fromJson(json, mapType);

            if (salesForecastYearMap == null || salesForecastYearMap.isEmpty()) {
                return;
            }
            // The heading is added only after parsing succeeds with data, so a forecast without
            // years adds nothing at all.
            document.add(new Paragraph(heading, getTitleFont()));
            addEmptyLines(document, 1);

            // A single-column outer table; each year contributes two nested rows, the three-cell
            // summary and then its month table.
            PdfPTable tableMain = new PdfPTable(1);

            // Years appear in the map's iteration order and are not sorted by year.
            for (SalesForecastYear salesForecastYear : salesForecastYearMap.values()) {
                PdfPTable tableYearDetails = getSalesYearTable(salesForecastYear);
                PdfPTable tableMonthsDetails = getSalesMonthTable();

                // Each month adds exactly eight cells, matching the eight header cells, so the
                // nested table always ends on a complete row.
                for (SalesForecastMonth month : salesForecastYear.getSalesForecastMonth().values()) {
                    addSalesMonthValues(tableMonthsDetails, month);
                }
                tableMain.addCell(tableYearDetails);
                tableMain.addCell(tableMonthsDetails);
            }

            document.add(tableMain);
        }

        /**
         * Builds a one-row, three-cell table with the year and the year's totals, each prefixed by
         * a localized label.
         */
        private PdfPTable getSalesYearTable(SalesForecastYear salesForecastYear) {
            PdfPTable table = new PdfPTable(3);

            String stringYear = context.getString(R.string.sales_table_header_year);
            String stringRevenue = context.getString(R.string.sales_table_header_total_revenue);
            String stringGrossProfit = context.getString(R.string.sales_table_header_total_gross_profit);

            Locale locale = Locale.getDefault();
            // Device currency with no fraction digits, so 1234.56 under a US locale becomes
            // "$1,235".
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
            numberFormat.setMaximumFractionDigits(0);

            // The localized label becomes part of the format pattern, so it must not contain a
            // percent sign.
            table.addCell(String.format(locale, stringYear + " %d", salesForecastYear.getYear()));
            table.addCell(String.format(locale, stringRevenue + " %s",
                    numberFormat.format(salesForecastYear.getTotalRevenue())));
            table.addCell(String.format(locale, stringGrossProfit + " %s",
                    numberFormat.format(salesForecastYear.getTotalGrossProfit())));

            return table;
        }

        /**
         * Returns a table that holds only the eight localized header cells; addSalesMonthValues
         * appends data rows in the same column order.
         */
        private PdfPTable getSalesMonthTable() {
            PdfPTable table = new PdfPTable(8);

            table.addCell(context.getString(R.string.sales_table_text_month));
            table.addCell(context.getString(R.string.sales_table_text_units_sold));
            table.addCell(context.getString(R.string.sales_table_text_ramp_rate));
            table.addCell(context.getString(R.string.sales_table_text_cost_per_unit));
            table.addCell(context.getString(R.string.sales_table_text_sell_price));
            table.addCell(context.getString(R.string.sales_table_text_revenue));
            table.addCell(context.getString(R.string.sales_table_text_gross_profit));
            table.addCell(context.getString(R.string.sales_table_text_gross_profit_percent));

            return table;
        }

        private String getNumberToString(String format, double value) {
            // Uses the device locale, so the decimal separator follows the device, for example a
            // comma under a German locale.
            return String.format(Locale.getDefault(), format, value);
        }

        private void addSalesMonthValues(PdfPTable table, SalesForecastMonth salesForecastMonth) {
            // The month value is added as text without formatting.
            table.addCell(salesForecastMonth.getMonth());
            table.addCell(getNumberToString(ConstantsHandler.FORMAT_NUMBER, salesForecastMonth.getUnitsSold()));
            // FORMAT_PERCENT rounds to a whole number and adds a literal percent sign, e.g. 12.4 becomes
            // "12%".
            table.addCell(getNumberToString(ConstantsHandler.FORMAT_PERCENT, salesForecastMonth.getRampRate()));
            table.addCell(getNumberToString(ConstantsHandler.FORMAT_NUMBER, salesForecastMonth.getCostPerUnit()));
            table.addCell(getNumberToString(ConstantsHandler.FORMAT_NUMBER, salesForecastMonth.getSellPrice()));
            table.addCell(getNumberToString(ConstantsHandler.FORMAT_NUMBER, salesForecastMonth.getRevenue()));
            table.addCell(getNumberToString(ConstantsHandler.FORMAT_NUMBER, salesForecastMonth.getGrossProfit()));
            table.addCell(getNumberToString(ConstantsHandler.FORMAT_PERCENT, salesForecastMonth.getGrossProfitPercent()));
        }

        /**
         * Skipped when the plan has no graph path. Any failure while loading or adding the image
         * is only logged, so the export continues, possibly leaving the heading without an image.
         */
        private void addSalesForecastsGraph(Document document, BusinessPlanModel businessPlanModel, String heading) {
            if (StringUtils.isBlank(businessPlanModel.getGraphFile())) {
                return;
            }
            try {
                document.add(new Paragraph(heading, getTitleFont()));
                addEmptyLines(document, 1);

                Image image = Image.getInstance(businessPlanModel.getGraphFile());
                Rectangle rectangle = document.getPageSize();
                // Leaves 60 points of width. For A4, 595 wide, the target is 535; a 1000 by 600
                // image gives 600 * 535 / 1000 = 321 as the height.
                float widthValue = rectangle.getWidth() - 60;
                float heightValue = (image.getHeight() * widthValue) / image.getWidth();
                // scaleToFit keeps the aspect ratio, so the 535 by 321 bound fits the example
                // image exactly.
                image.scaleToFit(widthValue, heightValue);

                document.add(image);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            // onProgressUpdate already runs on the main thread, and a Handler created there posts
            // to the main looper, so each callback runs on a later pass of that loop.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Integer progress = values[0];
                        // -1 is skipped, although the task publishes only the fixed milestones
                        // from 10 to 100.
                        if (progress != -1) {
                            exportListener.onExportProgress(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(ModelWithValidation<String> result) {
            super.onPostExecute(result);
            // Runs on the main thread with the value doInBackground returned.
            exportListener.onExportFinalized(result);
        }

        @Override
        protected void onCancelled(ModelWithValidation<String> result) {
            super.onCancelled(result);
            // AsyncTask calls this instead of onPostExecute after cancel(), and the listener gets
            // the same finalize callback with whatever doInBackground returned.
            exportListener.onExportFinalized(result);
        }
    }

    /**
     * Picks the output file and opens a stream on it, returning the file and stream together or an
     * error.
     */
    private ModelWithValidation<ExportOutputDetails> getExportFileOutputStream(BusinessPlanModel businessPlanModel) {
        // The base name is the title up to its third space, that is its first three words: "My Big
        // Coffee Shop" has its third space at index 13, giving "My Big Coffee".
        int index = StringUtils.ordinalIndexOf(businessPlanModel.getTitle(), " ", 3);
        // With fewer than three spaces, ordinalIndexOf returns -1 and the whole title is used.
        index = index == -1 ? businessPlanModel.getTitle().length() : index;

        File directory = new File(Environment.getExternalStorageDirectory(), "Bizzy");
        // mkdir creates only the "Bizzy" folder itself, so it needs the external storage root to
        // exist.
        if (!directory.exists() && !directory.mkdir()) {
            return new ModelWithValidation<ExportOutputDetails>()
                    .getFromError(new ExportPDFException("Could not create directory"));
        }

        String extension = ".pdf";
        String filename = StringUtils.substring(businessPlanModel.getTitle(), 0, index);
        File outputFile = new File(directory, filename + extension);

        // Counts every file in the folder whose name starts with the base name, the existing PDF
        // included. If only "My Big Coffee.pdf" is there, count is 1 and the new file is "My Big
        // Coffee (1).pdf". Any other file sharing that prefix also raises the number, and a number
        // already taken moves on to the next free one, so no earlier export is overwritten.
        if (outputFile.exists()) {
            File[] files = directory.listFiles();
            if (!ArrayUtils.isEmpty(files)) {
                int count = 0;
                for (File file : files) {
                    if (file.getName().startsWith(filename))
                        count++;
                }
                outputFile = new File(directory, filename + " (" + count + ")" + extension);
                while (outputFile.exists()) {
                    outputFile = new File(directory, filename + " (" + ++count + ")" + extension);
                }
            }
        }
        try {
            // The caller takes over this stream; document.close() closes it on success, and the
            // task's catch block closes it on failure.
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            return new ModelWithValidation<ExportOutputDetails>()
                    .getFromResult(new ExportOutputDetails(outputFile, outputStream));
        } catch (FileNotFoundException e) {
            return new ModelWithValidation<ExportOutputDetails>()
                    .getFromError(new ExportPDFException("Could not create file"));
        }
    }

    /**
     * articleIndex is 1-based, and sectionIndex 0 selects the article heading itself. The printed
     * numbers come from getOrder, not list positions: article order 2 "Company Overview" with
     * section order 1 "Mission Statement" gives "2.1 Mission Statement".
     */
    private String getTitleFormatted(List<BusinessPlanTitleModel> titles, int articleIndex, int sectionIndex) {
        BusinessPlanTitleModel article = titles.get(articleIndex - 1);
        String title;
        if (sectionIndex == 0) {
            title = String.format(Locale.getDefault(), "%d. %s", article.getOrder(), article.getText());
        } else {
            // Sub-titles are 1-based as well, so section 3 reads the third entry of the article's
            // title list.
            BusinessPlanTitleModel section = article.getTitles().get(sectionIndex - 1);
            title = String.format(Locale.getDefault(), "%d.%d %s", article.getOrder(), section.getOrder(),
                    section.getText());
        }
        return title;
    }

    /**
     * Each blank line is a separate paragraph holding one newline, so the gap grows with the
     * count.
     */
    private static void addEmptyLines(Document document, int number) throws DocumentException {
        for (int i = 0; i < number; i++) {
            document.add(new Paragraph("\n"));
        }
    }

    private Font getTitleFont() {
        // Each call builds a new Font object; the sizes are 18 pt here, 16 pt for sub-titles and
        // 12 pt for body text.
        return new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
    }

    private Font getSubTitleFont() {
        return new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
    }

    private Font getContentFont() {
        return new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
    }
}
