/*
 * Feeds the match list. getView fills each row from a Match with the type label, title, date and a
 * coloured state, and attaches a click listener that opens the ranking or team screen with the
 * row's details as Intent extras. MatchListActivity replaces the whole list through
 * setMatchInformation, and an unset list shows no rows. The constructor also inflates a native ad
 * layout once and keeps its ad view for callers of getAdView.
 */
package com.dalvinor.itennismatcher.match;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.match.ranking.ManageRankingMatchActivity;
import com.dalvinor.itennismatcher.match.team.TeamMatchActivity;

import java.util.List;

public class MatchListAdapter extends BaseAdapter {
    /**
     * Inflated once in the constructor without a parent and only handed out through getAdView.
     */
    private UnifiedNativeAdView adView;
    /**
     * Null until setMatchInformation is first called; count and item lookups treat null as empty.
     */
    private List<Match> matchInfoList;
    /**
     * Supplies resources for the labels and the currently selected group name at click time.
     */
    private MatchListActivity     matchListActvity;

    private static class ViewHolder {
        TextView matchTypeText;
        TextView matchTitleText;
        TextView matchDateText;
        TextView matchStateText;
    }

    public MatchListAdapter(MatchListActivity matchListActvity) {
        this.matchListActvity = matchListActvity;

        LayoutInflater inflater = (LayoutInflater) matchListActvity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the view is only kept here, not attached to any
        // parent.
        View v = inflater.inflate(R.layout.match_native_adview_layout, null);
        adView = (UnifiedNativeAdView) v.findViewById(R.id.native_id);
    }
    @Override
    public int getCount() {
        if ( matchInfoList != null ) {
            return matchInfoList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Match getItem(int position) {
        if ( matchInfoList != null ) {
            return matchInfoList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever the list is replaced.
        return position;
    }

    public void setMatchInformation(List<Match> items) {
        // The list is kept by reference and the view is told to redraw; later changes to the
        // caller's list show only after another notify.
        matchInfoList = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Context context = parent.getContext();
        final Match info = getItem(position);
        // A recycled view without the type text view is not a match_list_item row, so its tag
        // cannot serve as a holder and a fresh row is inflated.
        if ( convertView == null || convertView.findViewById(R.id.match_type_text) == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.match_list_item, parent, false);
            holder = new ViewHolder();
            holder.matchTypeText = (TextView) convertView.findViewById(R.id.match_type_text);
            holder.matchTitleText = (TextView) convertView.findViewById(R.id.match_title_text);
            holder.matchDateText = (TextView) convertView.findViewById(R.id.match_date_text);
            holder.matchStateText = (TextView) convertView.findViewById(R.id.match_state_text);
            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }
        if ( info != null ) {
            String matchTypeName;
            // Every type except MATCH_TYPE_TEAM counts as ranking. This must stay in step with the
            // routing in the click listener below.
            if ( info.getMatchType() != DalviNorDBConstants.MATCH_TYPE_TEAM ) {
                matchTypeName = this.matchListActvity.getResources().getString(R.string.ranking_type);
            } else {
                matchTypeName = this.matchListActvity.getResources().getString(R.string.team_type);
            }
            holder.matchTypeText.setText(matchTypeName);
            holder.matchTitleText.setText(info.getMatchName());
            holder.matchDateText.setText(info.getMatchDate());
            // Starts as the state label plus a space; a known state appends its name and sets a
            // colour, so a completed match shows the label, a space and the completed text in
            // blue.
            String matchState = this.matchListActvity.getResources().getString(R.string.label_state)+" ";
            // Any other state shows only the label prefix, and the text keeps the colour
            // left by the recycled row.
            switch(info.getMatchState()) {
                case DalviNorDBConstants.STATE_NORMAL:
                    matchState = matchState.concat(this.matchListActvity.getResources().getString(R.string.label_created));
                    holder.matchStateText.setTextColor(Color.RED);
                    break;
                case DalviNorDBConstants.STATE_PROGRESSING:
                    matchState = matchState.concat(this.matchListActvity.getResources().getString(R.string.label_proceeding));
                    holder.matchStateText.setTextColor(Color.GREEN);
                    break;
                case DalviNorDBConstants.STATE_COMPLETED:
                    matchState += this.matchListActvity.getResources().getString(R.string.label_completed);
                    holder.matchStateText.setTextColor(Color.BLUE);
                    break;
            }
            holder.matchStateText.setText(matchState);
        }

        // A new listener is set on every bind and replaces the one from the row's previous
        // position, so it always captures this row's Match.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class c;
                if ( info.getMatchType() != DalviNorDBConstants.MATCH_TYPE_TEAM ) {
                    c = ManageRankingMatchActivity.class;
                } else {
                    c = TeamMatchActivity.class;
                }
                Intent intent = new Intent(context, c);
                // Type, name and date are read from the row's displayed text, so the extras carry
                // the localised type label and the date in match_date_pattern form rather than the
                // stored values; state is sent as the raw int.
                intent.putExtra("match_type",holder.matchTypeText.getText().toString());
                intent.putExtra("match_name", holder.matchTitleText.getText().toString());
                intent.putExtra("match_state", info.getMatchState());
                intent.putExtra("match_date",holder.matchDateText.getText().toString());
                intent.putExtra("group_name",matchListActvity.getGroupName());

                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
