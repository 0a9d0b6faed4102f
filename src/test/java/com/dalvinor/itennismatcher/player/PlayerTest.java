/*
 * Drives the player screens under Robolectric through the shared App helpers: the list screen that
 * adds and deletes players, and the information screen reached by tapping a row. Tests seed data
 * with SQL or by typing into dialogs, then check toasts, list rows, the files in the app's
 * external pictures folder and the chart's entries. Photo picks are simulated by answering the
 * started chooser or camera activity with a JPEG written by writeJpeg. For that reason pickPhoto
 * has to be handed a view whose click starts an activity for result.
 */
package com.dalvinor.itennismatcher.player;

import static com.dalvinor.itennismatcher.App.db;
import static com.dalvinor.itennismatcher.App.dialog;
import static com.dalvinor.itennismatcher.App.fromMenu;
import static com.dalvinor.itennismatcher.App.next;
import static com.dalvinor.itennismatcher.App.ok;
import static com.dalvinor.itennismatcher.App.row;
import static com.dalvinor.itennismatcher.App.string;
import static com.dalvinor.itennismatcher.App.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvinor.itennismatcher.App;
import com.dalvinor.itennismatcher.main.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Bitmap compression, decoding and scaling real, and the photo size
 * assertions depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

    private static ManagePlayerActivity playerScreen() {
        return fromMenu(1, ManagePlayerActivity.class);
    }

    /** Opens the add dialog, types the name and, when asked, confirms. */
    private static Dialog typeName(ManagePlayerActivity screen, String name) {
        screen.findViewById(R.id.add_player_btn).performClick();
        Dialog add = dialog();
        ((EditText) add.findViewById(R.id.input_name)).setText(name);
        // The add button is not pressed here, so callers can pick a photo before confirming.
        return add;
    }

    private static List<String> names(ManagePlayerActivity screen) {
        ListView list = screen.findViewById(R.id.list_manage_player);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each name is read from its row's playerName view in the order the list shows them,
            // which the sorting check relies on.
            names.add(((TextView) row(list, i).findViewById(R.id.playerName)).getText().toString());
        }
        return names;
    }

    private static File pictures(Activity activity) {
        // The app-specific external pictures folder, where a saved player photo is expected as the
        // player's name followed by _photo.jpg.
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** Hands an image file back as the photo chooser's result. */
    private static void pickPhoto(Activity activity, View opener, int width, int height) throws IOException {
        opener.performClick();
        // The opener's click must have started an activity for result, and that intent must be a
        // chooser, or this assertion fails.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File image = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(image, width, height);
        // The image's file URI goes back as the result data, the way a gallery pick would return
        // it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Callers read the image view only after this idle call has returned.
        App.idle();
    }

    private static void writeJpeg(File image, int width, int height) throws IOException {
        // Only the width and height matter to the tests; the solid fill and quality 90 just give a
        // valid JPEG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void addsPlayersSortedAndWarnsOnEmptyOrExistingName() {
        ManagePlayerActivity screen = playerScreen();
        for (String name : new String[]{"Bob", "Alice"}) {
            // Bob is added before Alice so that the sorted order differs from the insertion order.
            typeName(screen, name).findViewById(R.id.pa_add_btn).performClick();
            ok();
        }
        // The toast reflects the last addition.
        assertEquals("Alice was added.", toast());
        assertEquals(List.of("Alice", "Bob"), names(screen));

        // An empty name is refused with a warning toast.
        typeName(screen, "").findViewById(R.id.pa_add_btn).performClick();
        assertEquals(string(R.string.warn_input_name), toast());

        // A name already in the list is refused, and the list keeps its two rows.
        typeName(screen, "Bob").findViewById(R.id.pa_add_btn).performClick();
        assertEquals(string(R.string.warn_already_exist_name), toast());
        assertEquals(List.of("Alice", "Bob"), names(screen));
    }

    @Test
    public void pickedPhotoIsScaledShownAndSavedWithThePlayer() throws IOException {
        ManagePlayerActivity screen = playerScreen();
        Dialog add = typeName(screen, "Cleo");
        // A 480x640 portrait image goes to the add dialog before Cleo is confirmed.
        pickPhoto(screen, add.findViewById(R.id.player_image_view), 480, 640);

        Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.player_image_view)).getDrawable()).getBitmap();
        // decoded sampled down for the 160 px view (160x213), then scaled to 320 wide
        assertEquals(320, shown.getWidth());
        assertEquals(426, shown.getHeight());
        // The prompt text is hidden once a photo is shown.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.regist_photo_text).getVisibility());

        add.findViewById(R.id.pa_add_btn).performClick();
        ok();
        // The photo is written under the player's name once the add button has been pressed and ok
        // has run.
        assertTrue(new File(pictures(screen), "Cleo_photo.jpg").exists());
        // a later player added without a photo gets none
        typeName(screen, "Dora").findViewById(R.id.pa_add_btn).performClick();
        ok();
        assertArrayEquals(new String[]{"Cleo_photo.jpg"}, pictures(screen).list());
        // nor does one whose photo pick was cancelled
        Dialog eve = typeName(screen, "Eve");
        eve.findViewById(R.id.player_image_view).performClick();
        // A cancelled result carries no data, so nothing may be saved for Eve.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        eve.findViewById(R.id.pa_add_btn).performClick();
        ok();
        assertArrayEquals(new String[]{"Cleo_photo.jpg"}, pictures(screen).list());
    }

    @Test
    public void deletesCheckedPlayersWithMembershipsAndPhotos() throws IOException {
        // All three players belong to Club, so deleting them must also remove their
        // group_player_table rows.
        db().execSQL("INSERT INTO group_table (group_name) VALUES ('Club')");
        for (String name : new String[]{"Ann", "Ben", "Cat"}) {
            db().execSQL("INSERT INTO player_table (name) VALUES (?)", new Object[]{name});
            db().execSQL("INSERT INTO group_player_table (group_name, player_name, point, game_count, win_count) VALUES ('Club', ?, 0, 0, 0)", new Object[]{name});
        }
        ManagePlayerActivity screen = playerScreen();
        // Only Ann gets a photo file, so deleting Cat, who has none, must still go through.
        assertTrue(new File(pictures(screen), "Ann_photo.jpg").createNewFile());
        ListView list = screen.findViewById(R.id.list_manage_player);

        screen.findViewById(R.id.del_player_btn).performClick();
        // Deleting with nothing checked only warns.
        assertEquals(string(R.string.warn_no_check_player_to_remove), toast());

        CheckBox all = screen.findViewById(R.id.player_all_check);
        all.performClick();
        // The all box checks every row, the last one included.
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.playerCheck)).isChecked());
        all.performClick();
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.playerCheck)).isChecked());
        // all rows checked by hand: the box then clears them all
        for (int i = 0; i < 3; i++) {
            row(list, i).findViewById(R.id.playerCheck).performClick();
        }
        all.performClick();
        assertFalse(all.isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.playerCheck)).isChecked());

        // Rows are sorted by name, so rows 0 and 2 are Ann and Cat, which leaves Ben.
        row(list, 0).findViewById(R.id.playerCheck).performClick();
        row(list, 2).findViewById(R.id.playerCheck).performClick();
        screen.findViewById(R.id.del_player_btn).performClick();
        ok();

        assertEquals(List.of("Ben"), names(screen));
        Cursor members = db().rawQuery("SELECT player_name FROM group_player_table", null);
        // Only Ben's membership row remains.
        assertEquals(1, members.getCount());
        assertFalse(new File(pictures(screen), "Ann_photo.jpg").exists());
    }

    @Test
    public void helpButtonShowsThePlayerHelp() {
        ManagePlayerActivity screen = playerScreen();
        screen.findViewById(R.id.player_mgmt_help_button).performClick();
        Dialog help = dialog();
        // The help dialog is identified by its title text.
        assertEquals(string(R.string.player_managment_help_title), ((TextView) help.findViewById(R.id.help_title_text_view)).getText().toString());
        help.findViewById(R.id.help_close_button).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void informationScreenShowsRanksWinRateBestRankChartAndRefreshesPhoto() throws IOException {
        // Each entry is name, point, win_count and game_count, matching the insert below; Alice
        // wins 3 of 4 games (75%) and has the top 50 points, which makes her rank 1.
        String[][] players = {{"Alice", "50", "3", "4"}, {"Bob", "40", "1", "4"}, {"Carl", "40", "0", "4"}, {"Dan", "30", "0", "0"}};
        db().execSQL("INSERT INTO group_table (group_name) VALUES ('Club')");
        for (String[] p : players) {
            db().execSQL("INSERT INTO player_table (name) VALUES (?)", new Object[]{p[0]});
            // The array is bound whole: its first element fills player_name and the other three
            // fill the counts.
            db().execSQL("INSERT INTO group_player_table (group_name, player_name, point, win_count, game_count) VALUES ('Club', ?, ?, ?, ?)", p);
        }
        // Three Club matches in date order; their names select the result files written below.
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, state, match_type) VALUES ('Spring', 'Club', '2026-03-05', 2, 0)");
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, state, match_type) VALUES ('April', 'Club', '2026-04-10', 2, 0)");
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, state, match_type) VALUES ('May', 'Club', '2026-05-02', 2, 0)");
        ManagePlayerActivity list = playerScreen();
        // Each result file is named after the group and the match. Alice is the third line in
        // Spring and the first in April, which gives her chart ranks 3 and 1 and her best rank 1
        // at April.
        try (FileWriter w = new FileWriter(new File(list.getFilesDir(), "result_match_Club_Spring"))) {
            w.write("Bob:30:0\nCarl:30:0\nAlice:20:0\nDan:10:0\n");
        }
        try (FileWriter w = new FileWriter(new File(list.getFilesDir(), "result_match_Club_April"))) {
            w.write("Alice:50:2\nBob:40:-1\nCarl:40:-1\nDan:30:0\n");
        }
        // a match that Alice is not in counts for neither her chart nor her best rank
        try (FileWriter w = new FileWriter(new File(list.getFilesDir(), "result_match_Club_May"))) {
            w.write("Bob:60:0\n");
        }

        // Row 0 is Alice, since the list is sorted by name.
        row(list.findViewById(R.id.list_manage_player), 0).performClick();
        PlayerInformationActivity info = next(list, PlayerInformationActivity.class);

        assertEquals("Alice", ((TextView) info.findViewById(R.id.playerName)).getText().toString());
        assertEquals("Club", ((Spinner) info.findViewById(R.id.player_info_group_spinner)).getSelectedItem());
        assertEquals("1", text(info, R.id.currentRankingNumberText));
        assertTrue(text(info, R.id.currentRankingPostfixText).contains("50"));
        // 3 wins out of 4 games.
        assertEquals("75%", text(info, R.id.win_percent_textview));
        int[] bars = {R.id.ten_color_imageview, R.id.twenty_color_imageview, R.id.thirty_color_imageview, R.id.forty_color_imageview,
                R.id.fifty_color_imageview, R.id.sixty_color_imageview, R.id.seventy_color_imageview, R.id.eighty_color_imageview,
                R.id.ninety_color_imageview, R.id.hundred_color_imageview};
        for (int i = 0; i < bars.length; i++) {
            // At 75%, the first eight of the ten bars show and the last two stay invisible.
            assertEquals("bar " + i, i < 8 ? View.VISIBLE : View.INVISIBLE, info.findViewById(bars[i]).getVisibility());
        }
        assertEquals("1", text(info, R.id.bestRankingNumberText));
        // The best rank came from April and is shown as month and day.
        assertEquals("(04/10)", text(info, R.id.bestRankingPostfixText));

        LineChart chart = info.findViewById(R.id.player_history_chart);
        // The entries are rank 3 at Spring, then rank 1 at April, at x 0 and 1; May is left out.
        assertEntries(chart, 3, 1);
        // The axis is inverted so that rank 1 is drawn at the top.
        assertTrue(chart.getAxisLeft().isInverted());
        // The x formatter maps each entry index to its match's date as month/day.
        assertEquals("03/05", chart.getXAxis().getValueFormatter().getFormattedValue(0, chart.getXAxis()));
        assertEquals("04/10", chart.getXAxis().getValueFormatter().getFormattedValue(1, chart.getXAxis()));

        ((RadioButton) info.findViewById(R.id.history_point_radio)).setChecked(true);
        // The point chart takes the second field of Alice's lines, 20 then 50, on an axis that is
        // not inverted.
        assertEntries(chart, 20, 50);
        assertFalse(chart.getAxisLeft().isInverted());
        assertEquals(string(R.string.label_point_change_graph), text(info, R.id.history_graph_name));

        // The refresh link saves the new photo at once, with no confirm step.
        pickPhoto(info, info.findViewById(R.id.refresh_photo_text), 480, 640);
        Bitmap refreshed = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.player_image_view)).getDrawable()).getBitmap();
        assertEquals(320, refreshed.getWidth());
        // The same 480x640 image gives a height of 427 here, where the add dialog gave 426.
        assertEquals(427, refreshed.getHeight());
        assertArrayEquals(new String[]{"Alice_photo.jpg"}, pictures(info).list());

        // a camera that writes the shot itself may hand back an intent without a URI
        info.findViewById(R.id.refresh_photo_text).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        // The click must already have created the temp file in the pictures folder, or the [0]
        // fails; the shot is written into it as a 640x480 landscape image.
        writeJpeg(pictures(info).listFiles((dir, name) -> name.startsWith("player_temp_photo_"))[0], 640, 480);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
        refreshed = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.player_image_view)).getDrawable()).getBitmap();
        assertEquals(240, refreshed.getHeight());
        // The temp file is gone afterwards, leaving only Alice's photo.
        assertArrayEquals(new String[]{"Alice_photo.jpg"}, pictures(info).list());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertEntries(LineChart chart, float... ys) {
        // Reads the single data set the chart holds.
        List<Entry> entries = chart.getData().getDataSet().getEntries();
        assertEquals(ys.length, entries.size());
        for (int i = 0; i < ys.length; i++) {
            // Each x must equal its entry's index exactly, so entries are placed by order and not
            // by date.
            assertEquals(i, entries.get(i).getX(), 0);
            assertEquals(ys[i], entries.get(i).getY(), 0);
        }
    }
}
