/*
 * Keeps a line-per-entry queue of URL strings in the app's private file vv_url. write appends one
 * entry followed by CRLF. read returns all stored lines and then deletes the file, so later reads
 * start from an empty queue.
 */
package com.youku.player.statis.vv;

import android.content.Context;

import com.youku.player.base.utils.CloseUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StatisticsDataManager {

	
	public static final String DATANAME = "vv_url";
	private static final String ENTER = "\r\n";
	/**
	 * Returns true only when the URL, its CRLF terminator and the close all succeed. Any
	 * exception, including a null url, is swallowed and reported as false.
	 */
	public static boolean write(String url,Context context) {
		boolean isWriteSuccess = false;
		FileOutputStream fouts = null;
		try {
			fouts = context.openFileOutput(DATANAME, Context.MODE_APPEND);
			fouts.write(url.getBytes());
			fouts.write(ENTER.getBytes());
			fouts.close();
			isWriteSuccess = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			CloseUtil.close(fouts);
		}
		
		return isWriteSuccess;
	}
	
	public static ArrayList<String> read(Context context) {
		ArrayList<String> datas = new ArrayList<String>();
		try {
			FileInputStream fis = context.openFileInput(DATANAME);
			InputStreamReader inputReader = new InputStreamReader(fis);
			BufferedReader bufferReader = new BufferedReader(inputReader);
			String line="";
			while((line=bufferReader.readLine())!=null)
				datas.add(line);
			bufferReader.close();
			inputReader.close();
			fis.close();
			// The file is deleted only after every line was read and the streams closed, so a read
			// that fails midway leaves the entries for a later call.
			context.deleteFile(DATANAME);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Callers get null, not an empty list, when the file is missing or holds no lines.
		return datas.isEmpty() ? null : datas;
		
	}
	
}
