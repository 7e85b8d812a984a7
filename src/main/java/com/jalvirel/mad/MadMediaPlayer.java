/*
 * Static pool of MIDP players indexed by slot, each built from MIDI bytes. initSlots sizes the
 * pool once, loadSound fills the lowest empty slot and grows the array by one when all are full,
 * playSound and stopSound act on one slot, and releaseSound and releaseAll close players and empty
 * slots. Methods return 1 on success, 0 when there is nothing to act on, and negative values on
 * failure or when playback is disabled.
 */
package com.jalvirel.mad;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import multime.MultiME;

public final class MadMediaPlayer implements PlayerListener {

    private static boolean enabled = true;
    /**
     * Shared by all slots: it holds the loop argument of the latest playSound call.
     */
    private static boolean looping = false;
    private static int slotCount = 0;
    private static Player[] players = null;

    /**
     * On end of media a player not yet closed is stopped, deallocated and closed unless the shared
     * looping flag is set; exceptions are logged, not rethrown.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        try {
            if (event.equals(PlayerListener.END_OF_MEDIA)) {
            	if (player.getState()!=Player.CLOSED) {
					MultiME.out.println("UMAD -->> MADMedia::playerUpdate -- stop player");	
            		if (looping) {
						return;
            		}            		
            		player.stop();
            		player.deallocate();
            		player.close();               	
				}
			}
		} catch (Exception ex) {
			MultiME.out.println("UMAD -->> MADMedia::playerUpdate -- Exception");
			MultiME.out.println("UMAD -->> " + ex.toString());
		}
        return;
    }

    public static final int initSlots(int count) { //se inicializan los slots para los sonidos
        // Returns 0 without change when a non-empty pool already exists; otherwise builds the pool
        // and returns 1.
        if (players != null && players.length > 0) {
            return 0;
        }

        slotCount = count;
        players = new Player[slotCount];

        for (int index = 0; index < slotCount; index++) {
            players[index] = null;
        }

        return 1;
    }

    public static final void growSlots() {
        // Copies the old slots into an array one longer and leaves the new last slot null, e.g.
        // three slots become four with index 3 free.
        slotCount++;

        Player grown[] = new Player[slotCount];
        int i;

        for (i = 0; i < slotCount - 1; i++) {
            grown[i] = players[i];
        }

        grown[i] = null;

        if (players != null && players.length > 0) {
            players = null;
        }
        
        players = grown;
    }

    public static final int loadSound(byte[] data) {
        int index;
        
        // Finds the lowest null slot so released slots are reused before the pool grows.
        for (index = 0; index < slotCount; 
        	 index++) {
            if (players[index] == null) {
                break;
            }
        }

        // After a full scan index equals the old slotCount, which is exactly the slot growSlots
        // adds.
        if (index == slotCount) {
            growSlots();
        }

        try {
            players[index] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
        } catch (Exception exception) {
			MultiME.out.println("UMAD -->> MADMedia::loadSound ()-- Exception");
			MultiME.out.println("UMAD -->> " + exception.toString());
            // The slot stays null on failure, and a slot just added by growSlots stays in the
            // pool.
            return -2;
        }

        return index;
    }

    public static final int releaseSound(int slot) { //se libera el sonido de un slot
        // Returns 1 when a player was closed and its slot emptied, 0 when there was none, and -1
        // if closing threw, leaving the slot set.
        if (players != null && players[slot] != null) {
            try {
            	players[slot].stop();
            	players[slot].deallocate();
            	players[slot].close();
            	players[slot] = null;
            } catch (Exception exception) {
				MultiME.out.println("UMAD -->> MADMedia::releaseSound (" + slot + ")-- Exception");
				MultiME.out.println("UMAD -->> " + exception.toString());
                return -1;
            }

            return 1;
        } else {
            return 0;
        }
    }

    public static final int releaseAll() {
        int count = 0;

        for (int i = 0; i < slotCount; i++) {
            if (releaseSound(i) == 1) {
                count++;
            }
        }

        // Resetting the pool lets initSlots size it again.
        slotCount = 0;
        players = null;
        return count;
    }

    public static final int playSound(int slot) {
        return playSound(slot, false);
    }

    public static final int playSound(int slot, boolean loop) {
        if (!enabled) {
            return -3;
        }

        if (players == null || players[slot] == null) {
            return 0;
        }

        try { //se realiza el play al sonido en el slot correspondiente
            looping = loop;
            if (loop) {
            	// A loop count of -1 repeats without end; 1 plays once.
            	players[slot].setLoopCount(-1);
            } else {
            	players[slot].setLoopCount(1);
            }
            players[slot].start();
        } catch (Exception exception) {
			MultiME.out.println("UMAD -->> MADMedia::playLoadedSound (" + slot + ")-- Exception");
			MultiME.out.println("UMAD -->> " + exception.toString());
            return -2;
        }

        return 1;
    }

    public static final int stopSound(int slot) {
        if (players == null || players[slot] == null) {
            return 0;
        }

        try {
        	players[slot].stop();
            // Rewinds so the next playSound starts from the beginning.
            players[slot].setMediaTime(0L);
        } catch (Exception exception) {
			MultiME.out.println("UMAD -->> MADMedia::stopLoadedSound (" + slot + ")-- Exception");
			MultiME.out.println("UMAD -->> " + exception.toString());
            return -1;
        }

        return 1;
    }

}
