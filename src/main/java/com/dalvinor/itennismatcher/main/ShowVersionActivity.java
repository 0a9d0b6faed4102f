/*
 * Shows the version screen, whose button opens the release-note layout in a dialog sized by
 * MainActvity.getPopup_width and getPopup_height.
 */
package com.dalvinor.itennismatcher.main;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

public class ShowVersionActivity extends AppCompatActivity {

    public ShowVersionActivity(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.show_version);

        Button releaseNoteButton = (Button) this.findViewById(R.id.see_release_note_button);
        releaseNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showReleaseNote();
            }
        });
    }

    private void showReleaseNote(){

        // dialog and cb are final so the close button's anonymous listener can reach them.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.release_note_layout);
        dialog.getWindow().setLayout(MainActvity.getPopup_width(), MainActvity.getPopup_height());
        final CheckBox cb = (CheckBox)dialog.findViewById(R.id.dont_show_again_checkbox);
        // The layout's dont-show-again checkbox is hidden while the note is opened from this
        // screen; the close button makes it visible again just before dismissing the dialog.
        cb.setVisibility(View.INVISIBLE);

        Button setButton = (Button) dialog.findViewById(R.id.release_note_close_button);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cb.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
