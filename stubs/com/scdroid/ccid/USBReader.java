/*
 * Stand-in for the CCID reader library's USBReader and for the USB reader device with its cards
 * (no such library is served by a registry). A device is made with its USB identity and slot count;
 * plugIn/unplug and insertCard/removeCard are what a person does to it. getReaders hands out a new
 * handle on each attached device, as the library does; the handle opens the device, powers a card
 * and passes each command APDU to the card.
 */
package com.scdroid.ccid;

import android.content.Context;

import com.scdroid.smartcard.SCException;

import java.util.ArrayList;
import java.util.List;

public class USBReader {

	/** A card's answer to a command APDU; it throws when the card fails. */
	public interface Card {
		byte[] answer(byte[] command) throws SCException;
	}

	// CCID slot status (bmICCStatus) and the error a reader gives for a card that doesn't answer
	public static final int ICC_ACTIVE = 0;
	public static final int ICC_INACTIVE = 1;
	public static final int ICC_ABSENT = 2;
	public static final byte ICC_MUTE = (byte) 0xFE;

	private static final List<USBReader> attached = new ArrayList<>();

	private final USBReader device;
	private final int vid;
	private final int pid;
	private final String vendorName;
	private final String productName;
	private final String readerName;
	private final byte[][] atrs;
	private final Card[] cards;

	private boolean open;
	private int slot = -1;
	private Card powered;

	public USBReader(int vid, int pid, String vendorName, String productName, String readerName, int slotCount) {
		this.device = this;
		this.vid = vid;
		this.pid = pid;
		this.vendorName = vendorName;
		this.productName = productName;
		this.readerName = readerName;
		this.atrs = new byte[slotCount][];
		this.cards = new Card[slotCount];
	}

	private USBReader(USBReader device) {
		this.device = device;
		this.vid = device.vid;
		this.pid = device.pid;
		this.vendorName = device.vendorName;
		this.productName = device.productName;
		this.readerName = device.readerName;
		this.atrs = device.atrs;
		this.cards = device.cards;
	}

	public void plugIn() {
		attached.add(this);
	}

	public void unplug() {
		attached.remove(this);
	}

	/** A card whose ATR is null stays mute when powered. */
	public void insertCard(int slot, byte[] atr, Card card) {
		atrs[slot] = atr;
		cards[slot] = card;
	}

	public void removeCard(int slot) {
		atrs[slot] = null;
		cards[slot] = null;
	}

	public static List<USBReader> getReaders(Context context) {
		List<USBReader> readers = new ArrayList<>();
		for (USBReader device : attached) {
			readers.add(new USBReader(device));
		}
		return readers;
	}

	public void Open() throws SCException {
		if (!attached.contains(device))
			throw new SCException("Reader not attached", null, false);
		open = true;
	}

	/** Powers the card down and releases the device. */
	public void Close() {
		open = false;
		slot = -1;
		powered = null;
	}

	public int getVID() {
		return vid;
	}

	public int getPID() {
		return pid;
	}

	public String getVendorName() {
		return vendorName;
	}

	public String getProductName() {
		return productName;
	}

	public String getReaderName() {
		return readerName;
	}

	public int getSlotCount() {
		return cards.length;
	}

	public boolean isCardPresent() throws SCException {
		checkOpen();
		return cards[Math.max(slot, 0)] != null;
	}

	/** Powers the card of the slot and returns its ATR; protocols is the mask of those accepted. */
	public byte[] ConnectCard(int slot, byte protocols) throws SCException {
		checkOpen();
		if (cards[slot] == null || atrs[slot] == null)
			throw new SCException("Card mute", ICC_MUTE, true);
		this.slot = slot;
		powered = cards[slot];
		return atrs[slot].clone();
	}

	public void DisConnectCard() throws SCException {
		checkOpen();
		slot = -1;
		powered = null;
	}

	public byte[] Transmit(byte[] command) throws SCException {
		checkOpen();
		if (powered == null || cards[slot] != powered)
			throw new SCException("Card not powered", ICC_MUTE, true);
		return powered.answer(command);
	}

	public int GetSlotStatus() throws SCException {
		checkOpen();
		Card card = cards[Math.max(slot, 0)];
		if (card == null)
			return ICC_ABSENT;
		return card == powered ? ICC_ACTIVE : ICC_INACTIVE;
	}

	private void checkOpen() throws SCException {
		if (!open || !attached.contains(device))
			throw new SCException("Reader not open", null, false);
	}

}
