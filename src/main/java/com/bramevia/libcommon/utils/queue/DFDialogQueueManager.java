/*
 * Keeps a priority-ordered list of dialog fragments and shows them one at a time on the main
 * thread. Callers hand a wrapper to showInQueue, which posts it to this main-looper Handler. The
 * add path inserts the wrapper after every entry with an equal or smaller priority number, trims
 * the list to three, and schedules SHOW, HIDE and REMOVE messages for handleMessage. The head of
 * dialogStack is treated as the dialog that is showing or about to show. A displayed dialog is
 * removed when its dismiss callback reports success, and a failed display also sends REMOVE;
 * removing an entry schedules the next head.
 */
package com.bramevia.libcommon.utils.queue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bramevia.libcommon.constant.DFContextPotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 对话框队列管理,按优先级依次显示对话框
 * 数字越小,优先级越高;
 * 同优先级,先添加的,先显示;
 * 队列中最多保留3个,多余的会被丢弃
 */
public class DFDialogQueueManager extends Handler {

    public static final String LOG_TAG = "_DialogQueue_5";

    /**
     * Waiting dialogs sorted by ascending priority number, with equal priorities kept in arrival
     * order. It is changed from posted work and messages on the main looper, except in clearAll,
     * which runs on the caller's thread.
     */
    private final LinkedList<DFDialogWrapper> dialogStack = new LinkedList<>();

    /**
     * Lazy holder: the single instance is built when getInstance first loads this nested class,
     * and class initialization makes that one-time creation thread-safe.
     */
    private static class HOLDER {
        private static final DFDialogQueueManager INSTANCE = new DFDialogQueueManager();
    }

    public static DFDialogQueueManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private DFDialogQueueManager() {
        super(Looper.getMainLooper());// 一定要绑定UI线程的Looper
    }

    private static final int SHOW_DELAY = 1500;// 延迟1.5秒显示
    private static final int SHOW_IMMEDIATELY = 100;// 立即显示
    private static final int MAX_SHOW_COUNT = 3;// 对话框队列中最多保留的数量
    /**
     * Message codes for handleMessage; every message of these kinds carries its DFDialogWrapper in
     * Message.obj.
     */
    static final int REMOVE = 0x002;
    static final int SHOW = 0x001;
    static final int HIDE = 0x003;

    /**
     * 立即添加到显示队列
     *
     * @param dialogWrapper 自定义的对话框包装器
     */
    public void showInQueue(final DFDialogWrapper dialogWrapper) {

        // A zero delay takes the post branch, so even this call does not add the dialog
        // synchronously.
        this.showInQueue(dialogWrapper, 0L);
    }

    /**
     * 延迟添加到显示队列
     *
     * @param dialogWrapper 自定义的对话框包装器
     */
    public void showInQueue(final DFDialogWrapper dialogWrapper, long delayMs) {
        // Both branches run realAddToQueue later on the main looper, so callers on any thread
        // never change dialogStack directly; a zero or negative delay is posted with no wait.
        if (delayMs > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    realAddToQueue(dialogWrapper);
                }
            }, delayMs);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    realAddToQueue(dialogWrapper);
                }
            });
        }
    }

    private void realAddToQueue(final DFDialogWrapper dialogWrapper) {

        // Checked before the log line because the log dereferences the wrapper; wrappers with no
        // dialog are dropped after logging.
        if (dialogWrapper == null) {
            return;
        }

        Log.d(LOG_TAG, "call showInQueue => dialog (" + dialogWrapper.getPriority() + ")");

        if (dialogWrapper.getDialog() == null) {
            return;
        }

        // 特殊处理: 禁止添加已经包含的优先级对话框
        int priority = dialogWrapper.getPriority();
        // Only priorities 8 and 7 are limited to one queued entry each, and other priorities may
        // repeat. A second 8 is refused while any 8 is in the list, even one not yet shown.
        boolean isAd = (priority == 8);
        boolean isAdAll = (priority == 7);
        if ((isAd && hasPriorityDialog(8)) || (isAdAll && hasPriorityDialog(7))) {
            Log.d(LOG_TAG, "DialogQueue already contains priority=" + dialogWrapper.getPriority() + ", won't add the new dialog.");
            return;
        }

        notifyNewDialogComeIn(dialogWrapper);
    }

    /**
     * The head counts as showing as soon as the list is non-empty, even while its SHOW message is
     * still delayed.
     */
    private boolean isShowing() {
        return !dialogStack.isEmpty();
    }

    private boolean hasPriorityDialog(int priority) {

        boolean hasIt = false;

        for (DFDialogWrapper dialog : dialogStack) {
            if (priority == dialog.getPriority()) {
                hasIt = true;
                break;
            }
        }

        return hasIt;
    }

    /**
     * 有新的对话框添加进来时调用,查看是否要中断当前对话框
     *
     * @param dialogWrapper 自定义的对话框包装器
     */
    private void notifyNewDialogComeIn(final DFDialogWrapper dialogWrapper) {
        if (isShowing()) {
            DFDialogWrapper first = dialogStack.peekFirst();
            if (first == null) {
                // impossible
                alphaDialogQueue(dialogWrapper);
            } else {
                // Only a strictly smaller number preempts: a new 2 interrupts a head of 3, but
                // another 3 waits. The new dialog lands at index 0 ahead of the old head, the hide
                // fires at 1000 ms before the show at 1500 ms, and the old head's dismiss callback
                // then sends REMOVE for it.
                if (dialogWrapper.getPriority() < first.getPriority()) {
                    // 优先级高于当前显示对话框,则立即中断当前对话框的显示,移除当前,优先显示新的
                    alphaDialogQueue(dialogWrapper);
                    removeMessages(SHOW);// 移除显示
                    sendHideMsg(first, 1000L);// 一秒后隐藏
                    sendShowMsg(dialogWrapper, SHOW_DELAY);// 延迟一点,优先显示新对话框
                } else {
                    // 同样的,或者低优先级对话框,则静等当前对话框显示完毕后再说
                    alphaDialogQueue(dialogWrapper);
                }
            }
        } else {
            // 空闲时刻,先加入队列,然后显示
            alphaDialogQueue(dialogWrapper);
            // The new wrapper is now the head, so showNextDialog schedules it after SHOW_DELAY
            // unless its dialog flag is null.
            showNextDialog(SHOW_DELAY);
        }

        // Trimming runs after the new entry is placed, so a new dialog that sorts last into a full
        // list is the one dropped.
        pickToShowDialogByPriority();
        printDialogStack("notifyNewDialogComeIn");
    }

    /**
     * 新对话框进来时执行,清理超出数量的弹框
     */
    private void pickToShowDialogByPriority() {
        // Keeps the first three entries, which have the smallest priority numbers; for example
        // [1,2,5] plus a new 3 becomes [1,2,3,5] and then [1,2,3], so the 5 is discarded without
        // ever being shown.
        if (dialogStack.size() > MAX_SHOW_COUNT) {
            List<DFDialogWrapper> al = new ArrayList<>();
            for (int i = 0; i < MAX_SHOW_COUNT; i++) {
                al.add(dialogStack.get(i));
            }
            dialogStack.clear();
            dialogStack.addAll(al);
        }
    }

    /**
     * Inserts after every entry whose priority number is less than or equal to the new one, which
     * keeps the list sorted and equal priorities first-in first-out.
     */
    private void alphaDialogQueue(final DFDialogWrapper dialogWrapper) {
        if (dialogStack.isEmpty()) {
            dialogStack.add(dialogWrapper);
        } else {
            // 统计各个优先级的数量
            Map<Integer, Integer> priorityMap = new HashMap<>();
            // Counts entries per priority; since the list is already sorted, these counts alone
            // fix the insert position.
            for (int i = 0; i < dialogStack.size(); i++) {
                DFDialogWrapper wrapper = dialogStack.get(i);
                int priority = wrapper.getPriority();
                Integer count = priorityMap.get(priority);
                if (priorityMap.containsKey(priority) && count != null) {
                    priorityMap.put(priority, count + 1);

                } else {
                    priorityMap.put(priority, 1);
                }
            }

            // 需要插入的index,循环累加
            int index = 0;

            // 如果当前优先级不小于map中的优先级,则index递增(相等则是添加在其最后一个位置)
            for (Map.Entry<Integer, Integer> entry : priorityMap.entrySet()) {
                Integer priority = entry.getKey();
                Integer count = entry.getValue();
                // HashMap iteration order does not matter because only a sum is built. Example:
                // list [2,5,5,9] and a new 5 give counts {2:1,5:2,9:1}; keys 2 and 5 qualify, so
                // index = 1+2 = 3 and the list becomes [2,5,5,new 5,9]. A new 1 gets index 0.
                if (dialogWrapper.getPriority() >= priority) {
                    index += count;
                }
            }

            dialogStack.add(index, dialogWrapper);
        }
    }

    /**
     * 清空显示队列,移除所有对话框
     */
    public void clearAll() {
        // Unlike showInQueue, this changes the list directly on the calling thread.
        Log.d(LOG_TAG, "clear all dialog queue, dialogStack.size=" + dialogStack.size());
        if (dialogStack.isEmpty()) {
            return;
        }

        // Pending REMOVE messages are dropped because the whole list is about to be cleared.
        removeMessages(REMOVE);
        // A dialog waiting for its delayed show is not shown any more either.
        removeMessages(SHOW);

        if (this.isShowing()) {
            DFDialogWrapper dialogWrapper = dialogStack.peek();
            // Only the head is dismissed, after SHOW_IMMEDIATELY (100 ms); sendHideMsg cancels any
            // earlier pending HIDE first.
            sendHideMsg(dialogWrapper, SHOW_IMMEDIATELY);
        }

        // Cleared at once, so a REMOVE later sent by the dismiss callback finds nothing to delete,
        // and showNextDialog returns on the empty list.
        dialogStack.clear();
    }

    /**
     * 执行显示下一个要弹出的对话框
     *
     * @param delayMs 要延迟多少毫秒
     */
    private void showNextDialog(long delayMs) {
        if (dialogStack.isEmpty()) {
            return;
        }

        final DFDialogWrapper dialogWrapper = dialogStack.peek();
        // getDialog() is non-null here because realAddToQueue rejects wrappers without one. A head
        // whose dialog flag is null is discarded and the next is tried, recursing until a usable
        // head or an empty list; the same delay applies to whichever head is scheduled.
        if (dialogWrapper == null || dialogWrapper.getDialog().getDialogFlag() == null) {
            dialogStack.poll();
            showNextDialog(delayMs);
        } else {
            sendShowMsg(dialogWrapper, delayMs);
        }
    }

    /**
     * 发送移除消息
     *
     * @param dialogWrapper 自定义的对话框包装器
     */
    private void sendRemoveMsg(DFDialogWrapper dialogWrapper) {
        // Sent without delay, so removal runs on the next turn of the main looper.
        Message message = this.obtainMessage(REMOVE);
        message.obj = dialogWrapper;
        this.sendMessage(message);
    }

    /**
     * 发送延时显示消息
     *
     * @param dialogWrapper 自定义的对话框包装器
     * @param delay         延期时间
     */
    private void sendShowMsg(DFDialogWrapper dialogWrapper, long delay) {
        Message message = this.obtainMessage(SHOW);
        message.obj = dialogWrapper;
        this.sendMessageDelayed(message, delay);
    }

    /**
     * 发送延时隐藏消息
     *
     * @param dialogWrapper 自定义的对话框包装器
     * @param delay         延期时间
     */
    private void sendHideMsg(DFDialogWrapper dialogWrapper, long delay) {

        // 先删除所有未执行的隐藏操作
        this.removeMessages(HIDE);

        // Because older HIDE messages were cancelled just above, at most one hide is pending, for
        // the most recent target.
        Message message = this.obtainMessage(HIDE);
        message.obj = dialogWrapper;
        this.sendMessageDelayed(message, delay);
    }

    /**
     * 从队列移除对话框,然后显示下一个
     *
     * @param dialogWrapper 自定义的对话框包装器
     */
    private void removeDialog(DFDialogWrapper dialogWrapper) {
        // DFDialogWrapper does not override equals, so this removes that exact instance and does
        // nothing if it is already gone; the new head is then scheduled after 100 ms.
        dialogStack.remove(dialogWrapper);
        showNextDialog(SHOW_IMMEDIATELY);
    }

    /**
     * 隐藏对话框
     *
     * @param dialogWrapper 自定义的对话框包装器
     */
    private void dismissDialog(DFDialogWrapper dialogWrapper) {
        if (dialogWrapper == null) {
            return;
        }
        try {
            // Dismissing does not edit the list; the entry leaves it through the dismiss callback
            // set in displayDialog.
            dialogWrapper.getDialog().dismissSafely(false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "occurs error when dismiss dialog (priority=" + dialogWrapper.getPriority() + "), => " + Log.getStackTraceString(e));
        }
    }

    /**
     * 显示对话框
     *
     * @param dialogWrapper 自定义的对话框包装器
     */
    private void displayDialog(final DFDialogWrapper dialogWrapper) {
        printDialogStack("displayDialog");
        if (dialogWrapper == null) {
            return;
        }

        // A dialog whose flag is null when its SHOW arrives is not displayed.
        if (dialogWrapper.getDialog().getDialogFlag() == null) {
            return;
        }

        // 设置对话框消失的回调
        dialogWrapper.getDialog().setDismissCallback((dialog, isDismissSuccess) -> {
            // Only a successful dismissal advances the queue: REMOVE deletes this wrapper and
            // schedules the new head.
            if (isDismissSuccess) {
                sendRemoveMsg(dialogWrapper);
            }
        });

        // 优先使用当初保存的传进来的Activity,没有时使用当前的Activity

        Activity hostActivity = null;
        try {
            hostActivity = dialogWrapper.getHostActivity();
            // The activity stored in the wrapper wins, and DFContextPotion.currentActivity() is
            // used only when none was stored. If both are null, the instanceof test below fails
            // and the wrapper is removed.
            if (hostActivity == null) {
                // 万一之前没有保存Activity
                hostActivity = DFContextPotion.currentActivity();
            }

            // 只有FragmentActivity才能显示,其他类型的Activity不显示
            if (hostActivity instanceof FragmentActivity) {
                DialogFragment dialog = dialogWrapper.getDialog();
                FragmentManager fragmentManager = ((FragmentActivity) hostActivity).getSupportFragmentManager();

                // 这个dialog可能之前已经添加过了,且没有remove掉,(android.app.Fragment: Fragment already added)
                // 针对这种情况,本次手动强制删除再加新的显示
                boolean added = dialog.isAdded();
                try {
                    // commitNow detaches the fragment synchronously before the add below; if that
                    // fails, the error is logged and the add is still attempted.
                    if (added) {
                        FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
                        removeTransaction.remove(dialog).commitNow();
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "occurs error when remove dialog (priority=" + dialogWrapper.getPriority() + "), => " + Log.getStackTraceString(e));
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // check the tag
                String tag = dialog.getTag();
                if (TextUtils.isEmpty(tag)) {
                    // A missing tag is replaced with the current time in milliseconds.
                    tag = String.valueOf(System.currentTimeMillis());
                }

                transaction.add(dialog, tag);
                // commitNow makes the add synchronous, so a failure surfaces here and reaches the
                // catch below, which removes the wrapper.
                transaction.commitNow();
            } else {
                // No activity can host it: removed like a failed show, so the next one gets its turn.
                sendRemoveMsg(dialogWrapper);
            }

        } catch (Exception ex) {
            // 显示失败,只能选择移除
            String acName = hostActivity != null ? hostActivity.getClass().getSimpleName() : "null";
            Log.e(LOG_TAG, "occurs error when show dialog (priority=" + dialogWrapper.getPriority() + ") in " + acName + ", => " + Log.getStackTraceString(ex));
            // Removing the failed entry lets showNextDialog schedule the next queued dialog.
            sendRemoveMsg(dialogWrapper);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Message codes other than these three are ignored.
        switch (msg.what) {
            case REMOVE:
                removeDialog((DFDialogWrapper) msg.obj);// 移除当前隐藏的Dialog,然后显示下一个要显示的对话框
                break;
            case HIDE:
                dismissDialog((DFDialogWrapper) msg.obj);
                break;
            case SHOW:
                displayDialog((DFDialogWrapper) msg.obj);
                break;
        }

    }

    private void printDialogStack(String remark) {
    }
}
