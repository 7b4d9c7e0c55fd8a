/*
 * Base fragment that inflates a subclass binding and builds a ViewModel whose class is the first
 * type argument of the nearest parameterized superclass. In onViewCreated the order is fixed: the
 * ViewModel is created and added as a lifecycle observer, and its defUI show and dismiss events
 * are turned into loadingState values. Only after that do initView, initEvent and initData run, so
 * those hooks can use viewModel.
 */
package com.bramevia.libcommon.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.bramevia.libcommon.R
import com.bramevia.libcommon.extension.strById
import com.bramevia.libcommon.extension.toast
import com.bramevia.libcommon.observer.LoadingObserver
import com.bramevia.libcommon.utils.NetUtil
import com.bramevia.libcommon.utils.ViewModelFactory
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel, VB : ViewBinding> : VisibilityFragment(),
    IFragmentBackHandle {

    private var _binding: VB? = null
    protected val binding: VB get() = _binding!!

    protected lateinit var mContext: Context

    lateinit var viewModel: VM

    private fun registerDefUIChange() {
        loadingState.observe(this.viewLifecycleOwner, LoadingObserver(mContext))

        // Each showDialog event sets loadingState to true and each dismissDialog event sets it to
        // false, which feeds the LoadingObserver registered above.
        viewModel.defUI.showDialog.observe(viewLifecycleOwner, Observer {
            loadingState.value = true
        })

        viewModel.defUI.dismissDialog.observe(viewLifecycleOwner, Observer {
            loadingState.value = false
        })
    }

    /**
     * Returning true scopes the ViewModel to the activity's store, so fragments of that activity
     * that ask for the same class share one instance.
     */
    open fun isShareVM(): Boolean = false

    protected val loadingState: MutableLiveData<Boolean> = MutableLiveData()//加载状态

    protected fun isNet(): Boolean {
        // When offline it shows the neterror string as a toast and returns false, so callers can
        // skip the request.
        return if (NetUtil.isNetworkAvailable(mContext)) {
            true
        } else {
            strById(mContext, R.string.neterror).toast()
            false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        _binding = getViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //页面创建触发事件
        createViewModel()
        lifecycle.addObserver(viewModel)
        registerDefUIChange()
        initView()
        initEvent()
        initData()
    }

    private fun createViewModel() {
        var type = javaClass.genericSuperclass//子类的type，类似activity对象
        // Non-generic intermediate subclasses give a plain Class, so the loop climbs until it
        // reaches a parameterized superclass; e.g. A extends B extends BaseFragment<MyVM,
        // MyBinding> yields MyVM.
        while (type is Class<*>) type = type.genericSuperclass // 跳过未参数化的中间父类
        if (type is ParameterizedType) {//判断子类的父类是否是参数化类型
            // If the first argument is not a concrete class, such as a type variable,
            // BaseViewModel is used instead.
            val tClass = (type.actualTypeArguments[0] as? Class<VM>) ?: BaseViewModel::class.java
            viewModel = ViewModelProvider(
                if (isShareVM()) requireActivity().viewModelStore else viewModelStore,
                ViewModelFactory()
            ).get(tClass) as VM
        }
    }

    /**
     * 绑定布局
     */
    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    /**
     * 初始化View
     */
    protected open fun initView(){}

    /**
     * 绑定事件
     */
    abstract fun initEvent()

    /**
     * 获取数据
     */
    protected open fun initData(){}

    /**
     * fragment 返回键
     */
    override fun onBackPressed(): Boolean {
        // Returns whatever FragmentHandleBackUtil decides for this fragment.
        return FragmentHandleBackUtil.handleBackPress(this)
    }

    override fun onDestroyView() {
        // Cleared before super so the binding does not keep views past the view's lifetime.
        _binding = null
        super.onDestroyView()
    }
}
