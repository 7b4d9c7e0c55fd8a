/*
 * A Retrofit request-body converter that turns each value into JSON with the given TypeAdapter and
 * sends it as application/json in UTF-8. When an Encryption is supplied, the JSON text goes
 * through encrypt and the encrypted result becomes the body. Without one, the raw JSON bytes are
 * sent. Each of the seven checked crypto exceptions caught during encryption is rethrown as
 * EncryptionException with the original message.
 */
package com.quamedex.libcommon.net.converter

import com.bramevia.libcommon.net.converter.EncryptionException
import com.bramevia.libcommon.utils.Encryption
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter

/**
 * 请求参数数据转换 支持加密
 * @property gson Gson
 * @property encryption Encryption?
 * @property adapter TypeAdapter<T>
 */
class GsonRequestBodyConverter<T>(
    val gson: Gson,
    val adapter: TypeAdapter<T>,
    val encryption: Encryption?
) :
    Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        // The writer encodes into the in-memory okio buffer, so nothing leaves the process until
        // the buffer is read below.
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        //用户发送请求 将请求数据转换json格式 写入到buffer中
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer. Reading before
        // this could yield an incomplete payload.
        jsonWriter.close()
        //设置了加密方式时加密请求数据
        return if (null != encryption) {
            try {
                //获取加密内容
                val dataStr = buffer.readByteString().utf8()
                val encrypted = encryption.encrypt(dataStr)
                // The encrypted string is sent with the same JSON media type as an unencrypted
                // body.
                return encrypted.toRequestBody(MEDIA_TYPE)
            } catch (e: NoSuchAlgorithmException) {

                throw EncryptionException(e.message)
            } catch (e: InvalidKeySpecException) {

                throw EncryptionException(e.message)
            } catch (e: NoSuchPaddingException) {

                throw EncryptionException(e.message)
            } catch (e: InvalidAlgorithmParameterException) {

                throw EncryptionException(e.message)
            } catch (e: InvalidKeyException) {

                throw EncryptionException(e.message)
            } catch (e: BadPaddingException) {

                throw EncryptionException(e.message)
            } catch (e: IllegalBlockSizeException) {

                throw EncryptionException(e.message)
            }
        } else {
            buffer.readByteString().toRequestBody(MEDIA_TYPE)
        }
    }

    companion object {
        private val MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
        private val UTF_8 = Charset.forName("UTF-8")
    }
}
