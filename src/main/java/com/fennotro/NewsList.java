/*
 * Lists news items that arrive as a serialized ArrayList of NewsPanel in the "NewsList" extra.
 * Each item's HTML is rendered with remote images, and each row gets a randomly coloured view. An
 * empty layout is attached as the list's empty view, so it shows when the extra is missing or the
 * list has no items.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.shop.ui.PicassoImageGetter;

import com.fennotro.data.NewsPanel;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.Random;

public class NewsList extends AppCompatActivity {

    public ListView newsListView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        getSupportActionBar().setTitle(R.string.news);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsListView = (ListView) findViewById(R.id.lvNews);

        Intent intent = getIntent();
        if (intent.hasExtra("NewsList")) {
            ArrayList<NewsPanel> newsPanelArrayList = (ArrayList<NewsPanel>) intent.getSerializableExtra("NewsList");
            NewsAdapter newsAdapter = new NewsAdapter(NewsList.this, newsPanelArrayList);
            newsListView.setAdapter(newsAdapter);
        }

        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // The empty view is added with the list's own layout params, so it takes the same place;
        // ListView switches visibility between the two.
        addContentView(emptyView, newsListView.getLayoutParams());
        newsListView.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the Up arrow behave like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class NewsAdapter extends ArrayAdapter<NewsPanel> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<NewsPanel> news;

        public NewsAdapter(Context context, ArrayList<NewsPanel> data) {
            super(context, R.layout.news_view, data);
            this.context = context;
            layoutResourceId = R.layout.news_view;
            this.news = data;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View rootView = layoutInflater.inflate(layoutResourceId, null);
            TextView tvNews = (TextView) rootView.findViewById(R.id.tvNews);
            View view = rootView.findViewById(R.id.view);

            try {
                // The image getter loads the images referenced in the HTML into tvNews.
                PicassoImageGetter imageGetter = new PicassoImageGetter(context, tvNews);
                Spanned html;
                // The overload taking a mode flag exists from API 24; earlier versions use the
                // older two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    html = Html.fromHtml(news.get(position).getNews(), Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
                } else {
                    html = Html.fromHtml(news.get(position).getNews(), imageGetter, null);
                }
                tvNews.setText(html);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Random rand = new Random();
            // nextInt(256) gives 0 to 255 for each channel, and alpha 255 keeps the colour opaque.
            view.setBackgroundColor(Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));

            return rootView;
        }
    }
}
