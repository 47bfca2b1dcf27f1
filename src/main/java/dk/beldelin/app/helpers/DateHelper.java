/*
 * Turns Unix timestamps in seconds into text: a full date in UTC, or a short age relative to now
 * with unit suffixes s, m, t, d, mdr and år.
 */
package dk.beldelin.app.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper
{
	public static String getDateFromTimestamp(long timestamp)
	{
		Calendar calendar = new GregorianCalendar();

		// Timestamp is in seconds
		calendar.setTimeInMillis(timestamp * 1000);

		// Format the date in UTC
		SimpleDateFormat formatter = new SimpleDateFormat("dd'.' MMMM yyyy 'kl.' HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The month name follows the default locale. For example, timestamp 0 formats as "01.
		// January 1970 kl. 00:00" under an English locale.
		return formatter.format(calendar.getTime());
	}

	public static String getPrettyDate(long timestamp)
	{
		Date date = new Date(timestamp * 1000);

		// Shift the current time by the Copenhagen UTC offset
		Calendar cal = GregorianCalendar.getInstance(TimeZone.getDefault());
		// The Copenhagen offset is taken for the current instant, including daylight saving. In
		// winter that adds 3,600,000 ms to now before the difference is taken.
		long offset = cal.getTimeInMillis();
		int dstOffset = TimeZone.getTimeZone("Europe/Copenhagen").getOffset(offset);
		long millis = System.currentTimeMillis() + dstOffset;
		Date now = new Date(millis);

		long timeDiffInMilli = now.getTime() - date.getTime();

		long timeDiffSec = TimeUnit.MILLISECONDS.toSeconds(timeDiffInMilli);

		// A timestamp in the future gives a negative difference, which is below 60 and so prints
		// as negative seconds, such as "-5s".
		if (timeDiffSec < 60)
		{
			return String.format("%ds", timeDiffSec);
		}
		// Each step divides and checks the next unit. For example, 7,200 s gives 120 minutes, then
		// 2 hours, so the result is "2t". Months are counted as 30 days and years as 12 such
		// months, so 400 days gives 13 months and then "1år".
		timeDiffSec = timeDiffSec / 60;
		if (timeDiffSec < 60)
		{
			return String.format("%dm", timeDiffSec);
		}
		timeDiffSec = timeDiffSec / 60;
		if (timeDiffSec < 24)
		{
			return String.format("%dt", timeDiffSec);
		}
		timeDiffSec = timeDiffSec / 24;
		if (timeDiffSec < 30)
		{
			return String.format("%dd", timeDiffSec);
		}
		timeDiffSec = timeDiffSec / 30;
		if (timeDiffSec < 12)
		{
			return String.format("%dmdr", timeDiffSec);
		}
		timeDiffSec = timeDiffSec / 12;
		return String.format("%dår", timeDiffSec);
	}
}
