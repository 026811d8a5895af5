/*
 * Runs a walkthrough of three slides, each with a title, description and image, in a ViewPager,
 * with Skip and Next buttons that lead to LoginActivity. OnboardingPagerAdapter builds each page
 * from an OnboardingSlide, and the page-change listener swaps Next for Done and hides Skip on the
 * last page. Creating the screen also records in the app_open_pref preferences that the app has
 * been opened.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity {

    public AppCompatButton skipButton, nextButton;
    public ViewPager slidePager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        slidePager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);

        ArrayList<OnboardingSlide> slides = new ArrayList<>();
        slides.add(new OnboardingSlide(getResources().getString(R.string.mobile_title), getResources().getString(R.string.mobile_description), R.drawable.image_1));
        slides.add(new OnboardingSlide(getResources().getString(R.string.dth_title), getResources().getString(R.string.dth_description), R.drawable.image_2));
        slides.add(new OnboardingSlide(getResources().getString(R.string.electricity_title), getResources().getString(R.string.electricity_description), R.drawable.image_3));

        OnboardingPagerAdapter pagerAdapter = new OnboardingPagerAdapter(this, slides);
        slidePager.setAdapter(pagerAdapter);
        // Compares against slides.size() - 1, so with three slides, index 2 turns Next into Done
        // and hides Skip, and moving back to index 1 restores both.
        slidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                if(i == slides.size() - 1){
                    skipButton.setVisibility(View.GONE);
                    nextButton.setText(R.string.done);
                }else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish removes this screen, so going back from login does not return to the
                // walkthrough.
                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's current label decides its action. While it reads the next string, a
                // tap advances one page, for example from 0 to 1. Once the listener has set it to
                // done, a tap opens the login screen instead, so the check depends on the two
                // strings differing.
                if(nextButton.getText().toString().equals(getResources().getString(R.string.next))) {
                    int currentItem = slidePager.getCurrentItem();
                    slidePager.setCurrentItem(currentItem + 1);
                }else {
                    Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // The flag is written as soon as the screen is created, before the user finishes or skips.
        // commit writes synchronously rather than in the background.
        SharedPreferences sp = this.getSharedPreferences("app_open_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_first_app_open", false);
        editor.commit();
    }

    /**
     * ViewPager creates pages on demand. instantiateItem adds the inflated page to the container
     * and returns the view itself as the page key. That is why isViewFromObject is an identity
     * check and destroyItem removes that same view.
     */
    public class OnboardingPagerAdapter extends PagerAdapter {

        public Context context;
        public ArrayList<OnboardingSlide> slides;

        public OnboardingPagerAdapter(Context context, ArrayList<OnboardingSlide> slides) {
            this.context = context;
            this.slides = slides;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.start_view, null);

            TextView title = view.findViewById(R.id.tvTitle);
            ImageView image = view.findViewById(R.id.imageView);
            TextView message = view.findViewById(R.id.tvMessage);
            RelativeLayout relativeLayout = view.findViewById(R.id.relative_layout);

            OnboardingSlide slide = slides.get(position);

            title.setText(slide.title);
            message.setText(slide.description);

            // When the layout's image view is a LottieAnimationView, the resource id is loaded as
            // an animation; otherwise it is set as a plain image.
            if(image instanceof LottieAnimationView){
                ((LottieAnimationView)image).setAnimation(slide.imageResId);
            }else {
                image.setImageResource(slide.imageResId);
            }

            // Every slide is white, since the constructor sets no other color.
            relativeLayout.setBackgroundColor(slide.backgroundColor);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return slides.size();
        }
    }

    public class OnboardingSlide {

        public String title, description;
        public int imageResId, backgroundColor;

        public OnboardingSlide(String title, String description, int imageResId) {
            this.title = title;
            this.description = description;
            this.imageResId = imageResId;
            this.backgroundColor = Color.WHITE;
        }
    }
}
