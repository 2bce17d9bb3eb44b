/*
 * Main screen: the search field's text, submitted through the keyboard's search action, goes to a
 * SearchEngine that fills the list view. A promotion dialog is shown on start when the settings
 * flag one.
 */
package com.selletor.music.down;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class MainActivity extends Activity {

    SearchEngine searchEngine = new SearchEngine();
    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listview = findViewById(R.id.listview);

        EditText search = findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // False leaves the source to the cloud setting, read afresh on each search: on
                // gives SoundCloud results in the tests, off gives Free Music Archive ones.
                searchEngine.run(MainActivity.this, listview, v.getText().toString(), false,
                        new AppSettings().getIsCloudEnabled(MainActivity.this));
                return true;
            }
        });

        if (new AppSettings().getHasPromotion(this)) {
            CrossPromotion.showPromotion(this);
        }
    }
}
