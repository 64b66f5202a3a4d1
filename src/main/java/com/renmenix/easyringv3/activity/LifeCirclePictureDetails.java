/*
 * Shows one circle post and its images in a ListView through CircleListAdapter, and acts on the
 * adapter's callbacks: like, comment or reply, delete the post or one's own reply, share, and open
 * a photo. Each action posts form fields to a server URL with HttpTask, given this handler and a
 * code, and the handler's cases 1 to 5 match the codes used by like, reply, share, post delete and
 * reply delete. Several fields are shared between callbacks: the send view's tag holds the post
 * being commented on, and replyingToOwner and replyPosition pick whom a comment goes to. A reply
 * sent by this user is added locally with id -1 until case 2 brings its real id. onCreate must set
 * inputMethodManager before any callback uses it.
 */
package com.renmenix.easyringv3.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CircleListAdapter;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.CircleListBean;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LifeCirclePictureDetails extends AppCompatActivity implements View.OnClickListener, CircleListAdapter.OnCircleActionListener {
    private TextView titleView;
    private TextView leftView;
    private List<CircleListBean.Images> images;
    private CircleListBean circleBean;
    private ListView listView;
    private CircleListAdapter circleAdapter;
    private LinearLayout commentLayout;
    private EditText commentEdit;
    private TextView sendView;
    private TextView commentLine;
    /**
     * Local like state for this screen only. It starts false each time, whatever the server holds,
     * so the first tap always sends a like.
     */
    private boolean liked = false;
    /**
     * Sent as "flg": 1 for a like and -1 for an unlike. The same value picks whether the shown
     * count goes up or down.
     */
    private int zanFlag = 0;

    /**
     * Created and shown by onShareClick, then dismissed and cleared by handler case 3.
     */
    private CountdownLoadingDialog loadingDialog;

    /**
     * True when the comment box targets the post author (callback type other than 1). onClick
     * reads it and resets it when a comment is sent.
     */
    boolean replyingToOwner = false;

    private InputMethodManager inputMethodManager;

    /**
     * Created without a Looper, so it runs on the thread that builds the activity, the main thread
     * here. Because of that, its cases can touch views and the adapter directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object js = null;
            switch (msg.what) {
                // The like count was already changed in onZanClick before the request. A status of
                // "0" therefore needs no further work, and only a null response is reported, with
                // a toast.
                case 1:
                    js = msg.obj;
                    Log.e("FriendCircle", "ZAN_CIRCLE js:" + js);
                    if (js != null) {
                        GsonResultBean result = new Gson()
                                .fromJson(js.toString(),
                                        new TypeToken<GsonResultBean<String>>() {
                                        }.getType());
                        if ("0".equals(result.getStatus())) {

                        }

                    } else {
                        ToastUtil.show(LifeCirclePictureDetails.this,
                                getString(R.string.click_up_failure));
                    }
                    break;
                case 2:
                    js = msg.obj;
                    if (js != null) {
                        GsonResultBean result = new Gson()
                                .fromJson(js.toString(),
                                        new TypeToken<GsonResultBean<String>>() {
                                        }.getType());
                        // The new comment was already appended locally before the request, with
                        // id -1; on status "0" it takes the new reply id from "data".
                        if ("0".equals(result.getStatus())) {
                            // Only the first reply still holding -1 takes the id, so with two
                            // pending replies the earlier one gets the first answer. The parse
                            // expects "data" to be a plain integer.
                            for (CircleListBean.Replys r : circleBean.getReplys()) if (r.getId() == -1) { r.setId(Integer.parseInt(String.valueOf(result.getData()))); break; }
                            circleAdapter.setCircle(circleBean);
                        }
                    } else {
                        ToastUtil.show(LifeCirclePictureDetails.this,
                                getString(R.string.send_comment_failure));
                    }
                    break;

                // The loading dialog from onShareClick is closed whatever the response holds; the
                // response itself is only logged.
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Log.e("FriendCircle", "TRANSMIT_CIRCLE js:" + msg.obj);
                    break;
                case 4:
                    // Closes the screen once the delete request returns with status "0".
                    js = msg.obj;
                    Log.e("FriendCircle", "TRANSMIT_CIRCLE js:" + js);
                    if (js != null) {
                        GsonResultBean result = new Gson()
                                .fromJson(js.toString(),
                                        new TypeToken<GsonResultBean<String>>() {
                                        }.getType());
                        // A null response or a status other than "0" leaves the screen open and
                        // shows no message.
                        if ("0".equals(result.getStatus())) {
                            ToastUtil.show(LifeCirclePictureDetails.this,
                                    getString(R.string.host_delete_success));
                            finish();
                        }
                    }
                    break;
                // The reply was already removed from the list in the confirm handler, so the
                // response is only logged.
                case 5:
                    Log.e("FriendCircle", "DELETE_REPLY_CIRCLE js:" + msg.obj);
                    break;
            }

        }

        ;
    };

    /**
     * Looks up the toolbar, the title and left views, the list and the comment box. Clicks on the
     * send view and the left view come to onClick.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftView = (TextView) findViewById(R.id.tv_left);
        leftView.setText(R.string.finish);
        titleView.setText(R.string.picture_details);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        listView = (ListView) findViewById(R.id.lv_content);

        commentLayout = (LinearLayout) findViewById(R.id.ll_write_comment);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        sendView = (TextView) findViewById(R.id.tv_send_comment);
        sendView.setOnClickListener(this);
        commentLine = (TextView) findViewById(R.id.tv_comment_line);
        listView = (ListView) findViewById(R.id.lv_content);

        leftView.setOnClickListener(this);

    }

    /**
     * Both the "lifeCircleBean" and "imageList" extras must be present; a missing image list fails
     * at size(). The adapter is built from them and reports user actions back to this activity.
     */
    private void initData() {
        circleBean = (CircleListBean) getIntent().getSerializableExtra(
                "lifeCircleBean");

        images = (List<CircleListBean.Images>) getIntent().getSerializableExtra("imageList");
        int imgCnt = images.size();
        Log.e("PictureDetails",
                "点赞人数:" + circleBean.getZanCnt() + ",,,,,,,,mCircelImageList.size的值:"
                        + imgCnt);
        circleAdapter = new CircleListAdapter(this, circleBean, images);
        listView.setAdapter(circleAdapter);
        circleAdapter.setListener(LifeCirclePictureDetails.this);
    }

    @Override
    public void onPhotoClick(final int position, final CircleListBean circleBean, final List<CircleListBean.Images> img, final String imageId) {
        // The viewer opens only when there is at least one image. The post travels in a Bundle,
        // and the image list goes as a Serializable extra.
        if (img != null && img.size() > 0) {
            Intent intent = new Intent(LifeCirclePictureDetails.this,
                    BigImageSeeActivity.class);
            intent.putExtra("imageType", 0);
            intent.putExtra("imageId", imageId);
            intent.putExtra("imageList", (Serializable) img);
            intent.putExtra("isDetailPicture", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("lifeCircleBean", circleBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onAvatarClick(CircleListBean circleBean) {

    }

    @Override
    public void hideSoftKey(View view) {
        // The box is hidden 200 ms after the keyboard is asked to close, through the same handler,
        // so both steps run on the main thread.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        handler.postDelayed(new Runnable() {
            public void run() {
                hideCommentBox();
            }
        }, 200);

    }

    @Override
    public void onZanClick(final CircleListBean circleBean) {
        // Each tap flips liked. Starting from a count of 5, the first tap sends flg 1 and shows 6,
        // and the second sends flg -1 and shows 5 again.
        if (!liked) {
            zanFlag = 1;
            liked = !liked;
        } else {
            zanFlag = -1;
            liked = !liked;
        }

        Map<String, String> mapVal = new HashMap<>();
        mapVal.put("topicid", String.valueOf(circleBean.getId()));
        mapVal.put("flg", String.valueOf(zanFlag));
        mapVal.put("userid", CommUtil.tempString);
        mapVal.put("zanid", String.valueOf(circleBean.getZanId()));
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", "http://bbs.forum-host.example/circle/zan.html");
        // The request starts before the count changes, and the count is not tied to the response,
        // so the number on screen moves at once.
        new HttpTask(handler, 1, 1).execute(mapUrl,
                mapVal);

        int zanCnt = Integer.valueOf(circleBean.getZanCnt());

        // zanFlag is always 1 or -1 at this point, so exactly one branch runs.
        if (zanFlag == 1) {
            circleBean.setZanCnt(zanCnt + 1);
        } else if (zanFlag == -1) {
            circleBean.setZanCnt(zanCnt - 1);
        }

        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentClick(final int pos, final CircleListBean circleBean,
                               int type) {

        // Any comment callback first opens the input box and focuses the field; the type then
        // decides whether a delete dialog or a reply hint follows.
        commentLayout.setVisibility(View.VISIBLE);
        commentLine.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        final String replyName = circleBean.getCreatePersonName();
        // 0回复，1对回复的回复
        if (type == 1) {
            // Kept for onClick, which takes the reply's author as the target when replyingToOwner
            // is false and this position is still in range.
            replyPosition = pos;
            // A reply whose author name equals CommUtil.pendingString, the same name given to
            // locally added replies in onClick, opens a delete dialog instead of a reply.
            if (circleBean.getReplys().get(pos).getCreatePersonName()
                    .equals(CommUtil.pendingString)) { // 删除自己的评论
                final MessageDialog dialog = new MessageDialog();
                dialog.show(LifeCirclePictureDetails.this,
                        getText(R.string.dialog_hint).toString(),
                        "是否删除?",
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                                Map<String, String> mapVal = new HashMap<>();
                                mapVal.put("replyid", String.valueOf(circleBean.getReplys().get(pos).getId()));
                                Map<String, String> mapUrl = new HashMap<>();
                                mapUrl.put("url", "http://bbs.forum-host.example/circle/deletereply.html");
                                // The delete request goes out and the reply is removed locally
                                // right away, without waiting for case 5.
                                new HttpTask(handler, 5, 1)
                                        .execute(mapUrl, mapVal);

                                removeReply(pos, circleBean);
                            }
                        });
            } else {
                // Replying to someone else's reply: the hint names that reply's author, and the
                // tag stores the post so the send button knows where the comment belongs.
                replyingToOwner = false;
                commentEdit.setHint("@"
                        + circleBean.getReplys().get(pos).getCreatePersonName());
                sendView.setTag(circleBean);
                // toggleSoftInput brings up the keyboard when it is hidden.
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            // Any type other than 1 is a comment on the post itself, addressed to the post's
            // author.
            replyingToOwner = true;
            commentEdit.setHint("@" + replyName);
            sendView.setTag(circleBean);
            inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDeleteClick(final CircleListBean circleBean) {
        final MessageDialog dialog = new MessageDialog();
        dialog.show(LifeCirclePictureDetails.this,
                getText(R.string.dialog_hint).toString(), "是否删除?",
                getText(R.string.cancel).toString(), getText(R.string.ok)
                        .toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        Map<String, String> mapVal = new HashMap<>();
                        mapVal.put("topicid", String.valueOf(circleBean.getId()));
                        Map<String, String> mapUrl = new HashMap<>();
                        mapUrl.put("url", "http://bbs.forum-host.example/topic/delete.html");
                        new HttpTask(handler, 4, 1).execute(mapUrl,
                                mapVal);
                    }
                });
    }

    @Override
    public void onShareClick(CircleListBean circleBean) {
        // Shows a loading dialog that handler case 3 dismisses when the share request returns.
        loadingDialog = new CountdownLoadingDialog(
                LifeCirclePictureDetails.this, "Loading...", false);
        loadingDialog.show();

        // Builds a JSON array of {"url": ...} objects from the post's images. For two images this
        // gives [{"url":"a"},{"url":"b"}]. With no images, "image" is sent as null.
        List<CircleListBean.Images> images = circleBean.getImgs();
        List<Map<String, String>> listImg = new ArrayList<>();
        for (CircleListBean.Images i : images) {
            Map<String, String> map = new HashMap<>();
            map.put("url", i.getImgUrl());
            listImg.add(map);
        }
        String imageJson = null;
        if (listImg.size() > 0) {
            imageJson = new Gson().toJson(listImg);
        }


        Map<String, String> mapVal = new HashMap<>();
        mapVal.put("topicid", String.valueOf(circleBean.getId()));
        mapVal.put("content", circleBean.getTopicContent());
        mapVal.put("ip", CommUtil.noteString);
        mapVal.put("userid", CommUtil.tempString);
        mapVal.put("longitude", CommUtil.hintString);
        mapVal.put("latitude", CommUtil.labelString);
        mapVal.put("image", imageJson);
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", "http://bbs.forum-host.example/circle/share.html");
        new HttpTask(handler, 3, 1).execute(mapUrl,
                mapVal);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_send_comment:// 评论

                String contents = commentEdit.getText().toString();
                Log.i("Lifeqq", contents);
                // Only a fully empty field is skipped. Text made of spaces is not trimmed and is
                // sent.
                if (TextUtils.isEmpty(contents)) {
                    return;
                }
                CircleListBean circle = (CircleListBean) sendView
                        .getTag();
                // No tag means no comment target was picked through onCommentClick, so nothing is
                // sent.
                if (circle == null) {
                    return;
                }
                List<CircleListBean.Replys> replyBeans = circle.getReplys();

                // The default target is the post author. The two branches below may change it.
                int createPerson = circle.getCreatePerson();
                String toPersonName = circle.getCreatePersonName();
                // A comment on the post itself is sent with touserid 0, but the local row keeps
                // the author's name as its target.
                if (replyingToOwner) {
                    replyingToOwner = false;
                    createPerson = 0;
                } else if (replyPosition >= 0 && replyPosition < replyBeans.size()) {
                    // A reply to a reply goes to that reply's author.
                    createPerson = replyBeans.get(replyPosition).getCreatePerson();
                    toPersonName = replyBeans.get(replyPosition).getCreatePersonName();
                }


                Map<String, String> mapVal = new HashMap<>();
                mapVal.put("topicid", String.valueOf(circle.getId()));
                mapVal.put("touserid", String.valueOf(createPerson));
                mapVal.put("userid", CommUtil.tempString);
                mapVal.put("content", contents);
                mapVal.put("ip", CommUtil.noteString);
                Map<String, String> mapUrl = new HashMap<>();
                mapUrl.put("url", "http://bbs.forum-host.example/circle/reply.html");
                // Response code 2 lets the handler swap the -1 id of the row added below for the
                // server's id.
                new HttpTask(handler, 2, 1).execute(mapUrl, mapVal);

                // Appends the reply locally right after the request so it shows without a reload.
                // Its id is -1 until the reply answer brings the new id. The current user id must
                // parse as an int.
                CircleListBean.Replys bean = new CircleListBean.Replys();
                bean.setId(-1);
                bean.setToPerson(createPerson);
                bean.setCreatePerson(Integer.parseInt(CommUtil.tempString));
                bean.setReplyContent(contents);
                bean.setToPersonName(toPersonName);
                bean.setCreatePersonName(CommUtil.pendingString);
                bean.setCreateTm(DateUtil.currentDateTime());
                replyBeans.add(bean);
                circle.setReplys(replyBeans);
                circleAdapter.notifyDataSetChanged();

                // Resets the target state so the next comment does not reuse this reply position
                // or post.
                replyPosition = -1;
                commentLayout.setVisibility(View.GONE);
                sendView.setTag(null);
                commentEdit.setText("");

                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
                commentLine.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_circle_picture_detail);
        this.initViews();
        // Must be set before any adapter callback or send click, since those use it without a null
        // check.
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs after initViews because it needs listView to attach the adapter.
        initData();

    }

    /**
     * 从列表中删除一组评论
     *
     * @param pos
     * @param circleBean
     */
    public void removeReply(int pos, CircleListBean circleBean) {
        List<CircleListBean.Replys> replyBeans = circleBean.getReplys();
        int id = circleBean.getReplys().get(pos).getId();
        replyBeans.toArray();
        Iterator<CircleListBean.Replys> iterator = replyBeans.iterator();
        while (iterator.hasNext()) {
            if (id == iterator.next().getId()) {
                iterator.remove();
            }
        }
        // The same list is set back on the post, and the adapter is told to redraw.
        circleBean.setReplys(replyBeans);
        circleAdapter.notifyDataSetChanged();
    }

    public void hideCommentBox() {
        commentLayout.setVisibility(View.GONE);
        commentEdit.setHint(R.string.write_comment);
        commentLine.setVisibility(View.GONE);
    }

    /**
     * -1 means no reply is selected. onClick checks the range before using it, so an index for a
     * removed reply is ignored.
     */
    int replyPosition = -1;
}
