/*
 * Lays out a container whose last child fills the space left below the visible headers stacked
 * above it. Once decoded, adding a child rebuilds the header list and relayouts, and size,
 * visibility or position changes of children also trigger relayout.
 */
package apps.mediaplayer;

import danger.ui.Container;
import danger.ui.ScrollView;
import danger.ui.View;

import java.util.ArrayList;

/*!
	A scrollview with standard dynamic header functionality.
*/

public class HeaderScrollViewContainer extends Container
{
    boolean mDecoded;
    /**
     * Set while recalcLayout moves children, so the child-change callbacks it provokes do not
     * start another layout pass.
     */
    boolean mDontRecurse;
    ArrayList mHeaderViews;
    View mScrollView;

    public void onDecoded()
    {
        super.onDecoded();
        mDecoded = true;
        childListChanged();
    }

    public void addChild(View v, int inDepth)
    {
        super.addChild(v, inDepth);
        // Before decoding, child additions skip the rebuild; onDecoded does it once for the whole
        // set of children.
        if (mDecoded)
            childListChanged();
    }

    public void addChildAt(View v, int inIndex, int inDepth)
    {
        super.addChildAt(v, inIndex, inDepth);
        if (mDecoded)
            childListChanged();
    }

    protected void onChildSizeChanged(View v, int oldWidth, int oldHeight)
    {
        if (mDecoded && !mDontRecurse)
            recalcLayout();
    }

    protected void onChildVisibilityChanged(View v, boolean isVisible)
    {
        if (mDecoded && !mDontRecurse)
            recalcLayout();
    }

    protected void onChildPositionChanged(View v, int oldx, int oldy)
    {
        if (mDecoded && !mDontRecurse) {
            Monitor.print("HeaderSCrollViewContainer: onChildPositionChanged");
            recalcLayout();
        }
    }

    void recalcLayout()
    {
        try {
            mDontRecurse = true;
        
            // Example: visible headers 20 and 15 high in a 160-high container get tops 0 and 20,
            // so the last child starts at 35 with height 125; hidden headers take no space.
            int last = 0;
            View hv = null;
            int ns = mHeaderViews.size();
            for (int i=0; i < ns; ++i) {
                hv = (View)mHeaderViews.get(i);
                if (hv.isVisible()) {
                    hv.setTop(last);
                    last = hv.getBottom();
                }
            }
            mScrollView.setTop(last);
            if (mScrollView instanceof ScrollView)
                ((ScrollView)mScrollView).setActualSize(getWidth(), getHeight()-last);
            else
                mScrollView.setSize(getWidth(), getHeight()-last);

        } finally {
            mDontRecurse = false;
        }
    }

    /**
     * Every child except the last is a header, in child order; the last child is taken as the
     * scrolling view.
     */
    void childListChanged()
    {
        int cc = childCount();
        mHeaderViews = new ArrayList(cc-1);
        for (int i=0; i < cc-1; ++i) {
            mHeaderViews.add(getChildAt(i));
        }
        try {
            mScrollView = (View)getChildAt(cc-1);
        } catch (ClassCastException cce) {
            System.err.println(getChildAt(cc-1));
            Monitor.print("HeaderScrollViewContainer: last child must be a View");
            throw cce;
        }

        recalcLayout();
    }

}
