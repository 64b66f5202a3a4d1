/*
 * Shows another user's profile: avatar, name, follow controls and a paged list of that user's
 * topics with pull-to-refresh and load-more. onCreate reads the user fields from the intent, sets
 * up the views and follow buttons and requests page 1. It then attaches the refresh handlers and
 * the TopicAdapter over allTopics. Every network reply comes back through the shared handler,
 * keyed by message code: 0 for topic pages, 1 and 2 for follow and unfollow. pageNo, noMoreData
 * and allTopics are the paging state that the refresh callbacks, loadTopics and the handler read
 * and change together.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.renmenix.easyringv3.activity.BigImageSeeActivity;
import com.renmenix.easyringv3.adapter.TopicAdapter;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.TopicListBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.ui.ImageViewTarget;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonHomeActivity extends AppCompatActivity implements View.OnClickListener {


    private String avatarUrl;
    private String userName;
    /**
     * "0" means the viewer already follows this user, which shows the unfollow controls; any other
     * value, null included, shows the follow controls.
     */
    private String followState;

    private TextView attentionText;//关注
    private TextView privateMsgText;//私信
    private TextView unattentionText;//取消
    private TextView unfollowMsgText;//私信未关注状态
    private TextView nameText;//姓名
    private ListView topicListView;
    private DisplayMetrics displayMetrics;
    private TextView titleText;
    private int avatarSize;
    private ImageView avatarView;


    private TopicAdapter topicAdapter;
    /**
     * Day and month of the previous topic while handleMessage walks allTopics; both are reset to
     * -1, so the first topic always starts a new date group.
     */
    private int lastDay = -1;//上一个帖子的天数
    private int lastMonth = -1;
    /**
     * topics holds only the latest page; allTopics collects every page and is the list the adapter
     * and item clicks use.
     */
    private List<TopicListBean> topics = new ArrayList<>();
    private List<TopicListBean> allTopics = new ArrayList<>();
    private int userId;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Set when the server answers "-2"; load-more then stops requesting until a refresh clears it.
     */
    private boolean noMoreData = false;//没有更多数据了

    /**
     * 初始化上拉加载下拉刷新
     */


    private void initPullRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.custom_view);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts paging: page 1, more data allowed again, and the collected
                // list is emptied and pushed to the adapter before the request, so page 1 is not
                // appended to the old pages.
                pageNo = 1;//置为第一页
                noMoreData = false;//可以加载数据
                allTopics.clear();//list清空，要不会的感觉list相加
                topicAdapter.setData(allTopics);
                loadTopics(pageNo);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Once the end is known, load-more completes at once with false instead of asking
                // for another page.
                if (noMoreData) {
                    refreshLayout.loadMoreComplete(false);
                } else {
                    // Example: after pages 1 and 2 have loaded, pageNo becomes 3 and that page is
                    // requested; its reply is appended to allTopics.
                    pageNo++;
                    loadTopics(pageNo);
                }


            }
        });
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.my_album);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topicListView = (ListView) findViewById(R.id.lv_info);
        avatarView = (ImageView) findViewById(R.id.iv_touxiang);
        privateMsgText = (TextView) findViewById(R.id.tv_private_mesg);
        unfollowMsgText = (TextView) findViewById(R.id.tv_private_mesg_unattention);
        nameText = (TextView) findViewById(R.id.tv_name);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        unattentionText = (TextView) findViewById(R.id.tv_unattention);
        attentionText.setOnClickListener(this);
        unattentionText.setOnClickListener(this);
        privateMsgText.setOnClickListener(this);
        // Glide loads the avatar as a bitmap, center-cropped to a square of avatarSize pixels, so
        // avatarSize must be computed before initViews runs.
        Glide.with(this).load(avatarUrl).asBitmap().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).override(avatarSize, avatarSize).placeholder(R.mipmap.navigation_view_default_icon)
                .into(new ImageViewTarget(avatarView));
        nameText.setText(userName);
    }

    /**
     * Current page, shared by the loadTopics calls from onCreate, refresh and load-more.
     */
    private int pageNo = 1;
    /**
     * Created while the activity is built on the main thread, so replies are handled there and may
     * touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Object mTopicListObj = msg.obj;
                    if (mTopicListObj != null) {
                        Log.e("PersonHomeActivity", "mTopicListObj  的值:" + mTopicListObj);
                        Gson gson = new Gson();
                        Type type = new TypeToken<GsonResultBean<List<TopicListBean>>>() {
                        }.getType();
                        // Replies are parsed as a GsonResultBean wrapping a list of TopicListBean,
                        // and the status string picks the branch: "0" carries data, "-2" marks the
                        // end of the list, and anything else only stops the spinners.
                        GsonResultBean<List<TopicListBean>> resultBean = gson.fromJson(mTopicListObj.toString(), type);
                        if ("0".equals(resultBean.getStatus())) {
                            topics = resultBean.getData();
                            if (topics.size() > 0) {
                                allTopics.addAll(topics);
                                /**
                                 * 显示日期和月份
                                 */
                                lastDay = -1;
                                lastMonth = -1;
                                // The whole list is rescanned after each page, so a date group
                                // split across two pages is still marked correctly; a topic is
                                // first when its month or day differs from the topic before it.
                                // Example: topics created on 5 May, 5 May, 4 May and 4 June get
                                // true, false, true, true.
                                for (TopicListBean topic : allTopics) {
                                    int currentTopicDay = DateUtil.getDayOfMonth(topic.getCreatetm());
                                    int currentTopicMonth = DateUtil.getMonth(topic.getCreatetm());
                                    if (lastMonth == currentTopicMonth && lastDay == currentTopicDay) {
                                        //是不是第一条帖子，如果是，日期平时要显示出来
                                        topic.setFirst(false);
                                    } else {
                                        topic.setFirst(true);
                                    }
                                    lastMonth = currentTopicMonth;
                                    lastDay = currentTopicDay;
                                }
                                topicAdapter.setData(allTopics);
                            }
                            // Both spinners are stopped because the same reply can answer either a
                            // refresh or a load-more; true keeps further load-more attempts
                            // allowed.
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                        } else if ("-2".equals(resultBean.getStatus())) {//-2表示没有更多数据
                            noMoreData = true;
                            refreshLayout.loadMoreComplete(false);
                            ToastUtil.show(PersonHomeActivity.this,"数据已加载完");
                        } else {
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                        }

                    } else {
                        // A null reply is treated as a system error: the spinners stop, more
                        // loading stays allowed and a toast shows the sys_err string.
                        refreshLayout.refreshComplete();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.show(PersonHomeActivity.this, getString(R.string.sys_err));
                    }
                    break;
                // Follow and unfollow replies are only logged; onClick already switched the
                // buttons before the request went out.
                case 1:
                    Object mTopicConcernObj = msg.obj;
                    if (mTopicConcernObj != null) {
                        Log.e("PersonHomeActivity", "mTopicConcernObj  的值:" + mTopicConcernObj);
                    }
                    break;
                case 2:
                    Object mTopicuNnConcernObj = msg.obj;
                    if (mTopicuNnConcernObj != null) {
                        Log.e("PersonHomeActivity", "mTopicuNnConcernObj  的值:" + mTopicuNnConcernObj);
                    }
                    break;
            }

        }
    };

    /**
     * 装载帖子列表
     */

    private void loadTopics(int pageNo) {
        Map<String, String> formMap = new HashMap<>();
        formMap.put("userid", String.valueOf(userId));
        formMap.put("pageno", String.valueOf(pageNo));
        // Pages hold 5 topics, and the user id selects whose topics are listed.
        formMap.put("pagesize", "5");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("url", "http://bbs.forum.example/topic/list.html");
        // The 0 here is the message code that handleMessage routes to the topic-page branch.
        new HttpTask(handler, 0, 1).execute(paramMap, formMap);
    }


    @Override
    public void onClick(View v) {
        // The same broadcast action is sent for both follow and unfollow, right after the request
        // starts and without waiting for its reply.
        Intent intent = new Intent();
        intent.setAction("Flash Attention List");
        switch (v.getId()) {
            // Following: the follow and message buttons hide and the unfollow pair shows at once.
            // Then state "0" is posted for the viewer id in CommUtil.tempString and this profile's
            // userId, with reply code 1.
            case R.id.tv_attention:
                attentionText.setVisibility(View.GONE);
                privateMsgText.setVisibility(View.GONE);
                unattentionText.setVisibility(View.VISIBLE);
                unfollowMsgText.setVisibility(View.VISIBLE);
                Map<String, String> formMapCancel = new HashMap<>();
                formMapCancel.put("userid", CommUtil.tempString);
                formMapCancel.put("followuserid", String.valueOf(userId));
                formMapCancel.put("state", "0");
                Map<String, String> paramMapCancel = new HashMap<>();
                paramMapCancel.put("url", "http://bbs.forum.example/follow/concern.html");
                new HttpTask(handler, 1, 1).execute(paramMapCancel, formMapCancel);
                sendBroadcast(intent);//发送广播,关注、取消订关注状态变化
                break;
            // Unfollowing mirrors the follow case with state "1" and reply code 2, and restores
            // the follow and message buttons.
            case R.id.tv_unattention:
                attentionText.setVisibility(View.VISIBLE);
                privateMsgText.setVisibility(View.VISIBLE);
                unattentionText.setVisibility(View.GONE);
                unfollowMsgText.setVisibility(View.GONE);
                Map<String, String> formMapConcern = new HashMap<>();
                formMapConcern.put("userid", CommUtil.tempString);
                formMapConcern.put("followuserid", String.valueOf(userId));
                formMapConcern.put("state", "1");
                Map<String, String> paramMapConcern = new HashMap<>();
                paramMapConcern.put("url", "http://bbs.forum.example/follow/concern.html");
                new HttpTask(handler, 2, 1).execute(paramMapConcern, formMapConcern);
                sendBroadcast(intent);//发送广播

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_home);
        displayMetrics = getResources().getDisplayMetrics();
        // The avatar edge scales with screen width against a 1080-pixel base using integer math: a
        // 1080-pixel-wide screen gives 180 and a 720-pixel-wide one gives 120.
        avatarSize = (240 - 60) * displayMetrics.widthPixels / 1080;
        Intent intent = getIntent();
        avatarUrl = intent.getStringExtra("url");
        userName = intent.getStringExtra("name");
        userId = intent.getIntExtra("userId", -1);
        followState = intent.getStringExtra("followState");
        Log.e("PersonHomAc", "followState 的值:" + followState);
        initViews();
        // On one's own profile, found by comparing userId as a string with CommUtil.tempString,
        // the follow and message buttons become invisible and both unfollow views are removed.
        if (String.valueOf(userId).equals(CommUtil.tempString)) {//查给自己的主页
            attentionText.setVisibility(View.INVISIBLE);
            privateMsgText.setVisibility(View.INVISIBLE);
            unattentionText.setVisibility(View.GONE);
            unfollowMsgText.setVisibility(View.GONE);
        } else if ("0".equals(followState)) {
            attentionText.setVisibility(View.INVISIBLE);
            privateMsgText.setVisibility(View.INVISIBLE);
            unattentionText.setVisibility(View.VISIBLE);
            unfollowMsgText.setVisibility(View.VISIBLE);
        } else {
            attentionText.setVisibility(View.VISIBLE);
            privateMsgText.setVisibility(View.VISIBLE);
            unattentionText.setVisibility(View.GONE);
            unfollowMsgText.setVisibility(View.GONE);
        }
        // The first request goes out before refreshLayout and topicAdapter are assigned below.
        // handleMessage uses both, so this relies on the reply being handled only after onCreate
        // returns, which happens because the handler runs on this same main thread.
        loadTopics(pageNo);
        initPullRefresh();
        topicAdapter = new TopicAdapter(this, allTopics);
        topicListView.setAdapter(topicAdapter);
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes allTopics, the list the adapter shows. A topic without images
                // opens nothing; otherwise its image list and the whole topic go to
                // BigImageSeeActivity.
                TopicListBean topicListBean = allTopics.get(position);
                if (topicListBean != null) {
                    List<TopicListBean.Images> imageList = topicListBean.getImgs();
                    if (imageList != null && imageList.size() > 0) {
                        //图片列表传过去
                        Intent intent = new Intent(PersonHomeActivity.this, BigImageSeeActivity.class);
                        intent.putExtra("imageList", (Serializable) imageList);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("topicListBean", topicListBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });


    }
}
