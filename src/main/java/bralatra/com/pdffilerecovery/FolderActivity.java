/*
 * Shows the file paths of one found folder as a plain text list. The "position" extra, 0 when
 * absent, picks an entry of ListActivity.image_path, and a ListView built in code is the whole
 * screen.
 */
package bralatra.com.pdffilerecovery;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the files of the group of ListActivity.image_path at the "position" extra.
 */
public class FolderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                ListActivity.image_path.get(getIntent().getIntExtra("position", 0))));
        setContentView(listView);
    }
}
