/*
 * Shows one player's profile: their photo, their current rank and points in a chosen group, a
 * win-rate bar, their best past rank with its match label, and a line chart of rank or points
 * across completed matches. onCreate wires the radio buttons, the group spinner and the photo
 * button, and onStart loads the saved photo and the player's groups from the database. Every one
 * of these triggers calls updateInformationUI, which rebuilds the statistics from the database and
 * from per-match result files. The photo button opens a camera-or-gallery chooser, and
 * onActivityResult turns the chosen image into the saved player photo. Shared fields link the
 * steps: currentChecked and legend choose the chart mode, xValues feeds the x-axis formatter, and
 * mTempPhotoPath connects a photo request to its result.
 */
package com.dalvinor.itennismatcher.player;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dalvinor.itennismatcher.game.ranking.MatchPlayerInfo;
import com.dalvinor.itennismatcher.game.ranking.PlayerComparator;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PlayerInformationActivity extends AppCompatActivity {

    /**
     * Values stored in currentChecked; updateInformationUI uses them to choose the y value of each
     * entry, the axis direction and the padding.
     */
    private static final int CHECKED_RANKING = 0;
    private static final int CHECKED_POINT = 1;
    /**
     * A single request code covers camera and gallery, because both are offered through one
     * chooser and return to the same onActivityResult branch.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private LineChart lineChart;
    /**
     * Starts at CHECKED_RANKING, which matches the ranking radio that onCreate checks first.
     */
    private int currentChecked = 0;
    private ArrayAdapter<String> groupListAdapter;
    /**
     * The adapter wraps this list directly, so after any change to it the adapter must be told
     * with notifyDataSetChanged.
     */
    private List<String> groupList = new ArrayList<>();
    private Spinner groupSpinner;
    private String legend;
    private String playerName;
    private DalviNorDBHelper dalviNorDBHelper = new DalviNorDBHelper(this);
    private File playerPhotoFile = null;
    /**
     * One label per chart entry, at the same index as the entry's x value. It is replaced on every
     * refresh, and DalviNorXValueAxisFormatter reads whichever list is current.
     */
    private List<String> xValues;
    private ImageView playerImageView = null;
    /**
     * Set by RegistImageListener before the chooser starts, and read in onActivityResult as the
     * file the camera wrote or the gallery image is copied into.
     */
    private String mTempPhotoPath;

    /**
     * Sentinels: maxRank starts at INIT_MIN so the first y exceeds it, minRank and bestRecord
     * start at INIT_MAX, and a prevPoint of INIT_MIN means no point drop is seen on a file's first
     * line.
     */
    private static final int INIT_MIN = -1000000000;
    private static final int INIT_MAX = 1000000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_information);

        lineChart = findViewById(R.id.player_history_chart);
        final TextView historyGraphText = findViewById(R.id.history_graph_name);
        historyGraphText.setText(getResources().getString(R.string.label_ranking_change_graph));
        legend = getResources().getString(R.string.label_ranking);
        RadioButton rankingRadio = findViewById(R.id.history_ranking_radio);
        // The radio is checked before its listener is attached, so this initial check does not
        // trigger an extra refresh.
        rankingRadio.setChecked(true);
        rankingRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The callback also fires when a radio loses its check. Reacting only to b being
                // true keeps that event from changing the mode or redrawing.
                if (b) {
                    currentChecked = CHECKED_RANKING;
                    legend = getResources().getString(R.string.label_ranking);
                    historyGraphText.setText(getResources().getString(R.string.label_ranking_change_graph));
                    updateInformationUI();
                }
            }
        });

        RadioButton pointRadio = findViewById(R.id.history_point_radio);
        pointRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    currentChecked = CHECKED_POINT;
                    legend = getResources().getString(R.string.label_point);
                    historyGraphText.setText(getResources().getString(R.string.label_point_change_graph));
                    updateInformationUI();
                }
            }
        });

        groupSpinner = findViewById(R.id.player_info_group_spinner);
        groupListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, groupList);
        groupSpinner.setAdapter(groupListAdapter);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting a group rebuilds every statistic and the chart for that group.
                updateInformationUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        TextView refreshImageButton = findViewById(R.id.refresh_photo_text);
        RegistImageListener registImageListener = new RegistImageListener();
        refreshImageButton.setOnClickListener(registImageListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // The name is read again on every start and is used as the key for the photo file, the
        // database conditions and the lines of the result files.
        playerName = intent.getStringExtra("playerName");
        TextView playerNameView = findViewById(R.id.playerName);
        playerNameView.setText(playerName);

        playerImageView = findViewById(R.id.player_image_view);
        // The same path that onActivityResult writes, so a saved photo appears on the next start.
        playerPhotoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), playerName + "_photo" + ".jpg");
        // Decode or animation errors are only printed, so the rest of the screen still loads.
        try {
            if (playerPhotoFile.exists()) {
                // Show the saved photo
                Bitmap bmp = BitmapFactory.decodeFile(playerPhotoFile.getAbsolutePath());
                playerImageView.setImageBitmap(bmp);
                // Animation
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.fadein);
                as.setTarget(playerImageView);
                as.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase sqLiteDatabase = dalviNorDBHelper.getReadableDatabase();

        QueryGeneratable qg = new SelectQueryGenerator();
        qg.addElement("group_name");
        qg.addTable("player_group_view");
        // Doubling single quotes keeps a name such as O'Neil inside the SQL string literal.
        qg.addCondition("player_name = '" + String.valueOf(playerName).replace("'", "''") + "'");
        Cursor c = sqLiteDatabase.rawQuery(qg.getQuery(), null);
        // Cleared first because onStart runs on every return to the activity, and refilling
        // without clearing would duplicate groups.
        groupList.clear();

        while (c.moveToNext()) {
            groupList.add(c.getString(0));
        }
        c.close();

        groupListAdapter.notifyDataSetChanged();

        // The explicit refresh covers the case where the spinner's selection does not change after
        // the list reloads.
        updateInformationUI();
    }

    /**
     * Deletes every file in the pictures folder whose name has the prefix that RegistImageListener
     * gives temp captures, including the one just processed. The saved photo uses a different name
     * pattern.
     */
    private void removeTempFiles() {

        File tempFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        for (File tempPhoto: tempFolder.listFiles()) {
            if (tempPhoto.getName().startsWith("player_temp_photo_")) {
                tempPhoto.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or another request code does nothing, and any temp file stays until a
        // later successful result cleans it up.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            try {
                // copy image to request path; a camera that wrote the file itself may return
                // an intent without a URI
                if (data != null && data.getData() != null) {
                    // A gallery pick returns a content URI. Its bytes are copied into the temp
                    // path so that the rest of the method reads every image from one file.
                    Uri uri = data.getData();
                    try (InputStream in = getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(new File(mTempPhotoPath))) {
                        byte[] buf = new byte[8192];
                        int count;
                        // read returns -1 at the end of the stream. Only count bytes are written,
                        // so a short final chunk is not padded.
                        while ((count = in.read(buf)) != -1) {
                            out.write(buf, 0, count);
                        }
                    }
                }

                Bitmap rotetedBmp = null;
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                // which gives the size check below.
                bmpFactoryOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mTempPhotoPath, bmpFactoryOptions);
                // The sample size is picked from the image's width: over 3000 px uses 4, over
                // 1600 px uses 2, otherwise the default.
                if (bmpFactoryOptions.outWidth > 3000) {
                    // For example, a 4000 px wide image decodes at 1000 px, and a 2000 px wide one
                    // at 1000 px with size 2.
                    bmpFactoryOptions.inSampleSize = 4;
                } else if (bmpFactoryOptions.outWidth > 1600) {
                    bmpFactoryOptions.inSampleSize = 2;
                }

                int degree = ManagePlayerActivity.getDegreeForImage(mTempPhotoPath, bmpFactoryOptions, playerImageView);

                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                // Turns the bounds-only flag off so this decode returns pixels. The inSampleSize
                // chosen above is still used.
                bmpFactoryOptions.inJustDecodeBounds = false;
                Bitmap sourceBmp = BitmapFactory.decodeFile(mTempPhotoPath, bmpFactoryOptions);
                // The matrix rotates the pixels. For 90 or 270 degrees the width and height swap,
                // which is why the scaling below reads the rotated bitmap.
                rotetedBmp = Bitmap.createBitmap(sourceBmp, 0, 0, sourceBmp.getWidth(), sourceBmp.getHeight(), matrix, true);

                // Width is fixed at 320 and the height is scaled in proportion. A 1280x960 image
                // gives 320x240, a 480x640 image 320x427.
                int scaledBmpWidth = ManagePlayerActivity.MAX_IMAGE_WIDTH;
                int scaledBmpHeight = Math.round(rotetedBmp.getHeight() * (float) scaledBmpWidth / rotetedBmp.getWidth());
                // A very wide source gives height 0, which createScaledBitmap rejects. Keep the
                // rotated height instead.
                if (scaledBmpHeight <= 0) {
                    scaledBmpHeight = rotetedBmp.getHeight();
                }
                Bitmap scaledBmp = Bitmap.createScaledBitmap(rotetedBmp, scaledBmpWidth, scaledBmpHeight, true);

                playerImageView.setImageBitmap(scaledBmp);

                // Overwrites any earlier photo at the path that onStart reads.
                File pictureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), playerName + "_photo" + ".jpg");
                if (mTempPhotoPath != null) {
                    try (FileOutputStream fos = new FileOutputStream(pictureFile)) {

                        // Saved as a JPEG at quality 50. The view already shows the same scaled
                        // bitmap.
                        scaledBmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.notify_fail_to_save_photo), Toast.LENGTH_SHORT).show();
                    }
                }

                // Reached only when the copy, decode and scale all succeed. If any step throws,
                // the temp file stays until the next successful result.
                removeTempFiles();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.notify_fail_to_save_photo), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Rebuilds the whole statistics panel in three passes: current rank and win rate from
     * player_group_view, then best rank and chart points from the result files of completed
     * matches, then the chart axes. Everything is hidden and the chart is cleared first, so a
     * missing group or empty data leaves no stale values on screen.
     */
    private void updateInformationUI() {
        lineChart.setData(null);
        lineChart.invalidate();

        TextView currentRankingPrefixText = findViewById(R.id.currentRankingPrefixText);
        currentRankingPrefixText.setVisibility(TextView.INVISIBLE);
        TextView currentRankingNumberText = findViewById(R.id.currentRankingNumberText);
        currentRankingNumberText.setVisibility(TextView.INVISIBLE);
        TextView currentRankingPostfixText = findViewById(R.id.currentRankingPostfixText);
        currentRankingPostfixText.setVisibility(TextView.INVISIBLE);
        TextView bestRankingPrefixText = findViewById(R.id.bestRankingPrefixText);
        bestRankingPrefixText.setVisibility(TextView.INVISIBLE);
        TextView bestRankingNumberText = findViewById(R.id.bestRankingNumberText);
        bestRankingNumberText.setVisibility(TextView.INVISIBLE);
        TextView bestRankingPostfixText = findViewById(R.id.bestRankingPostfixText);
        bestRankingPostfixText.setVisibility(TextView.INVISIBLE);
        TextView winPercentTextView = findViewById(R.id.win_percent_textview);
        winPercentTextView.setVisibility(TextView.INVISIBLE);
        TextView labelWinPercentTextView = findViewById(R.id.label_win_percent_textview);
        labelWinPercentTextView.setVisibility(TextView.INVISIBLE);
        ImageView tenColorImageView = findViewById(R.id.ten_color_imageview);
        tenColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView twentyColorImageView = findViewById(R.id.twenty_color_imageview);
        twentyColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView thirtyColorImageView = findViewById(R.id.thirty_color_imageview);
        thirtyColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView fortyColorImageView = findViewById(R.id.forty_color_imageview);
        fortyColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView fiftyColorImageView = findViewById(R.id.fifty_color_imageview);
        fiftyColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView sixtyColorImageView = findViewById(R.id.sixty_color_imageview);
        sixtyColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView seventyColorImageView = findViewById(R.id.seventy_color_imageview);
        seventyColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView eightyColorImageView = findViewById(R.id.eighty_color_imageview);
        eightyColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView ninetyColorImageView = findViewById(R.id.ninety_color_imageview);
        ninetyColorImageView.setVisibility(TextView.INVISIBLE);
        ImageView hundredColorImageView = findViewById(R.id.hundred_color_imageview);
        hundredColorImageView.setVisibility(TextView.INVISIBLE);

        // Null when the player belongs to no group, which leaves everything hidden.
        Object groupNameObj = groupSpinner.getSelectedItem();
        if (groupNameObj == null) {
            return;
        }
        // 現在のランキングを表示する
        String groupName = groupNameObj.toString();
        String escapedGroupName = groupName.replace("'", "''");
        // The default best-record label is today's date. It is kept only if no result file
        // contains the player.
        String bestRecordDate = new SimpleDateFormat(getResources().getString(R.string.date_legend_pattern)).format(Calendar.getInstance().getTime());
        int currentRanking = 0;

        SQLiteDatabase db = dalviNorDBHelper.getReadableDatabase();

        QueryGeneratable qg = new SelectQueryGenerator();
        qg.addElement("player_name");
        qg.addElement("point");
        qg.addElement("win_count");
        qg.addElement("game_count");
        qg.addTable("player_group_view");
        qg.addCondition("group_name = '" + escapedGroupName + "'");
        // Loads every player in the group with their point, win and game counts. The win and game
        // counts are kept only for the viewed player's row.
        Cursor cursor = db.rawQuery(qg.getQuery(), null);
        List<MatchPlayerInfo> players = new ArrayList<>();
        MatchPlayerInfo playerInfo = null;
        int winCount = 0;
        int gameCount = 0;
        while (cursor.moveToNext()) {
            MatchPlayerInfo matchPlayerInfo = new MatchPlayerInfo(cursor.getString(0), cursor.getInt(1));
            if (playerName.equals(matchPlayerInfo.getName())) {
                playerInfo = matchPlayerInfo;
                winCount = cursor.getInt(2);
                gameCount = cursor.getInt(3);
            }
            players.add(matchPlayerInfo);
        }
        cursor.close();

        // The rank loop below stops at the first player whose point is not above the viewed
        // player's, so its result depends on the order that PlayerComparator produces.
        Collections.sort(players, new PlayerComparator());

        // The rank is 1 plus the number of leading players with strictly more points, so tied
        // players share a rank. With points 30, 20, 20, 10 and the player at 20, the loop skips 30
        // and breaks at the first 20, which gives rank 2.
        int prevPoint = playerInfo.getPoint();
        currentRanking = 1;
        for (int i = 0; i < players.size(); i++) {
            MatchPlayerInfo player = players.get(i);
            if (prevPoint >= player.getPoint()) {
                break;
            }
            currentRanking++;
        }
        currentRankingPrefixText.setText(getResources().getString(R.string.label_current_ranking));
        currentRankingPrefixText.setVisibility(TextView.VISIBLE);
        currentRankingNumberText.setText(String.valueOf(currentRanking));
        currentRankingNumberText.setVisibility(TextView.VISIBLE);
        currentRankingPostfixText.setText(getResources().getString(R.string.label_ranking_point) + " " + playerInfo.getPoint() + ")");
        currentRankingPostfixText.setVisibility(TextView.VISIBLE);

        float kachiritsu = 0;
        // With no games played the ratio stays 0, which avoids dividing by zero.
        if (gameCount != 0) {
            kachiritsu = (float) winCount / gameCount;
        }
        // The cast truncates, so a ratio of 0.456 gives 45.
        int winPercentage = (int) (kachiritsu * 100);

        // Each image lights when the percentage exceeds the lower bound of its tenth. At 45 the
        // images from ten through fifty show, five in all. At 0 none show, and at 100 all ten
        // show.
        if (winPercentage > 0) {
            tenColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 10) {
            twentyColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 20) {
            thirtyColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 30) {
            fortyColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 40) {
            fiftyColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 50) {
            sixtyColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 60) {
            seventyColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 70) {
            eightyColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 80) {
            ninetyColorImageView.setVisibility(TextView.VISIBLE);
        }
        if (winPercentage > 90) {
            hundredColorImageView.setVisibility(TextView.VISIBLE);
        }
        // The percent pattern multiplies by 100 and keeps up to two decimals, so 0.4567 shows as
        // 45.67%.
        winPercentTextView.setText(new DecimalFormat("##0.##%").format(kachiritsu));
        labelWinPercentTextView.setVisibility(TextView.VISIBLE);
        winPercentTextView.setVisibility(TextView.VISIBLE);

        // 最高記録を取得する
        QueryGeneratable qgMatchList = new SelectQueryGenerator();
        qgMatchList.addElement("match_name");
        qgMatchList.addElement("match_date");
        qgMatchList.addTable("manage_match_table");
        qgMatchList.addCondition("group_name = '"+ escapedGroupName + "'");
        // Only completed matches in this group are charted.
        qgMatchList.addCondition("state = " + DalviNorDBConstants.STATE_COMPLETED);
        // Ascending id sets the left-to-right order of the chart points and decides which of two
        // equal best ranks wins.
        qgMatchList.addOrdering("id", SelectQueryGenerator.ASC);

        Cursor matchListCursor = db.rawQuery(qgMatchList.getQuery(), null);

        List<Entry> entries = new ArrayList<Entry>();
        xValues = new ArrayList<>();
        // These track the range of y over all entries, whether the y values are ranks or points,
        // for the axis padding later.
        int maxRank = INIT_MIN;
        int minRank = INIT_MAX;

        int index = 0;
        int bestRecord = INIT_MAX;
        // Set if any charted point lies beyond plus or minus 1000, which switches the y-axis
        // labels to thousands.
        boolean needToShowKilo = false;
        while (matchListCursor.moveToNext()) {
            String targetMatch = matchListCursor.getString(0);
            // For a date of the form year-month-day, parts 1 and 2 are the month and the day, each
            // followed by its unit label.
            String[] splitedDate = matchListCursor.getString(1).split("-");
            String label = splitedDate[1] + getResources().getString(R.string.legend_month) + splitedDate[2] + getResources().getString(R.string.legend_date);
            // The result file is named from the group and the match. Each line is a name and a
            // point separated by a colon, and ranks follow line order.
            File ranking = new File(this.getFilesDir(), "result_match_" + groupName + "_" + targetMatch);
            if (ranking.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(ranking))) {
                    // ファイルからランキングを読み取る
                    String line = reader.readLine();
                    int lineNumber = 1;
                    int matchRanking = 1;
                    // prevPoint is reused from the current-rank step and reset here, so the first
                    // line never counts as a drop and the rank starts at 1.
                    prevPoint = INIT_MIN;
                    while (line != null) {
                        String[] fields = line.split(":");
                        int point = Integer.parseInt(fields[1]);
                        // Tied points share a rank; otherwise the rank is the line position
                        if (point < prevPoint) {
                            matchRanking = lineNumber;
                        }

                        // The loop stops at the player's line. The break leaves line non-null,
                        // which the best-record check after the loop uses to tell that the player
                        // was found.
                        if (fields[0].equals(playerName)) {
                            xValues.add(label);
                            int y;
                            if (currentChecked == CHECKED_POINT) {
                                y = point;
                                if (point > 1000 || point < -1000) {
                                    needToShowKilo = true;
                                }
                            } else {
                                y = matchRanking;
                            }
                            if (y > maxRank) {
                                maxRank = y;
                            }
                            if (y < minRank) {
                                minRank = y;
                            }
                            // x counts only matches that contain the player, so matches without a
                            // file or without the player leave no gap, and xValues.get(x) is this
                            // match's label.
                            entries.add(new Entry(index, y));
                            index++;
                            break;
                        }
                        line = reader.readLine();
                        lineNumber++;
                        prevPoint = point;
                    }
                    // Only a file that holds the player counts (line is theirs). The >= lets
                    // a later match in cursor order with an equal rank replace the shown date.
                    if (line != null && bestRecord >= matchRanking) {
                        bestRecord = matchRanking;
                        bestRecordDate = label;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        matchListCursor.close();
        // When no file holds the player, the best rank falls back to the current rank, paired with
        // today's date label from above.
        if (bestRecord == INIT_MAX) {
            bestRecord = currentRanking;
        }
        bestRankingPrefixText.setText(getResources().getString(R.string.label_best_records));
        bestRankingPrefixText.setVisibility(TextView.VISIBLE);
        bestRankingNumberText.setText(String.valueOf(bestRecord));
        bestRankingNumberText.setVisibility(TextView.VISIBLE);
        bestRankingPostfixText.setText("(" + bestRecordDate + ")");
        bestRankingPostfixText.setVisibility(TextView.VISIBLE);

        // The chart is built only with at least one entry. Otherwise it stays cleared from the top
        // of the method.
        if (entries.size() > 0) {
            LineDataSet dataSet = new LineDataSet(entries, legend);
            dataSet.setColor(Color.RED);
            LineData lineData = new LineData(dataSet);
            // Point labels show whole numbers.
            lineData.setValueFormatter(new DalviNorValueFormatter());
            lineChart.setData(lineData);
            lineChart.getDescription().setEnabled(false);

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setValueFormatter(new DalviNorXValueAxisFormatter());

            YAxis yAxis = lineChart.getAxisLeft();
            yAxis.setValueFormatter(new DalviNorYValueAxisFormatter(needToShowKilo));
            yAxis.setMinWidth(30);

            YAxis yRightAxis = lineChart.getAxisRight();
            yRightAxis.setEnabled(false);
            // gap is the minimum y span: 7 for ranks, 50 for points. If the data span is smaller,
            // the shortfall is split between both ends. Ranks 3 to 5 give a span of 2 and a
            // shortfall of 5, halved to 2, so the axis runs 1 to 7. Points 100 to 300 keep gap 50,
            // halved to 25, so the axis runs 75 to 325.
            int gap = 7;
            if (currentChecked == CHECKED_RANKING) {
                // Inverting puts rank 1 at the top, so a better rank plots higher.
                yAxis.setInverted(true);
            } else {
                gap = 50;
                yAxis.setInverted(false);
            }
            if ((maxRank - minRank) < gap) {
                gap = gap - (maxRank - minRank);
            }
            gap = gap / 2;
            maxRank += gap;
            minRank -= gap;

            if (currentChecked == CHECKED_RANKING) {
                // When padding pushes the minimum below zero, the axis starts at 0 and spans the
                // full padded range instead. A single rank of 1 pads to -2 to 4, which becomes 0
                // to 6.
                if (minRank < 0) {
                    yAxis.setAxisMinimum(0);
                    yAxis.setAxisMaximum(maxRank - minRank);
                } else {
                    yAxis.setAxisMinimum(minRank);
                    yAxis.setAxisMaximum(maxRank);
                }
            } else {
                yAxis.setAxisMinimum(minRank);
                yAxis.setAxisMaximum(maxRank);
            }
            lineChart.invalidate();
        }
    }

    /**
     * Creates a uniquely named temp file, points the camera intent at it, and opens a chooser that
     * lists gallery pickers with the camera added as an extra option.
     */
    private class RegistImageListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createTempFile adds its own random part after this prefix, so names stay unique.
                // The prefix is the one removeTempFiles matches.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "player_temp_photo_" + timeStamp + "_";
                photoFile = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                // Stored before the chooser starts so that onActivityResult knows where the camera
                // wrote, or where to copy a gallery pick.
                mTempPhotoPath = photoFile.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app. The content URI
                // lets the camera app write into this app's external files folder.
                Uri photoURI = FileProvider.getUriForFile(PlayerInformationActivity.this, "com.dalvinor.itennismatcher", photoFile);

                // EXTRA_OUTPUT is added only when some app handles the capture action, but the
                // camera intent is put in the chooser either way.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
            }

            Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
            pickIntent.setType("image/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select from:");

            Intent[] intentArray =  { takePictureIntent };
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);

        }
    }

    /**
     * Labels each data point with its value cast to int, which drops any fraction.
     */
    private class DalviNorValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return String.valueOf((int) value);
        }
    }

    private class DalviNorYValueAxisFormatter implements IAxisValueFormatter {

        /**
         * Fixed when the chart is built, so every label on the axis uses the same unit.
         */
        private boolean needToShowKilo = false;

        public DalviNorYValueAxisFormatter(boolean needToShowKilo) {
            this.needToShowKilo = needToShowKilo;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates toward zero, so 2.9 shows as 2.
            String returnValue = String.valueOf((int) value);
            if (this.needToShowKilo){
                // In kilo mode every label is divided by 1000 with at most one decimal: 1500 shows
                // as 1.5k, -2000 as -2k, and 0 as 0k.
                value = value / 1000;
                DecimalFormat formatter = new DecimalFormat("##0.#");
                returnValue = formatter.format(value) + "k";
            }

            return returnValue;
        }
    }

    /**
     * Maps an x index to its match label. Indices past the end show the last label, and those
     * below zero the first. xValues is replaced on each refresh.
     */
    private class DalviNorXValueAxisFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates a fractional axis position, so 1.5 shows the label of entry 1.
            int idx = (int) value;
            if (idx >= xValues.size()) {
                idx = xValues.size() - 1;
            }
            if (idx < 0) {
                idx = 0;
            }
            // The formatter is installed only when there is at least one entry, and each entry
            // adds a label, so the list is not empty here.
            return xValues.get(idx);
        }
    }

}
