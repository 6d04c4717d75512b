/*
 * Keeps one process-wide stack of page paths and builds referrer strings from it. create loads a
 * table from the "scheme" asset that maps class names to paths, and until create runs, getInstance
 * returns null. push adds an activity's mapped path, plus its parameters as a query string, and
 * returns the newest three entries joined together; pop removes the top entry only for mapped
 * activities.
 */
package com.talmeria.venues.common.log;

import android.app.Application;

import com.talmeria.venues.activity.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public class ReferStack extends Vector<String> {
	private static ReferStack mReferStack = null;
	private Map<String, String> mPathMap = new HashMap<String, String>();

	private ReferStack() {
	}

	public static ReferStack getInstance() {
		return mReferStack;
	}

	public boolean empty() {
		return isEmpty();
	}

	/**
	 * scheme 文件每四行一条记录:第一行为 Activity 类名,第二行为对应路径。
	 */
	public static void create(Application context) {
		if (mReferStack == null) {
			mReferStack = new ReferStack();
		}

		InputStream inStream = null;
		try {
			inStream = context.getResources().getAssets().open("scheme");
			int length = inStream.available();
			byte[] buffer = new byte[length];
			inStream.read(buffer);
			String[] keyValue = EncodingUtils.getString(buffer, "UTF-8").split("\n");
			for (int i=0; i<keyValue.length; i+=4) {
		        mReferStack.mPathMap.put(keyValue[i], keyValue[i+1]);
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public String getReferInfo() {
		String refer = "";
		int size = size();
		// Takes at most three entries. With [a, b, c, d], the loop reads b, c, then d and returns
		// "bcd" with no separator; an empty stack yields "".
		int length = (3 > size) ? size : 3;
		for (int i=length; i>0; i--) {
			refer += get(size-i);
		}

		return refer;
	}

	public synchronized String peek() {
		int len = size();
		try {
			return elementAt(len-1);
		} catch (IndexOutOfBoundsException e) {
			throw new EmptyStackException();
		}
	}

	public synchronized String pop(BaseActivity activity) {
		if (mPathMap != null) {
			// This matches push, which adds a path only for mapped activities, so an unmapped
			// activity never removes another page's entry.
			if (mPathMap.get(activity.getClass().getName()) == null) {
				return null;
			}
			
			if (empty()) {
				return null;
			}
			return remove(size() - 1);
		} else {
			return null;
		}
	}

	public synchronized String push(BaseActivity activity, Map<String, String> src) {
		String peer = "";
		if (src != null && !src.isEmpty()) {
			for (Map.Entry<String,String> entry : src.entrySet()) {
				peer += entry.getKey() + "=" + entry.getValue() + "&";
			}
			// Drops the trailing "&", so {a=1, b=2} becomes "?a=1&b=2", in the map's iteration
			// order.
			peer = "?" + peer.substring(0, peer.length()-1);
		}

		String className = activity.getClass().getName();
		String ret;
		if (mPathMap != null) {
			if (mPathMap.get(className) == null) {
				ret = getReferInfo();
			} else {
				String currentActivityPath = mPathMap.get(className)+peer;
				addElement(currentActivityPath);
				ret = getReferInfo();
			}
		} else {
			ret = getReferInfo();
		}

		return ret;
	}
}
