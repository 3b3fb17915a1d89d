/*
 * A frame's protection: it starts as None with no regions, and getProtection fills both.
 */
package com.jalvibex.library.privacy;

import java.util.ArrayList;
import java.util.Collection;

public class ProtectionResult {
    public ProtectionType type = ProtectionType.None;
    public final Collection<SecureRegion> regions = new ArrayList<>();
}
