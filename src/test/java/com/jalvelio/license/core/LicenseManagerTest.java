/*
 * Feeds LicenseManager.load Base64-encoded properties text and checks the refusal message each
 * malformed license produces. Both tests use the same fake serial and far-future expiration date
 * yet get different messages. This shows the missing product edition is reported ahead of the
 * serial check.
 */
package com.jalvelio.license.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Only invalid licences are used: the serial is never a valid one.
 */
class LicenseManagerTest {

    private static byte[] encode(String properties) {
        // The MIME variant encodes the ISO-8859-1 bytes and inserts a line break after every 76
        // output characters.
        return Base64.getMimeEncoder().encode(properties.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void refusesTamperedSerial() {
        // The serial is made of hex digits, so 'Z' can never match the computed one.
        byte[] licence = encode("customerName=Cliente\nproductName=Jalvelio Workbench\nproductEdition=Pro\n"
                + "expirationDate=2099-12-31\nserial=ZZZZ-ZZZZZ-ZZZZ-ZZZZZ\n");
        InvalidLicenseException ex = assertThrows(InvalidLicenseException.class, () -> LicenseManager.load(licence));
        assertEquals("The license has an invalid serial number.", ex.getMessage());
    }

    @Test
    void refusesLicenceMissingRequiredFeature() {
        // Same text as the first test minus productEdition.
        byte[] licence = encode("customerName=Cliente\nproductName=Jalvelio Workbench\n"
                + "expirationDate=2099-12-31\nserial=ZZZZ-ZZZZZ-ZZZZ-ZZZZZ\n");
        InvalidLicenseException ex = assertThrows(InvalidLicenseException.class, () -> LicenseManager.load(licence));
        assertEquals("The license is missing one or more features.", ex.getMessage());
    }
}
