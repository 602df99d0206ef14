/*
 * Shows the names from DataCard's shared operator list as plain rows and, when one is tapped,
 * writes that operator's name and code into DataCard's static fields and closes. The calling
 * screen reads the choice from those fields, not from a result intent.
 */
package com.Welnonex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.BeanClasses.OperatorBean;
import com.BelteTor.DataCard;
import com.BelteTor.R;

import java.util.ArrayList;

/**
 * Lists DataCard's operators; a tap makes that operator DataCard's choice and returns.
 */
public class SelectOperatorDataCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browseplans);
        getSupportActionBar().setTitle("Select Operator");
        ArrayList<String> names = new ArrayList<>();
        // Names are added in list order, so row position i matches operatorlist index i, which the
        // click handler relies on; an empty list shows no rows.
        for (OperatorBean operator : DataCard.operatorlist) {
            names.add(operator.getOperatorName());
        }
        ListView list = (ListView) findViewById(R.id.browse_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Name and code are both read from the entry at the tapped position, so the pair
                // describes one operator.
                DataCard.operatorName = DataCard.operatorlist.get(i).getOperatorName();
                DataCard.operatorCode = DataCard.operatorlist.get(i).getOperatorCode();
                // No result intent is set; the previous screen sees the choice only through
                // DataCard's fields.
                finish();
            }
        });
    }
}
