/*
 * ScrollView that fades a separately supplied header view as the content scrolls. When the finger
 * lifts, it snaps the scroll position to either the top or the end of a 240 dp virtual header
 * zone. Header opacity is recomputed from the vertical offset on every scroll change, and the
 * release snap uses the same half-way threshold. setLayoutHead must therefore be called before the
 * first scroll change, because updateHeadAlpha dereferences the header.
 */
package com.midelin.app.booster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.midelin.app.booster.utils.ScreenUtils;

public class ScrollBody extends ScrollView {
    /**
     * 240 dp converted to pixels for the current screen density; offsets inside this band count as
     * scrolling over the header.
     */
    private final int virtualHeadHeight;
    private final int halfHead;
    private View layoutHead;

    public ScrollBody(Context context) {
        this(context,null);
    }

    public ScrollBody(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScrollBody(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        virtualHeadHeight = ScreenUtils.dip2px(getContext(), 240);
        halfHead = virtualHeadHeight / 2;
    }

    public void setLayoutHead(View layoutHead) {
        this.layoutHead = layoutHead;
    }

    private void updateHeadAlpha(int scrollY) {
        if (scrollY <= 0) {
            layoutHead.setAlpha(1.0f);
        } else if (scrollY >= halfHead) {
            layoutHead.setAlpha(0.0f);
        } else {
            // Linear fade across the first half of the zone: with halfHead at 240 px, a scrollY of
            // 60 gives 1 - 60/240 = 0.75; the float multiply avoids integer division, which would
            // give 0.
            layoutHead.setAlpha(1 - (scrollY / (halfHead * 1.0f)));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateHeadAlpha(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        //手指离开或者被其他View拦截
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int scrollY = getScrollY();//获取垂直的滑动的距离
            // Offsets of 0, or at or beyond the full zone, are left alone; the posted scroll runs
            // after super.onTouchEvent below has handled the release.
            if (scrollY > 0 && scrollY <= halfHead) {
                //只要滑动不超过一半那么回到头部
                post(() -> smoothScrollTo(0, 0));
            }
            if (scrollY > halfHead && scrollY < virtualHeadHeight) {
                //如果超过一半那么更新到底部
                post(() -> smoothScrollTo(0, virtualHeadHeight));
            }
        }
        return super.onTouchEvent(ev);
    }
}
