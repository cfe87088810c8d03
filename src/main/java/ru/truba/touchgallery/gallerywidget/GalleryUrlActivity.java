/*
 * Opens a full-screen gallery of images given by URL in the launching intent and starts it at the
 * requested position.
 */
package ru.truba.touchgallery.gallerywidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.melverel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryUrlActivity extends Activity {
    public static final String CURRENT_ITEM = "current_item";
    public static final String IMAGE_URL = "galleryurl";

    private GalleryViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery_main);

        List<String> items = new ArrayList<String>();
        // The URLs may arrive as a String array or as a List of strings. When the array cast
        // fails, the exception is caught and the extra is read again as a list.
        try {
            String[] urls = (String[]) getIntent().getSerializableExtra(IMAGE_URL);
            Collections.addAll(items, urls);
        }
        catch (Exception e){
            items.addAll((List<String>) getIntent().getSerializableExtra(IMAGE_URL));
        }
        // If the intent gives no position, the gallery starts at position 1.
        int currentitem = this.getIntent().getIntExtra(CURRENT_ITEM,1);

        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
            }
        });

        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentitem);
    }
}
