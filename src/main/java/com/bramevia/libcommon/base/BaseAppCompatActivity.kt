/*
 * Serves as the shared base for screens that pair a ViewBinding with a BaseViewModel subclass.
 * onCreate runs a fixed sequence: a possible relaunch, inflating the binding, creating the view
 * model from the subclass's type arguments, wiring its defUI events to loadingState and dialogs,
 * styling the status bar, subscribing to the token-expired bus event, then the initView and
 * initEvent hooks. The token-expired observer is added with observeForever in onCreate and removed
 * in onDestroy.
 */
package com.bramevia.libcommon.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.bramevia.libcommon.R
import com.bramevia.libcommon.constant.AppConstant
import com.bramevia.libcommon.constant.DFContextPotion
import com.bramevia.libcommon.dialog.DialogBasicStyle
import com.bramevia.libcommon.extension.colorById
import com.bramevia.libcommon.extension.appCache
import com.bramevia.libcommon.extension.strById
import com.bramevia.libcommon.extension.toast
import com.bramevia.libcommon.observer.LoadingObserver
import com.bramevia.libcommon.utils.AppUtils
import com.bramevia.libcommon.utils.KeyboardUtils
import com.bramevia.libcommon.utils.NetUtil
import com.bramevia.libcommon.widget.statusbar.StatusBarCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import java.lang.reflect.ParameterizedType

/**
 * Activity 基类
 */
abstract class BaseAppCompatActivity<VM: BaseViewModel, VB: ViewBinding>: AppCompatActivity() {

    /**
     * Assigned only in createViewModel; reading it before onCreate reaches that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM

    /**
     * Set from getViewBinding in onCreate; subclasses may reassign it, other code can only read
     * it.
     */
    lateinit var binding: VB
        protected set

    private var mGestureDetector: GestureDetector? = null

    /**加载状态*/
    protected val loadingState = MutableLiveData<Boolean>()

    /**token 过期提示*/
    internal var tokenExpiredDialog: DialogBasicStyle? = null

    //app token 过期监听
    private val tokenExpiredObserver: Observer<Boolean> by lazy {
        // Acts only when the event carries true, the app is in the foreground and this activity's
        // simple class name equals the current activity's, so screens of other classes further
        // down the stack stay silent.
        object : Observer<Boolean> {
            override fun onChanged(isTokenExpired: Boolean) {
                //app是否在前台
                if (isTokenExpired && AppUtils.isForeground(DFContextPotion.currentApplication, packageName)) {
                    //判断当前页面 顶端页面
                    val checkThisActivity = this@BaseAppCompatActivity.javaClass.simpleName == DFContextPotion.currentActivity()?.javaClass?.simpleName
                    if (checkThisActivity) {
                        // Skips building another dialog while the previous one is resumed, so
                        // repeated events do not stack prompts.
                        if (tokenExpiredDialog?.isResumed == true) return
                        tokenExpiredDialog = DialogBasicStyle.generate {
                            setTitle(strById(R.string.str_dialog_nicely_title_notice))
                            setContent(strById(R.string.str_please_login_first))
                            setPositiveBtnLabel(strById(R.string.str_ok)){
                            }
                            setNegativeBtnLabel(strById(R.string.str_cancel))
                        }
                        tokenExpiredDialog?.show(supportFragmentManager, "token_expired")
                    }
                }
            }
        }
    }
    /**
     * 获取viewBinding
     * */
    abstract fun getViewBinding(): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        //进程被回收后重建时,重启应用
        if (savedInstanceState != null) {
            // A pid of 0 means nothing was stored, and the current pid means the process was not
            // killed (a configuration change), so the restart is skipped. super.onCreate still
            // runs afterwards.
            val pid = appCache.get("app_pid", 0) as Int
            if (pid != 0 && pid != android.os.Process.myPid()) {
                val intent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
                    ?.apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                startActivity(intent)
            }
        }
        super.onCreate(savedInstanceState)

        // The binding is created even when isShowUI returns false; it is then just not set as the
        // content view.
        binding = getViewBinding()

        if (isShowUI()) setContentView(binding.root)

        // Must run before addObserver and registerDefUIChange, which both dereference viewModel.
        createViewModel()

        lifecycle.addObserver(viewModel)

        registerDefUIChange()

        // Applies the defaults: shown, light mode, color_df_white; a subclass overriding
        // setStatusBar has its override called here too.
        setStatusBar(false)

        listenTokenExpired()

        // initView runs before initEvent, so event wiring can rely on views prepared there.
        initView()

        initEvent()

    }

    /**
     * 注册ui加载状态监听
     * */
    private fun registerDefUIChange(){
        //设置加载状态
        loadingState.observe(this, LoadingObserver(this))
        // showDialog and dismissDialog both feed loadingState, observed by LoadingObserver; the
        // values these events carry are ignored.
        viewModel.defUI.showDialog.observe(this, Observer {
            loadingState.value = true
        })
        viewModel.defUI.dismissDialog.observe(this, Observer {
            loadingState.value = false
        })
        viewModel.defUI.promptDialog.observe(this, Observer {
            // Each promptDialog emission builds a new non-cancelable dialog whose content is the
            // emitted value.
            val dialog = DialogBasicStyle.generate {
                setTitle("提示")
                setContent(it)
                setPositiveBtnLabel("确定"){

                }
                setNegativeBtnLabel("取消"){

                }
                setDialogCancelable(false)
            }
            dialog.show(supportFragmentManager)
        })
    }

    private fun listenTokenExpired() {
        // observeForever is not bound to the lifecycle, so this subscription stays active while
        // the activity is stopped and must be removed explicitly in onDestroy.
        LiveEventBus.get("token_expired_event", Boolean::class.java).observeForever(tokenExpiredObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveEventBus.get("token_expired_event", Boolean::class.java).removeObserver(tokenExpiredObserver)
    }

    override fun onBackPressed() {
        //先让fragment拦截，如果有的话按照fragment的逻辑处理返回事件
        if (!FragmentHandleBackUtil.handleBackPress(this)) {
            //隐藏键盘
            KeyboardUtils.hideSoftInput(this)
            finish()
            // Called after finish so this close animation pair applies to the exit.
            overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_anim)
        }
    }
    /**检查网络*/
    protected fun isNet()

            = NetUtil.isNetworkAvailable(this).also {
        // The availability result is returned unchanged; the toast is only a side effect when
        // offline.
        if (!it) toast(strById(R.string.neterror))
    }

    /**
     * 初始化 View
     */
    protected open fun initView() = Unit


    /**
     * 初始化事件
     */
    abstract fun initEvent()

    /**
     * 是否显示 UI
     */
    open fun isShowUI() = true
    /**
     * 是否支持侧滑返回
     * */
    protected open fun isSlideBack(): Boolean = true

    /**状态栏设置*/
    protected open fun setStatusBar(isHideStatusBar: Boolean = false, is_M_LightMode: Boolean = true,
                                    color: Int =  colorById(R.color.color_df_white)) {
        // From API 23 (M) the hide flag and light/dark mode are honoured; below it both flags are
        // ignored and only the colour with DEFAULT_STATUS_ALPHA is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isHideStatusBar) StatusBarCompat.translucentStatusBar(this, true)

            if (!isHideStatusBar) StatusBarCompat.setStatusBarColor(
                this,
                color
            )

            if (is_M_LightMode) StatusBarCompat.setStatusBarLightMode(this)
            if (!is_M_LightMode) StatusBarCompat.setStatusBarDarkMode(this)
        } else {
            StatusBarCompat.setStatusBarColor(this, color, AppConstant.DEFAULT_STATUS_ALPHA)
        }
    }
    /*** 创建 ViewModel*/
    open fun createViewModel() {
        // The type arguments are read from the first parameterized superclass, so a subclass may
        // extend an intermediate class that is not parameterized itself.
        var type = javaClass.genericSuperclass
        // Example: A extends B, B extends BaseAppCompatActivity<AVm, ABinding>; A's generic
        // superclass is the Class B, so the loop moves on to B's, which is the ParameterizedType.
        while (type is Class<*>) type = type.genericSuperclass
        if (type is ParameterizedType) {
            // Index 0 is VM; if it is not a Class, such as a type variable, BaseViewModel is used
            // instead.
            val tClass = type.actualTypeArguments[0] as? Class<VM> ?: BaseViewModel::class.java
            // ViewModelProvider(this) scopes the instance to this activity, so the same object is
            // returned after a configuration change.
            viewModel = ViewModelProvider(this).get(tClass) as VM
        }
    }
}
