/*
 * Draws one floor's route over that floor's plan image, with the route growing by one point on
 * each frame. The constructor finds the floor bitmap in the app-wide floor list and parses the
 * "x,y" point strings into a full gray background path. Each drawPath call extends the animated
 * path by one point and returns its current y. isdrawed becomes true once every point is used.
 * reSetData() halts the animation and empties the points, and reSetData(list) then loads new
 * points and restarts it.
 */
package com.valvoto.fmt_mall_haile_h;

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

import com.valvoto.fmt_mall_haile.AppContent;

import java.util.ArrayList;
import java.util.List;

public  class MapPath{
	private Bitmap bitmap;
	public Long floorid;
	private Paint mGesturePaint, bitPaint,backgroupPaint;
	private Path mPath,fPath;
	private RectF rect;
	private int pathNum = 0;
	float previousX = 0, previousY = 0;
	private ArrayList<String> pathlist = null;
	public boolean isdrawed = false;

	public MapPath(RectF rect, String pathName, Paint mGesturePaint,ArrayList<String> pathlist, Long floorid) {
		this.floorid = floorid;
		
		AppContent appC = AppContent.getAppContent();
		List<Floor> floorlist = appC.getFloorlist();
		// Ids are compared by intValue because == on boxed Long values compares references; if no
		// floor matches, bitmap stays null and drawMap draws nothing.
		for (int k = 0; k < floorlist.size(); k++){
			Floor floor = floorlist.get(k);
			if (floor.floor_id.intValue() == floorid.intValue()){
		    		// The decoded image is kept on the shared Floor, so later MapPath instances
		    		// for the same floor skip decoding.
		    		if (floor.mBitmap == null){
		    			floor.mBitmap = getBitmapMap(floor);
		    		}
		    		bitmap = floor.mBitmap;
				break;
			}
		}
		this.rect = rect;
		bitPaint = new Paint();

		this.mGesturePaint = mGesturePaint;
		this.backgroupPaint = new Paint();
		backgroupPaint.setStyle(Paint.Style.STROKE);
		backgroupPaint.setAntiAlias(true);
		backgroupPaint.setStrokeWidth(8);
		backgroupPaint.setColor(Color.GRAY);
		backgroupPaint.setAlpha(70);
		mPath = new Path();
		fPath = new Path();
		this.pathlist = pathlist;
		parsePath();
	}
	
	private Bitmap getBitmapMap(Floor floor){
		Bitmap bitmap = null;
		String pathName = Setting.SAVE_PATH+ "floor/"+floor.layout_file;
		// On OutOfMemoryError the file is decoded again with inSampleSize 2 (half width and
		// height, a quarter of the pixels); if that also fails the error is recorded and null is
		// returned.
		try {
			bitmap = BitmapHelper.getBitmapFromFile(pathName,1080,430);
		}catch (OutOfMemoryError e) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(pathName, options);
			}catch(OutOfMemoryError e1){
				e1.printStackTrace();
				//收集错误信息
				CrashHandler crashHandler = CrashHandler.getInstance() ;
				crashHandler.saveCrashInfo2File(e1);
			}
		}

		return bitmap;
	}
	
	/**
	 * Each entry is "x,y": the first point is a moveTo and the rest are lineTo, so
	 * ["10,20","30,40"] gives one segment. fPath is appended to, not reset, and a malformed entry
	 * throws.
	 */
	private void parsePath(){
		for (int i = 0;i < pathlist.size();i++){
			if (i == 0){
				String[] startpoint = pathlist.get(i).split(",");
				float starX = Float.parseFloat(startpoint[0]);
				float starY = Float.parseFloat(startpoint[1]);
				fPath.moveTo(starX, starY);
			}else{
				String[] startpoint = pathlist.get(i).split(",");
				float starX = Float.parseFloat(startpoint[0]);
				float starY = Float.parseFloat(startpoint[1]);
				fPath.lineTo(starX, starY);
			}
		}
	}
	/**
	 * The full route, drawn in translucent gray under the animated one.
	 */
	public void drawBackgroupPath(Canvas canvas){
		canvas.drawPath(fPath, backgroupPaint);
	}
	public void drawMap(Canvas canvas){
		if (bitmap != null)
		    canvas.drawBitmap(bitmap, null, this.rect, bitPaint);
	}

	/**
	 * Advances before drawing, so each frame shows one more point than the last.
	 */
	public int drawPath(Canvas canvas) {
		int curY = this.updatePath();
		canvas.drawPath(mPath, mGesturePaint);
		return curY;
	}
	
	/**
	 * pathNum -1 makes updatePath return -1 and leave mPath as it is until reSetData(list) sets it
	 * back to 0. The cleared list is the same object the constructor received.
	 */
	public void reSetData(){
		mPath.reset();
		fPath.reset();
		pathNum = -1;
		isdrawed = false;
		pathlist.clear();
	}
	
	/**
	 * Points are appended to the existing list and fPath, so call reSetData() first or the route
	 * is duplicated.
	 */
	public void reSetData(ArrayList<String> plist) {
		for (int i = 0; i < plist.size(); i++) {
			pathlist.add(plist.get(i));
		}
		parsePath();
		pathNum = 0;
	}

	/**
	 * quadTo uses the previous point as its control point, which equals the segment start, so each
	 * segment is straight. For points (0,0),(5,10): the first call does moveTo(0,0) and returns 0,
	 * the second adds a segment to (5,10) and returns 10, and the third sets isdrawed and returns
	 * 10.
	 */
	private int updatePath() {
		if ( pathNum == -1 )
			return -1;
		if (pathNum == 0) {
			mPath.reset();
			previousX = 0;
			previousY = 0;
			if (pathlist != null) {
				if (pathlist.size() > 0) {
					String[] startpoint = pathlist.get(pathNum).split(",");
					float starX = Float.parseFloat(startpoint[0]);
					float starY = Float.parseFloat(startpoint[1]);
					mPath.moveTo(starX, starY);
					pathNum += 1;
					previousX = starX;
					previousY = starY;
				}
			}
		} else {
			if (pathlist != null) {
				if (pathlist.size() > 0) {
					if (pathNum < pathlist.size()) {
						String[] startpoint = pathlist.get(pathNum).split(",");
						float x = Float.parseFloat(startpoint[0]);
						float y = Float.parseFloat(startpoint[1]);
						mPath.quadTo(previousX, previousY, x, y);
						previousX = x;
						previousY = y;
						pathNum += 1;
					}else{
						isdrawed = true;
					}

				}
			}
		}
		// This is the y of the last point added, truncated, or 0 for an empty list.
		return (int)previousY;
	}
}
