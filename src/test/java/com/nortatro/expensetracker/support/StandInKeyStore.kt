/*
 * Registers a security provider under the name "AndroidKeyStore" that supplies a KeyStore and an
 * AES KeyGenerator, both backed by one in-memory map from alias to key. A generator initialised
 * with a KeyGenParameterSpec stores each key it makes under that spec's alias, so a later getKey
 * for the same alias on the KeyStore returns that exact key. installStandInKeyStore has to run
 * before any code asks for these algorithms. The map lives in the companion object, so keys last
 * for the whole process unless an entry is deleted.
 */
package com.nortatro.expensetracker.support

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** Robolectric has no Android keystore provider; the backup's key store (util) needs one. */
fun installStandInKeyStore() {
    // The name check means only the first call adds the provider; later calls do nothing.
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(StandInKeyStore())
}

/** The Android keystore: an in-memory KeyStore and AES KeyGenerator under the name "AndroidKeyStore". */
class StandInKeyStore : Provider("AndroidKeyStore", "1.0", "test stand-in") {
    init {
        // The provider framework creates these classes by reflection from their names, so they
        // must stay nested classes with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    /**
     * Shared by every Store and Generator instance.
     */
    companion object { val keys = mutableMapOf<String, SecretKey>() }

    /**
     * engineLoad and engineStore do nothing, so load(null) succeeds. No certificates are ever
     * held.
     */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String) = null
        /**
         * A key that is not a SecretKey fails the cast with ClassCastException.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key as SecretKey }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * The key set is copied first, so the enumeration is not changed by later edits to the
         * map.
         */
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        /**
         * Other spec types fail the cast. The alias set here is where the next generated key goes.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * For example, after init with a spec for alias "a", this makes a random 32-byte AES key
         * and stores it as keys["a"], replacing any key already stored there. Inits without a spec
         * keep the previous alias and ignore the key size.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }
}
