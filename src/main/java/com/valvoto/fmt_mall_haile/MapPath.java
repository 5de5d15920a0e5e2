/*
 * Holds one floor's map bitmap and a route given as "x,y" strings, and draws them onto a canvas.
 * The constructor finds the floor with the given id in AppContent's list, decodes and caches its
 * bitmap on that Floor when it is missing, and builds the whole route in fPath. Each drawPath call
 * extends the animated mPath by one more point, so repeated redraws reveal the route step by step,
 * and isdrawed turns true once every point is used. To load a new route, call reSetData() and then
 * reSetData(list); the second call appends to the existing points and path.
 */
package com.valvoto.fmt_mall_haile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import cn.valvoto.data.Floor;
import cn.valvoto.mall.utils.BitmapHelper;
import cn.valvoto.mall.utils.Setting;

import java.util.ArrayList;
import java.util.List;

public class MapPath {
	private RectF rect;
	private Paint bitPaint;
	private Paint mGesturePaint;
	private Paint backgroupPaint;
	private Path mPath;
	private Path fPath;
	private Bitmap bitmap;
	/**
	 * Index of the next point to add to mPath. A value of -1 stops the animation and 0 starts it
	 * over.
	 */
	private int pathNum=0;
	float previousX = 0;
	float previousY = 0;
	/**
	 * The caller's list, kept without copying; reSetData() clears the caller's own list.
	 */
	private ArrayList<String> pathlist = null;
	public boolean isdrawed=false;
	public Long floorid;
	public MapPath(RectF rect,String pathName,Paint mGesturePaint,ArrayList<String> plist,Long fid){
		this.floorid=fid;
		AppContent appC = AppContent.getAppContent();
		List<Floor> floorlist = appC.getFloorlist();
		Floor floor = null;
		for(int i=0;i<floorlist.size();i++){
			floor = floorlist.get(i);
			// Floor ids are compared as int values, not as Long objects. If no floor matches,
			// bitmap stays null and drawMap draws nothing.
			if (floor.floor_id.intValue() == fid.intValue() ) {
				bitmap = floor.mBitmap;
				if( bitmap==null){
					// The bitmap is stored on the Floor, so a later MapPath for the same floor
					// reuses it without decoding again.
					floor.mBitmap = getBitmapMap(floor);
					bitmap = floor.mBitmap;
				}
				break;
			}
		}
		this.rect = rect;
		bitPaint = new Paint();
		this.mGesturePaint = mGesturePaint;
		backgroupPaint = new Paint();
		backgroupPaint.setStyle(Paint.Style.STROKE);
		backgroupPaint.setAntiAlias(true);//设置画笔的抗锯齿效果
		backgroupPaint.setStrokeWidth(8);
		backgroupPaint.setColor(Color.GRAY);
		backgroupPaint.setAlpha(70);
		mPath = new Path();
		fPath= new Path();
		this.pathlist = plist;
		parsePath();
	}
	/**
	 * Loads SAVE_PATH + "floor/" + layout_file through BitmapHelper with the arguments 1080 and
	 * 430. On OutOfMemoryError it retries a plain decode at half size, and it returns null if that
	 * also runs out of memory.
	 */
	private Bitmap getBitmapMap(Floor floor){
		String pathName = Setting.SAVE_PATH + "floor/" +floor.layout_file;
		Bitmap mbitmap = null;
		try {
			mbitmap = BitmapHelper.getBitmapFromFile(pathName,1080,430);
		} catch (OutOfMemoryError e) {
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;   // width，hight设为原来的一半
				mbitmap = BitmapFactory.decodeFile(pathName, options);
			}catch (OutOfMemoryError e2) {
				e.printStackTrace();
				CrashHandler crashHandler = CrashHandler.getInstance() ;  
		        crashHandler.saveCrashInfo2File(e);
			}
		}
		return mbitmap;
	}
	
	private void parsePath(){
		for(int i=0;i<pathlist.size();i++){
			if(i==0){
				String xyStr = pathlist.get(i);
				// Each entry must be "x,y". An entry without a comma throws
				// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
				String[] xy = xyStr.split(",");
				float x = Float.parseFloat(xy[0]);
				float y = Float.parseFloat(xy[1]);
				// The first point starts the polyline and each later point adds a straight
				// segment. For example, "10,20" and "30,40" give a move to (10,20) and a line to
				// (30,40).
				fPath.moveTo(x, y);
			}else{
				String xyStr = pathlist.get(i);
				String[] xy = xyStr.split(",");
				float x = Float.parseFloat(xy[0]);
				float y = Float.parseFloat(xy[1]);
				fPath.lineTo(x, y);
			}
		}
	}
	
	/**
	 * Draws the whole route as a wide, faint gray stroke under the animated path.
	 */
	public void drawBackgroupPath(Canvas canvas){	
		canvas.drawPath(fPath, backgroupPaint);
	}
	
	public void drawMap(Canvas canvas){		
		if (bitmap != null){
			// A null source rectangle scales the whole bitmap into rect.
			canvas.drawBitmap(bitmap,null, rect, bitPaint);
		}
	}
	
	/**
	 * Returns the y of the newest route point, or -1 when the animation is stopped.
	 */
	public int drawPath(Canvas canvas){
		int curY=updatePath();
		canvas.drawPath(mPath, mGesturePaint);
		return curY;
	}
	public void reSetData(){
		mPath.reset();
		fPath.reset();
		// With pathNum at -1, updatePath adds nothing and drawPath draws the empty path.
		pathNum=-1;
		isdrawed=false;
		pathlist.clear();
	}
	public void reSetData(ArrayList<String> plist){
		pathlist.addAll(plist);
		parsePath();
		pathNum=0;
	}
	/**
	 * For the points "10,20" and "30,40", the first call moves to (10,20) and returns 20. The
	 * second adds a segment to (30,40) and returns 40, and the third sets isdrawed and still
	 * returns 40.
	 */
	private int updatePath(){
		if(pathNum !=-1){
			if(pathNum==0){
				mPath.reset();
				previousX = 0;
				previousY = 0;
				if(pathlist!=null && pathlist.size()>0){
					String xyStr = pathlist.get(pathNum);
					String[] xy = xyStr.split(",");
					float x = Float.parseFloat(xy[0]);
					float y = Float.parseFloat(xy[1]);
					mPath.moveTo(x, y);
					pathNum++;
					previousX = x;
					previousY = y;
				}
			}else{
				if(pathlist!=null && pathlist.size()>0 &&pathNum< pathlist.size()){
					String xyStr = pathlist.get(pathNum);
					String[] xy = xyStr.split(",");
					float x = Float.parseFloat(xy[0]);
					float y = Float.parseFloat(xy[1]);
					// The control point equals the segment's start, so each quadratic piece draws
					// as a straight segment.
					mPath.quadTo(previousX, previousY, x, y);
					previousX=x;
					previousY=y;
					pathNum++;
				}else{
					// pathNum stays at the end, so later calls just redraw the complete path.
					isdrawed =true;
				}
			}
			return (int) previousY;
		}else{
			return -1;
		}
	}
}
