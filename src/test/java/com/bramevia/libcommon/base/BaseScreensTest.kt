/*
 * Exercises the library's base activity, fragment, lazy fragment and dialog fragment classes
 * through MainActivity, BluetoothSetting and test-only subclasses. The checks cover the ViewModel
 * class taken from the type argument, also through an intermediate subclass, and the binding set
 * as content. They also cover the status bar, the loading dialog driven by the ViewModel's defUI
 * events and launchGo, and the token-expired dialog raised through LiveEventBus. Back handling by
 * visible fragments and dialog sizing kept across recreation are checked too. Most steps idle the
 * main looper so posted events, observers and transactions have run before assertions.
 */
package com.bramevia.libcommon.base

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bramevia.jolimark.MainActivity
import com.bramevia.jolimark.MainVM
import com.bramevia.jolimark.ui.BlueSetVM
import com.bramevia.jolimark.ui.BluetoothSetting
import com.bramevia.libcommon.R
import com.bramevia.libcommon.constant.DFContextPotion
import com.bramevia.libcommon.databinding.DialogBasicStyleBinding
import com.bramevia.libcommon.dialog.DialogBasicStyle
import com.bramevia.libcommon.dialog.LoadingDialog
import com.bramevia.libcommon.extension.appCache
import com.bramevia.libcommon.net.error.ApiError
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    /** Test-only hosts for the fragment bases, which the app does not subclass. */
    open class HostFragment : BaseFragment<MainVM, DialogBasicStyleBinding>() {
        /**
         * When true, the fragment claims the back press itself; otherwise the base class decides.
         */
        var takesBack = false
        /**
         * When true, isShareVM makes the fragment use its activity's ViewModel instead of its own.
         */
        var share = false
        override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
            DialogBasicStyleBinding.inflate(inflater, container, false)
        override fun initEvent() = Unit
        override fun isShareVM() = share
        override fun onBackPressed() = takesBack || super.onBackPressed()
    }

    open class LazyFragment : BaseLazyFragment<MainVM, DialogBasicStyleBinding>() {
        /**
         * initData adds 1 and requestApi adds 10, so 11 means each ran exactly once, and 22 would
         * mean a second load.
         */
        var loads = 0
        override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
            DialogBasicStyleBinding.inflate(inflater, container, false)
        override fun initEvent() = Unit
        override fun initData() { loads++ }
        override fun requestApi() { loads += 10 }
    }

    /** Screens that extend the fragment bases through a class of their own. */
    class DeepHostFragment : HostFragment()
    /**
     * The ViewModel class must still resolve to MainVM when the type arguments are declared one
     * class up.
     */
    class DeepLazyFragment : LazyFragment()

    class SizedDialog : BaseDialogFragment<DialogBasicStyleBinding>() {
        override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
            DialogBasicStyleBinding.inflate(inflater, container, false)
        override fun initWindow() = Unit
        override fun initView() { binding.tvDialogTitle.text = "sized" }
        /**
         * Setting loadingState shows or hides the base's loading dialog.
         */
        fun loading(show: Boolean) { loadingState.value = show }
    }

    /** Robolectric creates manifest providers lazily; a device starts this one before any screen. */
    @Before
    fun startProvider() {
        Robolectric.setupContentProvider(DFContextPotion::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleUntil(done: () -> Boolean) {
        // At most 200 rounds of idle plus a 10 ms sleep, about 2 s. It returns silently on
        // timeout, and the assertions that follow report the failure.
        repeat(200) { idle(); if (done()) return; Thread.sleep(10) }
    }

    /**
     * Takes the most recently shown dialog; the cast fails if something other than a LoadingDialog
     * was shown last.
     */
    private fun loading() = ShadowDialog.getLatestDialog() as LoadingDialog

    private fun expiredDialogs(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filter { it.tag == "token_expired" && it.isAdded }

    private fun postExpired(value: Boolean) {
        LiveEventBus.get("token_expired_event", Boolean::class.java).post(value)
        // Idling lets the LiveEventBus observers run before the caller checks.
        idle()
    }

    @Test
    fun mainActivityTakesViewModelBindingStatusBarAndShowsLoadingWhileRequestRuns() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(MainVM::class.java, (activity as BaseAppCompatActivity<*, *>).viewModel.javaClass)
        assertSame(activity.binding.root, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals(activity.getColor(R.color.color_df_white), activity.window.statusBarColor)
        // The light status bar flag is set along with the white bar colour.
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)

        val gate = CompletableDeferred<Unit>()
        // The block suspends until gate completes, so the loading dialog stays up meanwhile.
        activity.viewModel.launchGo({ gate.await() })
        val dialog = loading()
        assertTrue(dialog.isShowing)
        gate.complete(Unit)
        // The dialog closes asynchronously after the block returns, hence the polling.
        idleUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)

        // A failing request closes the loading dialog as well and reports its error.
        var failure: ApiError? = null
        val failing = CompletableDeferred<Unit>()
        // The error callback receives the failure as an ApiError, and the loading dialog must
        // still close.
        activity.viewModel.launchGo({ failing.await() }, error = { failure = it })
        assertTrue(dialog.isShowing)
        failing.completeExceptionally(IllegalStateException("boom"))
        idleUntil { failure != null && !dialog.isShowing }
        assertNotNull(failure)
        assertFalse(dialog.isShowing)

        // BluetoothSetting resolves its own ViewModel class, BlueSetVM.
        val setting = Robolectric.buildActivity(BluetoothSetting::class.java).setup().get()
        assertSame(BlueSetVM::class.java, (setting as BaseAppCompatActivity<*, *>).viewModel.javaClass)
    }

    @Test
    fun tokenExpiredDialogShowsOnceOnTheTopScreenInForegroundOnly() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A false value shows nothing.
        postExpired(false)
        assertTrue(expiredDialogs(main).isEmpty())
        postExpired(true)
        // Two true values in a row still produce a single dialog.
        postExpired(true)
        val shown = expiredDialogs(main).single() as DialogBasicStyle
        val root = shown.requireView()
        assertEquals(main.getString(R.string.str_please_login_first), root.findViewById<TextView>(R.id.tvDialogBody).text.toString())
        // The positive button removes the dialog.
        root.findViewById<View>(R.id.positiveBtn).performClick()
        idle()
        assertTrue(expiredDialogs(main).isEmpty())

        // Only the screen on top answers.
        val setting = Robolectric.buildActivity(BluetoothSetting::class.java).setup().get()
        postExpired(true)
        assertTrue(expiredDialogs(main).isEmpty())
        // With BluetoothSetting on top, only it shows the dialog.
        assertEquals(1, expiredDialogs(setting).size)
        (expiredDialogs(setting).single() as DialogBasicStyle).dismiss()
        idle()

        // In the background nothing is shown.
        val am = main.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The app's only process is reported as cached, so the app counts as in the background.
        shadowOf(am).setProcesses(listOf(RunningAppProcessInfo(main.packageName, Process.myPid(), null).apply {
            importance = RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        postExpired(true)
        assertTrue(expiredDialogs(setting).isEmpty())
    }

    @Test
    fun fragmentsTakeBackFirstWhileVisible() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val parent = HostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, parent).commitNow()
        val child = HostFragment().apply { takesBack = true }
        // The child sits inside the parent's own layout, so both fragments are visible when back
        // is pressed.
        parent.childFragmentManager.beginTransaction().add(R.id.dialogRootView, child).commitNow()

        // The visible child claims the press, and the activity stays.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        parent.childFragmentManager.beginTransaction().hide(child).commitNow()
        // A hidden fragment is skipped, so the press falls through to the activity, which
        // finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fragmentBasesBuildViewModelBindingAndLoading() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val own = HostFragment()
        val shared = HostFragment().apply { share = true }
        val lazy = LazyFragment()
        val deep = DeepHostFragment()
        val deepLazy = DeepLazyFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, own).add(android.R.id.content, shared).add(android.R.id.content, lazy)
            .add(android.R.id.content, deep).add(android.R.id.content, deepLazy)
            .commitNow()
        assertSame(MainVM::class.java, deep.viewModel.javaClass)
        assertSame(MainVM::class.java, deepLazy.viewModel.javaClass)

        assertSame(MainVM::class.java, own.viewModel.javaClass)
        // Without share, each fragment gets its own ViewModel instance; with it, the activity's
        // instance is reused.
        assertNotSame(activity.viewModel, own.viewModel)
        assertSame(activity.viewModel, shared.viewModel)
        assertNotNull(own.requireView().findViewById<View>(R.id.positiveBtn))
        // showDialog and dismissDialog on defUI open and close the fragment's loading dialog.
        own.viewModel.defUI.showDialog.call()
        val ownLoading = loading()
        assertTrue(ownLoading.isShowing)
        own.viewModel.defUI.dismissDialog.call()
        assertFalse(ownLoading.isShowing)

        // The lazy fragment loads once, on its first resume, even when its view is rebuilt.
        assertSame(MainVM::class.java, lazy.viewModel.javaClass)
        assertEquals(11, lazy.loads)
        // Detach and attach rebuild the view and resume again, but no second load runs.
        activity.supportFragmentManager.beginTransaction().detach(lazy).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(lazy).commitNow()
        assertEquals(11, lazy.loads)
        lazy.viewModel.defUI.showDialog.call()
        assertTrue(loading().isShowing)

        val dialog = SizedDialog()
        dialog.withMarginPx(40).withGravity(Gravity.BOTTOM).withOutCancel(false).withDialogTheme(R.style.Theme_AppCompat_Dialog)
        dialog.show(activity.supportFragmentManager)
        idle()
        val params = dialog.requireDialog().window!!.attributes
        // The margin is taken from each side: on a 1080 px wide screen, 1080 − 2 × 40 = 1000.
        assertEquals(activity.resources.displayMetrics.widthPixels - 80, params.width)
        assertEquals(Gravity.BOTTOM, params.gravity)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height)
        assertFalse(dialog.isCancelable)
        assertEquals("sized", dialog.requireView().findViewById<TextView>(R.id.tvDialogTitle).text)
        dialog.loading(true)
        assertTrue(loading().isShowing)
        dialog.loading(false)
        assertFalse(loading().isShowing)

        // Recreated, the dialog keeps its size, gravity, cancelability and theme; the process lives
        // on (its pid is the stored one), so the app is not restarted.
        ShadowProcess.setPid(4321)
        appCache.put("app_pid", Process.myPid())
        // The recreated activity's fragment manager holds exactly one SizedDialog, restored with
        // its settings.
        val again = controller.recreate().get().supportFragmentManager.fragments.filterIsInstance<SizedDialog>().single()
        val restored = again.requireDialog().window!!.attributes
        assertEquals(params.width, restored.width)
        assertEquals(Gravity.BOTTOM, restored.gravity)
        assertFalse(again.isCancelable)
        assertEquals(R.style.Theme_AppCompat_Dialog, again.theme)
        // Drains every intent the recreated activity started; none may clear the task, which would
        // restart the app.
        val started = generateSequence { shadowOf(controller.get()).nextStartedActivity }.toList()
        assertTrue(started.none { it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 })
        // Removes the stored pid so later tests start without it.
        appCache.delete("app_pid")
    }
}
