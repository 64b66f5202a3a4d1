/*
 * Full-screen pager over a list of images passed in the Intent, showing a "current/total" counter
 * and the post's creation time as the title. imageType 0 selects the circle image list and starts
 * at the image whose id equals "imageId"; any other value uses the topic image list and starts at
 * the first page. initViews must run before readIntentExtras, which hides the detail button when
 * "isDetailPicture" is true. Page changes update the counter and currentPosition, and the detail
 * button opens LifeCirclePictureDetails only for circle images.
 */
package com.renmenix.easyringv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bumptech.glide.Glide;

import com.renmenix.easyringv3.BaseShareActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.ImagePagerAdapter;
import com.renmenix.easyringv3.bean.CircleListBean;
import com.renmenix.easyringv3.bean.TopicListBean;
import com.renmenix.easyringv3.commutil.ImageCacheDir;

import java.io.Serializable;
import java.util.List;

/**
 * 大图查看
 */
public class BigImageSeeActivity extends BaseShareActivity implements
        OnPageChangeListener, View.OnClickListener {

    private List<TopicListBean.Images> topicImages;
    private List<CircleListBean.Images> circleImages;
    private ViewPager pager;
    private TextView pageNumberView;
    private ImagePagerAdapter pagerAdapter;
    private int currentPosition;
    private int startIndex = 0;
    private TextView titleView;
    private String sessionId;
    private String imageId;
    private RelativeLayout rootLayout;
    private LinearLayout maskLayout;
    private CircleListBean circleBean;
    private TopicListBean topicBean;
    /**
     * -1 until read from the Intent; 0 means circle images, any other value topic images.
     */
    private int imageType = -1;
    private ImageView detailButton;
    private Toolbar toolbar;
    private Boolean isDetail = false;

    private void readIntentExtras() {
        imageType = getIntent().getIntExtra("imageType", -1);
        imageId = getIntent().getStringExtra("imageId");
        circleBean = (CircleListBean) getIntent().getSerializableExtra("lifeCircleBean");
        topicBean = (TopicListBean) getIntent().getSerializableExtra("topicListBean");
        // detailButton is already bound by initViews, which is why onCreate calls initViews first.
        isDetail = getIntent().getBooleanExtra("isDetailPicture", false);
        if (isDetail) {
            detailButton.setVisibility(View.INVISIBLE);
        }

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pager = (ViewPager) findViewById(R.id.pager);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        detailButton = (ImageView) findViewById(R.id.picture_details);
        detailButton.setOnClickListener(this);
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        rootLayout.setBackgroundColor(getResources().getColor(R.color.half_translate));
        titleView = (TextView) findViewById(R.id.tv_title);
        pageNumberView = (TextView) findViewById(R.id.tv_picture_number);
        titleView.setTextColor(getResources().getColor(R.color.white));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.real_live_land_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_big_image);
        initViews();
        readIntentExtras();

        // Both branches cast the same "imageList" extra, so the caller must send the list type
        // that matches imageType.
        if (imageType == 0) {
            circleImages = (List<CircleListBean.Images>) getIntent().getSerializableExtra("imageList");
            pagerAdapter = new ImagePagerAdapter(Glide.with(this),
                    circleImages, imageType);
            // The loop does not stop at a match, so the last matching id wins; with no match
            // startIndex stays 0. Example: a match at index 2 of 5 images shows "3/5".
            for (int i = 0; i < circleImages.size(); i++) {
                if (imageId.equals(circleImages.get(i).getId())) {
                    startIndex = i;
                }
            }
            pageNumberView.setText((startIndex + 1) + "/" + circleImages.size());
            titleView.setText(circleBean.getCreateTm());
        } else {
            topicImages = (List<TopicListBean.Images>) getIntent().getSerializableExtra("imageList");
            pagerAdapter = new ImagePagerAdapter(Glide.with(this),
                    topicImages);
            // Topic images always open at the first page, so the counter starts at "1/" plus the
            // size.
            pageNumberView.setText("1" + "/" + topicImages.size());
            titleView.setText(topicBean.getCreatetm());
        }

        pager.setAdapter(pagerAdapter);
        // The pager starts at startIndex, and currentPosition is synced to it, because
        // onPageSelected updates the position only on later page changes.
        pager.setCurrentItem(startIndex);
        currentPosition = startIndex;
        pager.setOnPageChangeListener(this);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sessionId = ImageCacheDir.getImageDir();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_menu) {

            // The item is consumed without further action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same imageType test as onCreate, so it reads the list that was actually loaded.
        if (imageType == 0) {
            pageNumberView.setText((position + 1) + "/" + circleImages.size());
        } else {
            pageNumberView.setText((position + 1) + "/" + topicImages.size());
        }
        currentPosition = position;
        // Asks the framework to rebuild the options menu after each page change.
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picture_details) {
            Intent intent = new Intent(this, LifeCirclePictureDetails.class);
            // Only circle images open details; the list and post bean are forwarded under the same
            // keys this screen reads.
            if (imageType == 0) {
                intent.putExtra("imageList", (Serializable) circleImages);
                intent.putExtra("imageType", 0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lifeCircleBean", circleBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
}
