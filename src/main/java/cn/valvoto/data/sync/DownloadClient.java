/*
 * Downloads one remote file into a target folder, resuming a partial copy when the sizes allow it.
 * Building an instance runs the whole download on the calling thread before the constructor
 * returns. start checks the name, skips a file that is already there unless fileIntegrityCheck is
 * on, asks getContentLength for the remote size, then streams the body into a temp file and moves
 * it into place. Progress goes to a per-instance Report, to Report.send and, when a SplashActivity
 * was passed in, to its load message. When retryOnTimeOut is on, NetTimeOutTimer can close the
 * streams through cancel and call start again.
 */
package cn.valvoto.data.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;

import cn.valvoto.mall.activity.SplashActivity;
import cn.valvoto.mall.utils.FileIO;
import cn.valvoto.mall.utils.NetIO;
import cn.valvoto.mall.utils.Setting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DownloadClient {
    
    private static final String LOG_TAG = "DownloadClient";
	/**
	 * Static, and rewritten by every commonConstruct, so all instances write into the same
	 * per-mall temp folder under external storage.
	 */
	private static String TEMP_PATH;
	
    private InputStream input; 
    private OutputStream output;

    private URLConnection urlConnection = null;
    private String folderName;
    private String fileName;
    private String urlLink;
       
    /**
     * totalRetries counts timer expiries; onFinish restarts only while it is at most maxRetries,
     * so there are at most three restarts.
     */
    private int totalRetries = 0;
    private int maxRetries = 3;
    private NetTimeOutTimer timeOut;
	private Report report;
    private boolean retryOnTimeOut = false;
    private Integer streamLength;
    private BufferedOutputStream bout;
    private String downloadedSize;
	public Activity activity;
	/**
	 * While false, any existing target file ends start at once; when true, the existing file is
	 * compared by size with the remote length instead.
	 */
	boolean fileIntegrityCheck = false;
	/**
	 * Never reset, so every getContentLength call on this instance, including calls after a timer
	 * restart, shares one retry budget.
	 */
	private int getLengthRretryCount = 0;
    
    /**
     * No activity is set, so setMessage shows nothing and progress is only logged and reported.
     */
    public DownloadClient(String url_link, String folder_name, String file_name){
    	this.activity = null;
    	commonConstruct(url_link, folder_name, file_name);
    	start();
    }
    
    //download with ui message
    public DownloadClient(String url_link, String folder_name, String file_name, Activity activity){
    	this.activity = activity;
    	commonConstruct(url_link, folder_name, file_name);
    	start();
    }
    
    /**
     * Must run before start, which reads TEMP_PATH, the URL, the folder and the file name set
     * here.
     */
    public void commonConstruct(String url_link, String folder_name, String file_name){
    	report = new Report();
    	TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.FMT_Mall/" + Setting.MALL_CODE + "/";
        urlLink = url_link;
        folderName = folder_name;
        fileName = file_name;
    }
    
    /**
     * Removes Setting.SAVE_PATH from the text, so the splash screen shows paths relative to the
     * save folder.
     */
    private void setMessage(String msg){
    	if (activity != null && activity instanceof SplashActivity){
    		((SplashActivity) activity).setLoadMessage(msg.replace(Setting.SAVE_PATH, ""));
    	}
    }
    

    
    /**
     * Returns nothing and throws nothing: every outcome, success or failure, shows up only as log
     * lines, report entries and splash messages.
     */
    void start() { 
    	// The literal text "null" counts as an empty name, just like a zero-length name.
    	if(fileName.length() == 0 || fileName.equals("null")){
    		Log.i(LOG_TAG, "Download skipped for empty file");
    		return;
    	}
    	// Both folders are checked because bytes are written under TEMP_PATH and then moved into
    	// folderName; a name such as "../x" resolves outside them and is refused.
    	if(!isWithin(new File(folderName), fileName) || !isWithin(new File(TEMP_PATH), fileName)){
    		Log.w(LOG_TAG, "Download skipped for invalid file name: " + fileName);
    		return;
    	}
    	Log.d(LOG_TAG, "PRE DOWNLOAD THREAD COUNT: " + DataSync.ThreadCount);
		Log.i(LOG_TAG, "URL: " + urlLink);
    	Log.i(LOG_TAG, "SaveTo: " + folderName + fileName);


		setMessage("Checking : " + folderName + fileName);
        //local exist check
		File downloaded_file = new File(folderName, fileName);  
    	report.add("", "START", "DOWNLOADER", folderName, fileName);
    	
    	// Read before the isFile check; File.length gives 0 for a missing file, so this is 0 when
    	// there is no local copy.
    	Long downloaded_size = downloaded_file.length();
    	
    	// An existing file is reported as existing even when the integrity check goes on to
    	// compare sizes.
    	if(downloaded_file.isFile()){
    		Log.d(LOG_TAG, "FILE EXIST : " + fileName);
			report.add("EXIST", "FILE EXIST CHECK", "DOWNLOADER", folderName, fileName);
			Report.send(Report.DOWNLOAD_FILE_EXIST, folderName, fileName);
			setMessage("Skip : " + folderName + fileName);
        	if (!fileIntegrityCheck){ //no integrity check
        		report.add("SKIPPED", "DOWNLOAD", "DOWNLOADER", folderName, fileName);
        		return;
        	}else{
        		report.add("INTEGRITY CHECK", "DOWNLOAD", "DOWNLOADER", folderName, fileName);
        	}
    	}else{
			report.add("NOT EXIST", "FILE EXIST CHECK", "DOWNLOADER", folderName, fileName);
    	}
    	
    	
    	// Encoding happens after the checks above, so the URL logged earlier is the raw one.
    	urlLink = NetIO.getEncodedUrl(urlLink);
    	
		File content_path = new File(folderName);
		if(!content_path.isDirectory()){
			try{
				// mkdir creates only the last folder level; mkdirs is the fallback that also
				// creates missing parents.
				if(!content_path.mkdir()){
					content_path.mkdirs();
				}
			}
			catch(Exception e){
				Log.i(LOG_TAG, "Unable to create folder " + content_path.getAbsolutePath());
				return;
			}
		}
		
		//temp file write, then copy		
		File temp_folder = new File(TEMP_PATH);
		
		if(!temp_folder.isDirectory()){			
			if(!temp_folder.mkdir() && temp_folder.mkdirs()){
			}
		}
		
		// The temp file takes the target's name, so two folders holding the same file name share
		// one temp file.
		final File temp_file = new File(temp_folder, fileName);		
		
		Report.send(Report.DOWNLOAD_START, folderName, fileName);
        
        try {
            int count;
            byte data[] = new byte[1024];
           
            long total = 0;
            boolean partialDownload = false;
    		
    		// The returned codes: -404 for not found, -1 for a timeout, and otherwise the server's
    		// length, which may still be below 1 after retries.
    		streamLength = getContentLength(urlLink);
    		
    		if (streamLength != null){
	    		if(streamLength == -404){
	    			setMessage("Downloading : " + folderName + fileName + " (Not Found!)");
	    			return;
	    		}else if(streamLength == -1){
	    			setMessage("Downloading : " + folderName + fileName + " (Timeout!)");
	    			return;
	    		}if(streamLength == 0){
	    			setMessage("Downloading : " + folderName + fileName + " (Unknown error!)");
	    			return;
	    		}
    		}
    		
    		// This is a new connection, separate from the size probe; 30 s limits apply to the
    		// connect and to each read.
    		urlConnection = new URL(urlLink).openConnection(); 
    		urlConnection.setConnectTimeout(30000);
    		urlConnection.setReadTimeout(30000);
    		setMessage("Downloading : " + folderName + fileName + " (" + getSize(streamLength) + ")");
    		
    		//check used temp file name && existing files
            if(downloaded_file.isFile()){
            	Log.d(LOG_TAG, "Check existing file");
            	// Example: local 5000 bytes and remote 5000 means the download is skipped; remote
            	// 8000 leads to resuming with Range bytes=5000-. A remote length of 1 or less also
            	// counts as the same file.
            	if (streamLength <= 1 || downloaded_size.longValue() == streamLength.longValue()){
            		//same length
            		Log.i(LOG_TAG,"File length same. " + downloaded_file.getAbsolutePath());
					report.add("SAME SIZE", "CHECK FILE SIZE", "DOWNLOADER", folderName, fileName);
					report.add("SKIPPED", "DOWNLOAD", "DOWNLOADER", folderName, fileName);
                	return;
                	
                	
            	}else{
            		//continue download from content length.
					report.add("DIFFERENT", "CHECK FILE SIZE", "DOWNLOADER", folderName, fileName, downloaded_file.getAbsolutePath());
            		report.add("RESUME FROM CONTENT", "DOWNLOAD", "DOWNLOADER", folderName, fileName, downloaded_file.getAbsolutePath() + " DOWNLOADED:" + downloaded_size + "/" + streamLength);
            		Log.i(LOG_TAG, "File length different. " + downloaded_file.getAbsolutePath() );
            		Log.i(LOG_TAG, "Local: " + downloaded_size);
            		Log.i(LOG_TAG, "Remote:" + streamLength);
            		// total starts at the bytes already held, so it tracks the whole file rather
            		// than this transfer alone.
            		total = downloaded_file.length();
            		partialDownload = true;
                    urlConnection.setRequestProperty("Range", "bytes=" +downloaded_file.length()+"-");
                    // Any leftover temp file is removed before the resumed bytes are written.
                    temp_file.delete();
                    if (downloaded_file.length() > streamLength){
                    	report.add("OVER RESUME", "RESUME", "DOWNLOADER", folderName, fileName, downloaded_file.getAbsolutePath());
                    	downloaded_file.delete();
                    }
            	}
            
            	
            }else if(temp_file.isFile()) {
            	Log.d(LOG_TAG, "Check temporary file");
            	// Resumes only when the remote size is known and differs. A temp file that already
            	// matches the remote size gets no Range header and is downloaded again from the
            	// start, overwriting it.
            	if (streamLength > 1 && temp_file.length() != streamLength ){
            		report.add("RESUME FROM TEMP", "DOWNLOAD", "DOWNLOADER", folderName, fileName, downloaded_file.getAbsolutePath() + " DOWNLOADED:" + temp_file.length() + "/" + streamLength);
            		Log.i(LOG_TAG, "Temp File exist. " + temp_file.getAbsolutePath());
            		Log.i(LOG_TAG,"Temp File length different. " + temp_file.getAbsolutePath() );
            		Log.i(LOG_TAG,	"Local: " + temp_file.length());
            		Log.i(LOG_TAG,	"Remote:" + streamLength);
            		// An oversized temp file is deleted first, so its length then reads 0 and the
            		// request below becomes Range bytes=0- with total 0.
            		if (temp_file.length() > streamLength){
            			report.add("OVER RESUME", "RESUME", "DOWNLOADER", folderName, fileName, downloaded_file.getAbsolutePath());
            			temp_file.delete();
            		}
                	total = temp_file.length();
                	partialDownload = true;
                    urlConnection.setRequestProperty("Range", "bytes=" + temp_file.length()+"-");
            	}	
            	
            }
            
            urlConnection.setDoInput(true);
            // No request body: with doOutput Android's connection would send this GET as a POST.
            urlConnection.setDoOutput(false);

            // getInputStream sends the request; the cast below expects an HTTP or HTTPS URL.
            input = new BufferedInputStream(urlConnection.getInputStream());
            // A server that ignores Range answers 200 with the whole file, which then replaces the
            // temp file instead of being appended to it.
            if (partialDownload && ((HttpURLConnection) urlConnection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            	partialDownload = false;
            	total = 0;
            }
            // Appends to the temp file when resuming and truncates it otherwise.
            output = new FileOutputStream( temp_file.getAbsolutePath(), partialDownload );
            bout = new BufferedOutputStream(output,1024);
            Log.d(LOG_TAG, "path:"+temp_file.getAbsolutePath());
			report.add("STARTING TRANSFER", "DOWNLOAD", "DOWNLOADER", folderName, fileName, downloaded_file.getAbsolutePath() );
            
            Long startTime;
            startTime=Calendar.getInstance().getTimeInMillis();  
            if (retryOnTimeOut){
            	// The first timer allows 30 s for the first chunk. Each chunk read cancels the
            	// current timer and starts a 1 s one, so a stall of more than 1 s between reads
            	// runs onFinish.
            	timeOut = new NetTimeOutTimer(30000, 1000, urlLink, folderName, fileName);
            	timeOut.start();
            }
            // read returns -1 at end of stream, which ends the loop.
            while ((count = input.read(data,0,1024) ) >= 0) {            	
            	if(timeOut != null){
            		timeOut.cancel();
            	}
                total += count;

                bout.write(data, 0, count);
    	    	Long rightNow=Calendar.getInstance().getTimeInMillis();
    	    	
		    	// download percentage and speed, currently unused
				Integer percent = (int) (total*100/streamLength);
    	    	
		    	Float FDownloadSpeed=(float) 0.0;
		    	long time_spent = rightNow - startTime;
		    	long byte_got = total ;
		    	if(time_spent>0)  
		    	{		    		
		    		// Speed is in KB per second: 2048 bytes after 2000 ms gives
		    		// (2048/1024)/(2000/1000) = 1.0.
		    		FDownloadSpeed = (byte_got/1024f)/(time_spent/1000f);
		    	}

                if (retryOnTimeOut){
	            	timeOut = new NetTimeOutTimer(1000, 0, urlLink, folderName, fileName);
	            	timeOut.start();
                }                   
            }

            // Closing bout flushes its 1 KB buffer into output before output is closed.
            bout.close();
            output.flush();
            output.close();
            input.close();
            setMessage("Download complete : " + folderName + fileName);
            
		    //delete existing downloaded_file and rename temp
		    if(downloaded_file.isFile()){
		    	// The old copy is removed so the temp file can take its place.
		    	downloaded_file.delete();
		    }
		    // renameTo can fail, for example across storage volumes; the fallback copies the bytes
		    // and then deletes the temp file.
		    if( ! temp_file.renameTo(downloaded_file)){
		    	FileIO.CopyStream(temp_file.getAbsolutePath(), downloaded_file.getAbsolutePath());
		    	temp_file.delete();
		    }
		    
            Log.d(LOG_TAG,"ENDING DOWNLOAD : "+fileName+" "+time());
            // Static flag that tells DataSync the files on disk have changed.
            DataSync.databaseReloadRequired = true;

			report.add("ENDING TRANSFER", "DOWNLOAD", "DOWNLOADER", folderName, fileName, downloaded_file.getAbsolutePath() );
			Report.send(Report.DOWNLOAD_FINISH, folderName, fileName);
            
        }catch (SocketTimeoutException e) {
            	report.add("TIMEOUT ERROR", "DOWNLOAD", "DOWNLOADER", folderName, fileName, e.getMessage() + " " + e.getStackTrace());
            	Report.send(Report.DOWNLOAD_ERROR, folderName, fileName, e.getMessage() + " [3]");
           		setMessage("Download : " + folderName + fileName + " (timeout)");
        }catch (Exception e) {
            e.printStackTrace();
        	report.add("ERROR", "DOWNLOAD", "DOWNLOADER", folderName, fileName, e.getMessage() + " " + e.getStackTrace());
        	Report.send(Report.DOWNLOAD_ERROR, folderName, fileName, e.getMessage() + " [4]");
       		setMessage("Download : " + folderName + fileName + " - exception occured ! " + e.getMessage());
        }
        
    }

    /**
     * Example: parent /a/b with child "../c" resolves to /a/c, which does not start with /a/b/, so
     * the result is false. The added separator stops /a/bc from matching /a/b. If the canonical
     * path can't be resolved, the result is false.
     */
    private static boolean isWithin(File parent, String child) {
    	try {
    		// The canonical path of parent plus "." resolves to parent itself.
    		String base = new File(parent, ".").getCanonicalPath();
    		if (!base.endsWith(File.separator)) {
    			base += File.separator;
    		}
    		return new File(parent, child).getCanonicalPath().startsWith(base);
    	} catch (IOException e) {
    		return false;
    	}
    }

	@SuppressLint("SimpleDateFormat")
    private String time() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    
    /**
     * Inner class: onFinish changes the outer instance's totalRetries, writes to its report and
     * calls its cancel and start.
     */
    public class NetTimeOutTimer extends CountDownTimer{
    	String url, folder, filename;
    	public NetTimeOutTimer(long startTime, long interval, String url, String folder, String filename) {
    		super(startTime, interval);
    		Log.i(LOG_TAG, "Timer start");
        	this.url = url;
        	this.folder = folder;
        	this.filename = filename;
    	}

    	@Override
    	public void onFinish() {
    		Log.d(LOG_TAG, "Timeout!");
    		totalRetries++;
        	report.add("TIMEOUT", "DOWNLOAD", "DOWNLOADER", folder, filename);
    		DownloadClient.this.cancel();
        	report.add("CLOSED", "DOWNLOAD", "DOWNLOADER", folder, filename); 
        	// After cancel closes the streams, the whole download is run again from start, which
        	// checks existing and temp files once more.
        	if (totalRetries <= maxRetries){
        		DownloadClient.this.start();
        	}
    	}

    	@Override
    	public void onTick(long millisUntilFinished) {
    	}
    }
    
    /**
     * Integer division truncates: 1572864 gives "1MB" and 500000 gives "488KB"; exactly 1048576
     * gives "1024KB" because the test is greater-than.
     */
    private String getSize(Integer length){
    	String size;
		if(length>1024*1024) {
			size = length/1024/1024 + "MB";
		}else{
			size = length/1024 + "KB";
		}		
    	return size;
    }
	
	public void cancel(){
        try {
			input.close();
	        output.flush();
	        output.close();
        } catch (IOException e) {
			e.printStackTrace();
		}
	}
    
   
    /**
     * Asks for the remote size through a separate connection. A FileNotFoundException becomes
     * -404, a SocketTimeoutException becomes -1, and any other exception leaves length at 0, which
     * then goes through the retry below.
     */
    public Integer getContentLength(String url_link){
    	getLengthRretryCount++;
	    Integer length = 0;
    	try{
    		URL url= new URL(url_link);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            length = connection.getContentLength();
    	} catch (FileNotFoundException e){
			report.add("FILE NOT FOUND", "GET CONTENT LENGTH", "DOWNLOADER", url_link, "", e.getMessage());
    		Log.w(LOG_TAG, "Not found:" + url_link);
    		setMessage("Downloading :" + url_link.replace(Setting.CMS_URL, "").replace("/" + Setting.MALL_CODE, "") + " Not found");
    		return -404;
    	} catch (SocketTimeoutException e){    		
			e.printStackTrace();
		   	report.add("TIMEOUT ERROR", "GET CONTENT LENGTH", "DOWNLOADER", url_link, "", e.getMessage());
		   	Report.send(Report.DOWNLOAD_ERROR, folderName, fileName, e.getMessage() + " [1]");
		   	return -1;
		} catch (Exception e){
			e.printStackTrace();
			report.add("ERROR", "GET CONTENT LENGTH", "DOWNLOADER", url_link, "", e.getMessage());
			Report.send(Report.DOWNLOAD_ERROR, folderName, fileName, e.getMessage() + " [2]");
		}
		// Example with lengths that stay at 0: the calls run with counts 1, 2, 3 and 4, and the
		// fourth call stops retrying and returns 0. The retry uses the urlLink field, which in
		// start is the same URL.
		if (length < 1){
			Log.i(LOG_TAG, "File length error. LENGTH:" + length + " " + urlLink);
			report.add("CONTENT LENGTH ERROR", "DOWNLOAD", "DOWNLOADER", folderName, fileName, urlLink + " LENGTH:" + length);
			if (getLengthRretryCount <= 3){
				length = getContentLength(urlLink);
			}
		}
		return length;
	    
    }
    
}
