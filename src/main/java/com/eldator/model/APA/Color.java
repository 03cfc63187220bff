package com.eldator.model.APA;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

/**
 * A Color is an APA color
 */
public class Color extends ModelObject {
	/**
	 * The type of Color this is.
	 */
	private k m_colorType;
	
	/**
	 * The rgb representation of the color (if any)
	 */
	private RGBColor m_rgbColor;

	/**
	 * The cmyk representation of the color (if any)
	 */
	private CMYKColor m_cmykColor;

	/**
	 * The bw representation of the color (if any)
	 */
	private BWColor m_bwColor;
	
	public k typeId() {
		return k.FS_APAColor;
	}

	/**
	 * The type of Color this is.
	 */
	public k getColorType() { return m_colorType; }
	
	/**
	 * Update the type of Color this is.
	 * This value is marked as modified.
	 * @param colorType The new type of Color this is.
	 */
	public void setColorType(k colorType) {
		// Only a real change marks the color modified, unlike the representation setters, which
		// always do.
		if (m_colorType != colorType) {
			m_colorType = colorType;
			markModified();
		}
	}

	/**
	 * The rgb representation of the color (if any)
	 */
	public RGBColor getRgbColor() { return m_rgbColor; }
	
	/**
	 * Update the rgb color
	 * This value is marked as modified.
	 * @param rgbColor The new rgb representation of the color.
	 */
	public void setRgbColor(RGBColor rgbColor) {
		m_rgbColor = rgbColor;
		markModified();
	}

	/**
	 * The cmyk representation of the color (if any)
	 */
	public CMYKColor getCmykColor() { return m_cmykColor; }
	
	/**
	 * Update the cmyk color
	 * This value is marked as modified.
	 * @param cmykColor The new cmyk representation of the color.
	 */
	public void setCmykColor(CMYKColor cmykColor) {
		m_cmykColor = cmykColor;
		markModified();
	}

	/**
	 * The bw representation of the color (if any)
	 */
	public BWColor getBwColor() { return m_bwColor; }
	
	/**
	 * Update the bw color
	 * This value is marked as modified.
	 * @param bwColor The new bw representation of the color.
	 */
	public void setBwColor(BWColor bwColor) {
		m_bwColor = bwColor;
		markModified();
	}

	/**
	 * Create a new color
	 */
	public Color() {
		super(k.FS_APAColor);
		initDefaults();
	}
	
	/**
	 * Create a new color of the given type
	 */
	public Color(k id) {
		super(id);
		initDefaults();
	}

	/**
	 * Create a color of the given type with a persisted id
	 * @param id The k typeId
	 * @param initalizeId The persisted id
	 */
	public Color(k id,int initalizeId) {
		super(id,initalizeId);
		initDefaults();
	}

	/**
	 * Create a color with a persisted id
	 * @param id The persisted id
	 */
	public Color(int id) {
		super(k.FS_APAColor,id);
		initDefaults();
	}
	
	/**
	 * Sets members to their default values
	 */	
	private void initDefaults() {
		// Until a type is set, androidColor returns white.
		m_colorType = k.FS_INVALID;
		m_rgbColor = null;
		m_cmykColor = null;
		m_bwColor = null;
	}

	/**
	 * Examine the property type id and provide the class in the OOP hierarchy that owns that property.
	 * Properties not owned by this class are passed on to the superclass.
	 * @param propertyId The k to check for
	 * @return k.FS_APAColor if Color owns propertyId
	 */
	@Override
	public k owningClassOfProperty(k propertyId) {
		k retVal = k.FS_INVALID;
	
		// These four properties belong to this class; all others are resolved by the superclass.
		switch (propertyId) {
			case FS_colorType:
			case FS_rgbColor:
			case FS_cmykColor:
			case FS_bwColor: {
				retVal = k.FS_APAColor;
				break;
			}
	
			default: {
				retVal = super.owningClassOfProperty(propertyId);
				break;
			}
		}
	
		return(retVal);
	}
	
	/**
	 * Create the table in the persisted data store
	 * @param host The SQLiteEngine manager for the connection
	 * @return true if it succeeds
	 */
	public static boolean makeTable(SQLiteEngine host) throws SQLException {
		String tempSQL = "CREATE TABLE IF NOT EXISTS APAColor ("
				+ "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
				+ ", colorType TEXT"
				+ ", rgbColor INT"
				+ ", cmykColor INT"
				+ ", bwColor INT"
				+ ")";
		
		SQLiteDatabase theDB = host.database();
		theDB.execSQL(tempSQL);
		return(true);
	}

	/**
	 * rehydrate a color instance from the database
	 * @param host The host for the data store access.
	 * @return true if the color is successfully retrieved.
	 * @throws SQLException
	 */
	@Override
	public boolean load(SQLiteEngine host) throws SQLException {
		boolean retVal = false;
		
		// A persisted id of 0 means the color was never stored, so nothing is queried.
		if (getPersistedId() != 0) {
			SQLiteDatabase theDB = host.database();
			
			Cursor cursor = theDB.query(
					"APAColor",
					new String[] {"colorType","rgbColor","cmykColor","bwColor"},
					"IID=?",
					new String[] {Integer.toString(getPersistedId())},
					null,
					null,
					null
					);
			
			if (cursor != null) {
				try {
				// Anything but exactly one row leaves the fields untouched and returns false; the
				// cursor is closed on both paths.
				if (cursor.getCount() == 1 && cursor.moveToFirst()) {
					int currentColumn = 0;
					// The stored text is turned into a k constant name by prefixing FS_;
					// Enum.valueOf throws IllegalArgumentException when no constant has that name.
					// Columns are read in the order of the projection above.
					m_colorType = k.valueOf(k.class, "FS_" + cursor.getString(currentColumn++));
					// A stored 0 is what update writes when a representation is absent; each cast
					// fails with ClassCastException if the id resolves to another class.
					m_rgbColor 	= (RGBColor)	host.objectForId(cursor.getInt(currentColumn++));
					m_cmykColor = (CMYKColor)	host.objectForId(cursor.getInt(currentColumn++));
					m_bwColor 	= (BWColor)		host.objectForId(cursor.getInt(currentColumn));
							
					cursor.close();
					
					retVal = true;
				}
				else {
					cursor.close();
				}
				} catch (RuntimeException e) {
					cursor.close();
					throw e;
				}
			}
		}
		
		return(retVal);		
	}

	/**
	 * Add the instance to the data store
	 * @param host The host for the data store access.
	 * @return true if the color is successfully added.
	 * @throws SQLException
	 */
	@Override
	public boolean insert(SQLiteEngine host) throws SQLException {
		boolean retVal = false;

		// The base insert must succeed first, since it supplies the persisted id. Only IID is
		// written here; the other columns stay empty until update runs.
		if (super.insert(host) && (getPersistedId() != 0)) {
			SQLiteDatabase theDB = host.database();
			
			ContentValues values = new ContentValues();
			values.put("IID",getPersistedId());
			
			theDB.insert("APAColor", null, values);
			
			retVal = true;
		}

		return(retVal);
	}
			
	/**
	 * Remove a Color from the datastore
	 * @param host The host for the data store access.
	 * @return true if the color is successfully removed.
	 * @throws SQLException
	 */
	@Override
	public boolean remove(SQLiteEngine host) throws SQLException {
		boolean retVal = false;

		// The base row is removed first; this row is deleted only if that succeeds.
		if (super.remove(host) && (getPersistedId() != 0)) {
			SQLiteDatabase theDB = host.database();
			
			theDB.delete("APAColor", "IID=" + getPersistedId(), null);
			
			retVal = true;
		}
		
		return(retVal);		
	}
			
	/**
	 * Update any changes to a color in the persisted store
	 * @param host The host for the data store access.
	 * @return true if the color is successfully updated.
	 * @throws SQLException
	 */
	@Override
	public boolean update(SQLiteEngine host) throws SQLException {
		boolean retVal = false;
		
		if (getPersistedId() != 0) {
			// Child representations go to the host before their ids are read below; a child still
			// at id 0 would be written as 0, the same value that means none.
			if (m_rgbColor != null && (m_rgbColor.getPersistedId() == 0 || m_rgbColor.isModified())) {
				host.addObject(m_rgbColor);
			}
			
			if (m_cmykColor != null && (m_cmykColor.getPersistedId() == 0 || m_cmykColor.isModified())) {
				host.addObject(m_cmykColor);
			}
			
			if (m_bwColor != null && (m_bwColor.getPersistedId() == 0 || m_bwColor.isModified())) {
				host.addObject(m_bwColor);
			}
			
			SQLiteDatabase theDB = host.database();
			
			ContentValues values = new ContentValues();
			values.put("colorType",m_colorType.toString());
			values.put("rgbColor",m_rgbColor == null ? 0 : m_rgbColor.getPersistedId());
			values.put("cmykColor",m_cmykColor == null ? 0 : m_cmykColor.getPersistedId());
			values.put("bwColor",m_bwColor == null ? 0 : m_bwColor.getPersistedId());
			// Only the row with this IID is changed; a missing row is not created here.
			theDB.update("APAColor", values, "IID=" + getPersistedId(),null);
			
			retVal = true;
		}		
		
		return(retVal);
	}

	/**
	 * Get a Color out of an Android integer color
	 * @param androidColor An integer color
	 * @return The appropriate Color
	 */
	public static Color colorWithAndroidColor(int androidColor) {
		RGBColor rgbColor = RGBColor.colorWithAndroidColor(androidColor);
		Color newColor = new Color();
		// The type is set before the RGB value so androidColor reads the RGB representation.
		newColor.setColorType(k.FS_RGB);
		newColor.setRgbColor(rgbColor);
		return(newColor);
	}

	/**
	 * Update this color with a new color
	 * @param androidColor
	 */
	public void updateWithAndroidColor(int androidColor) {
		setColorType(k.FS_RGB);
		
		if (getRgbColor() == null) {
			setRgbColor(RGBColor.colorWithAndroidColor(androidColor));
		} else {
			getRgbColor().updateWithAndroidColor(androidColor);
		}
		
		// Switching to RGB drops the other representations, so only the RGB one is kept and
		// persisted.
		setCmykColor(null);
		setBwColor(null);
		
		// this should be true, but just in case
		if (getRgbColor().isModified()) {
			markModified();
		}
	}

	/**
	 * Get an Android integer color out of a Color
	 * @return an integer color
	 */
	public int androidColor() {
		int retVal;
		
		// The representation matching the color type must be non-null, or this throws
		// NullPointerException.
		switch (getColorType()) {
		case FS_RGB: {
			retVal = m_rgbColor.androidColor();
			break;
		}
		
		case FS_CMYK: {
			retVal = m_cmykColor.androidColor(); 
			break;
		}
		
		case FS_BW: {
			retVal = m_bwColor.androidColor();
			break;
		}
		
		// FS_INVALID, the default type, and any other type fall back to white.
		default: {
			retVal = android.graphics.Color.WHITE;
			break;
		}
		}
		
		return(retVal);
	}

	/**
	 * Get a localized UI-presentable string for a color
	 * @param context the Activity's context, provided for access to strings
	 * @param color A Color
	 * @return A localized UI-presentable string
	 */
	public static String stringForColor(Context context,Color color) {
		String stringColor;

		// A null color yields an empty string, not a localized name.
		if (color == null) {
			stringColor = "";
		} else {
			int integerColor = color.androidColor();
			switch (integerColor) {
				case android.graphics.Color.BLACK: {
					stringColor = k.getLocalizedString(context, k.FS_black);
					break;
				}
				
				case android.graphics.Color.BLUE: {
					stringColor = k.getLocalizedString(context, k.FS_blue);
					break;
				}
				
				case android.graphics.Color.CYAN: {
					stringColor = k.getLocalizedString(context, k.FS_cyan);
					break;
				}
				
				case android.graphics.Color.DKGRAY: {
					stringColor = k.getLocalizedString(context, k.FS_darkGray);
					break;
				}
				
				case android.graphics.Color.GRAY: {
					stringColor = k.getLocalizedString(context, k.FS_grey);
					break;
				}
				
				case android.graphics.Color.GREEN: {
					stringColor = k.getLocalizedString(context, k.FS_green);
					break;
				}
				
				case android.graphics.Color.LTGRAY: {
					stringColor = k.getLocalizedString(context, k.FS_lightGray);
					break;
				}
				
				case android.graphics.Color.MAGENTA: {
					stringColor = k.getLocalizedString(context, k.FS_magenta);
					break;
				}
				
				case android.graphics.Color.RED: {
					stringColor = k.getLocalizedString(context, k.FS_red);
					break;
				}
				
				case android.graphics.Color.WHITE: {
					stringColor = k.getLocalizedString(context, k.FS_white);
					break;
				}
				
				case android.graphics.Color.YELLOW: {
					stringColor = k.getLocalizedString(context, k.FS_yellow);
					break;
				}
				
				default: {
					// Color names match only on an exact ARGB value, alpha included. The alpha is set to
					// ff so the hex text always has eight digits, and substring(2) drops the alpha digits,
					// e.g. 0xFF123456 gives "ff123456" and then "#123456".
					stringColor = k.getLocalizedString(context, k.FS_customColor,"#" + Integer.toHexString(integerColor | 0xFF000000).substring(2));
					break;
				}
			}
		}
		
		return(stringColor);
	}
}
