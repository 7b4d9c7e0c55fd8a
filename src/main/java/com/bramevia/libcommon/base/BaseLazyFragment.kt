/*
 * Base fragment that inflates a view binding, builds its view model from the subclass's first
 * generic argument, and loads data only on the first resume. onAttach stores the context,
 * onCreateView asks the subclass for the binding, and onViewCreated creates the view model,
 * registers it with the lifecycle, links its show and dismiss dialog signals to loadingState, then
 * calls initView and initEvent. The first onResume calls initData and then requestApi. The binding
 * lives only between onCreateView and onDestroyView.
 */
package com.bramevia.libcommon.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.bramevia.libcommon.R
import com.bramevia.libcommon.extension.strById
import com.bramevia.libcommon.observer.LoadingObserver
import com.bramevia.libcommon.utils.NetUtil
import com.bramevia.libcommon.utils.ViewModelFactory
import com.hjq.toast.ToastUtils
import java.lang.reflect.ParameterizedType

/**
 *  数据懒加载的fragment
 */
abstract class BaseLazyFragment<VM : BaseViewModel, VB : ViewBinding> : Fragment() {
    lateinit var viewModel: VM
    private var _binding: VB? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    protected val binding get() = _binding!!
    protected lateinit var mContext: Context
    /**
     * true shows and false hides the loading dialog through the LoadingObserver attached in
     * registerDefUIChange.
     */
    protected val loadingState = MutableLiveData<Boolean>()

    /**
     * 是否第一次加载
     */
    private var isFirstLoad: Boolean = true

    /**
     * 网络判断
     */
    protected fun isNet(): Boolean {
        // mContext is set in onAttach, so calling this earlier throws; with no network it shows
        // the neterror toast and returns false.
        return if (NetUtil.isNetworkAvailable(mContext)) true else {
            toast(mContext.strById(R.string.neterror))
            false
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = getViewBinding(inflater, container)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before addObserver and registerDefUIChange, since both read viewModel; if no
        // parameterized superclass is found, viewModel stays uninitialized and those calls throw.
        createViewModel()
        lifecycle.addObserver(viewModel)
        registerDefUIChange()
        initView()
        initEvent()
    }

    /**
     * 创建LiveData数据观察者, loadingState 加载弹框
     */
    private fun registerDefUIChange() {
        // Observers use viewLifecycleOwner, so they are dropped when the view is destroyed and
        // added again each time it is recreated.
        loadingState.observe(viewLifecycleOwner, LoadingObserver(context = mContext))
        viewModel.defUI.showDialog.observe(viewLifecycleOwner, object : Observer<String> {
            // The string payload is ignored; any emission only shows the loading dialog.
            override fun onChanged(t: String?) {
                loadingState.value = true
            }
        })
        viewModel.defUI.dismissDialog.observe(viewLifecycleOwner, object : Observer<Void> {
            override fun onChanged(t: Void?) {
                loadingState.value = false
            }
        })

    }

    override fun onResume() {
        super.onResume()
        //仅在首次可见时加载数据
        if (isFirstLoad) {
            // isFirstLoad is never reset, so a view recreated from the back stack does not load
            // again; initData always runs before requestApi.
            initData()
            requestApi()
            isFirstLoad = false
        }
    }

    /**
     * toast
     */
    protected fun toast(content: String?) {
        if (!content.isNullOrEmpty())
            ToastUtils.show(content)
    }

    private fun createViewModel() {
        var type = javaClass.genericSuperclass
        // Example: for Foo extends Bar and Bar extends BaseLazyFragment<MyVM, MyVB>, Foo's
        // superclass is the plain Class Bar, so the loop moves up to BaseLazyFragment<MyVM, MyVB>.
        while (type is Class<*>) type = type.genericSuperclass // 跳过未参数化的中间父类
        if (type is ParameterizedType) {
            // Index 0 is VM; if that argument is not a concrete Class, BaseViewModel is used
            // instead.
            val tClass = type.actualTypeArguments[0] as? Class<VM> ?: BaseViewModel::class.java
            //activity viewModel
            if (isShareVM()) {
                // Scoped to the activity store, so fragments returning true for isShareVM with the
                // same VM class share one instance.
                viewModel = ViewModelProvider(requireActivity().viewModelStore, ViewModelFactory()).get(
                    tClass) as VM

            } else {
                viewModel = ViewModelProvider(this.viewModelStore, ViewModelFactory())
                    .get(tClass) as VM
            }

        }
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment holds no view references after its view is gone.
        _binding = null
        super.onDestroyView()
    }

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    /**
     * viewModel 是否公用
     * @return Boolean
     */
    open fun isShareVM(): Boolean {
        return false
    }


    /**
     * 初始化数据
     */
    protected open fun initData() {}

    /**
     * 初始化UI View
     */
    protected open fun initView() {}

    /**
     * 初始化Listener
     */
    abstract fun initEvent()

    /**
     *请求数据
     */
    protected open fun requestApi() {}

}
