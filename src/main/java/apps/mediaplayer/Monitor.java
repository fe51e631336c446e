/*
 * Monitor is a singleton listener that takes text debugger commands over IPC and keeps the static
 * bitmask sDebugLevel, which gates the package's logging. initialize() creates the instance once
 * and registers it under "mp3". receiveEvent unpacks the message bytes and hands the text to
 * handleDebuggerCommand, which sets or clears mask bits, nudges the volume, or calls debug
 * routines on the index, playlists and settings. The static print and prettyPrintBytes helpers
 * check their type bit against the mask before writing anything, so what they print depends on the
 * commands received and the constructor's defaults.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.system.Config;
import danger.system.Settings;
import danger.util.DEBUG;

public class Monitor extends Listener {

  // debug logging bitmask
  static public int sDebugLevel = 0;

  
  // IPC command value for debugger input
  static private final int kCmd_DebuggerInput = 2000;

  // for our singleton instance
  static private Monitor sInstance = null;

  /*
   * Debugging output calls.
   */
  static final int kDebugType_Normal = 1;
  /**
   * Each type is a distinct power of two, so types can be OR-ed into the mask and tested with &;
   * all four together make 15.
   */
  static final int kDebugType_Index = 2;
  static final int kDebugType_MusicFile = 4;
  static final int kDebugType_Playlist = 8;
  
  
  /* singleton instance accessors */
  
  static public void initialize() {
    
    // Creation and registration happen only on the first call, so the provider is never registered
    // twice.
    if (sInstance == null) {
      
      sInstance = new Monitor();
      // The command value registered here is what receiveEvent later matches against event.what.
      Registrar.registerProvider("mp3", sInstance, 
				 kCmd_DebuggerInput); // cmd value
      
    }
    
  }
  
  
  static Monitor instance() {
    
    if (sInstance == null) {
      
      // Creates the instance lazily, so callers need not call initialize() first.
      initialize();
      
    }
    
    return(sInstance);
    
  }
  
  
  
  /* responding to debugger commands */
  
  private final void handleDebuggerCommand(String input) {
    
    // Input is split at the first colon, so "set:index" gives cmd "set" and arg "index"; any later
    // colons stay in arg. Input without a colon is matched against the simple commands instead.
    int offs = input.indexOf(":");
    
    if (offs > -1) {
      
      String cmd = input.substring(0, offs);
      String arg = input.substring(offs + 1);
      
      if (cmd.equalsIgnoreCase("set")) {
        
        // "set" only ORs in bits and never clears others; an unknown argument leaves the mask
        // unchanged but the level is still reported.
        if (arg.equalsIgnoreCase("normal")) {
          sDebugLevel |= kDebugType_Normal;
        } else if (arg.equalsIgnoreCase("index")) {
          sDebugLevel |= kDebugType_Index;
        } else if (arg.equalsIgnoreCase("id3")) { 
          sDebugLevel |= kDebugType_MusicFile;
        } else if (arg.equalsIgnoreCase("playlist")) { 
          sDebugLevel |= kDebugType_Playlist;
        } else if (arg.equalsIgnoreCase("all")) { 
          // With nothing set before, this gives 1|2|4|8 = 15.
          sDebugLevel |= (kDebugType_MusicFile | 
			  kDebugType_Index | 
			  kDebugType_Normal | 
			  kDebugType_Playlist);
        }
        
        emitCurrentDebugLevel();
        
      } else if (cmd.equalsIgnoreCase("unset")) {
        
        if (arg.equalsIgnoreCase("normal")) {
          // For example, with level 15, unset:index gives 15 & ~2 = 13.
          sDebugLevel &= (~kDebugType_Normal);
        } else if (arg.equalsIgnoreCase("index")) {
          sDebugLevel &= (~kDebugType_Index);
        } else if (arg.equalsIgnoreCase("id3")) {
          sDebugLevel &= (~kDebugType_MusicFile);
        } else if (arg.equalsIgnoreCase("playlist")) {
          sDebugLevel &= ~kDebugType_Playlist;
        } else if (arg.equalsIgnoreCase("all")) {
          // "all" zeroes the whole mask, including any bits outside the four types.
          sDebugLevel = 0;
        }
        
        emitCurrentDebugLevel();
      } else if (cmd.equalsIgnoreCase("nudgevol")) {
        
        // trigger a number of volume-button pokes
        int pokes = Integer.parseInt(arg);
        
        // A zero count skips the volume change but still prints the volume; a non-numeric argument
        // makes Integer.parseInt throw before this point.
        if (pokes != 0) {
          MediaPlayer.instance().changeVolume(pokes);
        }
        
        DEBUG.p("MP3: volume now " + MediaPlayerSettings.preferredVolume());
      }
      
    } else {
      
      /* the simple commands. */
      
      if (input.equalsIgnoreCase("nullupdate-index")) {
	
	LibraryIndex.instance().debugNullUpdate();
	
      } else if (input.equalsIgnoreCase("dump-index")) {
        
        LibraryIndex.instance().debugDumpIndexFile();
        
      } else if (input.equalsIgnoreCase("wipe-index")) {
	
	LibraryIndex.instance().debugEmptyUpdate();
	
      } else if (input.equalsIgnoreCase("rebuild-index")) {
        
        LibraryIndex.instance().rebuildIndex();
        
      } else if (input.equalsIgnoreCase("verify-index")) {
        
        LibraryIndex.instance().debugVerifyAndRescan();
        
      } else if (input.equalsIgnoreCase("playlists")) {
        
        PlaylistController.instance().dump();
        
      } else if (input.equalsIgnoreCase("settings")) {
        
        MediaPlayerSettings.dump();
        
      } else {
        
        // Any unmatched colon-less input, including an empty string, prints the help text.
        usage();
      }
      
    }
    
  }
  
  
  private final void usage() {
    
    DEBUG.p("Mediaplayer debugging commands:");
    DEBUG.p("    set|unset:<debug output type>");
    DEBUG.p("       where type is one of: all, normal, index, id3, playlist");
    DEBUG.p("    verify-index (rescans your SD card)");
    DEBUG.p("    dump-index");
    DEBUG.p("    wipe-index");
    DEBUG.p("    rebuild-index");
    DEBUG.p("    playlists (dumps playlists)");
    DEBUG.p("    nudgevol <int> (nudges volume by amount)");
    DEBUG.p("    settings (prints current settings)");
    
    // Help ends with the current mask so the user sees which output is active.
    emitCurrentDebugLevel();
    
  }
  
  
  private final void emitCurrentDebugLevel() {
    
    String msg = "Mediaplayer debugging output is now: ";
    
    // Zero reports "silent"; otherwise the names are listed in a fixed order with trailing spaces,
    // so a level of 5 prints "normal id3 ".
    if (sDebugLevel == 0) {
      
      msg = msg + "silent ";
      
    } else {
      
      if ((sDebugLevel & kDebugType_Normal) != 0)
	msg = msg + "normal ";
      if ((sDebugLevel & kDebugType_Index) != 0)
	msg = msg + "index ";
      if ((sDebugLevel & kDebugType_MusicFile) != 0)
	msg = msg + "id3 ";
      if ((sDebugLevel & kDebugType_Playlist) != 0)
	msg = msg + "playlist ";
      
    }
    
    DEBUG.p(msg);
    
  }
  
  
  /**
   * responds to an incoming IPC debugger command. standard Event idiom.
   */
  
  public boolean receiveEvent(Event event) {
    switch (event.type) {
    case -34:
      
      // Only events of this type carrying the debugger command value are handled here; everything
      // else goes to the superclass.
      if (event.what == kCmd_DebuggerInput) {
	
	IPCMessage msg = 
	  ((IPCIncoming)event.argument).getMessage();
	
	// The command text comes from the "usb_data" byte array and is decoded with the platform
	// default charset. When the array is absent, the event is still consumed by the return below.
	byte[] bytes = msg.findByteArray("usb_data");
	
	if (bytes != null) {
	  handleDebuggerCommand(new String(bytes));
	}
	
	return(true);
	
      }
      
      break;
    }
    
    return super.receiveEvent(event);
  }
  
  
  
  /* statics for the debugging log mechanism */
  
  static void print(String str) {
    print(kDebugType_Normal, str);
  }  
  
  
  static void print(int debugType, String str) {
    // The line prints if any bit of debugType is set in the mask.
    if ((debugType & sDebugLevel) != 0)
      DEBUG.p("MP3: " + str);
  }
  
  
  static void print(int debugType, String msg, Throwable throwable) {
    
    if ((debugType & sDebugLevel) == 0)
      return;
    
    if (msg != null)
      DEBUG.p("MP3: caught exception " + msg);
    
    // The stack trace prints even when msg is null; only the "MP3:" line depends on msg.
    throwable.printStackTrace();
    
  }
  
  
  // couple of utility functions
  
  static void prettyPrintBytes(int debugType, byte[] bytes) {
    // The shorter overloads dump the whole array.
    prettyPrintBytes(debugType, bytes, null, 0, bytes.length);
  }
  
  
  static void prettyPrintBytes(int debugType, byte[] bytes, 
			       String label) {
    prettyPrintBytes(debugType, bytes, label, 0, bytes.length);
  }
  
  
  static void prettyPrintBytes(int debugType,
			       byte[] bytes,
			       String label,
			       int startOffset,
			       int numBytes) {
    
    if ((debugType & sDebugLevel) == 0)
      return;
    
    // Each output row shows 16 bytes.
    int kWidth = 16;
    
    StringBuffer hexbuf = new StringBuffer();
    StringBuffer strbuf = new StringBuffer();
    
    if (label != null)
      System.err.println(label);
    
    // Clamps the count to the array's end: with length 10, start 4 and count 20, it dumps 6 bytes.
    // A start past the end gives a negative count, and the method returns.
    if (numBytes + startOffset > bytes.length) {
      numBytes = bytes.length - startOffset;
    }
    
    if (numBytes < 0) 
      return;
    
    // Row offsets are relative to startOffset, not array indexes.
    hexbuf.append("000000: ");
    
    for (int ptr = startOffset; ptr < numBytes + startOffset; ptr++) {
      
      int offsetPtr = ptr - startOffset;
      
      // At every 16th byte after the first, the finished row is printed and a new one starts with
      // a six-digit hex offset; relative offset 32 gives "000020: ".
      if ( ((offsetPtr % kWidth) == 0) && 
	   (offsetPtr > 0) ) {
	
	System.err.println(hexbuf.toString() + "  " + strbuf.toString());
	
	hexbuf.setLength(0);
	strbuf.setLength(0);
	
	String offset = Integer.toHexString(offsetPtr);
	
	for (int i = 0; i < (6 - offset.length()); i++)
	  hexbuf.append("0");
	
	hexbuf.append(offset);
	hexbuf.append(": ");
	
      }	  
      
      byte b = bytes[ptr];
      hexbuf.append(byteToHex(b));
      hexbuf.append(' ');
      
      // Only printable ASCII 32 to 126 appears as a character; other bytes, including negative
      // ones, show as '.'.
      if ((b >= 32) && (b < 127)) {
	
	strbuf.append((char)b);
	
      } else {
	
	strbuf.append(".");
	
      }
      
    }
    
    int slop = (numBytes % kWidth);
    
    // A zero count prints nothing beyond the label.
    if ((hexbuf.length() > 0) && (numBytes > 0)) {
      
      // Pads a partial last row with three spaces per missing byte so the text column lines up.
      // With 20 bytes, slop is 4 and padlen is 12; full rows get no padding.
      int padlen = (kWidth - slop) % kWidth;
      StringBuffer thebuf = new StringBuffer();
      
      for (int i = 0; i < padlen; i++) {
	thebuf.append("   ");
      }
      
      System.err.println(hexbuf.toString() 
			 + thebuf.toString() 
			 + "  " 
			 + strbuf.toString());
      
    }
    
  }
  
  
  static final String bytesToHex(byte[] bytes) {
    
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0; i < bytes.length; i++) {
      buf.append(byteToHex(bytes[i]));
    }
    
    return(buf.toString());
    
  }
  
  
  static final String byteToHex(byte b) {
    
    StringBuffer buf = new StringBuffer();
    // The byte is sign-extended to int before the shift, so the mask is what keeps the high nibble
    // at 0 to 15; (byte)0xA5 yields "a5".
    buf.append(toHexChar((b >>> 4) & 0x0f));
    buf.append(toHexChar(b & 0x0f));
    return(buf.toString());
    
  }
  
  
  static final char toHexChar(int i) {
    
    // Maps 0 to 9 to digits and 10 to 15 to 'a' to 'f'.
    if ((i >= 0) && (i <= 9))
      return((char)('0' + i));
    else
      return((char)('a' + (i - 10)));
    
  }


  
  
  // if not on an external build, turn on some debugging defaults.
  
  private Monitor() {
    
    // The defaults apply only when the config lacks the "external" option.
    if (!Config.hasOption("external")) {
      
      // enable default startup.
      sDebugLevel |= kDebugType_Normal;
      
      // enable extra output for developer accounts.
      String username = Settings.getUserName();
      
      // A null user name skips the extra bits.
      if (username != null) {
	
	// Two account names also get playlist and index output, but not id3.
	if (username.equalsIgnoreCase("jdoebot") ||
	    username.equalsIgnoreCase("jdoe")) {
	  
	  sDebugLevel |= (kDebugType_Playlist | 
			  kDebugType_Index | 
			  kDebugType_Normal);
	}
      }
      
    }
    
  }
  
}
