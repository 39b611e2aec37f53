/*
 * Tests card jobs of NullCard on an in-memory card reached through the VCARD terminal factory and
 * a SecureCardStack, along with standalone checks of FCP parsing, byte range and hex helpers, a
 * biometric header template, an SM field, DES without padding and extended-length VERIFY building.
 * connect() runs before every test, so each starts with a new card whose PIN has three tries. A
 * last test checks that a Bluetooth reader announced by broadcast is added only once its delayed
 * socket answers, after the main looper has gone idle.
 */
package com.dramevik.mdw.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.dramevik.mdw.exception.CredentialLockedException;
import com.dramevik.mdw.exception.FileNotFoundException;
import com.dramevik.mdw.exception.RemainingTriesException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.algorithm.DesCipher;
import com.dramevik.mdw.icc.nist.BiometricHeaderTemplate;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.TerminalFactory;
import com.dramevik.mdw.smartcardio.apdu.VerifyApdu;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;
import com.dramevik.mdw.smartcardio.callback.IgnoringCardTerminalListener;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;
import com.dramevik.mdw.standin.MemoryCard;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The mdw's card jobs on the in-memory stand-in card, reached as the app reaches a reader. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

	/**
	 * The FCI the card returns when AID is selected; selectAid must hand back these bytes
	 * unchanged.
	 */
	private static final byte[] AID = KnownAids.thirdAid.getBytes();
	private static final byte[] FCI = {0x6F, 0x03, (byte) 0x84, 0x01, 0x01};
	/**
	 * The right PIN as ASCII bytes; connect stores it as reference 1, and verify() addresses that
	 * reference through P2.
	 */
	private static final byte[] PIN = "1234".getBytes(StandardCharsets.US_ASCII);

	private NullCard card;

	@Before
	public void connect() throws Exception {
		// pin(1, PIN, 3) sets the reference, the value and the three tries that the PIN test
		// counts down from.
		MemoryCard memory = new MemoryCard().application(AID, FCI).pin(1, PIN, 3);
		List<ICardTerminal> terminals = TerminalFactory.getFactory(memory, "VCARD").terminals().list();
		// "*" is passed as the protocol; the basic channel is wrapped in the secure stack before
		// NullCard uses it.
		ICard connected = terminals.get(0).connect("*");
		card = new NullCard(new SecureCardStack(connected.getBasicChannel()));
	}

	@Test
	public void selectsAnApplicationThroughTheTerminalFactory() throws Exception {
		assertArrayEquals(FCI, card.selectAid(KnownAids.thirdAid));
		try {
			// An AID the card was not given answers 6A82, which must surface as a
			// FileNotFoundException carrying that status word.
			card.selectAid(KnownAids.fifthAid);
			fail("an application the card lacks is not found");
		} catch (FileNotFoundException expected) {
			assertEquals(0x6A82, expected.getSW());
		}
	}

	@Test
	public void wrongPinsCountDownThenBlockAndARightPinSucceeds() throws Exception {
		// Trace with 3 tries: a wrong PIN leaves 2, the right PIN resets the count so the next
		// wrong one again leaves 2, then 1, and the next wrong PIN blocks with 6983 instead of
		// reporting 0 tries.
		assertEquals(2, wrongPin());
		assertTrue(card.executeCredentialOperation(verify(PIN)));
		assertEquals(2, wrongPin());
		assertEquals(1, wrongPin());
		try {
			card.executeCredentialOperation(verify("0000".getBytes(StandardCharsets.US_ASCII)));
			fail("the last wrong PIN blocks it");
		} catch (CredentialLockedException expected) {
			assertEquals(0x6983, expected.getSW());
		}
	}

	@Test
	public void fileControlParametersKeepAFileIdentifierWithAHighLowByte() throws Exception {
		com.dramevik.mdw.file.FileControlParameters fcp = new com.dramevik.mdw.file.FileControlParameters();
		// The expected text shows the low identifier byte as 80, which is negative as a Java byte,
		// so the formatting must print it without sign extension.
		fcp.parse(new byte[] {0x62, 0x10, (byte) 0x80, 0x02, 0x00, 0x10, (byte) 0x82, 0x01, 0x01,
				(byte) 0x83, 0x02, 0x3F, (byte) 0x80, (byte) 0xA1, 0x03, (byte) 0x8C, 0x01, 0x00});
		assertTrue(fcp.toString(), fcp.toString().contains("File Identifier : 0x3F 80"));
	}

	@Test
	public void rangesAreComparedAndJoinedFromTheirOffsets() {
		// compareRange takes array, offset, array, offset, length: {1, 2} against {1, 2} gives 0,
		// and {1, 2} against {1, 3} gives -1 because the first range is lower.
		assertEquals(0, ByteUtils.compareRange(new byte[] {9, 1, 2}, 1, new byte[] {7, 7, 1, 2}, 2, 2));
		assertEquals(-1, ByteUtils.compareRange(new byte[] {9, 1, 2}, 1, new byte[] {1, 3}, 0, 2));
		// concatRanges takes array, offset and length twice: one byte from offset 1 of each array
		// gives {1, 2}.
		assertArrayEquals(new byte[] {1, 2}, ByteUtils.concatRanges(new byte[] {9, 1}, 1, 1, new byte[] {7, 2}, 1, 1));
	}

	@Test
	public void hexTurnsIntoBytesAndBack() {
		// hexToBytes must skip the space, and toHex writes lower case.
		assertArrayEquals(new byte[] {(byte) 0xA6, 0x68}, ByteUtils.hexToBytes("A6 68"));
		assertEquals("a668", ByteUtils.toHex(new byte[] {(byte) 0xA6, 0x68}));
	}

	@Test
	public void aBiometricHeaderGivesItsOwnerDataIntoABuffer() {
		byte[] children = {(byte) 0x81, 1, 8, (byte) 0x82, 1, 0, (byte) 0x87, 2, 1, 2, (byte) 0x88, 2, 3, 4};
		BiometricHeaderTemplate header = new BiometricHeaderTemplate(children, 0, children.length);
		byte[] owner = new byte[2];
		// The buffer form copies the owner data from offset 0 and returns its length, 2 here, and
		// the copy must equal what the no-argument form returns.
		assertEquals(2, header.getOwnerRefData(owner, 0));
		assertArrayEquals(header.getOwnerRefData(), owner);
	}

	@Test
	public void anSmFieldReadsAPlainBerTlvObject() {
		// B2: a plain value in BER-TLV without SM data objects (ISO 7816-4), not a checksum CRT
		byte[] value = {(byte) 0xB2, 3, 4, 1, 1};
		// The field is parsed over the whole array, and its first data element must come out as a
		// PlainBerTlv.
		assertTrue(new com.dramevik.mdw.icc.iso7816.type.sm.SmField(value, 0, value.length).getDataElements()
				.get(0) instanceof com.dramevik.mdw.icc.iso7816.type.sm.PlainBerTlv);
	}

	/**
	 * Returns the tries left that the card reports for a wrong PIN; the return after fail() is
	 * never reached, as fail() throws.
	 */
	private int wrongPin() throws Exception {
		try {
			card.executeCredentialOperation(verify("9999".getBytes(StandardCharsets.US_ASCII)));
			fail("a wrong PIN is refused");
			return -1;
		} catch (RemainingTriesException e) {
			return e.getRemainingTries();
		}
	}

	@Test
	public void desWithoutPaddingGivesBackLeadingZeroBytes() {
		// Without padding the plaintext must be a whole 8-byte block, and its leading zero bytes
		// must survive the round trip instead of being stripped.
		DesCipher des = new DesCipher(DesCipher.DesMode.CBC_NO_PAD, "0123456789abcdef".getBytes(StandardCharsets.US_ASCII));
		byte[] iv = new byte[8];
		byte[] plain = {0, 0, 0, 0, 0, 0, 0, 7};
		assertArrayEquals(plain, des.decryptWithIv(iv, des.encryptWithIv(iv, plain)));
	}

	@Test
	public void dataWithALongLeIsBuiltInTheExtendedForm() {
		// Expected extended form: header 00 20 00 00, a 00 byte and the two-byte Lc 0002, the two
		// data bytes, then the two-byte Le 012C, which is 300.
		assertArrayEquals(new byte[] {0, 0x20, 0, 0, 0, 0, 2, 1, 2, 1, 0x2C},
				VerifyApdu.create().setData((byte) 1, (byte) 2).setLe(300).build().getBytes());
		// With 300 data bytes and Le 300, getNe must give back 300.
		assertEquals(300, VerifyApdu.create().setData(new byte[300]).setLe(300).build().getNe());
	}

	/** A Bluetooth reader that answers once the test lets it, or fails after a few seconds. */
	@Implements(BluetoothSocket.class)
	public static class SlowSocket extends ShadowBluetoothSocket {
		/**
		 * Not final and given a new latch by the test before use; connect would fail on null if it
		 * were never set.
		 */
		static CountDownLatch answer;

		@Implementation
		protected void connect() throws IOException {
			try {
				// On timeout connect throws; after the answer it returns without calling the
				// superclass connect.
				if (!answer.await(3, TimeUnit.SECONDS)) {
					throw new IOException("the reader does not answer");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	@Test
	@Config(shadows = SlowSocket.class)
	public void aFeitianReaderIsConnectedWithoutHoldingTheMainThread() throws Exception {
		SlowSocket.answer = new CountDownLatch(1);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("FT_301");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		List<ICardTerminal> added = new ArrayList<>();
		ICardTerminals terminals = TerminalFactory.getFactory(RuntimeEnvironment.getApplication(), "FEITIAN",
				new IgnoringCardTerminalListener() {
					@Override
					public void cardTerminalAdded(ICardTerminal terminal, CallbackParameter parameter) {
						added.add(terminal);
					}
				}).terminals();

		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling delivers the broadcast; the reader only answers after this returns.
		shadowOf(Looper.getMainLooper()).idle();
		// The main thread is free again: the reader answers now.
		SlowSocket.answer.countDown();
		// Polls up to 300 times with 10 ms pauses, about 3 s, idling the main looper each time so
		// posted work can run and call cardTerminalAdded.
		for (int i = 0; i < 300 && added.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, added.size());
		assertEquals(terminals.list(), added);
		assertEquals("Feitian BT Contact reader terminal FT_301", added.get(0).getName());
	}

	private static com.dramevik.mdw.smartcardio.CommandAPDU verify(byte[] pin) {
		// P2 of 1 addresses PIN reference 1, the one connect set up on the card.
		return VerifyApdu.create().setP2((byte) 1).setData(pin).build();
	}
}
