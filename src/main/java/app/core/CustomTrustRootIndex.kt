/*
 * Looks up a certificate's trusted root for OkHttp by calling a reflected lookup method on an
 * X509TrustManager. findByIssuerAndSignature invokes the stored Method with the certificate and
 * returns the anchor's certificate, while equals and hashCode compare both stored fields.
 */
package app.core

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.TrustRootIndex

/**
 * Finds the trusted root of a certificate by reflectively calling the trust manager's
 * findByIssuerAndSignatureMethod.
 */
class CustomTrustRootIndex: TrustRootIndex {
    val trustManager: X509TrustManager
    val findMethod: Method

    constructor(trustManager: X509TrustManager, findByIssuerAndSignatureMethod: Method) {
        this.trustManager = trustManager
        this.findMethod = findByIssuerAndSignatureMethod
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        try {
            // The reflected method's result is cast to TrustAnchor before its certificate is read.
            val trustAnchor = findMethod.invoke(trustManager, cert) as TrustAnchor
            return trustAnchor.trustedCert
        } catch (e: IllegalAccessException) {
            // An access error means the Method cannot be called at all, so it is raised as an
            // AssertionError.
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) {
            // An exception thrown inside the reflected method counts as no trusted root found.
            return null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomTrustRootIndex) return false

        return trustManager == other.trustManager && findMethod == other.findMethod
    }

    /**
     * Combines the same two fields as equals, so equal indexes hash alike.
     */
    override fun hashCode(): Int {
        return 31 * trustManager.hashCode() + findMethod.hashCode()
    }

    override fun toString(): String {
        return "CustomTrustRootIndex(" +
                "trustManager=$trustManager, " +
                "findByIssuerAndSignatureMethod=$findMethod)"
    }
}
