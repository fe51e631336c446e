/*
 * Holds the media player's persistent preferences (sort type and order, repeat mode, shuffle and
 * preferred volume) in one lazily created instance backed by a named SettingsDB. The static
 * getters and setters all work through sInstance, so instance() or initialize() must run before
 * any of them, or they throw a NullPointerException. Construction calls restore(), which loads
 * saved values when the database exists and otherwise sets defaults in memory only. Each setter
 * updates memory and writes to the database only when the value differs. Volume is the exception:
 * it is written only when this listener receives event type -26, and setPreferredVolume starts a
 * timer aimed at this listener.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.util.DEBUG;

public class MediaPlayerSettings extends Listener {

    static final int kSortType_Alphabetical = 0;
    static final int kSortType_Artist = 1;    

    static final int kSortOrder_Ascending = 0;
    static final int kSortOrder_Descending = 1;

    /**
     * Repeat mode values are not in declaration order: off is 0, single track 1 and all 2. The
     * database stores these raw numbers, so renumbering them would change how stored values read
     * back.
     */
    static final int kRepeatMode_Off = 0;
    static final int kRepeatMode_All = 2;
    static final int kRepeatMode_Track = 1;
    /**
     * Volume used when the database is absent or reading the volume key fails.
     */
    static final int kDefaultVolume = 30;

    
    static final String kStrKey_SortOrder = "SortOrder";
    static final String kStrKey_SortType = "SortType";
    static final String kStrKey_RepeatMode = "RepeatMode";
    static final String kStrKey_ShuffleEnabled = "Shuffle";
    static final String kStrKey_LastVolume = "Volume";
    
    /**
     * Name searched for by restore() and opened by settingsDB(). A different name means previously
     * stored settings are not found and defaults are used.
     */
    static final String kStr_MediaPlayerSettingsDBName = "MediaPlayerSettings_v1";

    private static Object sInstanceLock = new Object();
    
    private static MediaPlayerSettings sInstance = null;
    /**
     * Creation is guarded by sInstanceLock so two first callers cannot each build an instance. The
     * first call also performs the database restore.
     */
    public static MediaPlayerSettings instance()
    {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new MediaPlayerSettings();
            }
        }
        return sInstance;
    }
    
    static final void initialize()
    {
        instance();
    }

    /**
     * Event type -26 triggers the deferred volume write. Every other event goes to Listener's own
     * handling.
     */
    public boolean receiveEvent(Event ev)
    {
        boolean consumed = false;
        
        switch (ev.type) {
        case -26:
            storePreferredVolume();
            consumed = true;
            break;
        default:
            consumed = super.receiveEvent(ev);
        }
        return consumed;
    }
    
    static final int sortOrder()
    {
        return sInstance.mSortOrder;
    }
    
    /**
     * Writing only on change avoids a database write when the same value is set again. Every
     * setter here follows the same pattern.
     */
    static final void setSortOrder(final int pSortOrder)
    {
        if (pSortOrder != sInstance.mSortOrder)
        {
            sInstance.mSortOrder = pSortOrder;
            sInstance.writeIntSetting(kStrKey_SortOrder, pSortOrder);
        }
    }
    
    static final int sortType()
    {
        return sInstance.mSortType;
    }
    
    static final void setSortType(final int pSortType)
    {
        if (pSortType != sInstance.mSortType)
        {
            sInstance.mSortType = pSortType;
            sInstance.writeIntSetting(kStrKey_SortType, pSortType);
        }
    }
    
    static final int repeatMode()
    {
        return sInstance.mRepeatMode;
    }
    
    static final void setRepeatMode(final int pRepeatMode)
    {
        if (pRepeatMode != sInstance.mRepeatMode)
        {
            sInstance.mRepeatMode = pRepeatMode;
            sInstance.writeIntSetting(kStrKey_RepeatMode, pRepeatMode);

            MediaPlayer app = MediaPlayer.instance();

            // Only the three known modes show a confirmation. Any other value is still stored, but
            // no confirmation appears.
            switch (pRepeatMode) {
            case kRepeatMode_All:
                //must be set to repeat all
                app.showConfirmation(app.getString(Resources.kAlertString_LoopAll), Resources.kBitmap_ConfIcon_RepeatAll );
                break;
            case kRepeatMode_Track:
                //single track
                app.showConfirmation(app.getString(Resources.kAlertString_LoopOne), Resources.kBitmap_ConfIcon_RepeatOne );
                break;
            case kRepeatMode_Off:
                //repeat is off
                app.showConfirmation(app.getString(Resources.kAlertString_LoopOff), 116 );
                break;
            }
        }
    }

    static final boolean isShuffleEnabled() {
        return sInstance.mShuffleEnabled;
    }
    
    static final void setShuffleEnabled( boolean pShuffleEnabled ) {
        if (sInstance.mShuffleEnabled != pShuffleEnabled) {
            sInstance.mShuffleEnabled = pShuffleEnabled;
            // Shuffle is stored as 1 or 0 because only int values are written. read() treats only
            // 1 as enabled, so any other stored number reads as off.
            sInstance.writeIntSetting( kStrKey_ShuffleEnabled,
                                       pShuffleEnabled ? 1 : 0);
        }
    }

    static final int preferredVolume()
    {
        return sInstance.mPrefVolume;
    }

    /**
     * 120*1000 = 120000 milliseconds, that is two minutes, passed as the timer's interval below.
     */
    static final int kVolumeHysteresis = 120*1000;
    
    static final void setPreferredVolume(final int pVolume)
    {
        if (pVolume != sInstance.mPrefVolume)
        {
            sInstance.mPrefVolume = pVolume;

            // The timer is created on the first volume change and then reused. Later changes call
            // start() on the same object, with this instance as its listener.
            if (sInstance.mHysteresisTimer == null) {
                sInstance.mHysteresisTimer = 
                    new Timer( kVolumeHysteresis, // miliseconds
                               false,
                               sInstance,
                               0,
                               null );
            }
            sInstance.mHysteresisTimer.start();
        }
    }

    private final void storePreferredVolume()
    {
        writeIntSetting( kStrKey_LastVolume, mPrefVolume);
    }
    
    private final void setDefaults()
    {
        mSortOrder = kSortOrder_Ascending;
        mSortType = kSortType_Alphabetical;
        mRepeatMode = kRepeatMode_Off;
        mShuffleEnabled = false;
        mPrefVolume = kDefaultVolume;        
    }
    
    /**
     * When the database is absent, only in-memory defaults are set, and nothing is written until a
     * setter changes a value. When it exists, each key is still read with its own fallback.
     */
    private final void restore()
    {
        if (SettingsDB.findDB(kStr_MediaPlayerSettingsDBName))
        {
            read();
        }
        else
        {
            setDefaults();
        }
    }
    
    private SettingsDB mSettingsDB;
    /**
     * Opened lazily on the first read or write and kept for all later calls.
     */
    private final SettingsDB settingsDB()
    {
        if (mSettingsDB == null)
        {
            mSettingsDB = new SettingsDB(kStr_MediaPlayerSettingsDBName, true);
        }
        return mSettingsDB;
    }
    
    private final void read()
    {
        mSortOrder = readIntSettingWithDefault(kStrKey_SortOrder, kSortOrder_Ascending );
        mSortType = readIntSettingWithDefault(kStrKey_SortType, kSortType_Alphabetical);
        mRepeatMode = readIntSettingWithDefault(kStrKey_RepeatMode, kRepeatMode_Off);
        mShuffleEnabled = (readIntSettingWithDefault( kStrKey_ShuffleEnabled, 0 ) == 1);
        mPrefVolume = readIntSettingWithDefault( kStrKey_LastVolume, kDefaultVolume );
    }
    
    /**
     * Any SettingsDBException from the lookup yields the default. For example, if reading the
     * Volume key throws, the result is kDefaultVolume, 30.
     */
    private final int readIntSettingWithDefault(String pKey,
                                                final int pDefaultValue)
    {
        final SettingsDB lDb = settingsDB();
        int result = pDefaultValue;
        try {
            result = lDb.getIntValue(pKey);
        } catch (SettingsDBException e) {
            result = pDefaultValue;
        }
        return result;
    }
    
    /**
     * Failures are printed and swallowed, so the in-memory value already set by the caller stays
     * changed even when it was not saved.
     */
    private final void writeIntSetting(final String pKey,
                                       final int pValue)
    {
        SettingsDB lDb = settingsDB();
        try
        {
            lDb.setIntValue(pKey, pValue, false);
        }
        catch (Throwable t)
        {
            System.err.println("exception writing Media Player settings db " + t);
            t.printStackTrace();
        }
    }
    
    // DEBUG
    static final void dump()
    {
        // Prints the current settings through DEBUG.p. Like the other static accessors, this needs
        // the instance to exist.
        DEBUG.p( "MP3: sort: " + (sortOrder()==kSortOrder_Ascending ?
                                  "ascending" : "descending") + ' ' +
                                 (sortType()==kSortType_Alphabetical ?
                                  "alphabetically" : "by artist"));
        switch (repeatMode()) {
        case kRepeatMode_Off:
            DEBUG.p( "MP3: repeat mode off" );
            break;
        case kRepeatMode_Track:
            DEBUG.p( "MP3: repeating single track" );
            break;
        case kRepeatMode_All:
            DEBUG.p( "MP3: repeating all tracks" );
            break;
        }
        DEBUG.p( "MP3: shuffle " + (isShuffleEnabled() ? "enabled" : "disabled") );
        DEBUG.p( "MP3: preferred volume " + preferredVolume() );
    }

    /**
     * These fields are the live values that the getters return. The database is written only by
     * the setters and the event-driven volume store.
     */
    private int mSortOrder;
    private int mSortType;
    private int mRepeatMode;
    private boolean mShuffleEnabled;
    private int mPrefVolume;
    private Timer mHysteresisTimer;

    /**
     * Private, so instances come only from instance(). Restoring here means the fields are filled
     * before the instance is first returned.
     */
    private MediaPlayerSettings()
    {
        restore();
    }
}
