package ch.steph.util;

import java.util.Date;

/**
 * date procedures
 *
 */
public class DateProc {

    /**
     * differents between two dates
     * 
     * @param firstDate - first day
     * @param secondDate - last day
     * @return differents between two dates
     */
    public static int getDiffDays(Date firstDate, Date secondDate) {
        // Counts whole 24-hour periods, truncated toward zero, and is negative when secondDate is
        // earlier. A 23-hour daylight-saving day gives 0.
        return (int) ((secondDate.getTime() - firstDate.getTime()) / (1000L * 3600 * 24));
    }
    
    /**
     * add numbers of days
     * 
     * @param date - date to add days
     * @param days - numbers of days to add
     * @return new date with additional days
     */
    public static Date addDays(Date date, int days) {
        // The long constant widens days to long, so the multiplication does not overflow int.
        return new Date(date.getTime() + days * (1000L * 3600 * 24));
    }
    
    /**
     * subtract numbers of days
     * 
     * @param date - date to subtract days
     * @param days - numbers of days to subtract
     * @return new date with subtracted days
     */
    public static Date subtractDays(Date date, int days) {
        return new Date(date.getTime() - days * (1000L * 3600 * 24));
    }

}
