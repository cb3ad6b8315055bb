/*
 * Shows a business plan's monthly sales revenue as a line chart, with one line per forecast year,
 * and can export the chart as an image. onCreate reads the plan and its title model from the
 * intent extras and decodes the plan details into a map of forecast years. setupData turns that
 * map into chart entries and month labels, and initGraph styles the chart and fills it. The export
 * menu item goes through a storage permission check, which can be re-entered from the permission
 * result or from the app settings page. After an export, the graph file path is saved on the plan,
 * the plan is marked unsynced and the activity closes.
 */
package com.talratra.ionut.bizzy.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.BusinessPlanDetailsModel;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastMonth;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastYear;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.plan.BusinessPlanUtils;
import com.talratra.ionut.bizzy.utils.plan.ExportPDFManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SalesGraphActivity extends AppCompatActivity {

  /**
   * Keys for the extras the starting intent must carry. Without the title model, onCreate finishes
   * at once.
   */
  public static final String ARG_BUSINESS_PLAN = "BusinessPlan";
  public static final String ARG_TITLE_MODEL = "BusinessPlanTitleModel";

  @BindView(R.id.toolbar)
  Toolbar mToolbar;
  @BindView(R.id.graph_label)
  TextView tvTitle;
  @BindView(R.id.line_chart)
  LineChart mChart;

  private DatabaseHandler db;

  private BusinessPlanModel businessPlan;
  private BusinessPlanTitleModel titleModel;
  private BusinessPlanDetailsModel businessPlanDetails;

  /**
   * Filled by getSavedBusinessPlanValues before setupData reads it. An empty or missing result is
   * replaced by default years, so it is never empty after that step.
   */
  private Map<Integer, SalesForecastYear> salesForecastYearMap;

  private Typeface mTypeface;

  /**
   * Result of setupData. Per-year entry lists are keyed from 1, and the month labels keep
   * first-seen order; the x axis formatter indexes the labels by x value.
   */
  private class GraphData {
    Map<Integer, List<Entry>> values;
    List<String> labels;

    GraphData(Map<Integer, List<Entry>> values, List<String> labels) {
      this.values = values;
      this.labels = labels;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sales_graph);

    // Must follow setContentView so that the bound ids exist in the inflated layout.
    ButterKnife.bind(this);

    db = DatabaseHandler.getInstance(this);

    mToolbar.setTitle("");
    setSupportActionBar(mToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    mTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");

    // A failure reading the extras, including a missing bundle, is only logged. The null check on
    // titleModel below then closes the screen.
    try {
      businessPlan = (BusinessPlanModel) getIntent().getExtras().getSerializable(ARG_BUSINESS_PLAN);
      titleModel = (BusinessPlanTitleModel) getIntent().getExtras().getSerializable(ARG_TITLE_MODEL);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (titleModel == null) {
      finish();
      return;
    }
    // The three steps after this line must keep their order: setupData reads the map that
    // getSavedBusinessPlanValues fills, and initGraph needs setupData's result.
    tvTitle.setText(titleModel.getText());

    // Get saved data
    getSavedBusinessPlanValues(titleModel);

    // Format data
    GraphData graphData = setupData();

    // Setup graph
    initGraph(graphData);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.graph_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Both handled cases still fall through to the superclass call, whose result is returned.
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.graph_export:
        // getStoragePermissionsToRequest returns an empty list when write access is already held,
        // and in that case the export runs right away.
        checkForStoragePermissions(getStoragePermissionsToRequest());
        break;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      // Only this request code is handled. If the arrays are empty or of unequal length, nothing
      // is shown.
      case ConstantsHandler.INTENT_CODE_STORAGE_PERMISSIONS_REQUEST: {
        Logging.info("Permissions", "Response from storage permissions request.");

        // If request is cancelled, the result arrays are empty and nothing happens.
        if (grantResults.length > 0 && permissions.length == grantResults.length) {
          boolean permissionsGranted = true;
          // A denial counts as "never ask again" when the system says no rationale should be shown
          // for that permission. One such permission is enough to send the user to the settings
          // dialog.
          boolean permissionsDeniedWithNeverAsk = false;
          for (int idx = 0; idx < permissions.length; idx++) {
            if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
              permissionsGranted = false;
              // Check if permission has never been asked before
              boolean shouldShowRequestPermissionRationale =
                  ActivityCompat.shouldShowRequestPermissionRationale(
                      this, permissions[idx]);
              if (!shouldShowRequestPermissionRationale) permissionsDeniedWithNeverAsk = true;
            }
          }

          if (permissionsGranted) {
            exportGraphImage();
          } else {
            showPermissionsNotGrantedDialog(permissionsDeniedWithNeverAsk);
          }
        }
        break;
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Returning from the app settings page reruns the check, whatever the result code. A
      // permission granted there leads straight to export; otherwise the system request is shown
      // again.
      case ConstantsHandler.INTENT_CODE_PERMISSIONS_SETTINGS: {
        List<String> permissionsToRequest = getStoragePermissionsToRequest();
        checkForStoragePermissions(permissionsToRequest);
        break;
      }
    }
  }

  /**
   * Lists only the permissions not yet granted. There is at most one entry, write external
   * storage.
   */
  private List<String> getStoragePermissionsToRequest() {
    // Check storage permissions
    int permissionCheckStorage =
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    List<String> permissions = new ArrayList<>();
    if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    return permissions;
  }

  /**
   * An empty list means nothing is missing, so the export happens now. Otherwise the answer
   * arrives in onRequestPermissionsResult with INTENT_CODE_STORAGE_PERMISSIONS_REQUEST.
   */
  private void checkForStoragePermissions(List<String> permissions) {
    if (permissions.isEmpty()) {
      exportGraphImage();
    } else {
      // Request the missing permissions
      ActivityCompat.requestPermissions(this,
          permissions.toArray(new String[permissions.size()]),
          ConstantsHandler.INTENT_CODE_STORAGE_PERMISSIONS_REQUEST);
    }
  }

  /**
   * Non-cancelable, so the user must pick a button. "Yes" asks again, or opens the settings dialog
   * when the system will no longer show the request. "No" just closes the dialog, and no export
   * happens.
   */
  private void showPermissionsNotGrantedDialog(final boolean permissionsDeniedWithNeverAsk) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setCancelable(false);
    dialogBuilder.setMessage(R.string.message_dialog_permissions_denied);
    dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (permissionsDeniedWithNeverAsk) {
          showPermissionsNeverAskAgainDialog();
        } else {
          checkForStoragePermissions(getStoragePermissionsToRequest());
        }
      }
    });
    dialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    dialogBuilder.create().show();
  }

  /**
   * Shown only after a "never ask again" denial, because the system request would no longer
   * appear; the settings page is the only way left to grant access.
   */
  private void showPermissionsNeverAskAgainDialog() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setCancelable(false);
    dialogBuilder.setMessage(R.string.message_dialog_permissions_never_ask_again);
    dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Opens this package's details page; INTENT_CODE_PERMISSIONS_SETTINGS brings the return
        // through onActivityResult.
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        settingsIntent.setData(uri);
        startActivityForResult(settingsIntent, ConstantsHandler.INTENT_CODE_PERMISSIONS_SETTINGS);
      }
    });
    dialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    dialogBuilder.create().show();
  }

  /**
   * Takes the chart bitmap as currently drawn. A blank returned path is reported as a failure, but
   * the path is still stored on the plan and the plan is still marked unsynced before the activity
   * closes.
   */
  private void exportGraphImage() {
    Bitmap bitmap = mChart.getChartBitmap();
    String filePath = ExportPDFManager.exportSalesGraph(bitmap);

    if (StringUtils.isBlank(filePath)) {
      Toast.makeText(this, "Could not save revenue graph.", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(this, "Saved revenue graph.", Toast.LENGTH_SHORT).show();
    }
    businessPlan.setGraphFile(filePath);
    db.updateBusinessPlanGraphFile(businessPlan);
    db.setBusinessPlanStatus(businessPlan, EnumTypes.FirebaseStatus.UnSynced);
    finish();
  }

  /**
   * Decodes the serialized plan details and looks up the entry for this title model. That entry's
   * text is parsed as JSON into the year map. A decoding failure is only logged.
   */
  private void getSavedBusinessPlanValues(BusinessPlanTitleModel titleModel) {
    // Read saved values
    try {
      businessPlanDetails = (BusinessPlanDetailsModel) AppUtils.decodeFromString(businessPlan.getDetails());
    } catch (IOException | ClassNotFoundException e) {
      e.printStackTrace();
    }
    BusinessPlanDetailsBase value = BusinessPlanUtils.getValueFromPlan(businessPlanDetails, titleModel);
    if (StringUtils.isNotBlank(value.getText())) {
      Type collectionType = new TypeToken<Map<Integer, SalesForecastYear>>() {}.getType();
      salesForecastYearMap = new Gson().fromJson(value.getText(), collectionType);
    }
    // A null parse result and an empty map both fall back to SALE_FORECAST_YEARS default years.
    // These are keyed from 0 and given year numbers starting at 1.
    if (salesForecastYearMap == null || salesForecastYearMap.isEmpty()) {
      // Add default (three forecast years)
      salesForecastYearMap = new LinkedHashMap<>();
      for (int i = 0; i < ConstantsHandler.SALE_FORECAST_YEARS; i++) {
        salesForecastYearMap.put(i, new SalesForecastYear(i + 1));
      }
    }
  }

  /**
   * Walks the years in map order, and the months within each year in their map order. Each month
   * becomes an Entry whose x is its position in the year and whose y is its revenue, with the
   * month name attached. Example: two years of twelve months give keys 1 and 2, each with x from 0
   * to 11. If both years use the same month names, the set drops the duplicates and keeps twelve
   * labels.
   */
  private GraphData setupData() {
    // Map the revenue for each year
    Set<String> labels = new LinkedHashSet<>();
    Map<Integer, List<Entry>> values = new LinkedHashMap<>();
    int yearNr = 0;
    for (SalesForecastYear salesForecastYear : salesForecastYearMap.values()) {
      int monthNr = 0;
      List<Entry> revenueMonthly = new LinkedList<>();
      for (SalesForecastMonth salesForecastMonth : salesForecastYear.getSalesForecastMonth().values()) {
        Entry entry = new Entry(monthNr++, (float) salesForecastMonth.getRevenue());
        entry.setData(salesForecastMonth.getMonth());
        revenueMonthly.add(entry);
        labels.add(salesForecastMonth.getMonth());
      }
      // Pre-incremented, so the first year gets key 1, which feeds the "Year %d" legend label.
      values.put(++yearNr, revenueMonthly);
    }
    List<String> labelList = new LinkedList<>(labels);
    return new GraphData(values, labelList);
  }

  private void initGraph(GraphData graphData) {
    mChart.setTouchEnabled(true);
    mChart.setDrawGridBackground(true);
    mChart.getDescription().setEnabled(false);

    YAxis leftAxis = mChart.getAxisLeft();
    leftAxis.removeAllLimitLines(); // reset all limit lines
    leftAxis.setTypeface(mTypeface);
    leftAxis.setTextSize(10f);
    leftAxis.setTextColor(Color.DKGRAY);
    final Locale locale = Locale.getDefault();
    // Formats in the device locale's currency with no decimals; for example, 1234.7 shows as
    // $1,235 under a US locale.
    final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
    numberFormat.setMaximumFractionDigits(0);
    leftAxis.setValueFormatter(new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        return String.format(locale, "%s", numberFormat.format(value));
      }
    });

    final XAxis xAxis = mChart.getXAxis();
    xAxis.setTypeface(mTypeface);
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setTextSize(10f);
    xAxis.setTextColor(Color.DKGRAY);
    xAxis.setDrawLabels(true);
    // Requests eleven x labels. Each label the chart draws is resolved by the formatter below.
    xAxis.setLabelCount(11);
    xAxis.setValueFormatter(new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        String month;
        try {
          // The float x position is truncated to a label index. An index outside the list is
          // caught and drawn as an empty label.
          month = graphData.labels.get((int) value);
        } catch (Exception e) {
          e.printStackTrace();
          month = "";
        }

        return month;
      }
    });

    YAxis rightAxis = mChart.getAxisRight();
    // Only the left currency axis is shown.
    rightAxis.setEnabled(false);

    mChart.setExtraBottomOffset(8);

    Legend legend = mChart.getLegend();
    legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
    legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
    legend.setOrientation(Legend.LegendOrientation.VERTICAL);
    legend.setDrawInside(true);
    legend.setTypeface(mTypeface);
    legend.setYOffset(16f);
    legend.setXOffset(10f);
    legend.setYEntrySpace(0f);
    legend.setTextSize(10f);

    // Get the graph data for each year
    LineData data = new LineData();
    // Each data set added below also sets its own currency value formatter and a 6f value text
    // size.
    styleData(data);

    // Add the data for each year
    for (Map.Entry<Integer, List<Entry>> saleEntry : graphData.values.entrySet()) {
      // Uses the year key from setupData, giving labels such as "Year 1" and "Year 2".
      String label = String.format(locale, "Year %d", saleEntry.getKey());
      LineDataSet dataSet = new LineDataSet(saleEntry.getValue(), label);
      // Each year gets a fresh random opaque color, used for both its line and its circles, so
      // colors change between runs.
      int color = getRandomColor();
      dataSet.setMode(LineDataSet.Mode.LINEAR);
      dataSet.setDrawCircleHole(false);
      dataSet.setColor(color);
      dataSet.setCircleColor(color);
      dataSet.setLineWidth(2f);
      dataSet.setCircleRadius(3f);
      dataSet.setValueTextSize(6f);
      dataSet.setValueFormatter(new IValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
          return String.format(locale, "%s", numberFormat.format(value));
        }
      });

      data.addDataSet(dataSet);
    }
    // Plays a one-second horizontal reveal, after which setData hands the filled line data to the
    // chart.
    mChart.animateX(1000);
    mChart.setData(data);
  }

  /**
   * Creates a new Random on each call. Alpha is fixed at 255, and each color channel is drawn from
   * 0 to 255.
   */
  public int getRandomColor() {
    Random rnd = new Random();
    return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
  }

  /**
   * Applies the shared typeface, a 10f text size, dark gray color and a percent formatter to the
   * chart data object.
   */
  private void styleData(ChartData data) {
    data.setValueTypeface(mTypeface);
    data.setValueTextSize(10f);
    data.setValueTextColor(Color.DKGRAY);
    data.setValueFormatter(new PercentFormatter());
  }
}
