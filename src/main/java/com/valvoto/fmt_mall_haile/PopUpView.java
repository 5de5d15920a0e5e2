/*
 * Draws a pop-up balloon bitmap with a shop name centered in its upper part. setValue positions
 * the balloon so that the middle of its bottom edge sits on the given point, and marks it shown.
 * draw then paints the bitmap and the name, while onDraws paints only the name. setValue must come
 * before either draw call, because targetRect and shopName are null until then.
 */
package com.valvoto.fmt_mall_haile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class PopUpView {
	private Paint paintName;
	private String shopName;
	private String shopAddr;
	public boolean isShow=false;
	final int fontOffsetW=50;
	final int fontOffsetH=15;
	private RectF targetRect;
	private float left;
	private float top;
	private Bitmap bitmap;
	private float imgWidth,imgHight;
	public PopUpView(Context context,int bmpid) {
		paintName = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintName.setTextSize(15);
		paintName.setColor(Color.BLACK);
		paintName.setTextAlign(Paint.Align.CENTER);
		paintName.setAntiAlias(true);
		// SRC_ATOP draws text pixels only where the canvas already has non-transparent content.
		paintName.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		bitmap=BitmapFactory.decodeResource(context.getResources(), bmpid);
		imgWidth = bitmap.getWidth();
		imgHight= bitmap.getHeight();
	}
	public void setValue(String shopName,String shopAddr,float left,float top){
		this.shopAddr = shopAddr;
		this.shopName = shopName;
		// For example, with a 100 by 80 image and the point (300, 200), left becomes 250 and top
		// becomes 120.
		this.left=left-imgWidth/2;
		this.top=top-imgHight;
		// The text box covers the image's upper half plus fontOffsetH pixels; with the numbers
		// above it spans y 120 to 175.
		targetRect =new RectF(this.left,this.top, this.left+imgWidth,this. top + imgHight/2+fontOffsetH);
		this.isShow=true;
	}
	public void draw(Canvas canvas){
		canvas.drawBitmap(bitmap, null,new RectF(left,top, left+imgWidth,top + imgHight), new Paint());
		
		Paint.FontMetricsInt fm = paintName.getFontMetricsInt();
		// Centers the text vertically in targetRect: half the box height minus the text height,
		// shifted down by the ascent.
		float baseline = targetRect.top + (targetRect.bottom - targetRect.top - fm.bottom +fm.top) / 2 - fm.top;
		paintName.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(shopName, targetRect.centerX(), baseline,paintName );
	}
	
	public void onDraws(Canvas canvas){	
		Paint.FontMetricsInt fm = paintName.getFontMetricsInt();
		float baseline = targetRect.top + (targetRect.bottom - targetRect.top - fm.bottom +fm.top) / 2 - fm.top;
		paintName.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(shopName, targetRect.centerX(), baseline,paintName );
	}
}
