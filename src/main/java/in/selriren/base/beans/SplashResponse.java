/*
 * Read-only version and URL. The version is a boxed Double and may be null.
 */
package in.selriren.base.beans;

public class SplashResponse {
    private Double version;
    private String url;

    public Double getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
