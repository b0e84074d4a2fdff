package ch.steph.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * General mem cache with one singleton instance per cache type.
 */
public class MemCache 
{
	// removed cached values after ... seconds
	  private static final long WEEK_SECONDS = 604800;
	  /**
	   * 31 days × 86,400 s; WEEK_SECONDS is 7 × 86,400.
	   */
	  private static final long MONTH_SECONDS = 2678400;

	  public enum CacheType implements Serializable 
	  {
			SESSION, 	// Objects like loged in user
			PROPERTY,	// properties (current and default) for the user
			REP,        // persistent REP stored as cache for fast reaccess
			REP_UTIL,   // additional data and info with REP as util
			RUBRIC_UTIL,   // additional data and info with RUBRIC as util
			POLAR      // Things that are computed from REP: polar coordinate graph and paste values report    
	  };
	  
	  /**
	   * Indexed by ordinal, so the array grows with the enum; each cache type has at most one
	   * instance.
	   */
	  private static MemCache [] instance = new MemCache [CacheType.values().length];	// size of instance is based on enum number of elements
	  private Hashtable<String, IntObject> cacheService;
	  private CacheType cacheType;
	  private long expiration;
	  private boolean clone;
	  private boolean compress;
	  private boolean remove = false;
	  private int hitCount = 0;
	  private int missCount = 0;
	  private int removeRun = 0;
	  private int removeCount = 0;

	  //
	  // Constructors
	  //

	  /**
	   * Singleton pattern constructor is private, use the factory method.
	   */
	  private MemCache(CacheType cacheType)
	  {
		super();
		cacheService = new Hashtable<String, IntObject>();
		this.cacheType = cacheType;
		// set default for all
	    expiration = MONTH_SECONDS;
	    clone = false;
	    compress = false;
		// Only SESSION differs from the defaults (one week). REP falls through to default with the
		// same values as every other type: a month, no clone, no compress.
		switch (cacheType)
		{
			case SESSION:
				expiration = WEEK_SECONDS;	// means 7 Tage
				clone = false;				// no clone for session
				compress = false;
				break;
			case REP:
				expiration = MONTH_SECONDS;	// means 31 Tage
				clone = false;				// no clone for REP
				compress = false;			// no compress for REP
			default:
			break;
		}
	  }

	  /**
	   * Returns the singleton instance for the given cache type, creating it
	   * if needed. Expired values are removed before it is returned.
	   */
	  public static MemCache getInstance(CacheType cacheType) 
	  {
		if (instance[cacheType.ordinal()] == null)
		{
			instance [cacheType.ordinal()] = new MemCache(cacheType);
		}
		// Expired entries are pruned on every getInstance call, not only under memory pressure.
		instance [cacheType.ordinal()].removeOldValues();
		return instance [cacheType.ordinal()];
	  }

	  /**
	   * A method that extensions can use for logging.
	   */
	  public static String getLogString()
	  {
  		StringBuilder sb = new StringBuilder("MemCache Statistics");
  		for (CacheType cacheType : CacheType.values()) 
  		{
  			if (instance [cacheType.ordinal()] != null )
  			{
  				sb.append("\n").append(instance [cacheType.ordinal()].getStatisticLog());
  			}
  		}
  		return sb.toString();
	  }

	  private String genKey(Object key) 
	  {
	    // append the type to use the object in different caches
		String sKey = "" + key + "-x-" + cacheType.name();
	    return sKey;
	  }
	  
	  /**
	   * Return true if the cache contains a value for key.
	   */
	  public boolean containsKey(Object key) 
	  {
	    String sKey = genKey(key);
	    if (cacheService.containsKey(sKey)) {
	      return true;
	    }
	    return false;
	  }

	  /**
	   * Return the value for key or null if it is not set.
	   */
	  public Object get(Object key) 
	      throws IOException, ClassNotFoundException 
	  {
		// if memory is limited remove values
		if (remove)
		{
		  	removeOldValues();
		}
		String sKey = genKey(key);

		IntObject getVal = cacheService.get(sKey);
		if (getVal != null) 
		{
		  hitCount++;
		  // Reading an entry resets its expiry, so entries that are read often are never pruned.
		  getVal.touch();
		  return getVal.getData();
		} 
	    missCount++;
		return null;
	  }

	  /**
	   * Save the value of object recoverable with key.
	   */
	  public synchronized void put(Object key, Object object) 
	      throws IOException 
	  {
		// if memory is limited remove values
		if (remove)
		{
		  	removeOldValues();
		}
	  	// Replaces any value already stored under the same key. With clone set, the object is
	  	// serialized now, so later changes to it are not seen; a non-serializable object throws an
	  	// IOException.
	  	IntObject putVal = new IntObject(clone, compress, genKey(key), object);
	  	cacheService.put(putVal.key, putVal);
	}

	  /**
	   * Clear the value of key.
	   */
	  public synchronized void delete(Object key) {
	    String sKey = genKey(key);
	    cacheService.remove(sKey);
	  }

	  /**
	   * Return the number of objects in the cache.
	   */
	  public int size() {
	    return cacheService.size();
	  }

	  /**
	   * Clear the value of all objects in the cache.
	   */
	  public synchronized void removeAll() {
		  cacheService.clear();
	  }

	  /**
		 * Remove old values.
		 * A value is removed if it was not touched within the expiration time.
		 */
		private synchronized void removeOldValues()
		{
			long touchTime = (new Date()).getTime();
			Iterator<String> mapIterator = cacheService.keySet().iterator();
			removeRun++;
			while (mapIterator.hasNext())
			{
				String keyName = mapIterator.next();
				IntObject value = cacheService.get(keyName);
				// Example: with a one-week expiration, an entry last touched at T survives until T
				// + 604,800,000 ms.
				if ((value.touchTime + expiration*1000) < touchTime)
				{
					// Removal goes through the iterator so the key-set iteration does not fail
					// with a ConcurrentModificationException.
					mapIterator.remove();
					removeCount++;
				}
			}
		}
	
		/**
		 * Check Memory.
		 * If more than 85% of the max memory is used, remove old values. 
		 */
		public synchronized void checkMemory()
		{
			// 17/20 is 85%, multiplied first to keep integer precision. Example: with a 1024 MB
			// max, pruning starts above 870.4 MB used.
			if (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory() > ((Runtime.getRuntime().maxMemory()*17)/20))
			{
				removeOldValues();
				long usedMem=Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
				// Divided by 1024 and then by 1000, so the MB figure is approximate.
				Log.write(Log.SEV_DEBUG, this.getClass().getName(), "Remove old values. Used mem: "+(usedMem/1024/1000)+"MB");
			}
		}
		
		public String getStatisticLog()
		{
			if (cacheService==null)
			{
				return("not used");
			}
			int totalSize = 0;
			int maxObjectSize = 0;
			int minObjectSize = Integer.MAX_VALUE;
			
			Iterator<String> mapIterator = cacheService.keySet().iterator();
			while (mapIterator.hasNext())
			{
				String keyName = mapIterator.next();
				IntObject value = cacheService.get(keyName);
				// getSize is 0 for entries kept by reference, so these figures count serialized
				// bytes only. With an empty cache, min stays Integer.MAX_VALUE.
				totalSize += value.getSize();
				if (value.getSize() > maxObjectSize)
				{
					maxObjectSize = value.getSize();
				}
				if (value.getSize() < minObjectSize)
				{
					minObjectSize = value.getSize();
				}
			}
			return(cacheType.name()+" objects: "+cacheService.size()+", hit: "+hitCount+", missed: "+missCount+", size: "+totalSize+", max: "+maxObjectSize+", min: "+minObjectSize+", RemoveRuns: "+removeRun+", removeCount: "+removeCount);
		}
	  //
	  // Inner Classes
	  // 
	  
	  private static class IntObject 
	      implements Serializable {
	    private static final long serialVersionUID = 1L;
	    public String key;
	    public long touchTime;
	    private byte[] dataArray;
	    private Object dataObject;
	    private boolean compress;
	    public IntObject(boolean cloning, 
	        boolean compressing, String newKey, Object object) 
	        throws IOException 
	    {
	      compress = compressing;
	      key = newKey;
	      touchTime = (new Date()).getTime();
	      if (!cloning) 
	      {
	        // The reference itself is kept; callers share the stored object.
	        dataObject = object;
	      } 
	      else 
	      {
			ByteArrayOutputStream baos = null;
			ObjectOutputStream ous = null;
			try 
			{
				// serialize the object into a byte buffer
				baos = new ByteArrayOutputStream();
				ous = new ObjectOutputStream(baos);
				ous.writeObject(object);
				// Closing flushes the ObjectOutputStream's buffer; without it the byte array can
				// be incomplete.
				ous.close();
				byte [] objectBytes = baos.toByteArray();
				// Nulled so the finally block does not close the streams a second time.
				baos = null;
				ous = null;
				
				if (compress) 
				{
					dataArray = ZipUtil.compressBytesFast(objectBytes);
				} 
				else 
				{
					dataArray = objectBytes;
				}
		    }
		    finally
		    {
		      	try 
		      	{
		      		if (baos != null)
		      		{
		      			baos.close();
		      		}
		      	}
		    	catch (IOException ex) 
		    	{
		    		// nop
		    	}
		    	try 
		    	{
		    		if (ous != null)
		    		{
		    			ous.close();
		    		}
		    	}
		    	catch (IOException ex) 
		    	{
		    		// nop
		    	}
		    } 
	      }
	    }
	    public void touch() {
	      touchTime = (new Date()).getTime();
	    }
	    public int getSize() {
	      if (dataArray!=null) {
	        return dataArray.length;
	      }
	      return 0;
	    }
	    public Object getData() 
	        throws IOException, ClassNotFoundException 
	      {
			Object outobj = null;
			// Cloned entries are deserialized again on every call, so each caller gets its own
			// copy.
			if (dataObject != null) 
			{
	    	  outobj =  dataObject;
			} 
			else 
			{
				ByteArrayInputStream bais = null;
				ObjectInputStream ois = null;
				byte [] bytes = null;
				try 
				{
					bais = null;
					if (compress) 
					{
						bytes = ZipUtil.decompressBytes(dataArray);
					} 
					else 
					{
						bytes = dataArray;
					}
					bais = new ByteArrayInputStream(bytes);
					ois = new ObjectInputStream(bais);
					outobj = ois.readObject();
					ois.close();
			    }
			    finally
			    {
			      	try 
			      	{
			      		if (bais != null)
			      		{
			      			bais.close();
			      		}
			      	}
			    	catch (IOException ex) 
			    	{
			    		// nop
			    	}
			    	try 
			    	{
			    		if (ois != null)
			    		{
			    			ois.close();
			    		}
			    	}
			    	catch (IOException ex) 
			    	{
			    		// nop
			    	}
			    } 
	    	}
	    	return outobj;
	    }

	    @Override
	    public boolean equals(Object o)
	    {
			if (o == null || !(o instanceof IntObject))
			{
				return false;
			}
			return  key.equalsIgnoreCase(((IntObject)o).key);
	    }
	    
	    @Override
	    public int hashCode()
	    {
			return key.hashCode();
	    }
	  }
	  
}
