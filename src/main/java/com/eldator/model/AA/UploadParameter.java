/*
 * Persists an upload request that pairs a PDFData with a RemoteAccount in the AAUploadParameter
 * table, keyed by the IID that the base ModelObject assigns. insert writes only the IID row after
 * the base insert succeeds. update then fills the two reference columns with the referenced
 * objects' persisted ids, saving those objects first through db.addObject when they are new or
 * modified. load turns the stored ids back into objects with db.objectForId.
 */
package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class UploadParameter extends ModelObject
{	
	private PDFData pdf;
	public PDFData getPdf() {
		return pdf;
	}
	public void setPdf(PDFData pdf) {
		this.pdf = pdf;
		markModified();
	}

	private RemoteAccount targetAccount;
	public RemoteAccount getTargetAccount() {
		return targetAccount;
	}
	public void setTargetAccount(RemoteAccount targetAccount) {
		this.targetAccount = targetAccount;
		markModified();
	}
	
	public UploadParameter()
	{
		super(k.FS_AAUploadParameter);
		initDefaults();
	}
	
	public UploadParameter(k type)
	{
		super(type);
		initDefaults();
	}
	
	public UploadParameter(k type, int iid)
	{
		super(type, iid);
		initDefaults();
	}
	
	public UploadParameter(int iid)
	{
		super(k.FS_AAUploadParameter,iid);
		initDefaults();
	}

	
	
	private void initDefaults()
	{
		pdf = null;
		targetAccount = null;
	}

	
	public k typeId() {
		return k.FS_AAUploadParameter;
	}
	
	@Override
	public k owningClassOfProperty(k prop) {
		// Claims the two reference properties for this class and defers every other property to
		// the base class.
		switch(prop)
		{
		case FS_pdf:
		case FS_targetAccount:
			return k.FS_AAUploadParameter;
		default:
			return super.owningClassOfProperty(prop);
		}
	}
	
	
	/**
	 * ON CONFLICT IGNORE on IID means a second insert for the same id silently keeps the existing
	 * row.
	 */
	public static boolean makeTable(SQLiteEngine db) throws SQLException
	{
		db.database().execSQL("CREATE TABLE IF NOT EXISTS AAUploadParameter ( " +
                " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE ," +
                " pdf INT," +
                " targetAccount INT)");
		return true;
	}
	
	@Override
	public boolean load(SQLiteEngine db) throws SQLException
	{
		// An id of 0 means the object was never persisted, so there is no row to read.
		if(getPersistedId()==0) return false;
		SQLiteDatabase sqldb = db.database();
		
		Cursor c = sqldb.query("AAUploadParameter", 
   			 			new String[]{"pdf","targetAccount"},
   			 			"IID=?",
   			 			new String[]{Integer.toString(this.getPersistedId())},
   			 			null,null,null);
		if(c==null) return false;
	    // Anything but exactly one matching row fails the load and leaves the fields unchanged.
	    if((c.getCount()!=1)||(!c.moveToFirst()))
	    {
	    	c.close();
	    	return false;
	    }
	    int ai = 0;
	    this.pdf = (PDFData) db.objectForId(c.getInt(ai++));
	    this.targetAccount = (RemoteAccount) db.objectForId(c.getInt(ai++));
	    c.close();
	    return true;
	}
		
	
	@Override
	public boolean insert(SQLiteEngine db) throws SQLException
	{
		if(!super.insert(db)) return false;
		// Only the IID is written here, so the reference columns stay empty until update runs.
		if(getPersistedId()==0) return false;
		SQLiteDatabase sqldb = db.database();
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("IID", Integer.valueOf(this.getPersistedId()));
		sqldb.insert("AAUploadParameter", null, initialValues);
		return true;
	}

	@Override
	public boolean remove(SQLiteEngine db) throws SQLException
	{
		// Base removal runs first, and if it fails this table's row is kept.
		if(!super.remove(db)) return false;
		if(getPersistedId()==0) return false;
		SQLiteDatabase sqldb = db.database();
		
		sqldb.delete("AAUploadParameter","IID=" + this.getPersistedId(), null);
		return true;
	}

	

	@Override
	public boolean update(SQLiteEngine db) throws SQLException
	{
		if(getPersistedId()==0) return false;
		// Referenced objects are saved first so that the ids written below are nonzero.
		if(pdf!=null)
        {
	        if((pdf.getPersistedId()==0)||(pdf.isModified()))
	                db.addObject(pdf);
        }
        if(targetAccount!=null)
        {
	        if((targetAccount.getPersistedId()==0)||(targetAccount.isModified()))
	                db.addObject(targetAccount);
        }
		SQLiteDatabase sqldb = db.database();
		
		ContentValues args = new ContentValues();
		// A null reference is stored as 0, the same value an unsaved id has.
		args.put("pdf", (pdf==null)?0:pdf.getPersistedId());
		args.put("targetAccount", (targetAccount==null)?0:targetAccount.getPersistedId());
		sqldb.update("AAUploadParameter", args, "IID=" + this.getPersistedId(), null);
		return true;
	}

}
