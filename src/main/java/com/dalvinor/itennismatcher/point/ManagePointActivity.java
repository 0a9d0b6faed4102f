/*
 * Lets the user view and edit a point table whose diff, winner and loser columns are each stored
 * as one comma-separated string in a row of point_table. onCreate inserts a 21-entry default row
 * if the table is empty. Each onStart then builds one TableRow of three EditTexts per stored
 * entry, kept in three parallel lists. The set button asks for confirmation, runs
 * checkPointValidate over those lists, joins their text back into comma strings, writes them with
 * an UPDATE and refreshes the display. All database work goes through the helper created at the
 * top of onCreate.
 */
package com.dalvinor.itennismatcher.point;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.main.MainActvity;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.InsertQueryGenerator;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;
import com.dalvinor.itennismatcher.main.db.UpdateQueryGenerator;

import java.util.ArrayList;
import java.util.List;

public class ManagePointActivity extends AppCompatActivity {
    private DalviNorDBHelper dalviNorDBHelper;
    /**
     * Number of entries in the default row and the number of rows checkPointValidate walks; the
     * three lists must hold at least this many EditTexts or validation indexes past their end.
     */
    private static final int MANAGE_POINT_COUNT = 21;

    /**
     * Parallel lists: index i in all three is the same on-screen row. updatePointUI fills them,
     * and validation and saving read them by index.
     */
    List<EditText> diffTextList = new ArrayList<>();
    List<EditText> winnerTextList = new ArrayList<>();
    List<EditText> loserTextList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manage_point_table);

        // Must be created before initPointTable, which queries and inserts through it.
        dalviNorDBHelper = new DalviNorDBHelper(ManagePointActivity.this);

        // Seeding here runs before onStart's updatePointUI, so the first display always has a row
        // to read.
        initPointTable();

        Button setPointBtn = findViewById(R.id.point_set_button);
        setPointBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ManagePointActivity.this);

                        builder.setMessage(getResources().getString(R.string.ask_to_set_point_table))
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //check input manual
                                        if (!checkPointValidate()) {
                                            return;
                                        }

                                        String tmpDiffPoints = "";
                                        String tmpWinnerPoints = "";
                                        String tmpLoserPoints = "";
                                        // Values are joined in row order with a comma only between
                                        // items, so rows 100, 90, 80 give "100,90,80" with no
                                        // trailing comma, which is the form updatePointUI splits.
                                        int limitPointSize = diffTextList.size();

                                        for (int i = 0; i< limitPointSize; i++) {
                                            EditText diffText = diffTextList.get(i);
                                            EditText winnerText = winnerTextList.get(i);
                                            EditText loserText = loserTextList.get(i);
                                            tmpDiffPoints = tmpDiffPoints.concat(diffText.getText().toString());
                                            tmpWinnerPoints = tmpWinnerPoints.concat(winnerText.getText().toString());
                                            tmpLoserPoints = tmpLoserPoints.concat(loserText.getText().toString());
                                            if (i < limitPointSize-1) {
                                                tmpDiffPoints = tmpDiffPoints.concat(",");
                                                tmpWinnerPoints = tmpWinnerPoints.concat(",");
                                                tmpLoserPoints = tmpLoserPoints.concat(",");
                                            }
                                        }

                                        SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
                                        // Each joined string is wrapped in single quotes so it is
                                        // written as one text value per column.
                                        QueryGeneratable query = new UpdateQueryGenerator();
                                        query.addTable("point_table");
                                        query.addElement("diff_points", "'" + tmpDiffPoints + "'");
                                        query.addElement("winner_points", "'" + tmpWinnerPoints + "'");
                                        query.addElement("loser_points", "'" + tmpLoserPoints + "'");

                                        db.execSQL(query.getQuery());

                                        Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.notify_to_set_point_table), Toast.LENGTH_SHORT).show();

                                        // updatePointUI builds views only while the layout has
                                        // fewer than two children, so after saving it adds no
                                        // duplicate rows; the existing EditTexts already show what
                                        // was just saved.
                                        updatePointUI();
                                    }
                                })
                                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // nothing to do
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
        );

        final ImageButton helpPointTableBtn = findViewById(R.id.point_table_help_button);
        helpPointTableBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPointHelpWindow();
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the activity becomes visible, so this relies on the child-count
        // guard in updatePointUI to avoid appending the rows again.
        updatePointUI();
    }

    public void initPointTable() {
        Cursor cursor = getPointTableCursor();
        // The count is taken and the cursor closed before any insert, so the read cursor is not
        // held open across the write.
        int pointTableCount = cursor.getCount();
        cursor.close();

        // insert default point value if table is empty
        if (pointTableCount < 1) {
            String tmpDiffPoints = "";
            String tmpWinnerPoints = "";
            String tmpLoserPoints = "";
            // Starting values for the generated defaults; each pass lowers diff by 10 and raises
            // the counter by 1.
            int defaultDiffPoint = 100;
            int defaultWinnerPoint = 1;

            for (int i = 0; i< MANAGE_POINT_COUNT; i++) {
                tmpDiffPoints = tmpDiffPoints.concat(String.valueOf(defaultDiffPoint));
                // Winner is twice the counter and loser is its negation. i=0 gives 100, 2, -1; i=1
                // gives 90, 4, -2; i=20 gives -100, 42, -21. These defaults already pass
                // checkPointValidate's ordering rules.
                tmpWinnerPoints = tmpWinnerPoints.concat(String.valueOf(defaultWinnerPoint * 2));
                tmpLoserPoints = tmpLoserPoints.concat(String.valueOf( defaultWinnerPoint * -1));
                if (i < MANAGE_POINT_COUNT-1) {
                    tmpDiffPoints = tmpDiffPoints.concat(",");
                    tmpWinnerPoints = tmpWinnerPoints.concat(",");
                    tmpLoserPoints = tmpLoserPoints.concat(",");
                }
                defaultDiffPoint -= 10;
                defaultWinnerPoint += 1;
            }

            SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
            QueryGeneratable query = new InsertQueryGenerator();
            query.addTable("point_table");
            query.addElement("diff_points", "'" + tmpDiffPoints + "'");
            query.addElement("winner_points", "'" + tmpWinnerPoints + "'");
            query.addElement("loser_points", "'" + tmpLoserPoints + "'");

            db.execSQL(query.getQuery());
        }
    }

    private void updatePointUI() {
        Cursor cursor = getPointTableCursor();
        // Indexes 1 to 3 follow the select order in getPointTableCursor (id, diff_points,
        // winner_points, loser_points). Reordering the select columns would put the wrong strings
        // in each column.
        while (cursor.moveToNext()) {
            TableLayout tableLayout = (TableLayout) findViewById(R.id.point_table_layout);
            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Winner and loser cells are 100 pixels wide; the diff cell gets its own wider
            // 170-pixel params below.
            TableRow.LayoutParams pointParams = new TableRow.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
            String[] tmpDiffPoints = cursor.getString(1).split(",");
            String[] tmpWinnerPoints = cursor.getString(2).split(",");
            String[] tmpLoserPoints = cursor.getString(3).split(",");

            // Rows are built only while the layout holds fewer than two children. The loop is
            // bounded by the diff array length, so the winner and loser strings must split into at
            // least as many items.
            if (tableLayout.getChildCount() < 2) {
                for (int i = 0; i< tmpDiffPoints.length; i++) {
                    TableRow tableRow = new TableRow(ManagePointActivity.this);
                    EditText loserEditText;
                    EditText diffEditText;
                    EditText winnerEditText;

                    // for different
                    diffEditText = createNewEditText();
                    diffEditText.setText(String.valueOf(tmpDiffPoints[i]));
                    TableRow.LayoutParams diffPointParams = new TableRow.LayoutParams(170, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tableRow.addView(diffEditText, diffPointParams);
                    // Adding to the list in the same order as the row is added keeps list index i
                    // matched to on-screen row i.
                    diffTextList.add(diffEditText);

                    // for winner
                    winnerEditText = createNewEditText();
                    winnerEditText.setText(tmpWinnerPoints[i]);
                    tableRow.addView(winnerEditText, pointParams);
                    winnerTextList.add(winnerEditText);

                    // for loser
                    loserEditText = createNewEditText();
                    loserEditText.setText(String.valueOf(tmpLoserPoints[i]));

                    tableRow.addView(loserEditText, pointParams);
                    loserTextList.add(loserEditText);

                    tableLayout.addView(tableRow, tableRowParams);
                }
            }
        }
        cursor.close();
    }

    private boolean checkPointValidate() {
        // Compares each row with the one before it. Diff must not increase, winner must not
        // decrease and loser must not increase; equal neighbours pass. For example, diff 90 after
        // 100 passes, while 110 after 100 fails. The first failure shows a toast, focuses that
        // field and returns false.
        for (int i = 1; i < MANAGE_POINT_COUNT; i++) {
            EditText prevDiffText = diffTextList.get(i-1);
            EditText nextDiffText = diffTextList.get(i);

            int prevDiffPoint;
            int nextDiffPoint;

            try {
                // Empty or non-numeric text, or a value outside the int range, throws
                // NumberFormatException and is reported as a wrong number.
                prevDiffPoint = Integer.parseInt(prevDiffText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_wrong_number), Toast.LENGTH_SHORT).show();
                prevDiffText.requestFocus();
                return false;
            }

            try {
                nextDiffPoint = Integer.parseInt(nextDiffText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_wrong_number), Toast.LENGTH_SHORT).show();
                nextDiffText.requestFocus();
                return false;
            }

            // Diff must be non-increasing down the table; the later field gets focus because it
            // broke the order.
            if (!(prevDiffPoint >= nextDiffPoint)) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_miss_set_diff_point), Toast.LENGTH_SHORT).show();
                nextDiffText.requestFocus();
                return false;
            }

            EditText prevWinnerText = winnerTextList.get(i-1);
            EditText nextWinnerText = winnerTextList.get(i);

            int prevWinnerPoint;
            int nextWinnerPoint;

            try {
                prevWinnerPoint = Integer.parseInt(prevWinnerText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_wrong_number), Toast.LENGTH_SHORT).show();
                prevWinnerText.requestFocus();
                return false;
            }

            try {
                nextWinnerPoint = Integer.parseInt(nextWinnerText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_wrong_number), Toast.LENGTH_SHORT).show();
                nextWinnerText.requestFocus();
                return false;
            }

            // Winner must be non-decreasing down the table, the reverse of the diff rule.
            if (!(nextWinnerPoint >= prevWinnerPoint)) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_miss_set_winner_point), Toast.LENGTH_SHORT).show();
                nextWinnerText.requestFocus();
                return false;
            }

            EditText prevLoserText = loserTextList.get(i-1);
            EditText nextLoserText = loserTextList.get(i);

            int prevLoserPoint;
            int nextLoserPoint;

            try {
                prevLoserPoint = Integer.parseInt(prevLoserText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_wrong_number), Toast.LENGTH_SHORT).show();
                prevLoserText.requestFocus();
                return false;
            }

            try {
                nextLoserPoint = Integer.parseInt(nextLoserText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_wrong_number), Toast.LENGTH_SHORT).show();
                nextLoserText.requestFocus();
                return false;
            }

            // Loser must be non-increasing down the table; with defaults -1, -2, … each next value
            // is smaller.
            if (!(nextLoserPoint <= prevLoserPoint)) {
                Toast.makeText(ManagePointActivity.this, getResources().getString(R.string.warn_miss_set_loser_point), Toast.LENGTH_SHORT).show();
                nextLoserText.requestFocus();
                return false;
            }
        }

        // Reached only when all compared pairs pass every parse and ordering check.
        return true;
    }

    private Cursor getPointTableCursor() {
        // Both callers use this cursor only to read; they also write through the same helper.
        SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();

        QueryGeneratable query = new SelectQueryGenerator();
        query.addElement("id");
        query.addElement("diff_points");
        query.addElement("winner_points");
        query.addElement("loser_points");
        query.addTable("point_table");

        // The caller owns the returned cursor and must close it; initPointTable and updatePointUI
        // both do.
        return db.rawQuery(query.getQuery(), null);
    }

    private EditText createNewEditText() {
        EditText editText = new EditText(ManagePointActivity.this);

        editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        editText.setTextSize(15);
        // Numeric keyboard with the signed flag so negative loser values can be typed; parseInt in
        // validation still rejects empty text.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);

        return editText;
    }

    private void showPointHelpWindow() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.help_info_layout);
        // The popup size comes from static getters on MainActvity rather than from this layout.
        dialog.getWindow().setLayout(MainActvity.getPopup_width(), MainActvity.getPopup_height());

        TextView titleTextView = dialog.findViewById(R.id.help_title_text_view);
        titleTextView.setText(getResources().getString(R.string.point_table_help_title));

        EditText helpInfoEditText = dialog.findViewById(R.id.help_info_text);
        helpInfoEditText.setText(getResources().getString(R.string.point_table_help_string));

        Button closeButton = dialog.findViewById(R.id.help_close_button);

        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing only closes the help popup; the point table and its unsaved
                        // edits are left as they were.
                        dialog.dismiss();
                    }
                }
        );

        dialog.show();
    }
}
