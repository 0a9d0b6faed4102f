/*
 * Launches MainActvity under Robolectric, follows its started intent into MenuActivity and closes
 * the release note if one is open. It then reads each menu label through the grid's adapter and
 * draws the decor view into a bitmap that is saved as a PNG.
 */
package com.dalvinor.itennismatcher.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The app's start in its host (README): launches MainActvity under Robolectric, follows it into
 * the menu, prints the menu's labels and writes the menu's window to target/menu.png. Not part of
 * the test run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher reaches the menu only through an intent, so the menu activity is built from
        // the intent the shadow recorded.
        MainActvity main = Robolectric.buildActivity(MainActvity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        // The release note shows only when it has not been turned off, so the dialog may be
        // absent.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.release_note_close_button).performClick();
        }
        // Runs the main-looper work queued by setup and by the close click before the window is
        // measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = menu.findViewById(R.id.menuview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("menu: " + ((TextView) cell.findViewById(R.id.menu_name_text_view)).getText());
        }

        View decor = menu.getWindow().getDecorView();
        // In native graphics mode, draw paints real pixels into the bitmap. A decor view with zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream cannot open it
        // unless the target directory already exists.
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/menu.png");
    }
}
