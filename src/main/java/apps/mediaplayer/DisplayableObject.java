/*
 * Base for browse items: subclasses supply title, subtitle, icon and flatten. This class keeps the
 * ActiveObject delegate bookkeeping and a moving flag. mDelegate holds either a single delegate
 * or, once a second one is added, a WeakDelegateList, and update() passes this object to whichever
 * is stored. addDelegate and removeDelegate lock the object, while update reads the field once
 * without locking.
 */
package apps.mediaplayer;

import danger.ui.Bitmap;
import danger.util.ActiveObject;

import java.util.Collection;

////////////////////////////////////////////
///

// The top-level abstract class that provides the ActiveObject interface for
// browse mode items. Other than implementing the ActiveObject interface, it
// also has a few abstract methods for specific info needed about all objects.
//
//
//////////////////////////////////////////
///

public abstract class DisplayableObject 
        implements ActiveObject {
        
    abstract String title();
    abstract String subtitle();
    abstract Bitmap icon();

    abstract void flatten(Collection dest);

    void setIsMoving(boolean set) {
        mIsMoving = set;
    }

    boolean isMoving() {
        return mIsMoving;
    }

    ///////////////////////////////////////
    /// ActiveObject implementation
    ///
    /////////////////////////////////

    public final synchronized void addDelegate(Delegate delegate) {
        if (delegate == null) {
            throw new NullPointerException("delegate == null");
        }

        // A second delegate turns the single reference into a list. The list gets the new delegate
        // first, then the old ones, and it is rebuilt on every later add.
        if (mDelegate == null) {
            mDelegate = delegate;
        } else {
            WeakDelegateList newList = new ActiveObject.WeakDelegateList();
            newList.add(delegate);
            if (mDelegate instanceof ActiveObject.WeakDelegateList) {
                ActiveObject.WeakDelegateList oldList = (ActiveObject.WeakDelegateList)mDelegate;
                int size = oldList.size();
                for (int index = 0; index < size; index++) {
                    newList.add(oldList.get(index));
                }
            } else {
                newList.add(mDelegate);
            }
            mDelegate = newList;
        }
    }

    public final synchronized void removeDelegate(Delegate delegate) {
        if (mDelegate == null) {
            throw new IllegalArgumentException("not a delegate: " + delegate);
        }

        // Once a list is stored, removal goes to it, and the field does not drop back to a single
        // reference.
        if (mDelegate instanceof ActiveObject.WeakDelegateList) {
            ((ActiveObject.WeakDelegateList)mDelegate).remove(delegate);
        } else if (delegate == mDelegate) {
            mDelegate = null;
        } else {
            throw new IllegalArgumentException("not a delegate: " + delegate);
        }
    }

    public final void update() {
        // The local copy means a removal on another thread cannot null the field between the check
        // and the call.
        Delegate d = mDelegate;
        if (d != null) {
            d.onUpdate(this);
        }
    }

    /**
     * Null, one Delegate, or a WeakDelegateList of them.
     */
    ActiveObject.Delegate mDelegate;
    private boolean mIsMoving;
}
