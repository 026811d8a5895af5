/*
 * Lets the user pick English, Hindi or Marathi, stores the choice and applies it before returning
 * to the caller. The save handler maps the checked radio button to a code and writes it under
 * language_code in the language_pref preferences. It then calls AppUtils.applyLanguage and
 * finishes with RESULT_OK.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;


import com.fennotro.shreerecharge.R;
import app.core.AppUtils;

public class ChooseLanguage extends AppCompatActivity {

    public RadioButton englishRadio, hindiRadio, marathiRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        getSupportActionBar().setTitle(R.string.select_language);

        englishRadio = findViewById(R.id.rbEnglish);
        hindiRadio = findViewById(R.id.rbHindi);
        marathiRadio = findViewById(R.id.rbMarathi);

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no button checked, the empty string is stored and applied.
                String language = "";
                if (englishRadio.isChecked()) {
                    language = "en";
                } else if (hindiRadio.isChecked()) {
                    language = "hi";
                } else if (marathiRadio.isChecked()) {
                    language = "mr";
                }

                SharedPreferences sharedpreferences = getSharedPreferences("language_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("language_code", language);
                // commit writes synchronously, so the code is saved before the language is applied
                // and the activity closes.
                editor.commit();
                AppUtils.applyLanguage(ChooseLanguage.this, language);

                Intent intent = new Intent(ChooseLanguage.this, MainActivity.class);
                // The result intent carries no extras; the caller learns only RESULT_OK, not which
                // language was chosen.
                ChooseLanguage.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
