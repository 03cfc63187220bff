/*
 * Converts geometry and colors between the model's page-relative form, where coordinates are
 * fractions of the page, and Android's pixel form. Each converter is bound to one page rectangle:
 * ToAndroid multiplies by its width and height, and ToPDF divides by them, so a round trip returns
 * the original fraction up to float error. Both inner classes read the shared page rectangle
 * directly, so later changes to that Rect show up in every following conversion.
 */
package com.eldator.iannotate.util;

import android.graphics.Rect;
import android.util.Log;

import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Color;
import com.eldator.model.APA.Location;
import com.eldator.model.APA.RGBColor;
import com.eldator.model.Point;

import java.util.List;

public class GraphicsConverter
{
	
	public class ToAndroid {
		
		public int color(Color pdfColor)
		{
			RGBColor c = pdfColor.getRgbColor(); 
			// Components are fractions scaled to 0–255 and truncated, so 0.5 gives 127. Color.rgb
			// yields an opaque color, so the model color's alpha is not carried over.
			return android.graphics.Color.rgb((int)(c.getRed()*255),(int)(c.getGreen()*255), (int)(c.getBlue()*255));
		}
	
		public android.graphics.PointF point(Location  ptf)
		{
			Point p=ptf.getLocation();
			return new android.graphics.PointF(convertX(p.getX()),convertY(p.getY()) );	
		}

		public android.graphics.Path path(com.eldator.model.APA.Path pdfPath)
		{
			android.graphics.Path andPath = new android.graphics.Path(); 
			List<Location> pdfPoints = pdfPath.getPoints();
			if(pdfPoints.size() == 0) {
				Log.w(this.toString(),"pdfPath given for conversion has no points. Returning an empty Android path.");
			} else {
				Point pt = pdfPoints.get(0).getLocation();
				// The first point is also emitted as a zero-length curve, so a one-point path
				// still has a segment.
				andPath.moveTo(convertX(pt.getX()),	convertY(pt.getY()));
				
				// Oops; Edge case, there's only one point
				andPath.quadTo(convertX(pt.getX()),	convertY(pt.getY()),
						           convertX(pt.getX()),	convertY(pt.getY()));
				
				if(pdfPoints.size() == 1) {
					Log.w(this.toString(),"pdfPath given for conversion had only one point.");
				} else {
					// Draw a curved line between most edges
					for(int i = 1; i < pdfPath.getPoints().size(); i++) {
						pt = pdfPoints.get(i).getLocation();
						Point prevPt = pdfPoints.get(i-1).getLocation();
						
						// Each step uses the previous point as the control and ends at the
						// midpoint of the previous and current points, which smooths corners; the
						// path stops at the midpoint of the last pair. Example on a 100×200 page
						// with points (0,0), (0.2,0), (0.4,0.2): the curves end at (10,0) and then
						// (30,20).
						andPath.quadTo(	convertX(prevPt.getX()),
										convertY(prevPt.getY()),
										convertX((prevPt.getX() + pt.getX())/2),
										convertY((prevPt.getY() + pt.getY())/2));
					}
				}
			}
			
			return andPath;
		}
		
		public android.graphics.RectF rect(com.eldator.model.Rect apaRect) {
			
			return new android.graphics.RectF(
					convertX(apaRect.getX()),
					convertY(apaRect.getY()),
					convertX(apaRect.getX() + apaRect.getWidth()),
					convertY(apaRect.getY() + apaRect.getHeight()));
		}
		
		public float convertX(float in) {
			// Example: on a page 800 pixels wide, 0.25 becomes 200.
			return mPageRect.width()*in;
		}
		
		public float convertY(float in){
			return mPageRect.height()*in;
		}
	}
	 
	public class ToPDF {
		
		public Color color(int androidColor)
		{
			float red,green,blue,alpha;
			red = android.graphics.Color.red(androidColor)/255.0f;
			green = android.graphics.Color.green(androidColor)/255.0f;	
			blue = android.graphics.Color.blue(androidColor)/255.0f;
			alpha = android.graphics.Color.alpha(androidColor)/255.0f;
			
			RGBColor rgbC = new RGBColor();			
			rgbC.setRed(red);
			rgbC.setGreen(green);
			rgbC.setBlue(blue);
			rgbC.setAlpha(alpha);
			
			Color c =  new Color();
			c.setColorType(k.FS_RGB);
			c.setRgbColor(rgbC);
			return c;			
		}	
		
		public com.eldator.model.Rect rect(android.graphics.RectF androidRect) {
			com.eldator.model.Rect r = new com.eldator.model.Rect();
			
			r.setX(convertX(androidRect.left));
			r.setY(convertY(androidRect.top));
			// Width and height are converted as lengths. On a page 800 wide, a RectF from 200 to
			// 600 becomes x 0.25 and width 0.5.
			r.setWidth(convertX(androidRect.right - androidRect.left));
			r.setHeight(convertY(androidRect.bottom - androidRect.top));
			
			return r;
		}
		
		public Location point(android.graphics.Point androidPoint) {
			Point p = new Point();
			p.setX(convertX(androidPoint.x));
			p.setY(convertY(androidPoint.y));
			
			Location loc = new Location();
			loc.setLocation(p);
			return loc;
		}
		
		public float convertX(float in) {
			// A page rectangle of zero width gives infinite or NaN results, because float division
			// does not throw.
			return in/mPageRect.width();
		}
		
		public float convertY(float in){
			return in/mPageRect.height();
		}	
	}
	 
	
	
	private Rect mPageRect;
	
	/**
	 * Keeps a reference to pageRect rather than a copy.
	 */
	public GraphicsConverter(Rect pageRect) {
		mPageRect = pageRect;
		toAndroid = new ToAndroid();
		toPDF = new ToPDF();
	}
	
	public ToAndroid toAndroid;
	public ToPDF toPDF;
}
