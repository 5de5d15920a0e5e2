/*
 * Records download events and reports them to a remote endpoint. add builds a timestamped,
 * tab-separated line from result, action, resource level, name, id and message, turning line
 * breaks in the message into <br/>. send builds a GET to report.php under Setting.API_URL,
 * carrying device, mall and code identifiers plus the event, and sends it on a new thread so
 * callers never wait on the network. dump logs every entry in the static logs list.
 */
package cn.valvoto.data.sync;

import android.util.Log;

import cn.valvoto.mall.utils.DateUtil;
import cn.valvoto.mall.utils.NetIO;
import cn.valvoto.mall.utils.Setting;

import java.util.ArrayList;

public class Report {
	
	private static final String log_file = "logs.txt";
	/**
	 * These action codes are sent as the a parameter.
	 */
	public static final int DOWNLOAD_ERROR = 0;
	public static final int DOWNLOAD_START = 1;
	public static final int DOWNLOAD_FINISH = 2;
	public static final int DOWNLOAD_FILE_EXIST = 3;
	
	/**
	 * Static, so the list is shared by all Report instances; dump reads from it.
	 */
	private static ArrayList<String> logs = new ArrayList<String>();
	
	public void add(String RESULT, String ACTION, String RESOURCE_LEVEL, String RESOURCE_NAME, String RESOURCE_ID, String MESSAGE){
		
    	// Messages of zero or one character are kept unchanged; a null message is appended by
    	// StringBuilder as the text "null".
    	if(MESSAGE != null && MESSAGE.length() > 1){
    		// Each CRLF or LF becomes one <br/>; a lone CR is left as it is.
    		MESSAGE = MESSAGE.replaceAll("(\r\n|\n)", "<br/>");
    	}
    	
    	StringBuilder msg = new StringBuilder();
    	msg.append(DateUtil.time()).append("\t");
    	msg.append(RESULT).append("\t");
    	msg.append(ACTION).append("\t");
    	msg.append(RESOURCE_LEVEL).append("\t");
    	msg.append(RESOURCE_NAME).append("\t");
    	msg.append(RESOURCE_ID).append("\t");
    	msg.append(MESSAGE);    	
	}
	
	public void add(String RESULT, String ACTION, String RESOURCE_LEVEL,String RESOURCE_NAME, String RESOURCE_ID){
		this.add(RESULT, ACTION, RESOURCE_LEVEL, RESOURCE_NAME, RESOURCE_ID, "");
	}
	public void add(String RESULT, String ACTION, String RESOURCE_LEVEL){
		this.add(RESULT, ACTION, RESOURCE_LEVEL, "", "", "");
	}
	
	
	void dump(){
		Log.d("LOG", "dumping");
		for(int x=0; x<logs.size(); x++){
			Log.d("LOG", logs.get(x));
		}
	}
	
	/**
	 * Each call starts its own thread and gives the caller no result or error. folderName must not
	 * be null because replace is called on it. The whole URL is encoded before the GET.
	 */
	public static void send(final int action, final String folderName, final String fileName, final String result){
	    Thread thread = new Thread() {
            @Override
            public void run() {
            	
            	StringBuilder url = new StringBuilder(Setting.API_URL)
                	.append("report.php?")
                	.append("d=").append(Setting.ANDROID_ID)
                	.append("&m=").append(Setting.MALL_CODE)
                	.append("&f=").append(Setting.FMT_CODE)
                	.append("&a=").append(action)
                	.append("&p1=").append(folderName.replace(Setting.SAVE_PATH, ""))
                	.append("&p2=").append(fileName)
                	.append("&r=").append(result)
                	.append("&t=")
                	.append(DateUtil.getTimeAndMilis());
            	
            	NetIO.simpleGet(NetIO.getEncodedUrl(url.toString()));
            }
        };

        thread.start();
	}
	
	/**
	 * Sends the event with an empty result.
	 */
	public static void send(final int action, final String folderName, final String fileName){
		send(action, folderName, fileName, "");
	}
	
}
