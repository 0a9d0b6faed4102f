/*
 * Runs the app's main menu: a grid whose positions either start other screens or run the export
 * and import of one group's data, along with permission requests, a release note shown once per
 * version and an exit confirmation. Export reads the group's player standings, completed matches
 * and match history from SQLite into three comma-separated cache files. It zips them together with
 * matching player photos and match result files, then offers the zip through a share chooser.
 * Import lets the user pick a document, unzips its entries into the cache, files or pictures
 * folder by file name, then reads the player list, match list and history list in that order,
 * inserting or updating rows. The file name constants tie the two directions together: import
 * expects exactly the names and line layouts that export writes.
 */
package com.dalvinor.itennismatcher.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalvinor.itennismatcher.group.ManageGroupActivity;
import com.dalvinor.itennismatcher.main.db.DeleteQueryGenerator;
import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.InsertQueryGenerator;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;
import com.dalvinor.itennismatcher.main.db.UpdateQueryGenerator;
import com.dalvinor.itennismatcher.match.MatchListActivity;
import com.dalvinor.itennismatcher.player.ManagePlayerActivity;
import com.dalvinor.itennismatcher.point.ManagePointActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Keeps the export dialog and the release-note state across callbacks; one instance drives both
 * export and import.
 */
public class MenuActivity extends AppCompatActivity {

    /**
     * Grid positions of the menu items: the click handler compares the tapped zero-based position
     * with these values, and any position not listed opens the version screen.
     */
    private static final int MANAGE_MATCH = 0;
    private static final int MANAGE_PLAYER = 1;
    private static final int MANAGE_GROUP = 2;
    private static final int SHOW_RANKING = 3;
    private static final int EXPORT_DATA = 4;
    private static final int IMPORT_DATA = 5;
    private static final int MANAGE_POINT_TABLE = 6;
    /**
     * Request codes sent with the two permission requests in onCreate, one code for each
     * permission.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 0;
    public static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Replaced each time exportData runs; the confirm handler dismisses it once the share chooser
     * has started.
     */
    private Dialog exportDialog = null;

    /**
     * Fixed names of the three comma-separated lists inside an export zip; import finds and routes
     * entries by exactly these names, so renaming one stops zips made with the old name from
     * importing.
     */
    private static final String EXPORT_GROUP_PLAYER_FILE = "export_group_player_file";
    private static final String EXPORT_MATCH_LIST_FILE = "export_match_list_file";
    private static final String EXPORT_HISTORY_LIST_FILE = "export_history_list_file";

    /**
     * Request code for the document picker; onActivityResult acts only on results that carry it
     * together with RESULT_OK.
     */
    private static final int READ_REQUEST_CODE = 0;
    /**
     * Chunk size for the copy loops in zipping and unzipping and for the buffered file input
     * stream.
     */
    private static final int BUFFER_SIZE = 8192;

    private MenuAdapter menuAdapter;
    /**
     * Guards onStart so the release-note check runs once per activity instance rather than on
     * every return from another screen.
     */
    private boolean isReleaseNoteShow = false;

    /**
     * Marker file names of the form release_<number>, set in onCreate before onStart reads
     * curRelVerFilePath.
     */
    private String oldRelVerFilePath;
    private String curRelVerFilePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        // Camera permission is requested only when it is not granted and the platform reports that
        // no rationale is needed; when a rationale would be shown, no request is made here and the
        // permission stays denied.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }

        // Storage permission follows the same rule, so a fresh install can show both prompts one
        // after the other.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
            }
        }

        GridView menuView = (GridView) findViewById(R.id.menuview);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        menuAdapter = new MenuAdapter(this);
        menuView.setAdapter(menuAdapter);
        // Export and import run inside this activity; every other item starts a separate screen
        // through startMenuActivity.
        menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case MANAGE_MATCH:
                        startMenuActivity(MatchListActivity.class);
                        break;
                    case MANAGE_PLAYER:
                        startMenuActivity(ManagePlayerActivity.class);
                        break;
                    case MANAGE_GROUP:
                        startMenuActivity(ManageGroupActivity.class);
                        break;
                    case SHOW_RANKING:
                        startMenuActivity(ShowRankingActivity.class);
                        break;
                    case EXPORT_DATA:
                        exportData();
                        break;
                    case IMPORT_DATA:
                        importData();
                        break;
                    case MANAGE_POINT_TABLE:
                        startMenuActivity(ManagePointActivity.class);
                        break;
                    // Any position beyond the listed constants, for example a later grid item,
                    // opens the version screen.
                    default:
                        startMenuActivity(ShowVersionActivity.class);
                        break;
                }
            }
        });

        // Takes the second dot-separated part of the version string as a number: "1.5.2" splits
        // into 1, 5 and 2, which gives 5.
        int curVersion = Integer.parseInt(getResources().getString(R.string.version_info).split("\\.")[1]);
        // With 5 as the current number, release_4 is deleted, so a marker left by the previous
        // release cannot keep the note hidden.
        oldRelVerFilePath = "release_" + (curVersion-1);
        File oldRelVerFile = new File(getFilesDir(), oldRelVerFilePath);
        if (oldRelVerFile.exists()) {
            oldRelVerFile.delete();
        }
        // release_5 in the same example; showReleaseNote looks for this file in the app's files
        // folder.
        curRelVerFilePath = "release_" + curVersion;
    }

    /**
     * Fills a native ad view: it binds the headline and icon subviews by id, sets the headline
     * text, hides the icon when the ad has none and shows it otherwise, then attaches the ad only
     * after the subviews are filled.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Starts the given activity from this menu; any exception during the launch is printed and
     * swallowed, which leaves the user on the menu.
     */
    private void startMenuActivity(Class activityClass) {
        try {
            Intent intent = new Intent(MenuActivity.this, activityClass);
            MenuActivity.this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the group name as the first line, then one line per member as name,point,games,wins,
     * adding each member's photo to the zip list while scanning. The import side reads the first
     * line as the group and splits each later line at its last three commas.
     */
    private void exportPlayerGroupTableInfo(String groupName, SQLiteDatabase database, BufferedWriter writer, List<File> zipFileList) throws IOException {
        writer.write(groupName);
        writer.newLine();

        QueryGeneratable queryGeneratable = new SelectQueryGenerator();
        queryGeneratable.addElement("player_name");
        queryGeneratable.addElement("point");
        queryGeneratable.addElement("game_count");
        queryGeneratable.addElement("win_count");
        queryGeneratable.addTable("group_player_table");
        queryGeneratable.addCondition("group_name = ?");

        Cursor c = database.rawQuery(queryGeneratable.getQuery(), new String[]{groupName});

        // Lists the external pictures folder once; a member's photo matches only by the exact name
        // <player>_photo.jpg, so player Kim needs Kim_photo.jpg.
        File[] pictures = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsoluteFile().listFiles();
        while (c.moveToNext()) {
            String playerName = c.getString(0);
            for (File f : pictures) {
                if (f.getName().equals(playerName + "_photo.jpg")) {
                    zipFileList.add(f);
                }
            }
            writer.write(playerName);
            writer.write(",");
            writer.write(String.valueOf(c.getInt(1)));
            writer.write(",");
            writer.write(String.valueOf(c.getInt(2)));
            writer.write(",");
            writer.write(String.valueOf(c.getInt(3)));
            writer.newLine();
        }
        c.close();
    }

    /**
     * Writes one line per history row of the group as
     * match,information,score1,score2,added1,added2, with no header line and no files collected.
     * Import cuts the match at the first comma and the numbers at the last four, so only the
     * information field may contain commas.
     */
    private void exportHistoryTableInfo(String groupName, SQLiteDatabase database, BufferedWriter writer) throws IOException {
        QueryGeneratable queryGeneratable = new SelectQueryGenerator();
        queryGeneratable.addElement("match_name");
        queryGeneratable.addElement("match_information");
        queryGeneratable.addElement("first_team_score");
        queryGeneratable.addElement("second_team_score");
        queryGeneratable.addElement("first_team_added_point");
        queryGeneratable.addElement("second_team_added_point");
        queryGeneratable.addTable("match_history_table");
        queryGeneratable.addCondition("group_name = ?");

        Cursor c = database.rawQuery(queryGeneratable.getQuery(), new String[]{groupName});

        while (c.moveToNext()) {
            writer.write(c.getString(0));
            writer.write(",");
            writer.write(c.getString(1));
            writer.write(",");
            writer.write(String.valueOf(c.getInt(2)));
            writer.write(",");
            writer.write(String.valueOf(c.getInt(3)));
            writer.write(",");
            writer.write(String.valueOf(c.getInt(4)));
            writer.write(",");
            writer.write(String.valueOf(c.getInt(5)));
            writer.newLine();
        }
        c.close();
    }

    /**
     * Writes one type,name,date line per completed match of the group in ascending id order, and
     * queues each match's result file from the files folder for the zip.
     */
    private void exportMatchTableInfo(String groupName, SQLiteDatabase database, BufferedWriter writer, List<File> zipFileList) throws IOException {
        QueryGeneratable queryGeneratable = new SelectQueryGenerator();
        queryGeneratable.addElement("match_type");
        queryGeneratable.addElement("match_name");
        queryGeneratable.addElement("match_date");
        queryGeneratable.addTable("manage_match_table");
        queryGeneratable.addCondition("group_name = ?");
        // The state is joined into the text as a constant instead of being bound, so the query
        // still binds only the group name.
        queryGeneratable.addCondition("state = " + DalviNorDBConstants.STATE_COMPLETED);
        queryGeneratable.addOrdering("id", SelectQueryGenerator.ASC);

        Cursor c = database.rawQuery(queryGeneratable.getQuery(), new String[]{groupName});

        File[] existFiles = this.getFilesDir().getAbsoluteFile().listFiles();

        while (c.moveToNext()) {
            String matchName = c.getString(1);

            for (File f : existFiles) {
                // Result files are named result_match_<group>_<match>: group Club and match Final
                // give result_match_Club_Final, and import sends any entry with this prefix back
                // to the files folder.
                if (f.getName().equals("result_match_" + groupName + "_" + matchName)) {
                    zipFileList.add(f);
                }
            }

            writer.write(String.valueOf(c.getInt(0)));
            writer.write(",");
            writer.write(matchName);
            writer.write(",");
            writer.write(c.getString(2));
            writer.newLine();
        }
        c.close();
    }

    /**
     * Copies each file into its own zip entry and recurses into directories. Entries are named by
     * the file's absolute path, and import keeps only the last path component, so the folder part
     * does not matter on the way back.
     */
    private void zipFile(ZipOutputStream zipOutputStream, File[] files) throws IOException {
        for (File file : files) {
            if (file.isDirectory() == false) {
                // One buffer serves each file's reads; each write copies only the count bytes that
                // the read filled.
                byte[] data = new byte[BUFFER_SIZE];

                try (BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file.getPath()), BUFFER_SIZE)) {
                    ZipEntry entry = new ZipEntry(file.getAbsolutePath());
                    zipOutputStream.putNextEntry(entry);

                    int count = -1;
                    while ((count = bi.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }
                }
            } else {
                zipFile(zipOutputStream, file.listFiles());
            }
        }
    }

    /**
     * Opens a dialog with a spinner of every group name and an export button. Confirming writes
     * the group's three lists to the cache, zips them with the related photos and result files,
     * deletes the plain lists and hands the zip to a share chooser.
     */
    private void exportData() {
        exportDialog = new Dialog(this);
        exportDialog.setContentView(R.layout.export_group_layout);
        Spinner exportGroupSpinner = (Spinner)exportDialog.findViewById(R.id.export_group_spinner);

        // This readable database stays open and is captured by the confirm handler, so the export
        // queries run on it later, after the user confirms.
        SQLiteDatabase database = new DalviNorDBHelper(this).getReadableDatabase();
        QueryGeneratable queryGeneratable = new SelectQueryGenerator();
        queryGeneratable.addElement("group_name");
        queryGeneratable.addTable("group_table");

        Cursor cursor = database.rawQuery(queryGeneratable.getQuery(), null);
        List<String> groupNames = new ArrayList<>();

        while (cursor.moveToNext()) {
            groupNames.add(cursor.getString(0));
        }
        cursor.close();

        exportGroupSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, groupNames));
        Button exportDataButton = (Button)exportDialog.findViewById(R.id.export_data_button);
        exportDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no groups the spinner has no selection, so the button only shows a warning.
                if (exportGroupSpinner.getSelectedItem() == null) {
                    Toast.makeText(MenuActivity.this, getResources().getString(R.string.warn_not_exist_group), Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);

                // Filled while the lists are written: photos, the player list, result files, the
                // match list, then the history list, which is also the order in which they are
                // zipped.
                final List<File> zipFileList = new ArrayList<>();
                final String groupName = exportGroupSpinner.getSelectedItem().toString();
                builder.setMessage(groupName + " " + getResources().getString(R.string.ask_export_group));
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stale lists and any earlier zip for this group are removed first, so
                        // nothing from a previous run survives into this one.
                        File exportGroupPlayerFile = new File(getCacheDir(), EXPORT_GROUP_PLAYER_FILE);
                        if (exportGroupPlayerFile.exists()) {
                            exportGroupPlayerFile.delete();
                        }
                        File exportMatchListFile = new File(getCacheDir(), EXPORT_MATCH_LIST_FILE);
                        if (exportMatchListFile.exists()) {
                            exportMatchListFile.delete();
                        }
                        File exportHistoryListFile = new File(getCacheDir(), EXPORT_HISTORY_LIST_FILE);
                        if (exportHistoryListFile.exists()) {
                            exportHistoryListFile.delete();
                        }
                        // The zip name comes from the group, so group Club gives Club_data.zip in
                        // the cache folder.
                        File exportFile = new File(getCacheDir(), groupName + "_data.zip");
                        if (exportFile.exists()) {
                            exportFile.delete();
                        }

                        // The three writers close when this block ends, which flushes their
                        // buffers before the files are zipped below; a failure here shows a toast
                        // and stops before any zip is made.
                        try (BufferedWriter playerGroupTableWriter = new BufferedWriter(new FileWriter(exportGroupPlayerFile));
                             BufferedWriter matchTableWriter = new BufferedWriter(new FileWriter(exportMatchListFile));
                             BufferedWriter historyTableWriter = new BufferedWriter(new FileWriter(exportHistoryListFile))) {
                            exportPlayerGroupTableInfo(groupName, database, playerGroupTableWriter, zipFileList);
                            zipFileList.add(exportGroupPlayerFile);

                            exportMatchTableInfo(groupName, database, matchTableWriter, zipFileList);
                            zipFileList.add(exportMatchListFile);

                            exportHistoryTableInfo(groupName, database, historyTableWriter);
                            zipFileList.add(exportHistoryListFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(MenuActivity.this, getResources().getString(R.string.notify_fail_to_export), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Zips every collected file into the new archive; on failure the toast is
                        // shown and the plain lists are left in the cache.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
                             ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream))) {
                            File[] zipFiles = new File[zipFileList.size()];
                            zipFile(zipOutputStream, zipFileList.toArray(zipFiles));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(MenuActivity.this, getResources().getString(R.string.notify_fail_to_export), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only the plain lists are deleted; the zip has to remain because the
                        // share target reads it through the content URI.
                        exportGroupPlayerFile.delete();
                        exportMatchListFile.delete();
                        exportHistoryListFile.delete();

                        // The authority must match a FileProvider declared for the app with the
                        // cache folder among its shared paths, or getUriForFile throws.
                        Uri exportFileUri = FileProvider.getUriForFile(MenuActivity.this, "com.dalvinor.itennismatcher", exportFile);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, exportFileUri);
                        // A generic application type lets any app that accepts files appear in the
                        // chooser.
                        intent.setType("application/*");

                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.label_export_data)));
                        exportDialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }
        });
        exportDialog.show();
    }

    /**
     * Opens the system document picker for openable files of any application type; the chosen
     * document comes back to onActivityResult under READ_REQUEST_CODE.
     */
    private void importData() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("application/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.label_import_data)), READ_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == READ_REQUEST_CODE && resultCode == RESULT_OK) {
            String importFailStr = getResources().getString(R.string.notify_fail_to_import);
            if (data != null) {
                InputStream importInputStream = null;
                try {
                    // A URI that cannot be opened ends the import before any file is touched.
                    importInputStream = getContentResolver().openInputStream(data.getData());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                    return;
                }

                // files that an earlier import or export left in the cache must not be read again
                for (String name : new String[]{EXPORT_GROUP_PLAYER_FILE, EXPORT_MATCH_LIST_FILE, EXPORT_HISTORY_LIST_FILE}) {
                    new File(getCacheDir(), name).delete();
                }
                try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(importInputStream))) {
                    ZipEntry ze;
                    // Copy buffer shared by every entry of the archive.
                    byte[] data_byte = new byte[BUFFER_SIZE];

                    // get the zipped file list entry
                    while ((ze = zis.getNextEntry()) != null) {
                        // only the entry's file name counts, so nothing outside the app's folders is touched
                        File dst_file = new File(getCacheDir(), new File(ze.getName()).getName());
                        // A file with the same name in the cache is removed even when the entry is
                        // later written to another folder.
                        if (dst_file.exists()) {
                            dst_file.delete();
                        }

                        if (ze.isDirectory()) {
                            continue;
                        }

                        // Routing by name: the three lists go to the cache, result_match_ files go
                        // to the files folder where export found them, and every other entry, such
                        // as Kim_photo.jpg, goes to the external pictures folder.
                        File parentDir = getCacheDir();
                        if (dst_file.getName().equals(EXPORT_GROUP_PLAYER_FILE) ||
                            dst_file.getName().equals(EXPORT_MATCH_LIST_FILE) ||
                            dst_file.getName().equals(EXPORT_HISTORY_LIST_FILE)) {
                            parentDir = getCacheDir();
                        } else if (dst_file.getName().startsWith("result_match_")) {
                            parentDir = getFilesDir();
                        } else {
                            parentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        }

                        File outputFile = new File(parentDir, dst_file.getName());
                        // FileOutputStream truncates an existing target, and zis.read returns -1
                        // at the end of the current entry, so each output file receives exactly
                        // that entry's bytes.
                        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                            int count;

                            while ((count = zis.read(data_byte)) != -1) {
                                fos.write(data_byte, 0, count);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // One helper gives both handles: the readable one checks for existing rows and the
            // writable one inserts or updates them.
            DalviNorDBHelper dbHelper = new DalviNorDBHelper(this);
            SQLiteDatabase readDB = dbHelper.getReadableDatabase();
            SQLiteDatabase writeDB = dbHelper.getWritableDatabase();

            QueryGeneratable readQueryGeneratable = new SelectQueryGenerator();
            // When the zip held no player list, opening this file throws, and the import stops
            // here with a toast.
            File importGroupPlayerFile = new File(getCacheDir(), EXPORT_GROUP_PLAYER_FILE);
            String groupName = null;
            try (BufferedReader groupPlayerReader = new BufferedReader(new FileReader(importGroupPlayerFile))) {
                // The first line is the group name that export wrote; if the group is missing, it
                // is created before any of its members.
                groupName = groupPlayerReader.readLine();

                readQueryGeneratable.addElement("group_name");
                readQueryGeneratable.addTable("group_table");
                readQueryGeneratable.addCondition("group_name = ?");

                Cursor groupTableCursor = readDB.rawQuery(readQueryGeneratable.getQuery(), new String[]{groupName});
                int groupCount = groupTableCursor.getCount();
                groupTableCursor.close();
                if (groupCount == 0) {
                    QueryGeneratable writeQueryGeneratable = new InsertQueryGenerator();
                    writeQueryGeneratable.addTable("group_table");
                    writeQueryGeneratable.addElement("group_name", "?");

                    try {
                        writeDB.execSQL(writeQueryGeneratable.getQuery(), new Object[]{groupName});
                    } catch (SQLException e) {
                        Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Each remaining line holds name,point,games,wins.
                String line = groupPlayerReader.readLine();
                while (line != null) {
                    // the name may hold commas: the three numbers follow its last three
                    String[] lineArray = line.split(",(?=(?:[^,]*,){0,2}[^,]*$)");
                    // For "Kim, Lee,1200,10,7" the split gives "Kim, Lee", "1200", "10" and "7",
                    // so index 0 is the whole name and indexes 1 to 3 are the numbers.
                    String playerName = lineArray[0];

                    // A player unknown to player_table is added with only a name before the
                    // membership row refers to that name.
                    readQueryGeneratable = new SelectQueryGenerator();
                    readQueryGeneratable.addElement("name");
                    readQueryGeneratable.addTable("player_table");
                    readQueryGeneratable.addCondition("name = ?");
                    Cursor playerTableCursor = readDB.rawQuery(readQueryGeneratable.getQuery(), new String[]{playerName});
                    int playerCount = playerTableCursor.getCount();
                    playerTableCursor.close();
                    if (playerCount == 0) {
                        QueryGeneratable writeQueryGeneratable = new InsertQueryGenerator();
                        writeQueryGeneratable.addTable("player_table");
                        writeQueryGeneratable.addElement("name", "?");

                        try {
                            writeDB.execSQL(writeQueryGeneratable.getQuery(), new Object[]{playerName});
                        } catch (SQLException e) {
                            Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Whether the player already has a row in this group decides between insert
                    // and update below.
                    readQueryGeneratable = new SelectQueryGenerator();
                    readQueryGeneratable.addElement("player_name");
                    readQueryGeneratable.addTable("group_player_table");
                    readQueryGeneratable.addCondition("player_name = ?");
                    readQueryGeneratable.addCondition("group_name = ?");
                    Cursor groupPlayerTableCursor = readDB.rawQuery(readQueryGeneratable.getQuery(), new String[]{playerName, groupName});
                    int groupPlayerCount = groupPlayerTableCursor.getCount();
                    groupPlayerTableCursor.close();

                    QueryGeneratable writeQueryGeneratable = null;
                    // the statement's placeholders: names first for an insert, last for an update
                    Object[] bindArgs;
                    // A new member gets all five columns; an existing one has point, game count
                    // and win count overwritten by the imported numbers, not added to them.
                    if (groupPlayerCount == 0) {
                        writeQueryGeneratable = new InsertQueryGenerator();
                        writeQueryGeneratable.addElement("player_name", "?");
                        writeQueryGeneratable.addElement("group_name", "?");
                        bindArgs = new Object[]{playerName, groupName, lineArray[1], lineArray[2], lineArray[3]};
                    } else {
                        writeQueryGeneratable = new UpdateQueryGenerator();
                        writeQueryGeneratable.addCondition("player_name = ?");
                        writeQueryGeneratable.addCondition("group_name = ?");
                        bindArgs = new Object[]{lineArray[1], lineArray[2], lineArray[3], playerName, groupName};
                    }

                    // Added after the branch, so the table and the three number columns are shared
                    // by the insert and the update; the numbers bind as the strings read from the
                    // file.
                    writeQueryGeneratable.addTable("group_player_table");
                    writeQueryGeneratable.addElement("point", "?");
                    writeQueryGeneratable.addElement("game_count", "?");
                    writeQueryGeneratable.addElement("win_count", "?");

                    try {
                        writeDB.execSQL(writeQueryGeneratable.getQuery(), bindArgs);
                    } catch (SQLException e) {
                        Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                    line = groupPlayerReader.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                return;
            }

            File importMatchListFile = new File(getCacheDir(), EXPORT_MATCH_LIST_FILE);
            try (BufferedReader matchListReader = new BufferedReader(new FileReader(importMatchListFile))) {
                String line = matchListReader.readLine();
                while (line != null) {
                    // Match lines come in two layouts, told apart only by their field count.
                    String[] lineArray = line.split(",");
                    String matchName;
                    String matchDate;
                    String matchType = "0";

                    // Three or more fields put the type first, so 1,Final,x gives type 1 and name
                    // Final; with two fields, Final,x keeps the default type 0.
                    if (lineArray.length > 2) {
                        matchType = lineArray[0];
                        matchName = lineArray[1];
                        matchDate = lineArray[2];
                    } else {
                        matchName = lineArray[0];
                        matchDate = lineArray[1];
                    }

                    // Looks for the match by name within this group only, so the same name in
                    // another group does not count.
                    readQueryGeneratable = new SelectQueryGenerator();
                    readQueryGeneratable.addElement("match_name");
                    readQueryGeneratable.addTable("manage_match_table");
                    readQueryGeneratable.addCondition("match_name = ?");
                    readQueryGeneratable.addCondition("group_name = ?");
                    Cursor matchListCursor = readDB.rawQuery(readQueryGeneratable.getQuery(), new String[]{matchName, groupName});
                    int matchCount = matchListCursor.getCount();
                    matchListCursor.close();

                    QueryGeneratable writeQueryGeneratable = null;
                    Object[] bindArgs;

                    // A new match is inserted as completed; an existing one keeps its row, loses
                    // its game and player rows for this group and is set to completed, while its
                    // stored type and date stay unchanged.
                    if (matchCount == 0) {
                        writeQueryGeneratable = new InsertQueryGenerator();
                        writeQueryGeneratable.addTable("manage_match_table");
                        writeQueryGeneratable.addElement("match_type", "?");
                        writeQueryGeneratable.addElement("match_name", "?");
                        writeQueryGeneratable.addElement("group_name", "?");
                        writeQueryGeneratable.addElement("match_date", "?");
                        writeQueryGeneratable.addElement("state", String.valueOf(DalviNorDBConstants.STATE_COMPLETED));
                        bindArgs = new Object[]{matchType, matchName, groupName, matchDate};
                    } else {
                        // Both deletes clear the match's stored games and players before the match
                        // is marked completed.
                        QueryGeneratable deleteQueryGeneratable = new DeleteQueryGenerator();
                        deleteQueryGeneratable.addTable("match_game_table");
                        deleteQueryGeneratable.addCondition("group_name = ?");
                        deleteQueryGeneratable.addCondition("match_name = ?");
                        writeDB.execSQL(deleteQueryGeneratable.getQuery(), new Object[]{groupName, matchName});

                        deleteQueryGeneratable = new DeleteQueryGenerator();
                        deleteQueryGeneratable.addTable("match_player_table");
                        deleteQueryGeneratable.addCondition("group_name = ?");
                        deleteQueryGeneratable.addCondition("match_name = ?");
                        writeDB.execSQL(deleteQueryGeneratable.getQuery(), new Object[]{groupName, matchName});

                        writeQueryGeneratable = new UpdateQueryGenerator();
                        writeQueryGeneratable.addTable("manage_match_table");
                        writeQueryGeneratable.addElement("state", String.valueOf(DalviNorDBConstants.STATE_COMPLETED));
                        writeQueryGeneratable.addCondition("match_name = ?");
                        writeQueryGeneratable.addCondition("group_name = ?");
                        bindArgs = new Object[]{matchName, groupName};
                    }

                    try {
                        writeDB.execSQL(writeQueryGeneratable.getQuery(), bindArgs);
                    } catch (SQLException e) {
                        Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    line = matchListReader.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                return;
            }

            // Match names whose old history was already cleared during this import, so later lines
            // of the same match only insert and every imported row for it is kept.
            List<String> existMatch = new ArrayList<>();
            File importHistoryListFile = new File(getCacheDir(), EXPORT_HISTORY_LIST_FILE);
            try (BufferedReader historyListReader = new BufferedReader(new FileReader(importHistoryListFile))) {
                String line = historyListReader.readLine();
                while (line != null) {
                    // player names in the game's information may hold commas: the match name ends at
                    // the first comma, and the four numbers follow the last four
                    String[] lineArray = line.split(",(?=(?:[^,]*,){0,3}[^,]*$)");
                    // For "Final,A/B vs C/D,6,4,3,1" the split leaves "Final,A/B vs C/D" at index
                    // 0; the match name becomes Final and index 0 becomes the information text A/B
                    // vs C/D.
                    String matchName = lineArray[0].substring(0, lineArray[0].indexOf(','));
                    lineArray[0] = lineArray[0].substring(matchName.length() + 1);

                    try {
                        // On the first line of each match, any history already stored for it in
                        // this group is deleted, so the import replaces that history instead of
                        // adding copies.
                        if (!existMatch.contains(matchName)) {
                            readQueryGeneratable = new SelectQueryGenerator();
                            readQueryGeneratable.addElement("match_name");
                            readQueryGeneratable.addTable("match_history_table");
                            readQueryGeneratable.addCondition("match_name = ?");
                            readQueryGeneratable.addCondition("group_name = ?");

                            Cursor historyTableCursor = readDB.rawQuery(readQueryGeneratable.getQuery(), new String[]{matchName, groupName});
                            int historyCount = historyTableCursor.getCount();
                            historyTableCursor.close();
                            if (historyCount > 0) {
                                QueryGeneratable deleteQueryGeneratable = new DeleteQueryGenerator();
                                deleteQueryGeneratable.addTable("match_history_table");
                                deleteQueryGeneratable.addCondition("group_name = ?");
                                deleteQueryGeneratable.addCondition("match_name = ?");
                                writeDB.execSQL(deleteQueryGeneratable.getQuery(), new Object[]{groupName, matchName});
                            }

                            existMatch.add(matchName);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Every line becomes a new history row, and the seven values bind in the order
                    // the elements are added.
                    QueryGeneratable writeQueryGeneratable = new InsertQueryGenerator();
                    writeQueryGeneratable.addTable("match_history_table");
                    writeQueryGeneratable.addElement("match_name", "?");
                    writeQueryGeneratable.addElement("group_name", "?");
                    writeQueryGeneratable.addElement("match_information", "?");
                    writeQueryGeneratable.addElement("first_team_score", "?");
                    writeQueryGeneratable.addElement("second_team_score", "?");
                    writeQueryGeneratable.addElement("first_team_added_point", "?");
                    writeQueryGeneratable.addElement("second_team_added_point", "?");

                    try {
                        writeDB.execSQL(writeQueryGeneratable.getQuery(), new Object[]{matchName, groupName, lineArray[0], lineArray[1], lineArray[2], lineArray[3], lineArray[4]});
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    line = historyListReader.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, importFailStr, Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only after all three lists were read without error.
            Toast.makeText(this, getResources().getString(R.string.notify_success_to_import), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        // onStart also runs when the user comes back from another screen; the flag limits the
        // release-note check to the first start.
        super.onStart();
        if (!isReleaseNoteShow) {
            showReleaseNote();
            isReleaseNoteShow = true;
        }
    }

    /**
     * Shows the release note unless the current version's marker file exists. Ticking the checkbox
     * before closing creates the marker, so the note stays hidden on later launches until the
     * version number changes.
     */
    private void showReleaseNote() {
        final File curRelVerFile = new File(getFilesDir(), curRelVerFilePath);
        if (curRelVerFile.exists()) {
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.release_note_layout);
        // The dialog size comes from the static popup width and height in MainActvity.
        dialog.getWindow().setLayout(MainActvity.getPopup_width(), MainActvity.getPopup_height());

        Button closeButton = (Button)dialog.findViewById(R.id.release_note_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox dontShowCheckBox = (CheckBox)dialog.findViewById(R.id.dont_show_again_checkbox);
                // The exists check stops the marker from being created twice; a creation failure
                // is only printed, so the note appears again on the next launch.
                if (dontShowCheckBox.isChecked() && !curRelVerFile.exists()) {
                    try {
                        curRelVerFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation: OK finishes this activity, and Cancel only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ask_to_exit))
               .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                     MenuActivity.this.finish();
                  }
               })
               .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                  }
               });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
