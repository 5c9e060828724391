// Stand-in for the client library: inside one process there is nothing to secure.
package com.us.openserver.configuration;

public class TlsConfiguration {
    public void setEnabled(boolean value) { }
    public void setAllowCertificateChainErrors(boolean value) { }
    public void setAllowSelfSignedCertificate(boolean value) { }
    public void setCheckCertificateRevocation(boolean value) { }
    public void setRequireRemoteCertificate(boolean value) { }
}
