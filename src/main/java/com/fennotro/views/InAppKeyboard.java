/*
 * Numeric on-screen keypad inflated from keyboard_layout; the ten digit buttons, delete and enter
 * all share one onClick. Digits are committed to the InputConnection the host supplies, delete
 * removes the selection or one character before the cursor, and enter calls the submit listener.
 * Both setInputConnection and setSubmitListener must have been called, or every key press is
 * ignored.
 */
package com.fennotro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import app.core.SimpleListener;

import com.fennotro.shreerecharge.R;

public class InAppKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * Maps each digit button's view id to the text it types; delete and enter are not in it and
     * are matched by id before any lookup.
     */
    public SparseArray<String> buttonLabels = new SparseArray<>();
    public InputConnection inputConnection;
    public SimpleListener submitListener;

    public InAppKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Inflated with attachToRoot true, so the buttons become children of this layout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.keyboard_layout, this, true);

        AppCompatButton button1 = findViewById(R.id.button_1);
        AppCompatButton button2 = findViewById(R.id.button_2);
        AppCompatButton button3 = findViewById(R.id.button_3);
        AppCompatButton button4 = findViewById(R.id.button_4);
        AppCompatButton button5 = findViewById(R.id.button_5);
        AppCompatButton button6 = findViewById(R.id.button_6);
        AppCompatButton button7 = findViewById(R.id.button_7);
        AppCompatButton button8 = findViewById(R.id.button_8);
        AppCompatButton button9 = findViewById(R.id.button_9);
        AppCompatButton button0 = findViewById(R.id.button_0);
        AppCompatImageButton buttonDelete = findViewById(R.id.button_delete);
        AppCompatImageButton buttonEnter = findViewById(R.id.button_enter);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
        buttonEnter.setOnClickListener(this);

        buttonLabels.put(R.id.button_1, "1");
        buttonLabels.put(R.id.button_2, "2");
        buttonLabels.put(R.id.button_3, "3");
        buttonLabels.put(R.id.button_4, "4");
        buttonLabels.put(R.id.button_5, "5");
        buttonLabels.put(R.id.button_6, "6");
        buttonLabels.put(R.id.button_7, "7");
        buttonLabels.put(R.id.button_8, "8");
        buttonLabels.put(R.id.button_9, "9");
        buttonLabels.put(R.id.button_0, "0");
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setSubmitListener(SimpleListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public final void onClick(View v) {
        // Both must be set even for digit keys, which never use the submit listener.
        if(inputConnection == null || submitListener == null) { return; }

        if (v.getId() == R.id.button_delete) {
            // An empty or null result means nothing is selected; TextUtils.isEmpty covers both.
            CharSequence selectedText = inputConnection.getSelectedText(0);
            if (TextUtils.isEmpty(selectedText)) {
                // Removes one character before the cursor and none after, e.g. "123|" becomes
                // "12|".
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                // Committing empty text replaces the selection, which deletes it in one step.
                inputConnection.commitText("", 1);
            }
        } else if (v.getId() == R.id.button_enter) {
            submitListener.onComplete();
        } else {
            String labelToAdd = buttonLabels.get(v.getId());
            // newCursorPosition 1 leaves the cursor after the inserted digit, so keys append in
            // order: 4 then 2 gives "42".
            inputConnection.commitText(labelToAdd, 1);
        }
    }
}
