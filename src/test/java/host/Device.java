/*
 * The host's part of running the app under Robolectric, the stand-in for an Android device: it
 * starts the activities the app asks for (and shows which outside intents it would hand to the
 * system), finishes them and hands results back, lets time pass, downloads what the app enqueues,
 * and taps, types and presses back as a user does. The start command (AppHost) and the tests drive
 * the app through it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.ui.dtoast.ToastManager;
import com.xy.sdk.common.SdkInstanceProvider;
import com.ys.floatingitem.FloatingItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class Device {
    /**
     * Intents that resolve into this package start activities on the stack; all others are
     * recorded in systemIntents.
     */
    private static final String PACKAGE = "com.xy.h5game";

    public final Application app = RuntimeEnvironment.getApplication();
    /** The outside intents the app started, as the system would receive them. */
    public final List<Intent> systemIntents = new ArrayList<>();
    /** When set, each screen is printed as its activity opens. */
    public boolean printScreens;
    /**
     * Pushed and peeked at the head, so the top activity is first, and iteration runs from the top
     * down.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * The last URL reported as loaded for each web view. The map is weak, so the entry of a web
     * view that is gone can drop away with it.
     */
    private final java.util.Map<android.webkit.WebView, String> loadedUrls = new java.util.WeakHashMap<>();
    /**
     * The index of the first shown toast that newToasts has not returned yet.
     */
    private int toastsSeen;
    /**
     * Keeps the WebGL answer to at most one per Device.
     */
    private boolean webglAnswered;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * -1 means no result is wanted; finish hands a result back only for codes of 0 or more.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The app is installed and the user has allowed the permissions it asks for. As on a device,
     * the public folders lie in the shared storage's root.
     */
    public Device() {
        // The public directory is set to the external storage root, which is where the public
        // folders lie.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Ends the app's process: the singletons it keeps in this JVM are dropped, so the next
     * application starts as a new process would.
     */
    public static void endProcess() {
        try {
            // Each pair names a class and one of its static fields, which is set to null so that
            // the next use builds a new instance.
            for (Object[] field : new Object[][]{{SdkInstanceProvider.class, "instance"},
                    {com.xy.common.xysdk.ui.XYLoginCenter.class, "sInstance"},
                    {com.xy.common.xysdk.ui.XYPayCenter.class, "sInstance"},
                    {com.ys.soul.Soul.class, "bonfire"},
                    {com.xy.common.xysdk.XYSdk.class, "sdkHandler"}}) {
                Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Static flags go back to false, as they would be in a new process.
        try {
            Field tips = com.xy.common.xysdk.ui.XYFloatingItem.class.getDeclaredField("vipTipsHidden");
            tips.setAccessible(true);
            tips.setBoolean(null, false);
            for (Class<?> stats : new Class<?>[]{com.xy.UcStats.class, com.xy.BaiduStats.class}) {
                Field enabled = stats.getDeclaredField("enabled");
                enabled.setAccessible(true);
                enabled.setBoolean(null, false);
            }
            // FileProvider caches its path configuration per authority; clearing it makes the next
            // application read its paths again.
            Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FloatingItem.destroy();
        ToastManager.cancel();
    }

    /** Starts the app from its launcher intent. */
    public Device launch() {
        // -1 asks for no result, and the 500 ms settle lets the first activity's startup work run.
        start(app.getPackageManager().getLaunchIntentForPackage(PACKAGE), -1);
        settle(500);
        return this;
    }

    /** Starts an activity as another app or the system would, with no result wanted. */
    public Device open(Intent intent) {
        start(intent, -1);
        return settle(500);
    }

    public Activity top() {
        // peek reads the head of the deque, which is the activity pushed last.
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        // Failing with AssertionError makes a wrong screen read as a test failure, with both class
        // names in the message.
        if (!type.isInstance(top)) {
            throw new AssertionError("top activity is " + (top == null ? "none" : top.getClass().getSimpleName())
                    + ", not " + type.getSimpleName());
        }
        return (T) top;
    }

    /** The running activity of that type, top first, or null. */
    public <T extends Activity> T activity(Class<T> type) {
        // Searches from the top down, so when several instances run, the newest one wins.
        for (Entry entry : stack) {
            if (type.isInstance(entry.controller.get())) {
                return type.cast(entry.controller.get());
            }
        }
        return null;
    }

    private void start(Intent intent, int requestCode) {
        // An explicit component is used as given. An implicit intent is kept only when it resolves
        // to an activity of this package.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && PACKAGE.equals(info.activityInfo.packageName)) {
                component = new ComponentName(PACKAGE, info.activityInfo.name);
            }
        }
        // Anything that resolves outside the package is recorded rather than run, which is how the
        // tests see install and other outside intents.
        if (component == null || !PACKAGE.equals(component.getPackageName())) {
            systemIntents.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // The old top is paused but not stopped, so it resumes later without being created
                // again.
                stack.peek().controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.push(new Entry(controller, requestCode));
            // setup drives the new activity through create, start and resume, and makes it
            // visible.
            controller.setup();
            if (printScreens) {
                System.out.print(screen());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for about millis of its clock, as the device would between two touches. */
    public Device settle(long millis) {
        // Runs one round for each 50 ms step from 0 to millis inclusive: settle(500) makes 11
        // rounds, then a final step. Each round also sleeps 50 ms of real time so that network
        // threads can deliver before the looper clock moves on.
        for (long passed = 0; passed <= millis; passed += 50) {
            step();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Moves the main looper clock 50 ms and runs everything that became due within that
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        step();
        return this;
    }

    /** Lets the app's clock run on by millis at once, without waiting for the network. */
    public Device advance(long millis) {
        // Moves the clock in chunks of at most 500 ms, the last chunk being the remainder:
        // advance(1200) runs 500, 500 and 200. With no sleeps, background threads get no wall
        // time.
        for (long passed = 0; passed < millis; passed += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - passed)));
            step();
        }
        return this;
    }

    private void step() {
        // Repeats until a pass finds nothing to do, because each change can queue more work.
        // Starting a requested activity, finishing one and completing downloads all count as
        // changes.
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            if (!stack.isEmpty()) {
                // Takes the next intent that the top activity started; its request code comes
                // along so that finish can hand the result back.
                ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
                if (next != null) {
                    start(next.intent, next.requestCode);
                    changed = true;
                    // The pass restarts at once, so the new activity is idled and checked as the
                    // top before anything else runs.
                    continue;
                }
            }
            // A copy is iterated because finish changes the stack. Only one activity is finished
            // per pass; the next pass finds the rest.
            for (Entry entry : new ArrayList<>(stack)) {
                if (entry.controller.get().isFinishing()) {
                    finish(entry);
                    changed = true;
                    break;
                }
            }
            answerWebglCheck();
            finishPageLoads();
            changed |= finishDownloads();
        }
    }

    /**
     * The device's download manager: each download the app enqueued that has not ended yet is
     * fetched from its URI (through the stand-in, as the app's requests go) into its destination,
     * and its end is announced with ACTION_DOWNLOAD_COMPLETE, as a device does.
     */
    private boolean finishDownloads() {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Pending IDs are collected first, so the cursor is closed before any request changes.
        List<Long> pending = new ArrayList<>();
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Any state other than successful or failed, such as pending, running or paused,
                // counts as not yet ended.
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    pending.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        }
        for (long id : pending) {
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
            // The status is set before the broadcast, so a receiver that queries the download sees
            // its final state.
            request.setStatus(download(request) ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // True makes step run another pass, in which the main-thread work posted by completion
        // receivers gets idled.
        return !pending.isEmpty();
    }

    private static boolean download(ShadowDownloadManager.ShadowRequest request) {
        try {
            // Any status other than 200, for example a 404, marks the download as failed.
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File file = new File(request.getDestination().getPath());
            try (InputStream body = connection.getInputStream()) {
                // An existing file at the destination is overwritten. Both size columns get the
                // count of bytes copied, for example 2048 and 2048.
                long size = Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setTotalSize(size);
                request.setBytesSoFar(size);
            }
            return true;
        } catch (IOException e) {
            // An I/O failure marks the download as failed instead of throwing out of step.
            return false;
        }
    }

    /**
     * The system web view here fetches no page, so the host reports each page the game or pay
     * view starts loading as loaded, as the web view's client and chrome client would hear it.
     */
    private void finishPageLoads() {
        android.webkit.WebView web = gameWebView();
        if (web == null) {
            return;
        }
        String url = shadowOf(web).getLastLoadedUrl();
        // put returns the previous URL, so each new http(s) URL is reported once per web view.
        // Loading the same URL again in a row reports nothing, and file: URLs are never reported.
        if (url != null && url.startsWith("http") && !url.equals(loadedUrls.put(web, url))) {
            shadowOf(web).performSuccessfulPageLoadClientCallbacks();
            // A web view may have no chrome client, and then only the client callbacks run.
            if (shadowOf(web).getWebChromeClient() != null) {
                shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            }
        }
    }

    private void finish(Entry entry) {
        // Computed before the removal, because afterwards the peek would see the activity
        // underneath.
        boolean wasTop = stack.peek() == entry;
        stack.remove(entry);
        Activity activity = entry.controller.get();
        entry.controller.pause().stop().destroy();
        // Only a finished top hands back a result and resumes the activity below; finishing a
        // lower activity leaves the top as it is.
        if (wasTop && !stack.isEmpty()) {
            Entry under = stack.peek();
            if (entry.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                // The result goes to the activity below before its resume, which is the order
                // Android uses.
                shadowOf(under.controller.get()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            under.controller.resume();
        }
    }

    /**
     * The system web view here runs no page script, so the host makes the call the splash
     * screen's WebGL check page makes: this web view offers no WebGL.
     */
    private void answerWebglCheck() {
        // Only the splash screen loads the check page, and the answer is given once per Device.
        if (webglAnswered || !(top() instanceof com.xy.SplashActivity)) {
            return;
        }
        android.webkit.WebView page = find(top());
        // The page must be exactly the check page, so another page in the same activity gets no
        // answer.
        if (page != null && "file:///android_asset/web/checkWebgl.html".equals(shadowOf(page).getLastLoadedUrl())) {
            webglAnswered = true;
            // A WebView runs bridge calls on its own thread, not the main one.
            Object bridge = shadowOf(page).getJavascriptInterface("JS");
            // A one-element array lets the lambda handler record a failure that the main thread
            // reads after join.
            Throwable[] failure = new Throwable[1];
            Thread binder = new Thread(() -> call(bridge, "hasWebgl", "0"));
            binder.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
            binder.start();
            try {
                // Waiting here keeps the answer from overlapping the rest of the step; the
                // bridge's posted work runs on a later idle.
                binder.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failure[0] != null) {
                // A failure inside the bridge call is rethrown on the caller's thread, where the
                // test or host can report it.
                throw new IllegalStateException(failure[0]);
            }
        }
    }

    /** The game page's bridge object "JS", as the page script sees it. */
    public Object gameBridge() {
        android.webkit.WebView web = gameWebView();
        // Null when the top activity has no web view, or when no interface was added under "JS".
        return web == null ? null : shadowOf(web).getJavascriptInterface("JS");
    }

    public android.webkit.WebView gameWebView() {
        return top() == null ? null : find(top());
    }

    public String gameUrl() {
        android.webkit.WebView web = gameWebView();
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** Calls a bridge method as the page would, with the arguments as strings. */
    public static Object call(Object target, String method, String... args) {
        // getMethods lists public methods, inherited ones included. The first with a matching name
        // and argument count is called, with each argument passed as a String.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    // Lets the call go through even when the bridge's class itself isn't public,
                    // as with an inner or anonymous class.
                    m.setAccessible(true);
                    return m.invoke(target, (Object[]) args);
                } catch (ReflectiveOperationException e) {
                    // An invoke failure wraps the method's own exception; that cause is passed on
                    // so messages name the real error.
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + method + " with " + args.length + " arguments");
    }

    /** The top activity's dialog that shows last, or null. */
    public Dialog dialog() {
        // Dialogs are in the order they were shown, so scanning backwards finds the newest one
        // that still qualifies.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            android.content.Context context = dialog.getContext();
            // Unwraps wrappers such as a themed context down to the activity; the check for
            // Activity stops the unwrapping there, since an activity is itself a ContextWrapper.
            while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            // A dismissed dialog and a dialog of an activity below the top are both skipped.
            if (dialog.isShowing() && context == top()) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps a dialog button, a drop-down item, or a view by id name or text, in that order. */
    public Device tap(String target) {
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            // Buttons must match the target text exactly and be shown; missing buttons give null
            // and are skipped.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                TextView button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.isShown() && target.contentEquals(button.getText())) {
                    button.performClick();
                    return settle(300);
                }
            }
        }
        ListPopupWindow popup = shadowOf(app).getLatestListPopupWindow();
        if (popup != null && popup.isShowing()) {
            for (int i = 0; i < popup.getListView().getCount(); i++) {
                // Items are compared by String.valueOf, so an adapter item matches through its
                // toString text.
                if (target.equals(String.valueOf(popup.getListView().getItemAtPosition(i)))) {
                    popup.performItemClick(i);
                    return settle(300);
                }
            }
        }
        // Falls back to the views of the dialog, then the activity, then the floating item, in the
        // order view() searches them.
        View view = view(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        view.performClick();
        return settle(300);
    }

    public Device type(String target, String text) {
        View view = view(target);
        // Only an EditText accepts text; a TextView with the same name or hint fails here.
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field: " + target);
        }
        ((EditText) view).setText(text);
        return settle(50);
    }

    public Device back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // An open dialog receives back first, as it would on a device, and the activity gets
            // it only when no dialog is open.
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        return settle(300);
    }

    /** A shown view of the top activity, or of the floating item, by id name, text or hint. */
    public View view(String target) {
        // Roots are searched in order, so a dialog's view wins over an activity view with the same
        // id name or text.
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        if (FloatingItem.get() != null) {
            roots.add((View) FloatingItem.get().getView().getParent());
        }
        for (View root : roots) {
            View found = match(root, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View match(View view, String target) {
        // A view that isn't shown is skipped together with its whole subtree; isShown also
        // requires visible ancestors.
        if (!view.isShown()) {
            return null;
        }
        // A view matches by resource entry name, by its text, or by its hint; a null hint becomes
        // "null" here. The search is depth first, with each parent checked before its children.
        if (target.equals(idName(view)) || view instanceof TextView
                && (target.contentEquals(((TextView) view).getText()) || target.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = match(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String idName(View view) {
        try {
            // Ids of 0 or below have no name, and ids that are not resources throw, so both give
            // null.
            return view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first web view of the activity. */
    public static android.webkit.WebView find(Activity activity) {
        return find(activity.getWindow().getDecorView(), android.webkit.WebView.class);
    }

    /**
     * A depth-first pre-order walk that returns the first view of the type, the root itself
     * included.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The toasts shown since the last call, by their text. */
    public List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Starts at the first toast not yet returned, so each toast is reported only once,
        // whichever caller reads it first.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            Toast toast = toasts.get(i);
            View custom = toast.getView();
            TextView text = custom == null ? null : find(custom, TextView.class);
            // A custom toast is read through its first TextView; a plain toast is read from the
            // text its shadow kept.
            texts.add(text != null ? String.valueOf(text.getText()) : toastText(toast));
        }
        toastsSeen = toasts.size();
        return texts;
    }

    private static String toastText(Toast toast) {
        try {
            // The shadow keeps a plain toast's text in a private field, which is read by
            // reflection.
            Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(shadowOf(toast));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the screen shows: the activity, its texts and fields, dialogs, toasts and web pages. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            describe(top.getWindow().getDecorView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        ListPopupWindow popup = shadowOf(app).getLatestListPopupWindow();
        if (popup != null && popup.isShowing()) {
            out.append("-- drop-down\n");
            for (int i = 0; i < popup.getListView().getCount(); i++) {
                out.append("  ").append(popup.getListView().getItemAtPosition(i)).append('\n');
            }
        }
        if (FloatingItem.get() != null && ((View) FloatingItem.get().getView().getParent()).isShown()) {
            out.append("-- floating item at ").append(FloatingItem.get().getX()).append(',').append(FloatingItem.get().getY()).append('\n');
            describe(FloatingItem.get().getView(), out);
        }
        // Uses newToasts, so printing a screen consumes toasts that a later newToasts call will
        // not return again.
        for (String toast : newToasts()) {
            out.append("-- toast: ").append(toast).append('\n');
        }
        for (Intent intent : systemIntents) {
            out.append("-- handed to the system: ").append(intent).append('\n');
        }
        // Each outside intent is printed once. Code that reads systemIntents must do so before
        // screen() runs, and with printScreens set that includes every activity start.
        systemIntents.clear();
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        // A hidden view prints nothing, and neither do its children.
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        // EditText is tested before TextView because it is one. Views without text and without an
        // id on a click listener print nothing, but their children are still described.
        if (view instanceof android.webkit.WebView) {
            out.append("  [web page] ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // An empty field prints its hint in parentheses, so an empty field and its label can
            // be told apart.
            out.append("  [").append(id).append("] ").append(edit.getText().length() > 0 ? edit.getText() : "(" + edit.getHint() + ")").append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append(id != null ? "  [" + id + "]" : "").append('\n');
        } else if (view.hasOnClickListeners() && id != null) {
            out.append("  [").append(id).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
