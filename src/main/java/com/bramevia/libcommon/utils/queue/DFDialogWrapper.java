/*
 * Immutable holder that pairs a dialog fragment with the activity to show it in and its queue
 * priority, all read by DFDialogQueueManager.
 */
package com.bramevia.libcommon.utils.queue;

import androidx.fragment.app.FragmentActivity;

import com.bramevia.libcommon.base.BasePriorityDialogFragment;

/**
 * 用于显示在对话框队列中的对象
 */
public class DFDialogWrapper {

    /**
     * 对话框所在的Activity
     */
    private final FragmentActivity whereActivity;

    /**
     * 实际要显示的对话框
     */
    private final BasePriorityDialogFragment niceDialog;

    /**
     * 显示的优先级，数字越小，优先级越高
     */
    private final int priority;

    /**
     * No argument is checked here: the manager drops wrappers with a null dialog and falls back to
     * the current activity when whereActivity is null.
     */
    public DFDialogWrapper(FragmentActivity whereActivity,
                           BasePriorityDialogFragment niceDialog,
                           int priority) {

        this.whereActivity = whereActivity;
        this.niceDialog = niceDialog;
        this.priority = priority;
    }

    public FragmentActivity getHostActivity() {
        return whereActivity;
    }

    public BasePriorityDialogFragment getDialog() {
        return niceDialog;
    }

    public int getPriority() {
        return this.priority;
    }
}
