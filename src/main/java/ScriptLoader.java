/*
 * Loads the script package for one rank from the classpath resource /SPackage.dat and runs it as
 * script threads. load skips the directory and earlier ranks, then reads the rank's display
 * parameters, NPC table, thread codes and blocks, texts, numbers and an extra table. It fills
 * StringUtil's shared arrays and hands the display and NPC data to EffectPlayer. Threads are
 * sorted by the kind of their first code into one init thread, main threads and parallel threads.
 * Per frame, update drives the main threads and tick drives the enabled parallel threads. Both
 * calls wait while StringUtil.sleepTime is above zero, and update needs a rank with main threads
 * loaded.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ScriptLoader
{
  /**
   * Every thread of the loaded rank, in file order. The index arrays below point into it.
   */
  private static StringUtil[] threads;
  /**
   * Positions in threads of the main threads. They are stored as bytes, so a position must fit in
   * 0..127.
   */
  private static byte[] indexs;
  private static byte[] parallelIndexs;
  /**
   * Entries are positions in parallelIndexs, not in threads, so each lookup goes through two
   * levels.
   */
  public static int[] indexOfAllEnabledThread;
  /**
   * -1 means the loaded rank has no init thread.
   */
  private static int initThreadIndex = -1;
  static byte[] buffer = new byte[300];
  static int tempLayer;
  /**
   * The main thread given sole execution by the last update, or -1 when none was active.
   */
  static int currentLayer = -1;

  static boolean suspend = true;

  public static void load(byte rank)
    throws IOException
  {
    suspend = true;
    indexs = null;
    initThreadIndex = -1;

    StringUtil.resetAll();

    InputStream input = "".getClass().getResourceAsStream("/SPackage.dat");
    if (input == null)
    {
      System.out.println("loadScript : 'SPackage.dat' not found !!!");
      return;
    }
    DataInputStream dataInputStream = new DataInputStream(input);
    // The first two bytes must read as the char 'a' or loading stops, leaving the state reset.
    char marker = dataInputStream.readChar();
    if (marker != 'a')
    {
      System.out.println("loadScript : 'SPackage.dat' is not a right file !!!");
      dataInputStream.close();
      return;
    }
    short count;
    // Directory: a count, then one id and byte size pair for each rank.
    short[] rankIds = new short[count = dataInputStream.readShort()];
    short[] rankSizes = new short[count];
    for (short k = 0; k < count; k = (short)(k + 1)) { rankIds[k] = dataInputStream.readShort();
      rankSizes[k] = dataInputStream.readShort(); }

    int rankIndex = -1;
    for (int i = 0; i < rankIds.length; i++) {
      if (rankIds[i] != rank) continue;
      rankIndex = i;
      break;
    }
    if (rankIndex == -1) {
      System.out.println("loadScript :the file of this gameRank is not find!");
      dataInputStream.close();
      return;
    }
    // The sizes of the ranks before the match are summed to reach its block. With sizes 100 and
    // 250 before it, 350 bytes are skipped.
    long skipBytes = 0L;
    for (int i = 0; i < rankIndex; i++) skipBytes += rankSizes[i];
    dataInputStream.skip(skipBytes);

    short idx = 0;
    // Each section of a rank block starts with a short count, read in this order: display params,
    // NPC rows, threads, texts, numbers, extra table.
    short[] displayParams = new short[count = dataInputStream.readShort()];
    for (idx = 0; idx < count; idx++) {
      displayParams[idx] = dataInputStream.readShort();
    }
    short[][] npcTable = new short[count = dataInputStream.readShort()][];
    for (idx = 0; idx < npcTable.length; idx = (short)(idx + 1)) {
      npcTable[idx] = new short[dataInputStream.readShort()];
      for (short j = 0; j < npcTable[idx].length; j = (short)(j + 1))
        npcTable[idx][j] = dataInputStream.readShort();
    }
    Vector mainThreads = new Vector();
    Vector parallelThreads = new Vector();
    threads = new StringUtil[count = dataInputStream.readShort()];
    for (idx = 0; idx < count; idx = (short)(idx + 1))
    {
      threads[idx] = new StringUtil();
      short codeCount = dataInputStream.readShort();
      threads[idx].codes = new short[codeCount];
      for (short j = 0; j < codeCount; j = (short)(j + 1))
        threads[idx].codes[j] = dataInputStream.readShort();
      // Blocks are a short count, then for each block a short length and that many shorts.
      short[][] blocks = new short[codeCount = dataInputStream.readShort()][];
      for (short blockIndex = 0; blockIndex < codeCount; blockIndex = (short)(blockIndex + 1))
      {
        short blockLength = dataInputStream.readShort();
        blocks[blockIndex] = new short[blockLength];
        for (short j = 0; j < blockLength; j = (short)(j + 1))
          blocks[blockIndex][j] = dataInputStream.readShort();
      }
      threads[idx].setBlocks(blocks);
      // The kind of a thread's first code sets its role, so each thread needs at least one code.
      // If several threads are of kind 0, the last one read becomes the init thread. Other kinds
      // are kept in threads but listed in neither index array.
      switch (StringUtil.kindOf(threads[idx].codes[0]))
      {
      case 0:
        initThreadIndex = idx;
        break;
      case 1:
        // Positions are kept as decimal strings and parsed back to bytes below, and a position
        // above 127 makes Byte.parseByte throw.
        mainThreads.addElement(""+idx);
        break;
      case 2:
        parallelThreads.addElement(""+idx);
      }
    }
    // With no main threads, indexs stays null from the reset above.
    if (!mainThreads.isEmpty())
    {
      indexs = new byte[mainThreads.size()];
      for (idx = 0; idx < indexs.length; idx = (short)(idx + 1))
        indexs[idx] = Byte.parseByte(mainThreads.elementAt(idx).toString());
    }
    if (!parallelThreads.isEmpty())
    {
      parallelIndexs = new byte[parallelThreads.size()];
      for (idx = 0; idx < parallelIndexs.length; idx = (short)(idx + 1))
        parallelIndexs[idx] = Byte.parseByte(parallelThreads.elementAt(idx).toString());
    }
    StringUtil.texts = new String[count = dataInputStream.readShort()];
    for (idx = 0; idx < count; idx = (short)(idx + 1))
    {
      // Each text is a short byte length followed by that many UTF-8 bytes.
      byte[] textBytes = new byte[dataInputStream.readShort()];
      dataInputStream.readFully(textBytes);
      StringUtil.texts[idx] = new String(textBytes, "UTF-8");
    }
    StringUtil.numbers = new int[count = dataInputStream.readShort()];
    for (idx = 0; idx < count; idx = (short)(idx + 1))
      StringUtil.numbers[idx] = dataInputStream.readInt();
    StringUtil.importantTable = new short[count = dataInputStream.readShort()][];
    for (idx = 0; idx < count; idx = (short)(idx + 1))
    {
      short rowLength = dataInputStream.readShort();
      StringUtil.importantTable[idx] = new short[rowLength];
      for (short j = 0; j < rowLength; j = (short)(j + 1)) {
        StringUtil.importantTable[idx][j] = dataInputStream.readShort();
      }
    }
    EffectPlayer.display.loadParams(displayParams);
    EffectPlayer.loadNpcs(npcTable);

    // Threads are initialised only after the texts, numbers and table they may read are filled in.
    for (idx = 0; idx < threads.length; idx = (short)(idx + 1)) threads[idx].init();
    dataInputStream.close();
    input.close();
  }

  /**
   * Reads the whole resource into one UTF-8 string. Any exception, including a missing resource,
   * is printed and null is returned.
   */
  static String readResource(String path)
  {
    InputStream input = "".getClass().getResourceAsStream(path);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(bytes);
    byte[] chunk = new byte[2048];
    String result = null;
    try
    {
      int read;
      while ((read = input.read(chunk)) > 0)
        output.write(chunk, 0, read);
      result = new String(bytes.toByteArray(), "UTF-8");
      input.close();
      output.close();
      bytes.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return result;
  }

  public static boolean isFinished()
  {
    // With no init thread, loading counts as finished at once.
    if (initThreadIndex == -1) return true;
    return threads[initThreadIndex].isDone();
  }

  public static void tick()
  {
    // The sleep counter is shared with update, and each call that finds it positive uses up one
    // tick and runs nothing.
    if (StringUtil.sleepTime > 0)
    {
      StringUtil.sleepTime -= 1;
      return;
    }
    if ((parallelIndexs == null) || (indexOfAllEnabledThread == null)) return;
    for (int i = 0; i < indexOfAllEnabledThread.length; i++)
    {
      threads[parallelIndexs[indexOfAllEnabledThread[i]]].executeBackground();
    }
  }

  public static void update()
  {
    if (StringUtil.sleepTime > 0)
    {
      StringUtil.sleepTime -= 1;
      return;
    }
    // The first active main thread, in indexs order, runs alone. With indexs {3, 5, 8} and only
    // thread 5 active, only 5 executes and currentLayer becomes 5. If none is active, every main
    // thread executes once.
    currentLayer = -1;
    int i;
    for (i = 0; i < indexs.length; i++) {
      if (threads[indexs[i]].active)
      {
        currentLayer = indexs[i];
        break;
      }
    }
    if (currentLayer == -1)
    {
      for (i = 0; i < indexs.length; i++) {
        threads[indexs[i]].execute();
      }
    }
    else
    {
      threads[currentLayer].execute();
    }
  }

  /**
   * True while any enabled parallel thread is active. It is false when nothing is loaded or
   * enabled.
   */
  public static boolean isBusy()
  {
    if ((parallelIndexs == null) || (indexOfAllEnabledThread == null)) return false;
    for (int i = 0; i < indexOfAllEnabledThread.length; i++)
    {
      if (threads[parallelIndexs[indexOfAllEnabledThread[i]]].active) return true;
    }
    return false;
  }

  public static void reset()
  {
    indexs = null;
    threads = null;
    parallelIndexs = null;
    indexOfAllEnabledThread = null;
  }
}
