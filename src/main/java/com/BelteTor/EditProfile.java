/*
 * Displays the name and email extras of the starting intent, read-only, in two text views under an
 * Edit Profile title.
 */
package com.BelteTor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the member's name and e-mail that ProfileActivity hands over.
 */
public class EditProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().setTitle("Edit Profile");
        // An extra that is absent from the intent comes back as null, and its text view then shows
        // nothing.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.txt_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.txt_email)).setText(intent.getStringExtra("email"));
    }
}
