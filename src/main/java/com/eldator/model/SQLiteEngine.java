package com.eldator.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eldator.fixedStrings.k;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SQLiteEngine extends DataAccess {
	private static final int kDefaultReserveSize = 128;
	private static final int kMinNumToReserve = 32;
	private static final int kMaxNumToReserve = 32768;
	private static final String kAUModelArrayType = "_AUModel_array";
	private static final int kAUSQLVersion_1 = 1;
	private static final int kAUSQLVersion_2 = 2;
	private static final long kRetryInterval = 20;
	private static final int kMaxRetryCount = 100;
	private static final long kTransactionWaitBGThreadInterval = 20;
	
	// identifies this client's reservation block in AUModel_identifier
	private static final String kDefaultClientIdentifier="AUSQLiteEngine_Java";
	private String m_clientIdentifier = kDefaultClientIdentifier;
	
	private final Lock m_objectLock=new ReentrantLock();
	/**
	 * This is 0 until this process reserves its first block; otherwise it is the next id
	 * newPersistedId() hands out.
	 */
	private int m_nextId=0;
	/**
	 * This is the inclusive upper end of the current block.
	 */
	private int m_maxReservedId=0;
	private ArrayList<DataModel> m_models=new ArrayList<DataModel>();
	/**
	 * Holds at most one loaded instance per persisted id. Guarded by m_objectLock.
	 */
	private Hashtable<Integer,ModelObject> m_loadedObjects=new Hashtable<Integer,ModelObject>();
	private boolean m_objectAddedDuringSave;
	/**
	 * The objects that saveModel()'s open transaction saves, each with whether it was new then.
	 */
	private Hashtable<ModelObject,Boolean> m_objectsSavedInTransaction=new Hashtable<ModelObject,Boolean>();
	
	private static final int kAUSQLCurrentVersion=2;
	
	public SQLiteEngine(Context context, String dbFileName)
	{
		super(context,dbFileName);
	}
	
    public boolean updateModel(DataModel model) throws SQLiteException {
    	SQLiteDatabase dbh=database();
    	// prefix is UNIQUE ON CONFLICT IGNORE, so this insert is a no-op for known models
    	dbh.execSQL("INSERT INTO AUModel_model (prefix) VALUES ('"+model.get_kName().toString()+"')");
    	dbh.execSQL("UPDATE AUModel_model SET version="+model.getVersion()+" WHERE prefix='"+model.get_kName().toString()+"'");
    	return true;
    }
    
	@Override
	protected int currentVersion() {
		return kAUSQLCurrentVersion;
	}

	@Override
	protected boolean startVersionUpdate(int fromVersion, int toVersion) throws SQLiteException
	{
		SQLiteDatabase dbh=database();
		
		// Steps are cumulative, so a new file (version 0) runs both blocks. IF NOT EXISTS makes a
		// rerun harmless.
		if (fromVersion < kAUSQLVersion_1) {
			dbh.execSQL("CREATE TABLE IF NOT EXISTS AUModel_model (prefix TEXT UNIQUE ON CONFLICT IGNORE, version INT)");
			dbh.execSQL("CREATE TABLE IF NOT EXISTS AUModel_object (iid INT PRIMARY KEY UNIQUE ON CONFLICT IGNORE, type TEXT)");
			dbh.execSQL("CREATE TABLE IF NOT EXISTS AUModel_array (array INT, object INT)");
			dbh.execSQL("CREATE INDEX IF NOT EXISTS arrayIndex ON AUModel_array (array)");
		}
		if (fromVersion < kAUSQLVersion_2) {
			// and add the identifiers table...
			dbh.execSQL("CREATE TABLE IF NOT EXISTS AUModel_identifier (client TEXT UNIQUE ON CONFLICT IGNORE, minId INT, maxId INT)");
		}
		return true;
	}
	
	@Override
	protected boolean finishVersionUpdate(int fromVersion, int toVersion) {
		return true;
	}

	public boolean didUpdateModel(DataModel model, int fromVersion, int toVersion) {
		return true;
	}
    
    /******************************************************************************************************************/
    
    private class SQLite_ID_Info {
        int minReservedId;
		int maxReservedId;
    }

    // m_objectLock already acquired when we get called via acquireNewObjectIdentifiers()...
    // note: 'numIdentifiers' is a hint; we'll clamp it to be within certain reserve limits.
    public boolean doAcquireNewObjectIdentifiers(SQLiteDatabase dbh, int numIdentifiers) throws SQLiteException {
        boolean result = true;
        
        // The hint is clamped to 32..32768, so 10 becomes 32 and 100000 becomes 32768.
        if (numIdentifiers < kMinNumToReserve)
            numIdentifiers = kMinNumToReserve;
        if (numIdentifiers > kMaxNumToReserve)
            numIdentifiers= kMaxNumToReserve;

        // get the current info about the sized reservation we have for this client process...
        SQLite_ID_Info info=new SQLite_ID_Info();
		info.minReservedId = 0;
		info.maxReservedId = 0;
		// If this process has no block yet, the stored reservation for this client is reused. A -1
		// for minId is taken as "no row"; a -1 for maxId is taken as failure.
		if (m_nextId==0) {
			int ret=DataAccess.queryForInt(dbh,"SELECT minId FROM AUModel_identifier WHERE client='"+m_clientIdentifier+"'");
			if (ret!=-1) {
				info.minReservedId=ret;
				ret=DataAccess.queryForInt(dbh,"SELECT maxId FROM AUModel_identifier WHERE client='"+m_clientIdentifier+"'");
				if (ret==-1) return false;
				info.maxReservedId=ret;
			}
		}
		else {
			info.minReservedId = m_maxReservedId; // we'll increment this below
			info.maxReservedId = m_maxReservedId;
		}
		
		if (info.minReservedId==0&&info.maxReservedId==0) {
			// no current reservation. Did we take over from an old client that released an identifier block?
			int ret = DataAccess.queryForInt(dbh,"SELECT MAX(maxId)+1 FROM AUModel_identifier");
			if (ret == -1)
				return false;
			if(ret==0){
				// no identifiers in the AUModel_identifier table at all.
				// are there objects already in the db e.g. not a new DB?
				ret = DataAccess.queryForInt(dbh, "SELECT MAX(iid)+1 FROM AUModel_object");
				if (ret == -1)
					return false;
				// Id 0 is never reserved. Elsewhere 0 means "no persisted id", and
				// newPersistedId() returns 0 on failure.
				if (ret == 0)
					ret = 1;
			}
			info.minReservedId = ret;
			// Both bounds are inclusive. Example: with highest stored iid 57 and 128 requested,
			// the block is 58..185.
			info.maxReservedId = info.minReservedId+numIdentifiers-1;
			dbh.execSQL("INSERT INTO AUModel_identifier (client, minId, maxId) VALUES ('"+m_clientIdentifier+"', "+info.minReservedId+", "+info.maxReservedId+")");
		}
		
		String zSql="SELECT MAX(iid) FROM AUModel_object WHERE (iid >= "+info.minReservedId+" AND iid <= "+info.maxReservedId+")";
		int maxId=DataAccess.queryForInt(dbh,zSql);;
		// Ids handed out by newPersistedId() may belong to objects not yet saved, which have no
		// row yet. Starting from m_nextId-1 keeps those ids from being handed out twice.
		if (m_nextId>0 && maxId<m_nextId-1) // prevent against incomplete/partial load
	        maxId=m_nextId-1;
	    
	    // Every id up to the highest one in use inside the block is skipped. Example: with block
	    // 58..185 and iid 90 stored, the new minimum is 91.
	    if (maxId>0){
	    	assert maxId>=info.minReservedId && maxId<=info.maxReservedId;
	    	info.minReservedId=maxId+1; // we'll skip across to here. Acquires a new range if so.
	    }
    	// This branch is also taken when continuing from an earlier block, because min and max
    	// both equal m_maxReservedId then. The new block starts past the highest maxId of any
    	// client row, so blocks of clients sharing the file do not overlap.
    	if (info.minReservedId >= info.maxReservedId ){
			// we've used up all the reserved ids for this client;
			// to proceed, we set a new block for ourselves:
			info.minReservedId = DataAccess.queryForInt(dbh, "SELECT MAX(maxId)+1 FROM AUModel_identifier");
			if(info.minReservedId<0){
        		assert(false);
				return false;
			}
			{
				info.maxReservedId = info.minReservedId+numIdentifiers-1;
        	}
        }

        // This is written inside the caller's transaction, so a rollback leaves the stored
        // reservation as it was.
        dbh.execSQL("UPDATE AUModel_identifier SET minId="+info.minReservedId+", maxId="+info.maxReservedId+" WHERE client='"+m_clientIdentifier+"'");
        
        m_nextId = info.minReservedId;
        m_maxReservedId = info.maxReservedId;
        assert(m_maxReservedId>=m_nextId);

        return result;
    }
    
    /**
     * Attempt to acquire new object identifiers in batches;
     * 
     * This will return false if the transaction failed.
     */
    public boolean tryAcquireNewObjectIdentifiers(int numIdentifiers) {
    	boolean ret=false;
    	SQLiteDatabase dbh=database();
    	// The read and the rewrite of the reservation commit or roll back together. A false result
    	// or an exception rolls back.
    	dbh.beginTransaction();
    	try {
    		ret=doAcquireNewObjectIdentifiers(dbh, numIdentifiers);
    		if (ret)
    			dbh.setTransactionSuccessful();
    	}
    	catch (SQLiteException e){
    		Log.w(getClass().getName(),"exception raised when doAcquireNewObjectIdentifier() in "+e.getStackTrace()[0].getMethodName()+": "+e.toString());
    		// rollback below...
    	}
    	finally{
    		dbh.endTransaction();
    	}
    	return ret;
    }
    
    /**
     * Attempt to acquire new object identifiers in batches;
     * 
     * Retries up to kMaxRetryCount times and returns false if the batches are not available.
     */
    public boolean acquireNewObjectIdentifiers(int numIdentifiers)
    {
    	boolean result=false;
    	int retryCount = 0;
    	// It makes up to 100 attempts 20 ms apart, about 2 seconds of sleeping, before giving up.
    	// Interrupts are ignored.
    	while (retryCount < kMaxRetryCount)
    	{
		    boolean ret=tryAcquireNewObjectIdentifiers(numIdentifiers);
		    if (!ret){
		    	retryCount++;
		    	Log.w(getClass().getName(),"failed to acquire new identifiers; retrying ("+retryCount+")...");
		    	// note that if this is called from the UI Thread the retries will cause
		    	// it to freeze UI until new connection available.
		    	try {
					Thread.sleep(kRetryInterval);
				} catch (InterruptedException e) {
				}
		    }
		    else {
		    	result=true;
		    	break;
		    }
    	}

        return result;
    }
    
    // call this in setup (single-threaded use cases), to force a new acquisition.
    public boolean acquireNewObjectIdentifiers()
    {
    	// m_objectLock is held for the whole acquisition, so the increment in newPersistedId()
    	// waits while the bounds are replaced.
    	m_objectLock.lock();
        boolean ret=acquireNewObjectIdentifiers(kDefaultReserveSize);
        m_objectLock.unlock();
        return ret;
    }
    
    @Override
    public boolean setup()
    {
		boolean result=false;
    	// normal setup (creates tables for all of our models)...
    	if (super.setup()){
	    	// if that works, we have a DB...
			SQLiteDatabase dbh=database();
			
			assert (m_models.size()>0):"no models configured?";
			try {
				// GetMaxExistingVersion
	    		int maxExistingVersion = DataAccess.queryForInt(dbh,"SELECT MAX(version) from AUModel_model");
	    		for(DataModel model: m_models) {
					String zSql="SELECT version from AUModel_model WHERE prefix='"+model.get_kName().toString()+"'";
					int mversion=DataAccess.queryForInt(dbh, zSql);
					// -1 means this model has no version row yet: its tables are created, then its
					// version is recorded. didUpdateModel() runs only if some model was already
					// recorded, that is, when the file is not new.
					if (mversion==-1){
		    			if (!model.setupDB(this) || !updateModel(model) || (maxExistingVersion>0&&!didUpdateModel(model, 0, model.getVersion())))
		    				return result;
		    		}
		    		else if (mversion!=model.getVersion()){
		    			// Stored versions are only ever upgraded; a stored version above the
		    			// model's is asserted against.
		    			assert(mversion<model.getVersion());
		    			if (!model.updateDB(this, mversion, model.getVersion()) || !updateModel(model) || !didUpdateModel(model,mversion,model.getVersion()))
		    				return result;
		    		}
				}
			}
			catch (SQLiteException e){
				Log.e(getClass().getName(),"error in setup: "+e);
				return result;
			}
									
			// Ids are reserved only after every model's tables exist.
			result=acquireNewObjectIdentifiers();
		}
		return result;
	}
	
    public int newPersistedId()
    {
    	assert (m_nextId>0):"request for persisted id before DB is set up";
    	m_objectLock.lock();
    	// if we've reached the end of our reservation...
    	if (m_nextId>m_maxReservedId)	{
    		// use acquireNewObjectIdentifiers() to get the next block of id's
    		boolean success=acquireNewObjectIdentifiers();
    		// 0 signals failure to callers, since no valid id is 0.
    		if (!success) {
    			assert(false);
    			m_objectLock.unlock();
    			return 0;
    		}
    	}
        
        // Ids run from m_nextId up to m_maxReservedId inclusive. Going past the end reserves a new
        // block of 128.
        int ret=m_nextId++;
        m_objectLock.unlock();

        return ret;
    }
    
    public int newArrayId() throws SQLiteException {
        int arrayId=newPersistedId();
        if (arrayId==0){
            assert(false);
            return 0;
        }
        SQLiteDatabase dbh=database();
        // "array objects" are represented using object rows
        // with type == kAUModelArrayType
        String zSql="INSERT INTO AUModel_object (iid, type) VALUES ("+arrayId +", '"+kAUModelArrayType+"')";
        dbh.execSQL(zSql);
        return arrayId;
    }
    
    /***********************************************************************************************/
    
    public void addModel(DataModel model) {
    	// Models must be added before setup(). m_nextId stays 0 until the first block is reserved.
    	assert(m_nextId==0):"must add all models before DB is set up";
    	m_models.add(model);
    }
    
    // we *DO NOT* automatically save object state!!!!
    public boolean addObject(ModelObject object) 
    {
    	boolean result=false;
    	if (object == null) {
    		assert(false);
    	}
    	else {
    		// if we don't have this one
    		boolean hasObjectAlready = false;
			m_objectLock.lock();
        	// This is an identity check. A different instance carrying the same id replaces the
        	// cached one below.
        	if (object.getPersistedId()!=0 && object==m_loadedObjects.get(object.getPersistedId()))
        		hasObjectAlready = true;
			m_objectLock.unlock();

        	if (!hasObjectAlready) {
        		if (object.getPersistedId()==0) {
        			// this is a new object; assign it a new persisted id
        			int pid = newPersistedId();
        			if (pid==0) {
        				assert(false);
        				return result;
        			}
        			object.setPersistedId(pid);
        		}
       			m_objectLock.lock();
        		m_loadedObjects.put(object.getPersistedId(), object);
        		// This tells saveModel() that its current pass may have missed this object, so it
        		// runs another pass.
        		m_objectAddedDuringSave = true;
       			m_objectLock.unlock();
        	}
        	result = true;
   	}
     return result;	
    }
    
    boolean loadObjectWithIdAndType(int persistedId, k type)
    {
        boolean ret=false;
    	if ( persistedId == 0 || type==k.FS_INVALID ) {
        	assert(false);
    	}
    	else {
	    	ModelObject dobj=null;
	    	for (DataModel model : m_models) {
    			// The first model whose createObject() returns an object owns the type.
    			dobj = model.createObject(type, persistedId);
    			if (dobj!=null)
					break;
    		}
    		if (dobj == null) {
    			Log.w(getClass().getName(),"no model loaded object "+persistedId+" of type "+type.toString());
    			return ret;
    		}
			// The object is cached before load(), so an objectForId() for this id during loading
			// returns this instance instead of loading again. It is taken out again if loading
			// fails.
			m_objectLock.lock();
    		m_loadedObjects.put(persistedId, dobj);
			m_objectLock.unlock();

    		ret = dobj.load(this);
    		if (!ret) {
				m_objectLock.lock();
    			m_loadedObjects.remove(persistedId);
				m_objectLock.unlock();
    	    	Log.w(getClass().getName(),"load error for object "+persistedId+" of type "+type.toString());
    			return ret;
    		}
    		assert (dobj.getPersistedId()==persistedId);
    		dobj.markClean();
		}
    	return ret;
    }
    
    public boolean doLoadObjectWithId(int persistedId) throws SQLiteException {
    	SQLiteDatabase dbh=database();
		int pId=0;
    	k type=k.FS_INVALID;
    	boolean result=false;
    	String zSql="SELECT IID, type FROM AUModel_object WHERE IID=?";
    	Cursor c=dbh.rawQuery(zSql, new String[] {Integer.toString(persistedId)});
	    if (c!=null){
	    	if (c.getColumnCount()>=2&&c.getCount()!=0) {
    			c.moveToFirst();
    			pId = c.getInt(0);
    			
    			String typeStr=c.getString(1);
                // The cursor is closed before loading, since loading may run further queries.
                c.close();
                if(typeStr!=null) {
                	// Array rows and rows with a null type leave type as FS_INVALID, which
                	// loadObjectWithIdAndType() rejects, so the result is false.
                	if (kAUModelArrayType.equals(typeStr))
                		assert(false):"attempt to directly load array?";
                	else
                		type = k.fixedStringForString(typeStr);
                }
	        	result = loadObjectWithIdAndType(pId, type);
			}
	        else
	        	c.close();
	    }    	
    	return result;
    }
    
    public ModelObject loadObjectWithId(int persistedId) throws SQLiteException {
    	ModelObject ret=null;
    	if (doLoadObjectWithId(persistedId)) {
	    	m_objectLock.lock();
	      	ret = m_loadedObjects.get(persistedId);
	      	m_objectLock.unlock();
    	}
      	if (ret==null)
    		Log.w(getClass().getName(),"load for "+persistedId+" returned null object");
        return ret;
    }
    
    public ModelObject objectForId(int persistedId) throws SQLiteException {
    	ModelObject obj;
    	// Id 0 means no object; it is never loaded.
    	if (persistedId==0)
    		obj = null;
    	else {
	        // if we don't have this one
			m_objectLock.lock();
    		obj = m_loadedObjects.get(persistedId);
			m_objectLock.unlock();
        	if (obj==null){
        		obj = loadObjectWithId(persistedId);
        	}
    	}
    	return obj;
    }
    
    public boolean reloadObject(ModelObject object) {
    	return object.load(this);
    }
    
    public void flushObjectCache() {
		m_objectLock.lock();
	    m_loadedObjects.clear();
		m_objectLock.unlock();
    }
    
    boolean doSaveObject(ModelObject object) {
    	boolean result=false;
		// A deleted object is removed even if it is also modified. An object neither deleted nor
		// modified is left alone and counts as success.
		if (object.isDeleted()) {
			if (!object.remove(this)){
				Log.w(getClass().getName(),"remove error for "+object.toString()+object.getPersistedId());
				return result;
			}
		}
		else if (object.isModified()) {
			// A new object goes through insert() and then update(). A failure in either leaves the
			// object not clean.
			if (object.isNew()){
				if (!object.insert(this)){
					Log.w(getClass().getName(),"insert error for "+object);
					return result;
				}
			}
			if (!object.update(this)){
				Log.w(getClass().getName(),"update error for "+object);
				return result;
			}
			object.markClean();
		}
		result=true;
		return result;
    }
    
    // try again if we get blocked by an open transaction
    // return true if we started a transaction and it all turned out OK
    // return false if the transaction rolled back
    public boolean saveObject(final ModelObject object) {
    	boolean ret;
    	if (object == null) {
    		assert(false);				
    		ret = false;
    	}
    	else{
    	// if we don't have this one
    		ret=addObject(object);
   			if (!ret) {
   				assert(false); 
   				ret = false;
   			}
   			else{
	   			if (!object.isModified())
	   				ret=true;
	   			else {
			    	SQLiteDatabase dbh=database();
	    			// While inTransaction() reports a transaction, this waits in 20 ms steps.
	    			while (dbh.inTransaction()){
	    				if(Thread.currentThread()==Looper.getMainLooper().getThread()){
	    					// never *ever* do this when on the UI Thread...
	    					assert(false):"attempting database access on UI thread";
	    					// reschedule the save instead of blocking the UI thread.
	    					Log.w(getClass().getName(),"delaying saveObject on UI Thread due to transaction ...");
	    					try {
								Thread.sleep(kTransactionWaitBGThreadInterval);
							} catch (InterruptedException e) {
							}
	    					// On the main thread it waits once, posts a retry to the main looper
	    					// and returns true, although nothing has been saved yet.
	    					Handler h= new Handler();
	    					h.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// repeat soon
			    					saveObject(object);
								}
							}, kTransactionWaitBGThreadInterval);
	    					return true;
	    				}
	    				// block & spin in this thread until the transaction is finished.
	    				try {
							Thread.sleep(kTransactionWaitBGThreadInterval);
						} catch (InterruptedException e) {
						}
	    			}

	    			assert(!dbh.inTransaction());
	    			// we are not in a transaction. Make one...
			    	dbh.beginTransaction();
		    		try {
		    			ret=doSaveObject(object); // sets clean before commit
			    		if (ret)
			    			dbh.setTransactionSuccessful();
			    	}
			    	catch (SQLiteException e){
			    		Log.w(getClass().getName(),"exception raised when doSaveObject() in "+e.getStackTrace()[0].getMethodName()+": "+e.toString());
			    		ret=false; // we'll rollback...
			    	}
			    	finally {
		    			dbh.endTransaction();	    				
	    			}
	    			assert(ret);
	   			}
   			}
    	}
    	return ret;
    }

    boolean doSave() {
    	boolean result=false;
    	ArrayList<ModelObject> deletedObjects=new ArrayList<ModelObject>();
		Collection<ModelObject> objs;
		m_objectLock.lock();
		// The loop iterates a copy, because saving may add objects to m_loadedObjects through
		// addObject(). The lock is not held while saving.
		objs= ((Hashtable<Integer,ModelObject>) m_loadedObjects.clone()).values();
		m_objectLock.unlock();
        for (ModelObject object: objs) {
        	if (object.isDeleted())
        		deletedObjects.add(object);
        	else if (object.isModified() && !m_objectsSavedInTransaction.containsKey(object))
        		m_objectsSavedInTransaction.put(object, object.isNew());
        	// Saving stops at the first failure. Deleted objects then stay cached, and saveModel()
        	// rolls back.
        	if (!doSaveObject(object))
        		return result;
        }
	    // now we can remove the deleted objects...
        m_objectLock.lock();
        // Deleted objects leave the cache only once every object in the pass has saved.
        for (ModelObject object : deletedObjects) {
        	m_loadedObjects.remove(object.getPersistedId());
        }
        m_objectLock.unlock();
        result=true;
        return result;
    }
    
    // spins till any open transaction is finished, then saves all loaded objects in one transaction
    // you MUST ensure we're not on the UI Thread before calling this function...
    public boolean saveModel() {
    	boolean ret=false;
    	SQLiteDatabase dbh=database();
		// This waits as saveObject() does: a background thread sleeps in 20 ms steps, while the
		// main thread posts a retry and returns true without saving.
		while (dbh.inTransaction()){
			if(Thread.currentThread()==Looper.getMainLooper().getThread()){
				// never *ever* do this when on the UI Thread...
				assert(false):"attempting database access on UI thread";
				// reschedule the save instead of blocking the UI thread.
				Log.w(getClass().getName(),"delaying saveModel() on UI Thread due to transaction ...");
				try {
					Thread.sleep(kTransactionWaitBGThreadInterval);
				} catch (InterruptedException e) { }

				Handler h= new Handler();
                h.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// repeat soon
	    					saveModel();
						}
					}, kTransactionWaitBGThreadInterval);
					return true;
			}
			// block & spin in this thread until the transaction is finished.
			try {
				Thread.sleep(kTransactionWaitBGThreadInterval);
			} catch (InterruptedException e) {
			}
		}
		assert(!dbh.inTransaction());
		dbh.beginTransaction();
		try {
			// All passes share one transaction, so a failure in any pass rolls back all of them.
			do {
				m_objectAddedDuringSave=false;
				ret = doSave();
			}
			while (ret && m_objectAddedDuringSave); // saving may add new objects; save again until none are added
    		if (ret)
    			dbh.setTransactionSuccessful();
    	}
    	catch (SQLiteException e){
    		Log.w(getClass().getName(),"exception raised in doSaveObject() in "+e.getStackTrace()[0].getMethodName()+": "+e.toString());
    		ret=false; // we'll rollback...
    	}
    	finally {
    		// The rollback undoes what the objects saved so far wrote, so they are to be saved again.
    		if (!ret) {
    			for (ModelObject object : m_objectsSavedInTransaction.keySet()) {
    				object.markModified();
    				if (m_objectsSavedInTransaction.get(object))
    					object.markNew();
    			}
    		}
    		m_objectsSavedInTransaction.clear();
    		dbh.endTransaction();	    				
		}
		if (!ret)
			Log.w(getClass().getName(),"save error, save rolled back");
	    return ret;
    }
    
    /******************************************************************************************************************/
 
    // loads the matching ids in pages of 30, then resolves each id to an object
    public ArrayList<ModelObject> objectsOfType(k type, String clause) throws SQLiteException {
    	// Returns null for FS_INVALID or when the query gives no cursor, and an empty list when
    	// nothing matches. Objects that fail to load are skipped.
    	ArrayList<ModelObject> ret=null;
    	if (type==k.FS_INVALID){
    		assert(false);
    	}
    	else 	{
			SQLiteDatabase dbh=database();
	        // we read all ids of a page and close the cursor
	        // before resolving them to objects.
	        // returns null if the query failed
	        
	        ret = new ArrayList<ModelObject>();
	        String typeStr = type.toString();
	        String zSql = null;
	        String limitClause;
	        boolean moreToLoad = false;
	        int offset=0;
	        final int samples=30;
	        Cursor c=null;
        	int count;
        	int[] persistedIds=null;
        	try {
		        do {
	            	// This is SQLite's "LIMIT offset, count". Example: 65 matching rows are read
	            	// as pages of 30, 30 and 5, and the short page ends the loop. With exactly 60
	            	// rows, a third, empty query ends it.
	            	limitClause = " LIMIT "+offset+", "+samples;
	            	offset += samples;
	            	// The type's string is used as the table name. clause is appended as given,
	            	// e.g. "WHERE x=1", or is empty for all rows.
	            	zSql = "SELECT " + typeStr + ".IID FROM " + typeStr + " " + clause + limitClause;
			    	c=dbh.rawQuery(zSql,null);
			        if (c==null){
			        	Log.w(getClass().getName(),"failed to get objects of type: "+type);
			        	return null;
			        }
            	    count = c.getCount();
            	    if (count>0) {
	            		if (c.moveToFirst()){
	            			persistedIds=new int [count];
	            			int i=0;
	            			while (i<count) {
	            				persistedIds[i]=c.getInt(0);
	            				c.moveToNext();
	            				i++;
	            			}
	            			// All ids of the page are read and the cursor closed before
	            			// objectForId(), which may run its own queries.
	            			c.close();
	            			c=null;
	            			i=0;
	                        while (i<count) {
	    		                ModelObject obj=objectForId(persistedIds[i]);
	            				if (obj==null)
	            					Log.w(getClass().getName(),"null object "+persistedIds[i]+" encountered. Ignoring ...");
	            				else
	            					ret.add(obj);
	            				i++;
	            			}
	                        moreToLoad = (count==samples);
	                        continue;
	                    }
		            }
	            	moreToLoad = false;
	                break;
	            }
	            while (moreToLoad);
	        }
        	finally{
        		if ( c!=null && !c.isClosed() )
        			c.close();
        	}
		}
        return ret;
    }
    
    // quotedArgument is appended to the clause as is
    public ArrayList<ModelObject> objectsOfType(k type, String clause, String quotedArgument) throws SQLiteException {
        String zSql=null;
        
        // quotedArgument must already be quoted and escaped; nothing is inserted between it and
        // the clause.
        zSql = clause+quotedArgument;        
        ArrayList<ModelObject> ret = objectsOfType(type, zSql);
        return ret;
    }

    // find all objects that have a property of type object
    public ArrayList<ModelObject> objectsOfType(k type, k property, ModelObject object) throws SQLiteException {
    	ArrayList<ModelObject> ret=null;
    	if (object!=null && object.getPersistedId()==0){
    		assert(false);
    	}
    	else{    		
    		ret = objectsOfType(type,property,object==null ? 0 : object.getPersistedId());
    	}
        return ret;
    }

    public ArrayList<ModelObject> objectsOfType(k type, k property, String stringValue) throws SQLiteException {
    	// Single quotes are doubled for SQL, so it's becomes 'it''s'.
    	String zSql=" WHERE "+property.toString()+(stringValue==null ? " IS NULL" : "='"+stringValue.replace("'","''")+"'");    	
        ArrayList<ModelObject> ret = objectsOfType(type, zSql);
    	return ret;
    }

    public ArrayList<ModelObject> objectsOfType(k type, k property, int intValue) throws SQLiteException {
    	String zSql=" WHERE "+property.toString()+"="+intValue;    	
        ArrayList<ModelObject> ret = objectsOfType(type, zSql);
        return ret;
    }
    
    public ArrayList<ModelObject> allObjectsOfType(k type) throws SQLiteException {
        return objectsOfType(type,"");
    }
    
    public ModelObject singleObjectOfType(k type) throws SQLiteException {
        ModelObject object=null;
        ArrayList<ModelObject> objs=allObjectsOfType(type);
        if (objs!=null&&objs.size()>0){
            // At most one match is expected. With assertions off, the first row of the first page
            // is returned.
            assert(objs.size()==1);
            object=objs.get(0);
        }
        return object;
    }
    
    public ModelObject singleObjectOfType(k type, String clause) throws SQLiteException {
        ModelObject object=null;
        ArrayList<ModelObject> objs = objectsOfType(type, clause);
        if (objs!= null &&objs.size()>0){
            assert(objs.size()==1);
            object = objs.get(0);
        }
        return object;
    }

    public ModelObject singleObjectOfType(k type, k property, ModelObject object) throws SQLiteException {
        ModelObject result=null;
        ArrayList <ModelObject> objs = objectsOfType(type,property,object);
        if( objs != null && objs.size()>0){
            assert(objs.size()==1);
            result = objs.get(0);
        }
    	return result;
    } 

    public ModelObject singleObjectOfType(k type, k property, String stringValue) throws SQLiteException {
        ModelObject object=null;
        ArrayList <ModelObject> objs = objectsOfType(type, property, stringValue);
        if (objs!=null && objs.size()>0)        {
            assert(objs.size()==1);
            object = objs.get(0);
        }
        return object;
    }

    public ModelObject singleObjectOfType(k type, k property, ModelObject object, k stringProperty, String stringValue) throws SQLiteException {
        ModelObject result=null;
        List <ModelObject> objs = null;
        String zSql = " WHERE "+property.toString()+"="+object.getPersistedId()+" AND "+stringProperty.toString()+"='"+(stringValue==null ? null : stringValue.replace("'","''"))+"'";
        objs = objectsOfType(type,zSql);
        
        if (objs!=null && objs.size()>0) {
            assert(objs.size()==1);
            result = objs.get(0);
        }
        return result;
    }
    
    public int countOfObjectsOfType(k type, String clause) throws SQLiteException {
        int count = 0;
        if (type==k.FS_INVALID) {
            assert(false);
        }
        else
        {
            SQLiteDatabase dbh=database();
            String typeStr= type.toString();
            String zSql = "SELECT COUNT("+typeStr+".IID) FROM "+typeStr+" "+clause;
            count = DataAccess.queryForInt(dbh,zSql);
            // A failed query (negative result) counts as 0.
            if (count<=0)
                count=0;
        }
    	return count;
    }
    
    public int countOfObjectsOfType(k type) throws SQLiteException {
        return countOfObjectsOfType(type,"");
    }
    
	public boolean deleteObject(ModelObject object){
		// The object is marked deleted even if it was never saved. Only an object with an id loses
		// its cache entry and its row, and it does so right away rather than at the next save.
		object.markDeleted();
		boolean result=false;
        if (object.getPersistedId()!=0) {
			m_objectLock.lock();
    		m_loadedObjects.remove(object.getPersistedId());
			m_objectLock.unlock();
        	result = object.remove(this);
        }
		return result;
	}

    public boolean deleteObjects(final ArrayList<ModelObject> objs) {
    	boolean ret=false;
		// An empty list returns false and opens no transaction.
		if(objs.size()!=0){
			SQLiteDatabase dbh=database();
			while (dbh.inTransaction()){
				if(Thread.currentThread()==Looper.getMainLooper().getThread()){
					// never *ever* do this when on the UI Thread...
					assert(false):"attempting database access on UI thread";
					// reschedule the delete instead of blocking the UI thread.
					Log.w(getClass().getName(),"delaying deleteObjects() due to transaction ...");
			    	try {
						Thread.sleep(kTransactionWaitBGThreadInterval);
					} catch (InterruptedException e) {
					}

			    	Handler h= new Handler();
                    h.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// repeat soon
		    					deleteObjects(objs);
							}
						}, kTransactionWaitBGThreadInterval);
						return true;
				}
				// block & spin in this thread until the transaction is finished.
				try {
					Thread.sleep(kTransactionWaitBGThreadInterval);
				} catch (InterruptedException e) {
				}
			}

			assert(!dbh.inTransaction());
			ret=true;
			dbh.beginTransaction();
			try {
				// Every object is tried even after one fails, and any failure rolls back all the
				// removals.
				for (ModelObject obj : objs) {
					boolean r = deleteObject(obj);
					if (!r||!ret)
						ret = false;
					else
						ret=true;
				}
    			if (ret)
    				dbh.setTransactionSuccessful();
			}
			catch (SQLiteException e){
				Log.w(getClass().getName(),"exception raised when deleteObjects() in "+e.getStackTrace()[0].getMethodName()+": "+e.toString());
			}
			finally{
    			dbh.endTransaction();	    				
			}
		}
		return ret;
    }

    public boolean deleteAllObjectsOfType(k type) {
    	boolean result=false;
    	if (type==k.FS_INVALID)
    		assert(false);
    	else{
    		ArrayList<ModelObject> objs=allObjectsOfType(type);
    		result=deleteObjects(objs);
    	}
    	return result;
    }
}
