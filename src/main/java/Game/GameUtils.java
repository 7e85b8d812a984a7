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
   * Draws one line per '\n', each anchored HCENTER|BOTTOM at x, advancing by the font height. An
   * empty string throws, because charAt(0) runs before the length check.
   */
  public static final void drawWrappedText(String paramString, int paramInt1, int paramInt2, Graphics paramGraphics)
  {
    int i = GameCanvas2.font.getHeight();
    int m = paramInt2 + GameCanvas2.fontOffsetY;
    int i2 = 0;
    int n = paramString.length();
    do {
      int k = i2;
      char j;
      do {
        j = paramString.charAt(i2++);
      }while ((i2 != n) && (j != 10));

      paramGraphics.drawString(paramString.substring(k, j == 10 ? i2 - 1 : i2), paramInt1, m, 33);

      m += i;
    }while (i2 != n);
  }

  /**
   * Returns the font height times (newline count + 1). For example, "a\nb" with a 12 px font gives
   * 24. An empty string throws.
   */
  public static final int measureTextHeight(String paramString, Graphics paramGraphics)
  {
    int i = GameCanvas2.font.getHeight();
    int j = 0;
    int k = paramString.length();
    int n = 0;
    do {
      int m;
      if ((m = paramString.charAt(j++)) == 10) {
        n += i;
      }
    }while (j != k);

    return n + i;
  }

  /**
   * Assumes record IDs are contiguous from 1. Opening with create=true makes an empty store if
   * none exists. Any exception yields false.
   */
  public static final synchronized boolean hasRecord(int paramInt)
  {
    boolean bool = false;
    try {
      RecordStore localRecordStore = MultiME.openRecordStore("game", true, "Game.r");

      bool = localRecordStore.getNumRecords() >= paramInt;
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException) {
    }
    return bool;
  }

  /**
   * Record 1 holds player fields, and any other ID holds game fields. The write order must match
   * the read order in loadRecord.
   */
  public static final synchronized boolean saveRecord(int paramInt)
  {
    boolean bool = false;
    RecordStore localRecordStore = null;
    try {
      localRecordStore = MultiME.openRecordStore("game", true, "Game.r");

      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);

      if (paramInt == 1) {
        localDataOutputStream.writeUTF(GameCanvas2.playerName);
        localDataOutputStream.writeInt(GameCanvas2.highScoreRound);
        localDataOutputStream.writeInt(GameCanvas2.completedRounds);
        localDataOutputStream.writeInt(GameCanvas2.unlockedStages);
        localDataOutputStream.writeInt(GameCanvas2.highScore);
        localDataOutputStream.writeInt(GameCanvas2.highScoreStage);
        localDataOutputStream.writeBoolean(GameCanvas2.playerFlag);
      } else {
        localDataOutputStream.writeInt(GameCanvas2.currentStage);
        localDataOutputStream.writeInt(GameCanvas2.currentRound);
        localDataOutputStream.writeInt(GameCanvas2.totalScore);
        localDataOutputStream.writeInt(GameCanvas2.gameTurns);
        localDataOutputStream.writeInt(GameCanvas2.playTime);
      }

      localDataOutputStream.flush();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();

      // addRecord takes the next ID, which equals paramInt only when the store holds exactly
      // paramInt - 1 records.
      if (localRecordStore.getNumRecords() < paramInt)
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      else
        localRecordStore.setRecord(paramInt, arrayOfByte, 0, arrayOfByte.length);
      localDataOutputStream.close();
      bool = true;
    } catch (Exception localException) {
    } finally {
      try {
        if (localRecordStore != null) localRecordStore.closeRecordStore();
      } catch (Exception localException) {
      }
    }
    return bool;
  }

  public static final synchronized boolean loadRecord(int paramInt)
  {
    boolean bool = false;
    RecordStore localRecordStore = null;
    try {
      // Opening with create=false makes a missing store fail with false. A read that fails midway
      // keeps the fields it already assigned.
      localRecordStore = MultiME.openRecordStore("game", false, "Game.r");
      byte[] arrayOfByte = localRecordStore.getRecord(paramInt);

      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
      DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);

      if (paramInt == 1) {
        GameCanvas2.playerName = localDataInputStream.readUTF();
        GameCanvas2.highScoreRound = localDataInputStream.readInt();
        GameCanvas2.completedRounds = localDataInputStream.readInt();
        GameCanvas2.unlockedStages = localDataInputStream.readInt();
        GameCanvas2.highScore = localDataInputStream.readInt();
        GameCanvas2.highScoreStage = localDataInputStream.readInt();
        GameCanvas2.playerFlag = localDataInputStream.readBoolean();
      } else {
        // These are narrowed to byte, so values outside -128..127 do not come back unchanged.
        GameCanvas2.currentStage = (byte)localDataInputStream.readInt();
        GameCanvas2.currentRound = (byte)localDataInputStream.readInt();
        GameCanvas2.totalScore = localDataInputStream.readInt();
        GameCanvas2.gameTurns = localDataInputStream.readInt();
        GameCanvas2.playTime = localDataInputStream.readInt();
      }
      bool = true;
    }
    catch (Exception localException) {
    } finally {
      try {
        if (localRecordStore != null) localRecordStore.closeRecordStore();
      } catch (Exception localException) {
      }
    }
    return bool;
  }

  /**
   * Repeats the static initialiser, so these defaults must be kept the same as the values there.
   */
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
