package com.dalvinor.itennismatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.dalvinor.itennismatcher.main.MainActvity;
import com.dalvinor.itennismatcher.main.MenuActivity;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Drives the app as a user does: from its launcher through the menu into each screen. */
public final class App {

    private App() {
    }

    /** Starts MainActvity, follows it into the menu and closes the release note. */
    public static MenuActivity menu() {
        forgetFileProviderRoots();
        // the app leaves its cursors to the collector; keep the log to what matters
        dalvik.system.CloseGuard.setEnabled(false);
        MainActvity main = Robolectric.buildActivity(MainActvity.class).setup().get();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Dialog note = ShadowDialog.getLatestDialog();
        if (note != null && note.isShowing()) {
            note.findViewById(R.id.release_note_close_button).performClick();
        }
        return menu;
    }

    /** FileProvider caches its roots in a static map, which outlives each test's own folders. */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a menu entry and starts the screen it opens. */
    public static <T extends Activity> T fromMenu(int position, Class<T> screen) {
        MenuActivity menu = menu();
        GridView grid = menu.findViewById(R.id.menuview);
        grid.performItemClick(null, position, position);
        return next(menu, screen);
    }

    /** Starts the activity that {@code from} asked for last, which must be {@code screen}. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return nextController(from, screen).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Leaves a screen and comes back to it, as after a screen it opened has finished. */
    public static void comeBack(ActivityController<?> controller) {
        controller.pause().stop().restart().start().resume();
        idle();
    }

    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the newest alert. */
    public static void ok() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view of a list position, made by the list's own adapter. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static DalviNorDBHelper helper;

    /** The app's database, through one helper per test's application. */
    public static SQLiteDatabase db() {
        if (helper == null || helper.getWritableDatabase().getPath() == null
                || !helper.getWritableDatabase().getPath().startsWith(RuntimeEnvironment.getApplication().getDataDir().getPath())) {
            helper = new DalviNorDBHelper(RuntimeEnvironment.getApplication());
        }
        return helper.getWritableDatabase();
    }

    /** A group whose players, each {name, point}, have played 2 games and won 1. */
    public static void group(String group, Object[][] players) {
        db().execSQL("INSERT INTO group_table (group_name) VALUES (?)", new Object[]{group});
        for (Object[] p : players) {
            db().execSQL("INSERT OR IGNORE INTO player_table (name) VALUES (?)", new Object[]{p[0]});
            db().execSQL("INSERT INTO group_player_table (group_name, player_name, point, game_count, win_count) VALUES (?, ?, ?, 2, 1)",
                    new Object[]{group, p[0], p[1]});
        }
    }

    /** The first column of a query's rows. */
    public static List<String> column(String sql) {
        Cursor c = db().rawQuery(sql, null);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        return values;
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
