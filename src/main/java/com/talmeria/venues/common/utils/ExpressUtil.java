/*
 * Holds five groups of emoticon names, each paired by position with an array of drawable ids.
 * getmSmileyToRes builds a name-to-id map from the positions that exist in both arrays of a group.
 * getExpress joins every name of the five groups in a fixed order: face, bubbleBear, DailyGoods,
 * object, sign. getDrawableByResouseID loads the drawable for an id. The arrays are public static
 * and mutable, so each method uses whatever they hold when it is called.
 */
package com.talmeria.venues.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talmeria.venues.R;

import java.util.HashMap;

/**
 * 表情的工具类
 * 
 */
public class ExpressUtil {
	// 每页表情图标的个数
	public final static int PAGE_SIZE = 18;
	// 表情的名称
	public static String[] express_face = { "[\u5fae\u7b11]", "[\u5927\u7b11]", "[\u5077\u7b11]", "[\u61a8\u7b11]",
			"[\u5f97\u610f]", "[\u53ef\u7231]", "[\u5bb3\u7f9e]", "[\u4e56]", "[\u6dd8\u6c14]", "[\u8c03\u76ae]",
			"[\u6d41\u6cea]", "[\u5927\u54ed]", "[\u6487\u5634]", "[\u95ed\u5634]", "[\u5618]", "[\u9119\u89c6]",
			"[\u50b2\u6162]", "[\u767d\u773c]", "[\u601d\u8003]", "[\u56f0]", "[\u7761]", "[\u6c57]", "[\u5c34\u5c2c]",
			"[\u60ca\u8bb6]", "[\u60ca\u6050]", "[\u7591\u95ee]", "[\u6655]", "[\u6572\u6253]", "[\u96be\u8fc7]",
			"[\u59d4\u5c48]", "[\u8272]", "[\u6293\u72c2]", "[\u6124\u6012]", "[\u5410]", "[\u8870]", "[\u518d\u89c1]",
			"[\u5de6\u62e5\u62b1]", "[\u53f3\u62e5\u62b1]", "[\u95ea\u4eba]", "[\u5200]", "[\u543b]", "[\u7231\u60c5]",
			"[\u5fc3\u788e]", "[\u9c9c\u82b1]", "[\u67af\u840e]", "[\u80dc\u5229]", "[OK]", "[\u5927\u62c7\u6307]",
			"[\u5f31]", "[\u63e1\u624b]", "[\u86cb\u7cd5]", "[\u5496\u5561]", "[\u5403\u996d]", "[\u592a\u9633]",
			"[\u661f\u661f]", "[\u6708\u4eae]", "[\u4fbf\u4fbf]", "[\u732a\u5934]", "[\u94b1]", "[Hi]" };
	// 表情图标的id
	public static int[] express_Resouse_face = { R.drawable.face_01, };
	// 趣味热泡的表情名称
	public static String[] express_bubbleBear = { "/\u5fae\u7b11", "/\u5e05\u54e5", "/\u7f8e\u5973", "/\u8001\u5927",
			"/\u54c8\u54c8\u54c8", "/\u5978\u7b11", "/\u50bb\u4e50", "/\u98de\u543b ", "/\u5bb3\u7f9e ",
			"/\u82b1\u75f4", "/\u61a7\u61ac", "/\u4f60\u725b", "/\u9f13\u638c", "/\u53ef\u7231 ", "/\u59d4\u5c48 ",
			"/\u5927\u54ed ", "/\u6cea\u5954 ", "/\u5bfb\u6b7b", "/\u60ca\u8bb6 ", "/\u7591\u95ee ", "/\u9119\u89c6 ",
			"/\u5927\u9a82", "/\u72c2\u6012", "/\u56e7", "/\u6655", "/\u5455\u5410", "/\u8d22\u8ff7", "/\u7761\u4e86",
			"/\u601d\u8003 ", "/\u6c57", "/\u65e0\u8bed", "/\u62dc", "/\u97a0\u8eac", "/\u7d2f\u4e86", "/\u75c5\u4e86",
			"/\u5899\u89d2", "/\u8d85\u4eba", "/\u6233", "/\u8df3\u821e", "/\u9b3c\u8138", "/\u65e0\u804a",
			"/\u649e\u5899", "/\u9876", "/Hi ", "/\u996d", "/\u86cb\u7cd5 ", "/\u793c\u7269", "/\u5fc3",
			"/\u5fc3\u788e ", "/\u73ab\u7470", "/\u70b8\u5f39", "/\u96c6\u4f53\u821e", "/\u6253\u4eba", "/\u62cd\u62cd",
			"/\u4eb2\u4eb2", "/\u63e1\u624b", "/\u5b89\u6170", "/\u77f3\u5934", "/\u526a\u5200", "/\u5e03",
			"/\u606d\u559c\u5566", "/\u5575\u5575" };
	// 热泡表情图标的id
	public static int[] express_Resouse_bubbleBear = {

	};
	// 热泡表情gif的id
	public static int[] express_gif_bubbleBear = {

	};
	// 日常物品表情的名称
	public static String[] express_DailyGoods = { "[\u5fae\u7b11]", "[\u5927\u7b11]", "[\u5077\u7b11]", "[\u61a8\u7b11]",
			"[\u5f97\u610f]", "[\u53ef\u7231]", "[\u5bb3\u7f9e]", "[\u4e56]", "[\u6dd8\u6c14]", "[\u8c03\u76ae]" };
	// 日常物品表情图标的id
	public static int[] express_Resouse_DailyGoods = { R.drawable.face_01, };
	// 物件表情的名称
	public static String[] express_object = { "[\u5fae\u7b11]", "[\u5927\u7b11]", "[\u5077\u7b11]", "[\u61a8\u7b11]",
			"[\u5f97\u610f]", "[\u53ef\u7231]", "[\u5bb3\u7f9e]", "[\u4e56]", "[\u6dd8\u6c14]", "[\u8c03\u76ae]" };
	// 物件表情图标的id
	public static int[] express_Resouse_object = { R.drawable.face_01, };
	// 符号的名称
	public static String[] express_sign = { "[\u5fae\u7b11]", "[\u5927\u7b11]", "[\u5077\u7b11]", "[\u61a8\u7b11]",
			"[\u5f97\u610f]", "[\u53ef\u7231]", "[\u5bb3\u7f9e]", "[\u4e56]", "[\u6dd8\u6c14]", "[\u8c03\u76ae]" };
	// 符号图标的id
	public static int[] express_Resouse_sign = { R.drawable.face_01, };

	/**
	 * 将表情名字(绑定)对应相应的id
	 */
	public static HashMap<String, Integer> getmSmileyToRes() {
		// The map is built fresh on each call. Groups are added in order, so a name found in
		// several groups keeps the id from the last group that holds it.
		HashMap<String, Integer> tempHashMap = new HashMap<String, Integer>();
		// 各类分组表情的品个数
		// Only the names that have an icon id are bound; the others have no icon to show.
		int[] size = new int[5];
		// Each group binds only the positions that are present in both its name array and its id
		// array. With the arrays as they stand, face gives min(60, 1) = 1, bubbleBear gives
		// min(62, 0) = 0, and each of the other three gives min(10, 1) = 1.
		size[0] = Math.min(express_face.length, express_Resouse_face.length);
		size[1] = Math.min(express_bubbleBear.length, express_Resouse_bubbleBear.length);
		size[2] = Math.min(express_DailyGoods.length, express_Resouse_DailyGoods.length);
		size[3] = Math.min(express_object.length, express_Resouse_object.length);
		size[4] = Math.min(express_sign.length, express_Resouse_sign.length);
		int lenth = size.length;
		for (int i = 0; i < lenth; i++) {
			int size_temp = size[i];
			for (int j = 0; j < size_temp; j++) {
				// The outer index picks the group's pair of arrays, and j stays below that group's
				// minimum, so neither array is read past its end.
				switch (i) {
				case 0:
					// The first names of face, DailyGoods, object and sign are the same string, so
					// with the current data the map ends with one entry, pointing at face_01.
					tempHashMap.put(express_face[j], express_Resouse_face[j]);
					break;
				case 1:
					tempHashMap.put(express_bubbleBear[j],
							express_Resouse_bubbleBear[j]);
					break;
				case 2:
					tempHashMap.put(express_DailyGoods[j],
							express_Resouse_DailyGoods[j]);
					break;
				case 3:
					tempHashMap.put(express_object[j], express_Resouse_object[j]);
					break;
				case 4:
					tempHashMap.put(express_sign[j], express_Resouse_sign[j]);
					break;
				default:
					break;
				}
			}
		}
		return tempHashMap;

	}

	/**
	 * 表情分组返回
	 */
	public static String[] getExpress() {
		// 各类分组表情的品个数
		int[] size = new int[5];
		// These sizes use the full name arrays, unlike getmSmileyToRes, so names with no icon id
		// are still included here.
		size[0] = express_face.length;
		size[1] = express_bubbleBear.length;
		size[2] = express_DailyGoods.length;
		size[3] = express_object.length;
		size[4] = express_sign.length;
		// 表情的总数
		int length = size[0] + size[1] + size[2] + size[3] + size[4];
		int temp_sizes = size.length;
		String[] tempExpress = new String[length];
		for (int i = 0; i < temp_sizes; i++) {
			switch (i) {
			case 0:
				// Each group is copied after all the groups before it. With 60, 62, 10, 10 and 10
				// names, the offsets are 0, 60, 122, 132 and 142, which fills all 152 slots.
				System.arraycopy(express_face, 0, tempExpress, 0, size[i]);
				break;
			case 1:
				System.arraycopy(express_bubbleBear, 0, tempExpress,
						size[i - 1], size[i]);
				break;
			case 2:
				System
						.arraycopy(express_DailyGoods, 0, tempExpress,
								size[i - 2] + size[i - 1], size[i]);
				break;
			case 3:
				System
						.arraycopy(express_object, 0, tempExpress,
								size[i - 3] + size[i - 2] + size[i - 1],
								size[i]);
				break;
			case 4:
				// The last group starts at the total minus its own size, which equals the sum of
				// the first four sizes: 152 - 10 = 142.
				System.arraycopy(express_sign, 0, tempExpress, length
						- size[i], size[i]);
				break;
			default:
				break;
			}
		}
		// A new array is returned on each call, but its strings are the same objects held in the
		// static arrays.
		return tempExpress;
	}

	public static Drawable getDrawableByResouseID(int resouseID, Context context) {
		Drawable drawable = null;
		// Returns null for a null context or for resource id 0, an id Android never assigns to a
		// resource, so callers must handle a null result.
		if (context != null && resouseID != 0) {
            //noinspection deprecation
            drawable = context.getResources().getDrawable(resouseID);
        }
		return drawable;
	}

}
