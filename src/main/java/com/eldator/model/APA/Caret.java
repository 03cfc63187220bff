/*
 * Caret annotation type that reports k.FS_APACaret as its type id and keeps no state of its own.
 * Each constructor passes a type id (the caret id by default) and an optional persistent id up to
 * MarkupAnnotation. Property lookup and the load, insert, remove and update calls go straight to
 * the superclass.
 */
package com.eldator.model.APA;

import android.database.SQLException;

import com.eldator.fixedStrings.k;
import com.eldator.model.SQLiteEngine;

public class Caret extends MarkupAnnotation {
	@Override
	public k typeId() { return k.FS_APACaret; }
	
	public Caret() {
		super(k.FS_APACaret);
		initDefaults();
	}
	
	public Caret(k typeId) {
		super(typeId);
		initDefaults();		
	}
	
	public Caret(k typeId, int persistentId) {
		super(typeId, persistentId);
		initDefaults();		
	}
	
	public Caret(int persistentId) {
		super(k.FS_APACaret, persistentId);
		initDefaults();		
	}
	
	private void initDefaults() {
		
	}

	@Override
	public k owningClassOfProperty(k propertyId) {
		return super.owningClassOfProperty(propertyId);
	}
	
	/**
	 * Always reports success without using the engine.
	 */
	public static boolean makeTable( SQLiteEngine engine ) throws SQLException {
		return true;
	}
	
	@Override
	public boolean load( SQLiteEngine engine ) throws SQLException {
		return super.load(engine);
	}

	@Override
	public boolean insert( SQLiteEngine engine ) throws SQLException {
		return super.insert(engine);
	}
	
	@Override
	public boolean remove( SQLiteEngine engine ) throws SQLException {
		return super.remove(engine);
	}
	
	@Override
	public boolean update( SQLiteEngine engine ) throws SQLException {
		return super.update(engine);
	}
}
