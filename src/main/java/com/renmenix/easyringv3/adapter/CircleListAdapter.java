/*
 * Renders one life-circle post as the single row of a list: getCount is fixed at 1, and every bind
 * reads the post held in the circle field, which setCircle replaces before asking for a refresh.
 * getItemViewType picks one of three layouts from the image list given to the constructor. getView
 * inflates that layout once, caches its child views in a ViewHolder tag, then fills the avatar,
 * author, relative time from timeAgo, counters, a nested reply list, and either a video player or
 * up to six photo slots. Image sizes are worked out once in the constructor from the screen width
 * and passed to Glide. User actions go to the OnCircleActionListener, which must be set through
 * setListener or the public field before any click arrives.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.CircleListBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.ui.ImageViewTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 生活圈适配器
 */
public class CircleListAdapter extends BaseAdapter {

    /**
     * Used to build the inflater, to start every Glide load and to create the nested reply
     * adapter.
     */
    private Context context;
    private LayoutInflater inflater;

    // 图片规则
    private int avatarSize;         // 头像大小
    /**
     * Side length in pixels for posts with one, two or four photos.
     */
    private int photoSize;          // 一图、二图和四图大小
    /**
     * Side length in pixels for posts with three, five or more photos, which fall through to the
     * default case in getView.
     */
    private int thumbnailSize;      // 其他多图大小

    // 点赞，评论，事件监听
    public OnCircleActionListener listener;
    /**
     * Read only in the constructor, to get the screen width that all three sizes derive from.
     */
    private final DisplayMetrics displayMetrics;
    /**
     * The post being shown. Click handlers read this field when the click happens, so after
     * setCircle they act on the new post.
     */
    CircleListBean circle;
    /**
     * Read only by getItemViewType. The drawn photos and video come from circle.getImgs() instead.
     */
    List<CircleListBean.Images> images;

    public CircleListAdapter(Context context, CircleListBean circle, List<CircleListBean.Images> images) {
        this.context = context;
        this.circle = circle;
        this.images = images;

        // Kept for getView, which inflates a layout only when no recycled view is passed in.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取屏幕分辩率
        displayMetrics = context.getResources().getDisplayMetrics();
        // 求出图片大小
        int screenWidth = displayMetrics.widthPixels;
        // Multiplying before dividing keeps integer precision: 1080 wide gives 1080*180/1080 = 180
        // pixels; 720 wide gives 129600/1080 = 120.
        avatarSize = screenWidth * 180 / 1080;        // 头像大小
        // A quarter of the width: 1080 gives 270 pixels, 720 gives 180.
        photoSize = screenWidth / 4;                // 一图、二图和四图大小
        // One sixth of the width through two integer divisions: 1080 gives 540, then 180.
        thumbnailSize = screenWidth / 2 / 3;
    }


    /**
     * Must cover every value getItemViewType returns (0, 1 and 2) so the ListView recycles each
     * layout only for rows of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * The position argument is ignored. setCircle does not touch the images list, so the type
     * stays the one chosen from the constructor's list.
     */
    @Override
    public int getItemViewType(int position) {
        // Only the first entry of the constructor's list is checked. A content type of "1" selects
        // the multi-photo layout (1), "2" the video layout (2). Any other value, and a post without
        // images, selects the single-photo layout (0).
        if (images != null && images.size() > 0) {
            if ("1".equals(images.get(0).getContentType())) {
                return 1;
            } else if ("2".equals(images.get(0).getContentType())) {
                return 2;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    //计算时间
    public String timeAgo(String time) {
        // A new formatter on each call. The input must match this pattern exactly, or parse throws
        // and the catch below leaves the result empty.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer sb = null;
        try {
            //获取当前时间
            Date cr = formatter.parse(formatter.format(new Date()));
            Date date = formatter.parse(time);
            String time2 = formatter.format(date);
            Date date2 = formatter.parse(time2);
            // Difference in milliseconds. It is negative when the given time lies in the future;
            // every unit below is then zero or negative, and the result is "刚刚".
            long l = cr.getTime() - date2.getTime();
            // Whole days, then the hours, minutes and seconds left over. Example: 93,780,000 ms
            // gives day 1, hour 26-24 = 2, min 1563-1440-120 = 3.
            long day = l / (24 * 60 * 60 * 1000);
            long hour = (l / (60 * 60 * 1000) - day * 24);
            long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            sb = new StringBuffer();
            //判断时间差取最大的一个
            if ((day > 0)) {
                sb.append(day + "天前");
            } else if (hour > 0) {
                sb.append(hour + "小时前");
            } else if (min > 0) {
                sb.append(min + "分钟前");
            } else {
                sb.append("刚刚");
            }
        } catch (Exception e) {
            // Any parse failure is swallowed here and leaves sb null.
            e.printStackTrace();
        }
        // Callers get an empty string, not null, when the time could not be parsed.
        return sb == null ? "" : sb.toString();
    }

    /**
     * Swaps in a new post and re-binds the single row. The layout type is not re-chosen from the
     * new post's images.
     */
    public void setCircle(CircleListBean circle) {
        this.circle = circle;
        notifyDataSetChanged();
    }

    /**
     * Every click handler in getView calls the listener directly, so this must be set before the
     * user can tap the row.
     */
    public void setListener(OnCircleActionListener listener) {
        this.listener = listener;
    }


    /**
     * Returns a boxed 0 for every position, so callers cannot get the post back through getItem.
     */
    @Override
    public Object getItem(int position) {
        return 0;
    }

    /**
     * The id is simply the position passed in.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Always one row, the post in circle, so a ListView calls getView with position 0.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 获取View类型
        int type = getItemViewType(position);
        Log.i("ASAS", type + "--------------" + position);
        ViewHolder holder = null;
        // Inflation and child lookups happen only for a fresh row. A recycled convertView already
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == 0) {
                // With a null root, the layout_* attributes on the layout's root element are not
                // applied against the parent.
                convertView = inflater.inflate(R.layout.item_circle_detail_one_photo, null);
            } else if (type == 2) {
                convertView = inflater.inflate(R.layout.item_circle_detail_one_video, null);
            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.item_circle_detail_eight_photo, null);
            }

            // 子view
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_touxiang);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.zan = (TextView) convertView.findViewById(R.id.tv_zan);
            holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.share = (TextView) convertView.findViewById(R.id.tv_tranf);
            holder.commentList = (ListView) convertView.findViewById(R.id.lv_comment);
            holder.spanLayout = (LinearLayout) convertView.findViewById(R.id.ll_span);
            holder.delete = (TextView) convertView.findViewById(R.id.tv_delete);

            // Only the chosen layout's specific views are looked up. The fields for the other type
            // stay null in this holder.
            if (type == 2) {
                holder.video = (VideoView) convertView.findViewById(R.id.video_view);
                holder.playButton = (ImageButton) convertView.findViewById(R.id.ibtn_play);
            } else if (type == 1) {
                holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_1);
                holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_2);
                holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_3);
                holder.photo4 = (ImageView) convertView.findViewById(R.id.iv_4);
                holder.photo5 = (ImageView) convertView.findViewById(R.id.iv_5);
                holder.photo6 = (ImageView) convertView.findViewById(R.id.iv_6);

                // Adding in the order iv_1 to iv_6 makes list index i stand for slot i+1. The
                // four-photo case and the click wiring below rely on these indices.
                holder.photoViews.add(holder.photo1);
                holder.photoViews.add(holder.photo2);
                holder.photoViews.add(holder.photo3);
                holder.photoViews.add(holder.photo4);
                holder.photoViews.add(holder.photo5);
                holder.photoViews.add(holder.photo6);
            }

            // Storing the holder lets a recycled view skip every findViewById call.
            convertView.setTag(holder);
        } else {
            // The tag was set when this view was first inflated, which is why it can be cast back
            // without a check.
            holder = (ViewHolder) convertView.getTag();

        }


        // The avatar URL is built from the creator's id. Glide decodes it as a bitmap, crops it to
        // an avatarSize square and shows the placeholder until it loads.
        Glide.with(context)
                .load("http://avatars.example/" + circle.getCreatePerson() + ".jpg")
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(avatarSize, avatarSize)
                .placeholder(R.mipmap.navigation_view_default_icon)
                .into(new ImageViewTarget(holder.avatar));
        // An unparsable creation time shows up as an empty date line.
        String date = timeAgo(circle.getCreateTm());
        // View 数据
        holder.date.setText(date);
        holder.name.setText(circle.getCreatePersonName());
        holder.content.setText(circle.getTopicContent());
        // A count of zero shows as empty text rather than "0": 0 gives "", 12 gives "12".
        holder.zan.setText(String.valueOf(circle.getZanCnt()).equals("0") ? "" : String.valueOf(circle.getZanCnt()));
        // The comment count is the size of the reply list, so getReplys() must not return null
        // here or in the reply-list block below.
        holder.comment.setText(String.valueOf(circle.getReplys().size()).equals("0") ? "" : String.valueOf(circle.getReplys().size()));
        holder.share.setText(String.valueOf(circle.getShareCnt()).equals("0") ? "" : String.valueOf(circle.getShareCnt()));
        // CommUtil.tempString must hold an integer, since Integer.parseInt throws on anything
        // else. The button is shown only when that value equals the post's creator id.
        if (Integer.parseInt(CommUtil.tempString) == circle.getCreatePerson()) {
            holder.delete.setVisibility(View.VISIBLE);
        }


        // 点击评论
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument 0 marks a tap on the comment counter, unlike the 1 sent from a
                // reply row below.
                listener.onCommentClick(position, circle, 0);
            }
        });
        holder.zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onZanClick(circle);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDeleteClick(circle);
            }
        });
        // A tap on this layout only asks the listener to hide the soft keyboard.
        holder.spanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.hideSoftKey(v);
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(circle);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(circle);
            }
        });


        // With no replies, the nested list is removed from layout entirely.
        if (circle.getReplys().size() == 0) {
            holder.commentList.setVisibility(View.GONE);
        } else {
            holder.commentList.setVisibility(View.VISIBLE);
            List<CircleListBean.Replys> replys = circle.getReplys();
            // A fresh reply adapter is built on every bind from the current post's replies.
            final CircleReplyAdapter adapter = new CircleReplyAdapter(context, replys);
            holder.commentList.setAdapter(adapter);
            holder.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the tapped reply's index in the nested list, which shadows
                    // the row position of getView.
                    listener.onCommentClick(position, circle, 1);
                }
            });
        }


        // 图片处理
        final List<CircleListBean.Images> imgs = circle.getImgs();
        if (type == 2) {
            // holder is reassigned earlier in the method, so the anonymous listeners need this
            // final copy.
            final ViewHolder videoHolder = holder;
            // The video is the first entry's URL, so a type-2 post needs at least one entry in
            // imgs.
            holder.video.setVideoURI(Uri.parse("http://photos.example/" + imgs.get(0).getImgUrl()));
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback starts and the play button hides itself until the video ends.
                    videoHolder.video.start();
                    videoHolder.playButton.setVisibility(View.GONE);
                }
            });
            holder.video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Showing the button again on completion lets the user replay the video.
                    videoHolder.playButton.setVisibility(View.VISIBLE);
                }
            });
        } else if (type == 1) {
            // 如果是多图，对每一个图片进行处理
            for (int i = 0; i < holder.photoViews.size(); i++) {
                // 图片类型
                switch (imgs.size()) {
                    // With one photo, slot 0 shows it at photoSize and slots 1 to 5 are hidden.
                    case 1:
                        // 显示或隐藏图片
                        if (i >= imgs.size()) {
                            holder.photoViews.get(i).setVisibility(View.GONE);
                        } else {
                            // 显示图片并显示图片
                            holder.photoViews.get(i).setVisibility(View.VISIBLE);
                            Log.e("LifeCircleAdapter", "case 1 图片路径：http://photos.example/" + imgs.get(i));
                            Glide.with(context)
                                    .load("http://photos.example/" + imgs.get(i).getImgUrl())
                                    .asBitmap()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .override(photoSize, photoSize)
                                    .placeholder(R.drawable.lift_circle_eight_photo)
                                    .into(new ImageViewTarget(holder.photoViews.get(i)));
                        }
                        break;
                    // With two photos, slots 0 and 1 show them, with the load animation turned
                    // off.
                    case 2:
                        // 显示或隐藏图片
                        if (i >= imgs.size()) {
                            holder.photoViews.get(i).setVisibility(View.GONE);
                        } else {
                            // 显示图片并显示图片
                            holder.photoViews.get(i).setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load("http://photos.example/" + imgs.get(i).getImgUrl())
                                    .asBitmap()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate()
                                    .override(photoSize, photoSize)
                                    .placeholder(R.drawable.lift_circle_eight_photo)
                                    .into(new ImageViewTarget(holder.photoViews.get(i)));
                        }
                        break;
                    // With four photos, the images go into fixed slots 0, 1, 3 and 4, whatever the
                    // loop index is, so these loads and visibility changes run on each of the six
                    // passes.
                    case 4:
                        //显示第0.1.3.4图片
                        Glide.with(context)
                                .load("http://photos.example/" + imgs.get(0).getImgUrl())
                                .asBitmap()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .override(photoSize, photoSize)
                                .placeholder(R.drawable.lift_circle_eight_photo)
                                .into(new ImageViewTarget(holder.photoViews.get(0)));
                        Glide.with(context)
                                .load("http://photos.example/" + imgs.get(1).getImgUrl())
                                .asBitmap()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .override(photoSize, photoSize)
                                .placeholder(R.drawable.lift_circle_eight_photo)
                                .into(new ImageViewTarget(holder.photoViews.get(1)));
                        Glide.with(context)
                                .load("http://photos.example/" + imgs.get(2).getImgUrl())
                                .asBitmap()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .override(photoSize, photoSize)
                                .placeholder(R.drawable.lift_circle_eight_photo)
                                .into(new ImageViewTarget(holder.photoViews.get(3)));
                        Glide.with(context)
                                .load("http://photos.example/" + imgs.get(3).getImgUrl())
                                .asBitmap()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .override(photoSize, photoSize)
                                .placeholder(R.drawable.lift_circle_eight_photo)
                                .into(new ImageViewTarget(holder.photoViews.get(4)));
                        // Slots 2 and 5 stay empty in the four-photo arrangement.
                        holder.photoViews.get(2).setVisibility(View.GONE);
                        holder.photoViews.get(5).setVisibility(View.GONE);
                        holder.photoViews.get(0).setVisibility(View.VISIBLE);
                        holder.photoViews.get(1).setVisibility(View.VISIBLE);
                        holder.photoViews.get(3).setVisibility(View.VISIBLE);
                        holder.photoViews.get(4).setVisibility(View.VISIBLE);

                        break;
                    // Covers 0, 3, 5 and more photos. Three photos show slots 0 to 2 at
                    // thumbnailSize and hide 3 to 5; zero photos hide every slot; beyond six, only
                    // the first six are drawn.
                    default:
                        // 显示或隐藏图片
                        if (i >= imgs.size()) {
                            holder.photoViews.get(i).setVisibility(View.GONE);
                        } else {
                            // 显示图片并显示图片
                            holder.photoViews.get(i).setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load("http://photos.example/" + imgs.get(i).getImgUrl())
                                    .asBitmap()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .override(thumbnailSize, thumbnailSize)
                                    .placeholder(R.drawable.lift_circle_eight_photo)
                                    .into(new ImageViewTarget(holder.photoViews.get(i)));
                        }
                        break;
                }
            }

            // 设置图片点击后动作
            if (imgs.size() == 1) {
                holder.photoViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(0).getId());
                    }
                });
            } else if (imgs.size() == 2) {
                holder.photoViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(0).getId());
                    }
                });

                holder.photoViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(1).getId());
                    }
                });
            } else if (imgs.size() == 3) {
                holder.photoViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(0).getId());
                    }
                });
                holder.photoViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(1).getId());
                    }
                });
                holder.photoViews.get(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(2).getId());
                    }
                });
            } else if (imgs.size() == 4) {
                holder.photoViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(0).getId());
                    }
                });
                holder.photoViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(1).getId());
                    }
                });
                // In the four-photo arrangement, slot 3 holds image 2 and slot 4 holds image 3,
                // matching the loads above.
                holder.photoViews.get(3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(2).getId());
                    }
                });
                holder.photoViews.get(4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(3).getId());
                    }
                });
            } else if (imgs.size() == 5) {
                holder.photoViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(0).getId());
                    }
                });
                holder.photoViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(1).getId());
                    }
                });
                holder.photoViews.get(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(2).getId());
                    }
                });
                holder.photoViews.get(3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(3).getId());
                    }
                });
                holder.photoViews.get(4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(4).getId());
                    }
                });
            } else if (imgs.size() == 6) {
                holder.photoViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(0).getId());
                    }
                });
                holder.photoViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(1).getId());
                    }
                });
                holder.photoViews.get(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(2).getId());
                    }
                });
                holder.photoViews.get(3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(3).getId());
                    }
                });
                holder.photoViews.get(4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(4).getId());
                    }
                });
                holder.photoViews.get(5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(5).getId());
                    }
                });
            } else if (imgs.size() == 7) {
                holder.photoViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(0).getId());
                    }
                });
                holder.photoViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(1).getId());
                    }
                });
                holder.photoViews.get(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(2).getId());
                    }
                });
                holder.photoViews.get(3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(3).getId());
                    }
                });
                holder.photoViews.get(4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(4).getId());
                    }
                });
                holder.photoViews.get(5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(5).getId());
                    }
                });
                // photoViews has exactly six entries, so this check is false and a seven-photo
                // post gets listeners on six slots only.
                if (holder.photoViews.size() > 6) {
                    holder.photoViews.get(6).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPhotoClick(position, circle, imgs, imgs.get(6).getId());
                        }
                    });
                }
            } else if (imgs.size() == 8) {
                holder.photoViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(0).getId());
                    }
                });
                holder.photoViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(1).getId());
                    }
                });
                holder.photoViews.get(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(2).getId());
                    }
                });
                holder.photoViews.get(3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(3).getId());
                    }
                });
                holder.photoViews.get(4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(4).getId());
                    }
                });
                holder.photoViews.get(5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClick(position, circle, imgs, imgs.get(5).getId());
                    }
                });
                // With only six entries in photoViews, neither this check nor the next one passes,
                // so an eight-photo post also gets six listeners.
                if (holder.photoViews.size() > 6) {
                    holder.photoViews.get(6).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPhotoClick(position, circle, imgs, imgs.get(6).getId());
                        }
                    });
                }
                if (holder.photoViews.size() > 7) {
                    holder.photoViews.get(7).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPhotoClick(position, circle, imgs, imgs.get(7).getId());
                        }
                    });
                }
            }
        }

        // The same view comes back whether it was inflated or recycled, with its tag still set.
        return convertView;
    }


    /**
     * Caches the child views of one inflated row. The fields that do not belong to the row's type
     * stay null.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView date;
        TextView content;
        TextView zan;
        TextView comment;
        TextView share;
        ListView commentList;
        VideoView video;
        ImageButton playButton;
        ImageView photo1;
        ImageView photo2;
        ImageView photo3;
        ImageView photo4;
        ImageView photo5;
        ImageView photo6;
        TextView delete;
        LinearLayout spanLayout;
        /**
         * Filled only for the multi-photo type. It stays empty for the other layouts and is never
         * cleared when a holder is reused.
         */
        List<ImageView> photoViews = new ArrayList<>();

    }

    /**
     * Implemented by the screen that hosts the list. The adapter calls these methods only from
     * click handlers set up in getView.
     */
    public interface OnCircleActionListener {
        void onZanClick(CircleListBean circle);

        /**
         * type is 0 for a tap on the comment counter and 1 for a tap on an existing reply, in
         * which case position is that reply's index.
         */
        void onCommentClick(int position, CircleListBean circle, int type);

        void onDeleteClick(CircleListBean circle);

        void hideSoftKey(View v);

        void onAvatarClick(CircleListBean circle);

        void onShareClick(CircleListBean circle);

        /**
         * The adapter passes the tapped image's getId() as the last argument, and the full image
         * list as images.
         */
        void onPhotoClick(int position, CircleListBean circle, List<CircleListBean.Images> images, String position1);
    }

}
