/*
 * Filters a friend list handed in by the launching Intent and shows the friends whose nickname
 * contains a typed keyword in a vertical RecyclerView. onCreate reads the list, drops its first
 * entry and attaches an adapter that starts empty. Tapping the search view runs search(), which
 * swaps the adapter's data for the matches.
 */
package com.renmenix.easyringv3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.FriendListAdapter;
import com.renmenix.easyringv3.dto.Friends;

import java.util.ArrayList;

public class FriendSearchActivity extends AppCompatActivity implements View.OnClickListener {
    private View statusOffsetView;
    private EditText keywordEdit;
    private TextView searchButton;
    private RecyclerView recyclerView;
    private FriendListAdapter friendAdapter;

    /**
     * Stays null until onCreate fills it from the Intent, so search() relies on onCreate having
     * run first.
     */
    private ArrayList<Friends> friends = null;

    private void search() {
        String keyword = keywordEdit.getText().toString();
        // An empty keyword changes nothing and leaves the previous results on screen. Matching is
        // a case-sensitive substring test, so "an" matches "Dan" but not "ANNA".
        if (!"".equals(keyword)) {
            ArrayList<Friends> friendsTemp = new ArrayList<>();
            Friends friend = null;
            for (Object f : friends) {
                friend = (Friends) f;
                if (friend.getFriendNickName().contains(keyword)) {
                    friendsTemp.add(friend);
                }
            }
            // The adapter gets a new list on each search, so the full list in friends is never
            // changed by filtering.
            friendAdapter.setFriends(friendsTemp);
            friendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            search();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);

        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0,
                statusOffsetView = findViewById(R.id.view_need_offset));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);

        friends = getIntent().getParcelableArrayListExtra("list");
        // The first entry of the passed list is dropped before any search, so it can never match.
        // A missing extra or an empty list fails at this line.
        friends.remove(0);
        // The adapter starts with an empty list, so nothing is shown until the first search.
        friendAdapter = new FriendListAdapter(this, new ArrayList<Friends>());

        recyclerView = (RecyclerView) findViewById(R.id.rv_search);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layout);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(friendAdapter);
        recyclerView.setItemAnimator(null);
    }
}
