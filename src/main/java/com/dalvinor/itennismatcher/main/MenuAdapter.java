/*
 * Supplies the main menu grid with its cells from two parallel resource arrays, a drawable for
 * each icon and a string for each label. getView reads both arrays at the same position, inflates
 * a cell from the grid layout, fills the icon and label, and paints the background with the menu
 * color from the owning activity's resources. The constructor also inflates the native ad layout
 * and keeps the ad view found in it.
 */
package com.dalvinor.itennismatcher.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class MenuAdapter extends BaseAdapter {

    private MenuActivity menuActvity;

    /**
     * Must keep the same length and order as menuNames: getCount takes its size from this array,
     * and getView indexes menuNames with the same position, so a shorter name array throws
     * ArrayIndexOutOfBoundsException.
     */
    private Integer[] mThumbIds = {
            R.drawable.menu_match, R.drawable.menu_player, R.drawable.menu_group,
            R.drawable.menu_ranking,
            R.drawable.menu_export_data, R.drawable.menu_import_data, R.drawable.menu_point_table,
            R.drawable.menu_version
    };

    private int [] menuNames = {
            R.string.menu_tournament_management, R.string.menu_player_management,
            R.string.menu_group_management, R.string.menu_show_ranking, R.string.menu_export_data,
            R.string.menu_import_data, R.string.menu_point_table_management, R.string.menu_show_version
    };

    // admob native ad view
    private UnifiedNativeAdView adView;

    public MenuAdapter(MenuActivity menuActvity){
        this.menuActvity = menuActvity;

        LayoutInflater inflater = (LayoutInflater)this.menuActvity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_native_adview_layout, null);
        adView = (UnifiedNativeAdView) view.findViewById(R.id.native_id);
    }

    public int getCount() {
        return mThumbIds.length;
    }

    /**
     * No item object is exposed; the position, which getItemId also returns as the id, is the only
     * handle on an entry.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    // create a new menu grid item for each position
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)this.menuActvity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_grid_layout, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.menu_image_view);
        TextView nameView = (TextView) view.findViewById(R.id.menu_name_text_view);

        imageView.setImageResource(mThumbIds[position]);
        nameView.setText(this.menuActvity.getResources().getString(menuNames[position]));
        view.setBackgroundColor(ContextCompat.getColor(this.menuActvity, R.color.menuBackgroundColor));

        return view;
    }
}
