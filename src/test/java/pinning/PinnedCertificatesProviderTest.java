/*
 * Checks that PinnedCertificatesProvider is one shared instance, the same one Holder returns. Its
 * get builds a new PinnedCertificates on each call, and each of those keeps one pin collection
 * across reads.
 */
package pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.Test;

public class PinnedCertificatesProviderTest {
    @Test
    public void singletonProviderBuildsFreshPinLists() {
        PinnedCertificatesProvider provider = PinnedCertificatesProvider.getInstance();
        assertSame(provider, PinnedCertificatesProvider.Holder.getInstance());
        PinnedCertificates certificates = provider.get();
        assertNotSame(certificates, provider.get());
        assertSame(certificates.getPins(), certificates.getPins());

        // Copied so rules can be read by index whatever collection getPins returns.
        List<PinRule> pins = new ArrayList<>(certificates.getPins());
        assertEquals(14, pins.size());
        assertEquals("**.api.host.example", pins.get(0).getHostPattern());
        assertEquals("**.partner.example", pins.get(13).getHostPattern());
        assertEquals(pins.get(11).getPinHash(), pins.get(12).getPinHash());
        // Every pin hash must be Base64 that decodes to exactly 32 bytes.
        for (PinRule pin : pins) {
            assertEquals(32, Base64.getDecoder().decode(pin.getPinHash()).length);
        }
    }
}
