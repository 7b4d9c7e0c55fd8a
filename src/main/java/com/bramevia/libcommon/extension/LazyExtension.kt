/*
 * Creates two caches on first access; SYNCHRONIZED ensures concurrent first reads build only one
 * instance each.
 */
package com.bramevia.libcommon.extension

import com.bramevia.libcommon.cache.CacheArea
import com.bramevia.libcommon.cache.DFCache

val appCache: DFCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DFCache(CacheArea.APP) }

val userCache: DFCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DFCache(CacheArea.USER) }
