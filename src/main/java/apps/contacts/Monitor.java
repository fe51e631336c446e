package apps.contacts;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.contacts.Contact;
import danger.contacts.Favorite;
import danger.internal.Date;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;

/**
 * Debugging facility of the Contacts application. This class sets up a little
 * protocol for dynamically turning debugging output on and off. This is called
 * through IPCMessages.
 */
public
class Monitor extends Listener
{
	public static int	sDebugLevel = 0;

	private static final int kCmd_DebuggerInput = 2000;
	private static Monitor sInstance = null;
	private static Date sNow = new Date();

	static final int kDebugType_Normal = 0x1;
	static final int kDebugType_Index  = 0x2;

	public static void	initialize()
	{
		// register the contacts debugging interface
		if (sInstance == null) {
			sInstance = new Monitor();
			Registrar.registerProvider("contactor", sInstance, kCmd_DebuggerInput);
		}
	}

	static Monitor instance()
	{
		if (sInstance == null) {
			initialize();
		}
		return sInstance;
	}

    /**
     * Handle all known types of debugging commands.
     *
     *   set|unset: flags
     *   where flags is all | normal | index
     *   favorites-empty - delete all favorites from FM
     *   favorites-dump - show the contents of FM
     *   favorites-dump-datastores
     *   show-fave-details-#n
     *   anything else shows the usage
     */
    private final void handleDebuggerCommand(String cmdString)
    {
    	int offset = cmdString.indexOf(":");
		if (offset > -1) {
			String verb = cmdString.substring(0,offset);
			String flags = cmdString.substring(offset+1);
			if (verb.equalsIgnoreCase("set")) {
				// set debug output type based on passed string
    			if (flags.equalsIgnoreCase("normal")) {
    				sDebugLevel |= kDebugType_Normal;
    			}
    			else if (flags.equalsIgnoreCase("index")) {
    				sDebugLevel |= kDebugType_Index;
    			}
    			else if (flags.equalsIgnoreCase("all")) {
    				sDebugLevel |= kDebugType_Normal | kDebugType_Index;
    			}
			}
    		else if (verb.equalsIgnoreCase("unset")) {
    			// unset debug output based on typestring
    			if (flags.equalsIgnoreCase("normal")) {
    				sDebugLevel &= ~kDebugType_Normal;
    			}
    			else if (flags.equalsIgnoreCase("index")) {
    				sDebugLevel &= ~kDebugType_Index;
    			}
    			else if (flags.equalsIgnoreCase("all")) {
    				sDebugLevel = 0;
    			}
    		}
    	} else if (cmdString.equalsIgnoreCase("favorites-empty")) {
			FavoritesManagerImplementation.instance().empty();
		} else if (cmdString.equalsIgnoreCase("favorites-dump")) {
			FavoritesManagerImplementation.instance().dump();
		} else if (cmdString.equalsIgnoreCase("favorites-dump-datastores")) {
			FavoritesManagerImplementation.instance().dumpDataStores();
		} else if (cmdString.startsWith("show-fave-details-")) {
			handleShowFavoriteDetails(cmdString);
		} else {
			usage();
		}
    }

    private final void usage()
    {
		DEBUG.p("Contacts debugging commands:");
		DEBUG.p("\t set|unset:<debug output type>");
		DEBUG.p("\t\twhere type is one of: all, normal, index");
		DEBUG.p("\t favorites-empty - delete all favorites from the store");
		DEBUG.p("\t favorites-dump - show all favorites currently in the store");
		DEBUG.p("\t show-fave-details-# - show contact detail view with the favorite at that index highlighted");
		emitCurrentDebugLevel();
    }

    private final void emitCurrentDebugLevel()
    {
		String logString = "Contacts debugging output is now: ";
		if (sDebugLevel == 0) {
			logString += "silent ";
		} else {
			if ((sDebugLevel & kDebugType_Normal) != 0) logString += "normal ";
			if ((sDebugLevel & kDebugType_Index) != 0) logString += "index ";
		}
		DEBUG.p(logString);
    }

    private final void handleShowFavoriteDetails(String cmdString)
    {
    	if (Contacts.sFavoritesManager == null) {
			print("No favorites manager found!");
			return;
		}
	
		// parse the rest into a number
		String array;
		
		if (cmdString.length() > 18 && cmdString.charAt(18) == ' ') {
			// allow a space denoting field boundaries
			array = cmdString.substring(19);
		} else {
			array = cmdString.substring(18);	
		}
		try {
			int fave = Integer.parseInt(array);
	
			// get the favorite at that index
			Favorite[] favs = Contacts.sFavoritesManager.getAllFavorites();
			if (fave > favs.length - 1) {
				print("fave count: " + favs.length + " vs " + fave);
				Contacts.sFavoritesManager.dump();	
	    		return;
			}
			Favorite fav = favs[fave];
	
			// grab the contact
			Contact contact = fav.getContact();
			if (contact instanceof ContactDataRecord) {
				
				print("Now viewing contact " + 
							contact.getDisplayNameFirst() + " with fave # " + fav.getNumber());

				// set the fave id and invoke the state display method
				ContactDataRecord cdr = (ContactDataRecord)contact;
				Contacts.mMe.viewContact(cdr, fav.getNumber());
	    	}
    	} catch (Throwable t) {
			// catches nullpointer and parse errors
			t.printStackTrace();
			usage();
		}
    }


	/**
	 * Receives incoming IPCMessages. Commands are handled here.
	 */
    public boolean receiveEvent(Event event)
    {
    	boolean retVal = true;
    
    	switch (event.type)  {
    		case -34:
    			if (event.what == kCmd_DebuggerInput) {
					// unwrap the message carried by the event
					IPCIncoming incoming = (danger.app.IPCIncoming)event.argument;
					IPCMessage msg = incoming.getMessage();
					byte[] data = msg.findByteArray("usb_data");
					if (data != null) {
						// convert the data into a string
						String cmdString = new String(data);
						handleDebuggerCommand(cmdString);
					} else {
						String action = msg.findString("action");
						if (action == null) {
							retVal = false;
						} else {
							handleDebuggerCommand(action);	
						}
					}
    			} else {
    				retVal = super.receiveEvent(event);
    			}
    			break;

            default:
            	retVal = super.receiveEvent(event);
            	break;
        }

        return retVal;
    }

	/*
	 * Print wrappers
	 */

	/**
	 * Most commonly used debugging output.
	 */
	static void print(String str)
	{
		print(kDebugType_Normal, str);
	}

	static void print(int type, String str)
	{
		if ((type & sDebugLevel) != 0) {
			sNow.setDangerTimeGMT(Hardware.getDate());
			String date = DateFormat.withFormat(
											LocaleUtils.getMediumTimeFormat(), sNow);
	
			DEBUG.p(date + " Contacts: " + str);
		}
	}

	/**
	 * Useful for printing stack traces on exceptions.
	 */
	static void print(int type, String str, Throwable t)
	{
		if ((type & sDebugLevel) == 0) return;

		if (str != null) {
			sNow.setDangerTimeGMT(Hardware.getDate());
			String date = DateFormat.withFormat(
											LocaleUtils.getMediumTimeFormat(), sNow);
	
			DEBUG.p(date + " Contacts: caught exception " + str);
		}

		t.printStackTrace();
	}

	/**
	 * Construct a monitor object. Only one is constructed, through initialize().
	 */
	private Monitor()
	{
		if (!danger.system.Config.hasOption("external")) {
			sDebugLevel |= kDebugType_Normal;
			String userName = Settings.getUserName();
			if (userName != null && (userName.equalsIgnoreCase("sampleuserbot") ||
									 userName.equalsIgnoreCase("sampleuser"))) {
				sDebugLevel |= kDebugType_Normal | kDebugType_Index;
			}
		}
	}
}
