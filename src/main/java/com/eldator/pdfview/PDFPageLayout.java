package com.eldator.pdfview;

import com.eldator.document.Document;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.InternalDestination;
import com.eldator.model.APA.TextArea;
import com.eldator.model.APV.LayoutData;
import com.eldator.model.APV.ViewOptions;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.model.Size;
import com.eldator.navigation.Destination;
import com.eldator.utils.BinarySearch;
import com.eldator.utils.IntRange;

import java.util.ArrayList;

/**
 * Lays out pages in unscaled page space and converts to view space by m_pageToViewScale. Page
 * rects are computed lazily: every rect below the data's unscaled rect index is cached and reused.
 */
public class PDFPageLayout implements BinarySearch.Delegate {

	//Document variable used to get the actual info of the PDF document
	private Document m_pdf;
	private LayoutData m_data;
	private ViewOptions m_viewOptions;
	private Size m_viewSize;
	
	//array used to hold the page space rects of the PDF pages
	private ArrayList<Rect> m_unscaledRects;
	
	/**
	 * Both factors are 1, so PDF page sizes are used unchanged as page-space sizes.
	 */
	private static final float s_pixelToPDFUnitXScale = 1.f;
	private static final float s_pixelToPDFUnitYScale = 1.f;
	
	public PDFPageLayout(Document pdf, LayoutData data, ViewOptions options, Size viewSize){
		this.m_pdf = pdf;
		this.m_data = data;
		this.m_viewOptions = options;
		assert viewSize != null;
		this.m_viewSize = viewSize;
		if(this.m_data == null)
			this.m_data = new LayoutData();
	}
	
	//update view size only in case of having a new size
	public void updateViewSize(float viewWidth, float viewHeight){
		// Reinitializing rebuilds every page rect, so it only runs when a dimension actually
		// differs.
		if(this.m_viewSize.m_width != viewWidth || this.m_viewSize.m_height != viewHeight){
			this.m_viewSize.update(viewWidth, viewHeight);
			this.reinitialize();
		}
	}
	
	public Size getViewSize(){
		return this.m_viewSize;
	}
	
	public LayoutData getLayoutData(){
		return this.m_data;
	}
	
	public void initialize() throws AssertionError{
		if(this.m_pdf == null)
			throw new AssertionError("attempting to initialize layout for an un-opened document");
		
		int numPages = this.m_pdf.getNumberOfPages();
		if (numPages <= 0)
			throw new AssertionError("failed to get number of pages when initialize layout");
		// The rect cache is always discarded. If the data was already initialized, the rects are
		// rebuilt lazily from page 0 on the next request, and the stored content size is kept.
		this.m_data.setUnscaledRectIndex(0);
		this.m_unscaledRects = new ArrayList<Rect> ();
		this.m_unscaledRects.ensureCapacity(numPages);
		
		if(!this.m_data.getInitialized()){
			this.m_data.setNumPages(numPages);
			this.m_data.setUnscaledContentSize(new Size());
			this.m_data.setUnscaledUnionOfPageSizes(new Size());
			this.m_data.setInitialized(true);
			//Set the visible page start and count for new document
			if (this.m_data.getVisiblePageCount() <= 0 || this.m_data.getVisiblePageStart() < 0) {
				this.m_data.setVisiblePageStart(0);
				this.m_data.setVisiblePageCount(numPages);
			}
			this.recalculate();
		}
	}
	
	public void reinitialize(){
		// Clearing the flag makes initialize reset the sizes and run recalculate.
		if(this.m_data.getInitialized())
			this.m_data.setInitialized(false);
		this.initialize();
	}
	
	private void readPageSpaceSizeForPage(int pageIndex, Rect pageRect){
		Size sz = this.m_pdf.getPDFPageSize(pageIndex);
		pageRect.setSize(s_pixelToPDFUnitXScale * sz.m_width, s_pixelToPDFUnitYScale * sz.m_height);
	}
	
	//method used to calculate the pdf page frame for a specific page according the management used
	private void calculatePageSpaceFrameForPage(int pageIndex){
		// Rects that are already computed, and indexes past the page count, leave the cache
		// untouched.
		if(!this.m_data.getInitialized() || pageIndex>=this.m_data.m_numPages || pageIndex<this.m_data.m_unscaledRectIndex)
			return;
		assert(this.m_data.getUnscaledRectIndex()<=pageIndex);
		
		if(this.m_viewOptions.getSinglePageMode()){
			// In single page mode every page sits at the same origin (spacing, spacing), because
			// only one page is shown.
			for(int i=this.m_data.m_unscaledRectIndex; i<=pageIndex && i < this.m_data.m_numPages; i++){
				//If the array size is not enough yet, add new Rect object
				if(i == this.m_unscaledRects.size())
					this.m_unscaledRects.add(new Rect());
				else if(this.m_unscaledRects.get(i) == null)
					this.m_unscaledRects.set(i, new Rect());
				Rect r = this.m_unscaledRects.get(i);
				this.readPageSpaceSizeForPage(i, r);
				r.setOrigin(this.m_data.m_pageSpacing+0, this.m_data.m_pageSpacing+0);
			}
			Rect prect = this.m_unscaledRects.get(pageIndex);
			// Content size follows only the displayed page, e.g. 612x792 with spacing 10 gives
			// 632x812.
			if(pageIndex == this.m_data.m_singlePageModePageIndex)
				this.m_data.m_unscaledContentSize.update(prect.m_width + 2.f*this.m_data.m_pageSpacing, prect.m_height + 2.f*this.m_data.m_pageSpacing);
			
			this.m_data.setUnscaledRectIndex(pageIndex + 1);
		}
		else{
			boolean sizeChanged = false;
			Size curSize = this.m_data.getUnscaledContentSize();
			Size curUU = this.m_data.getUnscaledUnionOfPageSizes();
			// For example, start 2 and count 3 give last visible page 4.
			int lastVisiblePage = this.m_data.getVisiblePageStart() + this.m_data.getVisiblePageCount() - 1;
			for(int i=this.m_data.getUnscaledRectIndex(); i<=pageIndex && i<this.m_data.getNumPages(); i++){
				//If the array size is not enough yet, add new Rect object
				if(i == this.m_unscaledRects.size())
					this.m_unscaledRects.add(new Rect());
				
				// Pages before the visible range get empty rects at the origin.
				if (i < this.m_data.getVisiblePageStart()) {// Skip invisible pages
					this.m_unscaledRects.set(i, new Rect());
					continue;
				}
				else if (i > lastVisiblePage) {// When go out of visible pages,
					// don't need to read page's size from PDF to save resource
					ArrayList<Rect> m_unscaledRects = this.m_unscaledRects;
					// Pages after the visible range get a zero-size rect at the previous page's
					// bottom, so they add no height. Here i is at least 1 because i exceeds the
					// last visible page.
					float y = this.m_unscaledRects.get(i - 1).getY();
					float f = this.m_unscaledRects.get(i - 1).getHeight() + y;
					m_unscaledRects.set(i, new Rect(0, f, 0, 0));
					continue;
				}
				
				if(this.m_unscaledRects.get(i) == null)
					this.m_unscaledRects.set(i, new Rect());
				Rect prect = this.m_unscaledRects.get(i);
				
				this.readPageSpaceSizeForPage(i, prect);
				
				// Content width includes spacing on both sides of the widest page.
				float curWidth = prect.getWidth() + 2 * this.m_data.getPageSpacing();
				if(curWidth > curSize.getWidth()){
					curSize.setWidth(curWidth);
					//If necessary adjust page offsets for previous pages
					if(i > 0){
						sizeChanged = true;
					}
				}
				curUU.update(Math.max(curUU.getWidth(), prect.getWidth()), Math.max(curUU.getHeight(), prect.getHeight()));
				this.m_data.markModified();
				
				// Centers the page horizontally, e.g. content 632 and page 500 give x = 66.
				prect.setX(0.5f*(curSize.getWidth() - prect.getWidth()));
				// The first visible page starts one spacing from the top. Each later page starts
				// one spacing below the previous page's bottom.
				if(i == this.m_data.getVisiblePageStart()){
					prect.setY(this.m_data.getPageSpacing());
				}
				else{
					float y = this.m_unscaledRects.get(i - 1).getY();
					prect.setY(this.m_unscaledRects.get(i - 1).getHeight() + y + this.m_data.getPageSpacing());
				}
			}
			// Content height is set only once the last visible page is laid out, and it only grows
			// here. recalculate resets it to 0.
			if (pageIndex >= lastVisiblePage) {
				Rect last = this.m_unscaledRects.get(lastVisiblePage);
				float sum = last.getY() + last.getHeight() + this.m_data.getPageSpacing();
				if (sum > curSize.getHeight()) {
					curSize.setHeight(sum);
					this.m_data.markModified();
				}
			}
			
			// The second pass starts with the final width, so no page widens it again and the
			// recursion stops there.
			if(sizeChanged){
				//Recalculate from begin to align pages if the content width changed
				this.m_data.setUnscaledRectIndex(0);
				this.calculatePageSpaceFrameForPage(pageIndex);
			}
			
			this.m_data.setUnscaledRectIndex(pageIndex + 1);
		}
	}
	
	public void pageSpaceFrameForPage(int pageIndex, Rect pageFrame){
		this.calculatePageSpaceFrameForPage(pageIndex);
		pageFrame.update(this.m_unscaledRects.get(pageIndex));
	}
	
	public void recalculate(){
		if(!this.m_data.getInitialized()){
			return;
		}
		
		// Sizes are reset before the full pass because the layout only ever enlarges them.
		this.m_data.setUnscaledRectIndex(0);
		this.m_data.getUnscaledContentSize().update(0, 0);
		this.m_data.getUnscaledUnionOfPageSizes().update(0, 0);
		this.calculatePageSpaceFrameForPage(this.m_viewOptions.getSinglePageMode() ? this.m_data.getSinglePageModePageIndex() : this.m_pdf.getNumberOfPages() -1);
	}
	
	//Return the size in view space of the entire document
	public void viewSpaceContentSize(Size contentSize){
		contentSize.update(this.m_data.m_unscaledContentSize.m_width * this.m_data.m_pageToViewScale, this.m_data.m_unscaledContentSize.m_height * this.m_data.m_pageToViewScale);
	}
	
	public float viewSpaceContentHeight(){
		return this.m_data.m_unscaledContentSize.m_height * this.m_data.m_pageToViewScale;
	}
	
	//Return the bounds of a page in view space
	public void viewSpaceFrameForPage(int pageIndex, Rect viewFrame){
		this.calculatePageSpaceFrameForPage(pageIndex);
		viewFrame.update(this.m_unscaledRects.get(pageIndex));
		viewFrame.scale(this.m_data.m_pageToViewScale);
	}
	
	//Return the size of a page in view space
	public void viewSpaceSizeForPage(int pageIndex, Size viewSize){
		// This is the raw page size scaled, without spacing or position.
		Size size = this.m_pdf.getPDFPageSize(pageIndex);
		viewSize.update(size);
		viewSize.scale(this.m_data.m_pageToViewScale);
	}
	
	//Setup a single point containing content offset converted to page space
	public void pageSpacePointForViewSpacePoint(Point viewOffset, Point pageOffset){
		pageOffset.update(viewOffset.m_x / this.m_data.m_pageToViewScale, viewOffset.m_y / this.m_data.m_pageToViewScale);
	}
	
	@Override
	public BinarySearch.Delegate.TestResult test(BinarySearch search, float testVal, Object context) {
		Point offset = (Point)context;
		Rect pageFrame = new Rect();
		this.pageSpaceFrameForPage((int)testVal, pageFrame);
		if(offset.getY() < pageFrame.getY())
			return BinarySearch.Delegate.TestResult.GreaterThanOrEqual;
		else if(offset.getY() < pageFrame.getY() + pageFrame.getHeight())
			return BinarySearch.Delegate.TestResult.Equal;
		else 
			return BinarySearch.Delegate.TestResult.LessThanOrEqual;
	}

	//Return the page index for a given view point
	public int pageIndexForViewPoint(Point viewOffset){
		int pageIndex = 0;
		if(this.m_viewOptions.getSinglePageMode()){
			pageIndex = this.m_data.m_singlePageModePageIndex;
		}
		else{
			Point unscaledOffset = new Point();
			this.pageSpacePointForViewSpacePoint(viewOffset, unscaledOffset);
			// The search covers only the visible page range.
			BinarySearch bs = new BinarySearch(this.m_data.getVisiblePageStart(), this.m_data.getVisiblePageStart() + this.m_data.getVisiblePageCount() - 1, this);
			pageIndex = (int)bs.search(unscaledOffset);
		}
		
		return pageIndex;
	}
	
	public void pageRangeForViewSpaceRect(Rect viewRect, IntRange pageRange){
		if(this.m_viewOptions.getSinglePageMode()){
			pageRange.setStart(this.m_data.m_singlePageModePageIndex);
			pageRange.setLength(1);
		}
		else{
			pageRange.setStart(this.pageIndexForViewPoint(viewRect.getOrigin()));
			int length = 0;
			Rect pageFrame = new Rect();
			// At least one page is always included. The range grows while a page ends above the
			// view rect's bottom and visible pages remain.
			do{
				this.viewSpaceFrameForPage(pageRange.getStart()+length, pageFrame);
				length++;
			}
			while(pageRange.getStart() + length < this.m_data.getVisiblePageStart() + this.m_data.getVisiblePageCount() && 
					pageFrame.getY() + pageFrame.getHeight() < viewRect.getY() + viewRect.getHeight());
			pageRange.setLength(length);
		}
	}
		
	//Convert a view space point to a point relative to the page frame
	public void scaledPDFSpacePointForViewSpacePointOnPage(Point viewLocation, int pageIndex, Point scaledPDFSpaceLocation){
		assert viewLocation != scaledPDFSpaceLocation;
		Rect r = new Rect();
		this.viewSpaceFrameForPage(pageIndex, r);
		// Gives fractions of the page frame, e.g. frame x 100, width 200 and view x 150 give 0.25.
		scaledPDFSpaceLocation.update((viewLocation.m_x-r.m_x)/r.m_width, (viewLocation.m_y-r.m_y)/r.m_height);
	}

	//Clamp the scaled pdf point to the range [0, 1]
	public void validateScaledPDFSpacePoint(Point point){
		if(point.m_x < 0)
			point.m_x = 0;
		else if(point.m_x > 1)
			point.m_x = 1;
		
		if(point.m_y < 0)
			point.m_y = 0;
		else if(point.m_y > 1)
			point.m_y = 1;
	}
	
	public void scaledPDFSpaceRectForViewSpaceRectOnPage(Rect viewRect, int pageIndex, Rect scaledPDFSpaceRect){
		// The output rect first holds the page frame, so it must not be the same object as
		// viewRect.
		this.viewSpaceFrameForPage(pageIndex, scaledPDFSpaceRect);
		scaledPDFSpaceRect.update((viewRect.m_x-scaledPDFSpaceRect.m_x)/scaledPDFSpaceRect.m_width, (viewRect.m_y-scaledPDFSpaceRect.m_y)/scaledPDFSpaceRect.m_height, viewRect.m_width/scaledPDFSpaceRect.m_width, viewRect.m_height/scaledPDFSpaceRect.m_height);
	}
		
	public void viewSpaceRectForScaledPDFSpaceRectOnPage(Rect scaledPDFSpaceRect, int pageIndex, Rect viewRect){
		// The output rect first holds the page frame, so it must not be the same object as
		// scaledPDFSpaceRect.
		this.viewSpaceFrameForPage(pageIndex, viewRect);
		viewRect.update(viewRect.m_x + scaledPDFSpaceRect.m_x*viewRect.m_width, viewRect.m_y + scaledPDFSpaceRect.m_y*viewRect.m_height, scaledPDFSpaceRect.m_width*viewRect.m_width, scaledPDFSpaceRect.m_height*viewRect.m_height);
	}
	
	public void viewSpacePointForScaledPDFSpacePointOnPage(Point scaledPDFSpacePoint, int pageIndex, Point viewPoint){
		Rect viewFrame = new Rect();
		this.viewSpaceFrameForPage(pageIndex, viewFrame);
		viewPoint.update(viewFrame.m_x, viewFrame.m_y);
		// A component outside [-5, 5] is ignored, leaving the page frame's origin coordinate.
		if(scaledPDFSpacePoint.m_x >= -5 && scaledPDFSpacePoint.m_x <= 5)
			viewPoint.m_x += scaledPDFSpacePoint.m_x*viewFrame.m_width;
		if(scaledPDFSpacePoint.m_y >= -5 && scaledPDFSpacePoint.m_y <= 5)
			viewPoint.m_y += scaledPDFSpacePoint.m_y*viewFrame.m_height;
	}
			
	//Setup view offset immediately, no animation
	public void setViewOffset(float x, float y){
		m_data.m_viewOffset.update(x, y);
	}
	
	//Navigate dest
	public void navigate(Destination dest){
		// Single page mode only switches the page; any destination offset is ignored.
		if(this.m_viewOptions.getSinglePageMode()){
			this.m_data.setSinglePageModePageIndex(dest.getPageIndex());
			this.recalculate();
		}
		else{
			if(dest.getOffset() != null){
				Point viewOffset = new Point();
				this.viewSpacePointForScaledPDFSpacePointOnPage(dest.getOffset(), dest.getPageIndex(), viewOffset);
				this.m_data.setViewOffset(viewOffset);
			}
			else{
				Rect viewFrame = new Rect();
				this.viewSpaceFrameForPage(dest.getPageIndex(), viewFrame);
				this.m_data.setViewOffset(viewFrame.getOrigin());
			}
		}
	}
	
	//Setup the scale between page space and view space
	public void setPageToViewScale(float scale){
		if(scale != m_data.m_pageToViewScale){
			m_data.setPageToViewScale(scale);
			// Fit flags hold only when the scale exactly equals the current fit scale.
			m_data.setIsFitToWidth(scale == this.scaleToFitWidth());
			m_data.setIsFitToHeight(scale == this.scaleToFitHeight());
		}
	}
	
	//Setup the spacing between pages
	public void setPageSpacing(float spacing){
		if(spacing != m_data.m_pageSpacing){
			m_data.m_pageSpacing = spacing;
			// Before initialization the spacing is only stored.
			if(this.m_data.getInitialized())
				this.recalculate();
		}
	}
	
	//Setup the viewspace rectangle at the given offset
	public void viewSpaceRectAtViewOffset(Point offset, Rect viewRect){
		viewRect.update(offset.m_x, offset.m_y, m_viewSize.m_width, m_viewSize.m_height);
	}
	
	public void currentViewSpaceRect(Rect viewRect){
		this.viewSpaceRectAtViewOffset(this.m_data.getViewOffset(), viewRect);
	}
	
	//Get the index of the current page in the scrolling view
	public int currentPageAtMidscreen(){
		if(this.m_viewOptions.getSinglePageMode())
			return this.m_data.getSinglePageModePageIndex();
		
		// Probes the point half a view height below the top of the view.
		Point p = new Point(m_data.m_viewOffset.m_x, m_data.m_viewOffset.m_y + 0.5f*m_viewSize.m_height);
		return this.pageIndexForViewPoint(p);
	}
	
	//The current page range
	public void currentPageRange(IntRange pageRange){
		Rect r = new Rect();
		this.currentViewSpaceRect(r);
		this.pageRangeForViewSpaceRect(r, pageRange);
	}
	
	// Get the view space rectangle for an annotation
	public void viewSpaceRectForAnnotation(Annotation annot, Rect viewRect){
		this.viewSpaceRectForScaledPDFSpaceRectOnPage(annot.getRect(), annot.getPage(), viewRect);
	}
	
	// Get the view space point for some internal PDF document destination
	public void viewSpacePointForInternalDestination(InternalDestination dest, Point viewPoint){
		this.viewSpacePointForScaledPDFSpacePointOnPage(dest.getTopLeftPt(), dest.getPage(), viewPoint);
	}
	
	// Get viewspace point for name or reference destination
	public void viewSpacePointForDestination(com.eldator.model.APA.Destination dest, Point viewPoint){
		this.viewSpacePointForInternalDestination(dest.getInternalSpot(), viewPoint);
	}
	
	// Get viewspace rectangle of a text area on page with pageIndex
	public void viewSpaceRectForAreaOnPage(TextArea area, int pageIndex, Rect viewRect){
		this.viewSpaceRectForScaledPDFSpaceRectOnPage(area.getArea(), pageIndex, viewRect);
	}

	public void validatedViewSpacePoint(Point viewPoint){
		Size contentSize = new Size();
		this.viewSpaceContentSize(contentSize);
		// Clamps to [0, content - view]. The lower bound is applied last, so content smaller than
		// the view gives 0.
		if(viewPoint.m_x > contentSize.m_width - this.m_viewSize.m_width)
			viewPoint.m_x = contentSize.m_width - this.m_viewSize.m_width;
		if(viewPoint.m_x < 0)
			viewPoint.m_x = 0;
		if(viewPoint.m_y > contentSize.m_height - this.m_viewSize.m_height)
			viewPoint.m_y = contentSize.m_height - this.m_viewSize.m_height;
		if(viewPoint.m_y < 0)
			viewPoint.m_y = 0;
	}
	
	// Return scale coefficient that fits full width of current view
	public float scaleToFitWidth(){
		// Returns 1 until the layout is initialized.
		if(!this.m_data.getInitialized())
			return 1;
		int pageIndex = this.currentPageAtMidscreen();
		this.calculatePageSpaceFrameForPage(pageIndex);
		Rect pageFrame = this.m_unscaledRects.get(pageIndex);
		// Includes spacing on both sides, e.g. view 1080, page 520 and spacing 10 give 1080 / 540
		// = 2.
		return this.m_viewSize.m_width / (pageFrame.m_width + 2.f*this.m_data.m_pageSpacing);
	}
	
	// Return scale coefficient that fits full height of current view
	public float scaleToFitHeight(){
		if(!this.m_data.getInitialized())
			return 1;
		int pageIndex = this.currentPageAtMidscreen();
		this.calculatePageSpaceFrameForPage(pageIndex);
		Rect pageFrame = this.m_unscaledRects.get(pageIndex);
		// Unlike the width fit, page spacing is not included.
		return this.m_viewSize.m_height / pageFrame.m_height;
	}
	
	// Fit to width immediately, no animation
	public void fitToWidth(){
		this.m_data.setIsFitToWidth(true);
		// Writes the scale directly, so the fit-to-height flag is left as it was.
		this.m_data.setPageToViewScale(this.scaleToFitWidth());
	}
	
	// Fit to height immediately, no animation
	public void fitToHeight(){
		this.m_data.setIsFitToHeight(true);
		this.m_data.setPageToViewScale(this.scaleToFitHeight());
	}
	
}
