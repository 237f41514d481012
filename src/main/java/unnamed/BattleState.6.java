/*
 * Keeps the battle-screen state built around a Party, reached through currentMenu. It formats log
 * entries for queueText, draws a flashing low-health border each frame, and derives the stats of
 * slots 1, 2 and 4 from slot 0. It also saves and loads slotValues as ints in record 5 of the
 * shared record store, and both methods walk the same array in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class BattleState {

	boolean active;
	/**
	 * Its length sets how many ints saveState writes and loadState reads, four bytes each.
	 */
	public int[] slotValues = new int[slotCount << 1];
	public Party currentMenu;
	int mode;
	int subMode;
	private int[] markers;
	private boolean pending;
	private int[] counts;
	private boolean visible;
	public int selection;
	public int cursor;
	private String[] dialogLines3;
	private int flashFrame;

	/**
	 * Queues a log entry of the form turn~round~type~actionId~name:line,
	 * where line is taken from dialogLines3 at the given index.
	 */
	public final void logEvent(int turn, int round, int type, int actionId, String name, int extra) {
		// extra must be a valid index into dialogLines3, or the array access throws before
		// anything is queued.
		this.queueText(turn + "~" + round + "~" + type + "~" + actionId + "~" + name + ":" + this.dialogLines3[extra]);
	}

	/**
	 * Draws a flashing border around the screen when one of the first three
	 * party members is below half (yellow) or below 30% (red) of max HP.
	 */
	public final void drawLowHealthBorder(Graphics g) {
		// 0 means no warning, 1 yellow and 2 red; the red loop runs second so it overrides yellow.
		// Example: maxHp 200 and hp 50 gives 50 < 100, then 50 < 60, so red.
		int healthStatus = 0;
		
		// Resets the clip to the full 320x240 screen so an earlier clip cannot cut off the border.
		g.setClip(0, 0, 320, 240);
		
		for (int s = 0; s < 3; s++) {
			// Multiplying before dividing keeps integer precision; members at 0 HP never trigger a
			// warning.
			if (this.currentMenu.hp[s] < this.currentMenu.maxHp[s] * 50 / 100 &&
				this.currentMenu.hp[s] > 0) {
				healthStatus = 1;
				break;
			}
		}
		
		for (int s = 0; s < 3; s++) {
			if (this.currentMenu.hp[s] < this.currentMenu.maxHp[s] * 30 / 100 &&
				this.currentMenu.hp[s] > 0) {
				healthStatus = 2;
				break;
			}
		}
		
		if (healthStatus == 1) {
			// flashFrame only advances while a warning shows; yellow is drawn for 10 of every 20
			// frames.
			this.flashFrame++;
			g.setColor(0x00FFFF00); // Yellow
			if (this.flashFrame % 20 < 10) {
				// Four 3-pixel strips along the top, bottom, left and right edges.
				g.fillRect(0, 0, 320, 3);
				g.fillRect(0, 237, 320, 3);
				g.fillRect(0, 0, 3, 240);
				g.fillRect(317, 0, 3, 240);
			}
		}
		else if (healthStatus == 2) {
			this.flashFrame++;
			g.setColor(0x00FF0000); // Red
			// Red blinks twice as fast, drawn for 5 of every 10 frames.
			if (this.flashFrame % 10 < 5) {
				g.fillRect(0, 0, 320, 3);
				g.fillRect(0, 237, 320, 3);
				g.fillRect(0, 0, 3, 240);
				g.fillRect(317, 0, 3, 240);
			}
		}
		
		// Restarts the counter if incrementing wraps past the int maximum, keeping the modulo
		// tests non-negative.
		if (this.flashFrame < 0) {
			this.flashFrame = 0;
		}
	}

	/**
	 * Sets up the stats of the given slot, scaled from the value held for slot 0.
	 */
	private void initEnemy(int slot) {
		// Example: slot 0 value 6 gives 5 here, so slot 1 gets hp 285, mp 270, atk 20, def 40 and
		// bonus 100.
		this.currentMenu.skillCooldown[slot] = this.currentMenu.skillCooldown[0] - 1;
		if (slot == 1) {
			this.currentMenu.hp[slot] = this.currentMenu.maxHp[slot] = 235 + 10 * this.currentMenu.skillCooldown[slot];
			this.currentMenu.mp[slot] = this.currentMenu.maxMp[slot] = 195 + 15 * this.currentMenu.skillCooldown[slot];
			this.currentMenu.atk[slot] = 15 + 1 * this.currentMenu.skillCooldown[slot];
			this.currentMenu.def[slot] = 30 + 2 * this.currentMenu.skillCooldown[slot];
			this.currentMenu.maxHpBonus[slot] = 50;
			this.currentMenu.maxHpBonus[slot] = (this.currentMenu.skillCooldown[slot] / 5 + 1) * 50;
		}
		else if (slot == 2) {
			this.currentMenu.hp[slot] = this.currentMenu.maxHp[slot] = 275 + 15 * this.currentMenu.skillCooldown[slot];
			this.currentMenu.mp[slot] = this.currentMenu.maxMp[slot] = 115 + 10 * this.currentMenu.skillCooldown[slot];
			this.currentMenu.atk[slot] = 35 + 2 * this.currentMenu.skillCooldown[slot];
			this.currentMenu.def[slot] = 35 + 3 * this.currentMenu.skillCooldown[slot];
			this.currentMenu.maxHpBonus[slot] = 50;
			this.currentMenu.maxHpBonus[slot] = (this.currentMenu.skillCooldown[slot] / 5 + 1) * 50;
		}
		else if (slot == 4) {
			// Slot 4 doubles slot 0's current values, not its maxima; any other slot only has
			// skillCooldown set.
			this.currentMenu.hp[slot] = this.currentMenu.maxHp[slot] = this.currentMenu.hp[0] << 1;
			this.currentMenu.mp[slot] = this.currentMenu.maxMp[slot] = this.currentMenu.mp[0] << 1;
			this.currentMenu.atk[slot] = this.currentMenu.atk[0] << 1;
			this.currentMenu.def[slot] = this.currentMenu.def[0] << 1;
		}
	}

	/**
	 * Writes the slot values to record 5.
	 */
	public final void saveState() {
		Object e = null;
		try {
			byte[] data;
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(ba);
			
			for (int i = 0; i < this.slotValues.length; i++) {
				output.writeInt(this.slotValues[i]);
			}
			
			data = ba.toByteArray();
			GameHolder.recordStore.recordFile.writeRecord(5, data, 0, data.length);
			output.close();
			ba.close();
		}
		catch (Exception ex) {
			Exception exAct = ex;
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the slot values from record 5 unless the record holds "0".
	 */
	public final void loadState() {
		try {
			String s;
			byte[] data = GameHolder.recordStore.recordFile.readRecord(5);
			// A record whose bytes decode to "0" marks no saved data and leaves slotValues
			// unchanged.
			if (!(s = new String(data, 0, data.length)).equals("0")) {
				ByteArrayInputStream ba = new ByteArrayInputStream(data);
				DataInputStream input = new DataInputStream(ba);
				
				// A record shorter than the array throws at end of stream, caught below, leaving
				// only the earlier entries replaced.
				for (int i = 0; i < this.slotValues.length; i++) {
					this.slotValues[i] = input.readInt();
				}
				
				input.close();
				ba.close();
			}
		}
		catch (Exception ex) {
			Exception exAct = ex;
			ex.printStackTrace();
		}
	}
}
