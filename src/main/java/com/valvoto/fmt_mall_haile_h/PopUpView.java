/*
 * Draws a bubble image whose bottom centre sits on a map point, with a shop name centred in the
 * bubble's upper part. setValue must run before draw or onDraws, because it sets the position and
 * the text box. isShow is only set here, for callers to read. onDraws draws the text without the
 * bubble.
 */
package com.valvoto.fmt_mall_haile_h;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;


public class PopUpView{
	private float imgWidth;
	private float imgHight;
	private Paint paintName;
	private String shopName;

	private Bitmap bitmap;
	final int fontOffsetW = 50;
	/**
	 * Used both as the text size and as extra height added to the text box.
	 */
	final int fontOffsetH = 15; 
	
	public boolean isShow = false;
	private float left,top;
	private String shopAddr;

    private RectF targetRect;

	public PopUpView(Context c,int bmpid){
		paintName = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintName.setTextSize(fontOffsetH);
		paintName.setColor(Color.BLACK);
		paintName.setTextAlign(Paint.Align.CENTER);
		paintName.setAntiAlias(true);
		paintName.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        bitmap = BitmapFactory.decodeResource(c.getResources(), bmpid);
        imgWidth = bitmap.getWidth();
        imgHight = bitmap.getHeight();
	}
	
	public void setValue(String shopN, String shopA, float x, float y){
		this.shopAddr = shopA;
		this.shopName = shopN;
		// For a 100x60 image at (200,300): left is 150 and top is 240, so the bubble's bottom
		// centre lands on the point.
		left = x- imgWidth/2;
		top = y - imgHight ;
		// The text box covers the image's top half plus fontOffsetH; in the example it runs from y
		// 240 to 285.
		targetRect = new RectF(left, top, left+imgWidth, top+imgHight/2+fontOffsetH);
		isShow = true;
	}
	
	public void draw(Canvas canvas) {
		// 画点某商铺的泡泡文小背景
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left+imgWidth, top+imgHight), new Paint());
		
		Paint.FontMetricsInt fontMetrics = paintName.getFontMetricsInt();
		// The box height minus the glyph height (fontMetrics.top is negative) is halved, then
		// fontMetrics.top is subtracted to move from the glyph top to the baseline, which centres
		// the text vertically.
		float baseline = targetRect.top + (targetRect.bottom - targetRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2.0F - fontMetrics.top;
		paintName.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(shopName, targetRect.centerX(), baseline, paintName);
	}
	
	/**
	 * Text only; the bubble image is not drawn.
	 */
	public void onDraws(Canvas canvas) {

		Paint.FontMetricsInt fontMetrics = paintName.getFontMetricsInt();
		float baseline = targetRect.top + (targetRect.bottom - targetRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2.0F - fontMetrics.top;
		paintName.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(shopName, targetRect.centerX(), baseline, paintName);
	}
}
