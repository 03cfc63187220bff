/*
 * Receives PDFImageDrawer's tile events, from scheduling through drawing or failure to expiry.
 */
package com.eldator.pdfview;

public interface PDFImageDrawerDelegate {
	public void willSchedulePageTile( PDFImageDrawer sender, PDFPageTile tile );
	public void willExpirePageTile( PDFImageDrawer sender, PDFPageTile tile );
	public     void didDrawPageTile( PDFImageDrawer sender, PDFPageTile tile );
	public void couldNotDrawPageTile( PDFImageDrawer sender, PDFPageTile tile );
	/**
	 * A true answer puts the tile at the front of the drawer's work queue.
	 */
	public boolean isPageTileVisible( PDFImageDrawer sender, PDFPageTile tile );
	public int getViewContextId( );
}
