/*
 * Lists the files of a recordings folder and lets the user play or delete them. onCreate sets up
 * the toolbar and the RecyclerView, and onStart calls loadRecordings, which reads the folder into
 * recordingFiles and attaches a new RecordingsAdapter, so each visit to the screen rescans the
 * folder. The adapter and its view holders read recordingFiles. A tap opens the file in the player
 * chosen in the "diptv" preferences, and a confirmed long press deletes the file and rescans the
 * folder.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class RecordingsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recordingsList;
    private RecordingsAdapter adapter;
    /**
     * Holds the folder contents from the last loadRecordings. It is null before any scan or when
     * listFiles fails, and getItemCount treats null as an empty list.
     */
    private File[] recordingFiles;


    /**
     * Rebuilds the list from the folder stored under RECORD_DIRECTORY in the "pref" preferences.
     * If that key is unset, the folder defaults to "IPTV_Rec" under external
     * storage.
     */
    private void loadRecordings(){
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_APPEND);
        String storagePath = pref.getString("RECORD_DIRECTORY",
                Environment.getExternalStorageDirectory() + File.separator + "IPTV_Rec");

        File folder = new File(storagePath);

        // When the folder is missing, recordingFiles and the adapter are left as they were, so the
        // list keeps showing the previous scan, or nothing on first start.
        if (folder.exists()) {

            // listFiles returns every entry, subfolders included, in no set order, and it returns
            // null if the path is not a readable directory.
            recordingFiles = folder.listFiles();

            // A new adapter is set on each scan instead of notifying the old one, so the
            // RecyclerView rebuilds every row from the new array.
            adapter = new RecordingsAdapter();
            recordingsList.setAdapter(adapter);

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Recordings List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        recordingsList = (RecyclerView) findViewById(R.id.rv_recordings);
        // No adapter is set here; onStart runs after onCreate and attaches one through
        // loadRecordings, which needs recordingsList to exist by then.
        recordingsList.setLayoutManager(new LinearLayoutManager(this));

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen rather than opening a parent activity.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row of the list; the holder keeps the File it was last bound to, and both its tap and
     * its long-press actions work on that file.
     */
    private class RecordingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView nameText;
        private LinearLayout rootLayout;
        private File file;


        public RecordingViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_record_name);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
            rootLayout.setOnClickListener(this);
            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Confirming deletes the bound file and then reloads the list; the true
                    // returned below marks the long press as handled.
                    DialogHelper.showConfirm(RecordingsActivity.this, "Delete","Are you sure you want to delete this recording?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reload reflects the folder as it is after this call,
                                    // whether or not the delete succeeded.
                                    file.delete();
                                    // new Handler() binds to the looper of the calling thread,
                                    // here the UI thread, so loadRecordings runs there about 100
                                    // ms after the delete.
                                    Handler handler = new Handler();

                                    Runnable runnableCode = new Runnable() {
                                        @Override
                                        public void run() {
                                          loadRecordings();

                                        }
                                    };

                                    handler.postDelayed(runnableCode, 100);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                // Declining does nothing, so the file and the list stay unchanged.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                  return  true;
                }
            });
        }

        private void bind(File file){
            nameText.setText(file.getName());
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            if (v == rootLayout){

                Intent intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);

                SharedPreferences pref = getSharedPreferences("diptv", Context.MODE_APPEND);

                // Player choice: 0 opens MovieExoVideoActivity, 1 (also the default when the key
                // is unset) opens VlcVideoActivity, and any other value, such as 2, keeps the
                // MovieExoVideoActivity intent built above.
                int defaultMoviePlayer = pref.getInt("DEFAULT_PLAYER", 1);
                switch (defaultMoviePlayer) {
                    case 0:
                        intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getApplicationContext(), VlcVideoActivity.class);
                        break;
                }

                // The player receives the local file path as MOVIE_URL and IS_RECORDING set to 1.
                intent.putExtra("MOVIE_URL", file.getPath());
                intent.putExtra("IS_RECORDING", 1);


                startActivity(intent);

            }

        }
    }
    private class RecordingsAdapter extends RecyclerView.Adapter<RecordingViewHolder> {

        @Override
        public int getItemCount() {
            if (recordingFiles != null)
                return recordingFiles.length;
            return 0;
        }

        @Override
        public void onBindViewHolder(RecordingViewHolder holder, int position) {
            holder.bind(recordingFiles[position]);
        }

        @Override
        public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            View view = inflater.inflate(R.layout.recordings_list_item, parent, false);

            return new RecordingViewHolder(view);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Rescans on every start, so files recorded or deleted while the screen was hidden appear
        // when the user returns.
        loadRecordings();
    }
}
