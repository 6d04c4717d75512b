/*
 * Fills fields marked with @Parameter from the launching Intent, reading either its extras or,
 * when mIsFromWeb is true, the data URI's query string. initParams scans a class's declared fields
 * once and caches the name-to-field map in the static classParamFields. getParamsFromWeb and
 * getParamsFromIntent read that map, so initParams must run before either of them. The refer
 * string survives recreation through saved state and is handed to API.setRefer on each resume,
 * alongside statistics and push lifecycle calls. Sensor collection starts and stops with resume
 * and pause only for classes listed in antiSpamPages.
 */
package com.talmeria.venues.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.log.Statistics;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.utils.SensorCollectManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public class BaseActivity extends FragmentActivity
{
	private final static String STATE_REFER = "state_refer";

	private static final CommonLog log = CommonLog.getLog(BaseActivity.class.getSimpleName());

	private static Map<Class<? extends BaseActivity>, Map<String, Pair<Parameter, Field>>> classParamFields = new HashMap<>();

	/**
	 * Activity classes for which onResume and onPause drive SensorCollectManager; matching is by
	 * exact class, so a subclass of a listed page is not included.
	 */
	private static Class[] antiSpamPages = new Class[] {
			/*--<add more page to enable anti spam data analytics>--*/
	};

	private boolean antiSpamNeed = false;

	/**
	 * Chooses the parameter source: the URI query when true, intent extras otherwise. It is read
	 * inside onCreate, so a subclass must set it before calling super.onCreate for the web path to
	 * apply.
	 */
	protected boolean mIsFromWeb = false;

	/**
	 * Referrer string passed to API.setRefer on resume; it is saved and restored with instance
	 * state.
	 */
	private String refer = null;

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString(STATE_REFER, refer);
		super.onSaveInstanceState(outState);
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restores refer after recreation so the next onResume passes the same value again.
		refer = savedInstanceState.getString(STATE_REFER);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initParams(getIntent());
		// Keeps the screen on while any activity built on this class is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 获取从之前的activity传递过来的值
	 * @param intent
	 * @return 需要从这些传递过来的参数中筛选出从哪里来的refer信息
	 */
	protected final Map<String, String> initParams(final Intent intent)
	{
		// Looks up the cached field map for the concrete class. On a miss, only fields declared on
		// that class itself are scanned, so @Parameter fields inherited from a parent activity are
		// not filled.
		Map<String, Pair<Parameter, Field>> paramFields = classParamFields.get(getClass());
		if (paramFields == null)
		{
			paramFields = new HashMap<>();

			Field[] fields = getClass().getDeclaredFields();

			for (Field field : fields)
			{
				Parameter param = field.getAnnotation(Parameter.class);
				if (param != null)
				{
					paramFields.put(param.name(), new Pair<>(param, field));
				}
			}
			classParamFields.put(getClass(), paramFields);
		}

		Uri uri = intent.getData();
		Map<String, String> referParams = new HashMap<>();
		// Skips reading the intent when the class has no annotated fields.
		if (!paramFields.isEmpty())
		{
			Map<String, Object> params = mIsFromWeb ? getParamsFromWeb(uri) : getParamsFromIntent(intent);
			for (Map.Entry<String, Object> pair : params.entrySet())
			{
				Field field;
				// Every key in params came from paramFields, since both readers only add names
				// found there, so this lookup does not return null.
				field = paramFields.get(pair.getKey()).second;
				// Parameters flagged refer are also copied, as strings, into the returned map.
				if (paramFields.get(pair.getKey()).first.refer())
				{
					referParams.put(pair.getKey(), pair.getValue().toString());
				}
				// Needed because annotated fields are usually private, and these come from
				// getDeclaredFields.
				field.setAccessible(true);

				try
				{
					Object value = pair.getValue();

					Class clazz = field.getType();
					// Enum fields accept a constant name or a number. A number goes to a static
					// valueOf(int) declared on the enum if there is one; otherwise it is taken as
					// an ordinal. For constants A, B, C, value 1 gives B, while 3 or -1 is left
					// unconverted.
					if (clazz.isEnum())
					{
						Object[] types = clazz.getEnumConstants();
						if (value instanceof String)
						{
							value = Enum.valueOf(clazz, value.toString());
						}
						else if (value instanceof Integer)
						{
							int ordinal = (Integer) value;
							try
							{
								Method method = clazz.getDeclaredMethod("valueOf", int.class);
								if (method != null)
								{
									value = method.invoke(null, ordinal);
								}
							}
							catch (NoSuchMethodException e1)
							{
								if (ordinal >= 0 && ordinal < types.length)
								{
									value = types[ordinal];
								}
							}
						}
					}

					// A null value leaves the field's current value in place.
					if (value != null)
					{
						field.set(this, value);
					}

				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}

			}
		}
		return referParams;
	}

	/**
	 * Splits the query on & and then =, keeps only keys that name an annotated field and converts
	 * each value to that field's type. A pair that does not split into exactly two parts is
	 * skipped: "a=b=c" gives three parts, and "a=" gives one because split drops trailing empty
	 * strings. Example: for an int field id, "id=42&x" yields {id=42}.
	 */
	private Map<String, Object> getParamsFromWeb(Uri uri)
	{
		Map<String, Pair<Parameter, Field>> paramFields = classParamFields.get(getClass());
		Map<String, Object> params = new HashMap<>();
		String query = uri.getQuery();
		if(!TextUtils.isEmpty(query)) {
			String[] items = query.split("&");
			for (String s : items)
			{
				String[] keyValue = s.split("=");
				if (keyValue.length == 2)
				{
					String key = keyValue[0];
					Pair<Parameter, Field> pair = paramFields.get(key);
					if (pair != null)
					{
						String strValue = keyValue[1];
						Object value;
						try
						{
							Field field = pair.second;
							Class type = field.getType();
							if (type == int.class || type == Integer.class)
							{
								value = Integer.parseInt(strValue);
							}
							else if (type == long.class || type == Long.class)
							{
								value = Long.parseLong(strValue);
							}
							else if (type == boolean.class || type == Boolean.class)
							{
								// Booleans also accept 0 and 1; any other text goes to
								// parseBoolean, which yields true only for "true" in any letter
								// case.
								if ("0".equals(strValue))
								{
									value = false;
								}
								else if ("1".equals(strValue))
								{
									value = true;
								}
								else
								{
									value = Boolean.parseBoolean(strValue);
								}
							}
							else if (type == char.class || type == Character.class)
							{
								// Takes only the first character; the value is non-empty here
								// because the two-part check above drops pairs with nothing after
								// =.
								value = strValue.charAt(0);
							}
							else if (type == float.class || type == Float.class)
							{
								value = Float.parseFloat(strValue);
							}
							else if (type == double.class || type == Double.class)
							{
								value = Double.parseDouble(strValue);
							}
							else if (type == byte.class || type == Byte.class)
							{
								value = Byte.valueOf(strValue);
							}
							else if (type.isEnum())
							{
								// Digits become an Integer so initParams can map them through
								// valueOf(int) or as an ordinal; other text is kept as the
								// constant's name.
								if (TextUtils.isDigitsOnly(strValue))
								{
									value = Integer.parseInt(strValue);
								}
								else
								{
									value = strValue;
								}
							}
							/*--<to support more value type>--*/
							else
							{
								// Any other field type, String included, gets the raw text.
								value = strValue;
							}
						}
						catch (NumberFormatException e)
						{
							// A value that is not a number leaves the field at its default.
							continue;
						}

						params.put(key, value);
					}
				}
			}
		}
		return params;
	}

	/**
	 * Reads one extra per annotated name and leaves out absent or null extras, so those fields
	 * keep their current values; with no extras at all, the map is empty.
	 */
	private Map<String, Object> getParamsFromIntent(Intent data)
	{
		Map<String, Pair<Parameter, Field>> paramFields = classParamFields.get(getClass());
		Map<String, Object> params = new HashMap<>();
		Set<String> keys = paramFields.keySet();

		Bundle bundle = data.getExtras();
		if (bundle != null)
		{
			for (String key : keys)
			{
				Parameter param = paramFields.get(key).first;
				Object value = bundle.get(param.name());
				if (value != null)
				{
					params.put(param.name(), value);
				}
			}
		}
		return params;
	}

	@Override protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Refills the annotated fields from the new intent; getIntent is not changed here, so it
		// still returns the old one.
		initParams(intent);
	}

	@Override protected void onStart()
	{
		super.onStart();

		// Checks anti-spam membership on every start; once true, antiSpamNeed is never reset.
		antiSpamEnabled();
	}

	@Override protected void onResume()
	{
		super.onResume();
		if (antiSpamNeed)
		{
			// Sensor collection runs only while the page is in the foreground, paired with the
			// stop in onPause.
			SensorCollectManager.getInstance().start();
		}
		Statistics.onResume(this);
		JPushInterface.onResume(this);
		// Hands this page's refer to API each time the page comes to the front; a null refer is
		// passed as is.
		API.setRefer(refer);
	}

	@Override protected void onPause()
	{
		super.onPause();
		if (antiSpamNeed)
		{
			SensorCollectManager.getInstance().stop();
		}
		Statistics.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
	}

	private void antiSpamEnabled()
	{
		Class currentClass = getClass();
		for (Class item : antiSpamPages)
		{
			if (currentClass == item)
			{
				antiSpamNeed = true;
				break;
			}
		}
	}
}
