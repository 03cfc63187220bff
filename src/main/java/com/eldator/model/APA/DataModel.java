/*
 * Builds the model objects and database tables for the group passed to the base class as k.FS_APA.
 * createObject turns a stored type key and persistent ID into a new object of the matching class.
 * setupDB creates every table in one chained pass. updateDB adds only the three tables it gates on
 * a move across version 2, so the two methods must be kept in step when a type is added.
 */
package com.eldator.model.APA;

import android.database.SQLException;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class DataModel extends com.eldator.model.DataModel {
	/**
	 * The 2 passed to the base class matches the number updateDB compares against, so raising it
	 * calls for a matching branch there.
	 */
	public DataModel() {
		super(k.FS_APA, 2);
	}
	
	/**
	 * Returns null for any key with no case here, so a new type needs a case as well as a table in
	 * setupDB. A null objectTypeStr throws NullPointerException at the switch rather than
	 * returning null.
	 */
	public ModelObject createObject(k objectTypeStr, int persistentObjectID) {
		ModelObject returnVal = null;
		switch(objectTypeStr)
		{
		case FS_APARGBColor:
			returnVal = new RGBColor(persistentObjectID);
			break;
		case FS_APACMYKColor:
			returnVal = new CMYKColor(persistentObjectID);
			break;
		case FS_APABWColor:
			returnVal = new BWColor(persistentObjectID);
			break;
		case FS_APAColor:
			returnVal = new Color(persistentObjectID);
			break;
		case FS_APAPDFObject:
			returnVal = new PDFObject(persistentObjectID);
			break;
		case FS_APAAnnotation:
			returnVal = new Annotation(persistentObjectID);
			break;
		case FS_APABookmark:
			returnVal = new Bookmark(persistentObjectID);
			break;
		case FS_APAInternalDestination:
			returnVal = new InternalDestination(persistentObjectID);
			break;
		case FS_APADestination:
			returnVal = new Destination(persistentObjectID);
			break;
		case FS_APALink:
			returnVal = new Link(persistentObjectID);
			break;
		case FS_APAOutlineElement:
			returnVal = new OutlineElement(persistentObjectID);
			break;
		case FS_APAMarkupAnnotation:
			returnVal = new MarkupAnnotation(persistentObjectID);
			break;
		case FS_APAText:
			returnVal = new Text(persistentObjectID);
			break;
		case FS_APALocation:
			returnVal = new Location(persistentObjectID);
			break;
		case FS_APAPath:
			returnVal = new Path(persistentObjectID);
			break;
		case FS_APALine:
			returnVal = new Line(persistentObjectID);
			break;
		case FS_APATextArea:
			returnVal = new TextArea(persistentObjectID);
			break;
		case FS_APATextMarkup:
			returnVal = new TextMarkup(persistentObjectID);
			break;
		case FS_APAInk:
			returnVal = new Ink(persistentObjectID);
			break;
		case FS_APASquare:
			returnVal = new Square(persistentObjectID);
			break;
		case FS_APACircle:
			returnVal = new Circle(persistentObjectID);
			break;
		case FS_APACaret:
			returnVal = new Caret(persistentObjectID);
			break;
		case FS_APAFileAttachment:
			returnVal = new FileAttachment(persistentObjectID);
			break;
		case FS_APASoundDescription:
			returnVal = new SoundDescription(persistentObjectID);
			break;
		case FS_APASound:
			returnVal = new Sound(persistentObjectID);
			break;
		case FS_APATransformableMarkupAnnotation:
			returnVal = new TransformableMarkupAnnotation(persistentObjectID);
			break;
		case FS_APAStamp:
			returnVal = new Stamp(persistentObjectID);
			break;
		case FS_APAFreeText:
			returnVal = new FreeText(persistentObjectID);
			break;
		case FS_APASearchResult:
			returnVal = new SearchResult(persistentObjectID);
			break;
		case FS_APASearchRequest:
			returnVal = new SearchRequest(persistentObjectID);
			break;
		}
		return returnVal;
	}

	/**
	 * The && chain short-circuits: the first makeTable returning false skips every later table and
	 * setupDB returns false. An SQLException from any call propagates with the earlier tables
	 * already made, so the order of this list decides which tables exist after a partial failure.
	 */
	public boolean setupDB(SQLiteEngine dbEngine) throws SQLException {
		return RGBColor.makeTable(dbEngine)
			&& CMYKColor.makeTable(dbEngine)
			&& BWColor.makeTable(dbEngine)
			&& Color.makeTable(dbEngine)
			&& PDFObject.makeTable(dbEngine)
			&& Annotation.makeTable(dbEngine)
			&& Bookmark.makeTable(dbEngine)
			&& InternalDestination.makeTable(dbEngine)
			&& Destination.makeTable(dbEngine)
			&& Link.makeTable(dbEngine)
			&& OutlineElement.makeTable(dbEngine)
			&& MarkupAnnotation.makeTable(dbEngine)
			&& Text.makeTable(dbEngine)
			&& Location.makeTable(dbEngine)
			&& Path.makeTable(dbEngine)
			&& Line.makeTable(dbEngine)
			&& TextArea.makeTable(dbEngine)
			&& TextMarkup.makeTable(dbEngine)
			&& Ink.makeTable(dbEngine)
			&& Square.makeTable(dbEngine)
			&& Circle.makeTable(dbEngine)
			&& Caret.makeTable(dbEngine)
			&& FileAttachment.makeTable(dbEngine)
			&& SoundDescription.makeTable(dbEngine)
			&& Sound.makeTable(dbEngine)
			&& TransformableMarkupAnnotation.makeTable(dbEngine)
			&& Stamp.makeTable(dbEngine)
			&& FreeText.makeTable(dbEngine)
			&& SearchResult.makeTable(dbEngine)
			&& SearchRequest.makeTable(dbEngine);
	}

	/**
	 * Each makeTable result is ignored, and the method returns true unless an SQLException
	 * escapes. Example: oldVersion 1 to newVersion 2 creates the FileAttachment, SoundDescription
	 * and Sound tables, while oldVersion 2 to newVersion 3, or 1 to 1, creates nothing.
	 */
	public boolean updateDB(SQLiteEngine dbEngine, int oldVersion, int newVersion) throws SQLException {
		if(oldVersion < 2 && 2 <= newVersion)
			FileAttachment.makeTable(dbEngine);
		if(oldVersion < 2 && 2 <= newVersion)
			SoundDescription.makeTable(dbEngine);
		if(oldVersion < 2 && 2 <= newVersion)
			Sound.makeTable(dbEngine);
		return true;
	}
}
