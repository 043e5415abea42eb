/*
 * Lists one row, labelled Tag ID, that holds the tag_id string extra, in a two-line list where
 * each row shows an item's field above its value.
 */
package com.torsalor.nfcreader;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torsalor.nfcreader.models.TagInfoItem;

/**
 * Shows the info of the tag passed under the "tag_id" extra as field and value rows.
 */
public class TagInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_info);

        // Passing text1 as the text view lets the base adapter inflate and recycle
        // simple_list_item_2 rows. It fills text1 from the item's toString, and getView then
        // overwrites that with the field and sets text2 to the value.
        ArrayAdapter<TagInfoItem> adapter = new ArrayAdapter<TagInfoItem>(this,
                android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TagInfoItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.field);
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.value);
                return row;
            }
        };
        adapter.add(new TagInfoItem("Tag ID", getIntent().getStringExtra("tag_id")));

        ((ListView) findViewById(R.id.listTagInfo)).setAdapter(adapter);
    }
}
