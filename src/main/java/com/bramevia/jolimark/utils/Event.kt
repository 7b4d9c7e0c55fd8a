package com.bramevia.jolimark.utils

/**
 * What PrinterManager posts on EventBus: msg is the code the screens' onEventMainThread switches on
 * (291 connected, 292 connect failed, 293 already connected, 294 no configuration, 295 sent,
 * 296 send failed, 324 empty data, 325 sending).
 */
class Event(val msg: Int)
