/*
 * Loads the scripted events for one game rank from the packed resource file, then drives them each
 * frame. loadScript resets the old state and reads that rank's block: a scene ID list, per-entry
 * NPC head lists, the event records and shared tables stored into Event's static fields. It then
 * hands scenes and NPC lists to GameEngine and finishes each event with endInit. The events are
 * sorted into one init event, a script-event index and a battle-event index. runScript and
 * runBattleScript share Event.waitTime as a frame delay before any event runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class Script {
	/**
	 * After this, loadScript must run again before runScript, which reads eventIndex.length.
	 */
	public static void free(){
		eventIndex = null;
		events = null;
		bEventIndex = null;
		curBattleEvent = null;
	}

	static final int SCRIPTVARMAX = 300;

	/**
	 * Shared byte variables, 300 slots, all set to zero by initScriptVar.
	 */
	static byte[] scriptVar = new byte[SCRIPTVARMAX];

	static int temp;
	static Event[] events;
	/**
	 * -1 means no loaded event has type 0, and runInitEvent then returns true at once.
	 */
	static int initEventIndex = -1;
	/**
	 * Positions in events of the type-1 events, stored as bytes. Byte.parseByte accepts only
	 * values up to 127, so only those positions can be indexed.
	 */
	static byte[] eventIndex;
	static byte[] bEventIndex;
	static boolean isUserCtrl = true;
	/**
	 * Holds positions in bEventIndex, not in events.
	 */
	public static int[] curBattleEvent;

	public static void initScriptVar(){
		for(int i=0; i<scriptVar.length; i++){
			scriptVar[i] = 0;
		}
	}

	static int curEvent = -1;

	/**
	 * Each call while Event.waitTime is positive only counts it down. Otherwise the first alive
	 * script event in eventIndex order runs alone, and if none is alive every script event runs.
	 * For example, with eventIndex {2,5,7} and only event 5 alive, only events[5].run() is called.
	 */
	public static void runScript(){
		if(Event.waitTime > 0){
			Event.waitTime --;
			return ;
		}
		curEvent = -1;
		for(int i=0; i<eventIndex.length; i++){
			if(events[eventIndex[i]].eventIsAlive){
				curEvent = eventIndex[i];
				break;
			}
		}
		if(curEvent == -1){
			for(int i=0; i<eventIndex.length; i++){
				events[eventIndex[i]].run();
			}
		}
		else {
			events[curEvent].run();
		}
	}

	public static boolean runInitEvent(){
		if(initEventIndex == -1){
			return true;
		}
		else {
			return events[initEventIndex].runInitEvent();
		}
	}

	/**
	 * Clears the old state first, so an early return leaves eventIndex null and initEventIndex -1.
	 */
	public static void loadScript(byte gameRank) throws Exception{
		isUserCtrl = true;
		eventIndex = null;
		initEventIndex = -1;
		Event.free();

		InputStream is = "".getClass().getResourceAsStream("/SPackage.dat");
		if(is == null){
			System.out.println("loadScript : 'SPackage.dat' not found !!!");
			return ;
		}
		DataInputStream dis = new DataInputStream(is);
//读取对应GameRank剧本文件，并调整指针
		char mark = dis.readChar();
		// Header layout: the char 'a', a short entry count, then a rank ID and a block length
		// (short) for each entry.
		if(mark != 'a'){
			System.out.println("loadScript : 'SPackage.dat' is not a right file !!!");
			dis.close();
			return ;
		}
		int fileNum = dis.readShort();
		short[] rankIds = new short[fileNum];
		short[] fileLen = new short[fileNum];
		for(int i=0; i<fileNum; i++){
			rankIds[i] = dis.readShort();
			fileLen[i] = dis.readShort();
		}
//获取所读剧本的索引值		
		int index = -1;
		for(int i=0; i<rankIds.length; i++){
			if(rankIds[i] == gameRank){
				index = i;
				break;
			}
		}
		if(index == -1){
			System.out.println("loadScript :the file of this gameRank is not find!");
			dis.close();
			return ;
		}
//跳至所读剧本
		long offset = 0;
		for(int i=0; i<index; i++){
			offset += fileLen[i];
		}
		dis.skip(offset);

		int len = 0;
		len = dis.readShort();
//读取地图需要使用的scene ID列表
		short[] scene = new short[len];
		for(int i=0; i<len; i++){
			scene[i] = dis.readShort();
		}
//读取各地图NPC头像需要使用的HeadIndex列表		
		len = dis.readShort();
		short[][] npcs = new short[len][];

		for(int i=0; i<npcs.length; i++){
			len = dis.readShort();
			npcs[i] = new short[len];
			for(int j=0; j<npcs[i].length; j++){
				npcs[i][j] = dis.readShort();
			}
		}
		Vector scriptEvents = new Vector();
		Vector battleEvents = new Vector();
		int bNum = 0;
		
		len = dis.readShort();
		// Each record holds a prop list, then an order list of short arrays. Event.getInt(prop[0])
		// picks the type, and any value other than 0, 1 or 2 leaves the event unindexed.
		events = new Event[len];
		for(int i=0; i<len; i++){
			events[i] = new Event();
			int propLen = dis.readShort();
			events[i].prop = new short[propLen];
			for(int j=0; j<propLen; j++){
				events[i].prop[j] = dis.readShort();
			}
			int orderLen = dis.readShort();
			short[][] orders = new short[orderLen][];
			for(int j=0; j<orderLen; j++){
				int pLen = dis.readShort();
				orders[j] = new short[pLen];
				for(int k=0; k<pLen; k++){
					orders[j][k] = dis.readShort();
				}
			}
			events[i].init(orders);
			// 0: init event, 1: script event, 2: battle event
			switch(Event.getInt(events[i].prop[0])){
			case 0:
				initEventIndex = i;
				break;
			case 1:
				scriptEvents.addElement(i+"");
				break;
			case 2:
				battleEvents.addElement(i+"");
				break;
			}
		}
		// If there are no type-1 events, eventIndex stays null.
		if(!scriptEvents.isEmpty()){
			eventIndex = new byte[scriptEvents.size()];
			for(int i=0; i<eventIndex.length; i++){
				eventIndex[i] = Byte.parseByte(scriptEvents.elementAt(i).toString());
			}
		}
		if(!battleEvents.isEmpty()){
			bEventIndex = new byte[battleEvents.size()];
			for(int i=0; i<bEventIndex.length; i++){
				bEventIndex[i] = Byte.parseByte(battleEvents.elementAt(i).toString());
			}
		}
		// Each string is a short byte count followed by that many UTF-8 bytes.
		len = dis.readShort();
		Event.exp = new String[len];
		for(int i=0; i<len; i++){
			int bLen = dis.readShort();
			byte[] buff = new byte[bLen];
			dis.readFully(buff);
			Event.exp[i] = new String(buff,"UTF-8");
		}
		
		len = dis.readShort();
		Event.bInt = new int[len];
		for(int i=0; i<len; i++){
			Event.bInt[i] = dis.readInt();
		}

		len = dis.readShort();
		Event.array = new short[len][];
		for(int i=0; i<len; i++){
			int aLen = dis.readShort();
			Event.array[i] = new short[aLen];
			for(int j=0; j<aLen; j++){
				Event.array[i][j] = dis.readShort();
			}
		}		
		
		// Map and sprite setup run only after all tables are read, and endInit runs after both.
		GameEngine.map.init(scene);
		GameEngine.initSprite(npcs);
		npcs = null;
		for(int i=0; i<events.length; i++){
			events[i].endInit();
		}
		dis.close();
		is.close();
	}

	/**
	 * Returns the whole resource as UTF-8 text. Any exception, including a missing resource,
	 * prints a trace and returns null.
	 */
	static String loadTxt(String name){
		InputStream is = "".getClass().getResourceAsStream(name);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		String strReturn = null;
		byte[] buffer  = new byte[2048];
		try {
			int len;
			while((len = is.read(buffer)) > 0){
				dos.write(buffer,0,len);
			}
			strReturn = new String(baos.toByteArray(),"UTF-8");
			is.close();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strReturn;
	}

	/**
	 * False when either index array is null; otherwise true if any selected battle event is alive.
	 */
	public static boolean checkBattleEventIsAlive(){
		if(bEventIndex == null || curBattleEvent == null){
			return false;
		}
		for(int i=0; i<curBattleEvent.length; i++){
			if(events[bEventIndex[curBattleEvent[i]]].eventIsAlive){
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same wait countdown as runScript, then calls runBattle on every selected battle
	 * event, alive or not.
	 */
	public static void runBattleScript(){
		if(Event.waitTime > 0){
			Event.waitTime --;
			return ;
		}
		if(bEventIndex == null || curBattleEvent == null){
			return ;
		}
		for(int i=0; i<curBattleEvent.length; i++){
			events[bEventIndex[curBattleEvent[i]]].runBattle();
		}
	}
}
