package model;

/**
 * An app update to install: where the package is downloaded from, its size in bytes, its
 * version and the MD5 its file must have.
 */
public class ApkInfo {

    private String url;
    private long size;
    private long version;
    private String md5;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
