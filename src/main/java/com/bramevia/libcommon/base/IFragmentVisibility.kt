/*
 * Visibility callbacks for fragments. Every hook except isVisibleToUser has an empty default, so
 * implementers override only the hooks they need but must always report their current visibility.
 */
package com.bramevia.libcommon.base

/**
 * 如果Fragment是通过ViewPager加载的，在setUserVisibleHint（setUserVisibleHint只会在ViewPager的场景被系统调用）中不用和child fragment进行通信，
 * 此时child fragment一定没有加载，没有调用setUserVisibleHint，所以Fragment必须按照这样的顺序回调：
 * onVisibleFirst()->onVisible()->onVisibleExceptFirst()，如果是fragment add到stack中则按照onVisible->onVisibleExceptFirst逻辑处理
 */
interface IFragmentVisibility {

    fun onVisibleFirst(){
        // fragment第一次被系统显示出来 用来只处理一次数据加载
    }

    fun onVisible(){
        // fragment在fragmentStack被移到栈顶或者fragment第一次被系统显示出来
    }

    /**
     * 除了第一次以外，fragment再次被显示时触发
     */
    fun onVisibleExceptFirst(){
    }

    /**
     * fragment在fragment stack中被覆盖或者rootFragment被应用暂停时触发
     */
    fun onInvisible(){

    }

    fun isVisibleToUser(): Boolean
}
