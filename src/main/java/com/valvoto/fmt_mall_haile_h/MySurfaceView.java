/*
 * Draws a walking route from this terminal to a chosen shop over one to three floor plans stacked
 * in vertical slots of a SurfaceView. surfaceCreatedInit compares floor ordering to choose
 * InitDataDown or InitDataUp. Those read floors, locations, routes, segments and shops, turn each
 * route into a slot-shifted "x,y#x,y" string with getStrRouteByStr, expand it into dense points
 * with parsePath and makeXYBy2Point, and store one MapPath per floor in maps. DrawThread repaints
 * about every 30 ms from maps, shopList, termianlLoc, popView and lifeList, and a touch on a shop
 * region rebuilds the route through reSetPathData. addListener must run before surfaceCreatedInit,
 * and both before any touch, because listener and shopList are used without null checks.
 */
package com.valvoto.fmt_mall_haile_h;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.valvoto.data.Floor;
import cn.valvoto.data.Location;
import cn.valvoto.data.Route;
import cn.valvoto.data.Segment;
import cn.valvoto.data.Shop;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceFloor;
import cn.valvoto.data.source.DataSourceLocation;
import cn.valvoto.data.source.DataSourceRoute;
import cn.valvoto.data.source.DataSourceSegment;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.data.source.DataSourceTerminal;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Setting;

import java.util.ArrayList;
import java.util.List;

class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Target frame period in milliseconds for DrawThread; a frame whose work took 12 ms is
	 * followed by an 18 ms sleep.
	 */
	private static final int DRAW_INTERVAL = 30;
	/**
	 * Slot k starts at MAP_Y + k * (MAP_HIGHT + MAP_SPACE), so slot 0 starts at y 100, slot 1 at
	 * 538 and slot 2 at 976. Every route point, shop region, label and marker y in this class gets
	 * one of these offsets added.
	 */
	static final int MAP_Y = 100;// 每张图开始的位置
	static final int MAP_SPACE = 8;// 每张图的间隙
	static final int MAP_HIGHT = 430;// 每张地图的高母
	static final int MAP_WIDTH = 870;// 地图的宽度
	/**
	 * Passed to listener.setScorllHight only by the same-floor branch and by the branch where the
	 * shop floor has a type "3" location; the other layouts never call it.
	 */
	static final int SF_HIGHT = 925;
	/**
	 * makeXYBy2Point keeps roughly one point per STEP pixels along the major axis; with 5, a
	 * vertical run from y 100 to 200 yields 19 points (105 through 195).
	 */
	static final int STEP = 5;// 每5个画上一个点，增快画线效率;
	Bitmap bitmap;
	/**
	 * Row for this device, looked up by Setting.FMT_CODE; it is reloaded by surfaceCreatedInit and
	 * by both InitData methods, and the reSet*Path methods read it as the route start.
	 */
	private Terminal terminal;
	private Shop shop;// 选中的shop'
	/**
	 * The "here" marker; surfaceCreatedInit creates it before InitDataDown or InitDataUp place it
	 * with setXY, so those methods cannot be called first.
	 */
	private TermianlLoc termianlLoc;
	/**
	 * Shops of every floor on screen, with region, label point and map_y already shifted into
	 * their slot; onTouchEvent hit-tests against this list.
	 */
	private ArrayList<Shop> shopList;
	/**
	 * After either InitData method, maps.get(i) sits in slot size - 1 - i, so the last entry is
	 * the top map. showFacitly relies on that order, and drawPathUp/drawPathDown animate in index
	 * order.
	 */
	private ArrayList<MapPath> maps;
	/**
	 * Null until showFacitly first runs; clearFacitly empties it without dropping it.
	 */
	private ArrayList<Life> lifeList;// 设施
	Context context;
	private SurfaceHolder sfh;// SurfaceHolder对象：能够对Surface进行管理// 如保存、修改、关闭Surface等
	private Paint paintShop;
	private Paint paintName;
	private Paint bitPaint;
	private PopUpView popView;
	private DrawThread drawThread;// 声明一个绘图线程
	/**
	 * Callbacks into the hosting screen; nothing here checks it for null, so addListener has to
	 * come first.
	 */
	private MapActivity.Listener listener = null;
	private final Path mPath = new Path();
	private final Paint mGesturePaint = new Paint();
	/**
	 * One-shot flag: the first time a drawn route reports a y between 0 and 500, drawMapPath calls
	 * listener.scrollFoucusUp and clears it. reSetUpPath's three-floor branch sets it again.
	 */
	private boolean isScroll = true; // 用来判断是否滚动屏幕
	boolean isDrawed = true;
	/**
	 * Set by surfaceCreatedInit. It selects InitDataDown, reSetDownPath and drawPathDown over
	 * their Up counterparts, so later touches reuse the layout rules chosen at init.
	 */
	private boolean isGoDown = false;// 判断是前往上层还是前往下层的地图

	/**
	 * Only sets up paints and the holder callback; no floor, route or shop data is loaded until
	 * surfaceCreatedInit.
	 */
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		sfh = this.getHolder();// 获取SurfaceHolder对象
		// Registering the callback is what makes surfaceCreated start the drawing thread.
		sfh.addCallback(this);// 为SurfaceView添加状态监听
		popView = new PopUpView(context, R.drawable.pop);
		// mGesturePaint is handed to every MapPath and is the paint for the route line.
		mGesturePaint.setStyle(Paint.Style.STROKE);
		mGesturePaint.setAntiAlias(true);
		mGesturePaint.setStrokeWidth(4);
		mGesturePaint.setColor(Color.RED);
		paintShop = new Paint();
		paintShop.setColor(Color.GREEN);
		paintShop.setStyle(Paint.Style.FILL_AND_STROKE);
		paintShop.setAntiAlias(true);
		bitPaint = new Paint();
		maps = new ArrayList<MapPath>();// 有时地图，是不会去移除的。
		paintName = new Paint();
		paintName.setTextSize(8);
		paintName.setColor(Color.BLACK);
		paintName.setTextAlign(Paint.Align.CENTER);
		paintName.setAntiAlias(true);
		paintName.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
	}

	public  void addListener(MapActivity.Listener listener) {
		this.listener = listener;
	}

	/**
	 * On a press, the first shop whose region contains the point becomes the new target: the popup
	 * moves to its label, routes are rebuilt for it and the listener is told. Regions already
	 * carry their slot offset, so raw view coordinates are compared with them directly. The event
	 * goes on to super whether or not a shop was hit.
	 */
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			for (int i = 0; i < shopList.size(); i++) {
				Shop nowShop = shopList.get(i);
				if (nowShop.region != null && nowShop.region.contains(x, y)) {
					System.out.println("nowShop.name=" + nowShop.name + "   "
							+ nowShop.lot_no);
					popView.setValue(nowShop.name, nowShop.lot_no, nowShop.x,
							nowShop.y);
					reSetPathData(nowShop);
					listener.updateAdapterData (nowShop);
					listener.autoComeBack();
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Clears the route of every map with reSetData(), then rebuilds routes for the given shop
	 * using the direction chosen at init. No slots are added, so only floors already in maps can
	 * receive a path; getMapPathByFloorId returns null for any other floor.
	 */
	public void reSetPathData(Shop shop) {
		for (int i = 0; i < maps.size(); i++) {
			MapPath mp = maps.get(i);
			mp.reSetData();
		}
		if (isGoDown) {
			reSetDownPath(shop);
		} else {
			reSetUpPath(shop);
		}

	}

	/**
	 * 向下寻路线所用 前往地下层
	 * 
	 * @param shop
	 */
	private void reSetDownPath(Shop shop) {

		// Recomputes the InitDataDown layouts but pushes points into the existing MapPath objects
		// instead of adding new ones. All three DAOs opened here are closed at the normal end and
		// on each early return.
		DataSourceLocation locationDao = new DataSourceLocation(context);
		DataSourceRoute routeDao = new DataSourceRoute(context);
		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor terminalFloor = daofloor.getById(terminal.floor_id);
		Floor shopFloor = daofloor.getById(shop.floor_id);

		// Same floor: shop.map_y, recorded by parseShopAreas, is the offset of the slot where this
		// shop was drawn, so the route lands on that map whichever slot it occupies.
		if (shop.floor_id.longValue() == terminalFloor.floor_id.longValue()) {
			// 开始地点和结束地在同一楼层
			Route route = routeDao.getByStartEnd(terminal.location_id,
					shop.location_id);
			String strSeg = null;
			if (route != null) {
				strSeg = getStrRouteByStr(route.segments, shop.map_y);
			}
			ArrayList<String> arraylist = parsePath(strSeg);
			MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
			mp.reSetData(arraylist);
		} else if (shopFloor.level.equals(terminalFloor.level)) {
			// 结束地点和开始地点的商铺level相同

			Location entranceA = locationDao.getByFloorIdTypeId(
					terminal.floor_id, "6");
			Location entranceB = locationDao.getByFloorIdTypeId(shop.floor_id,
					"6");

			// 当前在一楼
			if (entranceA == null || entranceB == null) {
				// Without a type "6" location on both floors the floors cannot be joined, so the
				// maps keep the empty paths left by reSetPathData.
				routeDao.close();
				locationDao.close();
				daofloor.close();
				return;
			}
			//第一段
			Route otherRoute = routeDao.getByStartEnd(terminal.location_id,
					entranceA.location_id);
			// The first leg runs in slot 1 (offset 538) on the terminal floor and ends with a jump
			// to entranceB in slot 0, so the line carries on to the shop floor drawn above it.
			String strSeg = getStrRouteByStr(otherRoute.segments, MAP_HIGHT
					+ MAP_SPACE + MAP_Y);
			if (strSeg != null) {
				strSeg = strSeg + "#" + entranceB.position_x + ","
						+ (entranceB.position_y + MAP_Y);
			}
			System.out.println("strSeg=" + strSeg);
			ArrayList<String> arraylist = parsePath(strSeg);
			MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
			mp.reSetData(arraylist);
			//第二段
			Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
					shop.location_id);
			// The second leg, from entranceB to the shop, sits in slot 0 at offset MAP_Y.
			String otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
			ArrayList<String> otherArraylist = parsePath(otherPath);
			MapPath mp1 = getMapPathByFloorId(shopFloor.floor_id);
			mp1.reSetData(otherArraylist);
		} else {
			// 结束地点和开始地点的商铺level不同

			Location toleft = locationDao.getByFloorIdTypeId(shop.floor_id, "3");
			// With no type "3" location on the shop floor the route passes through a middle floor,
			// using the three-slot layout InitDataDown built: terminal floor in slot 2, middle
			// floor in slot 1, shop floor in slot 0.
			if (toleft == null) {
				Location left = locationDao.getByFloorIdTypeId(
						terminal.floor_id, "3");
				if (left == null) {
					System.out.println("now left not found!");
					routeDao.close();
					locationDao.close();
					daofloor.close();
					return;
				}

				Route route = routeDao.getByStartEnd(terminal.location_id,
						left.location_id);
				// MAP_HIGHT * 2 + MAP_SPACE * 2 + MAP_Y = 860 + 16 + 100 = 976, the top of slot 2.
				// The appended left point uses 538, so the terminal-floor line crosses into slot
				// 1.
				String strSeg = getStrRouteByStr(route.segments, MAP_HIGHT * 2
						+ MAP_SPACE * 2 + MAP_Y);
				if (strSeg != null) {
					strSeg = strSeg + "#" + left.position_x + ","
							+ (left.position_y + MAP_HIGHT + MAP_SPACE + MAP_Y);
				}
				ArrayList<String> arraylist = parsePath(strSeg);
				MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
				mp.reSetData(arraylist);

				// 寻找中间楼层

				Floor midFloor = daofloor
						.getFloorBylevel(shopFloor.level, shopFloor.floor_id);
				// The middle floor is whatever getFloorBylevel returns for the shop floor's level.
				// Its path runs in slot 1 from midleft to entranceA, then jumps to entranceB in
				// slot 0.
				Location midleft = locationDao.getByFloorIdTypeId(
						midFloor.floor_id, "3");
				Location entranceA = locationDao.getByFloorIdTypeId(
						midFloor.floor_id, "6");
				Location entranceB = locationDao.getByFloorIdTypeId(
						shopFloor.floor_id, "6");
				Route midRoute = routeDao.getByStartEnd(midleft.location_id,
						entranceA.location_id);
				String midSeg = getStrRouteByStr(midRoute.segments, MAP_HIGHT
						+ MAP_SPACE + MAP_Y);
				if (midSeg != null) {
					midSeg = midSeg + "#" + entranceB.position_x + ","
							+ (entranceB.position_y + MAP_Y);
				}
				ArrayList<String> midarraylist = parsePath(midSeg);
				MapPath mp1 = getMapPathByFloorId(midFloor.floor_id);
				mp1.reSetData(midarraylist);

				// 当前楼层 在二楼
				Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
						shop.location_id);
				String toSeg = null;
				if (toRoute != null) {
					toSeg = getStrRouteByStr(toRoute.segments, MAP_Y);
				}
				ArrayList<String> toArraylist = parsePath(toSeg);
				MapPath mp2 = getMapPathByFloorId(shop.floor_id);
				mp2.reSetData(toArraylist);
			} else {
				// The shop floor has a type "3" location: two slots, terminal floor in slot 0 and
				// shop floor in slot 1, as in the matching InitDataDown branch.
				Location left = locationDao.getByFloorIdTypeId(
						terminal.floor_id, "3");
				if (left == null) {
					System.out.println("now left not found!");
					routeDao.close();
					locationDao.close();
					daofloor.close();
					return;
				}
				Route route = routeDao.getByStartEnd(terminal.location_id,
						left.location_id);
				String strSeg = getStrRouteByStr(route.segments, MAP_Y);

				ArrayList<String> arraylist = parsePath(strSeg);
				Route toRoute = routeDao.getByStartEnd(toleft.location_id,
						shop.location_id);
				String otherPath = getStrRouteByStr(toRoute.segments, MAP_HIGHT
						+ MAP_SPACE + MAP_Y);
				if (otherPath != null) {
					// The shop-floor path is prefixed with left in slot 0 and toleft in slot 1, so
					// it begins with the line joining the two floors.
					otherPath = left.position_x + ","
							+ (left.position_y + MAP_Y) + "#"
							+ toleft.position_x + ","
							+ (toleft.position_y + MAP_HIGHT + MAP_SPACE + MAP_Y) + "#"
							+ otherPath;
				}
				System.out.println("otherPath=" + otherPath);
				ArrayList<String> otherArraylist = parsePath(otherPath);
				MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
				mp.reSetData(arraylist);
				MapPath mp1 = getMapPathByFloorId(shopFloor.floor_id);
				mp1.reSetData(otherArraylist);
			}

		}
		// 已经经过层数的判断，多个地图的数据也设置完成，就可以把资源都关闭了。断开dao引用
		routeDao.close();
		locationDao.close();
		daofloor.close();
	}

	/**
	 * Linear search by floor id. It compares the intValue of both Longs, so ids match when their
	 * low 32 bits agree, and it returns null when the floor has no slot.
	 */
	private MapPath getMapPathByFloorId(Long floorid) {

		for (int i = 0; i < maps.size(); i++) {
			MapPath mp = maps.get(i);
			if (mp.floorid.intValue() == floorid.intValue()) {
				return mp;
			}
		}
		return null;
	}

	/**
	 * 向上寻路线所用 前往地上层
	 */
	private void reSetUpPath(Shop shop) {
		// floorSize is the index of the bottom slot. InitDataUp puts the terminal floor at
		// maps.get(0), which sits in slot maps.size() - 1, so the first and third branches derive
		// offsets from it. With two maps floorSize is 1, giving 430 + 8 + 100 = 538 for the
		// terminal leg and (1 - 1) * 438 + 100 = 100 for shop-floor points.
		int floorSize = maps.size() - 1;
		DataSourceLocation locationDao = new DataSourceLocation(context);
		DataSourceRoute routeDao = new DataSourceRoute(context);
		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor terminalFloor = daofloor.getById(terminal.floor_id);
		Floor shopFloor = daofloor.getById(shop.floor_id);

		if (shop.floor_id.intValue() == terminalFloor.floor_id.intValue()) {
			Route route = routeDao.getByStartEnd(terminal.location_id,
					shop.location_id);
			String strSeg = null;
			System.out.println("route=" + route);
			if (route != null) {
				strSeg = getStrRouteByStr(route.segments, MAP_HIGHT * floorSize
						+ MAP_SPACE * floorSize + MAP_Y);
			}
			ArrayList<String> arraylist = parsePath(strSeg);
			MapPath mp = getMapPathByFloorId(shop.floor_id);
			mp.reSetData(arraylist);
		} else if (shopFloor.level.equals(terminalFloor.level)) { // 如果商铺的所有层数和你当前所在楼层是同一楼时
			Location entranceA = locationDao.getByFloorIdTypeId(
					terminal.floor_id, "6");
			Location entranceB = locationDao.getByFloorIdTypeId(shop.floor_id,
					"6");
			// 当前在一楼
			if (entranceA == null || entranceB == null) {
				routeDao.close();
				locationDao.close();
				daofloor.close();
				return;
			}
			Route otherRoute = routeDao.getByStartEnd(terminal.location_id,
					entranceA.location_id);
			String strSeg = getStrRouteByStr(otherRoute.segments, MAP_HIGHT + MAP_SPACE
					+ MAP_Y); // 获取路径上的点
			if (strSeg != null) {
				strSeg = strSeg + "#" + entranceB.position_x + ","
						+ (entranceB.position_y + MAP_Y); // 当前图层上
			}
			ArrayList<String> arraylist = parsePath(strSeg);
			MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
			mp.reSetData(arraylist);
			Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
					shop.location_id);
			String otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
			ArrayList<String> otherArraylist = parsePath(otherPath);
			MapPath mp1 = getMapPathByFloorId(shopFloor.floor_id);
			mp1.reSetData(otherArraylist);
		} else {

			// 其它楼层
			Location toleft = locationDao.getByFloorIdTypeId(shop.floor_id, "3");
			if (toleft != null) {
				ArrayList<Location> lefts = locationDao.getLeftsByFloorId(
						terminal.floor_id, "3");
				if (lefts.size() == 0) {
					System.out.println("left not found!");
					return;
				}
				Location left = null;
				Route route = null;
				// The candidates are tried in order until one has a stored route from the
				// terminal. If none does, left ends as the last entry and route stays null, which
				// yields an empty terminal-floor path.
				for (int i = 0; i < lefts.size(); i++) {
					left = lefts.get(i);
					route = routeDao.getByStartEnd(terminal.location_id,
							left.location_id);
					if (route != null) {
						break;
					}
				}
				String strSeg = null;
				if (route != null) {
					strSeg = getStrRouteByStr(route.segments, MAP_HIGHT
							+ MAP_SPACE + MAP_Y);
				}
				if (strSeg != null) {
					strSeg = strSeg
							+ "#"
							+ toleft.position_x
							+ ","
							+ (toleft.position_y
									+ (floorSize - 1)
									* (MAP_HIGHT + MAP_SPACE) + MAP_Y);
				}
				ArrayList<String> arraylist = parsePath(strSeg);
				MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
				mp.reSetData(arraylist);

				// toleft is replaced by the shop-floor type "3" location that getLeftByCode finds
				// from left's location_code, so the second leg starts from the location paired
				// with the one the first leg reached.
				toleft = locationDao.getLeftByCode(left.location_code,
						shop.floor_id, "3");

				Route toRoute = routeDao.getByStartEnd(toleft.location_id,
						shop.location_id);
				String otherPath = null;
				if (toRoute != null) {
					otherPath = getStrRouteByStr(
							toRoute.segments,
							MAP_HIGHT
									* (floorSize - 1)
									+ MAP_SPACE
									* (floorSize - 1) + MAP_Y);
				}
				if (otherPath != null) {
					otherPath = toleft.position_x
							+ ","
							+ (toleft.position_y
									+ (floorSize - 1) * (MAP_HIGHT + MAP_SPACE)
									+ MAP_Y)
							+ "#"
							+ otherPath;
				}
				ArrayList<String> otherArraylist = parsePath(otherPath);
				MapPath mp1 = getMapPathByFloorId(shopFloor.floor_id);
				mp1.reSetData(otherArraylist);
			} else {
				// now floor
				Location left = locationDao.getByFloorIdTypeId(
						terminal.floor_id, "3");
				if (left == null) {
					System.out.println("now left not found!");
					routeDao.close();
					locationDao.close();
					daofloor.close();
					return;
				}
				// Re-arms the one-shot auto scroll, so drawMapPath scrolls again once this
				// three-floor route is redrawn.
				isScroll = true; // 设置true;
				Route route = routeDao.getByStartEnd(terminal.location_id,
						left.location_id);

				String strSeg = getStrRouteByStr(route.segments, MAP_HIGHT * 2
						+ MAP_SPACE * 2 + MAP_Y); // 两张地图的高度+它们之间的间隔的二倍

				// first floor
				Floor midFloor = daofloor
						.getFloorBylevel(shopFloor.level, shopFloor.floor_id);
				Location midleft = locationDao.getByFloorIdTypeId(
						midFloor.floor_id, "3");
				if (strSeg != null) {
					strSeg = strSeg + "#" + midleft.position_x + ","
							+ (midleft.position_y + MAP_HIGHT + MAP_SPACE + MAP_Y);
				}
				System.out.println("strSeg=" + strSeg);

				ArrayList<String> arraylist = parsePath(strSeg);
				MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
				mp.reSetData(arraylist);

				// second floor
				Location entranceA = locationDao.getEntranceByFloorid(
						midFloor.floor_id, "58");
				Location entranceB = locationDao.getEntranceByFloorid(
						shopFloor.floor_id, "58");
				Route midRoute = routeDao.getByStartEnd(midleft.location_id,
						entranceA.location_id);
				String midSeg = getStrRouteByStr(midRoute.segments, MAP_HIGHT
						+ MAP_SPACE + MAP_Y);
				if (midSeg != null) {
					midSeg = midSeg + "#" + entranceB.position_x + ","
							+ (entranceB.position_y + MAP_Y);
				}
				ArrayList<String> midarraylist = parsePath(midSeg);
				MapPath mp1 = getMapPathByFloorId(midFloor.floor_id);
				mp1.reSetData(midarraylist);

				// third floor
				Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
						shop.location_id);
				String toSeg = null;
				if (toRoute != null) {
					toSeg = getStrRouteByStr(toRoute.segments, MAP_Y);
				}
				if (toSeg != null) {
					toSeg = entranceB.position_x + ","
							+ (entranceB.position_y + MAP_Y) + "#" + toSeg;
				}
				ArrayList<String> toArraylist = parsePath(toSeg);
				MapPath mp2 = getMapPathByFloorId(shopFloor.floor_id);
				mp2.reSetData(toArraylist);
			}

		}
		// 已经经过层数的判断，多个地图的数据也设置完成，就可以把资源都关闭了。断开dao引用
		routeDao.close();
		locationDao.close();
		daofloor.close();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Each surface creation starts a fresh DrawThread. surfaceDestroyed does nothing, so the
		// thread runs until stopDrawThread is called.
		drawThread = new DrawThread();
		drawThread.start();

	}

	/**
	 * Blocks the calling thread until the current drawing thread leaves its loop.
	 */
	public void stopDrawThread() {
		drawThread.stopThread();

	}

	/**
	 * Appends the intermediate points of the segment from (x1,y1) to (x2,y2) to pathlist. It steps
	 * one pixel along the axis with the larger change and computes the other coordinate from the
	 * slope. The end point is never added, and the start point is added only in the shallow
	 * branch. The stepped loops stop only on exact equality, so the stepped coordinates must
	 * differ by a whole number.
	 */
	private void makeXYBy2Point(float x1, float y1, float x2, float y2,
			ArrayList<String> pathlist) {

		int step = 1;
		int loop = 0;
		if (x1 == x2) {
			// 直线向上
			if (y2 > y1) {
				step = 1;
			} else {
				step = -1;
			}
			// loop starts at 0 and is incremented before the test, so the first point comes on the
			// sixth pass: from y 100 to 120 the points are 105, 110 and 115.
			for (float y = y1; y != y2; y += step) {
				loop++; // 循环量
				if (loop > STEP || loop == 0) { // 减少点的数量
					pathlist.add(x1 + "," + y);
					loop = 1;
				}
			}

		} else {
			// The ratio of rise to run. A value of 1 or more means the line is at least as steep
			// as 45 degrees, and y becomes the stepped axis.
			float slope = Math.abs(y2 - y1) / Math.abs(x2 - x1); // 求与y轴的夹角
			System.out.println("makeXYBy2Point slope=" + slope);
			if (slope >= 1) {
				// x 轴计算坐标（不要改动）
				if (y2 > y1) {
					step = 1;
				} else {
					step = -1;
				}

				// Here loop is reset to 0 rather than 1, so points come every 6 pixels: from (0,0)
				// to (10,20) the slope is 2 and the points are (2.5,5), (5.5,11) and (8.5,17).
				for (float y = y1; y != y2; y += step) {
					loop++; // 循环量
					if (loop > STEP || loop == 0) { // 减少点的数量
						float x;
						if (x2 > x1) {
							x = x1 + Math.abs(y - y1) / slope;
						} else {
							x = x1 - Math.abs(y - y1) / slope;
						}
						pathlist.add(x + "," + y);
						loop = 0;
						System.out.println("xy=" + x + "," + y);
					}
				}
			} else {
				// y轴计算坐标
				System.out.println("slope<1");
				// slope now holds run over rise. For a horizontal line the rise is 0: the first
				// slope was 0 and this one is Infinity, so the offset |x - x1| / slope is 0 and
				// every point keeps y1.
				slope = Math.abs(x2 - x1) / Math.abs(y2 - y1);
				if (x2 > x1) {
					step = 1;
				} else {
					step = -1;
				}
				for (float x = x1; x != x2; x += step) {
					// The test runs before the increment, so the start x1 is added and then every
					// fifth x: from x 0 to 12 the points are at 0, 5 and 10.
					if (loop > STEP || loop == 0) {
						float y;

						if (y2 > y1) {
							y = y1 + Math.abs(x - x1) / slope;
						} else {
							y = y1 - Math.abs(x - x1) / slope;
						}
						pathlist.add(x + "," + y);
						loop = 1;
					}
					loop++; // 循环量
				}
			}

		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * 向下寻路线所用
	 */
	public void InitDataDown() {
		// Builds the slots for a shop whose floor ordering is below the terminal's. Unless it
		// returns early, each branch reloads terminal, adds one MapPath per floor shown, places
		// termianlLoc in the terminal floor's slot and adds each shown floor's shops to shopList
		// with that floor's offset. This keeps regions, labels, marker and route line aligned.
		DataSourceLocation locationDao = new DataSourceLocation(context);
		DataSourceRoute routeDao = new DataSourceRoute(context);
		DataSourceTerminal daoTerminal = new DataSourceTerminal(context);
		// 先获取到当前这台终端的fmt;
		String fmt_code = Setting.FMT_CODE;
		terminal = daoTerminal.getByFMT(fmt_code);
		daoTerminal.close();
		DataSourceFloor daofloor = new DataSourceFloor(context);

		Floor terminalFloor = daofloor.getById(terminal.floor_id);
		Floor shopFloor = daofloor.getById(shop.floor_id);
		DataSourceShop shopDao = new DataSourceShop(context);
		// Same floor: a single map in slot 0, with route, marker and shops all at offset MAP_Y.
		if (shop.floor_id.longValue() == terminalFloor.floor_id.longValue()) {
			// 开始地点和结束地在同一楼层
			Route route = routeDao.getByStartEnd(terminal.location_id,
					shop.location_id);
			String strSeg = null;
			if (route != null) {
				strSeg = getStrRouteByStr(route.segments, MAP_Y);
			}
			ArrayList<String> arraylist = parsePath(strSeg);
			String mapPath = Setting.SAVE_PATH + "floor/"
					+ terminalFloor.layout_file;
			MapPath map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT),
					mapPath, mGesturePaint, arraylist, terminalFloor.floor_id);
			maps.add(map);
			Location tloc = locationDao.getById(terminal.location_id);
			termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y);
			listener.setScorllHight(SF_HIGHT);
			shopList.addAll(parseShopAreas(shopDao.getByFloorId(shop.floor_id),
					MAP_Y));

		} else if (shopFloor.level.equals(terminalFloor.level)) {
			// 结束地点和开始地点的商铺level相同

			Location entranceA = locationDao.getByFloorIdTypeId(
					terminal.floor_id, "6");
			Location entranceB = locationDao.getByFloorIdTypeId(shop.floor_id,
					"6");

			// 当前在一楼
			if (entranceA == null || entranceB == null) {
				routeDao.close();
				locationDao.close();
				daofloor.close();
				shopDao.close();
				return;
			}
			Route otherRoute = routeDao.getByStartEnd(terminal.location_id,
					entranceA.location_id);
			// The terminal floor goes in slot 1 (offset 538) and the shop floor in slot 0, the
			// arrangement that reSetDownPath later assumes.
			String strSeg = getStrRouteByStr(otherRoute.segments, (MAP_HIGHT
					+ MAP_SPACE + MAP_Y));
			if (strSeg != null) {
				strSeg = strSeg + "#" + entranceB.position_x + ","
						+ (entranceB.position_y + MAP_Y);
			}
			System.out.println("strSeg=" + strSeg);
			ArrayList<String> arraylist = parsePath(strSeg);
			String mapPath = Setting.SAVE_PATH + "floor/"
					+ terminalFloor.layout_file;
			MapPath map = new MapPath(new RectF(0, MAP_HIGHT + MAP_SPACE + MAP_Y,
					MAP_WIDTH, MAP_HIGHT * 2 + MAP_SPACE + MAP_Y), mapPath,
					mGesturePaint, arraylist, terminalFloor.floor_id);
			maps.add(map);
			Location tloc = locationDao.getById(terminal.location_id);
			termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_HIGHT
					+ MAP_SPACE + MAP_Y);
			shopList.addAll(parseShopAreas(
					shopDao.getByFloorId(terminalFloor.floor_id), MAP_HIGHT
							+ MAP_SPACE + MAP_Y));

			Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
					shop.location_id);
			String otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
			ArrayList<String> otherArraylist = parsePath(otherPath);
			mapPath = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
			map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT), mapPath,
					mGesturePaint, otherArraylist, shopFloor.floor_id);
			maps.add(map);
			shopList.addAll(parseShopAreas(
					shopDao.getByFloorId(shopFloor.floor_id), MAP_Y));

		} else {

			// toleft is a type "3" location on the shop floor. When it exists the two floors are
			// joined directly in two slots; otherwise the route passes through a middle floor in
			// three slots.
			Location toleft = locationDao.getByFloorIdTypeId(shop.floor_id, "3");
			if (toleft != null) {

				ArrayList<Location> lefts = locationDao.getLeftsByFloorId(
						terminal.floor_id, "3");
				if (lefts.size() == 0) {
					System.out.println("left not found!");
					return;
				}
				Location left = null;
				Route route = null;
				// The first terminal-floor candidate with a stored route wins; this terminal-floor
				// leg stays in slot 0.
				for (int i = 0; i < lefts.size(); i++) {
					left = lefts.get(i);
					route = routeDao.getByStartEnd(terminal.location_id,
							left.location_id);
					if (route != null) {
						break;
					}
				}
				String strSeg = null;
				if (route != null) {
					strSeg = getStrRouteByStr(route.segments, MAP_Y);
				}

				ArrayList<String> arraylist = parsePath(strSeg);
				String mapPath1 = Setting.SAVE_PATH + "floor/"
						+ terminalFloor.layout_file;
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(terminalFloor.floor_id), MAP_Y));

				// toleft is swapped for the shop-floor type "3" location found from left's
				// location_code, and the shop-floor leg is placed in slot 1 at offset 538.
				toleft = locationDao.getLeftByCode(left.location_code,
						shop.floor_id, "3");

				Route toRoute = routeDao.getByStartEnd(toleft.location_id,
						shop.location_id);
				String otherPath = getStrRouteByStr(toRoute.segments, MAP_HIGHT
						+ MAP_SPACE + MAP_Y);
				// 商铺寻路

				System.out.println("otherPath toRoute.segments="
						+ toRoute.segments);
				System.out.println("otherPath=" + otherPath); // 当前楼层A到B之间的路径
				if (otherPath != null) {
					otherPath = left.position_x + "," + (left.position_y + MAP_Y)
							+ "#" + toleft.position_x + ","
							+ (toleft.position_y + MAP_HIGHT + MAP_SPACE + MAP_Y)
							+ "#" + otherPath;
				}
				System.out.println("otherPath=" + otherPath);
				ArrayList<String> otherArraylist = parsePath(otherPath);
				String mapPath = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(shopFloor.floor_id), MAP_HIGHT + MAP_SPACE + MAP_Y));
				// 添加地图
				MapPath map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT),
						mapPath1, mGesturePaint, arraylist, terminalFloor.floor_id);

				MapPath map1 = new MapPath(new RectF(0, MAP_HIGHT + MAP_SPACE + MAP_Y,
						MAP_WIDTH, MAP_HIGHT * 2 + MAP_SPACE + MAP_Y), mapPath,
						mGesturePaint, otherArraylist, shopFloor.floor_id);
				// map1 (shop floor, slot 1) is added before map (terminal floor, slot 0), which
				// keeps the last entry of maps in the top slot.
				maps.add(map1);

				Location tloc = locationDao.getById(terminal.location_id);
				termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y);

				maps.add(map);
				listener.setScorllHight(SF_HIGHT);
			} else {
				// now floor
				Location left = locationDao.getByFloorIdTypeId(
						terminal.floor_id, "3");
				if (left == null) {
					System.out.println("now left not found!");
					routeDao.close();
					locationDao.close();
					daofloor.close();
					shopDao.close();
					return;
				}
				Route route = routeDao.getByStartEnd(terminal.location_id,
						left.location_id);
				// Offset 976 puts the terminal-floor leg in slot 2. The appended left point at
				// offset 538 extends the line into slot 1, where the middle floor is drawn.
				String strSeg = getStrRouteByStr(route.segments, MAP_HIGHT * 2
						+ MAP_SPACE * 2 + MAP_Y);
				if (strSeg != null) {
					strSeg = strSeg + "#" + left.position_x + ","
							+ (left.position_y + MAP_HIGHT + MAP_SPACE + MAP_Y);
				}
				System.out.println("strSeg=" + strSeg);
				ArrayList<String> arraylist = parsePath(strSeg);
				String mapPath = Setting.SAVE_PATH + "floor/"
						+ terminalFloor.layout_file;
				// The slot 2 rectangle spans y 976 to 430 * 3 + 8 * 2 + 100 = 1406.
				MapPath map = new MapPath(new RectF(0, MAP_HIGHT * 2 + MAP_SPACE
						* 2 + MAP_Y, MAP_WIDTH, MAP_HIGHT * 3 + MAP_SPACE
						* 2 + MAP_Y), mapPath, mGesturePaint, arraylist,
						terminalFloor.floor_id);
				maps.add(map);

				Location tloc = locationDao.getById(terminal.location_id);
				termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_HIGHT * 2
						+ MAP_SPACE * 2 + MAP_Y);
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(terminalFloor.floor_id), MAP_HIGHT * 2
								+ MAP_SPACE * 2 + MAP_Y));

				// second floor
				Floor midFloor = daofloor
						.getFloorBylevel(shopFloor.level, shopFloor.floor_id);
				Location midleft = locationDao.getByFloorIdTypeId(
						midFloor.floor_id, "3");
				Location entranceA = locationDao.getByFloorIdTypeId(
						midFloor.floor_id, "6");
				Location entranceB = locationDao.getByFloorIdTypeId(
						shopFloor.floor_id, "6");
				Route midRoute = routeDao.getByStartEnd(midleft.location_id,
						entranceA.location_id);
				String midSeg = getStrRouteByStr(midRoute.segments, MAP_HIGHT
						+ MAP_SPACE + MAP_Y);
				if (midSeg != null) {
					midSeg = midSeg + "#" + entranceB.position_x + ","
							+ (entranceB.position_y + MAP_Y);
				}
				ArrayList<String> midarraylist = parsePath(midSeg);
				mapPath = Setting.SAVE_PATH + "floor/" + midFloor.layout_file;
				map = new MapPath(new RectF(0, MAP_HIGHT + MAP_SPACE + MAP_Y, MAP_WIDTH,
						MAP_HIGHT * 2 + MAP_SPACE + MAP_Y), mapPath, mGesturePaint,
						midarraylist, midFloor.floor_id);
				maps.add(map);
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(midFloor.floor_id), MAP_HIGHT + MAP_SPACE + MAP_Y));

				// third floor
				Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
						shop.location_id);
				String toSeg = null;
				if (toRoute != null) {
					toSeg = getStrRouteByStr(toRoute.segments, MAP_Y);

				}
				ArrayList<String> toArraylist = parsePath(toSeg);
				mapPath = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
				map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT),
						mapPath, mGesturePaint, toArraylist, shopFloor.floor_id);
				maps.add(map);
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(shopFloor.floor_id), MAP_Y));

			}
		}
		// 已经经过层数的判断，多个地图的数据也设置完成，就可以把资源都关闭了。断开dao引用
		routeDao.close();
		locationDao.close();
		daofloor.close();
		shopDao.close();
	}

	/**
	 * 向上寻路线所用
	 */
	public void InitDataUp() {
		// Uses the same slot layouts as InitDataDown, for a shop whose floor ordering is equal to
		// or above the terminal's. Two things differ: linking entrances come from
		// getEntranceByFloorid with "58", and when the shop floor has a type "3" location the
		// terminal floor takes slot 1 and the shop floor slot 0.
		DataSourceLocation locationDao = new DataSourceLocation(context);
		DataSourceRoute routeDao = new DataSourceRoute(context);
		DataSourceTerminal daoTerminal = new DataSourceTerminal(context);
		// 先获取到当前这台终端的fmt;
		String fmt_code = Setting.FMT_CODE;
		terminal = daoTerminal.getByFMT(fmt_code);
		daoTerminal.close();

		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor terminalFloor = daofloor.getById(terminal.floor_id);
		Floor shopFloor = daofloor.getById(shop.floor_id);
		DataSourceShop shopDao = new DataSourceShop(context);
		if (shop.floor_id.longValue() == terminalFloor.floor_id.longValue()) {
			// 开始地点和结束地在同一楼层
			Route route = routeDao.getByStartEnd(terminal.location_id,
					shop.location_id);
			String strSeg = null;
			if (route != null) {
				System.out.println("route.segment=" + route.segments);
				strSeg = getStrRouteByStr(route.segments, MAP_Y);
			}
			System.out.println("strSeg=" + strSeg);
			ArrayList<String> arraylist = parsePath(strSeg);
			String mapPath = Setting.SAVE_PATH + "floor/"
					+ terminalFloor.layout_file;
			MapPath  map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT),
					mapPath, mGesturePaint, arraylist, terminalFloor.floor_id);
			maps.add(map);

			Location tloc = locationDao.getById(terminal.location_id);
			termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y);
			listener.setScorllHight(SF_HIGHT);
			shopList.addAll(parseShopAreas(
					shopDao.getByFloorId(shop.floor_id), MAP_Y));

		} else if (shopFloor.level.equals(terminalFloor.level)) {

			// If either floor has no entrance found this way, this call closes its DAOs and adds
			// no map.
			Location entranceA = locationDao.getEntranceByFloorid(
					terminal.floor_id, "58");
			Location entranceB = locationDao.getEntranceByFloorid(shop.floor_id,
					"58");

			// 当前在一楼
			if (entranceA == null || entranceB == null) {
				routeDao.close();
				locationDao.close();
				daofloor.close();
				shopDao.close();
				return;
			}

			Route otherRoute = routeDao.getByStartEnd(terminal.location_id,
					entranceA.location_id);
			String strSeg = getStrRouteByStr(otherRoute.segments, MAP_HIGHT
					+ MAP_SPACE + MAP_Y);
			if (strSeg != null) {
				strSeg = strSeg + "#" + entranceB.position_x + ","
						+ (entranceB.position_y + MAP_Y);
			}
			System.out.println("strSeg=" + strSeg);
			ArrayList<String> arraylist = parsePath(strSeg);
			String mapPath = Setting.SAVE_PATH + "floor/"
					+ terminalFloor.layout_file;
			MapPath map = new MapPath(new RectF(0, MAP_HIGHT + MAP_SPACE + MAP_Y,
					MAP_WIDTH, MAP_HIGHT * 2 + MAP_SPACE + MAP_Y), mapPath,
					mGesturePaint, arraylist, terminalFloor.floor_id);
			maps.add(map);
			Location tloc = locationDao.getById(terminal.location_id);
			termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_HIGHT
					+ MAP_SPACE + MAP_Y);
			shopList.addAll(parseShopAreas(
					shopDao.getByFloorId(terminalFloor.floor_id), MAP_HIGHT
							+ MAP_SPACE + MAP_Y));

			Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
					shop.location_id);
			String otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
			ArrayList<String> otherArraylist = parsePath(otherPath);
			mapPath = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
			map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT), mapPath,
					mGesturePaint, otherArraylist, shopFloor.floor_id);
			maps.add(map);
			shopList.addAll(parseShopAreas(
					shopDao.getByFloorId(shopFloor.floor_id), MAP_Y));

		} else {

			Location toleft = locationDao.getByFloorIdTypeId(shop.floor_id, "3");
			if (toleft != null) {
				ArrayList<Location> lefts = locationDao.getLeftsByFloorId(
						terminal.floor_id, "3");
				if (lefts.size() == 0) {
					System.out.println("left not found!");
					return;
				}
				Location left = null;
				Route route = null;
				for (int i = 0; i < lefts.size(); i++) {
					left = lefts.get(i);
					route = routeDao.getByStartEnd(terminal.location_id,
							left.location_id);
					if (route != null) {
						break;
					}
				}
				String strSeg = null;
				if (route != null) {
					System.out.println("route.id=" + route.segments);
					strSeg = getStrRouteByStr(route.segments, MAP_HIGHT
							+ MAP_SPACE + MAP_Y);
				}
				// The toleft point at offset MAP_Y is appended, so the terminal-floor line in slot
				// 1 ends on the shop floor drawn in slot 0 above it.
				if (strSeg != null) {
					strSeg = strSeg
							+ "#"
							+ toleft.position_x
							+ ","
							+ (toleft.position_y + MAP_Y);
				}
				System.out.println("strSeg=" + strSeg);
				ArrayList<String> arraylist = parsePath(strSeg);
				String mapPath = Setting.SAVE_PATH + "floor/"
						+ terminalFloor.layout_file;
				MapPath map = new MapPath(new RectF(0, MAP_HIGHT + MAP_SPACE + MAP_Y,
						MAP_WIDTH, MAP_HIGHT * 2 + MAP_SPACE + MAP_Y), mapPath,
						mGesturePaint, arraylist, terminalFloor.floor_id);
				maps.add(map);
				Location tloc = locationDao.getById(terminal.location_id);
				termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_HIGHT
						+ MAP_SPACE + MAP_Y);
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(terminalFloor.floor_id), MAP_HIGHT
								+ MAP_SPACE + MAP_Y));

				toleft = locationDao.getLeftByCode(left.location_code,
						shop.floor_id, "3");

				Route toRoute = routeDao.getByStartEnd(toleft.location_id,
						shop.location_id);
				String otherPath = null;
				if (toRoute != null) {
					System.out.println("toRoute=" + toRoute.segments);
					otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
				}
				// The shop-floor path starts at the same toleft point, so its first drawn segment
				// begins where the terminal-floor line ended.
				if (otherPath != null) {
					otherPath = toleft.position_x + ","
							+ (toleft.position_y + MAP_Y) + "#" + otherPath;
					System.out.println("toRoute=" + otherPath);
				}
				ArrayList<String> otherArraylist = parsePath(otherPath);

				mapPath = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
				map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT),
						mapPath, mGesturePaint, otherArraylist,
						shopFloor.floor_id);
				maps.add(map);
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(shopFloor.floor_id), MAP_Y));
				listener.setScorllHight(SF_HIGHT);
			} else {
				// now floor
				Location left = locationDao.getByFloorIdTypeId(
						terminal.floor_id, "3");
				if (left == null) {
					System.out.println("now left not found!");
					routeDao.close();
					locationDao.close();
					daofloor.close();
					shopDao.close();
					return;
				}
				Route route = routeDao.getByStartEnd(terminal.location_id,
						left.location_id);
				String strSeg = getStrRouteByStr(route.segments, MAP_HIGHT * 2
						+ MAP_SPACE * 2 + MAP_Y);
				// Three-slot layout as in InitDataDown: terminal floor in slot 2, middle floor in
				// slot 1, shop floor in slot 0. midleft's point at offset 538 closes the
				// terminal-floor line.
				Floor midFloor = daofloor
						.getFloorBylevel(shopFloor.level, shopFloor.floor_id);
				Location midleft = locationDao.getByFloorIdTypeId(
						midFloor.floor_id, "3");
				if (strSeg != null) {
					strSeg = strSeg + "#" + midleft.position_x + ","
							+ (midleft.position_y + MAP_HIGHT + MAP_SPACE + MAP_Y);
				}
				System.out.println("strSeg=" + strSeg);
				ArrayList<String> arraylist = parsePath(strSeg);
				String mapPath = Setting.SAVE_PATH + "floor/"
						+ terminalFloor.layout_file;
				MapPath map = new MapPath(new RectF(0, MAP_HIGHT * 2 + MAP_SPACE
						* 2 + MAP_Y, MAP_WIDTH, MAP_HIGHT * 3 + MAP_SPACE
						* 2 + MAP_Y), mapPath, mGesturePaint, arraylist,
						terminalFloor.floor_id);
				maps.add(map);

				Location tloc = locationDao.getById(terminal.location_id);
				termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_HIGHT * 2
						+ MAP_SPACE * 2 + MAP_Y);
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(terminalFloor.floor_id), MAP_HIGHT
								* 2 + MAP_SPACE * 2 + MAP_Y));

				// second floor

				Location entranceA = locationDao.getEntranceByFloorid(
						midFloor.floor_id, "58");
				Location entranceB = locationDao.getEntranceByFloorid(
						shopFloor.floor_id, "58");
				Route midRoute = routeDao.getByStartEnd(midleft.location_id,
						entranceA.location_id);
				String midSeg = getStrRouteByStr(midRoute.segments, MAP_HIGHT
						+ MAP_SPACE + MAP_Y);
				if (midSeg != null) {
					midSeg = midSeg + "#" + entranceB.position_x + ","
							+ (entranceB.position_y + MAP_Y);
				}
				ArrayList<String> midarraylist = parsePath(midSeg);
				mapPath = Setting.SAVE_PATH + "floor/" + midFloor.layout_file;
				map = new MapPath(new RectF(0, MAP_HIGHT + MAP_SPACE + MAP_Y, MAP_WIDTH,
						MAP_HIGHT * 2 + MAP_SPACE + MAP_Y), mapPath, mGesturePaint,
						midarraylist, midFloor.floor_id);
				maps.add(map);
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(midFloor.floor_id), MAP_HIGHT
								+ MAP_SPACE + MAP_Y));

				// third floor
				Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
						shop.location_id);
				String toSeg = null;
				if (toRoute != null) {
					toSeg = getStrRouteByStr(toRoute.segments, MAP_Y);
				}
				// Prefixing entranceB makes the shop-floor route start at the point where the
				// middle-floor line ended.
				if (toSeg != null) {
					toSeg = entranceB.position_x + ","
							+ (entranceB.position_y + MAP_Y) + "#" + toSeg;
				}
				ArrayList<String> toArraylist = parsePath(toSeg);
				mapPath = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
				map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT),
						mapPath, mGesturePaint, toArraylist, shopFloor.floor_id);
				maps.add(map);
				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(shopFloor.floor_id), MAP_Y));

			}
		}

		// 已经经过层数的判断，多个地图的数据也设置完成，就可以把资源都关闭了。断开dao引用
		routeDao.close();
		locationDao.close();
		daofloor.close();
		shopDao.close();
	}

	/**
	 * Shifts each shop into the slot at offset y in place. It builds the region from the areas
	 * string, stores map_y for later route rebuilds, and takes x and y from the shop's location
	 * for the label and popup. Shops without a location keep their previous x and y. It returns
	 * the same list it was given.
	 */
	private List<Shop> parseShopAreas(List<Shop> list, int y) {
		DataSourceLocation locationDao = new DataSourceLocation(context);
		for (int i = 0; i < list.size(); i++) {
			Shop shop = list.get(i);
			shop.region = parseArea(shop.areas, y);
			shop.map_y = y; // 这里把地图的偏移量给记录下来+
			Location loc = locationDao.getById(shop.location_id);
			if (loc != null) {
				shop.x = loc.position_x;
				shop.y = loc.position_y + y; // lot位置
			}
		}
		locationDao.close();
		return list;
	}

	/**
	 * Builds the "x,y#x,y#..." point string for a route. segments is a comma-separated list of
	 * segment ids, and each segment adds its start point with distance added to y, so the route
	 * lands on the map slot at that offset. Returns null as soon as any segment id has no row, and
	 * every caller treats null as an empty path. Example: segments "4,9" with starts (10,20) and
	 * (10,80) and distance 538 give "10,558#10,618".
	 */
	private String getStrRouteByStr(String segments, int distance) {
		// An empty or non-numeric id makes Integer.valueOf throw, so segments must hold only
		// comma-separated numbers.
		String[] segIds = segments.split(",");
		StringBuffer bufRoute = new StringBuffer();
		DataSourceSegment segmentDao = new DataSourceSegment(context);
		for (int i = 0; i < segIds.length; i++) {
			Segment segment = segmentDao.getById(Integer.valueOf(segIds[i]).longValue());
			if (segment == null) {
				System.out.println("segid=" + segIds[i] + " is null");
				return null;
			}
			bufRoute.append(segment.x_start);
			bufRoute.append(",");
			bufRoute.append(segment.y_start.intValue() + distance);
			bufRoute.append("#");
		}
		segmentDao.close();

		// split always yields at least one id, and each id either appends a trailing "#" or
		// returns null, so there is always one "#" to drop here.
		return bufRoute.substring(0, bufRoute.length() - 1);
	}

	/**
	 * Entry point for a selected shop. It creates the marker and a fresh shopList, then compares
	 * floor ordering: a lower ordering for the shop means going down, and an equal or higher
	 * ordering means up. After the slots are built, it copies the label position of the matching
	 * shop from shopList into this.shop and puts the popup there. If the shop is not in the list,
	 * the popup is not updated.
	 */
	public void surfaceCreatedInit(Shop shop) {
		termianlLoc = new TermianlLoc(getResources(), R.drawable.here);
		this.shop = shop;
		shopList = new ArrayList<Shop>();
		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor shopfloor = daofloor.getById(shop.floor_id);

		DataSourceTerminal daoTerminal = new DataSourceTerminal(context);
		// 先获取到当前这台终端的fmt;
		String fmt_code = Setting.FMT_CODE;
		terminal = daoTerminal.getByFMT(fmt_code);
		daoTerminal.close();

		Floor terminalfloor = daofloor.getById(terminal.floor_id);
		daofloor.close();

		if (shopfloor.ordering < terminalfloor.ordering) {
			// 当前位置在上层，需要向下寻找楼梯去到商铺
			isGoDown = true;// 前往下路口
			InitDataDown();
		} else {
			isGoDown = false;// 不前往下路口
			InitDataUp();

		}

		for (int i = 0; i < shopList.size(); i++) {
			Shop tshop = shopList.get(i);
			if (tshop.shop_id.longValue() == shop.shop_id.longValue()) {// 把选择好的shop设置为自己
				this.shop.x = tshop.x;
				this.shop.y = tshop.y;
				popView.setValue(this.shop.name, this.shop.lot_no, this.shop.x,
						this.shop.y);
				break;
			}
		}

	}

	/**
	 * Splits "x,y#x,y" into points and expands each consecutive pair into one list with
	 * makeXYBy2Point. Null or a single point gives an empty list, and the last point itself is
	 * never in the result. For example, "0,100#0,120" yields 0.0,105.0, 0.0,110.0 and 0.0,115.0.
	 */
	private ArrayList<String> parsePath(String pathStr) {
		ArrayList<String> pathlist = new ArrayList<String>();
		if (pathStr != null) {
			String[] pathStrs = pathStr.split("#");
			for (int i = 0; i < pathStrs.length - 1; i++) {

				System.out.println(pathStrs[i]);
				String[] xy = pathStrs[i].split(",");
				float x1 = Float.parseFloat(xy[0]);
				float y1 = Float.parseFloat(xy[1]);
				xy = pathStrs[i + 1].split(",");
				float x2 = Float.parseFloat(xy[0]);
				float y2 = Float.parseFloat(xy[1]);
				System.out.println("makeXYBy2Point:" + x1 + "-" + y1 + "-" + x2
						+ "-" + y2);
				makeXYBy2Point(x1, y1, x2, y2, pathlist);
			}
		}
		return pathlist;

	}

	public void clearFacitly(int type) {
		if (lifeList != null) {
			lifeList.clear();
		}
	}

	/**
	 * Replaces the facility markers with every location matching itemid on each shown floor. The
	 * offset (size - i - 1) * (MAP_HIGHT + MAP_SPACE) + MAP_Y is the slot of maps.get(i): with
	 * three maps, index 0 gets 976, index 1 gets 538 and index 2 gets 100.
	 */
	public void showFacitly(int itemid) {
		if (lifeList == null) {
			lifeList = new ArrayList<Life>();
		} else {
			lifeList.clear();
		}
		DataSourceLocation daoLocation = new DataSourceLocation(context);
		int size = maps.size();
		for (int i = 0; i < size; i++) {
			MapPath mp = maps.get(i);
			List<Location> locations = daoLocation.getByFloorIdItemId(
					mp.floorid, itemid);
			for (int j = 0; j < locations.size(); j++) {
				Location loc = locations.get(j);
				lifeList
						.add(new Life(getResources(), R.drawable.mark,
								loc.position_x, loc.position_y + (size - i - 1)
										* MAP_HIGHT + (size - i - 1)
										* MAP_SPACE + MAP_Y, 6));

			}

		}
		daoLocation.close();
	}

	private void drawPath(Canvas canvas) {
		updatePath();
		canvas.drawPath(mPath, mGesturePaint);
	}

	/**
	 * 画地图(这里有对画路径的判断)
	 * 
	 * @param canvas
	 */
	private void drawMapPath(Canvas canvas) {
		// Draws each slot's image and background path, then the animated route wherever the
		// staging rule allows it. drawPathUp and drawPathDown return -1 for a map that is still
		// waiting, which fails the y > 0 test, so only a drawn map can trigger the single auto
		// scroll.
		int y; // 位置,
		for (int i = 0; i < maps.size(); ++i) {
			MapPath mp = maps.get(i);
			mp.drawMap(canvas);
			mp.drawBackgroupPath(canvas);
			if (isGoDown) {
				y = drawPathDown(i, mp, canvas);
			} else {
				y = drawPathUp(i, mp, canvas);	
			}
			if (isScroll) {
				// 自动移动到滚动焦点
				if (y > 0 && y < 500) {
					isScroll = false;
					listener.scrollFoucusUp(); //触发上下滚动
				}
			}
			
		}
	}
	
	/**
	 * Staging from index 0 onward: each later map draws its route only after the previous map's
	 * isdrawed becomes true, so the line appears map by map in list order.
	 */
	private int drawPathUp(int i, MapPath mp, Canvas canvas) {
		int y = -1;
		if (i == 0) {
			y = mp.drawPath(canvas);
		} else {
			MapPath mpOne = maps.get(i - 1);
			if (mpOne.isdrawed) {
				y = mp.drawPath(canvas);
			}
		}
		return y;
	}

	
	/**
	 * Mirror of drawPathUp: drawing starts at the last entry of maps, and each earlier entry waits
	 * for the one after it.
	 */
	private int drawPathDown(int i, MapPath mp, Canvas canvas) {
		int y = -1;
		if (i == maps.size() - 1) {
			y = mp.drawPath(canvas);
		} else {
			MapPath mpOne = maps.get(i + 1);
			if (mpOne.isdrawed) {
				y = mp.drawPath(canvas);
			}
		}
		return y;
	}

	/**
	 * Draws each shop name centred on its location x with the baseline 5 px below its y; shops
	 * whose areas gave no region get no label.
	 */
	private void drawShopArea(Canvas canvas) {

		if (shopList != null) {
			for (int i = 0; i < shopList.size(); i++) {
				Shop shop = shopList.get(i);
				Region r = shop.region;
				if ( r!=null) {
					r.getBoundaryPath();
					canvas.drawText(shop.name, shop.x, shop.y + 5, paintName);
				}
			}
		}

	}

	@SuppressLint("WrongCall")
	private void drawIamHere(Canvas canvas) {
		termianlLoc.onDraw(canvas);
	}

	private void drawShopPop(Canvas canvas) {
		if (popView.isShow) {
			popView.draw(canvas);
		}
	}

	@SuppressLint("WrongCall")
	private void drawFacilty(Canvas canvas) {
		if (lifeList != null) {
			for (int i = 0; i < lifeList.size(); i++) {
				Life life = lifeList.get(i);
				life.onDraw(canvas);
			}

		}
	}

	// 绘制一个路径

	private int pathNum = 0;
	float previousX = 0;
	float previousY = 0;

	private void updatePath() {
		if (pathNum == 0) {

			mPath.reset();
			previousX = 0;
			previousY = 0;
			if (pathlist != null && pathlist.size() > 0) {
				String[] xy = pathlist.get(pathNum).split(",");
				float x = Float.parseFloat(xy[0]);
				float y = Float.parseFloat(xy[1]);
				mPath.moveTo(x, y);
				pathNum++;
				previousX = x;
				previousY = y;
			}
		} else {

			if (pathlist != null && pathlist.size() > 0
					&& pathNum < pathlist.size()) {
				String[] xy = pathlist.get(pathNum).split(",");
				float x = Float.parseFloat(xy[0]);
				float y = Float.parseFloat(xy[1]);
				mPath.quadTo(previousX, previousY, x, y);
				previousX = x;
				previousY = y;
				if (isScroll) {
					if (y < 460) {
						isScroll = false;
						listener.scrollFoucusUp();
					}
				}
				pathNum++;
			}

		}
	}

	private ArrayList<String> pathlist = null;

	private void loadPath(ArrayList<String> pathList) {
	}

	/**
	 * Turns "x1,y1,x2,y2,..." into a closed polygon shifted down by mapy and returns it as a
	 * Region clipped to the polygon's bounds, for hit testing. j advances twice per pair, so the
	 * first pair becomes the moveTo. Fewer than two values gives null, and an odd count reads past
	 * the array and throws. For example, "0,0,10,0,10,10" with mapy 100 gives the triangle
	 * (0,100), (10,100), (10,110).
	 */
	private Region parseArea(String strArea, int mapy) {
		final Path path = new Path();
		String[] xy = strArea.split(",");
		if (xy.length > 1) {
			path.reset();
			for (int j = 0; j < xy.length; j++) {
				float x = Float.valueOf(xy[j]);
				float y = Float.valueOf(xy[++j]);
				if (j <= 1) {
					path.moveTo(x, y+mapy);
				} else {
					path.lineTo(x, y+mapy);
				}
			}
			path.close();
			RectF r = new RectF();
			path.computeBounds(r, true);
			Region area = new Region();
			area.setEmpty();
			area.setPath(path, new Region((int) r.left, (int) r.top,
					(int) r.right, (int) r.bottom));
			return area;
		} else {
			return null;
		}
	}

	// 子线程绘图
	class DrawThread extends Thread {
		private Canvas canvas;// 声明一个画布对象
		long deltaTime = 0;
		long tickTime = 0;

		/**
		 * Clears running and waits for run to return. The while body always runs once, so an
		 * interrupt only ends the wait early.
		 */
		public void stopThread() {
			running = false;
			boolean workIsNotFinish = true;
			while (workIsNotFinish) {
				try {
					join();
				} catch (InterruptedException e) {
				}
				workIsNotFinish = false;
			}
		}

		private boolean running = true;// 控制是否运行的标记位

		/**
		 * Each pass locks the whole surface under the sfh monitor and fills it white. When maps is
		 * non-empty it paints layers in this order, each on top of the last: maps and routes, shop
		 * names, the here marker, the popup, and facility markers. Exceptions go to the crash
		 * handler and the loop keeps running.
		 */
		@Override
		public void run() {
			tickTime = System.currentTimeMillis();
			while (running) {
				try {
					synchronized (sfh) {// 此同步代码块采用sfh作为同步锁

						// If lockCanvas returns null, drawColor throws and the catch records it;
						// finally then sees a null canvas and posts nothing.
						canvas = sfh.lockCanvas();// 获得并锁定画布 (全屏锁)
						canvas.drawColor(Color.WHITE);// 白色填充屏幕
						if (maps.size() > 0) {
							drawMapPath(canvas);
							drawShopArea(canvas);
							drawIamHere(canvas);
							drawShopPop(canvas);
							drawFacilty(canvas);
						} else {
							// 还没有地图时不等待，直接进入下一轮
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler crashHandler = CrashHandler.getInstance();
					crashHandler.saveCrashInfo2File(e);
				} finally {
					// 解锁画布并提交绘制内容
					if (canvas != null) {
						sfh.unlockCanvasAndPost(canvas);
					}
				}
				// Reached only after a drawn frame. The empty-map continue still runs finally, so
				// its canvas is posted, but it skips this pacing and repeats without sleeping.
				// tickTime is reset after the sleep, so the next delta covers only that frame's
				// work.
				deltaTime = System.currentTimeMillis() - tickTime;
				try {
					// Sleeps for the rest of the 30 ms period: a 12 ms frame sleeps 18 ms, and a
					// 40 ms frame sleeps 0.
					if (deltaTime < DRAW_INTERVAL) {
						Thread.sleep(DRAW_INTERVAL - deltaTime);
					} else {
						Thread.sleep(0);
					}
				} catch (Exception e) {
					CrashHandler crashHandler = CrashHandler.getInstance();
					crashHandler.saveCrashInfo2File(e);
				}
				tickTime = System.currentTimeMillis();
			}
		}
	}

}
