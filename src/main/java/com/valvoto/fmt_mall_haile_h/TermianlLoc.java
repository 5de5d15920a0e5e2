/*
 * Draws a marker bitmap with its bottom-left corner on a given point; setXY must run first or the
 * marker draws at (0,0).
 */
package com.valvoto.fmt_mall_haile_h;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public  class TermianlLoc{
    private Bitmap mPlay;
    private Rect mClipRect;
    private int x = 0;
    private int y = 0;
          
    public TermianlLoc(Resources resources,int bmpid){
        mPlay = BitmapFactory.decodeResource(resources, bmpid);
    }
    
    /**
     * Subtracting the height lifts the image above the point: a 40 px tall marker at (100,500) is
     * drawn with its top at 460.
     */
    public void setXY(Long x, Long y){
    	this.y = y.intValue() - mPlay.getHeight();
    	this.x = x.intValue();
    }
    
    public void onDraw(Canvas canvas) {
         if(mPlay!=null) {
        	 canvas.drawBitmap(mPlay, x, y, new Paint());
         }
    }
}
