/*
 * Shows the matches of the group chosen in a spinner and lets the user add new ones through a
 * dialog. onResume reloads group names from group_table into the spinner. Both that and each
 * spinner selection rebuild the list through updateMatchListUI, which reads manage_match_table for
 * the selected group and hands Match objects to MatchListAdapter. The add button opens the input
 * dialog only when a group is selected; the dialog checks the entry, writes one row with
 * InsertQueryGenerator and refreshes the list. Every query depends on the spinner's current
 * selection, which onCreate sets up before onResume first runs.
 */
package com.dalvinor.itennismatcher.match;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalvinor.itennismatcher.main.MainActvity;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.InsertQueryGenerator;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MatchListActivity extends AppCompatActivity {
    /**
     * Created in onCreate and refilled by updateMatchListUI; the adapter calls back into this
     * activity for resources and the selected group name.
     */
    private MatchListAdapter matchAdapter = null;
    /**
     * Holds the most recently opened input dialog so the add button's listener can read its views
     * and dismiss it.
     */
    private Dialog dialog = null;
    /**
     * Built at field initialisation with this activity as context; getDatabase asks it for
     * readable or writable handles.
     */
    private DalviNorDBHelper dalviNorDBHelper = new DalviNorDBHelper(MatchListActivity.this);
    /**
     * Holds the two type labels in fixed order, ranking first and team second; the dialog stores
     * the chosen position, so this order decides the stored match_type.
     */
    private ArrayAdapter<String> matchTypeAdapter;

    /**
     * Backs groupListAdapter; onResume clears and refills it in place so the adapter keeps seeing
     * the same list object.
     */
    private List<String>            groupList = new ArrayList<String>();;
    private Spinner                 groupSpinner;
    private ArrayAdapter<String>    groupListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_list);

        FloatingActionButton addGroup = (FloatingActionButton) findViewById(R.id.match_add_fab);
        addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used only as a probe: a null cursor means no group is selected, so there is
                // nothing to attach a match to.
                Cursor matchCursor = getCursorForMatchTable(-1);
                if ( matchCursor == null ) {
                    Toast.makeText(MatchListActivity.this, getResources().
                            getString(R.string.warn_has_no_group),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The probe's rows are not needed, so the cursor is closed before the dialog
                    // opens.
                    matchCursor.close();
                    showMatchInformationWindow();
                }
            }
        });

        ListView        matchListView = (ListView) findViewById(R.id.match_list_view);
        matchAdapter = new MatchListAdapter( MatchListActivity.this );
        matchListView.setAdapter(matchAdapter);
        registerForContextMenu(matchListView);

        groupSpinner = (Spinner) findViewById(R.id.main_group_selector);
        groupListAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, groupList);
        groupSpinner.setAdapter(groupListAdapter);
        // Each selection change reloads the list for the newly chosen group.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateMatchListUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Built once here and shared by every dialog opened later.
        List<String> matchTypes = new ArrayList<String>();
        matchTypes.add(getResources().getString(R.string.ranking_type));
        matchTypes.add(getResources().getString(R.string.team_type));
        matchTypeAdapter = new ArrayAdapter<>(MatchListActivity.this,
                android.R.layout.simple_spinner_dropdown_item, matchTypes);
    }

    /**
     * Binds the headline, icon, price and store assets of a native ad to the matching child views;
     * absent optional assets are hidden, the icon with GONE and price and store with INVISIBLE,
     * and setNativeAd comes last.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));


        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume rather than once in onCreate, so the spinner reflects the
        // current contents of group_table.
        groupList.clear();
        Cursor c = getCursorForGroup();
        while (c.moveToNext() == true) {
            // Column 0 is group_name, the only selected column.
            groupList.add(c.getString(0));
        }
        c.close();
        groupListAdapter.notifyDataSetChanged();

        // Refreshes matches for whatever group the spinner now holds; with no groups the cursor is
        // null and the list becomes empty.
        updateMatchListUI();
    }

    //--------------------------------------------------------------------------------------
    //
    //     MATCH DATABASE CONTROL SECTION
    //
    //--------------------------------------------------------------------------------------
    private void showMatchInformationWindow() {
        // Each call builds a new dialog and replaces the field; its size comes from MainActvity's
        // popup dimensions.
        dialog = new Dialog(MatchListActivity.this);
        dialog.setContentView(R.layout.input_match_information);
        dialog.getWindow().setLayout(MainActvity.getPopup_width(), MainActvity.getPopup_height());

        Spinner matchTypeSpinner = (Spinner)dialog.findViewById(R.id.match_type_spinner);
        matchTypeSpinner.setAdapter(matchTypeAdapter);

        Button addButton = (Button) dialog.findViewById(R.id.add_match_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayAdapter uses the position as the item id, so matchType is the chosen
                // label's position as a string, such as "0" for the first entry; that is what gets
                // compared and stored.
                String matchType = String.valueOf(matchTypeSpinner.getSelectedItemId());
                // Only one unfinished ranking match is allowed per group. Any ranking row whose
                // state is not completed blocks the insert. Team matches skip this check.
                if ( String.valueOf(DalviNorDBConstants.MATCH_TYPE_RANKING).equals(matchType)) {
                    Cursor c = getCursorForMatchTable(DalviNorDBConstants.MATCH_TYPE_RANKING);
                    boolean isNotCompleted = false;
                    while ( c.moveToNext() == true ) {
                        // Column 3 is state; completed rows are skipped, and the first row in any
                        // other state ends the scan.
                        if ( c.getInt(3) == DalviNorDBConstants.STATE_COMPLETED ) continue;
                        isNotCompleted = true;
                        break;
                    }
                    c.close();
                    if ( isNotCompleted == true ) {
                        Toast.makeText(MatchListActivity.this, getResources().
                                        getString(R.string.warn_exist_not_complete_match),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // An empty title stops the insert and moves focus back to the field, leaving the
                // dialog open.
                EditText t = (EditText) dialog.findViewById(R.id.input_match_title);
                String matchName = t.getText().toString();
                if ( matchName.length() == 0 ) {
                    Toast.makeText(MatchListActivity.this, getResources().
                            getString(R.string.warn_input_match_name),
                            Toast.LENGTH_SHORT).show();
                    t.requestFocus();
                    return;
                }

                DatePicker date = (DatePicker) dialog.findViewById(R.id.input_match_date);
                Calendar dayConverter = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // the formatter then writes the month one-based, so month index 2 is written as
                // 03.
                dayConverter.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String matchDate = df.format(dayConverter.getTime());

                // Each value is wrapped in single quotes as an SQL text literal; the type and date
                // come from the spinner position and the formatter, so only the name and group are
                // escaped.
                SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
                QueryGeneratable q = new InsertQueryGenerator();
                q.addTable("manage_match_table");
                q.addElement("match_type", "'" + matchType + "'");
                // Quotes are doubled so text values stay inside their SQL literals
                q.addElement("match_name", "'" + matchName.replace("'", "''") + "'");
                q.addElement("match_date", "'" + matchDate + "'");
                q.addElement("group_name", "'"+groupSpinner.getSelectedItem().toString().replace("'", "''")+"'");
                // The row is written before the list is refreshed so the new match shows up, and
                // the dialog closes after both.
                db.execSQL(q.getQuery());

                updateMatchListUI();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the whole list for the selected group: each stored yyyy-MM-dd date is parsed back
     * into a Calendar and re-formatted with the match_date_pattern resource, and a null cursor (no
     * group) gives an empty list.
     */
    private void updateMatchListUI() {
        Cursor c = getCursorForMatchTable(-1);
        List<Match> info = new ArrayList<Match>();
        if ( c != null ) {
            while (c.moveToNext() == true) {
                Match input = new Match();
                input.setMatchType(c.getInt(0));
                input.setMatchName(c.getString(1));
                String converter[] = c.getString(2).split("-");
                Calendar day = Calendar.getInstance();
                // The stored month is one-based, so 1 is subtracted: "03" becomes Calendar month
                // index 2.
                day.set(Integer.parseInt(converter[0]), Integer.parseInt(converter[1])-1,
                        Integer.parseInt(converter[2]));
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        getResources().getString(R.string.match_date_pattern));
                input.setMatchDate(dateFormat.format(day.getTime()));
                input.setMatchState(c.getInt(3));
                info.add(input);
            }
            c.close();
            // Rows arrive in ascending id order, so reversing puts the most recently inserted
            // match first.
            Collections.reverse(info);
        }
        matchAdapter.setMatchInformation(info);
    }

    /**
     * Only MATCH_TYPE_RANKING adds a filter, limiting rows to ranking matches. Any other value,
     * such as -1, returns every type. Returns null when no group is selected. Columns are, in
     * order: type, name, date, state.
     */
    private Cursor getCursorForMatchTable(int type) {
        // Without a selection there is no group to filter by; callers treat the null result as "no
        // group".
        Object groupName = groupSpinner.getSelectedItem();
        if (groupName == null ) return null;
        SQLiteDatabase db = getDatabase(DalviNorDBConstants.READ);
        QueryGeneratable q = new SelectQueryGenerator();
        q.addElement("match_type");
        q.addElement("match_name");
        q.addElement("match_date");
        q.addElement("state");
        q.addTable("manage_match_table");
        // Single quotes in the group name are doubled so it stays one literal, for example a'b
        // becomes 'a''b'.
        q.addCondition("group_name = "+" '"+groupName.toString().replace("'", "''")+"'");
        if ( type == DalviNorDBConstants.MATCH_TYPE_RANKING ) {
            q.addCondition("match_type = " + type);
        }
        // Ascending id gives insertion order, which updateMatchListUI then reverses.
        q.addOrdering("id", SelectQueryGenerator.ASC);
        return db.rawQuery(q.getQuery(),null);
    }

    /**
     * Returns every group_name in group_table, with no filter or ordering clause.
     */
    private Cursor getCursorForGroup() {
        SQLiteDatabase db = getDatabase(DalviNorDBConstants.READ);
        QueryGeneratable q = new SelectQueryGenerator();
        q.addElement("group_name");
        q.addTable("group_table");
        return db.rawQuery(q.getQuery(),null);
    }

    /**
     * READ gives a readable database; every other value gives a writable one.
     */
    public SQLiteDatabase getDatabase(int access) {
        if ( access == DalviNorDBConstants.READ ) {
            return dalviNorDBHelper.getReadableDatabase();
        } else {
            return dalviNorDBHelper.getWritableDatabase();
        }
    }

    /**
     * Reads the spinner at call time, so a row click passes the group shown when the row is
     * tapped; a group must be selected, since getSelectedItem returns null otherwise.
     */
    public String getGroupName() {
        return groupSpinner.getSelectedItem().toString();
    }
}
