/*
 * Reports one ad-slot click to the server on a background thread and stores it through
 * DataSourceClick when the reply's status is "0" or when the request or reply parsing throws. The
 * caller builds it with the application and a ClickRate and then starts it; with a null ClickRate,
 * run does nothing.
 */
package com.valvoto.fmt_mall_haile.common;

import cn.valvoto.data.source.DataSourceClick;
import cn.valvoto.mall.MallApp;
import cn.valvoto.mall.utils.Setting;

import com.valvoto.fmt_mall_haile.net.ApiClient;

import java.util.HashMap;

import org.json.JSONObject;

public class ClickRateThread extends Thread {
	private ClickRate clickRate;
	private MallApp appContext;

	public ClickRateThread(MallApp appContext, ClickRate clickRate) {
		this.clickRate = clickRate;
		this.appContext = appContext;
	}

	@Override
	public void run() {
		if (clickRate != null) {
			//调用http接口
			HashMap<String, Object> map = new HashMap<>();
			map.put("mall_id", clickRate.mall_id);
			map.put("slot_id", clickRate.slot_id);
			// The server field names differ from the model: fmt_code goes out as fmt_id and
			// click_time as click_date.
			map.put("fmt_id", clickRate.fmt_code);
			map.put("click_date", clickRate.click_time);
			map.put("slot_code", clickRate.slot_code);
			
			try {
				System.out.println("down click "+ clickRate.slot_code +"  "+clickRate.slot_name);
				String result=ApiClient.clickHttp(appContext, Setting.click_url,map);
				System.out.println("[downResult]  "+ result);
				JSONObject jsonResult=new JSONObject(result);
				String status= jsonResult.getString("status");
				if(status.equals("0")){
					savedb();
				}
			} catch (Exception e) {
				// Any exception, such as a network failure, a reply that is not JSON or a reply
				// without a status key, also keeps the click locally.
				savedb();
			}
		
		}
	}

	private void savedb() {
		System.out.println("downfile save exception "+clickRate.slot_code+"  "+clickRate.slot_id);
		DataSourceClick dasClick=new DataSourceClick(appContext);
		dasClick.save(clickRate);
		// The data source is opened per save and closed right after.
		dasClick.close();
	}
}
