/*
 * Lazy ViewModel getters for activities and fragments: each returns a Kotlin lazy delegate that
 * fetches T from a ViewModelStore on first read. The block overloads run their block once, on that
 * first read, against whatever instance the store returns, which may already exist.
 */
package com.bramevia.libcommon.extension

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

@JvmSynthetic
inline fun <reified T : ViewModel> FragmentActivity.viewModel() = lazy {
    ViewModelProvider(this).get(T::class.java)
}

@JvmSynthetic
inline fun <reified T : ViewModel> FragmentActivity.viewModel(crossinline block: T.() -> Unit) =
    lazy {
        ViewModelProvider(this).get(T::class.java).apply(block)
    }

/**
 * With isShareVM the fragment uses its activity's store, so fragments of one activity share an
 * instance. requireActivity throws if the fragment is detached when read, and NewInstanceFactory
 * needs a no-argument constructor.
 */
@JvmSynthetic
inline fun <reified T : ViewModel> Fragment.viewModel(isShareVM: Boolean = false) = lazy {
    val store: ViewModelStore =
        if (isShareVM) requireActivity().viewModelStore else viewModelStore
    ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(T::class.java)
}

@JvmSynthetic
inline fun <reified T : ViewModel> Fragment.viewModel(
    isShareVM: Boolean = false,
    crossinline block: T.() -> Unit,
) = lazy {

    val store: ViewModelStore =
        if (isShareVM) requireActivity().viewModelStore else viewModelStore

    val myNewInstanceFactory = ViewModelProvider.NewInstanceFactory()

    ViewModelProvider(store, myNewInstanceFactory).get(T::class.java).apply(block)
}
