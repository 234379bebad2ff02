package fr.ixsator.android_v2.tool;

import java.util.Calendar;
import java.util.Date;

/**
 * Outils de dates.
 */
public class Utils {

	/**
	 * @return la même date à minuit (heures, minutes, secondes et millisecondes à zéro), dans le
	 * fuseau de l'appareil
	 */
	public static Date removeTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * @return le nombre de minutes entières entre maintenant et la date donnée, négatif si la
	 * date est passée
	 */
	public static long getElapsedTimeInMinute(Date date) {
		return (date.getTime() - System.currentTimeMillis()) / (60 * 1000);
	}
}
