/*
 * Builds endpoint addresses by appending action paths to a base URL read from the api.baseUrl
 * system property, with a built-in default when it is unset.
 */
package app.qrscan;

public class ApiUrls {
    private static String baseUrl = System.getProperty("api.baseUrl", "https://www.service.example/basic/api/");
    /**
     * Concatenated once when the class initializes, so setting the property afterwards does not
     * change these values.
     */
    public final static String appMenuUrl = new StringBuilder(ApiUrls.baseUrl).append("getAppMenu.action").toString();
    public static String appPackageUrl = new StringBuilder(ApiUrls.baseUrl).append("getAppPackage.action?appType=android").toString();
    public final static String scanUrl = new StringBuilder(ApiUrls.baseUrl).append("ScanTwocode?").toString();
}
