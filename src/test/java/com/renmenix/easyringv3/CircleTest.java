/*
 * Tests the circle screens against the forum stub server, acting both through the app's screens
 * and directly as a second client. setUp logs both phone accounts in on the server to get their
 * user ids, then deletes their posts, and tearDown deletes them again. The tests must therefore
 * run with the server up and in that order: ids first, then cleanup. Screens nothing in the app
 * opens are built with the extras their code reads. The picker results are faked by filling the
 * pickers' static lists before receiveResult. Server state is read back through posts and
 * onlyPost, and seeded through addPost, upload and postForm.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmenix.easyringv3.activity.BigImageSeeActivity;
import com.renmenix.easyringv3.activity.LifeCirclePictureDetails;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.bean.CircleListBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.net.MultipartUploader;
import com.renmenix.easyringv3.net.UploadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The circle: posting text, photos and a video, a post's detail (like, comment,
 * reply, delete, share) and a user's home page. Nothing in the app starts these three screens, so
 * each is started with the extras its code reads, after a real login (the forum names the user by
 * the id the login keeps). Posts of the two accounts are removed before and after every test.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    private static final String S1 = "13800000011";
    private static final String S2 = "13800000012";
    private static final String PASSWORD = "abc123";
    private static final String FORUM = "http://bbs.forum.example";

    /**
     * Server user ids of S1 and S2. They are needed by removePosts, so setUp must fill them before
     * it cleans up.
     */
    private String id1;
    private String id2;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        id1 = accountId(S1);
        id2 = accountId(S2);
        // Cleans up before the test as well as after it, so posts left by an interrupted run
        // cannot break the onlyPost checks.
        removePosts();
    }

    @After
    public void tearDown() throws Exception {
        removePosts();
    }

    // ---- posting ----

    @Test
    public void postWithTextAndPhotoIsUploadedAndServedBack() throws Exception {
        TestSupport.loginToMain(S1, PASSWORD);
        File photo = png("p1.png");
        SaySayActivity say = Robolectric.buildActivity(SaySayActivity.class).setup().get();
        // Opens the emotion panel before typing. The test expects that this does not stop the text
        // and photo from being sent.
        say.findViewById(R.id.tv_emotion).performClick();
        ((EditText) say.findViewById(R.id.edit_content)).setText("Hello circle");
        Intent picker = pick(say, R.id.ibtn_add, R.id.tv_photo_by_xiangce);
        assertEquals(SelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        // Stands in for the photo picker's answer: SaySayActivity reads this static list when the
        // picker returns RESULT_OK.
        SelectPhotoActivity.selectedPhotos = new ArrayList<>();   // what the photo picker leaves
        SelectPhotoActivity.selectedPhotos.add(album(photo));
        shadowOf(say).receiveResult(picker, Activity.RESULT_OK, null);
        // iv_2 becoming visible shows the picked photo was added as a tile.
        assertEquals(View.VISIBLE, say.findViewById(R.id.iv_2).getVisibility());

        say.findViewById(R.id.tv_send).performClick();
        assertTrue("the post screen did not close", TestSupport.waitFor(say::isFinishing, 15000));
        JsonObject post = onlyPost(id1);
        assertEquals("Hello circle", post.get("topicContent").getAsString());
        assertEquals("4", post.get("type").getAsString());
        JsonObject img = post.getAsJsonArray("imgs").get(0).getAsJsonObject();
        assertEquals("1", img.get("contentType").getAsString());
        // imgUrl is relative to the photo host. Equal bytes prove the PNG was uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download("http://photos.example/" + img.get("imgUrl").getAsString()));
        Intent sent = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The last matching broadcast is kept, so an earlier one left in the queue cannot be
            // the one checked.
            if ("Life Send Content".equals(i.getAction())) sent = i;
        }
        assertNotNull("no broadcast of the new post", sent);
        assertEquals(post.get("id").getAsInt(), ((CircleListBean) sent.getSerializableExtra("bean")).getId());
    }

    /** The video picker answers -1 when closed without a choice (the screen goes on); a chosen recording goes with the post. */
    @Test
    public void videoPickerClosedWithoutChoiceThenChosenRecordingIsUploaded() throws Exception {
        TestSupport.loginToMain(S1, PASSWORD);
        // Placed in the device's video folder, where SelectVideoActivity looks for recordings.
        File video = new File(CommUtil.getVideoPath(RuntimeEnvironment.getApplication(), "DEVA000000000001A"), "Cam1_1700000000.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        SaySayActivity say = Robolectric.buildActivity(SaySayActivity.class).setup().get();
        ((EditText) say.findViewById(R.id.edit_content)).setText("My video");
        Intent picker = pick(say, R.id.ibtn_add, R.id.tv_photo_by_cam);
        assertEquals(SelectVideoActivity.class.getName(), picker.getComponent().getClassName());
        SelectVideoActivity.localVideos.clear();                     // what the video picker found
        SelectVideoActivity.localVideos.add(album(video));
        // Position -1 means the picker was closed without a choice: nothing is attached and the
        // screen stays open.
        shadowOf(say).receiveResult(picker, Activity.RESULT_OK, videoResult(-1));
        // After the first pick, the add button is the iv_2 tile. Position 0 then picks the first
        // entry of localVideos.
        picker = pick(say, R.id.iv_2, R.id.tv_photo_by_cam);
        shadowOf(say).receiveResult(picker, Activity.RESULT_OK, videoResult(0));

        say.findViewById(R.id.tv_send).performClick();
        assertTrue(TestSupport.waitFor(say::isFinishing, 15000));
        JsonArray imgs = onlyPost(id1).getAsJsonArray("imgs");
        assertEquals(1, imgs.size());
        // Content type "2" marks a video upload, and the detail screen must then show it with a
        // video_view.
        assertEquals("2", imgs.get(0).getAsJsonObject().get("contentType").getAsString());
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                download("http://photos.example/" + imgs.get(0).getAsJsonObject().get("imgUrl").getAsString()));
        assertNotNull("a video post is not shown as a video", row(openDetail(id1)).findViewById(R.id.video_view));
    }

    /** Nothing to send stays on the screen; photos picked for an earlier post are not sent again. */
    @Test
    public void emptyPostIsRefusedAndEarlierPhotosAreNotResent() throws Exception {
        TestSupport.loginToMain(S1, PASSWORD);
        // A photo list left over from an earlier post. SaySayActivity must not send it when the
        // user picks nothing this time.
        SelectPhotoActivity.selectedPhotos = new ArrayList<>();   // left from an earlier post
        SelectPhotoActivity.selectedPhotos.add(album(png("old.png")));
        SaySayActivity say = Robolectric.buildActivity(SaySayActivity.class).setup().get();
        // Called before sending, so the wait below compares against the toast this send shows.
        TestSupport.lastToast();
        say.findViewById(R.id.tv_send).performClick();
        assertTrue(TestSupport.waitFor(() -> say.getString(R.string.Please_input_text_content_or_add_images).equals(TestSupport.lastToast()), 5000));
        assertFalse(say.isFinishing());
        // The refusal is local: no post reaches the server.
        assertEquals(0, posts(id1).size());

        ((EditText) say.findViewById(R.id.edit_content)).setText("Only words");
        say.findViewById(R.id.tv_send).performClick();
        assertTrue(TestSupport.waitFor(say::isFinishing, 15000));
        // Text alone is sent, with no images, which shows the stale selectedPhotos were ignored.
        assertEquals(0, onlyPost(id1).getAsJsonArray("imgs").size());
    }

    // ---- a post's detail ----

    @Test
    public void likeUnlikeAndCommentOnAnotherUsersPost() throws Exception {
        addPost(id2, "Post of Social2");
        TestSupport.loginToMain(S1, PASSWORD);
        LifeCirclePictureDetails d = openDetail(id2);
        // Delete is hidden on another user's post.
        assertEquals(View.GONE, row(d).findViewById(R.id.tv_delete).getVisibility());
        row(d).findViewById(R.id.tv_zan).performClick();
        assertEquals("1", text(row(d), R.id.tv_zan));
        assertTrue(TestSupport.waitFor(() -> onlyPost(id2).get("zanCnt").getAsInt() == 1, 10000));
        row(d).findViewById(R.id.tv_zan).performClick();
        // With no likes, the counter shows an empty string, not "0".
        assertEquals("", text(row(d), R.id.tv_zan));
        assertTrue(TestSupport.waitFor(() -> onlyPost(id2).get("zanCnt").getAsInt() == 0, 10000));
        comment(d, 0, "Nice one");
        assertEquals("1", text(row(d), R.id.tv_comment));
        assertTrue(TestSupport.waitFor(() -> onlyPost(id2).getAsJsonArray("replys").size() == 1, 10000));
        JsonObject reply = onlyPost(id2).getAsJsonArray("replys").get(0).getAsJsonObject();
        assertEquals("Nice one", reply.get("replyContent").getAsString());
        assertEquals(id1, reply.get("createPerson").getAsString());
        assertEquals(id2, reply.get("toPerson").getAsString());
    }

    @Test
    public void replyToAReplyGoesToThatRepliesAuthor() throws Exception {
        int topic = addPost(id1, "Ask me");
        // The second account replies directly on the server to id1's post. The 0 for touserid is a
        // reply to the post itself.
        TestSupport.postForm(FORUM + "/circle/reply.html", "topicid", String.valueOf(topic), "touserid", "0", "userid", id2,
                "content", "A question", "ip", "");
        TestSupport.loginToMain(S1, PASSWORD);
        LifeCirclePictureDetails d = openDetail(id1);
        // Row 1 is the first reply, the one by id2. Answering it sends the reply to its author,
        // not to the post's author.
        comment(d, 1, "An answer");
        assertTrue(TestSupport.waitFor(() -> onlyPost(id1).getAsJsonArray("replys").size() == 2, 10000));
        JsonObject answer = onlyPost(id1).getAsJsonArray("replys").get(1).getAsJsonObject();
        assertEquals(id1, answer.get("createPerson").getAsString());
        assertEquals(id2, answer.get("toPerson").getAsString());
        // The server fills toPersonName from toPerson.
        assertEquals("Social2", answer.get("toPersonName").getAsString());
    }

    /** A comment just sent gets the server's id, so deleting it removes that reply. */
    @Test
    public void ownNewCommentCanBeDeleted() throws Exception {
        addPost(id2, "Post of Social2");
        TestSupport.loginToMain(S1, PASSWORD);
        LifeCirclePictureDetails d = openDetail(id2);
        comment(d, 0, "Oops");
        ListView replies = row(d).findViewById(R.id.lv_comment);
        // The new reply starts with id -1 until the server's id comes back. Deleting earlier would
        // send -1, so the test waits first.
        assertTrue(TestSupport.waitFor(() -> ((CircleListBean.Replys) replies.getAdapter().getItem(0)).getId() != -1, 10000));
        // Tapping one's own reply offers deletion through a dialog instead of opening the comment
        // box. tv_right confirms.
        replies.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertEquals("", text(row(d), R.id.tv_comment));
        assertTrue(TestSupport.waitFor(() -> onlyPost(id2).getAsJsonArray("replys").size() == 0, 10000));
    }

    /** Deleting one's own reply is offered; kept, the comment box it opened sends nothing. */
    @Test
    public void ownReplyKeptLeavesNothingToSend() throws Exception {
        addPost(id2, "Post of Social2");
        TestSupport.loginToMain(S1, PASSWORD);
        LifeCirclePictureDetails d = openDetail(id2);
        comment(d, 0, "Oops");
        assertTrue(TestSupport.waitFor(() -> onlyPost(id2).getAsJsonArray("replys").size() == 1, 10000));
        ((ListView) row(d).findViewById(R.id.lv_comment)).performItemClick(null, 0, 0);
        // tv_left dismisses the dialog and keeps the reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        ((EditText) d.findViewById(R.id.et_comment)).setText("hello");
        d.findViewById(R.id.tv_send_comment).performClick();
        assertFalse(d.isFinishing());
        // Checked at once, without a wait: the send must not have added a second reply.
        assertEquals(1, onlyPost(id2).getAsJsonArray("replys").size());
    }

    @Test
    public void shareMakesANewPostOfTheSharer() throws Exception {
        int topic = addPost(id2, "Worth sharing");
        TestSupport.loginToMain(S1, PASSWORD);
        LifeCirclePictureDetails d = openDetail(id2);
        // Sharing creates a new post owned by the sharer. It copies the text, records the source
        // topic in sharedFrom, and raises the source's shareCnt.
        row(d).findViewById(R.id.tv_tranf).performClick();
        assertTrue(TestSupport.waitFor(() -> posts(id1).size() == 1, 10000));
        JsonObject copy = onlyPost(id1);
        assertEquals("Worth sharing", copy.get("topicContent").getAsString());
        assertEquals(topic, copy.get("sharedFrom").getAsInt());
        assertEquals(1, onlyPost(id2).get("shareCnt").getAsInt());
    }

    @Test
    public void authorDeletesOwnPost() throws Exception {
        addPost(id1, "Short-lived");
        TestSupport.loginToMain(S1, PASSWORD);
        LifeCirclePictureDetails d = openDetail(id1);
        View delete = row(d).findViewById(R.id.tv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        // After a confirmed delete, the detail screen closes itself.
        assertTrue(TestSupport.waitFor(d::isFinishing, 10000));
        assertEquals(0, posts(id1).size());
    }

    // ---- a user's home page ----

    /** Five posts a page, newest first, the day shown on the first post of each day. */
    @Test
    public void homePageListsPostsAndLoadsMoreUntilTheEnd() throws Exception {
        File photo = png("first.png");
        // Only post 1 has a photo. Tapping it in the list later must open the viewer with exactly
        // one image.
        upload(id2, "post 1", photo);
        // With seven posts in all and five per page, the first page is posts 7 to 3 and the second
        // adds posts 2 and 1.
        for (int i = 2; i <= 7; i++) addPost(id2, "post " + i);
        TestSupport.loginToMain(S1, PASSWORD);
        PersonHomeActivity home = openHome(id2, "1");
        ListView list = home.findViewById(R.id.lv_info);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 5, 10000));
        assertEquals("post 7", text(item(list, 0), R.id.tv_topic_content));
        assertFalse(text(item(list, 0), R.id.tv_topic_day).isEmpty());
        // All seven are posted on the same day, so only item 0 shows the day.
        assertEquals("", text(item(list, 1), R.id.tv_topic_day));

        loadMore(home);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 7, 10000));
        assertEquals("post 1", text(item(list, 6), R.id.tv_topic_content));
        // Appending page two must not re-run the day grouping in a way that blanks item 0.
        assertFalse("the first post lost its date", text(item(list, 0), R.id.tv_topic_day).isEmpty());
        TestSupport.lastToast();
        loadMore(home);
        // With no page left, the home page shows its end toast and keeps the seven items.
        assertTrue(TestSupport.waitFor(() -> "数据已加载完".equals(TestSupport.lastToast()), 10000));
        assertEquals(7, list.getAdapter().getCount());
        pullDown(home);
        // A pull-down refresh replaces the list with page one, five items.
        assertTrue("refresh did not start over", TestSupport.waitFor(() -> list.getAdapter().getCount() == 5, 10000));
        loadMore(home);
        // Reaching seven again shows the refresh reset the page counter, so a next page can still
        // load.
        assertTrue("no more pages after a refresh", TestSupport.waitFor(() -> list.getAdapter().getCount() == 7, 10000));

        // Item 6 is post 1, the one with the photo.
        list.performItemClick(item(list, 6), 6, 6);
        Intent viewer = TestSupport.nextStarted(2000);
        assertEquals(BigImageSeeActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, ((java.util.List<?>) viewer.getSerializableExtra("imageList")).size());
    }

    @Test
    public void followFromHomePageAndNoFollowOnOwnPage() throws Exception {
        TestSupport.loginToMain(S1, PASSWORD);
        PersonHomeActivity own = openHome(id1, "1");
        // On one's own page, follow is INVISIBLE, so it keeps its space, and unfollow is GONE.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.tv_attention).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_unattention).getVisibility());

        PersonHomeActivity other = openHome(id2, "1");
        other.findViewById(R.id.tv_attention).performClick();
        // The buttons switch at once, without waiting for the server.
        assertEquals(View.GONE, other.findViewById(R.id.tv_attention).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_unattention).getVisibility());
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Set if any broadcast so far had this action. Earlier broadcasts in the same test
            // also count.
            told |= "Flash Attention List".equals(i.getAction());
        }
        assertTrue(told);
        other.findViewById(R.id.tv_unattention).performClick();
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_attention).getVisibility());
    }

    // ---- screens ----

    /** The ibtn_add (or add tile) popup option, returning the picker it starts. */
    private static Intent pick(SaySayActivity say, int addView, int option) throws Exception {
        say.findViewById(addView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        Intent i = TestSupport.nextStarted(2000);
        assertNotNull("the option opened no picker", i);
        return i;
    }

    private static Intent videoResult(int position) {
        // nowPostion, spelled as the receiving code reads it, is the index into localVideos; -1
        // means no choice. isLocalVideo 0 goes with every result here.
        return new Intent().putExtra("isLocalVideo", 0).putExtra("nowPostion", position);
    }

    /** The detail screen of the user's newest post, with the extras the post viewer passes. */
    private LifeCirclePictureDetails openDetail(String userId) throws Exception {
        // Gson maps the server's post JSON straight onto CircleListBean, so field names must
        // match. onlyPost fails unless the user has exactly one post.
        CircleListBean bean = new Gson().fromJson(onlyPost(userId), CircleListBean.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LifeCirclePictureDetails.class);
        i.putExtra("lifeCircleBean", bean);
        // The image list is passed on its own as well. The cast relies on getImgs returning a
        // Serializable list.
        i.putExtra("imageList", (Serializable) bean.getImgs());
        return Robolectric.buildActivity(LifeCirclePictureDetails.class, i).setup().get();
    }

    /** Row 0: the post's comment button; row n: the n-th reply. Then types the text and sends it. */
    private static void comment(LifeCirclePictureDetails d, int replyRow, String text) {
        // replyRow 0 opens the comment box from the post's comment button. Row n taps list item n
        // - 1, since items count from 0.
        if (replyRow == 0) {
            row(d).findViewById(R.id.tv_comment).performClick();
        } else {
            ((ListView) row(d).findViewById(R.id.lv_comment)).performItemClick(null, replyRow - 1, 0);
        }
        // Every path must leave the write box visible, or the send below would type into a hidden
        // view.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_write_comment).getVisibility());
        ((EditText) d.findViewById(R.id.et_comment)).setText(text);
        d.findViewById(R.id.tv_send_comment).performClick();
    }

    private PersonHomeActivity openHome(String userId, String followState) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonHomeActivity.class);
        // The home page reads userId as an int extra, while the server ids are strings.
        // followState is passed as given.
        i.putExtra("userId", Integer.parseInt(userId));
        i.putExtra("name", "Someone");
        i.putExtra("url", "http://avatars.example/" + userId + ".jpg");
        i.putExtra("followState", followState);
        return Robolectric.buildActivity(PersonHomeActivity.class, i).setup().get();
    }

    private static View row(LifeCirclePictureDetails d) {
        ListView list = d.findViewById(R.id.lv_content);
        // A ListView has no children until it is laid out. Laying it out at a fixed 1080 × 1920
        // makes child 0, the post row, exist.
        layout(list);
        return list.getChildAt(0);
    }

    private static View item(ListView list, int position) {
        // Builds the view straight from the adapter with no recycled view, so any position can be
        // read even when it is off screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Scrolls the list to its end and swipes up there, as a user asks for more. */
    private static void loadMore(PersonHomeActivity home) throws Exception {
        // TestSupport.swipeUpAtEnd performs the gesture on custom_view once lv_info is at its end.
        TestSupport.swipeUpAtEnd(home.findViewById(R.id.lv_info), home.findViewById(R.id.custom_view));
    }

    /** Scrolls the list to its top and pulls it down past the refresh point. */
    private static void pullDown(PersonHomeActivity home) throws Exception {
        ListView list = home.findViewById(R.id.lv_info);
        list.setSelection(0);
        // The pull only counts as a refresh when the list cannot scroll further up.
        assertTrue(TestSupport.waitFor(() -> !list.canScrollVertically(-1), 2000));
        View v = home.findViewById(R.id.custom_view);
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up over 150 ms, dragging 380 px down from y 20 to y 400. That is
        // meant to pass the refresh point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 150, 400, 0));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A solid 4 × 4 image, enough for a valid PNG whose bytes can be compared after upload.
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Only path and name are set, which is what the picker lists are filled with here.
     */
    private static AlbumBean album(File f) {
        AlbumBean a = new AlbumBean();
        a.setPath(f.getPath());
        a.setName(f.getName());
        return a;
    }

    // ---- the stub server, as another client ----

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body. Upload checks compare these bytes against the local file.
            return in.readAllBytes();
        }
    }

    private static String accountId(String account) throws Exception {
        return TestSupport.serverLogin(account, PASSWORD).getString("id");
    }

    private static JsonArray posts(String userId) throws Exception {
        // A single page of up to 100 posts, so the tests' few posts always fit.
        JsonObject r = JsonParser.parseString(TestSupport.postForm(FORUM + "/topic/list.html", "userid", userId, "pageno", "1",
                "pagesize", "100")).getAsJsonObject();
        // Any status other than "0" is treated as no posts, so callers see an empty array rather
        // than an error.
        return "0".equals(r.get("status").getAsString()) ? r.getAsJsonArray("data") : new JsonArray();
    }

    private static JsonObject onlyPost(String userId) throws Exception {
        JsonArray l = posts(userId);
        // Exactly one post is required, which is why setUp and tearDown delete every post of both
        // users.
        assertEquals(1, l.size());
        return l.get(0).getAsJsonObject();
    }

    private static int addPost(String userId, String text) throws Exception {
        return upload(userId, text, null);
    }

    /**
     * Posts as another client with the app's own MultipartUploader, always as type "1". The photo,
     * if any, goes as the "image" part. Returns the new topic's id, taken from the reply's data
     * field.
     */
    private static int upload(String userId, String text, File photo) {
        Map<String, String> f = new HashMap<>();
        f.put("userid", userId);
        f.put("content", text);
        f.put("type", "1");
        // Without a photo, files is null and the post is text only.
        UploadFile[] files = photo == null ? null : new UploadFile[]{new UploadFile(photo.getPath(), "image")};
        String reply = new MultipartUploader().upload(FORUM + "/topic/add.html", f.entrySet(), files);
        return JsonParser.parseString(reply).getAsJsonObject().get("data").getAsInt();
    }

    private void removePosts() throws Exception {
        for (String id : new String[]{id1, id2}) {
            for (JsonElement p : posts(id)) {
                // Deletes every listed post of both users, one request per topic id.
                TestSupport.postForm(FORUM + "/topic/delete.html", "topicid", p.getAsJsonObject().get("id").getAsString());
            }
        }
    }
}
