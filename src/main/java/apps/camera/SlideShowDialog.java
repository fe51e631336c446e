package apps.camera;

import danger.app.Event;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.ui.CheckBox;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.RingTonePicker;
import danger.util.DEBUG;

import java.util.Vector;

//=============================================================================
// SlideShowDialog
//=============================================================================

final class SlideShowDialog extends CameraDialogWindow
    implements CameraProCommands, CameraProResources
{
    // Instance data
    private Selection mSelection = Selection.getInstance();   
    /**
     * Duration choices live in this menu; each item's event data holds the duration value that is
     * saved and restored.
     */
    private PopupMenu mSlideDurationMenu;
    private CheckBox mLoopSlideShowBox;
    private RingTonePicker mRingTonePicker;

    private RadioGroup mShowCriteriaGroup;
    private RadioButton mShowAllRadio;
    private RadioButton mShowCheckedRadio;
    
    // Alternate entry-point:  slide show from folder-browser
    private Event mStartSlideShowEvent;
    private Vector mAllRecordsInView;
    
    //=========================================================================
    // Initialization, event- handling, and cleanup
    //=========================================================================
    
    public SlideShowDialog()
    {
    }

    /**
     * Decoded.
     */
    public final void onDecoded()
    {
        super.onDecoded();

        // Find our children
        mSlideDurationMenu = (PopupMenu) getDescendantWithID(2);
        mShowCriteriaGroup = (RadioGroup) getDescendantWithID(7);
        mLoopSlideShowBox = (CheckBox) getDescendantWithID(3);
        mRingTonePicker = (RingTonePicker) getDescendantWithID(10);

        mShowAllRadio = (RadioButton) getDescendantWithID(5);
        mShowCheckedRadio = (RadioButton) getDescendantWithID(6);
        
        // Grab initial ringtone from prefs
        int ringToneID = Prefs.getInstance().getSlideShowRingToneID();
        // The saved ID is whatever setupSlideShow stored: a meta ID is converted to its resource
        // ID before saving.
        RingToneObject ringTone = new RingToneObject(ringToneID);
        if (ringTone != null)
        {
            mRingTonePicker.setRingTone(ringTone);
        }

        // Explicitly make radio-buttons transparent
        mShowAllRadio.setTransparent(true);
        mShowCheckedRadio.setTransparent(true);
        
        // Restrict the ringtone picker to this group filter
        mRingTonePicker.setGroupFilter(0x0509);

        // Set up the folder-browser selection criteria radio-group
        int selectionSize = mSelection.size();
        // Show-checked cannot be chosen while the selection is empty.
        mShowCheckedRadio.setEnabled(selectionSize > 0);
        // Picks ID 6 (show checked) when one or more photos are selected, else ID 5 (show all),
        // the only enabled choice then.
        mShowCriteriaGroup.selectItemWithID(5 + (selectionSize > 0 ? 1 : 0));
        
        // Set up whether the slide-show should loop
        boolean slideShowLoops = Prefs.getInstance().getSlideShowLoops();
        mLoopSlideShowBox.setValue(slideShowLoops ? 1 : 0);

        // Set up the slide-show duration menu
        int duration = Prefs.getInstance().getSlideShowDuration();
        int nItems = mSlideDurationMenu.itemCount();
        // Selects the first item whose event data equals the saved duration; if none match, the
        // menu keeps its default value.
        for (int j = 0; j < nItems; j++)
        {
            MenuItem item = mSlideDurationMenu.getItem(j);
            if (item.getEvent().data == duration)
            {
                mSlideDurationMenu.setValue(j);
                break;
            }
        }
    }

    /**
     * Capture the Camera events.
     */
    public final boolean receiveEvent(Event e)
    {
        boolean bHandled = false;

        switch (e.type)
        {
        // Show all or selected slides
        case CMD_SETUP_SLIDESHOW:
            bHandled = true;
            setupSlideShow();
            break;

        default:
            // if we didn't handle it, try base-class
            break;
        }

        return bHandled ? true : super.receiveEvent(e);
    }

    /**
     * Call this before the show command arrives: it supplies the records used for show-all and the
     * event that receives the container.
     */
    public final void setStartSlideShowEvent(Vector viewRecords, Event startEvent)
    {
        mAllRecordsInView = viewRecords;
        mStartSlideShowEvent = startEvent;
    }

    //=========================================================================
    // Internal implementation
    //=========================================================================

    private final void setupSlideShow()
    {
        try
        {
            SlideShowContainer slideShow = new SlideShowContainer();
           
            // Grab slide-show duration from how-long menu
            MenuItem item = mSlideDurationMenu.getItem(mSlideDurationMenu.getValue());
            // This is the same value onDecoded matches against item data, so saving it restores
            // this menu choice next time.
            int duration = item.getEvent().data;

            // Explicitly set it in the container
            slideShow.setSlideDuration(duration);

            // Save duration for next time
            Prefs.getInstance().setSlideShowDuration(duration);

            // A checked box reads 1, matching setValue(slideShowLoops ? 1 : 0) in onDecoded.
            boolean loop = mLoopSlideShowBox.getValue() == 1;
            
            // Explicitly set it in the container
            slideShow.setLoopSlideShow(loop);
            
            // Save loop-or-not for next time
            Prefs.getInstance().setSlideShowLoops(loop);

            // Grab ringtone from ringtone picker
            RingToneObject ringTone = mRingTonePicker.getRingTone();
            int id = ringTone.getID();            
            // Prefs stores the converted ID, but the container still gets the picker's own
            // RingToneObject.
            if (Meta.isMetaID(id)) id = Meta.getResourceIDFromID(id);
            
            // Save away ringtone
            Prefs.getInstance().setSlideShowRingToneID(id);
            slideShow.setRingTone(ringTone);
    
            // Get the show-all/show-selected radio-button that's checked
            if (mShowCheckedRadio.getValue() == 1)
            {
                // Show selected photos
                slideShow.setPhotoRecords(mSelection.getSortedElements());
            }
            else
            {
                // Show all photos
                slideShow.setPhotoRecords(mAllRecordsInView);
            }
            
            // Hand the container to the start-slide-show event, if one was set
            if (mStartSlideShowEvent != null)
            {
                // The container travels as the event argument. With no event set, the choices are
                // still saved but no show starts.
                mStartSlideShowEvent.argument = slideShow;
                mStartSlideShowEvent.sendToTarget();            
            }
        }
        catch (Exception ex)
        {
            // Any failure is only logged, so prefs saved earlier in this method stay changed.
            DEBUG.p("SlideShowDialog.setupSlideShow() caught exception: " + ex.toString());
            ex.printStackTrace();
        }
    }
}
