package com.eldator.utils.dialog.android.UIColorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/brightness square of the color picker for one hue. Saturation runs from 0 at
 * the left edge to 1 at the right edge, and brightness from 1 at the top edge to 0 at the bottom
 * edge, the same mapping ColorPickerDialog uses for touches. The whole view is painted, padding
 * included, since the touches are mapped over the whole view too.
 */
public class PickerView extends View
{
   private final float[] m_hsv = new float[] { 0.f, 1.f, 1.f };
   
   private Paint m_satPaint;
   private Paint m_briPaint;

   public PickerView(Context context)
   {
      super(context);
      initView();
   }

   public PickerView(Context context, AttributeSet atset)
   {
      super(context, atset);
      initView();
   }

   private void initView()
   {
      m_satPaint = new Paint();
      m_briPaint = new Paint();
   }

   /**
    * Sets the hue of the square, in degrees [0..360[, and redraws it.
    * @param hue The hue to show
    */
   public void setHue(float hue)
   {
      m_hsv[0] = hue;
      updateShaders(getWidth(), getHeight());
      invalidate();
   }
   
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);
      updateShaders(w, h);
   }
   
   /**
    * Builds the two gradients for the current hue and size: white to the full hue color from
    * left to right (saturation), then transparent to black from top to bottom (brightness) on top
    * of it. Blending black with alpha 1 - v over a color multiplies it by v, which gives the HSV
    * color.
    */
   private void updateShaders(int w, int h)
   {
      // Nothing to paint before the first layout.
      if (w <= 0 || h <= 0)
         return;
      
      int hueColor = Color.HSVToColor(m_hsv);
      m_satPaint.setShader(new LinearGradient(0.f, 0.f, w, 0.f, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
      m_briPaint.setShader(new LinearGradient(0.f, 0.f, 0.f, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      // The shaders exist only after onSizeChanged has run. Until then nothing is drawn.
      if (m_satPaint.getShader() == null)
         return;
      
      canvas.drawRect(0.f, 0.f, getWidth(), getHeight(), m_satPaint);
      canvas.drawRect(0.f, 0.f, getWidth(), getHeight(), m_briPaint);
   }
}
