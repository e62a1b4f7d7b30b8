/*
 * Launches the app inside a Robolectric test and reports what its first screen shows. The steps in
 * start run in a fixed order: the server is up and any earlier SessionManager is cleared before
 * the launcher activity is built. The language dialog must exist before its list is clicked, and
 * the picture waits until hasProduct finds a filled product title.
 */
package ee.syrenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ee.syrenor.activity.MainActivity;

/**
 * The start command (not a test; run it with {@code mvn -B test -Dtest=StartApp}): starts the
 * stand-in server and the app from the manifest's launcher, answers the first-run language question
 * with English, waits until the store home shows products, prints the texts on the screen and
 * writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server: " + ShopTestSupport.startServer());
        // The launcher activity is resolved through the package manager from the manifest, rather
        // than naming MainActivity directly.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        // First run: the language picker. The user taps English.
        ShopTestSupport.waitUntil("the language picker", () -> ShadowDialog.getLatestDialog() != null);
        ListView languages = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(languages).performItemClick(1);
        // If the language choice started another activity, a MainActivity is built from that
        // intent whatever class it names, and the first activity is no longer used; otherwise the
        // first activity stays.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        if (restart != null) {
            activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        }

        // The variable activity is reassigned above, so the lambda below captures this final local
        // instead.
        final View root = activity.getWindow().getDecorView();
        ShopTestSupport.waitUntil("products on the store home", () -> hasProduct(root));

        System.out.println("---- texts on the screen ----");
        printTexts(root);

        // At xhdpi one dp is two pixels, so a decor view filling the 360 by 640 dp screen gives a
        // 720 by 1280 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory is not created
        // here, so the stream fails if that directory is missing.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screen written to " + png.getAbsolutePath());
    }

    private static boolean hasProduct(View view) {
        // The cast assumes this id belongs to a TextView; an empty or hidden title keeps the wait
        // going.
        if (view.getId() == R.id.text_store_item_1_main && view.isShown() && ((TextView) view).length() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasProduct(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        // A view with no visible area, such as one clipped out of a list, is skipped together with
        // all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
