package com.fennotro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.fennotro.shreerecharge.R;

/**
 * The app's own settings. The switch says whether the home screen shows the notice image in a
 * popup: "show_image" in the "image_pref" preferences, which the home fragments read (with nothing
 * stored the popup shows).
 */
public class AppSettings extends AppCompatActivity {

    public SwitchCompat showImageSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        getSupportActionBar().setTitle(R.string.app_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        showImageSwitch = findViewById(R.id.swShowImage);

        SharedPreferences imagePrefs = getSharedPreferences("image_pref", Context.MODE_PRIVATE);
        showImageSwitch.setChecked(imagePrefs.getBoolean("show_image", true));
        // Every change is stored at once; the next details reply on the home screen reads it.
        showImageSwitch.setOnCheckedChangeListener((button, isChecked) -> imagePrefs.edit().putBoolean("show_image", isChecked).apply());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
