/*
 * Host part (Robolectric plays the device): starts the API stand-in, prepares storage the way a
 * phone has it, launches the app from its launcher the way the manifest and intents chain it, and
 * lets the main looper run while the app's AsyncTasks talk to the stand-in.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.solverex.ai.R;
import com.solverex.ai.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    public static final int PORT = 8866;

    private AppHost() {
    }

    /** The API stand-in on this machine, the address server_address_formal names. */
    public static ApiServer server() {
        return ApiServer.start(PORT);
    }

    /** A phone with mounted storage that has room, and the app's deferred init run. */
    public static Application device() {
        server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory().getAbsolutePath(), 100000, 50000, 50000);
        idle();
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher, then the activity it starts, with the replies of its first requests. */
    public static ActivityController<? extends Activity> launch() {
        device();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        return follow(welcome.get());
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next).setup();
            settle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock and main looper run on by {@code ms}. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the app's background requests run until cond holds (10 s at most). */
    public static boolean await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            pass(20);
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs until no request of the app is in flight for a short while. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            pass(20);
            if (ApiServer.busy() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }

    /**
     * Calls the API stand-in as the user with {@code token}: a form of kv (name, value, ...), or a
     * multipart body with a file part when file is given. Returns the reply's text.
     */
    public static String api(String token, String path, byte[] file, String... kv) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
            c.setDoOutput(true);
            String[] all = Arrays.copyOf(kv, kv.length + 2);
            all[kv.length] = "token";
            all[kv.length + 1] = token;
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < all.length; i += 2) {
                form.append(file == null ? (i > 0 ? "&" : "") + all[i] + "=" + URLEncoder.encode(all[i + 1], "UTF-8")
                        : "--b0\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"\r\n\r\n" + all[i + 1] + "\r\n");
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(form.toString().getBytes(StandardCharsets.UTF_8));
            if (file != null) {
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
                body.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                body.write(file);
                body.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            c.getOutputStream().write(body.toByteArray());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the latest toast (ToastUtils shows its text in a custom view). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        if (v != null && v.findViewById(R.id.message) != null) {
            return ((TextView) v.findViewById(R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the activity's window into a PNG. */
    public static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
