/*
 * main passes its arguments through a system property and runs start as a single JUnit test,
 * exiting 0 on success and 1 on failure. start chooses the activity and builds its extras from the
 * arguments, sets it up, draws its window and any showing dialog into one bitmap, and writes the
 * PNG. printTexts then walks the visible views depth-first and prints each non-empty text.
 */
package com.calvavik.akl.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric as its host: the launcher activity, or the activity named in the
 * first argument followed by key=value extras; saves a screenshot to target/start.png and prints
 * the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    public static void main(String[] a) {
        // The test runs in Robolectric's class loader, with its own statics: the arguments go as a property.
        System.setProperty("start.args", String.join("\n", a));
        Result r = new JUnitCore().run(Start.class);
        // Failures are printed here, since nothing else reports them.
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // An empty property means no arguments.
        String[] args = System.getProperty("start.args", "").isEmpty() ? new String[0] : System.getProperty("start.args").split("\n");
        String name = null;
        int first = 0;
        // A first argument without "=" names the activity; a name without a dot is taken from the
        // activity package, so "MainActivity" becomes
        // com.calvavik.akl.video.activity.MainActivity.
        if (args.length > 0 && !args[0].contains("=")) {
            name = args[0].contains(".") ? args[0] : "com.calvavik.akl.video.activity." + args[0];
            first = 1;
        } else {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            Intent main = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            // Falls back to the first declared activity when there is no launch intent.
            name = main != null ? main.getComponent().getClassName() : info.activities[0].name;
        }
        // the host's shared storage, which the storage checks look at
        ShadowEnvironment.addExternalDir("sdcard");
        Intent intent = new Intent();
        for (int i = first; i < args.length; i++) {
            // The limit of 2 keeps later "=" in the value: "url=a=b" gives key url and value
            // "a=b".
            String[] kv = args[i].split("=", 2);
            // Only an optional minus and digits make an int extra, e.g. "n=-3"; a value beyond int
            // range makes parseInt throw.
            if (kv[1].matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs what setup left on the main looper before the window is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (top != null) {
            // A translucent black veil over the screen, then the dialog drawn centred on top of
            // it.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + " (screenshot: target/start.png)");
        printTexts(root);
        if (top != null) {
            System.out.println("Dialog:");
            printTexts(top);
        }
    }

    private static void printTexts(View view) {
        // Skips hidden views and views with no visible area on screen, together with all their
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        try {
            // TextView, and views such as QMUI's title that are not TextViews but have a getText()
            Object text = view.getClass().getMethod("getText").invoke(view);
            if (text instanceof CharSequence && ((CharSequence) text).length() > 0) {
                System.out.println("  " + text);
            }
        } catch (ReflectiveOperationException ignored) {
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
