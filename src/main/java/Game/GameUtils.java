/*
 * Shared helpers: a millisecond clock, drawing and measuring of multi-line text in GameCanvas2's
 * font, and saving of GameCanvas2 fields in the "game" record store. Record 1 holds the profile
 * fields (name, high score data, unlocked stages and a flag), and any other ID holds the
 * in-progress game fields. saveRecord and loadRecord must write and read the same fields in the
 * same order for a record to round-trip. The three record methods are synchronized on the class,
 * so they never overlap one another. The six static counters are set to fixed pairs on class load
 * and by staticClinitSuperClone, and staticSuperCleaningRoutine sets them to zero.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

public final class GameUtils
{
  public static int kind0Collected;
  public static int kind0Total;
  public static int kind1Collected;
  public static int kind1Total;
  public static int kind2Collected;
  public static int kind2Total;

  static
  {
    MultiME.classLoaded("Game.r");
    kind0Collected = 2;
    kind0Total = 2;
    kind1Collected = 20;
    kind1Total = 20;
    kind2Collected = 10;
    kind2Total = 10;
  }

  static final long now()
  {
    return System.currentTimeMillis();
  }

  /**
   * Splits text at each '\n' and draws every line centred on x. The first line has its bottom at y
   * + fontOffsetY and each next line sits one font height lower. Text must be non-empty, because
   * the first character is read before any length test. Example: "ab\ncd" draws "ab" and then
   * "cd", and a trailing newline adds no empty line.
   */
  public static final void drawWrappedText(String text, int x, int y, Graphics g)
  {
    int lineHeight = GameCanvas2.font.getHeight();
    int lineY = y + GameCanvas2.fontOffsetY;
    int end = 0;
    int length = text.length();
    do {
      int start = end;
      char c;
      do {
        c = text.charAt(end++);
      }while ((end != length) && (c != '\n'));

      g.drawString(text.substring(start, c == '\n' ? end - 1 : end), x, lineY, Graphics.HCENTER | Graphics.BOTTOM);

      lineY += lineHeight;
    }while (end != length);
  }

  /**
   * Returns one font height for each newline plus one, so "ab\ncd" gives two lines. Unlike
   * drawWrappedText, a trailing newline counts as an extra line here. Text must be non-empty.
   */
  public static final int measureTextHeight(String text, Graphics g)
  {
    int lineHeight = GameCanvas2.font.getHeight();
    int i = 0;
    int length = text.length();
    int height = 0;
    do {
      if (text.charAt(i++) == '\n') {
        height += lineHeight;
      }
    }while (i != length);

    return height + lineHeight;
  }

  /**
   * Returns true when the store holds at least recordId records. Opening with create set to true
   * makes an empty store if none exists, and any failure gives false.
   */
  public static final synchronized boolean hasRecord(int recordId)
  {
    boolean found = false;
    try {
      RecordStore store = MultiME.openRecordStore("game", true, "Game.r");

      found = store.getNumRecords() >= recordId;
      store.closeRecordStore();
    }
    catch (Exception e) {
    }
    return found;
  }

  public static final synchronized boolean saveRecord(int recordId)
  {
    boolean ok = false;
    RecordStore store = null;
    try {
      store = MultiME.openRecordStore("game", true, "Game.r");

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      if (recordId == 1) {
        out.writeUTF(GameCanvas2.playerName);
        out.writeInt(GameCanvas2.highScoreRound);
        out.writeInt(GameCanvas2.completedRounds);
        out.writeInt(GameCanvas2.unlockedStages);
        out.writeInt(GameCanvas2.highScore);
        out.writeInt(GameCanvas2.highScoreStage);
        out.writeBoolean(GameCanvas2.playerFlag);
      } else {
        out.writeInt(GameCanvas2.currentStage);
        out.writeInt(GameCanvas2.currentRound);
        out.writeInt(GameCanvas2.totalScore);
        out.writeInt(GameCanvas2.gameTurns);
        out.writeInt(GameCanvas2.playTime);
      }

      out.flush();
      byte[] data = bytes.toByteArray();

      // addRecord takes the next ID, which equals recordId only when the store holds exactly
      // recordId - 1 records.
      if (store.getNumRecords() < recordId)
        store.addRecord(data, 0, data.length);
      else
        store.setRecord(recordId, data, 0, data.length);
      out.close();
      ok = true;
    } catch (Exception e) {
    } finally {
      try {
        if (store != null) store.closeRecordStore();
      } catch (Exception e) {
      }
    }
    return ok;
  }

  public static final synchronized boolean loadRecord(int recordId)
  {
    boolean ok = false;
    RecordStore store = null;
    try {
      store = MultiME.openRecordStore("game", false, "Game.r");
      byte[] data = store.getRecord(recordId);

      ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bytesIn);

      if (recordId == 1) {
        GameCanvas2.playerName = in.readUTF();
        GameCanvas2.highScoreRound = in.readInt();
        GameCanvas2.completedRounds = in.readInt();
        GameCanvas2.unlockedStages = in.readInt();
        GameCanvas2.highScore = in.readInt();
        GameCanvas2.highScoreStage = in.readInt();
        GameCanvas2.playerFlag = in.readBoolean();
      } else {
        // Stage and round are stored as ints but narrowed to byte here, so only values that fit in
        // a byte survive a round trip.
        GameCanvas2.currentStage = (byte)in.readInt();
        GameCanvas2.currentRound = (byte)in.readInt();
        GameCanvas2.totalScore = in.readInt();
        GameCanvas2.gameTurns = in.readInt();
        GameCanvas2.playTime = in.readInt();
      }
      ok = true;
    }
    catch (Exception e) {
    } finally {
      try {
        if (store != null) store.closeRecordStore();
      } catch (Exception e) {
      }
    }
    return ok;
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("Game.r");
    kind0Collected = 2;
    kind0Total = 2;
    kind1Collected = 20;
    kind1Total = 20;
    kind2Collected = 10;
    kind2Total = 10;
  }

  public static void staticSuperCleaningRoutine()
  {
    kind0Collected = 0;
    kind0Total = 0;
    kind1Collected = 0;
    kind1Total = 0;
    kind2Collected = 0;
    kind2Total = 0;
  }
}
