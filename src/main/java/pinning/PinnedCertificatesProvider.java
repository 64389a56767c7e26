/*
 * Dagger factory that builds a new PinnedCertificates on every get(). One shared factory instance
 * is created lazily through the nested Holder class.
 */
package pinning;

import dagger.internal.Factory;

public final class PinnedCertificatesProvider implements Factory<PinnedCertificates> {

    public static final class Holder {
        private static final PinnedCertificatesProvider INSTANCE = new PinnedCertificatesProvider();

        public static PinnedCertificatesProvider getInstance() {
            return INSTANCE;
        }
    }

    public PinnedCertificatesProvider() {
    }

    public static PinnedCertificatesProvider getInstance() {
        return Holder.getInstance();
    }

    /**
     * No caching: each call constructs a fresh pin list.
     */
    public static PinnedCertificates newInstance() {
        return new PinnedCertificates();
    }

    @Override
    public PinnedCertificates get() {
        return newInstance();
    }
}
