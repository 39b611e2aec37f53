package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.iso7816.type.fcp.secattr.AccessModeByte;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.CommandHeaderDescription;

/**
 * Shortcuts for building access mode bytes and command header descriptions for security
 * attributes.
 */
public class AccessModeFactory {

	/**
	 * DF/EF access mode byte factory method.
	 * 
	 * @param accessMode
	 *            the access mode
	 * @return a DF/EF access mode byte data element
	 */

	public AccessModeByte amb(int accessMode) {
		return new AccessModeByte(accessMode);
	}

	/**
	 * @param classList
	 *            CLA bytes
	 */

	public CommandHeaderDescription chCla(int... classList) {
		// The int arguments are handed over unchanged; any narrowing happens in
		// CommandHeaderDescription.
		return CommandHeaderDescription.singleCla(classList);
	}

	/**
	 * @param classNumber
	 *            CLA byte
	 * 
	 * @param instruction
	 *            INS byte
	 * 
	 */

	public CommandHeaderDescription chClaIns(int classNumber, int instruction) {
		// The leading integer is passed through as is; this CLA+INS form passes 12.
		return new CommandHeaderDescription(
				12,
				(byte) classNumber,
				(byte) instruction);
	}

	/**
	 * @param instructionList
	 *            INS bytes
	 */

	public CommandHeaderDescription chIns(int... instructionList) {
		return CommandHeaderDescription.singleIns(instructionList);
	}

	/**
	 * @param instruction
	 *            INS byte
	 * 
	 * @param P1
	 *            P1 byte
	 * 
	 */

	public CommandHeaderDescription chInsP1(int instruction, int P1) {
		// This INS+P1 form passes 6; every INS/P1 overload here uses that same value.
		return new CommandHeaderDescription(
				6,
				(byte) instruction,
				(byte) P1);
	}

	/**
	 * Command header description built from two INS/P1 byte pairs.
	 */

	public CommandHeaderDescription chInsP1(
			int instruction1,
			int firstP1,
			int instruction2,
			int secondP1) {
		// Two INS/P1 pairs, flattened in pair order.
		return new CommandHeaderDescription(
				6,
				(byte) instruction1,
				(byte) firstP1,
				(byte) instruction2,
				(byte) secondP1);
	}

	/**
	 * Command header description built from three INS/P1 byte pairs.
	 */

	public CommandHeaderDescription chInsP1(
			int instruction1,
			int firstP1,
			int instruction2,
			int secondP1,
			int instruction3,
			int thirdP1) {
		return new CommandHeaderDescription(
				6,
				(byte) instruction1,
				(byte) firstP1,
				(byte) instruction2,
				(byte) secondP1,
				(byte) instruction3,
				(byte) thirdP1);
	}

	/**
	 * @param instruction
	 *            INS byte
	 * 
	 * @param P1
	 *            P1 byte
	 * 
	 * @param P2
	 *            P2 byte
	 * 
	 */

	public CommandHeaderDescription chInsP1P2(
			int instruction,
			int P1,
			int P2) {
		// This form passes 7 and hands INS, P1 and P2 over as one array.
		return new CommandHeaderDescription(
				7,
				new byte[] {(byte) instruction, (byte) P1, (byte) P2});
	}
}
