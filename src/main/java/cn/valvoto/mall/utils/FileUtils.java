/*
 * Creates files and directories under the external storage root and fills them from an input
 * stream or a URL download. Paths are built by joining the root, a directory and a file name with
 * File.separator. write2SDFromInput uses the two private creators, making the directory first and
 * then the file.
 */
package cn.valvoto.mall.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
    private String SDCardRoot;

    public FileUtils() {
        // The root keeps a trailing separator, so appending dir needs no extra separator.
        SDCardRoot = Environment.getExternalStorageDirectory() + File.separator;
    }

    public String getSDPATH() {
        return SDCardRoot;
    }

    /**
     * 在SD卡上创建一个文件
     */
    private File creatFileInSDCard(String fileName, String dir) throws IOException {
        File file = new File(
                SDCardRoot + dir + File.separator + fileName);
        // createNewFile leaves an existing file in place and its result is ignored; the
        // FileOutputStream opened afterwards truncates it.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     */
    private File creatSDDir(String dir) {
        File dirFile = new File(SDCardRoot + dir + File.separator);
        dirFile.mkdirs();
        return dirFile;
    }

    /**
     * 判断文件是否存在
     */
    public boolean isFileExist(String fileName, String path) {
        // exists() is also true for a directory of that name.
        File file = new File(SDCardRoot + path + File.separator
                + fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            // The directory must exist before createNewFile, which throws IOException when the
            // parent is missing.
            creatSDDir(path);
            file = creatFileInSDCard(fileName, path);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int temp;
            while ((temp = input.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns null if creating the file failed; otherwise returns the file, even when the copy
        // stopped partway.
        return file;
    }

    public void saveToFile(String destUrl, String fileName) throws IOException {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpUrl = null;
        URL url = null;
        byte[] buf = new byte[6048];
        int size = 0;
        // fileName is used as a full path and is not joined with the storage root; any I/O error
        // is thrown to the caller.
        url = new URL(destUrl);
        httpUrl = (HttpURLConnection) url.openConnection();
        httpUrl.connect();
        bis = new BufferedInputStream(httpUrl.getInputStream());

        fos = new FileOutputStream(fileName);
        while ((size = bis.read(buf)) != -1) {
            fos.write(buf, 0, size);
        }
        fos.close();
        bis.close();
        httpUrl.disconnect();
    }
}
