package com.example.pip

import android.net.Uri
import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Asks the licence server whether this install owns the game. The answer is a signature of the
 * install id, trusted only when the build's public key verifies it.
 */
class LicenseCheck(val server: String = BuildConfig.LICENSE_SERVER) {

    /** The server's purchase page for this install. */
    fun purchaseUri(id: String): Uri = Uri.parse("$server/buy?id=${Uri.encode(id)}")

    /** No answer, a refusal, a key that doesn't load or a signature that doesn't verify all give false. */
    fun verify(id: String): Boolean = try {
        val conn = URL("$server/license?id=${Uri.encode(id)}").openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        try {
            conn.responseCode == HttpURLConnection.HTTP_OK && signed(id, conn.inputStream.bufferedReader().readText().trim())
        } finally {
            conn.disconnect()
        }
    } catch (_: Exception) {
        false
    }

    private fun signed(id: String, signature: String): Boolean {
        val key = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(Base64.decode(BuildConfig.LICENSE_PUBLIC_KEY, Base64.DEFAULT)))
        return Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(id.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    }
}
