package apps.email;

import danger.app.IPCRegistryRecord;

import java.util.Comparator;

/**
 * Orders handler records by their app's name; two records of the same app compare equal, so an
 * app that handles an attachment both by MIME type and by extension is listed once.
 */
public class IPCRegistryRecordComparator implements Comparator
{
  public int compare(Object inA, Object inB)
  {
    IPCRegistryRecord theA = (IPCRegistryRecord)inA;
    IPCRegistryRecord theB = (IPCRegistryRecord)inB;
    if (theA.getBundle() == theB.getBundle())
      return 0;
    return theA.getBundle().getDisplayName().compareTo(theB.getBundle().getDisplayName());
  }
}
