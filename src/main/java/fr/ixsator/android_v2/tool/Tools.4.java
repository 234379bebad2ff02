package fr.ixsator.android_v2.tool;
import android.animation.Animator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.view.View;
import android.view.WindowManager;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oUser;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.text.StrSubstitutor;

public class Tools
{
	/**
	 * Returns the part after a leading house number, e.g. "12, rue X" gives "rue X". If nothing
	 * matches, the whole input is returned.
	 */
	public static String getStreetNamePattern(String sSelect)
	{
		String sStreetNum = "";
		String sStreet = "";

		// Anchored at the start, so there is at most one match, and it always begins at index 0.
		Pattern p = Pattern.compile("^\\W*\\d*\\W+");
		Matcher m = p.matcher(sSelect);
		while (m.find()) 
		{
			int iStart = m.start();
			int iEnd = m.end();

			sStreetNum = sSelect.substring(iStart, iEnd);
			sStreet = sSelect.substring(iEnd);
		}
		
		if(sStreetNum.length() > 0)
		{
			Pattern p_num = Pattern.compile("[0-9]*");	//nombre 
			Matcher m_num = p_num.matcher(sStreetNum);
			while (m_num.find()) {
				int iStart = m_num.start();
				int iEnd = m_num.end();

				if (iStart != iEnd)
				{
					String strNum = sSelect.substring(iStart, iEnd);
				}
			}
		}
		
		
		// With no number prefix, or a prefix that takes the whole string, the input is used as the
		// street.
		if(sStreet.length() == 0)
		{
			sStreet = sSelect;
		}
		
		return sStreet;
	}
	
	/**
	 * Returns the digits of the leading number, e.g. "12, rue X" gives "12". With no prefix it
	 * returns "". With a prefix but no digits, e.g. " - X", it returns the prefix itself.
	 */
	public static String getStreetNumberPattern(String sSelect)
	{
		String sStreetNum = "";
		String sStreet = "";

		Pattern p = Pattern.compile("^\\W*\\d*\\W+");
		Matcher m = p.matcher(sSelect);
		while (m.find()) 
		{
			int iStart = m.start();
			int iEnd = m.end();

			sStreetNum = sSelect.substring(iStart, iEnd);
			sStreet = sSelect.substring(iEnd);
		}
		
		if(sStreetNum.length() > 0)
		{
			Pattern p_num = Pattern.compile("[0-9]*");	//nombre 
			Matcher m_num = p_num.matcher(sStreetNum);
			while (m_num.find()) {
				int iStart = m_num.start();
				int iEnd = m_num.end();

				// The digit pattern also matches empty runs, so those are skipped.
				if (iStart != iEnd)
				{
					
					// The prefix starts at index 0 of sSelect, so indices found in sStreetNum are
					// also valid in sSelect. If there are several digit runs, the last one wins.
					String strNum = sSelect.substring(iStart, iEnd);
					sStreetNum = strNum;
				}
			}
		}
		
		return sStreetNum;
	}
	
	public static void updateServerLocalTimeDelta()
	{
		new UpdateServerLocalTimeDeltaAsyncTask().execute();
	}
	
	/**
	 * Reads the millisecond count from a "/Date(ms+offset)/" string, e.g.
	 * "/Date(1400000000000+0200)/" gives 1400000000000. The offset is dropped. The input must
	 * contain "(" and ")". Null, empty or any text containing "null" gives null.
	 */
	public static Date convertJsonDateToDate(String m_Date)
	{
		Date converted_date = null;
		if (m_Date != null && m_Date.length() > 0 && !m_Date.contains("null"))
		{
			//PARSE DATE
			String [] replace;
			String time = m_Date.substring(m_Date.indexOf("(") + 1, m_Date.indexOf(")"));
			if(time.contains("+"))
			{
				replace = time.split("\\+");
			}
			else
			{
				replace = time.split("\\-");
			}
			long micro = Long.valueOf(replace[0]);
			converted_date = new Date(micro);
		}
		return converted_date;
	}
	
	/**
	 * Estimates server time as the saved server time plus the uptime elapsed since it was saved.
	 * Example: saved 10:00 when the delta was taken at 5,000,000 ms of uptime, now at 5,600,000
	 * ms, gives 10:10. Uptime keeps counting when the device clock is changed.
	 */
	public static Date getNowDateWithDelta()
	{
		SimpleDateFormat input_dateFormat = null;
		input_dateFormat = new SimpleDateFormat(G.app.getString(R.string.url_member_get_favorite_disruptions_date_format_response));
		Date serverTime = null;
		long timeelapsedSinceDelta = 0;
		
		oUser cUser = G.app.getUser_2();
		if(cUser != null && cUser.getServerTime() != null && cUser.getServerTime().length() > 0)
		{
			try
			{
				long wakeupDeltaTime = cUser.getTimeDelta();
				Date date = input_dateFormat.parse(cUser.getServerTime());		//HOLDS THE SAVED SERVER TIME
				serverTime = new Date(date.getTime());
				
				long nowTime = Tools.getElapsedSinceLastRebootInMilliseconds();	//TIME ELAPSED SINCE THE LAST REBOOT
				timeelapsedSinceDelta = nowTime - wakeupDeltaTime;
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
		// If there is no user, no saved time, or a parse failure, the device clock is used.
		return serverTime != null ? new Date(serverTime.getTime() + timeelapsedSinceDelta) : new Date();
	}
	
	/**
	 * Collapses every whitespace run to one space and trims, e.g. " a \t b " gives "a b". Null
	 * stays null.
	 */
	public static String removeMultipleWhiteSpaces(String str)
	{
		if(str != null)
		{
			return str.replaceAll("\\s+"," ").trim();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Builds a "time ago" text from a date in the app's date and time format, filled into the
	 * time_ago template through ${time}. Returns "" if the date does not parse.
	 */
	public static String getStringAvaibilityTime(String avaibilityTime)
	{
		String sAvaibilityTime = "";
		
		Date dateNow = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));
		Context context = G.app.context;
		try
		{
			Date dateLastRecordedTime = dateFormat.parse(avaibilityTime);
			long lDateNow = dateNow.getTime();
			long lDateLastRecordedTime =  dateLastRecordedTime.getTime();
			long lInterval = (lDateNow - lDateLastRecordedTime) / 1000;
			
			// Splits the seconds into units, e.g. 90061 s gives 1 day, 1 h, 1 min and 1 s. Units
			// equal to zero are left out.
			long lIntervalDay = lInterval / 60/60/24;
			long lIntervalHour = lInterval/60/60 - lIntervalDay * 24;
			long lIntervalMinute = lInterval/60 - lIntervalDay * 24 * 60 - lIntervalHour * 60;
			long lIntervalSecond = lInterval - lIntervalDay * 60 * 60 * 24 - lIntervalHour * 60 * 60 - lIntervalMinute * 60;
			if(lIntervalDay > 0)
			{
				sAvaibilityTime = sAvaibilityTime + lIntervalDay + context.getString(R.string.time_day);
			}
			if(lIntervalHour > 0)
			{
				sAvaibilityTime = sAvaibilityTime + lIntervalHour + context.getString(R.string.time_hour);
			}
			if(lIntervalMinute > 0)
			{
				sAvaibilityTime = sAvaibilityTime + lIntervalMinute + context.getString(R.string.time_minute);
			}
			if(lIntervalSecond > 0)
			{
				sAvaibilityTime = sAvaibilityTime + lIntervalSecond + context.getString(R.string.time_second);
			}
			// Covers a zero interval and a recorded time in the future, so the text is never
			// empty.
			if(lIntervalDay <=0 && lIntervalHour <=0 && lIntervalMinute <= 0 && lIntervalSecond <= 0)
			{
				sAvaibilityTime = sAvaibilityTime + "0" + context.getString(R.string.time_second);
			}
			
			String DateTemplateString = context.getString(R.string.time_ago);
			HashMap<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("time", sAvaibilityTime);

			StrSubstitutor sub = new StrSubstitutor(valuesMap);
			String resolvedString = sub.replace(DateTemplateString);
			sAvaibilityTime = resolvedString;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			sAvaibilityTime = "";
		}
		
		return sAvaibilityTime;
	}
	
	/**
	 * True when at least one activity can handle the intent with the default category.
	 */
	public static boolean isCallable(Intent intent)
	{
		List<ResolveInfo> list = G.app.context.getPackageManager().
		queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public static String getSubNameAndSimpleNameForClass(Class<?> mClass)
	{
		mClass = applyClassRedirect(mClass);
		String sSuffixName = mClass.getSimpleName();
		String sClassFullName = mClass.getName();
		String strBegin = sClassFullName.substring(0, sClassFullName.lastIndexOf(50) + 1);
		sClassFullName = sClassFullName.replace(strBegin, "");
		return sClassFullName;
	}
	
	/**
	 * A string resource named "class_redirect_<SimpleName>" replaces the class with another one in
	 * the same package. If that class cannot be loaded, the original class is kept.
	 */
	public static Class applyClassRedirect(Class klass)
	{
		Context context = G.app.context;
		String klassname = klass.getSimpleName();
		String packagename = klass.getPackage().getName();
		int resId = context.getResources().getIdentifier("class_redirect_" + klassname, "string", context.getPackageName());
		if (resId > 0)
		{
			klassname = context.getString(resId);
			try
			{
				klass = Class.forName(packagename + "." + klassname);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return klass;
	}
	
	/**
	 * Same lookup as above, but only the name is swapped; no class is loaded.
	 */
	public static String applyClassRedirect(String klassname)
	{
		Context context = G.app.context;
		int resId = context.getResources().getIdentifier("class_redirect_" + klassname, "string", context.getPackageName());
		if (resId > 0)
		{
			klassname = context.getString(resId);
		}
		return klassname;
	}
	
	/**
	 * Tries the class path under the running app's package first. If nothing resolves, it falls
	 * back to an explicit intent on the redirected class.
	 */
	public static Intent createIntentByPackage(Context mContext, Class<?> mClass)
	{
		Intent intentForActivity = new Intent();
		String sFullName = Tools.getSubNameAndSimpleNameForClass(mClass);
		intentForActivity.setComponent(new ComponentName(mContext.getPackageName(), mContext.getPackageName() + sFullName));
		
		if(!Tools.isCallable(intentForActivity))
		{
			Class newClass = Tools.applyClassRedirect(mClass); 
			intentForActivity = new Intent(mContext, newClass);
		}
		return intentForActivity;
	}
	
	/**
	 * Returns null when no class of that name exists under the app package.
	 */
	public static Class getClassByPackage(Context mContext, Class<?> mClass)
	{
		Class newClass = null;
		try
		{
			String sFullName = Tools.getSubNameAndSimpleNameForClass(mClass);
			newClass = Class.forName(mContext.getPackageName() + sFullName);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return newClass;
	}
	
	/**
	 * Calls a no-argument method on the live activity registered under sClassName. Returns false
	 * if that activity is absent or reflection fails.
	 */
	public static boolean InvokeSimpleVoidMethodByPackage(String sClassName, String sMethodName)
	{
		boolean bSuccess = true;
		Activity act = G.app.getActivityByName(sClassName);
		if(act == null)
		{
			return false;
		}
		
		try
		{
			Class newClass = Class.forName(sClassName);
			if(newClass != null)
			{
				Method method = null;
				// getDeclaredMethod sees only methods declared in this exact class, not inherited
				// ones.
				method = newClass.getDeclaredMethod(sMethodName);
				if(method != null)
				{
					Object obj = method.invoke(act);
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			bSuccess = false;
		}
		catch (NoSuchMethodException e)
		{
			bSuccess = false;
		}
		catch (IllegalArgumentException e)
		{
			bSuccess = false;
		}
		catch (IllegalAccessException e)
		{
			bSuccess = false;
		}
		catch (InvocationTargetException e)
		{
			bSuccess = false;
		}
		
		return bSuccess;
	}
	
	/**
	 * Invokes a static method by reflection.
	 * 
	 * @param sClassName full name of the class
	 * @param sMethodName name of the static method
	 * @param mClassParam parameter types of the method
	 * @param oParam arguments passed to the method
	 * @return the method's result, or null on failure
	 */
	public static Object InvokeSimpleVoidMethodByPackageWithParams(String sClassName, String sMethodName, Class[] mClassParam, Object... oParam)
	{
		Object oResult = null;
		
		try
		{
			Class newClass = Class.forName(sClassName);
			if(newClass != null)
			{
				Method method = null;
				method = newClass.getDeclaredMethod(sMethodName, mClassParam);
				if(method != null)
				{
					// A null target works only for static methods. A method that returns null
					// gives the same result as a failure.
					Object obj = method.invoke(null, oParam);
					if(obj != null)
					{
						oResult = obj;
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
		catch (InvocationTargetException e)
		{
		}
		return oResult;
	}
	
	/**
	 * Result is in kilobytes. It can be negative on the native branch, because native heap use is
	 * taken from the Java heap limit.
	 */
	public static long calcAvailableMemory()
	{
		long lAvailableSize = 0;
		
		String sMemType = "";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			lAvailableSize = Runtime.getRuntime().maxMemory()/1024 - Runtime.getRuntime().totalMemory()/1024;
			sMemType = "JAVA";
		}
		else
		{
			lAvailableSize = Runtime.getRuntime().maxMemory()/1024 - Debug.getNativeHeapAllocatedSize()/1024;
			sMemType = "NATIVE";
		}
		
		G.app.log("calcAvailableMemory, size = " + lAvailableSize + ", type = " + sMemType);
		 
		return lAvailableSize;
	}
	
	public static void hideElementWithAnimation(final View v, long duration)
	{
		// The listener fixes the final alpha, and on cancel it restores full opacity so the view
		// does not stay half faded.
		v.animate().alpha(0f).setDuration(duration).setListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{
				v.setAlpha(1);
			}
			public void onAnimationRepeat(Animator animation)
			{
				
			}
			public void onAnimationEnd(Animator animation)
			{
				v.setAlpha(0);
			}
			public void onAnimationCancel(Animator animation)
			{
				v.setAlpha(1);
			}
		}).start();
	}
	
	public static void showElementWithAnimation(final View v, long duration)
	{
		// Mirror of the hide animation: ends at 1, and goes back to 0 on cancel.
		v.animate().alpha(1f).setDuration(duration).setListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{
				v.setAlpha(0);
			}
			public void onAnimationRepeat(Animator animation)
			{
				
			}
			public void onAnimationEnd(Animator animation)
			{
				v.setAlpha(1);
			}
			public void onAnimationCancel(Animator animation)
			{
				v.setAlpha(0);
			}
		}).start();
	}
	
	//move v_to_move to position x,y
	public static void moveElementWithAnimation(final View v_to_move, float x, float y, long duration)
	{
		// This view is never attached; it only carries the target coordinates.
		View v = new View(G.app.context);
		v.setX(x);
		v.setY(y);
		
		moveElementWithAnimation(v_to_move, v, duration);
	}
	
	//move v_to_move to v_position x,y
	public static void moveElementWithAnimation(final View v_to_move, final View v_position, long duration)
	{
		// The start position is captured so a cancel can snap the view back to it.
		final float startX = v_to_move.getX();
		final float startY = v_to_move.getY();
		final float endX = v_position.getX();
		final float endY = v_position.getY();
		v_to_move.animate().x(endX).y(endY).setDuration(duration).setListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{

			}

			public void onAnimationRepeat(Animator animation)
			{

			}

			public void onAnimationEnd(Animator animation)
			{
				v_to_move.setX(endX);
				v_to_move.setY(endY);
			}

			public void onAnimationCancel(Animator animation)
			{
				v_to_move.setX(startX);
				v_to_move.setY(startY);
			}
		}).start();
	}
	
	/******************************************
	 * Affects parameters of the view window  *
	 * by the activity on or off              *
	 ******************************************/
	public static void keepScreenOn(Activity act, boolean on)
	{
		if(on == true){
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/* 
	 * Gets the angle in degrees, between -180 and 180, of the line going
	 * from the center point to the other point, using Math.atan2.
	*/
	public static Double getDegreeAngleFromPoints ( Point calculatedCenter, Point peopleMarker ){
		// Despite the names, dx holds the y difference, so this is atan2(y, x). In screen
		// coordinates y grows downward, so positive angles point below the center.
		double dx = peopleMarker.y - calculatedCenter.y;
		double dy = peopleMarker.x - calculatedCenter.x;
		return Math.toDegrees(Math.atan2(dx, dy));
	}
}
