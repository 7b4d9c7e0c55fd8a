/*
 * Collects stateless helpers in a singleton: full-width text conversion and masking, regex checks,
 * number formatting, MD5 hex digests, and Android lookups for intents, manifest meta-data and the
 * keyboard. Calls can come in any order. Several helpers catch failures and return empty
 * Properties, false or an empty string instead of throwing.
 */
package com.bramevia.libcommon.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.bramevia.libcommon.constant.DFContextPotion
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.math.BigDecimal
import java.security.MessageDigest
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Properties
import java.util.regex.Pattern

object Util {


    /**
     * Reads /config/config.properties from the classpath; on an IOException the trace is printed
     * and whatever loaded so far is returned.
     */
    fun getConfig(): Properties{
        val ppt = Properties()
        //读取properties文件
        val stream = Util::class.java.getResourceAsStream("/config/config.properties")
        try {
            ppt.load(stream)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            stream?.close()
        }
        return ppt
    }


    /**
     * U+3000 becomes a space and U+FF01..U+FF5E shift down by 65248 (0xFEE0), so 'Ａ' (U+FF21)
     * becomes 'A' (U+0041); other characters stay unchanged.
     */
    fun ToDBC(input: String): String {
        val chars = input.toCharArray()
        val LENGTH = chars.size
        for (i in 0 until LENGTH) {
            if (chars[i]  == '\u3000') chars[i] = ' ' else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') chars[i] = chars[i] - 65248
        }
        return String(chars)
    }

    fun getFormartPhone(phone: String): String{
        var phoneNumber: String
        phoneNumber = phone
        // Only 11-character input is masked: 13812345678 becomes 138****5678; anything else is
        // returned unchanged.
        if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.length == 11){
            phoneNumber = "${phoneNumber.substring(0,3)}****${phoneNumber.substring(phoneNumber.length - 4)}"
        }
        return phoneNumber
    }

    /**
     * Stars every character but the last: "abc" gives "**c"; empty input gives an empty string.
     */
    fun getFormartName(name: String): String{
        var cooperatorName = ""
        if(!TextUtils.isEmpty(name)){
            for(i in 1 until name.length){
                cooperatorName += "*"
            }
            cooperatorName += "${name.substring(name.length-1,name.length)}"
        }
        return cooperatorName
    }

    fun isJson(json: String): Boolean {
        try {
            val jsonObject = JsonParser().parse(json)
            // Only an object counts, so "[1,2]" yields false, as does a syntax error.
            return jsonObject.isJsonObject
        } catch (e: JsonSyntaxException) {
            return false
        }

    }

    fun isIntentSafe(activity: Activity, intent: Intent): Boolean {
        val packageManager = activity.packageManager
        val activities = packageManager.queryIntentActivities(intent, 0)
        return activities.size > 0
    }

    fun hasDigit(str: String): Boolean {
        // matches() must cover the whole string, so the surrounding .* let a digit anywhere count.
        val p = Pattern.compile(".*\\d+.*")
        val m = p.matcher(str)
        return m.matches()
    }

    fun isEmail(inputStr: String): Boolean {
        // Both sides of @ allow only letters, digits, '_' and '-', and the domain needs at least
        // one dot, so a dot before @ fails and so does a domain without a dot.
        val emailParrent = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+\$"
        val p = Pattern.compile(emailParrent)
        val m = p.matcher(inputStr)
        return m.matches()
    }

    fun getPrettyNumber(number: String): String {
        // "1.500" gives "1.5" and "100.0" gives "100"; non-numeric text throws
        // NumberFormatException.
        return BigDecimal.valueOf(number.toDouble()).stripTrailingZeros().toPlainString()
    }

    fun isMobilePhone(phone: String): Boolean {
        if (phone.isNotEmpty() && phone.length == 11) {
            val phoneRegex = "^((13)|(14)|(15)|(16)|(17)|(18)|(19))\\d{9}\$"
            val p = Pattern.compile(phoneRegex)
            val m = p.matcher(phone)
            return m.matches()
        }
        return false
    }

    fun getGroupNumber(number: Double): String {

        // Drops the fraction with half-even rounding: 1234567.5 gives "1,234,568".
        return DecimalFormat("#,###").format(number)
    }

    fun formatBigDecimalNum(value:Int):String {

        var result: String
        // 1234 gives "1,234"; from 10000 up, integer division truncates to whole 万, so 25999 gives
        // "2万"; below 1000, negatives included, the value prints as is.
        if (value in 1000..9999) {
            result = DecimalFormat("#,###").format(value)
        }else if (value >= 10000) {
            result = (value / 10000).toString() + "万"
        } else {
            result = value.toString()
        }
        return result
    }

    //检测是否为图片地址（层级结构的Uri，且以jpg、jpeg或png结尾）
    fun isPictureUrl(imageUrl: String): Boolean{
        if(TextUtils.isEmpty(imageUrl)){
            return false
        }else{
            var uri = Uri.parse(imageUrl)
            // endsWith is case-sensitive and checks the raw string, so "a.JPG" or a URL with a
            // query after the extension is rejected.
            if(uri.isHierarchical && (imageUrl.endsWith("jpg") || imageUrl.endsWith("jpeg") || imageUrl.endsWith("png"))){
                return true
            }
            return false
        }
    }

    fun isNumer(str: String?): Boolean{
        // The * also matches zero digits, so an empty string returns true.
        val num = "[0-9]*"
        val p = Pattern.compile(num)
        val m = p.matcher(str ?: return false)
        return m.matches()
    }

    /**
     * True once the birth date plus 18 years is not after now; lengths other than 15 or 18 return
     * false.
     */
    fun isAdult(idCard: String): Boolean {
        if (TextUtils.isEmpty(idCard) || idCard.length != 15 && idCard.length != 18) return false
        idCard.replace(" ", "")
        // For an 18-character number this is yyyyMMdd; "19900115" gives year 1990, month 01, day
        // 15. A 15-character number holds yyMMdd of a 19xx year.
        var birthday = if (idCard.length == 15) "19" + idCard.substring(6, 12) else idCard.substring(6, idCard.length - 4)
        val birthDate = Calendar.getInstance()
        // Calendar months start at 0, hence the -1; non-digit fields throw NumberFormatException.
        birthDate.set(
            birthday.substring(0, 4).toInt() + 18,
            birthday.substring(4, 6).toInt() - 1,
            birthday.substring(6).toInt(),
            0,
            0
        )
        val today = System.currentTimeMillis()//当前时间
        return 0 <= today - birthDate.timeInMillis
    }


    /**
     * Yields the MD5 digest as 32 lowercase hex characters; if MD5 is unavailable the trace is
     * printed and an empty string returned.
     */
    fun getMessageDigest(bytes: ByteArray): String {
        val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(bytes)
            val digestBytes = messageDigest.digest()
            val hexChars = CharArray(digestBytes.size * 2)
            var i = 0
            var j = 0
            while (true) {
                if (i >= digestBytes.size)
                    return String(hexChars)
                val byteValue = digestBytes[i].toInt()
                // Masking after ushr 4 handles negative bytes: 0xAB arrives as -85, (-85 ushr 4)
                // and 0xF is 0xA, and -85 and 0xF is 0xB.
                hexChars[j] = hexDigits[0xF and (byteValue ushr 4)]
                hexChars[(j + 1)] = hexDigits[byteValue and 0xF]
                ++i
                j += 2
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 检测是否有emoji表情
     */
    fun containsEmoji(source: String): Boolean {
        // Returns true at the first UTF-16 unit isEmojiCharacter rejects; emoji above U+FFFF are
        // surrogate pairs in U+D800..U+DFFF, outside the accepted ranges, so such text returns
        // true.
        val len = source.length
        for (i in 0 until len) {
            val codePoint = source[i]
            if (!isEmojiCharacter(codePoint)) {
                return true
            }
        }
        return false
    }

    private fun isEmojiCharacter(codePoint: Char): Boolean {
        return codePoint == 0x0.toChar() || codePoint == 0x9.toChar() || codePoint == 0xA.toChar() || codePoint == 0xD.toChar() || codePoint in ' '..'\uD7FF' || codePoint in '\uE000'..'\uFFFD' || codePoint.toInt() in 0x10000..0x10FFFF
    }

    fun hideSoftInput(context: AppCompatActivity) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            context.window.decorView.windowToken, 0
        )
    }

    /**
     * 根据精度，创建自定义的格式化字符串
     * @param precision 精确到小数点后几位
     * @return 特定的格式化字符串
     */
    fun getPrecisionFormat(precision: Int): String {
        // Precision 2 gives "%.2f", which formats 3.14159 as "3.14".
        return "%.${precision}f"
    }

    /**
     * 获取AndroidManifest中的meta-data
     */
    fun getMetaValue(key: String): Any {
        var metaValue : Any = ""
        try {
            var packageManager : PackageManager = DFContextPotion.currentContext.packageManager
            var applicationInfo : ApplicationInfo = packageManager.getApplicationInfo(DFContextPotion.currentContext.getPackageName(), PackageManager.GET_META_DATA)
            if(applicationInfo != null && applicationInfo.metaData != null){
                // A missing key makes !! throw, and the catch then leaves the default empty
                // string, as it does when the package lookup fails.
                metaValue = applicationInfo.metaData.get(key)!!
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return metaValue
    }

    /**
     * 获取非空字符串
     * @param value 可为空的参数
     * @return 非空参数（空参数返回空字符串）
     */
    fun getNonNullString(value : String?): String{
        if(value == null) return ""
        else return value
    }

}
