/*
 * Exercises the card-terminal layer under Robolectric. setUp gets the factory for the IDSCREEN
 * reader type and keeps its one listed terminal, and insert() puts an in-memory card into that
 * reader's library so later connects reach it. The tests connect and transmit SELECT commands,
 * read LDS files through LDSSmartcard over an ApduTransceiver, and check slot presence and
 * exclusive locking on connection objects built directly. The last test checks that a Bluetooth
 * reader announced by broadcast is added only once its delayed socket answers, after the main
 * looper has gone idle.
 */
package app.reader.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.card.exception.CardCauseException;
import app.card.transport.ApduTransceiver;
import app.crypto.keyspec.RawKey;
import app.crypto.util.HexUtil;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardAccessException;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.TerminalFactory;
import app.smartcard.terminal.TerminalFactoryProvider;
import app.smartcard.terminal.TerminalType;
import apdu.command.Select.SelectByName;
import card.event.CardEvent;
import card.event.LoggingCardListener;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import com.acs.smartcard.Reader;
import com.dramevik.mdw.standin.MemoryCard;
import com.dramevik.mw.smartcards.lds.LDSSmartcard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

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

/**
 * The connector's terminal layer on the ID Screen contact reader stand-in, with the in-memory card
 * in its slot: listing the readers, connecting and sending an APDU, reading the LDS (ICAO) files.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTerminalsTest {

    /**
     * The application identifier that ldsCard registers with an empty FCI; the SELECT in the first
     * test must find it.
     */
    static final byte[] LDS_AID = HexUtil.hexToBytes("A0000002471001");
    /**
     * EF.COM content stored under file id 011E; readsTheLdsFiles expects the data groups DG1 and
     * DG11 to be listed from it.
     */
    static final byte[] EF_COM = HexUtil.hexToBytes("6014" + "5F0104" + "30313037" + "5F3606" + "303430303030" + "5C02616B");
    /**
     * DG1 content stored under file id 0101; readFile must hand back exactly these bytes.
     */
    static final byte[] DG1 = HexUtil.hexToBytes("61055F1F024944");

    TerminalFactory factory;
    CardTerminal2 reader;

    @Before
    public void setUp() throws Exception {
        // The listener only logs card events, and the factory must list exactly one terminal for
        // this reader type.
        factory = TerminalFactoryProvider.getTerminalFactory(RuntimeEnvironment.getApplication(), "IDSCREEN", new LoggingCardListener());
        List<CardTerminal2> terminals = factory.getTerminals().listTerminals();
        assertEquals(1, terminals.size());
        reader = terminals.get(0);
    }

    /**
     * Reaches the reader's library through a cast, so this only works while the factory returns
     * that terminals class; the empty-slot test passes null here to take the card out and expects
     * later reads to fail.
     */
    void insert(MemoryCard card) {
        ((AndroidCardTerminals) factory.getTerminals()).idScreenReader.library.insertCard(card);
    }

    /**
     * Builds a new card on each call, holding the LDS application and the two files under their
     * file ids.
     */
    static MemoryCard ldsCard() {
        return new MemoryCard()
                .application(LDS_AID, new byte[0])
                .file(HexUtil.hexToBytes("011E"), EF_COM)
                .file(HexUtil.hexToBytes("0101"), DG1);
    }

    @Test
    public void listsTheReaderConnectsAndTransmits() throws Exception {
        // No card has been inserted yet, so the slot must report no card.
        assertEquals(TerminalType.IDSCREEN.description, reader.getName());
        assertFalse(reader.isCardPresent());

        insert(ldsCard());
        assertTrue(reader.isCardPresent());
        // "*" is passed as the protocol; the ATR asserted next is the one the in-memory card
        // answers with.
        Card2 card = reader.connect("*");
        assertEquals("3B80800101", HexUtil.bytesToHex(card.getAtr().bytes));
        // setLe(0) asks for the response data; a SELECT of an AID the card lacks must get 6A82
        // instead of 9000.
        CommandApdu select = new SelectByName().setData(LDS_AID).setLe(0).build();
        assertEquals(0x9000, card.getChannel().transmit(select).getSw());
        assertEquals(0x6A82, card.getChannel().transmit(new SelectByName().setData(HexUtil.hexToBytes("A000000308000010000100")).build()).getSw());
    }

    @Test
    public void readsTheLdsFiles() throws Exception {
        insert(ldsCard());
        LDSSmartcard lds = new LDSSmartcard(new ApduTransceiver(reader.connect("*").getChannel()));
        // no EF.CardAccess, so no PACE: the channel opens plain and EF.COM lists the data groups
        assertTrue(lds.authenticateWithKey(new RawKey("123456".getBytes(), "PACE", "CAN")));
        // Secure mode is switched on after the authentication; the channel then keeps one state
        // per data group named in EF.COM, and readFile returns DG1's stored bytes.
        lds.setSecureMode(true);
        assertEquals(Set.of("DG1", "DG11"), lds.secureChannelStates.keySet());
        assertEquals(HexUtil.bytesToHex(DG1), HexUtil.bytesToHex(lds.readFile(HexUtil.hexToBytes("0101"))));
    }

    @Test
    public void anAcsCardPoweredInItsSlotIsPresent() throws Exception {
        // slot 1 holds a card the connect powered (CARD_SPECIFIC), slot 0 none
        Reader acs = new Reader(null) {
            @Override
            public int getState(int slotNum) {
                // Every slot other than 1 reports CARD_ABSENT, so the two terminals below differ
                // only in their slot number.
                return slotNum == 1 ? Reader.CARD_SPECIFIC : Reader.CARD_ABSENT;
            }
        };
        assertTrue(new AcsCardTerminal(null, null, acs, 1).isCardPresent());
        assertFalse(new AcsCardTerminal(null, null, acs, 0).isCardPresent());
    }

    @Test
    public void aCoppernicCardIsHeldFromBeginToEndExclusive() throws Exception {
        // A fair lock handed to the connection; beginExclusive must take it on the calling thread
        // and endExclusive must release it fully, so isLocked is false afterwards.
        ReentrantLock lock = new ReentrantLock(true);
        Card2 card = new CoppernicCardConnection(null, null, null, lock, new AtomicBoolean(true));
        card.beginExclusive();
        assertTrue(lock.isHeldByCurrentThread());
        card.endExclusive();
        assertFalse(lock.isLocked());
    }

    @Test
    public void refusesAnEmptySlotAndACardTakenOut() throws Exception {
        // With no card inserted, connect throws instead of returning a card.
        assertThrows(CardAccessException.class, () -> reader.connect("*"));

        insert(ldsCard());
        LDSSmartcard lds = new LDSSmartcard(new ApduTransceiver(reader.connect("*").getChannel()));
        // The card goes away after the channel is open, so the failure only shows on the next
        // command, as a CardCauseException.
        insert(null);
        assertThrows(CardCauseException.class, () -> lds.readFile(HexUtil.hexToBytes("0101")));
    }

    /** A Feitian reader that answers only once the test lets it; else connect() fails after 3 s. */
    @Implements(BluetoothSocket.class)
    public static class SlowReaderSocket extends ShadowBluetoothSocket {
        /**
         * Static and never reset, so once counted down it lets every later connect through at
         * once.
         */
        static final CountDownLatch answer = new CountDownLatch(1);

        @Implementation
        @Override
        protected void connect() throws IOException {
            try {
                // await returns false on timeout, which becomes the IOException; an interrupt is
                // wrapped in an IOException as well.
                if (!answer.await(3, TimeUnit.SECONDS)) throw new IOException("the reader does not answer");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Only after the answer does the shadow's own connect run.
            super.connect();
        }
    }

    @Test
    @Config(shadows = SlowReaderSocket.class)
    public void aFeitianReaderConnectsWithoutHoldingTheMainThread() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("FT_301");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        List<CardTerminal2> added = new ArrayList<>();
        AndroidCardTerminals feitian = (AndroidCardTerminals) TerminalFactoryProvider.getTerminalFactory(
                RuntimeEnvironment.getApplication(), "FEITIAN", new LoggingCardListener() {
                    @Override
                    public void onCardTerminalAdded(CardTerminal2 terminal, CardEvent event) {
                        added.add(terminal);
                    }
                }).getTerminals();

        // The bonded device is announced through ACL_CONNECTED, and a terminal is expected to be
        // added in response.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle(); // the broadcast is delivered and onReceive has returned
        SlowReaderSocket.answer.countDown(); // the reader answers
        // Polls up to 500 times with 10 ms pauses, about 5 s, idling the main looper each time so
        // work posted back to it can run and call onCardTerminalAdded.
        for (int i = 0; i < 500 && added.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, added.size());
        // The added terminal must be the one the terminals object keeps, with a name built from
        // the device name.
        assertEquals(feitian.terminals, added);
        assertEquals("Feitian BT Contact reader terminal FT_301", added.get(0).getName());
    }
}
