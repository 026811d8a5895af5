/*
 * Keeps an EditText's text to at most 30 whitespace-separated words. Before each edit, it freezes
 * the length with a LengthFilter once 30 words are present and the text ends in whitespace, and
 * otherwise removes all filters. After each change, it cuts any text over 30 words down to the
 * first 30, joined by single spaces.
 */
package app.core;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import app.util.InputUtils;


public final class WordLimitWatcher implements TextWatcher {

    public final EditText editText;

    public WordLimitWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        final String getReview = InputUtils.getEditValue(editText);
        // Empty text counts as zero words.
        int wordcount = getReview.isEmpty() ? 0 : getReview.split("\\s+").length;

        final CharSequence current = editText.getText();
        final boolean wordEnded = current.length() > 0
                && Character.isWhitespace(current.charAt(current.length() - 1));

        // The second int of beforeTextChanged is the number of characters about to be replaced, so
        // 0 means a pure insertion; deletions clear the filter instead.
        if (before == 0 && wordcount >= 30 && wordEnded) {
            int len = editText.getText().length();

            InputFilter[] inputFilters = new InputFilter[]{
                    new InputFilter.LengthFilter(len)
            };
            editText.setFilters(inputFilters);
        }
        else {
            // Replaces the whole filter array, so any filters set elsewhere on the field are also
            // removed.
            editText.setFilters(new InputFilter[0]);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String get = editText.getText().toString().trim();
        final String[] word = get.split("\\s+");
        // Example: 32 words become the first 30 with single spaces, losing the original spacing;
        // setText runs this watcher again, but 30 words stop it there.
        if (word.length > 30) {
            String temp = "";
            for (int i = 0; i < 30; i ++) {
                if (!temp.equals("")) temp += " ";
                temp += word[i];
            }
            editText.setText(temp);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
