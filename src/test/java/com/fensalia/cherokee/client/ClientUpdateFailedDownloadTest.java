package com.fensalia.cherokee.client;

import static com.fensalia.cherokee.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A class of its own so that it runs in a JVM of its own: WebKit serves one thread a process. */
public class ClientUpdateFailedDownloadTest {

    @Test
    public void aFailedDownloadKeepsTheVersionSoTheUpdateIsRetried() throws Exception {
        TestSupport.Server server = ClientUpdateTest.serve("1.1", 404, new byte[0]);
        new Client().start();
        waitFor(() -> server.got("GET /main"));
        assertEquals("1.0", ClientUpdateTest.savedVersion());
    }
}
