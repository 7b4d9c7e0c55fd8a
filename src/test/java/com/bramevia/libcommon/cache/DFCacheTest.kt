package com.bramevia.libcommon.cache

import android.graphics.Rect
import com.bramevia.libcommon.extension.appCache
import com.bramevia.libcommon.extension.userCache
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** L6: DFCache through appCache/userCache, on the key-value store App.onCreate sets up. */
@RunWith(RobolectricTestRunner::class)
class DFCacheTest {

    @Test
    fun putGetDeleteAndClearPerArea() {
        appCache.put(CacheKey.USER_TOKEN, "app-token").put(CacheKey.APP_PID, 42).put(CacheKey.IS_AGREE_AUTH, true)
        userCache.put(CacheKey.USER_TOKEN, "user-token")

        assertEquals("app-token", appCache.string(CacheKey.USER_TOKEN))
        assertEquals("user-token", userCache[CacheKey.USER_TOKEN, ""])
        assertEquals(42, appCache.int(CacheKey.APP_PID))
        assertTrue(appCache.boolean(CacheKey.IS_AGREE_AUTH))

        appCache.delete(CacheKey.APP_PID)
        assertFalse(appCache.isContains(CacheKey.APP_PID))
        assertEquals(7, appCache.int(CacheKey.APP_PID, 7))

        appCache.clearAll()
        assertFalse(appCache.isContains(CacheKey.USER_TOKEN))
        assertEquals("user-token", userCache.string(CacheKey.USER_TOKEN))
        userCache.clearAll()
    }

    @Test
    fun valueRulesAndTypedReads() {
        val cache = DFCache(CacheArea.USER)
        // "" and the text "null" are both stored as ""
        cache.put("s1", "null").put("s2", "")
        assertEquals("", cache.string("s1", "dflt"))
        assertEquals("", cache.string("s2", "dflt"))
        assertTrue(cache.isContains("s1"))

        // get picks the reader from the default's type; other types give null
        cache.put("l", 5L).put("f", 1.5f)
        assertEquals(5L, cache["l", 0L])
        assertEquals(1.5f, cache["f", 0f])
        assertNull(cache["l", listOf(1)])

        // Parcelable round trip; a missing key gives null
        cache.put("rect", Rect(1, 2, 3, 4))
        assertEquals(Rect(1, 2, 3, 4), cache.getParcelable("rect", Rect::class.java))
        assertNull(cache.getParcelable("none", Rect::class.java))

        // vararg delete removes every key given, in this area only
        appCache.put("s1", "kept")
        cache.delete("s1", "s2", "l")
        assertFalse(cache.isContains("s1") || cache.isContains("s2") || cache.isContains("l"))
        assertTrue(cache.isContains("f"))
        assertEquals("kept", appCache.string("s1"))
        cache.clearAll()
        appCache.clearAll()
    }
}
