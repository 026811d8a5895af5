package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.MenuItem;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Handles the search bar's menu actions for the search activity.
 */
public final class SearchActionListener implements FloatingSearchView.OnMenuItemClickListener {
    public final SearchActivity activity;

    public SearchActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * The search bar's menu holds the voice search action: it starts speech recognition, whose
     * first result SearchActivity.onActivityResult puts into the search box.
     */
    @Override
    public void onActionMenuItemSelected(MenuItem item) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            activity.startActivityForResult(intent, activity.speechRequestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
