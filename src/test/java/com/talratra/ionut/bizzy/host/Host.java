package com.talratra.ionut.bizzy.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingStandInService;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.BusinessPlanEditActivity;
import com.talratra.ionut.bizzy.activities.MainActivity;
import com.talratra.ionut.bizzy.activities.SplashScreenActivity;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.BusinessPlanOverviewModel;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.services.UpdateDataService;
import com.talratra.ionut.bizzy.utils.BusProvider;
import com.talratra.ionut.bizzy.utils.EnumTypes.UserUnlockedOption;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;
import com.talratra.ionut.bizzy.utils.plan.BusinessPlanUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, shared by the start and the tests: what the device, the Play Store and the
 * server hold before the app runs, and the walking from one opened activity to the next.
 */
public final class Host {

    public static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private Host() {
    }

    /** Grants the permissions a user grants, registers the Play Store's billing service and seeds the server. */
    public static Application prepare() {
        return prepare(new BillingStandInService.BillingBinder());
    }

    /** The same, with the given billing binder answering the Play Store's bind intent. */
    public static Application prepare(IInAppBillingService.Stub billing) {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        registerBilling(app, billing);
        seedServer();
        return app;
    }

    /**
     * Robolectric keeps one class loader for the tests of a run, so the singletons of one test
     * would outlive it; a new process starts without them.
     */
    public static void freshProcess() {
        clearStatic(DatabaseHandler.class, "sInstance");
        clearStatic(SharedPrefsManager.class, "instance");
        clearStatic(FirebaseAuth.class, "instance");
        clearStatic(FirebaseDatabase.class, "instance");
        clearStatic(MobileAds.class, "initialized");
        clearStatic(BusProvider.class, "instance");
    }

    private static void clearStatic(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void registerBilling(Application app, IInAppBillingService.Stub billing) {
        Intent bind = new Intent(BILLING_BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()), billing);
    }

    /** The server holds the business plan's section tree under Overview. */
    public static void seedServer() {
        BusinessPlanOverviewModel overview = BusinessPlanUtils.getBusinessPlanOverviewModel();
        overview.setLastEditDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss Z", Locale.getDefault()).format(new Date()));
        FirebaseDatabase.getInstance().getReference("Overview").setValue(overview, null);
        idle();
    }

    /** What the server holds at the path, as a single value event hands it to the app. */
    public static DataSnapshot server(String path) {
        final DataSnapshot[] found = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                found[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return found[0];
    }

    /**
     * A user who registered and logged in before: the sign-in service knows the account and is
     * signed in, and the app has stored the user through its own login transfer.
     */
    public static FirebaseUser signIn(String email, String password) {
        Task<AuthResult> created = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        FirebaseUser user = created.getResult().getUser();
        new FirebaseDataTransferImpl(RuntimeEnvironment.getApplication()).loginUser(user, false, new FirebaseDataTransferListener() {
            @Override
            public void onTransferComplete() {
            }

            @Override
            public void onTransferFailed(String errorMessage) {
                throw new IllegalStateException(errorMessage);
            }
        });
        idle();
        return user;
    }

    /** Starts the app for a signed-in user: the splash screen hands on to MainActivity. */
    public static MainActivity startSignedIn() {
        signIn("owner@example.com", "secret1");
        return (MainActivity) startFromSplash();
    }

    /** Launches the app's splash screen and opens the screen it hands on to after two seconds. */
    public static Activity startFromSplash() {
        launch(SplashScreenActivity.class);
        idleFor(Duration.ofSeconds(2));
        return next();
    }

    /** Only test code makes an account premium: the stored user gets the unlocked option. */
    public static void premium() {
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        UserModel user = db.getUser();
        user.setUnlockedOptions(new ArrayList<>(Collections.singletonList(UserUnlockedOption.FullBusinessPlan.getCode())));
        db.setUser(user);
    }

    /** Adds a plan with the title through the main list's add dialog, which opens the plan. */
    public static BusinessPlanEditActivity addPlan(MainActivity main, String title) {
        main.findViewById(R.id.fab_menu_item_add).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.text_input_edit_title)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return (BusinessPlanEditActivity) next();
    }

    /** Runs the sync service that MainActivity started, from its start to its end. */
    public static void runSync(Intent intent) {
        startSync(intent);
        finishSync();
    }

    /**
     * Starts the sync service with the intents, queued one after another as startService queues
     * them, and waits until its worker has handled them all; the app's AsyncTasks run on the main
     * looper meanwhile, in order with the server's replies, so their order is not left to timing.
     */
    public static void startSync(Intent... intents) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle();
        ServiceController<UpdateDataService> service = Robolectric.buildService(UpdateDataService.class).create();
        for (int i = 0; i < intents.length; i++) {
            service.withIntent(intents[i]).startCommand(0, i + 1);
        }
        try {
            Field worker = IntentService.class.getDeclaredField("mServiceLooper");
            worker.setAccessible(true);
            shadowOf((Looper) worker.get(service.get())).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** Runs the started sync to its end, when the service stores the next sync date; AsyncTasks get their threads back. */
    public static void finishSync() {
        SharedPrefsManager prefs = SharedPrefsManager.getInstance(RuntimeEnvironment.getApplication());
        String before = prefs.getLastUpdateDate("AppDLDate");
        for (int i = 0; i < 100 && StringUtils.equals(before, prefs.getLastUpdateDate("AppDLDate")); i++) {
            idleFor(Duration.ofMillis(100));
        }
        idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Launches the app's launcher activity as the device does. */
    public static <T extends Activity> T launch(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        idle();
        return controller.get();
    }

    /** Opens the activity that the app started last, as the system does, or null if none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, delivered(intent)).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent as the system hands it to another activity: written to a parcel and read back. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Host.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Every text shown in the activity's window, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The first shown view with this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
