/*
 * Binds a list of match-history records, each a map from string keys to values, to rows of the
 * history row layout, numbering each row and adding the court label. The history activity supplies
 * the records through setHistoryInfo, which triggers a rebind. The constructor reads the display
 * height once to pick the name and added-point font sizes that getView applies to every row. For
 * each row, getView compares the two team scores to choose the result images, shows each team's
 * point change only when it is nonzero, and splits the team info string into four player labels
 * through getPlayerInfo.
 */
package com.dalvinor.itennismatcher.match.ranking;

import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.MainActvity;
import com.dalvinor.itennismatcher.main.R;

import java.util.List;
import java.util.Map;

public class RankingMatchHistoryListAdapter extends BaseAdapter {

    /**
     * Static, so every instance of this adapter reads and replaces the same list, and a newly
     * built adapter shows whatever list an earlier one was given until setHistoryInfo is called.
     * Null means no rows.
     */
    private static List<Map<String, Object>> searchArrayList;
    
    private RankingMatchHistoryActivity mActivity;
    
    /**
     * These defaults are kept when the display is taller than 720 dp; the constructor lowers them
     * for shorter displays.
     */
    private int nameFontSize = 12;
    private int addedFontSize = 10;

    /**
     * Each record map must contain these keys. getView calls toString on each value, so a missing
     * key throws NullPointerException, and the score and added-point values must parse as
     * integers.
     */
    public static final String TEAM_A_SCORE = "TEAM_A_SCORE";
    public static final String TEAM_A_ADDED_POINT = "TEAM_A_ADDED_POINT";
    public static final String TEAM_B_SCORE = "TEAM_B_SCORE";
    public static final String TEAM_B_ADDED_POINT = "TEAM_B_ADDED_POINT";
    public static final String TEAM_INFO = "TEAM_INFO";

    
    public RankingMatchHistoryListAdapter(RankingMatchHistoryActivity activity) {

        mActivity = activity;
        // The pixel height is converted to dp so the thresholds below hold across screen
        // densities. Example: a screen 640 dp tall fails the first test and passes the second,
        // giving sizes 10 and 8.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float height = MainActvity.convertPixelsToDp(size.y, mActivity);
        if (height <= 400)
        {
            nameFontSize = 8;
            addedFontSize = 6;
        }
        else if (height <= 720)
        {
            nameFontSize = 10;
            addedFontSize = 8;            
        }
        
    }

    @Override
    public int getCount() {
        // An unset list yields zero rows, so the list is empty until setHistoryInfo is called.
        return searchArrayList != null ? searchArrayList.size() : 0;
    }

    @Override
    public Map<String, Object> getItem(int arg0) {
        return searchArrayList != null ? searchArrayList.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public void setHistoryInfo(List<Map<String, Object>> results) {
        // Keeps the caller's list reference rather than a copy; notifyDataSetChanged makes the
        // list view ask getView for fresh rows.
        searchArrayList = results;
        notifyDataSetChanged();
    }
    
    /**
     * Expects "name=point", so "P1=120" becomes "P1[120]". Input with no '=' throws
     * ArrayIndexOutOfBoundsException, and any parts after a second '=' are dropped.
     */
    private String getPlayerInfo(String playerInfo)
    {
        String[] nameAndValue = playerInfo.split("=");
        String playerName = nameAndValue[0];
        String point = nameAndValue[1];
        
        return playerName + "[" + point +"]";
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // The child views are inflated and looked up only for a new row; a recycled row carries
        // its ViewHolder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row_layout, parent, false);

            holder = new ViewHolder();
            holder.orderView = (TextView) convertView.findViewById(R.id.history_order_textview);
            holder.teamAInfoTextView = (TextView) convertView.findViewById(R.id.teamATextView);
            holder.teamBInfoTextView = (TextView) convertView.findViewById(R.id.teamBTextView);
            holder.teamAScoreText = (EditText) convertView.findViewById(R.id.teamAScoreView);
            holder.teamBScoreText = (EditText) convertView.findViewById(R.id.teamBScoreView);
            holder.teamAImageView = (ImageView) convertView.findViewById(R.id.teamAResultImageView);
            holder.teamBImageView = (ImageView) convertView.findViewById(R.id.teamBResultImageView);
            holder.teamAAddedPointView = (TextView) convertView.findViewById(R.id.teamAAddedPoint);
            holder.teamBAddedPointView = (TextView) convertView.findViewById(R.id.teamBAddedPoint);
            
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Font sizes are applied on every bind, so recycled rows get them too.
        holder.teamAInfoTextView.setTextSize(nameFontSize);
        holder.teamBInfoTextView.setTextSize(nameFontSize);
        holder.teamAAddedPointView.setTextSize(addedFontSize);
        holder.teamBAddedPointView.setTextSize(addedFontSize);
        
        Map<String, Object> info = getItem(position);
        if (info != null)
        {
            // Position 0 shows as 1 followed by the court label string.
            holder.orderView.setText((position+1) + " " + mActivity.getResources().getString(R.string.label_court));
            String scoreA = info.get(TEAM_A_SCORE).toString();
            String scoreB = info.get(TEAM_B_SCORE).toString();
            
            int scoreAInt = Integer.parseInt(scoreA);
            int scoreBInt = Integer.parseInt(scoreB);
            
            // Each branch sets both images, so a recycled row never keeps a previous record's
            // result. Example: scores 6 and 4 mark team A as the winner, while 5 and 5 give both
            // teams the draw image.
            if (scoreAInt > scoreBInt)
            {
                holder.teamAImageView.setImageResource(R.drawable.win_image);
                holder.teamBImageView.setImageResource(R.drawable.lose_image);
            }
            else if (scoreBInt > scoreAInt)
            {
                holder.teamBImageView.setImageResource(R.drawable.win_image);
                holder.teamAImageView.setImageResource(R.drawable.lose_image);                
            }
            else
            {
                holder.teamBImageView.setImageResource(R.drawable.draw_image);
                holder.teamAImageView.setImageResource(R.drawable.draw_image);                
            }
            holder.teamAScoreText.setText(scoreA);
            holder.teamBScoreText.setText(scoreB);
            
            String addedA =  info.get(TEAM_A_ADDED_POINT).toString();
            String addedB =  info.get(TEAM_B_ADDED_POINT).toString();
            int addedPointA = Integer.parseInt(addedA);
            int addedPointB = Integer.parseInt(addedB);
            // A positive change gets a plus prefix, so 15 shows as +15, and a negative one keeps
            // its own minus sign, such as -15. Zero hides the view, and INVISIBLE keeps its layout
            // space. Visibility is set in every branch because a recycled row may have been
            // hidden.
            if (addedPointA > 0)
            {
                holder.teamAAddedPointView.setText("+" + addedA);
                holder.teamAAddedPointView.setTextColor(0xFF03B21A);
                holder.teamAAddedPointView.setVisibility(View.VISIBLE);
            }
            else if (addedPointA < 0)
            {
                holder.teamAAddedPointView.setText(addedA);
                holder.teamAAddedPointView.setTextColor(0xFFCF0812);
                holder.teamAAddedPointView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.teamAAddedPointView.setVisibility(View.INVISIBLE);
            }
            
            // Team B follows the same rules as team A.
            if (addedPointB > 0)
            {
                holder.teamBAddedPointView.setText("+" + addedB);
                holder.teamBAddedPointView.setTextColor(0xFF03B21A);                
                holder.teamBAddedPointView.setVisibility(View.VISIBLE);
            }
            else if (addedPointB < 0)
            {
                holder.teamBAddedPointView.setText(addedB);
                holder.teamBAddedPointView.setTextColor(0xFFCF0812);
                holder.teamBAddedPointView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.teamBAddedPointView.setVisibility(View.INVISIBLE);
            }
            
            // TEAM_INFO holds four ':'-separated "name=point" entries, with team A first and team
            // B second. Fewer than four entries throws ArrayIndexOutOfBoundsException.
            String playerInfo = info.get(TEAM_INFO).toString();
            String[] nameInfo = playerInfo.split(":");
            String teamAName1 = getPlayerInfo(nameInfo[0]);
            String teamAName2 = getPlayerInfo(nameInfo[1]);
            holder.teamAInfoTextView.setText(teamAName1 + "\n" + teamAName2);
            
            String teamBName1 = getPlayerInfo(nameInfo[2]);
            String teamBName2 = getPlayerInfo(nameInfo[3]);
            holder.teamBInfoTextView.setText(teamBName1 + "\n" + teamBName2);            
        }
        
        // When getItem returns null, only the font sizes have been applied to the row.
        return convertView;
    }

    /**
     * Caches a row's child views so that rebinding a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {

        TextView orderView;
        EditText teamAScoreText;
        EditText teamBScoreText;
        ImageView teamAImageView;
        ImageView teamBImageView;
        TextView teamAInfoTextView;
        TextView teamBInfoTextView;
        TextView teamAAddedPointView;
        TextView teamBAddedPointView;
        
    }

}
