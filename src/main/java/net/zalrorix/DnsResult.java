/*
 * Result holder for a DNS lookup: status code, server code, message, extra text and the resolved
 * DomainInfo. Values arrive through setters.
 */
package net.zalrorix;

public class DnsResult {
    private int code;
    private DomainInfo domainInfo;
    private String extra;
    private String message;
    private int serverCode;

    public DomainInfo getDomainInfo() {
        return this.domainInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDomainInfo(DomainInfo domainInfo) {
        this.domainInfo = domainInfo;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    /**
     * Prints the scalar fields only. domainInfo is left out.
     */
    public String toString() {
        return "DnsResult{code=" + this.code + ", serverCode=" + this.serverCode + ", message='" + this.message + '\'' + ", extra='" + this.extra + '\'' + '}';
    }
}
