// Stand-in for a type of the payment SDK (SberDevices paylib, bundled by RuStore billing), which no registry serves.
package urls;

import routes.SmartPayEndPoint;

public interface UrlProvider {
    String getBaseUrl();

    String resolve(SmartPayEndPoint endPoint);

    final class DefaultImpls {
        public static String resolve(UrlProvider provider, SmartPayEndPoint endPoint) {
            return provider.getBaseUrl() + endPoint;
        }
    }
}
