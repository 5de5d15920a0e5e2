/*
 * Reads and writes whole text files as UTF-8 strings, and copies one file's bytes to another path.
 * I/O errors are caught inside each method rather than thrown to the caller.
 */
package cn.valvoto.mall.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileIO {

    /**
     * UTF8によってテキストファイルを読み込む
     * <p>ファイルが見つからない場合　nullを返す
     */
    public static String read(String FilePath) {
        File f = new File(FilePath);
        // Returns null when the path is missing or names a directory; after an I/O error, the text
        // read so far is returned instead.
        if (!f.isFile()) return null;

        StringBuilder text = new StringBuilder();
        BufferedReader br;
        try {
            final String UTF8 = "utf8";
            final int BUFFER_SIZE = 8192;

            br = new BufferedReader(new InputStreamReader(new FileInputStream(FilePath), UTF8), BUFFER_SIZE);

            for (; ; ) {
                String line = br.readLine();
                if (line == null) break;
                // readLine drops line terminators and none are added back, so a file holding a,
                // newline, b reads as "ab".
                text.append(line);
            }
            br.close();
        } catch (IOException e) {
            Log.e("FILE", "Error reading :" + FilePath);
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * UTF8によってファイルに文字列を書き込む
     *
     * @param savePath ファイルパス
     * @param fileName ファイル名
     * @param data     ファイルデータ
     */
    public static void write(String savePath, String fileName, String data) {
        try {
            File f = new File(savePath);
            // Creates any missing parent directories; its result is ignored, and a failure shows
            // up when the output stream is opened.
            f.mkdirs();

            File file = new File(savePath, fileName);
            String filePath = file.getAbsolutePath();

            final String UTF8 = "utf8";
            final int BUFFER_SIZE = 8192;

            // FileOutputStream truncates an existing file, so data replaces the old content rather
            // than being appended.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), UTF8), BUFFER_SIZE);
            bw.write(data);
            bw.close();

        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public static void CopyStream(String input_stream, String output_stream) {
        InputStream is = null;
        OutputStream os = null;
        // If either path cannot be opened, its stream stays null and the copy loop's exception
        // lands in the empty catch, so nothing is copied.
        try {
            is = new FileInputStream(input_stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            os = new FileOutputStream(output_stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of file; only length bytes are written because the last chunk
            // can be shorter than 1024.
            while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
        }
    }
}
