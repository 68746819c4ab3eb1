/*
 * Abstract base for network requests: subclasses implement GET, POST and termination, and share a
 * five-thread pool for concurrent work plus a single-thread executor that runs queued tasks one at
 * a time.
 */
package com.valravel.soft.tbkcommon.network

import com.torverix.yungougou.network.IReceivedListener

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

//网络请求，添加线程池+队列
abstract class NetOperation {

    protected val timeout = (60 * 1000).toLong()       //设置超时时间
    //设置线程池
    protected var executorService: ExecutorService = Executors.newFixedThreadPool(5)
    /**
     * A single-thread executor runs its tasks one after another in submission order.
     */
    protected var executorSingle: ExecutorService = Executors.newSingleThreadExecutor()  //同步请求队列

    abstract fun BeginGet(_api: String, params: Map<String, String>?, operationListener: IReceivedListener<String>)

    abstract fun BeginPost(_api: String, params: Map<String, Any>, operationListener: IReceivedListener<String>?, needProc: Boolean = false)

    abstract fun termination()
}
