/*
 * Draws a 16-color palette as a grid of 8 columns by 2 rows and reports the picked color through
 * OnColorChangedListener, by touch or by D-pad moves followed by Enter. onSizeChanged sizes a
 * square cell from the content width. onDraw then paints each cell with a gradient overlay and
 * draws a border around the selected index m_seletedItem. The last cell is treated as a custom
 * slot: setColor writes into it, and touch selects it only on ACTION_DOWN. setInitialValue
 * attaches the listener; without it, picks are shown but not reported.
 */
package com.eldator.utils.dialog.android.UIColorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.rendavan.iannotate.R;

public class ColorSelectView extends View
{
   private static final int WINDOW_BORDER_WIDTH = 0;
   private static final int ITEM_BORDER_WIDTH = 1;
   private static final int ITEM_GAPX = 2, ITEM_GAPY = 2;
   private static final int COLOR_COLUMN_NUM = 8;
   private static final int COLOR_ROW_NUM = 2;
   /**
    * The palette array has exactly this many entries, so every index from the grid or the keys is
    * in range.
    */
   private static final int COLOR_NUM_MAX = COLOR_COLUMN_NUM * COLOR_ROW_NUM;
   private static final int CUSTOM_COLOR_IDX = COLOR_NUM_MAX - 1; // last item
   
   private Paint m_colorPaint;
   private Paint m_borderPaint;
   private Drawable m_drColorShadow;
   private Rect m_canvasRect;
   private Rect m_itemRect;
   private Rect m_selectRect;

   /**
    * Index into m_colorSet from 0 to 15; row is index / 8 and column is index % 8.
    */
   private int m_seletedItem = 0; // seleted default index
   
   // color pallette
   private int 
      m_colorSet[] = new int[] 
      { 
         Color.rgb(0xFF, 0x00, 0x00),
         Color.rgb(0xFF, 0x7F, 0x00),
         Color.rgb(0xFF, 0xFF, 0x00),
         Color.rgb(0x00, 0xFF, 0x00),
         Color.rgb(0x00, 0x00, 0xFF),
         Color.rgb(0x7F, 0x00, 0x7F),
         Color.rgb(0x00, 0xFF, 0xFF),
         Color.rgb(0xFF, 0x00, 0xFF),
         Color.rgb(0x33, 0x7F, 0x33),
         Color.rgb(0x4C, 0x4C, 0xCC),
         Color.rgb(0x99, 0x33, 0xB2),
         Color.rgb(0x5D, 0x38, 0xFF),
         Color.rgb(0xFF, 0xFF, 0xFF),
         Color.rgb(0xCC, 0xCC, 0xCC),
         Color.rgb(0x44, 0x44, 0x44),
         Color.rgb(0x00, 0x00, 0x00)
      };

   public ColorSelectView(Context context)
   {
      super(context);
      initView();
   }

   public ColorSelectView(Context context, AttributeSet atset)
   {
      super(context, atset);
      initView();
   }

   private void initView()
   {
      m_borderPaint = new Paint();
      m_borderPaint.setColor(Color.BLACK);
      m_borderPaint.setStrokeWidth(WINDOW_BORDER_WIDTH);
      m_borderPaint.setStyle(Paint.Style.STROKE);
      m_colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // The same gradient drawable is drawn over every cell by moving its bounds.
      m_drColorShadow = getResources().getDrawable(R.drawable.black_white_gradient);
   }

   public interface OnColorChangedListener
   {
      /**
       * This method is called when the selected color is changed
       * 
       * @param color
       * The color which was selected.
       */
      public void colorChanged(int color);
   }
   
   private OnColorChangedListener colorChangeListener = null;
   
   /**
    * Moves the selection to the first palette entry equal to value but does not call the listener.
    */
   public void setInitialValue (OnColorChangedListener listener, int value)
   {
      colorChangeListener = listener;
      setSelectBoxPos(value);
   }
   
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);
      
      int paddingL = getPaddingLeft();
      int paddingR = getPaddingRight();
      int paddingT = getPaddingTop();
      int paddingB = getPaddingBottom();
      
      m_canvasRect = new Rect(paddingL, paddingT, w-paddingR, h-paddingB);
      
      // Cells are square and sized from the content width less the gaps. For example, a width of 320
      // gives (320 - 7 * 2) / 8 - 1 = 37.
      int itemW = ((int) ((m_canvasRect.width() + WINDOW_BORDER_WIDTH - (COLOR_COLUMN_NUM - 1) * ITEM_GAPX) / (float) (COLOR_COLUMN_NUM))) - ITEM_BORDER_WIDTH;
      
      // First cell in view coordinates; the other cells are found by offsetting it by cell size
      // plus gap.
      m_itemRect = new Rect(paddingL, paddingT, paddingL + itemW, paddingT + itemW);
      // One pixel bigger on each side than the cell, which is where the selection border is drawn.
      m_selectRect = new Rect(m_itemRect.left - ITEM_BORDER_WIDTH,
                              m_itemRect.top - ITEM_BORDER_WIDTH, 
                              m_itemRect.right + ITEM_BORDER_WIDTH,
                              m_itemRect.bottom + ITEM_BORDER_WIDTH);
      m_drColorShadow.setBounds(m_itemRect);
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      boolean handled = true;
      switch (keyCode)
      {
         case KeyEvent.KEYCODE_DPAD_LEFT:
            // Left and right step through the flat index, so right from index 7 wraps to index 8
            // on the next row; at either end the key goes to super.
            if (((m_seletedItem - 1) >= 0) && ((m_seletedItem - 1) < COLOR_NUM_MAX))
            {
               --m_seletedItem;
               invalidate();
            }
            else
               handled = super.onKeyDown(keyCode, event);
            break;
   
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (((m_seletedItem + 1) >= 0) && ((m_seletedItem + 1) < COLOR_NUM_MAX))
            {
               ++m_seletedItem;
               invalidate();
            }
            else
               handled = super.onKeyDown(keyCode, event);
            break;
   
         case KeyEvent.KEYCODE_DPAD_UP:
            // Up and down move by one row, 8 indexes; from the top row up, or the bottom row down,
            // the key goes to super.
            if (((m_seletedItem - COLOR_COLUMN_NUM) >= 0) && ((m_seletedItem - COLOR_COLUMN_NUM) < COLOR_NUM_MAX))
            {
               m_seletedItem -= COLOR_COLUMN_NUM;
               invalidate();
            }
            else
               handled = super.onKeyDown(keyCode, event);
            break;
   
         case KeyEvent.KEYCODE_DPAD_DOWN:
            if (((m_seletedItem + COLOR_COLUMN_NUM) >= 0) && ((m_seletedItem + COLOR_COLUMN_NUM) < COLOR_NUM_MAX))
            {
               m_seletedItem += COLOR_COLUMN_NUM;
               invalidate();
            }
            else
               handled = super.onKeyDown(keyCode, event);
            break;
   
         case KeyEvent.KEYCODE_ENTER:
            // Moving with the keys only redraws the view; the listener hears of the color only on
            // Enter, and Enter always reports the key as handled.
            if (colorChangeListener != null)
               colorChangeListener.colorChanged(m_colorSet[m_seletedItem]);
            break;
   
         default:
            handled = super.onKeyDown(keyCode, event);
            break;
      }
      return handled;
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      canvas.save();
      canvas.translate(0 + getPaddingLeft(), 0 + getPaddingTop());
      
      ViewGroup.LayoutParams params = getLayoutParams();
      // Each row is given one eighth of the width. For example, a width of 320 gives 40 pixels per
      // row.
      int baseHeight = ((getWidth() + WINDOW_BORDER_WIDTH) / COLOR_COLUMN_NUM);
      float colorNumDiv = ((float) m_colorSet.length / (float) COLOR_COLUMN_NUM);
      
      // Row count is rounded up when the palette does not fill its last row; 16 colors give
      // exactly 2.
      int fixedNum = m_colorSet.length / COLOR_COLUMN_NUM;
      
      if (colorNumDiv > fixedNum)
         ++fixedNum; 
      
      // The view sets its own height on every draw, rows times the per-row height, so 80 for a
      // width of 320.
      params.height = baseHeight * fixedNum;
      setLayoutParams(params);
      onDrawColorSet(canvas);
      drawSeleteBox(canvas);
      canvas.drawRect(m_selectRect, m_borderPaint);
      canvas.restore();
   }
   
   /**
    * Draws the color set pallette
    * @param canvas The canvas in which you will draw the color items
    */
   private void onDrawColorSet(Canvas canvas)
   {
      // Cells are skipped until onSizeChanged has set the rectangles.
      if (m_canvasRect == null)
         return;
      
      int color;
      Rect dr = new Rect(m_itemRect);
      
      for (int i = 0; i < COLOR_ROW_NUM; i++)
      {
         for (int j = 0; j<COLOR_COLUMN_NUM; j++)
         {
            // Cells are filled row by row, left to right, with index i * 8 + j.
            color = m_colorSet[i * COLOR_COLUMN_NUM + j];
            m_colorPaint.setColor(color);   
            canvas.drawRect(dr, m_colorPaint);
            
            m_drColorShadow.setBounds(dr);
            m_drColorShadow.draw(canvas);
            
            // Steps right by one cell plus the gap.
            dr.offset(dr.width() + ITEM_GAPX, 0);
         }
         // Moves the left edge back to the padding and drops down one cell plus the gap to start
         // the next row.
         dr.offset(-dr.left + getPaddingLeft(), dr.height() + ITEM_GAPY);
      }
   }

   /**
    * Computes the border rectangle of the selected color item
    * @param canvas The canvas of the color items
    */
   private void drawSeleteBox(Canvas canvas)
   {
      // For example, index 10 gives column 2 and row 1.
      int x = m_seletedItem % COLOR_COLUMN_NUM ;
      int y = m_seletedItem / COLOR_COLUMN_NUM;
      
      // pick-up position and widen it by the border width
      m_selectRect.set(m_itemRect);
      // With a 37-pixel cell, index 10 is offset 2 * 39 = 78 across and 39 down from the first
      // cell.
      m_selectRect.offset((m_selectRect.width() + ITEM_GAPX) * x, 
                            (m_selectRect.height() + ITEM_GAPY) * y);
      
      // Widened after the offset, so the cell spacing used above is measured from the unwidened
      // cell.
      m_selectRect.left -= ITEM_BORDER_WIDTH;
      m_selectRect.top -= ITEM_BORDER_WIDTH;
      m_selectRect.right += ITEM_BORDER_WIDTH;
      m_selectRect.bottom += ITEM_BORDER_WIDTH;      
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      // Actions other than down, up and move keep the current selection but still report it below.
      int colorIdx = m_seletedItem ;
      ViewParent parent = getParent();
      
      // While a finger is down, the parent is asked not to take over the touch, so a scrolling
      // parent does not take the drag.
      if (event.getAction() == MotionEvent.ACTION_DOWN)
         parent.requestDisallowInterceptTouchEvent(true);
      else if (event.getAction() == MotionEvent.ACTION_UP)
         parent.requestDisallowInterceptTouchEvent(false);
      
      switch(event.getAction())
      {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_MOVE:
            colorIdx = getColorIdx(event.getX(), event.getY());
            break;
      }
      
      // Dragging or lifting onto the custom cell does not select it; only a press that starts on
      // it does.
      if (colorIdx == CUSTOM_COLOR_IDX)
      {
         if (event.getAction() == MotionEvent.ACTION_DOWN)
            m_seletedItem = colorIdx;
      }
      else 
         m_seletedItem = colorIdx;
      
      // Every touch event reports the selected color, so a drag fires the listener many times.
      if (colorChangeListener != null)
         colorChangeListener.colorChanged(m_colorSet[m_seletedItem]);
      
      invalidate();
      // Returning true keeps the rest of the gesture coming to this view.
      return true;
   }
   
   /** 
    * Return the index of the color item at the specified location
    * @param x The x-coordinate of the touch event
    * @param y The y-coordinate of the touch event
    */
   private int getColorIdx(float x, float y)
   {
      int col;
      int row;
      
      // Turns the touch point into an offset from the first cell.
      x -= getPaddingLeft() + m_itemRect.left;
      y -= getPaddingTop() + m_itemRect.top;
      // Finds the first column whose right edge, counted with gaps, is past x. For example, with a
      // 37-pixel cell, x at 100 stops at column 3, since 3 * 39 = 117, giving index 2.
      for (col = 1; col<= COLOR_COLUMN_NUM; col++)
      {
         if (x < ((m_itemRect.width() + ITEM_GAPX) * col))
            break;
         
      }
      
      for (row = 1; row<= COLOR_ROW_NUM; row++)
      {
         if (y < ((m_itemRect.height() + ITEM_GAPY) * row))
            break;
      }
      
      // Points right of or below the grid are clamped to the last column or row; negative points
      // already land in the first.
      if (col>COLOR_COLUMN_NUM)
         col = COLOR_COLUMN_NUM;
      if (row>COLOR_ROW_NUM)
         row = COLOR_ROW_NUM;
      
      return (row-1) * COLOR_COLUMN_NUM + (col-1);
   }
   
   /**
    * Set the position of the selection box
    */
   private void setSelectBoxPos(int color)
   {
      // Stops at the first match; with no match the selection is left as it was.
      for(int i = 0; i < m_colorSet.length; i++)
      {
         if (color == m_colorSet[i])
         {
            m_seletedItem = i;
            break;
         }
      }
      
      invalidate();
   }
   
   /**
    * Due to custom color possibility, to add the color to be shown 
    * as custom color
    * @param color
    */
   public void setColor(int color)
   {
      // Overwrites the last palette entry and selects it without calling the listener.
      m_seletedItem = CUSTOM_COLOR_IDX;     
      m_colorSet[CUSTOM_COLOR_IDX] = color;
      
      invalidate();
   }
}
