/*
 * Exposes an application's root model object and database engine, and saves that model.
 */
package com.eldator.model;

public interface ModelBasedApplication {
	
	ModelObject getApplicationModel();
	SQLiteEngine getApplicationEngine();
	void saveApplicationModel();
	
}
