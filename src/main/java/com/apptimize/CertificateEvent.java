package com.apptimize;

import java.security.cert.X509Certificate;

// Payload of CERTIFICATE_MISMATCH: the signing certificate that did not match.
class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return String.valueOf(certificate.getSubjectX500Principal());
    }
}
