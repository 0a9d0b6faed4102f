package com.dalvinor.itennismatcher.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. Works out the popup size from the display, then opens the menu, which is the
 * screen the user stays on.
 */
public class MainActvity extends AppCompatActivity {

    private static int popup_width;
    private static int popup_height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Popups take 90 % of the width and 80 % of the height of the display.
        popup_width = size.x * 9 / 10;
        popup_height = size.y * 8 / 10;

        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }

    public static int getPopup_width() {
        return popup_width;
    }

    public static int getPopup_height() {
        return popup_height;
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
