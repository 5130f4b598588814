/*
 * Onboarding pager with three video pages that advances on its own every 3 seconds and shows a
 * Next button, which opens LaunchActivity, only on the last page. A Timer thread only posts to a
 * Handler created in onCreate, so the page change runs on the main thread. The page-change
 * listener keeps currentPage in step with manual swipes, and onDestroy cancels the timer.
 */
package bike.livmage.photo_editor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import bike.livmage.photo_editor.R;
import bike.livmage.photo_editor.model.PageItem;
import bike.livmage.photo_editor.adapter.VideoPagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SecondViewpagerScreen extends Activity {
    List<PageItem> pages;
    /**
     * The static fields below are shared by every instance of this screen.
     */
    private ViewPager viewPager;
    CirclePageIndicator pageIndicator;
    int[] videoResIds;
    /**
     * The index the timer increments; onPageSelected overwrites it with the page the pager settles
     * on. Being static, it keeps its value when the screen is opened again.
     */
    private static int currentPage;
    private static int pageCount;
    TextView nextButton;
    private Timer timer;

    public SecondViewpagerScreen() {
        this.videoResIds = new int[]{R.raw.video1, R.raw.video2, R.raw.video3};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_screen);
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHIC.TTF");
        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicator);
        nextButton = findViewById(R.id.txtNext);
        nextButton.setTypeface(customFont);
        initPages();
    }

    public void initPages() {
        this.pages = new ArrayList<>();
        this.pages.add(new PageItem(this.videoResIds[0], "Create Your Picture With Live Effect"));
        this.pages.add(new PageItem(this.videoResIds[1], "More Than 100+ Live Effect"));
        this.pages.add(new PageItem(this.videoResIds[2], "Live Your Still Image"));
        viewPager.setAdapter(new VideoPagerAdapter(this, this.pages));
        pageIndicator.setViewPager(viewPager);
        // Converts 3 dp to pixels; for example, a density of 2.0 gives a radius of 6 px.
        float radius = 3.0f * getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(radius);
        pageCount = pages.size();
        final Handler handler = new Handler();
        final Runnable slideTask = new Runnable() {
            @Override
            public void run() {
                // ViewPager clamps an index past the last page to the last page, so the slideshow
                // stops at index 2.
                viewPager.setCurrentItem(++currentPage, true);
            }
        };
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(slideTask);
            }
        }, 3000, 3000);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecondViewpagerScreen.this, LaunchActivity.class);
                startActivity(intent);
            }
        });
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                currentPage = position;
                // With three pages, pageCount - 1 is 2, so Next appears only on the third page.
                if (position == pageCount - 1) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer from posting slides after the screen is gone; initPages, which onCreate
        // always calls, creates the timer.
        timer.cancel();
        super.onDestroy();
    }
}
