/*
 * Shows a ranked list of players from maps keyed by PLAYER_NAME and PLAYER_POINT, with each point
 * held as a decimal string. The rank is not stored: getView derives it from the list order, so it
 * is right only when the list arrives sorted by points, highest first. Rows are recycled, and each
 * row's tag keeps a ViewHolder with its three text views.
 */
package com.dalvinor.itennismatcher.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class RankingListAdapter extends BaseAdapter {

    private List<Map<String, String>> searchArrayList;

    public static final String PLAYER_NAME = "PLAYER_NAME";
    public static final String PLAYER_POINT = "PLAYER_POINT";

    @Override
    public int getCount() {
        // Until setRankingList is called the list is null, so the view shows no rows.
        return (null != searchArrayList) ? searchArrayList.size() : 0;
    }

    @Override
    public Map<String, String> getItem(int position) {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list itself, not a copy, and tells the attached list view to redraw.
     */
    public void setRankingList(List<Map<String, String>> rankingList) {
        searchArrayList = rankingList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_list_row, parent,false);

            holder = new ViewHolder();

            holder.textRanking = (TextView) convertView.findViewById(R.id.ranking_order_text);
            holder.textRankingName = (TextView) convertView.findViewById(R.id.ranking_name_text);
            holder.textRankingPoint = (TextView) convertView.findViewById(R.id.ranking_point_text);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = getItem(position);

        if (map != null) {

            // The rank is one plus the count of leading rows with more points, so ties share a
            // rank and the next rank skips: points 30, 20, 20, 10 give ranks 1, 2, 2, 4.
            // Integer.parseInt throws if a point is missing or not a number.
            int ranking = 1;
            int myPoint = Integer.parseInt(map.get(PLAYER_POINT));
            // count the leading entries with a higher point
            for (int i = 0; i < getCount() && myPoint < Integer.parseInt(getItem(i).get(PLAYER_POINT)); ++i) {
                ++ranking;
            }

            String playerName = map.get(PLAYER_NAME);

            holder.textRanking.setText(String.valueOf(ranking));
            holder.textRankingName.setText(playerName);
            holder.textRankingPoint.setText(String.valueOf(myPoint));
        }
        return convertView;
    }

    class ViewHolder {

        TextView textRanking;
        TextView textRankingName;
        TextView textRankingPoint;
    }
}
