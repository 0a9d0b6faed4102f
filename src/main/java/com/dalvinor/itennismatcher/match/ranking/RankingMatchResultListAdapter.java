/*
 * Renders each match result as a row showing a rank, the player name, the points and an indicator
 * of how the player's ranking moved. Rows come from setMatchResult. getView does not store the
 * rank; it derives it from the list order by counting the entries at the top of the list that have
 * more points. The ranks are therefore correct only when the list is sorted by points from highest
 * to lowest, and tied players share a rank.
 */
package com.dalvinor.itennismatcher.match.ranking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;

import java.util.List;
import java.util.Map;

public class RankingMatchResultListAdapter extends BaseAdapter {

    /**
     * Static, so all instances of this adapter share one list; null means no rows.
     */
    private static List<Map<String, String>> searchArrayList;

    public static final String RESULT_PLYAER_NAME = "RESULT_PLYAER_NAME";
    public static final String RESULT_PLYAER_POINT = "RESULT_PLYAER_POINT";
    public static final String RESULT_PLYAER_CHANGED_RANKING = "RESULT_PLYAER_CHANGED_RANKING";

    @Override
    public int getCount() {
        return searchArrayList != null ? searchArrayList.size() : 0;
    }

    @Override
    public Map<String, String> getItem(int arg0) {
        return searchArrayList != null ? searchArrayList.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public void setMatchResult(List<Map<String, String>> results) {
        searchArrayList = results;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_result_row, parent, false);

            holder = new ViewHolder();
            holder.rankingView = (TextView) convertView.findViewById(R.id.match_ranking_text);
            holder.nameView = (TextView) convertView.findViewById(R.id.match_result_name_text);
            holder.pointView = (TextView) convertView.findViewById(R.id.match_result_point_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.match_result_ranking_image);
            holder.changedRankingView = (TextView) convertView.findViewById(R.id.match_result_changed_ranking_text);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> info = getItem(position);
        if (info != null) {
            int currentPoint = Integer.parseInt(getItem(position).get(RESULT_PLYAER_POINT));
            // Example with points 120, 100, 100 and 90: each 100 row stops at the first entry that
            // is not higher and gets rank 2, while the 90 row passes three entries and gets rank
            // 4.
            int lastRank = 1;
            // Counts the leading entries with more points than this one
            for (int i = 0; i < getCount() && currentPoint < Integer.parseInt(getItem(i).get(RESULT_PLYAER_POINT)); i++) {
                lastRank++;
            }

            holder.rankingView.setText(String.valueOf(lastRank));
            holder.nameView.setText(info.get(RESULT_PLYAER_NAME));
            holder.pointView.setText(info.get(RESULT_PLYAER_POINT));

            // A negative change means the rank improved; it is shown as a positive number with the
            // up image, so -2 shows as 2. A positive change is shown as it is, with the down
            // image. Each branch sets the image, the color and the text, so a recycled row carries
            // nothing over.
            int changedRanking = Integer.parseInt(info.get(RESULT_PLYAER_CHANGED_RANKING));
            if (changedRanking == 0) {
                holder.imageView.setImageResource(R.drawable.nochange);
                holder.changedRankingView.setTextColor(convertView.getResources().getColorStateList(android.R.color.primary_text_dark, null));
                holder.changedRankingView.setText(String.valueOf(changedRanking));
            } else if (changedRanking < 0) {
                holder.imageView.setImageResource(R.drawable.uprank);
                holder.changedRankingView.setTextColor(0xFF03B21A);
                holder.changedRankingView.setText(String.valueOf(changedRanking * -1));
            } else {
                holder.changedRankingView.setText(String.valueOf(changedRanking));
                holder.changedRankingView.setTextColor(0xFFCF0812);
                holder.imageView.setImageResource(R.drawable.downrank);
            }
        }
        return convertView;
    }

    private class ViewHolder {

        TextView rankingView;
        TextView nameView;
        TextView pointView;
        ImageView imageView;
        TextView changedRankingView;
    }

}
