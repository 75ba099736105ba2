/*
 * Checks how SlrHealthXpConfig reads the file after each write: a bad value keeps the earlier
 * values, a missing bossMultiplier is added with its default, and a deleted file is recreated with
 * defaults.
 */
package dev.theodore.slrhealthxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SlrHealthXpConfigTest {
    @Test
    void anInvalidFileKeepsThePreviousValues() throws Exception {
        TestWorld.writeConfig("xpDivisor = 5\nbossMultiplier = 3\n");
        assertEquals(5.0, SlrHealthXpConfig.xpDivisor());
        TestWorld.writeConfig("xpDivisor = five\nbossMultiplier = 3\n");
        assertEquals(5.0, SlrHealthXpConfig.xpDivisor());
        // Divisor 0 rejects the whole file, so the valid bossMultiplier 4 in it is not taken
        // either and 3 stays.
        TestWorld.writeConfig("xpDivisor = 0\nbossMultiplier = 4\n");
        assertEquals(3.0, SlrHealthXpConfig.bossMultiplier());
        // Without an xpDivisor line the divisor stays 5 rather than going back to 10.
        TestWorld.writeConfig("bossMultiplier = 4\n");
        assertEquals(5.0, SlrHealthXpConfig.xpDivisor());
    }

    @Test
    void aFileWithoutBossMultiplierGetsItAdded() throws Exception {
        TestWorld.writeConfig("xpDivisor = 8\n");
        assertEquals(8.0, SlrHealthXpConfig.xpDivisor());
        assertEquals(1.0, SlrHealthXpConfig.bossMultiplier());
        assertTrue(Files.readAllLines(SlrHealthXpConfig.configPath()).contains("bossMultiplier = 1"));
    }

    @Test
    void aDeletedFileIsRecreatedWithDefaults() throws Exception {
        TestWorld.writeConfig("xpDivisor = 6\n");
        assertEquals(6.0, SlrHealthXpConfig.xpDivisor());
        // Deleting the file brings back the default 10 and writes it out again, unlike a file that
        // is merely invalid.
        Files.delete(SlrHealthXpConfig.configPath());
        assertEquals(10.0, SlrHealthXpConfig.xpDivisor());
        assertTrue(Files.readAllLines(SlrHealthXpConfig.configPath()).contains("xpDivisor = 10"));
    }
}
