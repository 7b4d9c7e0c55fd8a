/*
 * Drives the three dialog styles and the dialog queue inside a Robolectric MainActivity, and
 * asserts what is on screen after the paused main looper is advanced. Each test first starts the
 * DFContextPotion provider, because a wrapper with no host is expected to resolve to that
 * provider's current activity. The helpers move virtual time forward, read a TextView inside a
 * shown dialog, and click a view and then flush the looper, so that callbacks and dismissal have
 * landed before the next assertion. The queue test uses one DFDialogQueueManager instance
 * throughout. Each step therefore lets earlier dialogs close or be cleared before it enqueues
 * more.
 */
package com.bramevia.libcommon.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bramevia.jolimark.MainActivity
import com.bramevia.libcommon.R
import com.bramevia.libcommon.constant.DFContextPotion
import com.bramevia.libcommon.utils.queue.DFDialogQueueManager
import com.bramevia.libcommon.utils.queue.DFDialogWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /** Robolectric creates manifest providers lazily; a device starts this one before any screen. */
    @Before
    fun startProvider() {
        Robolectric.setupContentProvider(DFContextPotion::class.java)
    }

    /**
     * idleFor runs every task due within ms of virtual time. advance(0) runs only what is already
     * due, such as the fragment transaction that show commits.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * requireView throws until the dialog has a view, so call this only after show followed by an
     * advance.
     */
    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id)

    private fun DialogFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        // Runs what the click left on the main looper, such as the fragment removal, so isAdded
        // already reads false at the next assertion.
        advance(0)
    }

    @Test
    fun eachStyleShowsItsTextAndButtonsCallBack() {
        // setup drives the activity to resumed, so its fragment manager can commit the show
        // transactions below.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fm = controller.get().supportFragmentManager
        // Each entry keeps a label and the dialog the callback received, which lets the test check
        // that a callback is handed the dialog itself.
        val clicks = mutableListOf<Pair<String, DialogFragment>>()

        val basic = DialogBasicStyle.generate {
            setTitle("Basic")
            setContent("<b>bold</b> text")
            isHtmlContent(true)
            setPositiveBtnLabel("Yes") { clicks += "basic+" to it }
            setNegativeBtnLabel("No") { clicks += "basic-" to it }
        }
        // Shows nothing until the looper runs, hence the advance(0) after every show.
        basic.show(fm)
        advance(0)
        assertTrue(basic.requireDialog().isShowing)
        assertEquals("Basic", basic.text(R.id.tvDialogTitle).text)
        // With isHtmlContent(true) the markup is rendered rather than shown, so "<b>bold</b> text"
        // reads as "bold text".
        assertEquals("bold text", basic.text(R.id.tvDialogBody).text.toString())
        assertEquals("Yes", basic.text(R.id.positiveBtn).text)
        basic.click(R.id.negativeBtn)
        // single() also proves that only the negative callback fired.
        assertEquals("basic-", clicks.single().first)
        assertSame(basic, clicks.single().second)
        assertFalse(basic.isAdded)

        val default = DialogDefaultStyle.generate {
            setContent("plain")
            // this must be a DialogFragment to fit the clicks list, so here the callback gets the
            // dialog as its receiver rather than as a parameter.
            setPositiveBtnLabel("Go") { clicks += "default+" to this }
            setDialogCancelable(false)
        }
        default.show(fm)
        advance(0)
        // No title and no negative label were set, so both views are GONE rather than empty.
        assertEquals(View.GONE, default.text(R.id.tvDialogTitle).visibility)
        assertEquals(View.GONE, default.text(R.id.negativeBtn).visibility)
        // setDialogCancelable(false) shows up as the fragment's isCancelable.
        assertFalse(default.isCancelable)
        default.click(R.id.positiveBtn)
        assertEquals("default+", clicks.last().first)
        assertFalse(default.isAdded)

        val rich = DialogRichStyle.generate {
            setTitle("Rich")
            setRichIconStyle(RichIconStyle.Invisible)
            setPositiveBtnLabel("OK") { clicks += "rich+" to it }
            setNegativeBtnLabel("Later")
        }
        rich.show(fm)
        advance(0)
        // Invisible hides the icon as GONE, not INVISIBLE. With no content set, the body is GONE
        // too.
        assertEquals(View.GONE, rich.requireView().findViewById<View>(R.id.iv_rich_icon).visibility)
        assertEquals(View.GONE, rich.text(R.id.tvDialogBody).visibility)
        assertTrue(rich.isCancelable)
        // A button without a callback only closes the dialog.
        rich.click(R.id.negativeBtn)
        assertFalse(rich.isAdded)
        // No "rich+" entry appears because only the negative button was clicked.
        assertEquals(listOf("basic-", "default+"), clicks.map { it.first })

        // Rotated while open, a dialog keeps its callbacks.
        val kept = DialogRichStyle.generate { setPositiveBtnLabel("OK") { clicks += "kept+" to it } }
        kept.show(fm)
        advance(0)
        // recreate tears down and rebuilds the activity, so the dialog is looked up in the new
        // activity's fragment manager instead of reusing kept.
        val again = controller.recreate().get().supportFragmentManager.fragments.filterIsInstance<DialogRichStyle>().single()
        again.click(R.id.positiveBtn)
        assertEquals("kept+", clicks.last().first)
        assertFalse(again.isAdded)
    }

    @Test
    fun queueShowsOneDialogAtATimeByPriority() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The queue is a shared instance, so every step depends on the state the previous step
        // left behind.
        val queue = DFDialogQueueManager.getInstance()
        // Each dialog has only a title and an OK button. The title is what identifies it in
        // showing().
        fun dialog(name: String) = DialogBasicStyle.generate { setTitle(name); setPositiveBtnLabel("OK") }
        val low = dialog("low")
        val mid = dialog("mid")
        val high = dialog("high")
        val extra = dialog("extra")
        val all = listOf(low, mid, high, extra)
        // Lists the titles of the dialogs currently added, in the order of all.
        fun showing() = all.filter { it.isAdded }.map { it.text(R.id.tvDialogTitle).text.toString() }

        queue.showInQueue(DFDialogWrapper(activity, low, 5))
        // The queue shows its head only after a delay of more than 100 ms, as the cleared step
        // below shows. 1600 ms of virtual time is enough for each step here.
        advance(1600)
        assertEquals(listOf("low"), showing())

        // A higher priority interrupts; with no host given, the current activity hosts it.
        queue.showInQueue(DFDialogWrapper(null, high, 1))
        // A smaller number wins: high at 1 replaces low at 5, and after it closes the order is mid
        // at 3, then low at 5.
        advance(1600)
        assertEquals(listOf("high"), showing())
        assertSame(activity, high.requireActivity())

        // Lower priorities wait; beyond three queued dialogs the last is dropped.
        queue.showInQueue(DFDialogWrapper(activity, mid, 3))
        // extra at 9 is the one that never shows, as the empty result after low closes proves.
        queue.showInQueue(DFDialogWrapper(activity, extra, 9))
        advance(1600)
        assertEquals(listOf("high"), showing())

        high.click(R.id.positiveBtn)
        // 200 ms after a close is enough for the next queued dialog to appear.
        advance(200)
        assertEquals(listOf("mid"), showing())
        mid.click(R.id.positiveBtn)
        advance(200)
        assertEquals(listOf("low"), showing())
        low.click(R.id.positiveBtn)
        // The longer wait checks that nothing else, including extra, turns up later.
        advance(2000)
        assertEquals(emptyList<String>(), showing())

        // A dialog whose host is gone cannot show; the next one still gets its turn.
        val gone = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Destroyed before its dialog is queued, so lost at priority 1 heads the queue but has no
        // live host.
        gone.pause().stop().destroy()
        val lost = dialog("lost")
        val next = dialog("next")
        queue.showInQueue(DFDialogWrapper(gone.get(), lost, 1))
        queue.showInQueue(DFDialogWrapper(activity, next, 2))
        advance(1800)
        assertFalse(lost.isAdded)
        assertTrue(next.isAdded)
        // next still shows on the wrapper's own host, not on the destroyed one.
        assertSame(activity, next.requireActivity())
        next.click(R.id.positiveBtn)
        advance(200)
        assertFalse(next.isAdded)

        // Cleared before its delayed show, a queued dialog never appears.
        val dropped = dialog("dropped")
        queue.showInQueue(DFDialogWrapper(activity, dropped, 1))
        // 100 ms is before the delayed show, so clearAll removes a dialog that is still pending.
        advance(100)
        queue.clearAll()
        advance(2000)
        assertFalse(dropped.isAdded)

        // With no host given and a screen on top that cannot host dialogs, the head is dropped and
        // the next one still gets its turn.
        Robolectric.buildActivity(Activity::class.java).setup()
        val orphan = dialog("orphan")
        val after = dialog("after")
        queue.showInQueue(DFDialogWrapper(null, orphan, 1))
        queue.showInQueue(DFDialogWrapper(activity, after, 2))
        advance(1800)
        assertFalse(orphan.isAdded)
        assertTrue(after.isAdded)
        // Closes the last dialog so the shared queue ends empty.
        after.click(R.id.positiveBtn)
        advance(200)
    }
}
