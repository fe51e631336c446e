package apps.email;

import danger.text.span.SpanUtils;
import danger.text.span.SpannableString;
import danger.text.span.StripeSpan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The style the mail server sends with a text part: runs of quoted text (one run per quote
 * level, so a line quoted twice lies in two runs) and links. Its byte form, as the server sends
 * it and as DataManager keeps it: an int count, then per run a kind byte (1 quote, 2 link), an
 * int start and an int end (characters), and for a link its URL.
 */
public class TextStyle
{
  static final int kQuote = 1;
  static final int kLink = 2;

  public TextStyle(byte[] inBytes)
  {
    try
    {
      DataInputStream theIn = new DataInputStream(new ByteArrayInputStream(inBytes));
      mCount = theIn.readInt();
      mKinds = new int[mCount];
      mStarts = new int[mCount];
      mEnds = new int[mCount];
      mURLs = new String[mCount];
      for (int i = 0; i < mCount; i++)
      {
        mKinds[i] = theIn.readByte();
        mStarts[i] = theIn.readInt();
        mEnds[i] = theIn.readInt();
        if (mKinds[i] == kLink)
          mURLs[i] = theIn.readUTF();
      }
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("bad text style: " + e.getMessage());
    }
  }

  public byte[] getBytes()
  {
    try
    {
      ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
      DataOutputStream theOut = new DataOutputStream(theBytes);
      theOut.writeInt(mCount);
      for (int i = 0; i < mCount; i++)
      {
        theOut.writeByte(mKinds[i]);
        theOut.writeInt(mStarts[i]);
        theOut.writeInt(mEnds[i]);
        if (mKinds[i] == kLink)
          theOut.writeUTF(mURLs[i]);
      }
      return theBytes.toByteArray();
    }
    catch (IOException e)
    {
      return null;
    }
  }

  // Adds a stripe span per quote run and a URL span per link; the links it places are taken out
  // of inLinks so they are not searched for again.
  public void apply(SpannableString inText, Vector inLinks)
  {
    int theLength = inText.length();
    for (int i = 0; i < mCount; i++)
    {
      int theStart = Math.min(mStarts[i], theLength);
      int theEnd = Math.min(mEnds[i], theLength);
      if (theStart >= theEnd)
        continue;
      if (mKinds[i] == kQuote)
        inText.setSpan(new StripeSpan(), theStart, theEnd, 0);
      else if (mKinds[i] == kLink)
      {
        SpanUtils.addURL(inText, theStart, theEnd, mURLs[i]);
        if (inLinks != null)
          inLinks.removeElement(mURLs[i]);
      }
    }
  }

  // Clears the entries of inLinks that this style places itself.
  public void removeDuplicateLinksFromArray(String[] inLinks)
  {
    if (inLinks == null)
      return;
    for (int i = 0; i < mCount; i++)
    {
      if (mKinds[i] != kLink)
        continue;
      for (int j = 0; j < inLinks.length; j++)
      {
        if (mURLs[i].equals(inLinks[j]))
          inLinks[j] = null;
      }
    }
  }

  public int mCount;
  int[]      mKinds;
  int[]      mStarts;
  int[]      mEnds;
  String[]   mURLs;
}
