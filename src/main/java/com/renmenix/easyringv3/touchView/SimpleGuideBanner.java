/*
 * Builds the pages of a guide banner from a list of Integer image resources. onCreateItemView
 * inflates one layout per position and loads that position's image with Glide. It fills fixed
 * title and description strings for the first four positions. A jump link appears only on the last
 * page, and its clicks go to the listener set through setOnJumpClickL.
 */
package com.renmenix.easyringv3.touchView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.ViewFinder;
import com.flyco.banner.widget.Banner.BaseIndicatorBanner;

public class SimpleGuideBanner extends BaseIndicatorBanner<Integer, SimpleGuideBanner> {
    /**
     * Set through setOnJumpClickL; while it is null, taps on the jump link do nothing.
     */
    private OnJumpClickListener jumpClickListener;

    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBarShowWhenLast(false);
    }

    @Override
    public View onCreateItemView(int position) {
        View inflate = View.inflate(mContext, R.layout.adapter_simple_guide, null);
        ImageView iv = (ImageView) ViewFinder.findView(inflate, R.id.iv);
        TextView tv_jump = (TextView) ViewFinder.findView(inflate, R.id.tv_jump);
        TextView tv_banner_title = (TextView) ViewFinder.findView(inflate, R.id.tv_banner_title);
        TextView tv_banner_desc = (TextView) ViewFinder.findView(inflate, R.id.tv_banner_desc);
        Integer url = mDatas.get(position);

        // Only the last page shows the jump link: with four images, position 3 is VISIBLE and
        // positions 0 to 2 are GONE.
        tv_jump.setVisibility(position == mDatas.size() - 1 ? View.VISIBLE : View.GONE);

        // Strings exist only for positions 0 to 3; a page at position 4 or later keeps whatever
        // text the layout itself defines.
        if (position == 0) {
            tv_banner_title.setText(R.string.splash_guide_title1);
            tv_banner_desc.setText(R.string.splash_guide_desc1);
        } else if(position == 1){
            tv_banner_title.setText(R.string.splash_guide_title2);
            tv_banner_desc.setText(R.string.splash_guide_desc2);
        }
        else if(position == 2){
            tv_banner_title.setText(R.string.splash_guide_title3);
            tv_banner_desc.setText(R.string.splash_guide_desc3);
        }
        else if(position == 3){
            tv_banner_title.setText(R.string.splash_guide_title4);
            tv_banner_desc.setText(R.string.splash_guide_desc4);
        }

        // DiskCacheStrategy.ALL makes Glide keep both the source and the transformed image in its
        // disk cache.
        Glide.with(mContext).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(iv);
        // The listener field is read when the click happens, so a listener set after this page was
        // built still gets the click.
        tv_jump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpClickListener != null) {
                    jumpClickListener.onJumpClick();
                }
            }
        });
        return inflate;
    }

    public void setOnJumpClickL(OnJumpClickListener onJumpClickL) {
        this.jumpClickListener = onJumpClickL;
    }

    public interface OnJumpClickListener {
        void onJumpClick();
    }
}
