/*
 * Round-trips request and reply packets through TextProtocol and BinaryProtocol under Robolectric,
 * checking ids, parameters and when decode refuses input. Each test builds a Request from a
 * hand-made InputBase through the request helpers, encodes it with one protocol object and decodes
 * it with a fresh one.
 */
package com.talmeria.venues.service.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmeria.venues.model.v4.InputBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static Request request(long id, final String code) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        return request(id, params);
    }

    private static Request request(long id, final Map<String, Object> params) {
        // The anonymous InputBase returns the caller's map as it is, which lets tests put a null
        // value or a File into the parameters; its other methods give fixed answers.
        return new Request(new InputBase() {
            public Map<String, Object> getParams() {
                return params;
            }
            public boolean antiSpam() { return false; }
            public boolean isWebSocketRequest() { return true; }
            public int method() { return 1; }
        }, id);
    }

    @Test
    public void textRequestEncodesAndReplyDecodes() throws Exception {
        TextProtocol out = new TextProtocol();
        out.uri = "/busOrder/ConfirmVerifyCode";
        JSONObject sent = new JSONObject(out.encode(request(42L, "1234567890")));
        assertEquals(Protocol.SOURCE_SEND, sent.getInt("source"));
        assertEquals(42L, sent.getLong("reqId"));
        assertEquals("1234567890", sent.getJSONObject("input").getString("code"));

        TextProtocol reply = new TextProtocol();
        // A reply is built by hand, marked SOURCE_RECEIVE and given the same id and uri as the
        // request.
        reply.source = Protocol.SOURCE_RECEIVE;
        reply.requestId = 42L;
        reply.uri = out.uri;
        Map<String, String> data = new HashMap<String, String>();
        data.put("ret", "0");
        TextProtocol in = new TextProtocol();
        assertTrue(in.decode(reply.encode(data)));
        assertFalse(in.isRequest());
        assertEquals(42L, in.getRequestId());
        assertEquals("0", new JSONObject(in.getJson()).getString("ret"));

        // A packet holding only a uri is rejected by decode.
        assertFalse(new TextProtocol().decode("{\"uri\":\"/x\"}"));
    }

    @Test
    public void binaryRequestRoundTrips() throws Exception {
        BinaryProtocol out = new BinaryProtocol();
        out.uri = "/busOrder/ConfirmVerifyCode";
        // The id 0x0102030405 does not fit in 32 bits, so the round trip shows that the id
        // survives as a long.
        byte[] packet = out.encode(request(0x0102030405L, "1234567890"));

        BinaryProtocol in = new BinaryProtocol();
        assertTrue(in.decode(packet));
        assertEquals(0x0102030405L, in.getRequestId());
        assertEquals("1234567890", new JSONObject(in.getJsonData()).getString("code"));
        assertArrayEquals(new byte[0], in.getBinaryData());

        // Offset 26 is assumed to fall inside the JSON length field of this packet; if the binary
        // header changes size, this index must follow it.
        packet[26] = 0x7f; // a JSON length past the end of the packet
        assertFalse(new BinaryProtocol().decode(packet));
    }

    @Test
    public void nullParametersAreSkipped() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", "1234567890");
        // The expected result is that a null value leaves its key out of "input" entirely, rather
        // than being written as JSON null.
        params.put("note", null);
        TextProtocol out = new TextProtocol();
        out.uri = "/busOrder/ConfirmVerifyCode";
        JSONObject input = new JSONObject(out.encode(request(7L, params))).getJSONObject("input");
        assertEquals("1234567890", input.getString("code"));
        assertFalse(input.has("note"));
    }

    @Test
    public void binaryRequestCarriesTheFileAndClosesIt() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", photo);
        BinaryProtocol in = new BinaryProtocol();
        assertTrue(in.decode(new BinaryProtocol().encode(request(9L, params))));
        assertArrayEquals(new byte[] {1, 2, 3}, in.getBinaryData());
        // Entries under /proc/self/fd, which exists only on Linux, link to what the process holds
        // open. None may resolve to the photo's real path, which shows that encode closed the
        // file. Descriptors that vanish during the listing throw IOException and are skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse("still open", Files.readSymbolicLink(fd.toPath()).equals(photo.toPath().toRealPath()));
            } catch (IOException gone) {
            }
        }
        photo.delete();
    }
}
