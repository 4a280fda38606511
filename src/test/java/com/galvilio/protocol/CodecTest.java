/*
 * Round-trips generated protocol messages through the codec. Each test serializes with
 * serializeData into bytes and parses them into a bare Message with deserializeBase. It then turns
 * that base into a typed message with generate, or parses a struct directly with deserializeData.
 * Beyond equality of values, the tests pin the field header layout, the skipping of unknown field
 * ids and the type check in generate. They also pin the ErrorCode that CodecException carries for
 * truncated, malformed or invalid input.
 */
package com.galvilio.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.TransportProtocol;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Ping;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsUpdate;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.network.QualityScore;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class CodecTest
{
    private static byte[] bytes(Serializable s) throws Exception
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Only the fields of s are written, with no outer framing, as the exact byte comparison in
        // the header test relies on.
        s.serializeData(os);
        return os.toByteArray();
    }

    private static Message base(byte[] data) throws Exception
    {
        Message base = new Message();
        // deserializeBase reads the fields without knowing the concrete message class; the type
        // check happens later, in generate.
        base.deserializeBase(new ReadBuffer(data));
        return base;
    }

    @Test
    public void fieldHeaderIsSevenBytesBigEndian() throws Exception
    {
        QualityScore score = new QualityScore();
        score.setQns((byte) 5);
        // Bytes 0 to 6 are the header and the value 5 is the last byte. The header ends in
        // 0,0,0,1, a big-endian length of 1 that matches the single value byte. The
        // malformed-input test alters byte 2 and the length bytes of this same layout.
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0, 1, 5}, bytes(score));
    }

    @Test
    public void scalarsFloatAndStringRoundTrip() throws Exception
    {
        VoipStatsUpdate voip = new VoipStatsUpdate();
        // A negative short checks that the sign survives the round trip.
        voip.setHostId((short) -2);
        voip.setLatency(123456);
        voip.setPktLoss((byte) 7);
        voip.setMos(4.25);
        // 1L << 40 is outside the int range, so this checks the full 64-bit encoding.
        voip.setTotalData(1L << 40);
        VoipStatsUpdate v = new VoipStatsUpdate().generate(base(bytes(voip)));
        assertEquals(Short.valueOf((short) -2), v.getHostId());
        assertEquals(Integer.valueOf(123456), v.getLatency());
        assertEquals(Byte.valueOf((byte) 7), v.getPktLoss());
        assertEquals(4.25, v.getMos(), 0);
        assertEquals(Long.valueOf(1L << 40), v.getTotalData());
        // Jitter was never set, so it must come back absent rather than as a default value.
        assertFalse(v.hasJitter());

        QualityScore score = new QualityScore();
        score.setMosVoip(3.5f);
        QualityScore s = new QualityScore();
        // The struct is parsed directly, with no Message base. The call returns true here because
        // every field is known; the unknown-field test shows false for the other case.
        assertTrue(s.deserializeData(new ReadBuffer(bytes(score))));
        assertEquals(3.5f, s.getMosVoip(), 0);

        Ping ping = new Ping();
        // The non-ASCII character checks that multi-byte string encoding and decoding agree.
        ping.setPayload("héllo");
        assertEquals("héllo", new Ping().generate(base(bytes(ping))).getPayload());
    }

    @Test
    public void nestedStructWithAddressesAndPolymorphicDispatch() throws Exception
    {
        ConnectionMethod method = new ConnectionMethod();
        // ::1 is an IPv6 address, so the 16-byte address form is exercised.
        method.setAddress(InetAddress.getByName("::1"));
        method.setPort((short) 4500);
        method.setProtocol(TransportProtocol.values()[0]);
        MasIfaceStatusUpdate update = new MasIfaceStatusUpdate();
        update.setHostId((short) 1);
        update.setIfaceIndex((byte) 2);
        update.setIfaceStatus(IfaceStatus.Connected);
        update.setConMethod(method);

        Message base = base(bytes(update));
        assertEquals(MasIfaceStatusUpdate.DEF_TYPE, base.getType());
        try {
            // The base carries MasIfaceStatusUpdate.DEF_TYPE, so generating a different message
            // type throws DefinedValueMismatch. The same base is still used successfully
            // afterwards.
            new VoipStatsUpdate().generate(base);
            fail();
        } catch (CodecException e) {
            assertEquals(ErrorCode.DefinedValueMismatch, e.getErrorCode());
        }
        MasIfaceStatusUpdate u = new MasIfaceStatusUpdate().generate(base);
        assertEquals(IfaceStatus.Connected, u.getIfaceStatus());
        assertEquals(InetAddress.getByName("::1"), u.getConMethod().getAddress());
        assertEquals(Short.valueOf((short) 4500), u.getConMethod().getPort());
    }

    @Test
    public void listOfStructsKeepsOrder() throws Exception
    {
        List<MasIfaceTrafficStatsUpdate.IndexTrafficStats> stats = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MasIfaceTrafficStatsUpdate.IndexTrafficStats s = new MasIfaceTrafficStatsUpdate.IndexTrafficStats();
            s.setIfaceIndex((byte) i);
            s.setBytesSent(100L * i);
            stats.add(s);
        }
        MasIfaceTrafficStatsUpdate update = new MasIfaceTrafficStatsUpdate();
        update.setHostId((short) 1);
        update.setStats(stats);

        MasIfaceTrafficStatsUpdate u = new MasIfaceTrafficStatsUpdate().generate(base(bytes(update)));
        assertEquals(3, u.countStats());
        // Element 2 must carry index 2 and 100 * 2 = 200 bytes, which proves the list order was
        // kept.
        assertEquals(Byte.valueOf((byte) 2), u.getStats().get(2).getIfaceIndex());
        assertEquals(Long.valueOf(200), u.getStats().get(2).getBytesSent());
    }

    @Test
    public void unknownFieldIsSkippedAndReported() throws Exception
    {
        Ping ping = new Ping();
        ping.setPayload("x");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ping.serializeData(os);
        // Field id 999 is not a Ping field. The field after it, request id 7, must still be read,
        // so parsing goes on past the unknown field.
        Codec.appendField(os, 42, 999);
        Codec.appendField(os, 7, Ping.FIELD_ID_REQUEST_ID);

        Message base = new Message();
        // false reports that an unknown field was met, yet the parse continues, as the following
        // asserts show.
        assertFalse(base.deserializeBase(new ReadBuffer(os.toByteArray())));
        Ping p = new Ping().generate(base);
        assertEquals("x", p.getPayload());
        assertEquals(Integer.valueOf(7), p.getRequestId());
    }

    @Test
    public void malformedInputGivesItsErrorCode() throws Exception
    {
        VoipStatsUpdate voip = new VoipStatsUpdate();
        voip.setTotalData(5L);
        byte[] data = bytes(voip);
        // Cutting off the last 3 bytes truncates the long value of totalData, which gives
        // IncompleteData.
        assertError(ErrorCode.IncompleteData, Arrays.copyOf(data, data.length - 3));

        byte[] badFlags = data.clone();
        // Byte 2 of the first field header is replaced with 4; the parser rejects this with
        // ProtocolError.
        badFlags[2] = 4;
        assertError(ErrorCode.ProtocolError, badFlags);

        QualityScore score = new QualityScore();
        score.setQns((byte) 1);
        // This header declares 2 value bytes for the one-byte qns field, which is reported as
        // InvalidDataSize.
        byte[] wrongSize = {0, 1, 0, 0, 0, 0, 2, 1, 1};
        try {
            score.deserializeData(new ReadBuffer(wrongSize));
            fail();
        } catch (CodecException e) {
            assertEquals(ErrorCode.InvalidDataSize, e.getErrorCode());
        }
        try {
            // A null string is rejected when writing, with InvalidParameter.
            Codec.appendField(new ByteArrayOutputStream(), (String) null, 1);
            fail();
        } catch (CodecException e) {
            assertEquals(ErrorCode.InvalidParameter, e.getErrorCode());
        }
    }

    /**
     * fail() throws AssertionError and not CodecException, so a parse that succeeds is not
     * swallowed by the catch.
     */
    private static void assertError(ErrorCode expected, byte[] data)
    {
        try {
            new Message().deserializeBase(new ReadBuffer(data));
            fail();
        } catch (CodecException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }
}
