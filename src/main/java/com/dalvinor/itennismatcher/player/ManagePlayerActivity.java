/*
 * Shows the players stored in player_table as a checkable list and lets the user delete the
 * checked players, add new ones, and open a player's detail screen. updatePlayerUI reloads the
 * names into playerNames, which the add dialog uses for its duplicate check, and into the adapter.
 * When a player is added, RegistImageListener creates a temp file and opens a camera-or-gallery
 * chooser. onActivityResult decodes, rotates and scales the chosen image into the dialog's image
 * view, and the add confirmation saves that bitmap as "<name>_photo.jpg". The temp path and the
 * two dialog views are shared fields, so showAddPlayerWindow must run before a photo result
 * arrives.
 */
package com.dalvinor.itennismatcher.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dalvinor.itennismatcher.main.MainActvity;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DeleteQueryGenerator;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.InsertQueryGenerator;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ManagePlayerActivity extends AppCompatActivity {
    /**
     * Width in pixels that every picked photo is scaled to before it is shown and saved; the
     * height follows the photo's aspect ratio.
     */
    public final static int MAX_IMAGE_WIDTH = 320;

    /**
     * Request code for the chooser, whether camera or gallery is picked; onActivityResult only
     * handles results carrying it.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * The activity itself, kept so that listeners in anonymous classes can build dialogs and
     * intents with it.
     */
    private final Context context = this;
    private CheckBox playerAllCheckBox;
    private DalviNorDBHelper dalviNorDBHelper;
    private ListView managePlayerListView;
    private ManagePlayerCheckItemAdapter adapter;
    /**
     * Names from the last updatePlayerUI call; the add button checks new names against it.
     */
    private List<String> playerNames = new ArrayList<>();
    /**
     * Absolute path of the latest temp photo file made by RegistImageListener; it is null until a
     * photo is requested, and it is reset to null after a player is added.
     */
    private String           mTempPhotoPath;
    /**
     * Rebound to the current add dialog's views each time showAddPlayerWindow runs;
     * onActivityResult draws into them and hides the prompt.
     */
    private ImageView playerImageView;
    private TextView  registTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_player);

        dalviNorDBHelper  = new DalviNorDBHelper(this);
        managePlayerListView = (ListView) findViewById(R.id.list_manage_player);
        adapter = new ManagePlayerCheckItemAdapter(ManagePlayerActivity.this);
        managePlayerListView.setAdapter(adapter);

        // The checked state that drives deletion lives in each ManagePlayerListItem, not in the
        // ListView's own choice state.
        managePlayerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Button addPlayerButton = (Button) findViewById(R.id.add_player_btn);
        addPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showAddPlayerWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button delPlayerButton = (Button) findViewById(R.id.del_player_btn);
        delPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the items whose checkbox is set, in list order, before asking for
                // confirmation.
                final List<ManagePlayerListItem> removeItems = new ArrayList<>();
                int count = adapter.getCount();
                for(int pos = 0; pos < count; pos++){
                    ManagePlayerListItem item = adapter.getItem(pos);
                    if(item.isChecked()){
                        removeItems.add(item);
                    }
                }
                if(removeItems.size() > 0){
                    // The message prefixes the count, so three checked players give "3 " followed
                    // by the question string.
                    new AlertDialog.Builder(ManagePlayerActivity.this.context).
                            setMessage(removeItems.size() + " " + getResources().getString(R.string.ask_remove_player)).
                            setPositiveButton(R.string.button_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Builds a comma-separated list of quoted names, so
                                            // O'Neil and Ann become 'O''Neil', 'Ann'.
                                            StringBuilder sb = new StringBuilder();
                                            boolean bFirst = true;
                                            for(ManagePlayerListItem item : removeItems){
                                                String name = item.getName();
                                                // Uses the same "<name>_photo.jpg" name in the app's
                                                // pictures directory that the add path writes; if
                                                // the file is not there, delete just returns false.
                                                File imgFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + "_photo.jpg");
                                                imgFile.delete();
                                                if(!bFirst){
                                                    sb.append(", ");
                                                }
                                                // quotes inside the name are doubled for the SQL literal
                                                sb.append("\'" + name.replace("\'", "\'\'") + "\'");
                                                bFirst = false;
                                            }
                                            SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
                                            QueryGeneratable q = new DeleteQueryGenerator();
                                            q.addTable("player_table");
                                            // One statement removes every selected row.
                                            q.addCondition("name IN (" + sb.toString() + ")");
                                            // execute the query
                                            db.execSQL(q.getQuery());

                                            // Reloading rebuilds every list item, so no checks
                                            // remain after a delete.
                                            updatePlayerUI();
                                        }
                                    }).
                            setNegativeButton(R.string.button_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //Canceled.
                                        }
                                    }).
                            create().
                            show();
                }else {
                    Toast.makeText(ManagePlayerActivity.this,
                            getResources().getString(R.string.warn_no_check_player_to_remove),
                            Toast.LENGTH_SHORT).
                            show();
                }
            }
        });
        final ImageButton button_help_mgmt = (ImageButton) findViewById(R.id.player_mgmt_help_button);
        button_help_mgmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerHelpWindow();
            }
        });

        // Player All holder click listener action
        playerAllCheckBox = (CheckBox) findViewById(R.id.player_all_check);
        playerAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // checkAll sets every item checked unless all already are, in which case it clears
                // them all, and it returns the new state; the box is set to that state when the
                // two differ.
                boolean checked = adapter.checkAll();
                if(checked != b){
                    playerAllCheckBox.setChecked(checked);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reset comes before the reload, and updatePlayerUI then rebuilds every item unchecked
        // whatever the listener did.
        playerAllCheckBox.setChecked(false);
        updatePlayerUI();
    }

    /**
     * Deletes the camera/gallery temp files, which start with the same prefix RegistImageListener
     * uses; it runs after a new player's photo is saved under its permanent name.
     */
    private void removeTempFiles(){
        File picturesDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"");
        File[] files = picturesDir.listFiles();
        for(File f : files){
            String name = f.getName();
            if(name.startsWith("player_temp_photo_"))
                f.delete();
        }
    }
    /**
     * Each call builds a fresh dialog and points playerImageView and registTextView at its views,
     * which onActivityResult and the add confirmation rely on.
     */
    private void showAddPlayerWindow() {

        final Dialog playerInsertDialog = new Dialog(ManagePlayerActivity.this);
        playerInsertDialog.setContentView(R.layout.input_player_information);

        final EditText nameText = (EditText) playerInsertDialog.findViewById(R.id.input_name);
        nameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view.getId() == R.id.input_name &&
                        !hasFocus) {
                    // Hides the soft keyboard when the name field loses focus.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        playerImageView = (ImageView) playerInsertDialog.findViewById(R.id.player_image_view);
        registTextView = (TextView) playerInsertDialog.findViewById(R.id.regist_photo_text);

        /**
         * add player
         */
        Button addButton = (Button) playerInsertDialog.findViewById(R.id.pa_add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String inputName = nameText.getText().toString();

                // check overlapping player name
                if (playerNames.contains(inputName)) {
                    Toast.makeText(ManagePlayerActivity.this,
                            getResources().getString(R.string.warn_already_exist_name),
                            Toast.LENGTH_SHORT).
                            show();
                } else {
                    if (inputName.length() > 0) {
                        new AlertDialog.Builder(ManagePlayerActivity.this.context).
                                setMessage(inputName + getResources().getString(R.string.ask_to_add_new_players)).
                                setPositiveButton(R.string.button_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The name is read again at confirmation, while the
                                                // photo file name and the toast use inputName,
                                                // captured when add was pressed.
                                                String name = nameText.getText().toString();
                                                SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
                                                QueryGeneratable q = new InsertQueryGenerator();
                                                q.addTable("player_table");
                                                // quotes inside the name are doubled for the SQL literal
                                                q.addElement("name", "\'" + name.replace("\'", "\'\'") + "\'");
                                                // execute the query
                                                db.execSQL(q.getQuery());

                                                File imgFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), inputName + "_photo.jpg");
                                                // The prompt text is hidden once a picked photo
                                                // is shown; a cancelled or failed pick leaves the
                                                // placeholder. The shown drawable, already scaled
                                                // to MAX_IMAGE_WIDTH, is written as JPEG at
                                                // quality 50.
                                                if (mTempPhotoPath != null && registTextView.getVisibility() == View.INVISIBLE) {
                                                    // try-with-resources closes the stream; if writing
                                                    // fails, the error is only printed, and the row
                                                    // already inserted stays.
                                                    try (FileOutputStream out = new FileOutputStream(imgFile)) {
                                                        ((BitmapDrawable) playerImageView.getDrawable()).getBitmap()
                                                                .compress(Bitmap.CompressFormat.JPEG, 50, out);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }   // try with resource
                                                }
                                                Toast.makeText(ManagePlayerActivity.this, inputName + "" +
                                                                getResources().getString(R.string.notify_added_player),
                                                        Toast.LENGTH_SHORT).
                                                        show();

                                                // reset name, image
                                                nameText.setText("");
                                                registTextView.setVisibility(View.VISIBLE);
                                                playerImageView.setImageDrawable(ContextCompat.getDrawable(ManagePlayerActivity.this, android.R.drawable.ic_menu_gallery));
                                                updatePlayerUI();
                                                removeTempFiles();
                                                mTempPhotoPath = null;
                                                playerInsertDialog.dismiss();
                                            }
                                        }).
                                setNegativeButton(R.string.button_cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //Canceld.
                                            }
                                        }).
                                create().
                                show();
                    } else {
                        Toast.makeText(ManagePlayerActivity.this,
                                getResources().getString(R.string.warn_input_name),
                                Toast.LENGTH_SHORT).
                                show();
                        // An empty name leaves the dialog open and moves focus back to the field.
                        nameText.requestFocus();
                    }
                }
            }
        });

        // The image and the prompt text share one listener, so tapping either opens the chooser.
        RegistImageListener listener = new RegistImageListener();
        playerImageView.setOnClickListener(listener);
        registTextView.setOnClickListener(listener);

        playerInsertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap photo = null;
            // A gallery pick returns its image through data's URI; a null data or URI skips the
            // copy and decodes the temp file as it is.
            Uri uri = data != null? data.getData() : null;
            try{
                // a picked image is copied into the temp file; a camera shot is already there
                if(uri != null) {
                    InputStream is = null;
                    try {
                        is = getContentResolver().openInputStream(uri);
                        try (
                                OutputStream os = new FileOutputStream(new File(mTempPhotoPath))
                        ) {
                            // Copies the picked image in 8 KB chunks until read returns -1.
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = is.read(buffer)) != -1) {
                                os.write(buffer, 0, count);
                            }
                        }
                    }finally {
                        if(is != null){
                            is.close();
                        }
                    }
                }
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mTempPhotoPath, bmOptions);
                // A 4000-pixel-wide image gets 4 and a 2000-pixel one gets 2, but
                // getDegreeForImage below replaces inSampleSize with a value derived from the view
                // size.
                if(bmOptions.outWidth > 3000)
                    bmOptions.inSampleSize = 4;
                else if(bmOptions.outWidth > 1600){
                    bmOptions.inSampleSize = 2;
                }
                int degree = getDegreeForImage(mTempPhotoPath, bmOptions, playerImageView);
                Matrix  matrix = new Matrix();
                // Rotates by the EXIF angle so the photo appears upright; for 90 or 270 degrees
                // the width and height swap.
                matrix.postRotate(degree);

                bmOptions.inJustDecodeBounds = false;
                photo = BitmapFactory.decodeFile(mTempPhotoPath, bmOptions);
                // The filter flag smooths the rotation; the result is a new bitmap holding the
                // rotated pixels.
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                // The target width is always MAX_IMAGE_WIDTH and the height is scaled in
                // proportion: a 1280x960 rotated photo gives 320x240, a 480x640 one 320x427. A
                // height that rounds to 0 falls back to the original height.
                int imageHeight = Math.round(photo.getHeight() * (float) MAX_IMAGE_WIDTH / photo.getWidth());
                if(imageHeight <= 0)
                    imageHeight = photo.getHeight();
                photo = Bitmap.createScaledBitmap(photo, MAX_IMAGE_WIDTH, imageHeight, true);

                playerImageView.setImageBitmap(photo);

                // A hidden prompt is the signal the add confirmation uses to decide whether a
                // photo should be saved; if anything above throws, the prompt stays visible and no
                // photo is stored.
                registTextView.setVisibility(View.INVISIBLE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Each tap starts a fresh photo request with its own temp file and offers both gallery and
     * camera in one chooser.
     */
    private class RegistImageListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Deletes the temp file from an earlier tap so that repeated taps do not leave files
            // behind.
            if(mTempPhotoPath != null && (new File(mTempPhotoPath)).exists()){
                new File(mTempPhotoPath).delete();
            }

            File photoFile = null;
            try {
                // createTempFile puts random digits between the prefix and ".jpg", so two taps in
                // the same second still get distinct files; the "player_temp_photo_" prefix is
                // what removeTempFiles matches.
                photoFile = File.createTempFile(
                        "player_temp_photo_" +
                            new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +"_",  /* prefix */
                        ".jpg",         /* suffix */
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
                );
                mTempPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // getUriForFile needs this authority to match a FileProvider declared for the app,
                // one that shares this directory.
                Uri photoURI = FileProvider.getUriForFile(ManagePlayerActivity.this,
                        "com.dalvinor.itennismatcher",
                        photoFile);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // The camera writes its shot into the temp file; the output is attached only
                    // when a camera app resolves the intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
            }

            // show intent chooser dialog
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            intentGallery.setType("image/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

            chooserIntent.putExtra(Intent.EXTRA_INTENT, intentGallery);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select from:");
            // The camera intent is offered as an extra choice next to the gallery pick, which is
            // the chooser's main intent.
            Intent[] intentArray =  {takePictureIntent};
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Both the camera and the gallery result come back to onActivityResult with
            // REQUEST_IMAGE_CAPTURE.
            startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Called by the adapter when a row is tapped; the detail screen receives the name under the
     * "playerName" extra.
     */
    public void showPlayerInformation(String playerName) {
        Intent intent = new Intent(context, PlayerInformationActivity.class);
        intent.putExtra("playerName", playerName);
        startActivity(intent);
    }


    /**
     * Selects every name ordered by name, then refills playerNames and the adapter from the same
     * rows, so both stay in the same order.
     */
    private void updatePlayerUI() {
        SQLiteDatabase db = dalviNorDBHelper.getReadableDatabase();
        // generate query
        QueryGeneratable q = new SelectQueryGenerator();
        q.addElement("name");
        q.addTable("player_table");
        q.addOrdering("name");
        playerNames.clear();
        List<Player> players = new ArrayList<>();
        Cursor cursor = db.rawQuery(q.getQuery(), null);
        while (cursor.moveToNext()) {
            // Column 0 is name, the only selected element.
            String playerName = cursor.getString(0);
            playerNames.add(playerName);
            Player p = new Player();
            p.setName(playerName);
            players.add(p);
        }
        cursor.close();

        adapter.setPlayers(players);
    }
    /**
     * Reads the EXIF orientation of the file and returns the clockwise rotation in degrees; it
     * also sets bmOptions.inSampleSize from the view size. An unknown or missing orientation
     * counts as normal and gives 0.
     */
    public static int getDegreeForImage(String filePath, BitmapFactory.Options bmOptions, ImageView imageView) throws IOException {
        ExifInterface ei = new ExifInterface(filePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degree = 0;
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                // For 90 and 270 degrees the view's height is passed as the required width,
                // because the image's stored width becomes its height once it is rotated.
                bmOptions.inSampleSize = calculateInSampleSize(bmOptions,  imageView.getHeight(), imageView.getWidth());
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmOptions.inSampleSize = calculateInSampleSize(bmOptions,  imageView.getWidth(), imageView.getHeight());
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmOptions.inSampleSize = calculateInSampleSize(bmOptions,  imageView.getHeight(), imageView.getWidth());
                degree = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                bmOptions.inSampleSize = calculateInSampleSize(bmOptions,  imageView.getWidth(), imageView.getHeight());
                break;
        }
        return degree;
    }
    /**
     * Returns the smaller of the two integer ratios of raw size to required size: a 4000x3000
     * image for 400x300 gives min(10, 10) = 10. BitmapFactory treats values below 1 as 1 and
     * rounds others down to a power of two.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = Math.min(width/reqWidth, height/reqHeight);


        return inSampleSize;
    }
    /**
     * The help dialog is sized with MainActvity's popup width and height, and OK only dismisses
     * it.
     */
    private void showPlayerHelpWindow(){
        final Dialog subWindow = new Dialog(this);
        subWindow.setContentView(R.layout.help_info_layout);
        subWindow.getWindow().setLayout(
                MainActvity.getPopup_width(), MainActvity.getPopup_height());
        TextView title = (TextView) subWindow.findViewById(R.id.help_title_text_view);
        title.setText(getResources().getString(R.string.player_managment_help_title));
        EditText help_text = (EditText) subWindow.findViewById(R.id.help_info_text);
        help_text.setText(getResources().getString(R.string.player_management_help_string));

        Button ok_button = (Button) subWindow.findViewById(R.id.help_close_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subWindow.dismiss();
            }
        });
        subWindow.show();
    }
}
