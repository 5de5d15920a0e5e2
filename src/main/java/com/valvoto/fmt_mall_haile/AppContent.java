package com.valvoto.fmt_mall_haile;

import cn.valvoto.data.Floor;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the floors whose map bitmaps the splash decoded, so the maps can reuse
 * them.
 */
public class AppContent {

	private static final AppContent appContent = new AppContent();
	private volatile List<Floor> floorlist = new ArrayList<Floor>();

	private AppContent() {
	}

	public static AppContent getAppContent() {
		return appContent;
	}

	/**
	 * Empty until the splash sets it.
	 */
	public List<Floor> getFloorlist() {
		return floorlist;
	}

	public void setFloorlist(List<Floor> floorlist) {
		this.floorlist = floorlist;
	}
}
