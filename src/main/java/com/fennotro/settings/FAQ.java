/*
 * Builds the FAQ list at runtime instead of from fixed rows. onCreate pairs the two string arrays
 * by index and appends a question view followed by its answer view to faqLayout, so the container
 * ends up with alternating question and answer children.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.shreerecharge.R;

/**
 * Frequently asked questions: each question from R.array.faq_questions is listed with its answer
 * from R.array.faq_answers (same position) hidden below it; tapping a question shows or hides its
 * answer.
 */
public class FAQ extends AppCompatActivity {
    public LinearLayout faqLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_a_q);
        // The action bar is optional here; without one the title and Up arrow are skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.faq);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        faqLayout = findViewById(R.id.faqLayout);
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        // 12 dp converted to pixels; at density 2.0 this gives 24 px, and the question's bottom
        // padding is 12 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // Stops at the shorter array, so unpaired entries are dropped; 5 questions and 4 answers
        // give 4 pairs.
        for (int i = 0; i < questions.length && i < answers.length; i++) {
            TextView question = new TextView(this);
            question.setText(questions[i]);
            question.setTextSize(16);
            question.setPadding(padding, padding, padding, padding / 2);
            // Final so the listener can capture it; each question toggles only its own answer.
            final TextView answer = new TextView(this);
            answer.setText(answers[i]);
            answer.setPadding(padding, 0, padding, padding);
            answer.setVisibility(View.GONE);
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            faqLayout.addView(question);
            faqLayout.addView(answer);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Reports Up as handled without calling the parent.
        return true;
    }
}
