package com.bramevia.libcommon.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.orhanobut.logger.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CountDownViewModel : ViewModel() {
    private var tickerChannel: ReceiveChannel<Unit>? = null
    private var countdownJob: Job? = null

    /**
     * 如果在协程中，这里需要用try处理
     */
    fun startCountDown(seconds: Int, delaySeconds: Int = 0, callback: CountDownListener) {
        // A countdown still running is stopped, so only the new one calls back.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // The first tick comes after delaySeconds, then one tick every second.
            val channel = ticker(delayMillis = 1 * 1000, initialDelayMillis = delaySeconds * 1000L)
            tickerChannel = channel
            try {
                var counter = 0
                // counter is increased before the body runs, so seconds = 3 gives ticks 2, 1, 0
                // and then finish. A value of seconds <= 0 finishes at once.
                while (counter++ < seconds) {
                    // 如果在协程中，调用cancel会触发receive抛异常，需要try处理
                    tickerChannel?.receive()
                    // After cancellation, no further tick or finish callback is made.
                    if (isActive) {
                        val remaining = seconds - counter
                        Logger.t("timer").d("-->$remaining")
                        callback.tick(remaining.toLong())
                    }
                }
                if (isActive) {
                    Logger.t("timer").d("-->finish")
                    callback.finish()
                }
            } catch (e: Exception) {
                Logger.t("timer").e(e, "occurs error in ")
            } finally {
                // The ticker runs outside viewModelScope, so it is stopped however the countdown ends.
                channel.cancel()
            }
        }
    }

    fun cancel() {
        if (countdownJob?.isCancelled == false) {
            // Only countdownJob is cancelled, so a later startCountDown still runs. Its receive
            // then throws, and the catch in startCountDown logs it.
            countdownJob?.cancel(CancellationException("用户手动取消倒计时"))
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
