/*
 * Draws a vertical stack of up to three mall floor maps and animates a walking route from the
 * terminal's location to a chosen shop. surfaceCreatedInit loads the terminal and the target shop,
 * then picks InitDataDown or InitDataUp by comparing floor ordering; these build the MapPath
 * entries, the route point lists, the shop hit regions and the "here" marker position. Each floor
 * occupies a band MAP_HIGHT tall, starting at MAP_Y, with MAP_SPACE between bands, and every
 * stored coordinate is shifted into its floor's band. Routes are "x,y#x,y" strings built from
 * segment start points and densified by parsePath. DrawThread repaints everything about every
 * DRAW_INTERVAL ms, and tapping a shop recomputes the routes in place through reSetPathData.
 */
package com.valvoto.fmt_mall_haile;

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

/**
 * Registers itself as the SurfaceHolder callback so that surfaceCreated starts the render thread.
 * addListener and surfaceCreatedInit must run before touches or initialisation reach the listener,
 * because several paths call it without a null check.
 */
class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	Context context;

	/**
	 * Scroll height handed to listener.setScorllHight by some of the layout branches.
	 */
	static final int SF_HIGHT = 925;
	/**
	 * Band geometry: band k spans y from MAP_Y + k*(MAP_HIGHT+MAP_SPACE) for MAP_HIGHT pixels.
	 * That gives band 0 = 70..500, band 1 = 508..938 and band 2 = 946..1376; every route, shop and
	 * marker offset below is one of these starts.
	 */
	static final int MAP_Y = 70;
	static final int MAP_HIGHT = 430;
	static final int MAP_WIDTH = 1080;
	static final int MAP_SPACE = 8;
	/**
	 * Stays null until addListener is called; onTouchEvent, the InitData methods and the scroll
	 * triggers all dereference it.
	 */
	private MapActivity.Listener listener = null;
	Bitmap bitmap;
	private Shop shop;
	private TermianlLoc termianlLoc;
	private Terminal terminal;
	private PopUpView popView;
	/**
	 * Facility markers built by showFacitly and painted by drawFacilty; null until the first
	 * showFacitly call.
	 */
	private ArrayList<Life> lifeList;
	/**
	 * Shops of every displayed floor, with regions and label positions already shifted into their
	 * bands; onTouchEvent hit-tests them in this list order.
	 */
	private ArrayList<Shop> shopList;
	private final Path mPath = new Path();
	private final Paint mGesturePaint = new Paint();
	/**
	 * One-shot flag: the first route point that reaches the top band calls listener.scrollFoucusUp
	 * and clears it. Only one branch of reSetUpPath re-arms it.
	 */
	private boolean isScroll = true;
	boolean isDrawed = true;
	/**
	 * Set once in surfaceCreatedInit; it selects InitDataDown, reSetDownPath and drawPathDown over
	 * their Up counterparts.
	 */
	private boolean isGoDown = false;
	/**
	 * In every layout branch the maps are added from the lowest band on screen to the highest, so
	 * index 0 is the bottom band. showFacitly and the drawPath chaining rely on that order.
	 */
	private ArrayList<MapPath> maps;
	private SurfaceHolder sfh;
	private DrawThread drawThread;
	private static final int DRAW_INTERVAL = 30; // 刷新画面的时间间隔
	/**
	 * Sampling distance in pixels between generated route points in makeXYBy2Point.
	 */
	static final int STEP = 5;
	private Paint paintShop;
	private Paint bitPaint;
	private Paint paintName;
	/**
	 * Cursor into pathlist for updatePath; 0 means the path is restarted on the next call.
	 */
	private int pathNum = 0;
	private ArrayList<String> pathlist = null;
	/**
	 * Last point appended by updatePath, reused as the quadTo control point for the next one.
	 */
	float previousX = 0;
	float previousY = 0;

	public void addListener(MapActivity.Listener listener) {
		this.listener = listener;
	}

	/**
	 * maps starts empty, so the draw thread only posts blank white frames until an InitData method
	 * adds floors.
	 */
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		sfh = this.getHolder();
		sfh.addCallback(this);
		popView = new PopUpView(context, R.drawable.pop);
		mGesturePaint.setStyle(Paint.Style.STROKE);
		mGesturePaint.setAntiAlias(true);
		mGesturePaint.setStrokeWidth(4);
		mGesturePaint.setColor(Color.RED);

		paintShop = new Paint();
		paintShop.setColor(Color.GREEN);
		paintShop.setStyle(Paint.Style.FILL_AND_STROKE);
		paintShop.setAntiAlias(true);
		bitPaint = new Paint();

		maps = new ArrayList<MapPath>();
		// 画店面名
		paintName = new Paint();
		paintName.setTextSize(10);
		paintName.setColor(Color.BLACK);
		paintName.setTextAlign(Paint.Align.CENTER);
		paintName.setAntiAlias(true);// 锯齿不显示
		// SRC_ATOP keeps text only where the canvas already has opaque pixels, which DrawThread
		// ensures by clearing to white every frame.
		paintName.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_ATOP));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN hit-tests. The first shop in shopList whose region contains the point
		// wins, and the super result is returned either way, so a hit does not consume the event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// shopList is null until surfaceCreatedInit runs; returning false here stops the rest
			// of the gesture from being delivered.
			if (shopList == null) {
				return false;
			}
			for (int i = 0; i < shopList.size(); i++) {
				Shop nowShop = shopList.get(i);
				if (nowShop.region != null && nowShop.region.contains(x, y)) {
					System.out.println("nowShop.name=" + nowShop.name + "   "+nowShop.lot_no);
					// The popup is anchored at the shop's band-shifted position computed by
					// parseShopAreas.
					popView.setValue(nowShop.name, nowShop.lot_no, nowShop.x,
							nowShop.y);
					// 需要重新设置所有路线
					reSetPathData(nowShop);
					
					// Requires a listener registered through addListener, otherwise this throws.
					listener.updateAdapterData(nowShop);
					
					listener.autoComeBack();
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Clears every floor's route first, so floors not on the new route show none, then rebuilds
	 * into the band layout chosen at init. isGoDown is not re-evaluated for the new shop.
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

	// 当前楼层高===层高+空白
	private void reSetDownPath(Shop shop) {
		// Mirrors InitDataDown's band offsets but only replaces route lists through
		// MapPath.reSetData; maps and shopList are left untouched. getMapPathByFloorId returns
		// null for a floor that is not displayed.
		DataSourceLocation locationDao = new DataSourceLocation(context);
		DataSourceRoute routeDao = new DataSourceRoute(context);
		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor terminalFloor = daofloor.getById(terminal.floor_id);
		Floor shopFloor = daofloor.getById(shop.floor_id);

		if (shop.floor_id.longValue() == terminalFloor.floor_id.longValue()) {
			// 在同一楼层
			Route route = routeDao.getByStartEnd(terminal.location_id,
					shop.location_id);
			String strSeg = null;
			if (route != null) {
				// Uses shop.map_y, the band offset parseShopAreas stored for this shop, so the
				// route lands in the band where the shop itself was drawn.
				strSeg = getStrRouteByStr(route.segments, shop.map_y);
			}
			ArrayList<String> arraylist = parsePath(strSeg);
			MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
			mp.reSetData(arraylist);

		} else {
			// 不在同一楼层
			// _____________________________________________________________________
			if (shopFloor.level.equals(terminalFloor.level)) {
				// 在同楼栋，到电梯口
				Location entranceA = locationDao.getByFloorIdTypeId(
						terminal.floor_id, "6");// 获取出租户电梯门口
				Location entranceB = locationDao.getByFloorIdTypeId(
						shop.floor_id, "6");// 获取出租户电梯门口
				if (entranceA == null || entranceB == null) {
					routeDao.close();
					locationDao.close();
					daofloor.close();
					return;
				}

				Route otherRoute = routeDao.getByStartEnd(
						terminal.location_id, entranceA.location_id);
				// The terminal floor sits in band 1 (offset 508). The appended entranceB point
				// uses the band 0 offset, so the line climbs from the lower map into the upper
				// one.
				String strSeg = getStrRouteByStr(otherRoute.segments, MAP_Y
						+ MAP_HIGHT + MAP_SPACE); // 地图高度+间距+路线到当前地图底边的间距

				if (strSeg != null) {
					strSeg = strSeg + "#" + entranceB.position_x + ","
							+ (entranceB.position_y + MAP_Y);
				}
				System.out.println("strSeg=" + strSeg);
				ArrayList<String> arraylist = parsePath(strSeg);
				MapPath mp = getMapPathByFloorId(terminal.floor_id);
				mp.reSetData(arraylist);

				// 2楼到电梯口的路线
				Route toRoute = routeDao.getByStartEnd(entranceB.location_id,
						shop.location_id);
				// The shop floor is band 0, so its points get only MAP_Y added.
				String otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
				ArrayList<String> otherArraylist = parsePath(otherPath);

				MapPath mp1 = getMapPathByFloorId(shopFloor.floor_id);
				mp1.reSetData(otherArraylist);

			}
			// _____________________________________________________________________
			else {
				// 不在同楼栋,找到目标店所在楼栋1楼的步梯口
				Location toleft = locationDao.getByFloorIdTypeId(shop.floor_id,
						"3");
				if (toleft == null) {
					// 目标的楼层数组中不存在楼梯
					// 当前楼栋无楼梯则从1楼坐电梯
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
					// Terminal floor in band 2 (offset 946). The tail point left is shifted to
					// band 1, e.g. position_y 200 becomes 200+508 = 708.
					String strSeg = getStrRouteByStr(route.segments, MAP_Y
							+ MAP_HIGHT * 2 + MAP_SPACE * 2); // 地图高度+间距+路线到当前地图底边的间距
					if (strSeg != null) {
						strSeg = strSeg + "#" + left.position_x + ","
								+ (left.position_y + MAP_Y + MAP_HIGHT
										+ MAP_SPACE);
					}

					ArrayList<String> arraylist = parsePath(strSeg);
					MapPath mp = getMapPathByFloorId(terminal.floor_id);
					mp.reSetData(arraylist);

					// 目标层从1楼到目标店所在楼栋一楼的步梯口1楼
					Floor midFloor = daofloor.getFloorBylevel(shopFloor.level,
							shopFloor.floor_id);
					Location midleft = locationDao.getByFloorIdTypeId(
							midFloor.floor_id, "3");
					Location entranceA = locationDao.getByFloorIdTypeId(
							midFloor.floor_id, "6");// 获取出租户电梯门口
					Location entranceB = locationDao.getByFloorIdTypeId(
							shopFloor.floor_id, "6");// 获取出租户电梯门口

					String midSeg = getStrRouteByStr(routeDao.getByStartEnd(
							midleft.location_id, entranceA.location_id).segments,
							MAP_Y + MAP_HIGHT + MAP_SPACE); // 地图高度+间距+路线到当前地图底边的间距
					if (midSeg != null) {
						midSeg = midSeg + "#" + entranceB.position_x + ","
								+ (entranceB.position_y + MAP_Y);
					}
					ArrayList<String> midarraylist = parsePath(midSeg);
					MapPath mp1 = getMapPathByFloorId(midFloor.floor_id);
					mp1.reSetData(midarraylist);

					Route toRoute = routeDao.getByStartEnd(
							entranceB.location_id, shop.location_id);
					String toSeg = null;
					if (toRoute != null) {
						toSeg = getStrRouteByStr(toRoute.segments, MAP_Y);
					}
					ArrayList<String> toArraylist = parsePath(toSeg);
					MapPath mp2 = getMapPathByFloorId(shop.floor_id);
					mp2.reSetData(toArraylist);

				} else {
					// 目标的楼层数组中存在楼梯,当前层是否有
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
					// In this layout the terminal floor is band 0 and the shop floor band 1. The
					// shop route is prefixed with left (band 0) and toleft (band 1), so its line
					// starts at the terminal's point and steps down to the shop floor.
					String strSeg = getStrRouteByStr(route.segments, MAP_Y);
					ArrayList<String> arraylist = parsePath(strSeg);

					// 目标层从步梯到这层卖场，地图连着楼层数
					Route toRoute = routeDao.getByStartEnd(
							toleft.location_id, shop.location_id);
					String otherPath = null;
					if (toRoute != null) {
						otherPath = getStrRouteByStr(toRoute.segments, MAP_Y
								+ MAP_HIGHT + MAP_SPACE);
					}
					if (otherPath != null) {
						otherPath = left.position_x + ","
								+ (left.position_y + MAP_Y) + "#"
								+ toleft.position_x + ","
								+ (toleft.position_y + MAP_Y + MAP_HIGHT
										+ MAP_SPACE) + "#"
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
		}
		// Normal exit closes the three DAOs; each early return above closes them itself.
		routeDao.close();
		locationDao.close();
		daofloor.close();
	}

	/**
	 * Linear search comparing the int values of the two ids; returns null when no displayed map
	 * has that floor.
	 */
	private MapPath getMapPathByFloorId(Long floorid) {
		MapPath mp = null;
		for (int i = 0; i < maps.size(); i++) {
			mp = maps.get(i);
			if (mp.floorid.intValue() == floorid.intValue()) {
				return mp;
			}
		}
		return null;
	}

	// 当前楼层高===层高+空白
	private void reSetUpPath(Shop shop) {
		// floorSize is the index of the bottom band, whose offset is
		// floorSize*(MAP_HIGHT+MAP_SPACE)+MAP_Y. With two maps that is 438+70 = 508; with one map
		// it is 70.
		int floorSize = maps.size() - 1;
		DataSourceLocation locationDao = new DataSourceLocation(context);
		DataSourceRoute routeDao = new DataSourceRoute(context);
		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor terminalFloor = daofloor.getById(terminal.floor_id);
		Floor shopFloor = daofloor.getById(shop.floor_id);
		if (shop.floor_id.longValue() == terminalFloor.floor_id.longValue()) {

			Route route = routeDao.getByStartEnd(terminal.location_id,
					shop.location_id);
			String strSeg = null;
			if (route != null) {
				strSeg = getStrRouteByStr(route.segments, floorSize
						* MAP_HIGHT + (floorSize) * MAP_SPACE + MAP_Y);
			}
			ArrayList<String> arraylist = parsePath(strSeg);
			
			MapPath mp = getMapPathByFloorId(shop.floor_id);
			mp.reSetData(arraylist);

		} else {
			// Cross-floor routes are rebuilt only when both floors have a non-blank level;
			// otherwise the routes stay cleared from reSetPathData.
			if ((shopFloor.level != null && !shopFloor.level.trim().equals("") && terminalFloor.level != null && !terminalFloor.level.trim().equals(""))) {
				// 不在同一楼层
				if (shopFloor.level.equals(terminalFloor.level)) {
					// 在同楼栋
					Location entranceA = locationDao.getEntranceByFloorid(
							terminal.floor_id, "58");// 获取出租户电梯门口
					Location entranceB = locationDao.getEntranceByFloorid(
							shop.floor_id, "58");// 获取出租户电梯门口
					if (entranceA == null || entranceB == null) {
						routeDao.close();
						locationDao.close();
						daofloor.close();
						return;
					}

					Route otherRoute = routeDao.getByStartEnd(
							terminal.location_id, entranceA.location_id);
					String strSeg = getStrRouteByStr(otherRoute.segments, MAP_Y
							+ MAP_HIGHT + MAP_SPACE); // 地图高度+间距+路线到当前地图底边的间距
					if (strSeg != null) {
						strSeg = strSeg + "#" + entranceB.position_x + ","
								+ (entranceB.position_y + MAP_Y);
					}
					ArrayList<String> arraylist = parsePath(strSeg);

					MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
					mp.reSetData(arraylist);
					// 2楼到电梯门口
					Route toRoute = routeDao.getByStartEnd(
							entranceB.location_id, shop.location_id);
					// The shop-floor route is prefixed with entranceB so its drawing starts at the
					// entrance point.
					String otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
					if (otherPath != null) {
						otherPath = entranceB.position_x + ","
								+ (entranceB.position_y + MAP_Y) + "#" + otherPath;
					}
					ArrayList<String> otherArraylist = parsePath(otherPath);

					MapPath mp1 = getMapPathByFloorId(shopFloor.floor_id);
					mp1.reSetData(otherArraylist);

				} else {
					// 不在同楼栋,找到目标店所在楼栋1楼的步梯口
					Location toleft = locationDao.getByFloorIdTypeId(
							shop.floor_id, "3");
					if (toleft == null) {
						// 目标的楼层数组中不存在楼梯
						// 当前楼栋无楼梯则从1楼坐电梯
						Location left = locationDao.getByFloorIdTypeId(
								terminal.floor_id, "3");
						if (left == null) {
							System.out.println("now left not found!");
							
							routeDao.close();
							locationDao.close();
							daofloor.close();
							return;
						}
						// Re-arms the one-shot scroll so this new route scrolls the view again
						// when it reaches the top band.
						isScroll = true;
						// 1楼上1楼路线
						Route route = routeDao.getByStartEnd(
								terminal.location_id, left.location_id);
						String strSeg = getStrRouteByStr(route.segments,
								MAP_Y + MAP_HIGHT * 2 + MAP_SPACE * 2); 
						// 目标楼层往下找到和当前楼层同楼栋的楼层
						Floor midFloor = daofloor.getFloorBylevel(shopFloor.level, shopFloor.floor_id);
						// 通过步梯到1楼
						Location midleft = locationDao.getByFloorIdTypeId(
								midFloor.floor_id, "3");
						if (strSeg != null) {
							strSeg = strSeg
									+ "#"
									+ midleft.position_x
									+ ","
									+ (midleft.position_y + MAP_Y
											+ MAP_HIGHT + MAP_SPACE);
						}
						System.out.println("strSeg=" + strSeg);
						ArrayList<String> arraylist = parsePath(strSeg);
						MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
						mp.reSetData(arraylist);


						// 目标层从1楼到目标店所在楼栋一楼的步梯口1楼
						Location entranceA = locationDao.getEntranceByFloorid(
								midFloor.floor_id, "58");// 获取出租户电梯门口
						Location entranceB = locationDao.getEntranceByFloorid(
								shopFloor.floor_id, "58");// 获取出租户电梯门口

						String midSeg = getStrRouteByStr(routeDao
								.getByStartEnd(midleft.location_id,
										entranceA.location_id).segments, MAP_Y
								+ MAP_HIGHT + MAP_SPACE); // 地图高度+间距+路线到当前地图底边的间距
						if (midSeg != null) {
							midSeg = midSeg + "#" + entranceB.position_x + ","
									+ (entranceB.position_y + MAP_Y);
						}
						ArrayList<String> midarraylist = parsePath(midSeg);

						MapPath mp1 = getMapPathByFloorId(midFloor.floor_id);
						mp1.reSetData(midarraylist);

						Route toRoute = routeDao.getByStartEnd(
								entranceB.location_id, shop.location_id);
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

					} else {
						// 目标的楼层数组中都有楼梯
						// 当前楼栋有无楼梯
						Location left = locationDao.getByFloorIdTypeId(
								terminal.floor_id, "3");
						if (left == null) {
							System.out.println("now left not found!");
							
							routeDao.close();
							locationDao.close();
							daofloor.close();
							return;
						}
						Route route = routeDao.getByStartEnd(
								terminal.location_id, left.location_id);
						String strSeg = null;
						if (route != null) {
							// Terminal route in band floorSize; toleft and the shop-floor route in
							// band floorSize-1. With two maps these are 508 and 70.
							strSeg = getStrRouteByStr(route.segments,
									floorSize * MAP_HIGHT + (floorSize - 0)
											* MAP_SPACE + MAP_Y);
						}
						if (strSeg != null) {
							strSeg = strSeg
									+ "#"
									+ toleft.position_x
									+ ","
									+ (toleft.position_y + (floorSize - 1)
											* MAP_HIGHT
											+ (floorSize - 1)
											* MAP_SPACE + MAP_Y);
						}

						ArrayList<String> arraylist = parsePath(strSeg);
						MapPath mp = getMapPathByFloorId(terminalFloor.floor_id);
						mp.reSetData(arraylist);

						// 高楼层从步梯到这层卖场，地图连着楼层数
						Route toRoute = routeDao.getByStartEnd(
								toleft.location_id, shop.location_id);
						String otherPath = null;
						if (toRoute != null) {
							otherPath = getStrRouteByStr(toRoute.segments, (floorSize - 1)
									* MAP_HIGHT + (floorSize - 1)
									* MAP_SPACE + MAP_Y);
						}
						if (otherPath != null) {
							otherPath = toleft.position_x
									+ ","
									+ (toleft.position_y
											+ (floorSize - 1) * MAP_HIGHT + (floorSize - 1)
											* MAP_SPACE + MAP_Y)
									+ "#"
									+ otherPath;
						}

						ArrayList<String> otherArraylist = parsePath(otherPath);
						MapPath mp1 = getMapPathByFloorId(shopFloor.floor_id);
						mp1.reSetData(otherArraylist);
					}
				}
			}
		}
		routeDao.close();
		locationDao.close();
		daofloor.close();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Every surface creation starts a new DrawThread. surfaceDestroyed does not stop it; stopping
	 * is up to stopDrawThread.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawThread = new DrawThread();
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Blocks the caller until the thread's loop exits, so it must not be called from the
	 * DrawThread itself.
	 */
	public void stopDrawThread() {
		if (drawThread != null) {
			drawThread.stopThread();
		}
	}

	/**
	 * Appends evenly spaced "x,y" samples on the segment from (x1,y1) toward (x2,y2); the loops
	 * stop before reaching (x2,y2), so the end point is never added. Vertical and steep segments
	 * step along y, shallow ones along x.
	 */
	private void makeXYBy2Point(int x1, int y1, int x2, int y2,
			ArrayList<String> pathlist) {
		int i = 1;
		int loop = 0;
		// Vertical case: samples every STEP pixels after the start, e.g. y 100→120 gives 105, 110
		// and 115.
		if (x1 == x2) {
			i = (y2 > y1) ? 1 : -1;
			for (int y = y1; y != y2; y += i) {
				loop++;
				if (loop > STEP || loop == 0) {
					pathlist.add(x1 + "," + y);
					loop = 1;
				}
			}
		} else {
			// Ratio of absolute deltas; at or above 1, stepping y keeps x moving at most one pixel
			// per step.
			float slope = (float) Math.abs((y2 - y1)) / Math.abs((x2 - x1));
			System.out.println("makeXYBy2Point slope="+slope);
			if (slope >= 1) {
				// 遍历Y
				i = (y2 > y1) ? 1 : -1;
				// The loop counter is reset to 0 here, so samples fall every 6 pixels. For
				// (0,0)→(10,30), slope 3, this gives (1.67,5), (3.67,11) and so on.
				for (int y = y1; y != y2; y += i) {
					loop++;
					if (loop > STEP || loop == 0) {
						float x;
						if (x2 > x1) {
							x = x1 + Math.abs((y - y1)) / slope;
						} else {
							x = x1 - Math.abs((y - y1)) / slope;
						}
						pathlist.add(x + "," + y);
						loop = 0;
						System.out.println("xy="+x+","+y);
					}
				}
			} else {
				System.out.println("slope<1");
				// 遍历X
				i = (x2 > x1) ? 1 : -1;
				// The counter is checked before it is incremented, so the start itself is sampled,
				// then every 5 pixels. For (0,0)→(12,6), slope 0.5, this gives (0,0), (5,2.5) and
				// (10,5).
				for (float x = x1; x != x2; x += i) {
					if (loop > STEP || loop == 0) {
						float y = y1 + (y2 > y1 ? slope : -slope) * Math.abs(x - x1);
						pathlist.add(x + "," + y);
						loop = 1;
					}
					loop++;
				}
			}
		}
	}

	/**
	 * Used when the shop's floor has a lower ordering than the terminal's. Builds maps, shop
	 * regions and the marker in one of four layouts. shop, termianlLoc and shopList must already
	 * be set, as surfaceCreatedInit does.
	 */
	public void InitDataDown() {
		DataSourceLocation locationDao = new DataSourceLocation(context);
		DataSourceRoute routeDao = new DataSourceRoute(context);
		
		DataSourceTerminal daoTerminal = new DataSourceTerminal(context);
		
		String fmt_code = Setting.FMT_CODE;
		terminal = daoTerminal.getByFMT(fmt_code);
		daoTerminal.close();
		
		
		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor terminalFloor = daofloor.getById(terminal.floor_id);
		Floor shopFloor = daofloor.getById(shop.floor_id);
		DataSourceShop shopDao = new DataSourceShop(context);

		// Same floor: a single map in band 0, with the route and shops offset by MAP_Y only.
		if (shop.floor_id.longValue() == terminalFloor.floor_id.longValue()) {
			
			Route route = routeDao.getByStartEnd(terminal.location_id,
					shop.location_id);
			String strSeg = null;
			if (route != null) {
			
				strSeg = getStrRouteByStr(route.segments, MAP_Y);
			}
			ArrayList<String> arraylist = parsePath(strSeg);
			String mapPath = Setting.SAVE_PATH + "floor/" + terminalFloor.layout_file;
			
			MapPath map1 = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y+MAP_HIGHT), mapPath, mGesturePaint, arraylist,terminalFloor.floor_id);
			maps.add(map1);

			Location tloc = locationDao.getById(terminal.location_id);
			termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y);

			listener.setScorllHight(SF_HIGHT);

			shopList.addAll(parseShopAreas(shopDao.getByFloorId(shop.floor_id),MAP_Y));

		} else {
			// Same level: the terminal floor goes in band 1 below the shop floor in band 0.
			if (shopFloor.level.equals(terminalFloor.level)) {
				// 在同楼栋
				Location entranceA = locationDao.getByFloorIdTypeId(terminal.floor_id, "6");// 获取出租户电梯门口
				Location entranceB = locationDao.getByFloorIdTypeId(shop.floor_id, "6");// 获取出租户电梯门口
				if (entranceA == null || entranceB == null) {
					routeDao.close();
					locationDao.close();
					daofloor.close();
					shopDao.close();
					return;
				}
				
				Route otherRoute = routeDao.getByStartEnd(terminal.location_id,entranceA.location_id);
				String strSeg = getStrRouteByStr(otherRoute.segments, MAP_Y+ MAP_HIGHT + MAP_SPACE); // 地图高度+间距+路线到当前地图底边的间距
				if (strSeg != null) {
					strSeg = strSeg + "#" + entranceB.position_x+ ","+ (entranceB.position_y + MAP_Y);
				}
				
				System.out.println("strSeg=" + strSeg);
				ArrayList<String> arraylist = parsePath(strSeg);
				String mapPath = Setting.SAVE_PATH + "floor/" + terminalFloor.layout_file;
				MapPath map1 = new MapPath(new RectF(0, MAP_Y + MAP_HIGHT + MAP_SPACE, MAP_WIDTH, MAP_Y + MAP_HIGHT * 2 + MAP_SPACE), 
									mapPath, mGesturePaint, arraylist,terminalFloor.floor_id);
				maps.add(map1);

				Location tloc = locationDao.getById(terminal.location_id);
				// The marker gets the same offset as the terminal floor's route, so it sits on the
				// route start.
				termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y+ MAP_HIGHT + MAP_SPACE);

				shopList.addAll(parseShopAreas(shopDao.getByFloorId(terminalFloor.floor_id),
						MAP_Y + MAP_HIGHT + MAP_SPACE));

				// 2楼到电梯口的路线
				Route toRoute = routeDao.getByStartEnd(entranceB.location_id,shop.location_id);
				String otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
				ArrayList<String> otherArraylist = parsePath(otherPath);
				String mapPath2 = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
				MapPath map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y+ MAP_HIGHT),
						mapPath2, mGesturePaint, otherArraylist,shopFloor.floor_id);
				
				maps.add(map);

				shopList.addAll(parseShopAreas(shopDao.getByFloorId(shopFloor.floor_id),MAP_Y));

			} else {
				// 不在同楼栋,找到目标店所在楼栋1楼的步梯口
				Location toleft = locationDao.getByFloorIdTypeId(shop.floor_id, "3");
				if (toleft == null) {
					// 目标的楼层数组中不存在楼梯
					// 当前楼栋无楼梯则从1楼坐电梯
					Location left = locationDao.getByFloorIdTypeId(terminal.floor_id, "3");
					if (left == null) {
						System.out.println("now left not found!");
						routeDao.close();
						locationDao.close();
						daofloor.close();
						shopDao.close();
						return;
					}
					
					Route route = routeDao.getByStartEnd(terminal.location_id,left.location_id);
					String strSeg = getStrRouteByStr(
							route.segments, MAP_Y + MAP_HIGHT * 2 + MAP_SPACE * 2); // 地图高度+间距+路线到当前地图底边的间距
					if (strSeg != null) {
						strSeg = strSeg + "#" + left.position_x + ","
								+ (left.position_y + MAP_Y + MAP_HIGHT
										+ MAP_SPACE);
					}
					
					System.out.println("strSeg=" + strSeg);
					ArrayList<String> arraylist = parsePath(strSeg);
					
					String mapPath2 = Setting.SAVE_PATH + "floor/" + terminalFloor.layout_file;
					MapPath map2 = new MapPath(new RectF(0, 
							MAP_Y + MAP_HIGHT * 2 + MAP_SPACE * 2, 
							MAP_WIDTH, MAP_Y + MAP_HIGHT * 3 + MAP_SPACE * 2), 
									mapPath2, mGesturePaint, arraylist,terminalFloor.floor_id);
					
					maps.add(map2);
					
					Location tloc = locationDao.getById(terminal.location_id);
					termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y
													+ MAP_HIGHT * 2 + MAP_SPACE * 2);
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(terminalFloor.floor_id),
										MAP_Y + MAP_HIGHT * 2 + MAP_SPACE * 2));

					/**1、找到目标2层中和当前楼层相同大楼的楼层*/
					Floor midFloor = daofloor.getFloorBylevel(shopFloor.level,shopFloor.floor_id);

					// 通过步梯到1楼
					Location midleft = locationDao.getByFloorIdTypeId(midFloor.floor_id, "3");
					
					// entranceA and entranceB are used without null checks in this branch, unlike
					// the same-level branch.
					Location entranceA = locationDao.getByFloorIdTypeId(midFloor.floor_id, "6");
					// 获取出租户电梯门口
					Location entranceB = locationDao.getByFloorIdTypeId(shopFloor.floor_id,"6");// 获取出租户电梯门口
					
					Route midRoute = routeDao.getByStartEnd(midleft.location_id,entranceA.location_id);
					String midSeg = getStrRouteByStr(midRoute.segments, MAP_Y + MAP_HIGHT + MAP_SPACE); // 地图高度+间距+路线到当前地图底边的间距
					
					if (midSeg != null) {
						midSeg = midSeg + "#" + entranceB.position_x + ","+ (entranceB.position_y + MAP_Y);
					}
					
					ArrayList<String> midarraylist = parsePath(midSeg);
					
					String mapPath1 = Setting.SAVE_PATH + "floor/" + midFloor.layout_file;
					MapPath map1 = new MapPath(new RectF(0, MAP_Y + MAP_HIGHT + MAP_SPACE, MAP_WIDTH, MAP_Y + MAP_HIGHT * 2 + MAP_SPACE), 
									mapPath1, mGesturePaint, midarraylist,midFloor.floor_id);
					
					maps.add(map1);
					
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(midFloor.floor_id),
							MAP_Y + MAP_HIGHT + MAP_SPACE));

					Route toRoute = routeDao.getByStartEnd(entranceB.location_id,shop.location_id);
					String toSeg = null;
					if (toRoute != null) {
						toSeg = getStrRouteByStr(toRoute.segments, MAP_Y);
					}
					ArrayList<String> toArraylist = parsePath(toSeg);
					
					String mapPath = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
					MapPath map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y+ MAP_HIGHT),
							mapPath, mGesturePaint, toArraylist,shopFloor.floor_id);
					maps.add(map);
					
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(shopFloor.floor_id),MAP_Y));

				} else {
					// 目标的楼层数组中存在楼梯,当前层是否有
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
					
					Route route = routeDao.getByStartEnd(terminal.location_id,left.location_id);
					String strSeg = null;
					if (route != null) {
						strSeg = getStrRouteByStr(route.segments, MAP_Y);
					}
					
					System.out.println("strSeg=" + strSeg);
					ArrayList<String> arraylist = parsePath(strSeg);
					String mapPath1 = Setting.SAVE_PATH + "floor/"+ terminalFloor.layout_file;
					
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(terminalFloor.floor_id),MAP_Y));

					Route toRoute = routeDao.getByStartEnd(toleft.location_id,shop.location_id);
					String otherPath = null;
					if (toRoute != null) {
						otherPath = getStrRouteByStr(toRoute.segments, MAP_Y
								+ MAP_HIGHT + MAP_SPACE);
						
						System.out.println("otherPath toRoute.segments="+toRoute.segments);
						System.out.println("otherPath="+otherPath);
					}
					if (otherPath != null) {
						otherPath = left.position_x + ","
								+ (left.position_y + MAP_Y) + "#"
								+ toleft.position_x + ","
								+ (toleft.position_y + MAP_Y + MAP_HIGHT
										+ MAP_SPACE) + "#"
								+ otherPath;
					}
					
					System.out.println("otherPath=" + otherPath);
					ArrayList<String> otherArraylist = parsePath(otherPath);
					String mapPath2 = Setting.SAVE_PATH + "floor/" + shopFloor.layout_file;
					
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(shopFloor.floor_id),MAP_Y+MAP_HIGHT+MAP_SPACE));
					
					MapPath map1 = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y+ MAP_HIGHT),mapPath1, mGesturePaint, arraylist,terminalFloor.floor_id);
					MapPath map = new MapPath(new RectF(0, MAP_Y + MAP_HIGHT+ MAP_SPACE, MAP_WIDTH, MAP_Y + MAP_HIGHT * 2 + MAP_SPACE),
												mapPath2, mGesturePaint,otherArraylist,shopFloor.floor_id);
					// Added before map1 so that maps still runs from the lower band (the shop
					// floor here) to the upper band.
					maps.add(map);

					// 设置当前位置
					Location tloc = locationDao.getById(terminal.location_id);
					termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y);

					maps.add(map1);
					listener.setScorllHight(SF_HIGHT);
				}
			}
		}
		routeDao.close();
		locationDao.close();
		daofloor.close();
		shopDao.close();
	}

	/**
	 * Used when the shop floor's ordering is equal to or above the terminal's. Same four layouts
	 * as InitDataDown, but cross-floor layouts require non-blank levels and find entrances with
	 * getEntranceByFloorid("58").
	 */
	public void InitDataUp() {
		DataSourceLocation locationDao = new DataSourceLocation(context);
		DataSourceRoute routeDao = new DataSourceRoute(context);
		DataSourceTerminal daoTerminal = new DataSourceTerminal(context);
		String fmt_code = Setting.FMT_CODE;
		terminal = daoTerminal.getByFMT(fmt_code);
		daoTerminal.close();
		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor terminalFloor = daofloor.getById(terminal.floor_id);
		Floor shopFloor = daofloor.getById(shop.floor_id);
		DataSourceShop shopDao = new DataSourceShop(context);

		if (shop.floor_id.longValue() == terminalFloor.floor_id.longValue()) {
			Route route = routeDao.getByStartEnd(terminal.location_id,
					shop.location_id);
			String strSeg = null;
			if (route != null) {
				System.out.println("route.segment="+route.segments);
				strSeg = getStrRouteByStr(route.segments, MAP_Y);
			}
			System.out.println("strSeg=" + strSeg);
			ArrayList<String> arraylist = parsePath(strSeg);
			String mapPath = Setting.SAVE_PATH + "floor/" + terminalFloor.layout_file;
			MapPath map1 = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y
					+ MAP_HIGHT), mapPath, mGesturePaint, arraylist,terminalFloor.floor_id);
			maps.add(map1);

			Location tloc = locationDao.getById(terminal.location_id);
			termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y);

			listener.setScorllHight(SF_HIGHT);

			shopList.addAll(parseShopAreas(shopDao.getByFloorId(shop.floor_id),
					MAP_Y));

		} else {
			// 不在同一楼层
			if (shopFloor.level == null || shopFloor.level.trim().equals("") || terminalFloor.level == null || terminalFloor.level.trim().equals("")) {
				routeDao.close();
				locationDao.close();
				daofloor.close();
				shopDao.close();
				return;
			}
			if (shopFloor.level.equals(terminalFloor.level)) {
				// 在同楼栋
				Location entranceA = locationDao.getEntranceByFloorid(
						terminal.floor_id, "58");// 获取出租户电梯门口
				Location entranceB = locationDao.getEntranceByFloorid(
						shop.floor_id, "58");// 获取出租户电梯门口
				if (entranceA == null || entranceB == null) {
					routeDao.close();
					locationDao.close();
					daofloor.close();
					shopDao.close();
					return;
				}
				
				Route otherRoute = routeDao.getByStartEnd(terminal.location_id,entranceA.location_id);
				String strSeg = getStrRouteByStr(otherRoute.segments, MAP_Y+ MAP_HIGHT + MAP_SPACE);// 地图高度+间距+路线到当前地图底边的间距
				if (strSeg != null) {
					strSeg = strSeg + "#" + entranceB.position_x + ","+ (entranceB.position_y + MAP_Y);
				}
				System.out.println("strSeg=" + strSeg);
				ArrayList<String> arraylist = parsePath(strSeg);

				String mapPath = Setting.SAVE_PATH + "floor/"+ terminalFloor.layout_file;
				MapPath map1 = new MapPath(new RectF(0, MAP_Y + MAP_HIGHT
						+ MAP_SPACE, MAP_WIDTH, MAP_Y + MAP_HIGHT * 2
						+ MAP_SPACE), mapPath, mGesturePaint, arraylist,
						terminalFloor.floor_id);
				maps.add(map1);

				Location tloc = locationDao.getById(terminal.location_id);
				termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y
						+ MAP_HIGHT + MAP_SPACE);

				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(terminalFloor.floor_id),MAP_Y + MAP_HIGHT + MAP_SPACE));

				// 2楼到电梯口
				Route toRoute = routeDao.getByStartEnd(entranceB.location_id,shop.location_id);
				String otherPath = getStrRouteByStr(toRoute.segments, MAP_Y);
				if (otherPath != null) {
					// Prefixing entranceB makes the shop-floor line start at the entrance that the
					// terminal-floor route ends on.
					otherPath = entranceB.position_x + ","
							+ (entranceB.position_y + MAP_Y) + "#" + otherPath;
				}
				ArrayList<String> otherArraylist = parsePath(otherPath);

				String mapPath2 = Setting.SAVE_PATH + "floor/"+ shopFloor.layout_file;
				MapPath map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y+ MAP_HIGHT), mapPath2,
						mGesturePaint, otherArraylist, shopFloor.floor_id);
				maps.add(map);

				shopList.addAll(parseShopAreas(
						shopDao.getByFloorId(shopFloor.floor_id), MAP_Y));

				listener.setScorllHight(SF_HIGHT);
			} else {
				// 不在同楼栋,找到目标店所在楼栋1楼的步梯口
				Location toleft = locationDao.getByFloorIdTypeId(shop.floor_id,
						"3");
				if (toleft == null) {
					// 目标的楼层数组中不存在楼梯
					// 当前楼栋无楼梯则从1楼坐电梯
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
					
					Route route = routeDao.getByStartEnd(terminal.location_id,left.location_id);
					String strSeg = getStrRouteByStr(route.segments, MAP_Y + MAP_HIGHT * 2 + MAP_SPACE * 2); // 地图高度+间距+路线到当前地图底边的间距

					Floor midFloor = daofloor.getFloorBylevel(shopFloor.level,shopFloor.floor_id);
					Location midleft = locationDao.getByFloorIdTypeId(
							midFloor.floor_id, "3");
					if (strSeg != null) {
						strSeg = strSeg + "#" + midleft.position_x + ","+ (midleft.position_y + MAP_Y + MAP_HIGHT + MAP_SPACE);// 地图高度+间距+路线到当前地图底边的间距
					}
					
					System.out.println("strSeg=" + strSeg);
					ArrayList<String> arraylist = parsePath(strSeg);
					String mapPath2 = Setting.SAVE_PATH + "floor/"+ terminalFloor.layout_file;
					MapPath map2 = new MapPath(new RectF(0, MAP_Y + MAP_HIGHT * 2
									+ MAP_SPACE * 2, MAP_WIDTH, 
									MAP_Y + MAP_HIGHT * 3 + MAP_SPACE * 2),
									mapPath2, mGesturePaint, arraylist,terminalFloor.floor_id);
					maps.add(map2);
					Location tloc = locationDao.getById(terminal.location_id);// 设置当前位置
					termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y
									+ MAP_HIGHT * 2 + MAP_SPACE * 2);
					
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(terminalFloor.floor_id),
									MAP_Y + MAP_HIGHT * 2 + MAP_SPACE * 2));
					

					Location entranceA = locationDao.getEntranceByFloorid(midFloor.floor_id,"58");// 获取出租户电梯门口
					Location entranceB = locationDao.getEntranceByFloorid(shopFloor.floor_id,"58");// 获取出租户电梯门口

					Route midRoute = routeDao.getByStartEnd(midleft.location_id,entranceA.location_id);
					String midSeg = getStrRouteByStr(midRoute.segments,MAP_Y + MAP_HIGHT + MAP_SPACE); // 地图高度+间距+路线到当前地图底边的间距
					if (midSeg != null) {
						midSeg = midSeg + "#" + entranceB.position_x + ","+(entranceB.position_y + MAP_Y);
					}
					ArrayList<String> midarraylist = parsePath(midSeg);

					String mapPath1 = Setting.SAVE_PATH + "floor/"+ midFloor.layout_file;
					MapPath map1 = new MapPath(new RectF(0, MAP_Y + MAP_HIGHT + MAP_SPACE,
									MAP_WIDTH, MAP_Y + MAP_HIGHT * 2 + MAP_SPACE),
									mapPath1, mGesturePaint, midarraylist,midFloor.floor_id);
					maps.add(map1);
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(midFloor.floor_id),MAP_Y + MAP_HIGHT + MAP_SPACE));

					Route toRoute = routeDao.getByStartEnd(entranceB.location_id,shop.location_id);
					String toSeg = null;
					if (toRoute != null) {
						toSeg = getStrRouteByStr(toRoute.segments, MAP_Y);
					}
					if (toSeg != null) {
						toSeg = entranceB.position_x + ","+ (entranceB.position_y + MAP_Y) + "#" + toSeg;
					}
					ArrayList<String> toArraylist = parsePath(toSeg);

					String mapPath = Setting.SAVE_PATH + "floor/"+ shopFloor.layout_file;
					MapPath map = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y+ MAP_HIGHT), mapPath,
							mGesturePaint, toArraylist, shopFloor.floor_id);
					maps.add(map);

					shopList.addAll(parseShopAreas(shopDao.getByFloorId(shopFloor.floor_id),MAP_Y));

				} else {
					// 目标的楼层数组中都有楼梯
					// 当前楼栋有无楼梯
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
					
					Route route = routeDao.getByStartEnd(terminal.location_id,left.location_id);
					String strSeg = null;
					if (route != null) {
						// The terminal floor is band 1, and the toleft point and the shop-floor
						// route are band 0.
						strSeg = getStrRouteByStr(route.segments, MAP_Y+ MAP_HIGHT + MAP_SPACE);
					}
					if (strSeg != null) {
						strSeg = strSeg+ "#"+ toleft.position_x+ "," + (toleft.position_y + 0+ 0+ MAP_Y);
					}
					
					System.out.println("strSeg=" + strSeg);
					ArrayList<String> arraylist = parsePath(strSeg);
					String mapPath1 = Setting.SAVE_PATH + "floor/"+ terminalFloor.layout_file;
					MapPath map1 = new MapPath(new RectF(0, MAP_Y + MAP_HIGHT + MAP_SPACE, MAP_WIDTH, 
							MAP_Y + MAP_HIGHT * 2 + MAP_SPACE), mapPath1, mGesturePaint,
								arraylist,terminalFloor.floor_id);
					
					maps.add(map1);
					
					Location tloc = locationDao.getById(terminal.location_id);// 设置当前位置
					termianlLoc.setXY(tloc.position_x, tloc.position_y + MAP_Y+ MAP_HIGHT + MAP_SPACE);
					
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(terminalFloor.floor_id),
							MAP_Y + MAP_HIGHT + MAP_SPACE));

					Route toRoute = routeDao.getByStartEnd(toleft.location_id,shop.location_id);
					String otherPath = null;
					if (toRoute != null) {
						otherPath = getStrRouteByStr(toRoute.segments,MAP_Y);
					}
					if (otherPath != null) {
						otherPath = toleft.position_x + ","+ (toleft.position_y + 0 + 0 + MAP_Y) + "#"+ otherPath;
					}
					ArrayList<String> otherArraylist = parsePath(otherPath);
					String mapPath2 = Setting.SAVE_PATH + "floor/"+ shopFloor.layout_file;
					MapPath map2 = new MapPath(new RectF(0, MAP_Y, MAP_WIDTH, MAP_Y + MAP_HIGHT), mapPath2,
									mGesturePaint, otherArraylist, shopFloor.floor_id);
					
					maps.add(map2);
					
					shopList.addAll(parseShopAreas(shopDao.getByFloorId(shopFloor.floor_id),MAP_Y));

					listener.setScorllHight(SF_HIGHT);
				}
			}
		}
		routeDao.close();
		locationDao.close();
		daofloor.close();
		shopDao.close();
	}

	/**
	 * Mutates each shop in place, setting its region, its map_y band offset and its label x/y from
	 * its location plus the offset, then returns the same list. Shops whose location is missing
	 * keep their previous x and y.
	 */
	private List<Shop> parseShopAreas(List<Shop> list, int y) {
		DataSourceLocation locationDao = new DataSourceLocation(context);
		for (int i = 0; i < list.size(); i++) {
			Shop shop = list.get(i);
			shop.region = parseArea(shop.areas, y);
			shop.map_y = y;
			Location loc = locationDao.getById(shop.location_id);
			if (loc != null) {
				shop.x = loc.position_x;
				shop.y = loc.position_y+y;
			}

		}
		locationDao.close();
		return list;
	}

	/**
	 * Turns a comma list of segment ids into "x,y#x,y…" using each segment's start point, with y
	 * shifted by the band offset. For example, ids "4,9" with starts (100,200) and (150,200) at
	 * distance 508 give "100,708#150,708". A non-numeric id throws NumberFormatException.
	 */
	private String getStrRouteByStr(String segments, int distance) {
		String[] segIds = segments.split(",");
		StringBuffer bufRoute = new StringBuffer();

		DataSourceSegment segmentDao = new DataSourceSegment(context);
		
		for (int i = 0; i < segIds.length; i++) {
			Segment segment = segmentDao.getById(Integer.valueOf(segIds[i]
					.trim()).longValue());
			// A single missing segment makes the whole route null, which parsePath turns into an
			// empty point list.
			if(segment == null){
				System.out.println("segid="+segIds[i]+" is null");
				return null;
			}
			bufRoute.append(segment.x_start);
			bufRoute.append(",");
			bufRoute.append(segment.y_start + distance);
			bufRoute.append("#");
		}
		
	
		// 关闭dao
		segmentDao.close();
		// Drops the trailing '#' left after the last point.
		return bufRoute.substring(0, bufRoute.length() - 1);
	}

	/**
	 * Order matters: termianlLoc and shopList must exist before InitDataDown/InitDataUp write to
	 * them, and shopList must be filled before the matching loop below.
	 */
	public void surfaceCreatedInit(Shop shop) {
		termianlLoc = new TermianlLoc(getResources(), R.drawable.here);
		this.shop = shop;
		shopList = new ArrayList<Shop>();
		DataSourceFloor daofloor = new DataSourceFloor(context);
		Floor shopfloor = daofloor.getById(shop.floor_id);
		DataSourceTerminal daoTerminal = new DataSourceTerminal(context);
		String fmt_code = Setting.FMT_CODE;
		terminal = daoTerminal.getByFMT(fmt_code);
		daoTerminal.close();
		
		Floor terminalfloor = daofloor.getById(terminal.floor_id);
		daofloor.close();
		
		// Equal ordering, including the same floor, takes the Up path.
		if (shopfloor.ordering < terminalfloor.ordering) {
			isGoDown = true;
			InitDataDown();
		} else {
			isGoDown = false;
			InitDataUp();
		}
		// 查找mShop在shopList的位置
		for (int i = 0; i < shopList.size(); i++) {
			Shop tshop = shopList.get(i);
			if (tshop.shop_id.longValue() == shop.shop_id.longValue()) {
				// Copies the band-shifted coordinates from the entry parseShopAreas processed,
				// matched by shop_id, so the popup lines up with the drawn map.
				this.shop.x = tshop.x;
				this.shop.y = tshop.y;
				popView.setValue(this.shop.name, this.shop.lot_no, this.shop.x, this.shop.y);
				break;
			}
		}
	}

	/**
	 * Splits on '#' and samples each consecutive pair, so n points give n-1 sampled segments. A
	 * single point or a null string gives an empty list. For example, "0,0#0,20" yields 0,5, 0,10
	 * and 0,15.
	 */
	private ArrayList<String> parsePath(String pathStr) {

		ArrayList<String> pathlist = new ArrayList<String>();
		if (pathStr == null) {
			return pathlist;
		}
		String[] pathStrs = pathStr.split("#");
		for (int i = 0; i < pathStrs.length - 1; i++) {
			System.out.println((pathStrs[i]));
			String[] xy = pathStrs[i].split(",");
			float x1 = Float.parseFloat(xy[0]);
			float y1 = Float.parseFloat(xy[1]);

			xy = pathStrs[i + 1].split(",");
			float x2 = Float.parseFloat(xy[0]);
			float y2 = Float.parseFloat(xy[1]);
			System.out.println("makeXYBy2Point:"+x1+"-"+y1+"-"+x2+"-"+y2);
			makeXYBy2Point((int) x1, (int) y1, (int) x2, (int) y2, pathlist);
		}

		return pathlist;
	}

	/**
	 * The type argument is ignored; all markers are removed.
	 */
	public void clearFacitly(int type) {
		if (lifeList != null) {
			lifeList.clear();
		}
	}

	/**
	 * Places a marker for each location carrying itemid on every displayed floor, shifted into
	 * that map's band. Since index 0 is the bottom band, with three maps i=0 gets 2*(430+8)+70 =
	 * 946.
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
				lifeList.add(new Life(getResources(), R.drawable.mark,
						loc.position_x, loc.position_y + (size - i - 1) *
								MAP_HIGHT + (size - i -1) * MAP_SPACE + MAP_Y, 6));
			}
		}
		daoLocation.close();
	}

	/**
	 * Render loop running until stopThread. Each frame locks the holder's canvas, clears it to
	 * white and paints the layers in order (maps with routes, shop names, marker, popup,
	 * facilities), so later layers appear on top.
	 */
	class DrawThread extends Thread {
		private Canvas canvas;
		private boolean running = true;// 线程控制标记位
		long deltaTime = 0L; // 帧时间
		long tickTime = 0L;

		@Override
		public void run() {
			tickTime = System.currentTimeMillis();
			while (running) {
				try {
					// Holding the holder's monitor for the whole frame keeps other code that
					// synchronizes on sfh from running mid-frame.
					synchronized (sfh) {
						canvas = sfh.lockCanvas();
						canvas.drawColor(Color.WHITE);
						// With no maps, continue still passes through finally, so the white frame
						// is posted, but the sleep below is skipped.
						if (maps.size() > 0) {
							drawMapPath(canvas);
							drawShopArea(canvas);
							drawIamHere(canvas);
							drawShopPop(canvas);
							drawFacilty(canvas);
						} else {
							// 无地图时不等待刷新间隔
							continue;
						}
					}
				} catch (Exception e) {
					// Any drawing failure is logged to CrashHandler and the loop keeps running.
					e.printStackTrace();
					CrashHandler crashHandler=CrashHandler.getInstance();
					crashHandler.saveCrashInfo2File(e);
				} finally {
					if (canvas != null) {
						sfh.unlockCanvasAndPost(canvas);
					}
				}
				// Sleeps for the rest of DRAW_INTERVAL. A frame taking 12 ms sleeps 18 ms, while
				// one taking 30 ms or more sleeps 0.
				deltaTime = System.currentTimeMillis() - tickTime;
				try {
					if (deltaTime < DRAW_INTERVAL)
						Thread.sleep(DRAW_INTERVAL - deltaTime);
					else
						Thread.sleep(0);
				} catch (Exception e) {
					CrashHandler crashHandler=CrashHandler.getInstance();
					crashHandler.saveCrashInfo2File(e);
				}
				tickTime = System.currentTimeMillis();
			}
		}

		/**
		 * Clears the loop flag, then joins. The loop body runs once: an interrupted join is
		 * swallowed and not retried.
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
	}

	/**
	 * Draws mPath, which updatePath extends by one point per call.
	 */
	private void drawPath(Canvas canvas) {
		updatePath();
		canvas.drawPath(mPath, mGesturePaint);
	}

	/**
	 * For each floor, draws the map image and background path, then the animated route through the
	 * direction-specific chaining.
	 */
	private void drawMapPath(Canvas canvas) {
		for (int i = 0; i < maps.size(); i++) {
			MapPath mp = maps.get(i);
			int y;
			mp.drawMap(canvas);
			mp.drawBackgroupPath(canvas);
			if (isGoDown) {
				y = drawPathDown(i, mp, canvas);
			} else {
				y = drawPathUp(i, mp, canvas);
			}
			// A returned y inside band 0 (0 to 500 exclusive) means the animation reached the top
			// map, so the view is scrolled once.
			if (isScroll && y>0 && y < MAP_HIGHT + MAP_Y) {
				isScroll = false;
				listener.scrollFoucusUp();
			}
		}

	}

	/**
	 * The route on map 0 draws first; each later map waits until the map before it reports
	 * isdrawed, so floors animate one after another.
	 */
	private int drawPathUp(int i, MapPath mp, Canvas canvas) {
		int y = -1;
		if (i == 0) {
			y = mp.drawPath(canvas);
		} else {
			if (maps.get(i - 1).isdrawed) {
				y = mp.drawPath(canvas);
			}
		}
		return y;
	}

	/**
	 * Same chaining in reverse: the last map starts, and each earlier map waits for the one after
	 * it.
	 */
	private int drawPathDown(int i, MapPath mp, Canvas canvas) {
		// 判断下一层是否画进度，画好了就画本层
		int y = -1;
		if (i == maps.size() - 1) {
			y = mp.drawPath(canvas);
		} else {
			if (maps.get(i + 1).isdrawed) {
				y = mp.drawPath(canvas);
			}
		}
		return y;
	}

	/**
	 * Only shops with a parsed region are labelled, at their band-shifted position, 5 px below the
	 * stored y.
	 */
	private void drawShopArea(Canvas canvas) {
		if (shopList != null) {
			for (int i = 0; i < shopList.size(); i++) {
				Shop shop = shopList.get(i);
				Region r = shop.region;
				if (r != null) {
					r.getBoundaryPath();
					canvas.drawText(shop.name, shop.x, shop.y + 5.0F, paintName);
				}
			}
		}
	}

	/**
	 * Reads "x,y,x,y…" pairs shifted down by mapy into a closed polygon region. Fewer than two
	 * numbers gives null, which makes the shop untappable and unlabelled. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last pair.
	 */
	private Region parseArea(String strArea, int mapy) {
		Path path = new Path();
		String[] xy = strArea.split(",");
		if (xy.length > 1) {
			float x;
			float y;
			path.reset();
			for (int j = 0; j < xy.length; j++) {
				x = Float.valueOf(xy[j]);
				j++;
				y = Float.valueOf(xy[j]);
				// After the j++ above, j is 1 only for the first pair, which starts the polygon;
				// later pairs extend it. For example, "0,0,10,0,10,10" with mapy 70 traces (0,70),
				// (10,70), (10,80).
				if (j <= 1) {
					path.moveTo(x, mapy + y);
				} else {
					path.lineTo(x, mapy + y);
				}
			}
			path.close();
			RectF r = new RectF();
			path.computeBounds(r, true);
			Region area = new Region();
			area.setEmpty();
			// The polygon is clipped to its own bounding rectangle, so the region is exactly the
			// polygon interior.
			area.setPath(
					path,
					new Region((int) r.left, (int) r.top, (int) r.right,
							(int) r.bottom));
			return area;
		}
		return null;
	}

	/**
	 * onDraw is called directly on a helper object, which the lint check would otherwise flag.
	 */
	@SuppressLint("WrongCall")
	private void drawIamHere(Canvas canvas) {
		termianlLoc.onDraw(canvas);
	}

	private void drawShopPop(Canvas canvas) {
		// The popup is drawn only after setValue has made it visible.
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

	/**
	 * On the first call, resets mPath and moves to the first pathlist point. Each later call
	 * appends one point with quadTo, using the previous point as the control, so the path grows
	 * one sample per frame.
	 */
	private void updatePath() {
		 if(pathNum == 0){
			 mPath.reset(); 
			 previousX = 0;
			 previousY = 0;
			 if(pathlist!=null && pathlist.size()>0){
				 String[] xy = pathlist.get(pathNum).split(",");
				 float x = Float.parseFloat(xy[0]);
				 float y = Float.parseFloat(xy[1]);
				 mPath.moveTo(x, y);
				 pathNum++;
				 previousX = x;
				 previousY = y;
			 }
			 
		 }else{
			 if(pathlist!=null && pathlist.size()>0 && pathNum < pathlist.size()){
				 String[] xy = pathlist.get(pathNum).split(",");
				 float x = Float.parseFloat(xy[0]);
				 float y = Float.parseFloat(xy[1]);
				 
				 mPath.quadTo(previousX, previousY, x, y);
				 previousX = x;
				 previousY = y;
				 // A point above y 460 triggers the one-shot scroll, the same as in drawMapPath.
				 if(isScroll && y < 460){
					 isScroll = false;
					 listener.scrollFoucusUp();
				 }
				 pathNum++;
			 }
		 }
		 
	}

	private void loadPath(ArrayList<String> pathList) {

	}

}
