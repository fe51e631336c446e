package apps.mediaplayer;

import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

//
// --- PlayQueue ----
//
class PlayQueue extends DisplayableList
				implements Resources
{	
	/**
	 * This cast holds only while entries go in through the wrapping add methods or
	 * addProxyCollection.
	 */
	MusicFileProxy trackAt(int i)
	{
		return (MusicFileProxy) get(i);
	}
	
	
    //
    // provide a convenience method so we don't have to wrap
    // MusicFiles in Proxies on every list manipulation
    //
    
    public boolean add(Object o)
    {
		// MusicFiles are wrapped. Other types are rejected with false and nothing is added.
		Object p;
		if (o instanceof MusicFile)
			p = new MusicFileProxy((MusicFile) o);
		else if (o instanceof MusicFileProxy)
			p = o;
		else
			return false;	// not supported
		return super.add(p);
    }
    
    /**
     * Unsupported objects are dropped silently, since this overload returns void.
     */
    public void add(int index, Object o)
    {
    	Object p;
		if (o instanceof MusicFile)
			p = new MusicFileProxy((MusicFile) o);
		else if (o instanceof MusicFileProxy)
			p = o;
		else
			return;	// not supported
		super.add(index, p);
    }
    
    public boolean addAll(Collection c)
    {
		// Items that are neither MusicFile nor MusicFileProxy are skipped silently.
		ArrayList l = makeListOfProxies(c);
		return super.addAll(l);

    }
    
    public boolean addAll(int index, Collection c)
    {
		ArrayList l = makeListOfProxies(c);
		return super.addAll(index, l);
    }
    
    
    // convenience method when you know you're adding a homogenous list 
    // of proxies
    boolean addProxyCollection(Collection c)
    {
		// No wrapping is done here. Any non-proxy would later break the casts in trackAt,
		// trackIsQueued and firstIndexOfTrack.
		return super.addAll(c);
    }
    
    
    /**
     * Give it a list of items, and it will wrap any MusicFiles
     * in proxies, returning a flat list which you can add to this
     * PlayQueue.
     */
     
    static final ArrayList makeListOfProxies(Collection collection)
    {
   		// Works on one level only; nested lists are skipped, unlike flattenIntoProxies.
   		final ArrayList list = new ArrayList();
		
		Iterator iter = collection.iterator();
		while (iter.hasNext())
		{
			final Object item = iter.next();
			final Object proxy;
			if (item instanceof MusicFile)
				proxy = new MusicFileProxy((MusicFile) item);
			else if (item instanceof MusicFileProxy)
				proxy = item;
			else
				continue;	// not supported
				
			list.add(proxy);
		}
		
		return list;
    }

	
	/**
	 * Flattens deep trees of stuff into the destination list
	 */
	static final void flattenIntoProxies(ArrayList dest, Collection c)
	{
		final Iterator iter = c.iterator();
		while (iter.hasNext())
		{
			final Object item = iter.next();
			
			// Stubs are tested first, so they are never wrapped even if a later branch would also
			// match.
			if (item instanceof MusicFileStub)
			{
				continue;
			}
			else if (item instanceof MusicFile)
			{
				dest.add(new MusicFileProxy((MusicFile) item));
			}
			else if (item instanceof MusicFileProxy)
			{
				dest.add(item);
			}
			else if (item instanceof DisplayableList)
			{
				// Nested lists are flattened recursively into the same dest.
				flattenIntoProxies(dest, (DisplayableList) item);
			}
		}
	}
	
	
	/**
	 * Adds only the underlying tracks of the queue to the 
	 * destination list.
	 */
	void flatten(Collection dest)
	{
		final int sz = size();
		for (int i=0; i<sz; i++)
		{
			final Object item = get(i);
			if (item instanceof MusicFileProxy)
			{
				// Adds the unwrapped tracks, not the proxies.
				dest.add(((MusicFileProxy) item).track());
			}
		}
	}
	
	
	/**
	 * Returns true if a given track is in anywhere in the queue
	 */
	boolean trackIsQueued(MusicFile track)
	{
		final int sz = size();
		for (int i=0; i<sz; i++)
		{
			final Object item = get(i);
			// Assumes every entry is a proxy. Matching uses equals on the track, not identity.
			if (((MusicFileProxy) item).track().equals(track))
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Finds the first entry matching a given object.
	 * Returns -1 if none is found.
	 */
	int firstIndexOfTrack(Object track)
	{
		final int sz = size();
		for (int i=0; i<sz; i++)
		{
			final Object item = get(i);
			if (((MusicFileProxy) item).track().equals(track))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Removes all occurences of a track from the queue.
	 */
	boolean removeAllInstancesOfTrack(Object track)
	{
		if (track == null)
			return false;
			
		boolean result = false;
		int idx = firstIndexOfTrack(track);
		// The search restarts from the front after each removal, because indices shift.
		while (idx != -1)
		{
			remove(idx);
			idx = firstIndexOfTrack(track);
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * Dump to the system console for debuggin'
	 */
	final void dump()
	{
		DEBUG.p("------ play queue: " + title());
		int count = mItems.size();
		for (int i=0; i<count; i++)
		{
			DisplayableObject mf = (DisplayableObject) mItems.get(i);
			DEBUG.p("    " + mf.title() + " / " + mf.subtitle() + " (" + mf + ')');
		}
		DEBUG.p("------");
	}
	
	
    //
    // --- Initializers
    //
    {
    	// The instance initializer runs before the constructor body. Playlist's own initializer
    	// runs later and overrides this value.
    	mContext = BrowseContext.CONTEXT_QUEUE;
    }
	
	
	public PlayQueue()
	{
	}
	

	public PlayQueue(ArrayList l)
	{
		super(l);
	}
	
}
