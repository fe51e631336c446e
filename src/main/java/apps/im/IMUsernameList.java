/*
 * Keeps user names in insertion order, with case-insensitive lookup, so names that differ only in
 * case count as duplicates. An optional maximum length drops the oldest entry when an addition
 * exceeds it. As a Storable, the list is written as a count followed by each name.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;
import java.util.LinkedList;

public class IMUsernameList implements Storable
{
  private final void initFields()
  {
    mEntries = null;
  }

  public IMUsernameList(int inMaxLength)
  {
    initFields();
    mMaxLength = inMaxLength;
    mEntries = new LinkedList();
  }

  public IMUsernameList()
  {
    initFields();
    mMaxLength = -1;
    mEntries = new LinkedList();
  }

  public int GetSize()
  {
    return mEntries.size();
  }

  /**
   * Returns the stored spelling, which may differ in case from the argument.
   */
  public String FindUser(String inUserName)
  {
    int theEntriesSize = mEntries.size();
    for (int anEntryIdx=0; anEntryIdx < theEntriesSize; anEntryIdx++)
    { 
      String anEntry = (String)mEntries.get(anEntryIdx);
      if (anEntry.equalsIgnoreCase(inUserName))
        return anEntry; 
    }
    return null;
  }

  public boolean AddUser(String inUserName)
  {
    boolean theNameAlreadyInList = FindUser(inUserName) != null;
    if (!theNameAlreadyInList)
    {
      mEntries.add(inUserName);
      // A maximum of 0 or less, such as the -1 set by the no-argument constructor, means no limit.
      // With a maximum of 3 holding a, b and c, adding d removes a.
      if ((mMaxLength > 0) && (mEntries.size() > mMaxLength))
        mEntries.removeFirst();
    }
    
    // Returns true only when the name was added.
    return !theNameAlreadyInList;
  }

  public String GetUser(int inIdx)
  {
    if ((inIdx < 0)||(inIdx >= mEntries.size()))
      return null;

    return (String)mEntries.get(inIdx);
  }

  public void RemoveUser(String inUserName)
  {
    // The matching is case-insensitive, and the stored spelling is what gets removed.
    String theUser = FindUser(inUserName);
    if (null != theUser)
      mEntries.remove(theUser);
  }

  public void RemoveAll()
  {
    mEntries.clear();
  }
  
  /**
   * Unlike FindUser, this compares case-sensitively and in order.
   */
  public boolean isEqualTo(IMUsernameList inUsernameList)
  {
    int theSize = mEntries.size();
    LinkedList theList = inUsernameList.mEntries;
    
    if(theSize != theList.size())
      return false;
      
    if(theSize == 0)
      return true;

    for(int i = 0; i < theSize; i++)
    {
      String srcUser = (String) mEntries.get(i);
      String dstUser = (String) theList.get(i);
      if(srcUser.compareTo(dstUser) != 0)
        return false;
    }
    
    return true;
  }

  void PrintList()
  {
    int theSize = mEntries.size();
    for (int i = 0; i < theSize; i++)
    {
      System.err.println(i + ": " + mEntries.get(i));
    }
  }
   
  /*virtuals*/
  public int getClassVersion() 
  {
    return PROTOCOL_VERSION;
  }
  
  public int getClassID() 
  {
    return IM.mClassID;
  }
    
  public void writeToStream(ObjectOutputStream s) throws IOException
  {
    if (PROTOCOL_VERSION == 1)
    {
      // A null list writes nothing, not even a count.
      if (mEntries == null) { return; }

      int sz = mEntries.size();
      s.writeInt(sz);
      for (int i=0; i< sz; i++)
        s.writeString((String)mEntries.get(i));

    }
  }
  
  public void readFromStream(ObjectInputStream s, int inClassVersion) throws IOException
  {
    if (PROTOCOL_VERSION == 1)
    {
      // Reading replaces the whole list. The maximum length is not stored and is not applied to
      // what is read.
      mEntries = new LinkedList();

      int length = s.readInt();
      for (int i=0; i < length; i++)
        mEntries.add(s.readString());
    }
  }

  static int PROTOCOL_VERSION = 1;

  LinkedList mEntries;
  int mMaxLength;
}
