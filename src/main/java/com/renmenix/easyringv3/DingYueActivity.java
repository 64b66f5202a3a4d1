/*
 * Shows a grid of entries from a fixed in-memory list. onCreate calls initData first, which fills
 * zhiboList with ten ZhiboBean objects that share one image URL and one stream address. initViews
 * then sets up the toolbar and gives the same list object to a LiveRoomAdapter on the grid, so the
 * grid starts out with all ten entries.
 */
package com.renmenix.easyringv3;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.LiveRoomAdapter;
import com.renmenix.easyringv3.bean.ZhiboBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DingYueActivity extends BaseShareActivity {

    private TextView titleView;
    private GridView gridView;

    /**
     * Filled by initData and then handed to the adapter, so it must be populated before initViews
     * runs.
     */
    private List<ZhiboBean> zhiboList = new ArrayList<>();

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我的订阅");
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The back icon only closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DingYueActivity.this.finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gv);
        // The adapter gets this same list object, not a snapshot of it.
        gridView.setAdapter(new LiveRoomAdapter(this, zhiboList));
    }

    private void initData() {
        // One image address, built from CommUtil.tempString, is shared by every entry.
        String testImagePath = "http://app.example/" + CommUtil.tempString + ".jpg";
        // Each entry takes the image path, a name, an integer, the stream address and "0" or "1";
        // zhibo1 and zhibo2 hold identical values.
        ZhiboBean zhibo1 = new ZhiboBean(testImagePath, "TT", 1230, "rtmp://stream.example/live/ipc5", "0");
        ZhiboBean zhibo2 = new ZhiboBean(testImagePath, "TT", 1230, "rtmp://stream.example/live/ipc5", "0");
        ZhiboBean zhibo3 = new ZhiboBean(testImagePath, "小明", 450, "rtmp://stream.example/live/ipc5", "1");
        ZhiboBean zhibo4 = new ZhiboBean(testImagePath, "小刚", 130, "rtmp://stream.example/live/ipc5", "0");
        ZhiboBean zhibo5 = new ZhiboBean(testImagePath, "json", 8888, "rtmp://stream.example/live/ipc5", "1");
        ZhiboBean zhibo6 = new ZhiboBean(testImagePath, "哈哈", 12300, "rtmp://stream.example/live/ipc5", "1");
        ZhiboBean zhibo7 = new ZhiboBean(testImagePath, "张三", 12365, "rtmp://stream.example/live/ipc5", "1");
        ZhiboBean zhibo8 = new ZhiboBean(testImagePath, "yy22", 789, "rtmp://stream.example/live/ipc5", "0");
        ZhiboBean zhibo9 = new ZhiboBean(testImagePath, "rr789", 123, "rtmp://stream.example/live/ipc5", "0");
        ZhiboBean zhiboa = new ZhiboBean(testImagePath, "iii", 456, "rtmp://stream.example/live/ipc5", "0");
        // The order of these adds is the order the list holds the entries in.
        this.zhiboList.add(zhibo1);
        this.zhiboList.add(zhibo2);
        this.zhiboList.add(zhibo3);
        this.zhiboList.add(zhibo4);
        this.zhiboList.add(zhibo5);
        this.zhiboList.add(zhibo6);
        this.zhiboList.add(zhibo7);
        this.zhiboList.add(zhibo8);
        this.zhiboList.add(zhibo9);
        this.zhiboList.add(zhiboa);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding_yue);
        // initData must come first so the adapter is created over the full list.
        initData();
        initViews();
    }
}
