/*
 * Tests the menu's export (position 4) and import (position 5) as a round trip and with hand-built
 * archives. Export writes a <group>_data.zip into the cache folder and shares it through a chooser
 * wrapping ACTION_SEND with a content URI. Import is driven by returning a file URI as the
 * document picker's result. Tables are compared as one joined string per row, taken before export
 * and after import.
 */
package com.dalvinor.itennismatcher.main;

import static com.dalvinor.itennismatcher.App.db;
import static com.dalvinor.itennismatcher.App.dialog;
import static com.dalvinor.itennismatcher.App.menu;
import static com.dalvinor.itennismatcher.App.ok;
import static com.dalvinor.itennismatcher.App.string;
import static com.dalvinor.itennismatcher.App.toast;
import static com.dalvinor.itennismatcher.App.column;
import static com.dalvinor.itennismatcher.App.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    private static void tap(MenuActivity menu, int position) {
        ((GridView) menu.findViewById(R.id.menuview)).performItemClick(null, position, position);
    }

    /** Taps import and hands the file back as the document picker's result. */
    private static void importFile(MenuActivity menu, File file) {
        // Tapping import starts an activity for a result; that request is replayed with RESULT_OK
        // and the file's URI as its data.
        tap(menu, 5);
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Each query joins a row's columns with ':' so whole table contents compare as lists of
     * strings.
     */
    private static final String PLAYERS = "SELECT group_name || ':' || player_name || ':' || point || ':' || game_count || ':' || win_count FROM group_player_table ORDER BY player_name";
    private static final String MATCHES = "SELECT group_name || ':' || match_name || ':' || match_date || ':' || state || ':' || match_type FROM manage_match_table";
    private static final String HISTORY = "SELECT match_name || ':' || match_information || ':' || first_team_score || ':' || second_team_score || ':' || first_team_added_point || ':' || second_team_added_point FROM match_history_table";

    @Test
    public void exportedGroupComesBackIntoAClearedDatabase() throws Exception {
        MenuActivity menu = menu();
        tap(menu, 4);
        dialog().findViewById(R.id.export_data_button).performClick();
        // Exporting with no group at all only warns.
        assertEquals(string(R.string.warn_not_exist_group), toast());
        dialog().dismiss();

        group("Club", new Object[][]{{"Ann", 44}, {"Ben", 30}, {"Cid", 12}, {"Dan", 5}});
        // Two matches for the same group: Spring with state 2 and Open with state 0.
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, state, match_type) VALUES ('Spring', 'Club', '2026-03-05', 2, 0)");
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, state, match_type) VALUES ('Open', 'Club', '2026-04-01', 0, 0)");
        db().execSQL("INSERT INTO match_history_table (group_name, match_name, match_information, first_team_score, second_team_score, first_team_added_point, second_team_added_point) "
                + "VALUES ('Club', 'Spring', 'Ann=44:Dan=5:Ben=30:Cid=12', 6, 3, 22, -11)");
        File result = new File(menu.getFilesDir(), "result_match_Club_Spring");
        // A result file and a photo in the external pictures folder must travel in the zip as
        // well.
        Files.write(result.toPath(), List.of("Ann:44:-1", "Ben:30:1"));
        File photo = new File(menu.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Ann_photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        List<String> players = column(PLAYERS);
        // Snapshots taken before export, to compare with after import.
        List<String> history = column(HISTORY);

        tap(menu, 4);
        Dialog export = dialog();
        export.findViewById(R.id.export_data_button).performClick();
        ok();
        File zip = new File(menu.getCacheDir(), "Club_data.zip");
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Only base names are compared, since getName drops any folder path inside an
                // entry name.
                entries.add(new File(e.getName()).getName());
            }
        }
        entries.sort(null);
        assertEquals(List.of("Ann_photo.jpg", "export_group_player_file", "export_history_list_file", "export_match_list_file",
                "result_match_Club_Spring"), entries);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The shared stream is a content URI under the app's own FileProvider authority.
        assertEquals("com.dalvinor.itennismatcher", shared.getAuthority());
        // The export dialog closes once sharing has started.
        assertFalse(export.isShowing());

        File picked = new File(menu.getCacheDir(), "picked.zip");
        // Renaming the zip means the import cannot depend on the export's own file name.
        assertTrue(zip.renameTo(picked));
        db().execSQL("DELETE FROM group_table");
        db().execSQL("DELETE FROM player_table");
        // The group and player tables are emptied and the result file and photo deleted, so the
        // import has to restore each of them.
        assertTrue(result.delete() && photo.delete());

        importFile(menu, picked);
        assertEquals(string(R.string.notify_success_to_import), toast());
        assertEquals(players, column(PLAYERS));
        // After import only the finished match Spring is listed; Open, with state 0, does not come
        // back.
        assertEquals(List.of("Club:Spring:2026-03-05:2:0"), column(MATCHES));
        assertEquals(history, column(HISTORY));
        assertEquals(List.of("Ann:44:-1", "Ben:30:1"), Files.readAllLines(result.toPath()));
        // The result file returns with its lines unchanged and the photo exists again.
        assertTrue(photo.exists());

        // a file that is no export zip still fails after a good import, and brings nothing back
        db().execSQL("DELETE FROM group_table");
        File text = new File(menu.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), List.of("not a zip"));
        importFile(menu, text);
        assertEquals(string(R.string.notify_fail_to_import), toast());
        assertTrue(column("SELECT group_name FROM group_table").isEmpty());
    }

    @Test
    public void anArchiveFromElsewhereKeepsItsNamesAndTouchesNoOtherFile() throws Exception {
        MenuActivity menu = menu();
        File kept = new File(menu.getFilesDir(), "notes.txt");
        // A file of the app's own that the archive below tries to overwrite.
        Files.write(kept.toPath(), List.of("mine"));
        File picked = new File(menu.getCacheDir(), "picked.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(picked))) {
            // Names contain apostrophes, and the fourth entry is named with the absolute path of
            // the kept file.
            String[][] entries = {{"export_group_player_file", "Kid's Club\nO'Neil,40,3,2\n"},
                    {"export_match_list_file", "0,Fall's,2026-10-01\n"},
                    {"export_history_list_file", "Fall's,O'Neil=40:Ann=1:Ben=2:Cid=3,6,2,10,-5\n"},
                    {kept.getAbsolutePath(), "theirs"}};
            for (String[] e : entries) {
                out.putNextEntry(new ZipEntry(e[0]));
                out.write(e[1].getBytes());
            }
        }
        importFile(menu, picked);
        assertEquals(string(R.string.notify_success_to_import), toast());
        // The player file's first line gives the group, and each later line gives name, points,
        // games and wins.
        assertEquals(List.of("Kid's Club:O'Neil:40:3:2"), column(PLAYERS));
        // A match line gives type, name and date; the imported match is stored with state 2.
        assertEquals(List.of("Kid's Club:Fall's:2026-10-01:2:0"), column(MATCHES));
        // A history line gives match name, information, both scores and both added amounts, in
        // that order.
        assertEquals(List.of("Fall's:O'Neil=40:Ann=1:Ben=2:Cid=3:6:2:10:-5"), column(HISTORY));
        // The entry named with the kept file's path does not change that file.
        assertEquals(List.of("mine"), Files.readAllLines(kept.toPath()));
    }

    @Test
    public void aFileThatIsNoExportZipFailsToImport() throws Exception {
        MenuActivity menu = menu();
        File text = new File(menu.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), List.of("not a zip"));
        importFile(menu, text);
        assertEquals(string(R.string.notify_fail_to_import), toast());
        // Even in a fresh database, a plain text file fails to import and adds no group.
        assertTrue(column("SELECT group_name FROM group_table").isEmpty());
    }
}
