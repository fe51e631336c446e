/*
 * Reads and writes the IM settings as int values under "IM." keys in the device preferences, each
 * getter passing its own second argument to getIntValue with the key. Callers such as IM.launch
 * treat a setting as on when it is nonzero. The saved sign-on names go through a load, change and
 * store cycle: each public call builds a fresh IMUsernameList from the bytes under "IM.UserNames",
 * changes it, and writes the whole list back, so nothing is cached between calls.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The IM settings, kept in the device preferences under "IM." names, and the saved sign-on
 * names: an IMUsernameList of at most kMaxUserNames, stored as its stream bytes.
 */
class IMPrefs
{
  static int GetSilentSpam()
  {
    return Preferences.getIntValue("IM.SilentSpam", 0);
  }

  static void SetSilentSpam(int inValue)
  {
    Preferences.setIntValue("IM.SilentSpam", inValue);
  }

  static int GetDoIdleTimeout()
  {
    return Preferences.getIntValue("IM.DoIdleTimeout", 1);
  }

  static void SetDoIdleTimeout(int inValue)
  {
    Preferences.setIntValue("IM.DoIdleTimeout", inValue);
  }

  static int GetIdleTimeout()
  {
    return Preferences.getIntValue("IM.IdleTimeout", 10);
  }

  static void SetIdleTimeout(int inValue)
  {
    Preferences.setIntValue("IM.IdleTimeout", inValue);
  }

  /**
   * IM.launch turns this into a boolean with != 0, as it does for GetUseExtraSmileys.
   */
  static int GetShowIdleTimes()
  {
    return Preferences.getIntValue("IM.ShowIdleTimes", 1);
  }

  static void SetShowIdleTimes(int inValue)
  {
    Preferences.setIntValue("IM.ShowIdleTimes", inValue);
  }

  static int GetShowAwayMessages()
  {
    return Preferences.getIntValue("IM.ShowAwayMessages", 1);
  }

  static void SetShowAwayMessages(int inValue)
  {
    Preferences.setIntValue("IM.ShowAwayMessages", inValue);
  }

  static int GetUseExtraSmileys()
  {
    return Preferences.getIntValue("IM.UseExtraSmileys", 0);
  }

  static void SetUseExtraSmileys(int inValue)
  {
    Preferences.setIntValue("IM.UseExtraSmileys", inValue);
  }

  static int GetAllowManualConfig()
  {
    return Preferences.getIntValue("IM.AllowManualConfig", 0);
  }

  static void SetAllowManualConfig(int inValue)
  {
    Preferences.setIntValue("IM.AllowManualConfig", inValue);
  }

  static int GetShowBuddyIcons()
  {
    return Preferences.getIntValue("IM.ShowBuddyIcons", 6);
  }

  static void SetShowBuddyIcons(int inValue)
  {
    Preferences.setIntValue("IM.ShowBuddyIcons", inValue);
  }

  static int GetDoTimestamps()
  {
    return Preferences.getIntValue("IM.DoTimestamps", 0);
  }

  static void SetDoTimestamps(int inValue)
  {
    Preferences.setIntValue("IM.DoTimestamps", inValue);
  }

  static int GetTimestampsMin()
  {
    return Preferences.getIntValue("IM.TimestampsMin", 5);
  }

  static void SetTimestampsMin(int inValue)
  {
    Preferences.setIntValue("IM.TimestampsMin", inValue);
  }

  static int GetTimestampsMax()
  {
    return Preferences.getIntValue("IM.TimestampsMax", 60);
  }

  static void SetTimestampsMax(int inValue)
  {
    Preferences.setIntValue("IM.TimestampsMax", inValue);
  }

  static int GetChatHistoryMax()
  {
    return Preferences.getIntValue("IM.ChatHistoryMax", 65536);
  }

  static void SetChatHistoryMax(int inValue)
  {
    Preferences.setIntValue("IM.ChatHistoryMax", inValue);
  }

  static int getEncryptPasswords()
  {
    return Preferences.getIntValue("IM.EncryptPasswords", 1);
  }

  static void setEncryptPasswords(int inValue)
  {
    Preferences.setIntValue("IM.EncryptPasswords", inValue);
  }

  /**
   * The saved sign-on names, oldest first.
   */
  static String[] GetUserNames()
  {
    // Reloaded from the preferences on each call, so it reflects the last stored list.
    IMUsernameList theList = LoadUserNames();
    String[] theNames = new String[theList.GetSize()];
    for (int i = 0; i < theNames.length; i++)
      theNames[i] = theList.GetUser(i);
    return theNames;
  }

  /**
   * Saves a name unless it is there already, ignoring case; past the cap the oldest goes.
   */
  static void AddUserName(String inUserName)
  {
    // Nothing is written when AddUser returns false, so adding a name already on the list leaves
    // the stored bytes untouched.
    IMUsernameList theList = LoadUserNames();
    if (theList.AddUser(inUserName))
      StoreUserNames(theList);
  }

  static void RemoveUserName(String inUserName)
  {
    IMUsernameList theList = LoadUserNames();
    // The list is written back whether or not RemoveUser found the name.
    theList.RemoveUser(inUserName);
    StoreUserNames(theList);
  }

  private static IMUsernameList LoadUserNames()
  {
    // The cap is fixed here, so every list loaded or stored by this class shares it.
    IMUsernameList theList = new IMUsernameList(kMaxUserNames);
    byte[] theBytes = Preferences.getByteValue("IM.UserNames");
    // No bytes means no names were ever saved; the empty list is returned as is.
    if (theBytes != null)
    {
      try
      {
        // Reads with the list's own class version, the same class that writes the bytes in
        // StoreUserNames.
        theList.readFromStream(new ObjectInputStream(new ByteArrayInputStream(theBytes)), theList.getClassVersion());
      }
      catch (IOException e)
      {
        // A failed read reaches callers as an unchecked exception rather than an empty list.
        throw new RuntimeException(e);
      }
    }
    return theList;
  }

  private static void StoreUserNames(IMUsernameList inList)
  {
    ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
    try
    {
      inList.writeToStream(new ObjectOutputStream(theBytes));
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    // Written only after the whole list streamed without an IOException, so a failed write leaves
    // the old bytes in place.
    Preferences.setByteValue("IM.UserNames", theBytes.toByteArray());
  }

  static final int kMaxUserNames = 5;
}
