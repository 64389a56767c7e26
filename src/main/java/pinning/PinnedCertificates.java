/*
 * Holds a fixed list of host-pattern and pin-hash rules, built once per instance and handed out
 * through getPins.
 */
package pinning;

import kotlin.collections.CollectionsKt;

import hosts.HostConfig;

import java.util.Collection;
import java.util.List;

public final class PinnedCertificates {
    /**
     * Pattern starting with "**." built from HostConfig's prefix. This field is declared before
     * pins, so it is already set when the list below reads it.
     */
    private final String host = "**." + HostConfig.INSTANCE.prefix() + "host.example";
    /**
     * Twelve pins for the prefixed host pattern and two for the partner pattern. One hash string
     * appears under both patterns.
     */
    private final List<PinRule> pins = CollectionsKt.listOf(new PinRuleEntry[]{new PinRuleEntry(host, "4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng="), new PinRuleEntry(host, "RkhWTcfJAQN/YxOR12VkPo+PhmIoSfWd/JVkg44einY="), new PinRuleEntry(host, "86fLIetopQLDNxFZ0uMI66Xpl1pFgLlHHn9v6kT0i4I="), new PinRuleEntry(host, "IQBnNBEiFuhj+8x6X8XLgh01V9Ic5/V3IRQLNFFc7v4="), new PinRuleEntry(host, "hETpgVvaLC0bvcGG3t0cuqiHvr4XyP2MTwCiqhgRWwU="), new PinRuleEntry(host, "Vu4+B6PSzUSmrPZia7tPO6DJsPKYY1Uuw4xs4pcf9bk="), new PinRuleEntry(host, "LrLVqGD+UOnCQjaFUpgBUORdtTIaWwBeJtZ2JTpAm/U="), new PinRuleEntry(host, "S0mHTmqv2QhJEfy5vyPVERSnyMEliJzdC8RXduOjhAs="), new PinRuleEntry(host, "v5hq7yRUY+L0KLZE4Yuah8/lWCR5ETQj2c04Erdd5LA="), new PinRuleEntry(host, "MbrhGKaFAjJt41vKPtRFW0Ppc3D7OsvmWz1UeYPO+4Q="), new PinRuleEntry(host, "StBNet6h9JVhiRNnUJJaqVodKayDe7uOe/7RYUQKlZc="), new PinRuleEntry(host, "BEeqSxjEi56NsW6RgJKG3Sfv1qULqA0whOuecLqOHco="), new PinRuleEntry("**.partner.example", "BEeqSxjEi56NsW6RgJKG3Sfv1qULqA0whOuecLqOHco="), new PinRuleEntry("**.partner.example", "7jmQNb8cKhITEInR2yl38ph7p79ZrkHA01Wc6Gx9PcE=")});

    /**
     * Returns the same list object on every call, not a copy.
     */
    public final Collection<PinRule> getPins() {
        return this.pins;
    }
}
