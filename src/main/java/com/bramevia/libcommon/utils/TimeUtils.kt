/*
 * Converts between date strings, Date objects and epoch timestamps, and turns timestamps and
 * durations into short Chinese labels. It uses SimpleDateFormat and Calendar in the default time
 * zone and locale; only formatLocaleTime also uses Locale.CANADA. Every method creates its own
 * formatter or Calendar and shares nothing but the pattern strings, so calls need no particular
 * order. The relative-time methods measure against System.currentTimeMillis(), and they pass
 * timestamps in the future to a private helper that prints a day label or a date. Several methods
 * return "", 0 or null when parsing fails.
 */
package com.bramevia.libcommon.utils

import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * A stateless singleton whose pattern fields can be passed as the format argument to the methods
 * below.
 */
object TimeUtils {

    val dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss"
    val dateFormatYMD = "yyyy-MM-dd"
    val dateFormatYMD2 = "yyyy.MM.dd"
    val dateFormatYMDHM = "yyyy-MM-dd HH:mm"
    val dateFormatYMDHM2 = "yyyy.MM.dd HH:mm"
    val dateFormatMD = "MM.dd"
    val dateFormatMD1 = "MM-dd"
    val dateFormatMD2 = "MM月dd日"
    val dateFormatMDHM = "MM-dd HH:mm"
    val dateFormatMDHM1 = "MM/dd HH:mm"
    val dateFormatHMS = "HH:mm:ss"
    val dateFormatHM = "HH:mm"
    /**
     * The prime and double-prime marks are not pattern letters, so they are printed as they are,
     * for example "05′09″".
     */
    val dateFormatMS = "mm′ss″"
    val dateFormatMDY = "MM/dd yyyy"
    /**
     * 根据时间字符串和格式，格式化时间
     *
     * @param strDate yyyy-MM-dd HH:mm:ss
     * @param format  yyyy-MM-dd或者MM月dd日等其他格式
     * @return String
     */
    fun getStringByFormat(strDate: String, format: String): String {
        // Any exception, including a parse failure, turns into "". An input with the time 14:05:09
        // and format "HH:mm" gives "14:05".
        return try {
            val calendar = GregorianCalendar()
            calendar.time = SimpleDateFormat(dateFormatYMDHMS).parse(strDate)
            SimpleDateFormat(format).format(calendar.time)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * 根据时间字符串和格式，格式化时间
     *
     * @param strDate      xxxx-x-xx
     * @param inputFormat  yyyy-MM-dd或者MM月dd日等其他正确格式
     * @param outFormat yyyy-MM-dd或者MM月dd日等其他格式
     * @return String
     */
    fun getStringByFormat(strDate: String, inputFormat: String, outFormat: String): String {
        // Unlike the overload above, the input pattern is supplied by the caller, so strDate has
        // to match inputFormat.
        return try {
            val calendar = GregorianCalendar()
            calendar.time = SimpleDateFormat(inputFormat).parse(strDate)
            SimpleDateFormat(outFormat).format(calendar.time)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * 根据毫秒时间戳和格式，返回格式化时间
     *
     * @param milliseconds 毫秒时间戳
     * @param format       输出格式
     * @return 格式化后的时间，失败返回空字符串
     */
    fun getStringByFormat(milliseconds: Long, format: String): String {
        return try {
            // The Long is taken as epoch milliseconds and is shown in the default time zone.
            SimpleDateFormat(format).format(milliseconds)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * 将字符串转为时间戳
     *
     * @param date         字符串日期
     * @param format       如：yyyy-MM-dd HH:mm:ss
     * @return 毫秒时间戳，解析失败返回0
     */
    fun getTime(date: String, format: String): Long {
        // The ParsePosition overload returns null on failure instead of throwing, so input that
        // cannot be parsed yields 0L.
        val date1 = SimpleDateFormat(format).parse(date, ParsePosition(0))
        return date1?.time ?: 0L
    }

    fun getDateTime(date: String, format: String? = dateFormatYMDHMS): Date? {
        val dateFormat = SimpleDateFormat(format)
        var result: Date? = null
        // Only ParseException is caught, and in that case the result stays null.
        try {
            result = dateFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 将 yyyy-MM-dd'T'HH:mm:ss.SSS 格式的时间字符串转为指定格式
     *
     * @param dateStr 时间字符串
     * @param format  输出格式
     * @return 格式化后的时间，解析失败返回空字符串
     */
    fun formatLocaleTime(dateStr: String, format: String): String = try {
        // The input is parsed as local time, with no zone in the pattern.
        val serverDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        val date = serverDateFormat.parse(dateStr)
        val clientDateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.CANADA)
        // The round trip through clientDateFormat (numeric zone offset) carries only whole
        // seconds, so the milliseconds read from the input are dropped.
        val clientDate = clientDateFormat.parse(clientDateFormat.format(date!!))
        val sdf2 = SimpleDateFormat(format)
        sdf2.format(clientDate!!)
    } catch (e: ParseException) {
        e.printStackTrace()
        ""
    }

    /**
     * 得到多少小时后的时间
     *
     * @param d    Date
     * @param hour 小时数
     * @return Date
     */
    fun getDateAfter(d: Date?, hour: Int): Date {
        val now = Calendar.getInstance()
        now.isLenient = true
        now.time = d
        // Calendar.add carries into the date, so 22:00 plus 5 hours gives 03:00 on the next day. A
        // negative hour count moves back in time.
        now.add(Calendar.HOUR_OF_DAY, hour)
        return now.time
    }

    /**
     * 计算到当前的时间
     * @param time 毫秒时间戳
     * @return 如“刚刚”、“5分钟前”，时间在未来时返回具体日期
     */
    fun calculateFromNowStr(time: Long): String {
        val arr = arrayOf("刚刚", "分钟前", "小时前", "天前", "一周前", "半月前","一个月以前")
        // A negative timestamp is clamped to the epoch, which shows up as a very old time,
        // "一个月以前".
        val pastTime = if (time < 0) 0L else time
        val current = System.currentTimeMillis() / 1000
        val tempTime = current - pastTime / 1000
        // A time in the future has no "ago" label, so it is shown as a day label or a date
        // instead.
        if (tempTime < 0)
            return dataFormatComputeNow(time)
        var temp = Math.abs(tempTime)
        var unit = arr[0]
        // Each level divides with truncation: 90 s gives "1分钟前", 3599 s gives "59分钟前", and 59 s
        // gives "刚刚".
        if (temp >= 60) {
            temp /= 60
            unit = arr[1]
            if (temp >= 60) {
                temp /= 60
                unit = arr[2]
                if (temp >= 24) {
                    temp /= 24
                    unit = arr[3]
                    // Exactly 7 days stays "7天前". From 8 to 14 days the result is "一周前", from 15
                    // to 29 days "半月前", and from 30 days up "一个月以前".
                    if (temp > 7 && temp < 15) {
                        return arr[4]
                    } else if (temp >= 15 && temp < 30) {
                        return arr[5]
                    } else if( temp >= 30){
                        return arr[6]
                    }
                }
            }
        }
        // The just-now label has no number in front of it, while every other unit is prefixed with
        // the truncated count.
        return if (unit == arr[0]) unit else "$temp$unit"
    }

    /**
     * 计算到当前的时间
     *
     * @param time 毫秒时间戳
     * @return 距今的秒数，时间在未来时返回具体日期
     */
    fun calculateFromNowInt(time: Long): String? {
        val pastTime = if (time < 0) 0L else time
        val current = System.currentTimeMillis() / 1000
        // Both values are compared in whole seconds, so 1500 ms ago gives "1".
        val tempTime = current - pastTime / 1000
        if (tempTime < 0)
            return dataFormatComputeNow(time)
        val temp = Math.abs(tempTime)
        return temp.toString() + ""
    }

    private fun dataFormatComputeNow(time: Long): String {
        val oldC = Calendar.getInstance()
        oldC.timeInMillis = time

        val nowC = Calendar.getInstance()
        nowC.timeInMillis = System.currentTimeMillis()
        val oldYear = oldC.get(Calendar.YEAR)
        val oldDay = oldC.get(Calendar.DAY_OF_MONTH)
        // Subtracting 1 maps Sunday..Saturday to 0..6, the values dayOfWeek expects.
        val oldWeek = oldC.get(Calendar.DAY_OF_WEEK) - 1

        val nowYear = nowC.get(Calendar.YEAR)
        val nowDay = nowC.get(Calendar.DAY_OF_MONTH)

        // Only a day of the same month and year gives a gap; any other future date shows its date.
        val dayGap = if (oldYear == nowYear && oldC.get(Calendar.MONTH) == nowC.get(Calendar.MONTH)) nowDay - oldDay else -1
        // A gap of 0 gives "今天 HH:mm", a gap of 1 gives "昨天 HH:mm", and a gap of 2 to 6 gives a
        // weekday name. For example, with today on day 10 and the time on day 7, the gap is 3 and
        // the weekday is printed. Any other gap falls back to MM-dd within the same year and to
        // yyyy-MM-dd otherwise.
        return if (dayGap < 7 && dayGap > -1) {
            val timeStr: String
            if (dayGap == 0) {
                timeStr = getTime(time, "HH:mm") // 今天
                "今天 $timeStr"
            } else if (dayGap > 1) {
                timeStr = getTime(time, "HH:mm")
                // 显示星期几
                dayOfWeek(oldWeek) + " " + timeStr
            } else {
                timeStr = getTime(time, "HH:mm")
                "昨天 $timeStr"
            }
        } else if (oldYear == nowYear) {
            getTime(time, "MM-dd")
        } else {
            getTime(time, "yyyy-MM-dd")
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default time zone. The helper above
     * uses this method for every label it builds.
     */
    fun getTime(date: Long, formatType: String): String {
        val format = SimpleDateFormat(formatType)
        return format.format(date)
    }
    /**
     * A call with a single argument resolves to this overload, because Kotlin prefers the
     * candidate that needs no default arguments.
     */
    fun dateToStr(date: Date?): String {
        val format = SimpleDateFormat(dateFormatYMDHMS)
        return format.format(date)
    }
    fun dateToStr(date: Date?, format: String? = dateFormatYMDHMS): String? {
        val format = SimpleDateFormat(format)
        return format.format(date)
    }
    /**
     * 将秒数格式化为 天：时：分
     */
    fun formatTimeStrDHM(trueTime: Long): String {
        var minute: Int
        var hour: Int
        var day = 0
        // The input is in seconds, and the leftover seconds are dropped. For example, 90061 s
        // gives 1501 min, which is 25 h 1 min, which is 1 day 1 h, so the result is "1：1：1". The
        // parts are not padded.
        val iTime = trueTime.toInt()
        if (iTime >= 60) {
            minute = iTime / 60
        } else
            minute = 0
        if (minute >= 60) {
            hour = minute / 60
            minute %= 60
        } else {
            hour = 0
        }
        if (hour >= 24) {
            day = hour / 24
            hour %= 24
        }
        val strTime = day.toString() + "：" + hour + "：" + minute

        return strTime
    }

    fun timeStampForSecond(): Long {
        return System.currentTimeMillis() / 1000
    }

    fun isTheSameDay(ot: Long, ct: Long): Boolean {
        val calendar = Calendar.getInstance()
        // The Calendar is reused, so the year and day of ot are read before it is moved to ct.
        // Both days are compared in the default time zone.
        calendar.timeInMillis = ot
        val oldYear = calendar.get(Calendar.YEAR)
        val oldDay = calendar.get(Calendar.DAY_OF_YEAR)
        calendar.timeInMillis = ct
        val currentDay = calendar.get(Calendar.DAY_OF_YEAR)
        return oldYear == calendar.get(Calendar.YEAR) && oldDay == currentDay
    }

    fun getHourOfDay(): Int {
        val ct = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = ct
        // The result is on a 24-hour clock, from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY)
    }


    /**
     * 判断是否是今天的事情
     *
     * @param day  yyyy-MM-dd
     * @return  true:是  false：不是
     */
    @Throws(ParseException::class)
    fun isToday(day:String?):Boolean{
        val pre =  Calendar.getInstance();
        val predate =  Date(System.currentTimeMillis());
        pre.time = predate;

        val cal =  Calendar.getInstance();
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // The method throws the declared ParseException when the text does not match. Only the
        // year and the day of the year are compared with today.
        cal.time = dateFormat.parse(day);
        if(cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))){
            val diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR)
            if (diffDay == 0 ){
                return  true;
            }
        }
        return  false;
    }


    /**
     * 将long型的时间毫秒数转换为string 日 时 分 秒
     *
     * @param time 毫秒数
     * @return 如“5分30秒”
     */
    fun formatLongToStrTSFM(time: Long): String {
        // The input is in milliseconds. For example, 330000 ms gives 0 days, 0 hours, 5 minutes
        // and 30 seconds.
        val second = time / 1000 % 60
        val minute = time / 1000 / 60 % 60
        val hour = time / 1000 / 60 / 60 % 24
        val day = time / 1000 / 60 / 60 / 24

        val result:String
        if (time < 60 * 60 * 1000) {//时间小于1小时
            // The pattern is built only from digits and CJK characters, which SimpleDateFormat
            // treats as literals. The output is therefore that text, "5分30秒", whatever value is
            // passed to format.
            result = SimpleDateFormat(minute.toString() + "分" + second + "秒").format(time * 1000)
        } else if (time < 24 * 60 * 60 * 1000) {//时间小于1天
            result = SimpleDateFormat(hour.toString() + "小时" + minute + "分" + second + "秒").format(time * 1000)
        } else {//time 大于1天
            result = SimpleDateFormat(day.toString() + "天" + hour + "小时" + minute + "分" + second + "秒").format(time * 1000)
        }
        return result
    }

    /**
     * 将秒数拆分为 天、时、分、秒
     */
    fun getTimeFormatDHMSArray(timestamp: Long): IntArray {
        val dhms = IntArray(4)
        // The input is in seconds, and the array holds [day, hour, minute, second]. For example,
        // 90061 gives [1, 1, 1, 1].
        dhms[0] = (timestamp / (24 * 60 * 60)).toInt() //get day
        dhms[1] = (timestamp % (24 * 60 * 60) / (60 * 60)).toInt() //get hour
        dhms[2] = (timestamp % (60 * 60) / (60)).toInt() //get minute
        dhms[3] = (timestamp % 60).toInt() //get second
        return dhms
    }

    /*
     * 判断时间戳与当前时间是否是同一天
     * timestamp是以毫秒为单位
     */
    fun isToday(timestamp: Long): Boolean {
        // A timestamp of 0 is treated as "no time" and is never today, even though it is a valid
        // epoch value.
        if (timestamp == 0L)
            return false
        val calendar = Calendar.getInstance()
        val target = Calendar.getInstance()
        target.timeInMillis = timestamp
        return calendar.get(Calendar.YEAR) == target.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)
    }

    fun add0ToPrefix(value: Long): String {
        // Only 0 to 9 get a leading zero: 7 gives "07", while 12 stays "12" and -3 stays "-3".
        return if (0 > value || 9 < value) value.toString() + "" else "0" + value
    }



    private fun dayOfWeek(week: Int): String {
        // 0 is Sunday and 6 is Saturday, and any other value gives an empty string.
        when (week) {
            0 -> return "星期日"
            1 -> return "星期一"
            2 -> return "星期二"
            3 -> return "星期三"
            4 -> return "星期四"
            5 -> return "星期五"
            6 -> return "星期六"
            else -> return ""
        }
    }

}
