/*
 * Reads a response body as text in the content type's charset, or UTF-8 when none is declared. It
 * optionally decrypts the text, then parses it with a Gson TypeAdapter. Each listed crypto
 * exception from decryption is rethrown as EncryptionException, so Retrofit sees an IOException.
 * Parsing must consume the entire document, and the body is closed after decryption and again
 * after parsing.
 */
package com.bramevia.libcommon.net.converter

import com.bramevia.libcommon.utils.Encryption
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.StringReader
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import okhttp3.ResponseBody
import retrofit2.Converter

class GsonResponseBodyConverter<T>(
    val gson: Gson,
    val adapter: TypeAdapter<T>,
    val encryption:Encryption?
) : Converter<ResponseBody, T> {

    companion object {
        private val UTF_8 = Charset.forName("UTF-8")
    }

    override fun convert(value: ResponseBody): T {
        val bufferedSource = value.source()
        // Requesting Long.MAX_VALUE buffers the whole body, so the buffer holds the complete text
        // before it is read.
        bufferedSource.request(Long.MAX_VALUE)
        val buffer = bufferedSource.buffer()
        var charset: Charset? = UTF_8
        val contentType = value.contentType()
        if (contentType != null) {
            // charset(UTF_8) falls back to UTF-8 when the content type names no charset, so
            // charset is non-null here.
            charset = contentType.charset(UTF_8)
        }
        // Reading from a clone leaves the source's own buffer unconsumed.
        val jsonStr = buffer.clone().readString(charset!!)
        val jsonReader: JsonReader = if (encryption==null) gson.newJsonReader(StringReader(jsonStr)) else {
            // Decryption failures are reported as EncryptionException
            val decrypted = try {
                encryption.decrypt(jsonStr)
            } catch(e:NoSuchAlgorithmException){
                throw EncryptionException(e.message)
            } catch(e:InvalidKeySpecException){

                throw EncryptionException(e.message)
            }catch(e:NoSuchPaddingException){
                throw EncryptionException(e.message)
            }catch(e:InvalidAlgorithmParameterException){

                throw EncryptionException(e.message)
            }catch(e:InvalidKeyException){

                throw EncryptionException(e.message)
            }catch(e:BadPaddingException){

                throw EncryptionException(e.message)
            }catch(e:IllegalBlockSizeException){

                throw EncryptionException(e.message)
            } finally {
                // The text is already read, so a failed decryption closes the body too.
                value.close()
            }
            gson.newJsonReader(StringReader(decrypted))
        }
        return try {
            val result = adapter.read(jsonReader)
            // Trailing content after the first JSON value fails the parse. For example, "{}{}"
            // reads one object, then finds another token instead of END_DOCUMENT.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            result
        }
        finally {
            value.close()
        }
    }

}
