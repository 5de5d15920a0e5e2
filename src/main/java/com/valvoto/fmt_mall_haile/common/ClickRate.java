package com.valvoto.fmt_mall_haile.common;

//点击率
/**
 * One recorded ad-slot click, posted to the server or kept locally.
 */
public class ClickRate {
	public long cid;
	public long mall_id; //商城号
	public String mall_code; //商城代码
	public String fmt_code; //FMT 级别及代码
	public String slot_code;//广告位代码
	public String slot_name; //广告位名称
	public String shop_name; //店铺名称
	public String click_time; //点击时间
	public long slot_id;//广告位id
	public long shop_id;
}
