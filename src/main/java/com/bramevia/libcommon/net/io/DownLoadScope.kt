/*
 * Downloads one URL into a file under a directory and reports each stage through the optional
 * callbacks of a DownloadProgressDSL object. The work runs on an IO coroutine in this object's own
 * MainScope, and every callback except the empty-path failure is switched to Main. start names the
 * file after the last URL segment and skips the transfer if a file of the reported length already
 * exists. Otherwise it streams the body in 2048-byte chunks while reporting whole-percent
 * progress. cancelIO aborts the Retrofit call and cancels the scope, so any later start does
 * nothing.
 */
package com.bramevia.libcommon.net.io

import android.text.TextUtils
import android.util.Log
import com.quamedex.libcommon.utils.FileUtil
import com.bramevia.libcommon.net.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class DownLoadScope (
    var url:String, //下载地址
    private val fileDir:String = FileUtil.FILE_CACHE_PATH,//下载文件存放路径
    private val api: Api = Api.ioApiService,//api接口
    private val dsl:DownloadProgressDSL.()->Unit //进度回调
):CoroutineScope by MainScope() {

    /**
     * Stays empty when the url has no '/', which sends start into its failure branch.
     */
    var filePath:String = ""//下载完成后的文件路径
    /**
     * The builder block runs once, at construction, and any callback it leaves unset is skipped.
     */
    val progressDSL:DownloadProgressDSL = DownloadProgressDSL().apply(dsl)//DSL 类
    /**
     * Kept as a field so cancelIO can abort a blocking execute or read.
     */
    var mCall:Call<ResponseBody>? = null  //retrofit Call

    /**
     * 下载
     */
    fun  start(){
        launch(Dispatchers.IO) {

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            var file: File? = null

            try {
                withContext(Dispatchers.Main) { progressDSL.before?.invoke() }  //下载之前的回调

                //解析URL获取文件名称 加上自定义的文件路径 生成文件存放地址
                val idx = url.lastIndexOf('/')
                if (idx != -1) {
                    filePath = fileDir + url.substring(idx)
                }

                if (!TextUtils.isEmpty(filePath)) {
                    file = File(filePath)

                    // Creates missing folders so that FileOutputStream can open the file.
                    if (!file.parentFile.exists()){
                        file.parentFile.mkdirs()
                    }
                    withContext(Dispatchers.Main) { progressDSL.start?.invoke() } //开始下载的回调

                    //下载
                    mCall = api.downloadFile(url)
                    // Blocks this IO thread; Retrofit returns a null body for a non-2xx response,
                    // which then fails below.
                    val response: Response<ResponseBody>? = mCall?.execute()
                    val body: ResponseBody? = response?.body()
                    var downloadLen: Long = 0
                    val len:Long? = body?.contentLength()

                    // A length of 0 counts as an error, while -1 (length unknown) goes on to
                    // stream.
                    if ((body == null) || (len != null && len == 0L)) {    //数据异常
                        withContext(Dispatchers.Main) { progressDSL.failure?.invoke("response error") } //失败回调
                    }else{
                        //判断文件是否已经存在  并判断大小是否相等 不相等需要重新下载  相等不用重新下载
                        file =  File(filePath)
                        // A file of matching size is reused without reading the body; with an
                        // unknown length this never matches, so the file is always fetched again.
                        if (file.exists() && file.length() == len){
                            body.close()
                            withContext(Dispatchers.Main) { progressDSL.finish?.invoke(filePath) } //完成回调
                            return@launch
                        }

                        //删除存在的文件 因为执行到这里的文件就不完整
                        file.delete()

                        inputStream = body.byteStream()
                        outputStream = FileOutputStream(file)
                        val data  = ByteArray(2048)

                        var readCount: Int

                        //开始写IO流
                        while ((inputStream.read(data).also {  readCount = it  }) != -1) {
                            outputStream.write(data, 0, readCount)
                            downloadLen += readCount.toLong()
                            //下载进度的回调 (len is -1 when the server sends no length: no progress then)
                            if (len!! > 0) withContext(Dispatchers.Main) {
                                progressDSL.progress?.invoke(
                                    (downloadLen * 100 / len!!).toInt()
                                )
                            }
                            //下载完成的回调
                            if ((downloadLen * 100 / len!!).toInt() == 100 && downloadLen == len) {
                                withContext(Dispatchers.Main) { progressDSL.finish?.invoke(filePath) }
                            }
                        }
                        // With no length given, the download is complete once the body has ended.
                        if (len!! < 0) withContext(Dispatchers.Main) { progressDSL.finish?.invoke(filePath) }
                    }
                }else{
                    progressDSL.failure?.invoke("download error")
                }
            } catch (e: Exception) {
                // Any exception, cancellation included, removes the partial file so a later size
                // check cannot mistake it for complete. It goes first: once cancelled, withContext
                // below throws before running.
                file?.delete()
                //下载失败
                withContext(Dispatchers.Main) { progressDSL.failure?.invoke("download error, ${Log.getStackTraceString(e)}") }
            } finally {
                // Also runs after the early reuse return, when both streams are still null.
                try {
                    outputStream?.close()
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 取消下载
     */
    fun cancelIO(){
        try {
            if(mCall != null){
                mCall!!.cancel()
            }
            // Cancels the scope's job, which ends the running download coroutine.
            cancel()
        }catch(e:Exception){
            e.printStackTrace()
        }
    }
}
