package com.eldator.pdfview;

import android.graphics.Bitmap;
import android.os.Build;

import com.eldator.model.Size;

public class PDFBitmapImage {
	/**
	 * The creator owns the first reference. Each addReference needs a matching releaseReference
	 * before the bitmap is dropped.
	 */
	int 			m_referenceCount = 1;
	Bitmap			m_bitmap;
	/**
	 * This counts creations only and is never decremented.
	 */
	static int 		s_allocatedBitmapCount = 0;
	
	/**
	 * Instantiates a PDF bitmap for use by the pdf model.
	 * @param size
	 * The bitmap size
	 * @param useAlpha
	 * True if you want an alpha bitmap (ARGB_8888), false if
	 * you want an RGB_565 bitmap.  Keeping it RGB_565 saves on
	 * memory - so if you don't need the alpha channel - don't
	 * allocate it!
	 */
	public PDFBitmapImage( Size size, boolean useAlpha ) {
		s_allocatedBitmapCount++;
		m_bitmap = Bitmap.createBitmap( ( int )size.getWidth( ), ( int )size.getHeight( ), useAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565 );
	}
	
	public Bitmap getBitmap( ) {
		return m_bitmap;
	}
	
	/**
	 * Adds a reference count to the receiver.  This is useful when moving around a
	 * handful of bitmaps.
	 */
	public void addReference( ) {
		m_referenceCount++;
	}
	
	public boolean getUseAlphaChannel( ) {
		return m_bitmap.hasAlpha( );
	}
	
	public void setUseAlphaChannel( boolean useAlphaChannel ) {
		if( useAlphaChannel != m_bitmap.hasAlpha( ) ) {
			Bitmap newBitmap = m_bitmap.copy( useAlphaChannel ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565, true );
			// If copy fails and returns null, the bitmap keeps its old config.
			if( newBitmap != null ) {
				// The old bitmap is recycled explicitly only below API level 14. From 14 on it is
				// left to the garbage collector.
				if( Build.VERSION.SDK_INT < 14 ) {
					m_bitmap.recycle( );
				}
				
				m_bitmap = newBitmap;
			}
		}	
	}
	
	public void releaseReference( ) {
		m_referenceCount--;
		
		// At zero the bitmap is dropped, and getBitmap returns null from then on.
		if( m_referenceCount == 0 ) {
			if( Build.VERSION.SDK_INT < 14 ) {
				m_bitmap.recycle( );
			}
			
			m_bitmap = null;
		}
	}
}
