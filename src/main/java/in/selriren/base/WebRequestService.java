/*
 * Exposes the build-config service URL and server IP as static, reassignable fields.
 */
package in.selriren.base;

public class WebRequestService {
    public static String BASE_SERVICE_URL = BuildConfig.BASE_SERVICE_URL;
    public static String BASE_SERVER_IP_ADDRESS = BuildConfig.BASE_SERVER_IP_ADDRESS;
}
