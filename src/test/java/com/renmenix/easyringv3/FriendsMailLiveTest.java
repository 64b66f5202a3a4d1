/*
 * Robolectric tests for the friend screens reached from the "me" tab, the mail list and chat, and
 * the two live-room screens. Each friend test first sets up the server state it needs, either a
 * request or a completed friendship, by posting forms as a separate client. It then taps through
 * the screens and checks both the UI and the server's replies. Activity results are handed back by
 * hand with receiveResult, since Robolectric does not return them itself. setUp and tearDown
 * delete any link between the two accounts so that tests can run in any order.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmenix.easyringv3.activity.EmailActivity;
import com.renmenix.easyringv3.activity.FriendApplyListActivity;
import com.renmenix.easyringv3.activity.FriendDetailActivity;
import com.renmenix.easyringv3.activity.FriendSearchActivity;
import com.renmenix.easyringv3.activity.LifeEmailChatActivity;
import com.renmenix.easyringv3.activity.MyFriendsActivity;
import com.renmenix.easyringv3.state.ui.fragment.RegisterStepFragment;
import com.renmenix.easyringv3.state.ui.fragment.VideoListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Friends (search an account, ask, confirm, rename, delete, search among
 * friends) from the "me" tab, the mail list and chat, and the live-room screens. The two accounts'
 * friendship is removed before and after every test.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsMailLiveTest {
    private static final String S1 = "13800000011";
    private static final String S2 = "13800000012";
    private static final String PASSWORD = "abc123";
    /**
     * Base URL of the friend endpoints; each call appends a page name such as list.html or
     * apply.html.
     */
    private static final String FRIENDS = "http://server.example/friend/";

    /**
     * Server user ids of S1 and S2, filled in by setUp and used to check the friend and request
     * lists.
     */
    private String id1;
    private String id2;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // id2 has to be known before unfriend runs, because the delete call sends it as friendId.
        id2 = login(S2)[0];
        id1 = unfriend();
    }

    @After
    public void tearDown() throws Exception {
        unfriend();
    }

    // ---- friends ----

    @Test
    public void searchAnAccountAndAskToBeFriends() throws Exception {
        MyFriendsActivity friends = openFriends(S1);
        RecyclerView found = friends.findViewById(R.id.rv_found_users);
        find(friends, "");
        // An empty account fails the app's account rule before any search is made.
        assertTrue(toast(friends, R.string.login_account_rule));
        find(friends, "13899999999");
        assertTrue(toast(friends, R.string.user_center_search_no_user));
        // An unknown number leaves the results list empty.
        assertEquals(0, found.getAdapter().getItemCount());
        find(friends, S2);
        View row = row(found, 0);
        // The result row shows the nickname in tvCity.
        assertEquals("Social2", text(row, R.id.tvCity));
        row.findViewById(R.id.content).performClick();
        FriendDetailActivity detail = (FriendDetailActivity) TestSupport.start(TestSupport.nextStarted(2000));
        assertEquals("Social2", text(detail.getWindow().getDecorView(), R.id.tv_nick_name));
        assertEquals(S2, text(detail.getWindow().getDecorView(), R.id.tv_account_val));

        TestSupport.lastToast();
        detail.findViewById(R.id.btn_apply_friend).performClick();
        // The first apply succeeds; a second tap is answered with the "already applied" toast
        // instead.
        assertTrue(toast(detail, R.string.add_success));
        detail.findViewById(R.id.btn_apply_friend).performClick();
        assertTrue(toast(detail, R.string.user_center_apply_added));
        // S2's request list with state 0 must hold exactly one entry, from S1's id.
        JsonArray asks = data(TestSupport.postForm(FRIENDS + "applylist.html", "token", login(S2)[1], "state", "0"));
        assertEquals(1, asks.size());
        assertEquals(id1, asks.get(0).getAsJsonObject().getAsJsonObject("user").get("id").getAsString());
    }

    @Test
    public void confirmingARequestMakesBothFriends() throws Exception {
        // S1's request is created on the server so that S2's screen has something to accept.
        TestSupport.postForm(FRIENDS + "apply.html", "token", login(S1)[1], "friendId", id2, "friendNickName", "Social2");
        MyFriendsActivity friends = openFriends(S2);
        RecyclerView list = friends.findViewById(R.id.rv_friends);
        row(list, 0).findViewById(R.id.content).performClick();          // "new friends"
        Intent opened = TestSupport.nextStarted(2000);
        FriendApplyListActivity asks = (FriendApplyListActivity) TestSupport.start(opened);
        // The apply list shows S1's nickname and account.
        View ask = row(asks.findViewById(R.id.rv_friend_apply), 0);
        assertEquals("Social1", text(ask, R.id.tv_nick_name));
        assertEquals(S1, text(ask, R.id.tv_account_content));
        TestSupport.lastToast();
        ask.findViewById(R.id.btn_add).performClick();
        // Accepting a request finishes the apply screen, within up to 10000 ms.
        assertTrue(TestSupport.waitFor(asks::isFinishing, 10000));
        assertTrue(toast(asks, R.string.add_success));
        // Returns the apply screen's result to the friends screen, which then reloads its list.
        shadowOf(friends).receiveResult(opened, shadowOf(asks).getResultCode(), shadowOf(asks).getResultIntent());
        // Two rows means the "new friends" entry plus Social1.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        assertEquals("Social1", text(row(list, 1), R.id.tvCity));
        JsonArray ofS1 = data(TestSupport.postForm(FRIENDS + "list.html", "token", login(S1)[1]));
        // The server now lists S2 as S1's friend.
        assertEquals(id2, ofS1.get(0).getAsJsonObject().get("friendId").getAsString());
    }

    /** The note name must have no space; a good one is kept and the list shows it after back. */
    @Test
    public void renameAFriend() throws Exception {
        befriend();
        MyFriendsActivity friends = openFriends(S1);
        Intent opened = openFriend(friends);
        FriendDetailActivity detail = (FriendDetailActivity) TestSupport.start(opened);
        assertEquals(S2, text(detail.getWindow().getDecorView(), R.id.tv_account_val));
        sheet(detail, R.string.user_center_friend_note);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_mesg)).setText("Old pal");
        TestSupport.lastToast();
        input.findViewById(R.id.tv_right).performClick();
        // "Old pal" contains a space, so it is refused with the no-space toast.
        assertTrue(toast(detail, R.string.nick_name_space));
        ((EditText) input.findViewById(R.id.et_input_mesg)).setText("Buddy");
        input.findViewById(R.id.tv_right).performClick();
        assertTrue(toast(detail, R.string.host_setting_success));
        // An accepted note name replaces the nickname shown on the detail screen.
        assertEquals("Buddy", text(detail.getWindow().getDecorView(), R.id.tv_nick_name));

        // Back goes through onKeyDown, so the detail screen sets its result before the result is
        // handed to the list.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(friends).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        RecyclerView list = friends.findViewById(R.id.rv_friends);
        // Row 1 is the friend, since row 0 is the "new friends" entry.
        assertTrue(TestSupport.waitFor(() -> "Buddy".equals(text(row(list, 1), R.id.tvCity)), 10000));
    }

    @Test
    public void deleteAFriendFromTheDetail() throws Exception {
        befriend();
        MyFriendsActivity friends = openFriends(S1);
        Intent opened = openFriend(friends);
        FriendDetailActivity detail = (FriendDetailActivity) TestSupport.start(opened);
        sheet(detail, R.string.host_delete);
        TestSupport.lastToast();
        // tv_right confirms the delete dialog opened from the sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(TestSupport.waitFor(detail::isFinishing, 10000));
        assertTrue(toast(detail, R.string.friend_removed_success));
        shadowOf(friends).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        RecyclerView list = friends.findViewById(R.id.rv_friends);
        // Only the "new friends" entry is left in the list.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
        JsonObject ofS2 = JsonParser.parseString(TestSupport.postForm(FRIENDS + "list.html", "token", login(S2)[1])).getAsJsonObject();
        // S2's list request is answered with status -2 once the friendship is gone.
        assertEquals("-2", ofS2.get("status").getAsString());
    }

    /** The keyword matches note names as typed (case-sensitive). */
    @Test
    public void searchAmongFriends() throws Exception {
        befriend();
        MyFriendsActivity friends = openFriends(S1);
        RecyclerView list = friends.findViewById(R.id.rv_friends);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        friends.findViewById(R.id.tv_search_friends).performClick();
        FriendSearchActivity search = (FriendSearchActivity) TestSupport.start(TestSupport.nextStarted(2000));
        RecyclerView results = search.findViewById(R.id.rv_search);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("cial2");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("Social2", text(row(results, 0), R.id.tvCity));
        assertEquals(1, results.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("social");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(0, results.getAdapter().getItemCount());
    }

    // ---- mail ----

    /** Nothing in the app starts the mail list; it is started directly. */
    @Test
    public void mailOpensChatAndSentTextIsAppended() throws Exception {
        EmailActivity mail = Robolectric.buildActivity(EmailActivity.class).setup().get();
        RecyclerView mails = mail.findViewById(R.id.recycler_view);
        // The mail list opens with five entries.
        assertEquals(5, mails.getAdapter().getItemCount());
        row(mails, 1).performClick();
        Intent opened = TestSupport.nextStarted(2000);
        assertEquals(LifeEmailChatActivity.class.getName(), opened.getComponent().getClassName());
        LifeEmailChatActivity chat = (LifeEmailChatActivity) TestSupport.start(opened);
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        // The opened chat starts with six messages.
        assertEquals(6, messages.getAdapter().getItemCount());
        ((EditText) chat.findViewById(R.id.edt_input_content)).setText("See you at eight");
        chat.findViewById(R.id.tv_send_message).performClick();
        assertEquals(7, messages.getAdapter().getItemCount());
        // The sent message is added at index 6 with view type 1.
        assertEquals(1, messages.getAdapter().getItemViewType(6));
        assertEquals("See you at eight", text(row(messages, 6), R.id.tv_chatcontent));
        // The input box is emptied after sending.
        assertEquals("", ((EditText) chat.findViewById(R.id.edt_input_content)).getText().toString());
    }

    // ---- live rooms (nothing in the app starts these two screens) ----

    @Test
    public void streamerRegistrationGoesThroughItsSteps() throws Exception {
        ZhiboRegisterActivity reg = Robolectric.buildActivity(ZhiboRegisterActivity.class).setup().get();
        // The step buttons exist only once their fragment is attached, so each one is waited for.
        assertTrue(TestSupport.waitFor(() -> reg.findViewById(R.id.btn_album_next) != null, 2000));
        reg.findViewById(R.id.btn_album_next).performClick();
        assertTrue(TestSupport.waitFor(() -> reg.findViewById(R.id.btn_next) != null, 2000));
        assertTrue(reg.currentFragment instanceof RegisterStepFragment);
        reg.findViewById(R.id.btn_fenlei).performClick();
        TextView pet = ShadowDialog.getLatestDialog().findViewById(R.id.tv_pet);
        pet.performClick();
        // Picking a category in the dialog copies its text into tv_fenlei.
        assertEquals(pet.getText().toString(), text(reg.getWindow().getDecorView(), R.id.tv_fenlei));
        reg.findViewById(R.id.btn_next).performClick();
        // Next hides the photo fragment and switches to the video list fragment.
        assertTrue(TestSupport.waitFor(() -> reg.photoFragment.isHidden(), 2000));
        assertTrue(reg.currentFragment instanceof VideoListFragment);
        assertTrue(reg.videoFragment.isAdded());
    }

    @Test
    public void livePlayLikesOnceAndTogglesFollow() throws Exception {
        ZhiboPlayActivity play = Robolectric.buildActivity(ZhiboPlayActivity.class).setup().get();
        View root = play.getWindow().getDecorView();
        String before = text(root, R.id.tv_zan_number);
        play.findViewById(R.id.tv_zan_number).performClick();
        // The first tap on the count raises it by exactly one.
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), text(root, R.id.tv_zan_number));
        TestSupport.lastToast();
        play.findViewById(R.id.tv_zan_number).performClick();
        assertTrue(TestSupport.waitFor(() -> "已经点赞过了".equals(TestSupport.lastToast()), 2000));
        // A second tap shows a toast and leaves the count as it was.
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), text(root, R.id.tv_zan_number));
        play.findViewById(R.id.tv_guanzhu).performClick();
        assertTrue(TestSupport.waitFor(() -> "关注成功".equals(TestSupport.lastToast()), 2000));
        // The follow button and ibtn_lan_guanzhu each show their own toast, so following and
        // unfollowing can both be checked.
        play.findViewById(R.id.ibtn_lan_guanzhu).performClick();
        assertTrue(TestSupport.waitFor(() -> "取消关注成功".equals(TestSupport.lastToast()), 2000));
        play.findViewById(R.id.ibtn_left).performClick();
        assertTrue(play.isFinishing());
    }

    // ---- screens ----

    /** Logs in, opens the "me" tab and taps "my friends", as a user reaches the friends screen. */
    private static MyFriendsActivity openFriends(String account) throws Exception {
        MainActivity main = TestSupport.loginToMain(account, PASSWORD);
        // Tab index 4 is the "me" tab, waited on until rl_friend exists.
        TestSupport.openTab(main, 4, R.id.rl_friend);
        main.findViewById(R.id.rl_friend).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(MyFriendsActivity.class.getName(), next.getComponent().getClassName());
        return (MyFriendsActivity) TestSupport.start(next);
    }

    /** Waits for the one friend row and taps it; returns the detail intent it starts. */
    private static Intent openFriend(MyFriendsActivity friends) throws Exception {
        RecyclerView list = friends.findViewById(R.id.rv_friends);
        // Two rows means the "new friends" entry plus the one friend, who sits at row 1.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        assertEquals("Social2", text(row(list, 1), R.id.tvCity));
        row(list, 1).findViewById(R.id.content).performClick();
        Intent opened = TestSupport.nextStarted(2000);
        // The default of -1 makes a missing flg extra fail, just as a wrong value would.
        assertEquals(0, opened.getIntExtra("flg", -1));
        return opened;
    }

    private static void find(MyFriendsActivity friends, String account) {
        TestSupport.lastToast();
        ((EditText) friends.findViewById(R.id.et_find_account)).setText(account);
        friends.findViewById(R.id.btn_find_user).performClick();
    }

    /** Opens the detail's menu sheet and taps the entry with the given text. */
    private static void sheet(FriendDetailActivity detail, int entry) {
        // clickMenuItem returns false when the menu item is not handled, so the assertion catches
        // a sheet that never opened.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_friend_detail));
        // The sheet entry is found by its visible text anywhere in the dialog's view tree.
        View tapped = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(entry));
        assertNotNull("no sheet entry " + detail.getString(entry), tapped);
        tapped.performClick();
    }

    /**
     * Depth-first search in child order; returns the first TextView whose whole text equals the
     * given string, or null when none does.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Waits up to 5000 ms for the row to be bound; rows that never scroll into layout fail the
        // assertion.
        assertTrue("no row " + position, TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean toast(Activity a, int text) throws Exception {
        // Polls for up to 10000 ms until the latest toast equals the given string resource.
        return TestSupport.waitFor(() -> a.getString(text).equals(TestSupport.lastToast()), 10000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // ---- the stub server, as another client ----

    private static JsonArray data(String reply) {
        // Takes the "data" array from the reply object; a reply that is not a JSON object throws.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("data");
    }

    /** Logs the account in on the server: {id, token}. */
    private static String[] login(String account) throws Exception {
        JSONObject user = TestSupport.serverLogin(account, PASSWORD);
        // The server's login reply supplies both the user's id and the token used by later calls.
        return new String[]{user.getString("id"), user.getString("token")};
    }

    /** Social1 asks Social2, who accepts. */
    private void befriend() throws Exception {
        TestSupport.befriendOnServer(S1, "Social2", S2, "Social1");
    }

    /** Removes any request or friendship between the two accounts; returns Social1's id. */
    private String unfriend() throws Exception {
        String[] s1 = login(S1);
        // Deleting from S1's side with id2 is expected to clear either a request or a friendship
        // between the two.
        TestSupport.postForm(FRIENDS + "delete.html", "token", s1[1], "friendId", id2);
        // Returning S1's id lets setUp fill id1 from the same login.
        return s1[0];
    }
}
